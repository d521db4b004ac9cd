package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/** Stand-in for Minecraft's text renderer: the game itself can't be had here. Measures with an AWT font. */
public class class_327 {
    static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private static final FontMetrics METRICS =
        new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);

    /**
     * Widths come from the AWT monospaced font, not from Minecraft's own glyph widths.
     */
    public int method_1727(String text) {
        return METRICS.stringWidth(text);
    }
}
