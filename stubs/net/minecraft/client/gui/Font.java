/*
 * Stand-in for the game's font: measures with a 9 px AWT sans-serif font, which
 * GuiGraphicsExtractor draws with.
 */
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public final class Font {
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)
            .createGraphics().getFontMetrics(awt);

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    public String plainSubstrByWidth(String text, int width) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= width) end++;
        return text.substring(0, end);
    }
}
