package com.example.client;

import com.example.MiniGamesArcade;
import com.example.arcade.ArcadeEconomy;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Drawing helpers shared by the arcade screens and the HUD: ARGB colour maths, discs, scaled and
 * glowing text, the neon title, item icons and the token wallet.
 */
public final class ArcadeFrame {
    private ArcadeFrame() {}

    /** The animation clock, in ms. */
    public static long now() { return System.currentTimeMillis(); }

    /** The colour's RGB with the given alpha (0..255). */
    public static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0xFFFFFF);
    }

    /** Channel-wise blend from a to b, alpha included; t is clamped to 0..1. */
    public static int lerpColor(int a, int b, float t) {
        float k = Math.max(0f, Math.min(1f, t));
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            out |= Math.round(ca + (cb - ca) * k) << shift;
        }
        return out;
    }

    /** Opaque colour from hue, saturation and value, each 0..1. */
    public static int hsv(float h, float s, float v) {
        return 0xFF000000 | java.awt.Color.HSBtoRGB(h, s, v);
    }

    /** A hue cycling every 2 s, shifted by offset turns. */
    public static int rainbow(long now, float offset) {
        return hsv(((now % 2000L) / 2000f + offset) % 1f, 0.65f, 1f);
    }

    /** A filled circle, drawn as 16 scan lines at the current pose. */
    public static void disc(GuiGraphicsExtractor g, float cx, float cy, float r, int color) {
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().scale(r / 8f, r / 8f);
        for (int dy = -8; dy < 8; dy++) {
            float yc = dy + 0.5f;
            int half = Math.round((float) Math.sqrt(64f - yc * yc));
            g.fill(-half, dy, half, dy + 1, color);
        }
        g.pose().popMatrix();
    }

    /** Text centred on x, its top at y, at the given scale. */
    public static void scaledText(GuiGraphicsExtractor g, Font font, String text, float x, float y, float scale,
            int color, boolean shadow) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, -font.width(text) / 2, 0, color, shadow);
        g.pose().popMatrix();
    }

    /** Text with a soft halo of its own colour at glowAlpha around it. */
    public static void glowText(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, int glowAlpha) {
        int glow = withAlpha(color, glowAlpha);
        for (int[] d : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) g.text(font, text, x + d[0], y + d[1], glow, false);
        g.text(font, text, x, y, color, true);
    }

    public static void glowTextCentered(GuiGraphicsExtractor g, Font font, String text, int cx, int y, int color, int glowAlpha) {
        glowText(g, font, text, cx - font.width(text) / 2, y, color, glowAlpha);
    }

    /** A marquee title centred on cx: white text in a rainbow glow. */
    public static void neonTitle(GuiGraphicsExtractor g, Font font, String text, float cx, float y, float scale, long now) {
        for (int[] d : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
            scaledText(g, font, text, cx + d[0], y + d[1], scale, withAlpha(rainbow(now, d[0] * 0.1f + d[1] * 0.2f), 110), false);
        }
        scaledText(g, font, text, cx, y, scale, 0xFFFFFFFF, true);
    }

    /** The prize ticket's icon, size units square, its top left at (x, y). */
    public static void prizeIcon(GuiGraphicsExtractor g, float x, float y, float size) {
        itemIcon(g, new ItemStack(ArcadeEconomy.prizeItem()), x, y, size);
    }

    /** The stack's item icon, size units square, its top left at (x, y). */
    public static void itemIcon(GuiGraphicsExtractor g, ItemStack stack, float x, float y, float size) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(size / 16f, size / 16f);
        g.item(stack, 0, 0);
        g.pose().popMatrix();
    }

    /** A small panel with the token icon and the tokens held, or the free-play tag. */
    public static void drawWallet(GuiGraphicsExtractor g, Font font, int x, int y, int w, int tokens, boolean free) {
        g.fillGradient(x, y, x + w, y + 18, 0xF0101830, 0xF0080614);
        g.outline(x, y, w, 18, withAlpha(0xFF3EF0FF, 192));
        itemIcon(g, new ItemStack(MiniGamesArcade.TOKEN), x + 3, y + 1, 16);
        String text = free ? Component.translatable("minigamesarcade.coin.free_tag").getString() : "x " + tokens;
        glowText(g, font, text, x + 22, y + 5, free ? 0xFF39FF6A : 0xFF3EF0FF, 64);
    }
}
