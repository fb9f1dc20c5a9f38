/*
 * Stand-in for the game's GUI drawing: draws into a BufferedImage; items are blank 16x16 squares.
 */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import net.minecraft.world.item.ItemStack;

/**
 * Draws into an AWT image; the shadow flag is ignored, and fakeItem paints a grey square instead
 * of the item.
 */
public final class GuiGraphicsExtractor {
    private final Graphics2D graphics;

    public GuiGraphicsExtractor(BufferedImage image) {
        graphics = image.createGraphics();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void outline(int x, int y, int width, int height, int color) {
        graphics.setColor(new Color(color, true));
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.setColor(new Color(color, true));
        graphics.setFont(font.awt);
        graphics.drawString(text, x, y + graphics.getFontMetrics().getAscent());
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }
}
