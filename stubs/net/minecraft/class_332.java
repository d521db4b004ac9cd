package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

/**
 * Stand-in for Minecraft's draw context: the game itself can't be had here. It draws onto
 * {@link #image} through its matrix stack, and keeps each text it draws in {@link #texts}.
 */
public class class_332 {
    public record Text(String text, int color) {}

    public final BufferedImage image;
    public final List<Text> texts = new ArrayList<>();
    private final Graphics2D graphics;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(class_327.FONT);
    }

    public Matrix3x2fStack method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        useMatrix();
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A textured quad; no textures here, so a flat placeholder of its size */
    public void method_25302(String pipeline, class_2960 texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        method_25294(x, y, x + width, y + height, 0xFFC89670);
    }

    /**
     * The textRenderer argument is ignored, and glyphs come from the AWT font set in the
     * constructor, unlike the game, which draws with that renderer.
     */
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        texts.add(new Text(text.toString(), color));
        useMatrix();
        int baseline = y + graphics.getFontMetrics().getAscent() - 1;
        graphics.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
        graphics.drawString(text.toString(), x + 1, baseline + 1);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text.toString(), x, baseline);
    }

    private void useMatrix() {
        graphics.setTransform(new AffineTransform(matrices.m00, matrices.m01, matrices.m10, matrices.m11,
            matrices.m20, matrices.m21));
    }
}
