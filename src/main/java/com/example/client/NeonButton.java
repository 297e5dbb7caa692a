package com.example.client;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The arcade's push button: a dark panel with a neon outline that glows when hovered, greyed out
 * when inactive, with an optional live tag (such as ON/OFF) at its right end.
 */
public class NeonButton extends AbstractWidget {
    private final int color;
    private final Runnable onPress;
    private Supplier<String> tag;

    public NeonButton(int x, int y, int w, int h, Component label, int color, Runnable onPress) {
        super(x, y, w, h, label);
        this.color = color;
        this.onPress = onPress;
    }

    /** Shows the supplier's text as a tag on the button. */
    public NeonButton tag(Supplier<String> tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        int c = active ? color : 0xFF4A4A5A;
        boolean hot = active && isHovered();
        if (hot) g.outline(x - 1, y - 1, w + 2, h + 2, ArcadeFrame.withAlpha(c, 90));
        g.fillGradient(x, y, x + w, y + h, ArcadeFrame.lerpColor(c, 0xF0080614, hot ? 0.6f : 0.8f), 0xF0080614);
        g.outline(x, y, w, h, c);
        String label = getMessage().getString();
        String t = tag == null ? null : tag.get();
        // With a tag, the label moves left to leave the tag its room.
        float tagW = t == null ? 0f : font.width(t) * 0.6f + 4f;
        ArcadeFrame.scaledText(g, font, label, x + (w - tagW) / 2f, y + (h - 8) / 2f, 1f,
                active ? 0xFFFFFFFF : 0xFF8A93A8, true);
        if (t != null) {
            ArcadeFrame.scaledText(g, font, t, x + w - 3 - tagW / 2f, y + (h - 5) / 2f, 0.6f, c, false);
        }
    }
}
