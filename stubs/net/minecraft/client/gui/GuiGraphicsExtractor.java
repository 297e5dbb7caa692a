// Stand-in for the game's GuiGraphicsExtractor: paints the GUI into a BufferedImage at twice the
// GUI size, through the JOML pose stack (fills, gradients, outlines, fixed-width text, scissor,
// and a placeholder square for an item).
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private static final java.awt.Font FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        image = new BufferedImage(guiWidth * 2, guiHeight * 2, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(FONT);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    public BufferedImage image() { return image; }
    public int guiWidth() { return image.getWidth() / 2; }
    public int guiHeight() { return image.getHeight() / 2; }
    public Matrix3x2fStack pose() { return pose; }

    private Graphics2D at() {
        Matrix3x2f m = pose;
        AffineTransform t = AffineTransform.getScaleInstance(2, 2);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        g.setTransform(t);
        return g;
    }

    private static Color color(int argb) { return new Color(argb, true); }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        at().setColor(color(argb));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        at().setPaint(new GradientPaint(0, y0, color(top), 0, y1, color(bottom)));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void outline(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) {
            at().setColor(color((argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2)));
            g.drawString(text, x + 1.1f, y + 8.5f);
        }
        at().setColor(color(argb));
        g.drawString(text, x + 0.1f, y + 7.5f);
    }

    public void text(Font font, String text, int x, int y, int argb) { text(font, text, x, y, argb, true); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        text(font, text.text(), x, y, argb, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    /** The item's icon: a placeholder square, 16 x 16. */
    public void item(ItemStack stack, int x, int y) {
        // The stack argument is ignored and every item draws as the same grey square, whereas the
        // game renders the item's own model.
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
        outline(x + 1, y + 1, 14, 14, 0xFF373737);
    }

    /** Clips later drawing to the rectangle, placed by the current pose. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        // Drops any earlier clip instead of intersecting with it, and disableScissor clears all
        // clipping; the game keeps a scissor stack, so nested scissors narrow and disabling
        // restores the outer one.
        g.setClip(null);
        at().clip(new Rectangle(x0, y0, x1 - x0, y1 - y0));
    }

    public void disableScissor() { g.setClip(null); }
}
