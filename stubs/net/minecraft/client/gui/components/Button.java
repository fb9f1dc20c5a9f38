/*
 * Stand-in for the game's button: place, message, tooltip, visibility and activity. press and
 * extractRenderState let the host click and draw it, only while it is visible.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Keeps only geometry, message, tooltip and flags: narration is ignored, isFocused and
 * isHoveredOrFocused always return false, the position can't change after construction, and press
 * stands in for a mouse click.
 */
public class Button {
    public static final CreateNarration DEFAULT_NARRATION = new CreateNarration() {};
    public boolean visible = true;
    public boolean active = true;
    private final int x, y, width, height;
    private final OnPress onPress;
    private Component message;
    private Tooltip tooltip;

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {}

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
            CreateNarration narration) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isFocused() {
        return false;
    }

    public boolean isHoveredOrFocused() {
        return false;
    }

    /** A click does nothing on a hidden or inactive button. */
    public void press() {
        if (visible && active) onPress.onPress(this);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (visible) extractContents(graphics, -1, -1, 0);
    }

    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta) {}
}
