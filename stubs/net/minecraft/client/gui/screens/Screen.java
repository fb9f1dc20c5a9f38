/*
 * Stand-in for the game's screen: its title, size and widgets. The host initialises it through
 * init(Minecraft, int, int), which clears the widgets, and draws it with extractRenderState.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * renderables holds only buttons and is the one widget list, where the real Screen also keeps
 * separate children and narratable lists.
 */
public abstract class Screen {
    public final List<Button> renderables = new ArrayList<>();
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {}

    public void tick() {}

    public void onClose() {
        minecraft.setScreen(null);
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        renderables.forEach(widget -> widget.extractRenderState(graphics));
    }
}
