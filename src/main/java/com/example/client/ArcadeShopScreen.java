package com.example.client;

import com.example.network.ShopNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Base of the arcade's counter screens: a framed panel of sw × sh centred in the window under a
 * neon title, a status line and a row below the frame, with sounds and confetti for the subclass.
 * The subclass sizes the frame in layout and draws its contents and the row.
 */
public abstract class ArcadeShopScreen extends Screen {
    private static final int TITLE_H = 18;
    private static final int BELOW_H = 36;
    private static final long STATUS_MS = 3000L;

    protected final BlockPos pos;
    protected int x0, y0, sw, sh;

    private String status = "";
    private int statusColor;
    private long statusMs;
    private final List<Chime> chimes = new ArrayList<>();
    private final List<Piece> confetti = new ArrayList<>();
    private final Random fx = new Random();
    private long lastMs = -1;

    /** A chime waiting to play at ms. */
    private record Chime(long at, float pitch) {}

    /** One piece of confetti. */
    private static final class Piece {
        float x, y, vx, vy;
        final int color;
        final long born;

        Piece(float x, float y, float vx, float vy, int color, long born) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy; this.color = color; this.born = born;
        }
    }

    protected ArcadeShopScreen(Component title, BlockPos pos) {
        super(title);
        this.pos = pos;
    }

    /** Sets the frame's size, sw and sh, for a window of width × height. */
    protected abstract void layout(int width, int height);

    protected abstract void drawContents(GuiGraphicsExtractor g, long now, int mx, int my);

    /** Draws the row below the frame, whose top is panelY. */
    protected abstract void drawPanel(GuiGraphicsExtractor g, long now, int panelY);

    /** A shop result from the server for this screen. */
    public abstract void onResult(ShopNetworking.ShopResultPayload result);

    @Override
    protected void init() {
        layout(this.width, this.height);
        x0 = (this.width - sw) / 2;
        y0 = (this.height - sh - BELOW_H + TITLE_H) / 2;
    }

    protected void status(String text, int color) {
        status = text;
        statusColor = color;
        statusMs = ArcadeFrame.now();
    }

    protected void ui(SoundEvent sound, float pitch, float volume) {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    protected void buzz() {
        ui(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.7f);
    }

    /** n chimes at pitch, 60 ms apart, the first after delayMs. */
    protected void queueChime(long delayMs, int n, float pitch) {
        long now = ArcadeFrame.now();
        for (int i = 0; i < n; i++) chimes.add(new Chime(now + delayMs + i * 60L, pitch));
    }

    /** n pieces of confetti bursting from the top of the frame. */
    protected void confetti(int n) {
        long now = ArcadeFrame.now();
        for (int i = 0; i < n; i++) {
            confetti.add(new Piece(x0 + fx.nextFloat() * sw, y0, (fx.nextFloat() - 0.5f) * 120f,
                    -40f - fx.nextFloat() * 80f, ArcadeFrame.hsv(fx.nextFloat(), 0.75f, 1f), now));
        }
    }

    /** A small panel of width w: the icon, then the text in colour. */
    protected void chip(GuiGraphicsExtractor g, int x, int y, int w, ItemStack icon, String text, int color, long now) {
        g.fillGradient(x, y, x + w, y + 16, 0xF0201608, 0xF00C0804);
        g.outline(x, y, w, 16, ArcadeFrame.withAlpha(color, 192));
        ArcadeFrame.itemIcon(g, icon, x + 2, y + 2, 12f);
        ArcadeFrame.glowText(g, this.font, text, x + 17, y + 4, color, 48);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        long now = ArcadeFrame.now();
        float dt = lastMs < 0 ? 0f : Math.min(0.1f, (now - lastMs) / 1000f);
        lastMs = now;
        chimes.removeIf(c -> {
            if (now < c.at()) return false;
            ui(SoundEvents.NOTE_BLOCK_CHIME.value(), c.pitch(), 0.7f);
            return true;
        });

        g.fillGradient(0, 0, this.width, this.height, 0xD0050310, 0xE0100420);
        g.fill(x0 - 3, y0 - 3, x0 + sw + 3, y0 + sh + 3,
                ArcadeFrame.withAlpha(0xFFFF3EC8, 40 + (int) (24 * Math.sin(now / 400.0))));
        g.fillGradient(x0, y0, x0 + sw, y0 + sh, 0xF01A0F33, 0xF00B0718);
        g.outline(x0, y0, sw, sh, 0xFFB07A18);
        ArcadeFrame.neonTitle(g, this.font, this.title.getString(), x0 + sw / 2f, y0 - TITLE_H + 4, 1.1f, now);

        drawContents(g, now, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        drawPanel(g, now, y0 + sh + 2);
        if (!status.isEmpty() && now - statusMs < STATUS_MS) {
            // The status line fades over its last half second.
            int alpha = (int) (255 * Math.min(1f, (STATUS_MS - (now - statusMs)) / 500f));
            ArcadeFrame.scaledText(g, this.font, status, x0 + sw / 2f, y0 + sh + 26, 0.9f,
                    ArcadeFrame.withAlpha(statusColor, alpha), true);
        }

        for (Piece c : confetti) {
            c.vy += 160f * dt;
            c.x += c.vx * dt;
            c.y += c.vy * dt;
            g.fill(Math.round(c.x), Math.round(c.y), Math.round(c.x) + 2, Math.round(c.y) + 2, c.color);
        }
        confetti.removeIf(c -> c.y > this.height || now - c.born > 2500L);
    }
}
