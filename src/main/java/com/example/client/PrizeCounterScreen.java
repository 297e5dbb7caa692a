/*
 * Shows a paged grid of prize cards and sends a buy request to the server when a card is clicked.
 * layout picks the panel size and row count from the screen height, and init places the grid and
 * pager from that. cardAt maps a cursor position to a prize index using the same page and slot
 * arithmetic that drawContents uses to draw. buy checks the price locally and throttles requests,
 * and onResult handles the server's reply by setting the index and timestamp fields that drawCard
 * reads each frame to animate a pop or shake.
 */
package com.example.client;

import com.example.arcade.ArcadeEconomy;
import com.example.network.ShopNetworking;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * Prize counter: a paginated grid of prize cards, each bought with the arcade's prize item.
 */
public class PrizeCounterScreen extends ArcadeShopScreen {
    private static final int COLS = 4;
    private static final int CARD_W = 66;
    private static final int CARD_H = 34;
    private static final int GAP = 4;

    /**
     * Set by layout to between 1 and 4, and it must be set before pages or cardAt run, because a
     * zero rows value gives zero cards per page.
     */
    private int rows;
    private int page;
    private int gridX, gridY;
    private NeonButton prev, next;
    private ItemStack ticket;

    private int hovered = -1;
    /**
     * An index of -1 means no card; drawCard animates the pop for 500 ms after boughtMs and the
     * shake for 300 ms after deniedMs.
     */
    private int boughtIndex = -1; private long boughtMs = -1;   // pop animation
    private int deniedIndex = -1; private long deniedMs = -1;   // shake animation
    /**
     * Time of the last sent buy request, used to allow at most one request per 200 ms.
     */
    private long lastRequestMs = -1;

    public PrizeCounterScreen(BlockPos pos) {
        super(Component.translatable("minigamesarcade.prize_counter.title"), pos);
    }

    private List<ArcadeEconomy.Prize> prizes() { return ArcadeEconomy.prizes(); }

    /**
     * Ceiling division with a floor of one page: with 12 cards per page, 13 prizes give (13+11)/12
     * = 2 pages, and 0 prizes still give 1.
     */
    private int pages() {
        int perPage = rows * COLS;
        return Math.max(1, (prizes().size() + perPage - 1) / perPage);
    }

    @Override
    protected void layout(int width, int height) {
        // 284 fits four 66-wide cards with three 4-pixel gaps (276) plus a 4-pixel inset on each
        // side.
        sw = 284;
        int fixed = 108;
        int avail = height - fixed;
        // Each row costs CARD_H+GAP; the extra GAP drops the trailing gap. A height of 200 gives
        // avail 92 and (92+4)/38 = 2 rows, while any negative avail still yields 1 row.
        rows = Math.max(1, Math.min(4, (avail + GAP) / (CARD_H + GAP)));
        // 16 pixels for the header, the card rows, and 22 for the pager row at the bottom.
        sh = 16 + rows * (CARD_H + GAP) + 22;
    }

    @Override
    protected void init() {
        super.init();
        ticket = new ItemStack(ArcadeEconomy.prizeItem());
        gridX = x0 + 4;
        gridY = y0 + 16;
        // Clamps the page after a resize may have added rows and so reduced the page count.
        page = Math.min(page, pages() - 1);
        int by = y0 + sh - 18;
        prev = addRenderableWidget(new NeonButton(x0 + 4, by, 20, 14,
                Component.literal("<"), 0xFF3EF0FF, () -> flip(-1)));
        next = addRenderableWidget(new NeonButton(x0 + sw - 24, by, 20, 14,
                Component.literal(">"), 0xFF3EF0FF, () -> flip(1)));
        updatePager();
    }

    private void flip(int dir) {
        page = Math.max(0, Math.min(pages() - 1, page + dir));
        updatePager();
    }

    private void updatePager() {
        // Both buttons are hidden when everything fits on one page, and each is disabled at its
        // end of the range.
        boolean many = pages() > 1;
        prev.visible = many; next.visible = many;
        prev.active = page > 0;
        next.active = page < pages() - 1;
    }

    private int tickets() { return ClientArcadeState.count(ArcadeEconomy.prizeItem()); }

    private boolean canAfford(ArcadeEconomy.Prize p) {
        // Free play makes every prize affordable regardless of the ticket count.
        return ClientArcadeState.freePlay() || tickets() >= p.price();
    }

    /**
     * Checks only the visible slots of the current page and stops after the last prize; half-open
     * bounds keep shared edges from matching two cards, and the gaps return -1. Slot 5 is column
     * 1, row 1, at gridX+70, gridY+38.
     */
    private int cardAt(double mx, double my) {
        int perPage = rows * COLS;
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= prizes().size()) break;
            int cx = gridX + (i % COLS) * (CARD_W + GAP);
            int cy = gridY + (i / COLS) * (CARD_H + GAP);
            if (mx >= cx && mx < cx + CARD_W && my >= cy && my < cy + CARD_H) return idx;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean dbl) {
        // Only the left button buys; other buttons and clicks that miss every card go to the
        // superclass, which handles the pager widgets.
        if (click.button() == 0) {
            int idx = cardAt(click.x(), click.y());
            if (idx >= 0) { buy(idx); return true; }
        }
        return super.mouseClicked(click, dbl);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (input.key() == GLFW.GLFW_KEY_LEFT) { flip(-1); return true; }
        if (input.key() == GLFW.GLFW_KEY_RIGHT) { flip(1); return true; }
        return super.keyPressed(input);
    }

    private void buy(int idx) {
        final long now = ArcadeFrame.now();
        ArcadeEconomy.Prize p = prizes().get(idx);
        // An unaffordable prize never reaches the server; the card shakes and the status shows the
        // shortfall, price minus tickets.
        if (!canAfford(p)) {
            deniedIndex = idx; deniedMs = now;
            buzz();
            status(Component.translatable("minigamesarcade.prize_counter.need",
                    p.price() - tickets()).getString(), 0xFFFFB74D);
            return;
        }
        // The throttle sits after the price check, so denial feedback is never suppressed, and
        // lastRequestMs changes only when a request is actually sent.
        if (now - lastRequestMs < 200) return;
        lastRequestMs = now;
        ui(SoundEvents.NOTE_BLOCK_HAT.value(), 1.4f, 0.5f);
        ClientPlayNetworking.send(new ShopNetworking.BuyPrizePayload(pos, p.id()));
    }

    @Override
    public void onResult(ShopNetworking.ShopResultPayload r) {
        final long now = ArcadeFrame.now();
        int idx = -1;
        List<ArcadeEconomy.Prize> ps = prizes();
        // Linear search by id in which the last match wins; idx stays -1 when the id is unknown.
        for (int i = 0; i < ps.size(); i++) if (ps.get(i).id().equals(r.what())) idx = i;
        // Result 0 is handled as a purchase, 1 as too few tickets, and 2 as an invalid request;
        // other codes do nothing.
        if (r.result() == 0 && idx >= 0) {
            boughtIndex = idx; boughtMs = now;
            // Rising chime run plus confetti.
            float[] run = {1.0f, 1.26f, 1.5f, 2.0f};
            // Four rising pitches queued at 0, 80, 160 and 240 ms.
            for (int i = 0; i < run.length; i++) queueChime(i * 80L, 1, run[i]);
            confetti(40);
            status(Component.translatable("minigamesarcade.prize_counter.bought",
                    Component.translatable(ps.get(idx).nameKey())).getString(), 0xFF39FF6A);
        } else if (r.result() == 1) {
            // With idx -1 no card shakes, since no card has that index.
            deniedIndex = idx; deniedMs = now; buzz();
            // Uses the price reported by the server, clamped to at least 1 so the message never
            // shows zero or a negative number when the local count already covers it.
            status(Component.translatable("minigamesarcade.prize_counter.need", Math.max(1, r.amount() - tickets())).getString(),
                    0xFFFFB74D);
        } else if (r.result() == 2) {
            buzz(); status(Component.translatable("minigamesarcade.shop.invalid").getString(), 0xFFFF5252);
        }
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor g, long now, int mx, int my) {
        int cx = x0 + sw / 2;
        ArcadeFrame.glowTextCentered(g, font, Component.translatable("minigamesarcade.prize_counter.header").getString(),
                cx, y0 + 4, 0xFFFFD54F, 64);

        // Recomputed every frame before the cards are drawn, because drawCard compares each index
        // against it.
        hovered = cardAt(mx, my);
        int perPage = rows * COLS;
        List<ArcadeEconomy.Prize> ps = prizes();
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= ps.size()) break;
            ArcadeEconomy.Prize p = ps.get(idx);
            int gx = gridX + (i % COLS) * (CARD_W + GAP);
            int gy = gridY + (i / COLS) * (CARD_H + GAP);
            drawCard(g, now, p, idx, gx, gy);
        }

        if (pages() > 1) {
            ArcadeFrame.scaledText(g, font, (page + 1) + " / " + pages(),
                    cx, y0 + sh - 14, 0.75f, 0xFF8A93A8, false);
        }
    }

    private void drawCard(GuiGraphicsExtractor g, long now, ArcadeEconomy.Prize p, int idx, int gx, int gy) {
        boolean afford = canAfford(p);
        // The whole card is drawn in a translated pass so the pop lift and denial shake move it as one.
        boolean hov = idx == hovered;
        int accent = afford ? (hov ? 0xFFFF3EC8 : 0xFF3EF0FF) : 0xFF4A4A5A;
        float jx = 0f, jy = 0f;
        // Half a sine over 500 ms lifts the card up to 4 pixels, peaking at 250 ms and settling
        // back to zero.
        if (idx == boughtIndex && now - boughtMs < 500) {
            float progress = (now - boughtMs) / 500f;
            jy = (float) Math.sin(progress * Math.PI) * -4f;   // pop lift
        }
        if (idx == deniedIndex && now - deniedMs < 300) {
            // Sideways jitter of ±2 pixels with a period of about 113 ms (2π × 18).
            jx = (float) Math.sin((now - deniedMs) / 18.0) * 2f;
        }

        var ps = g.pose();
        ps.pushMatrix();
        ps.translate(jx, jy);

        if (hov && afford) {
            float pulse = 0.5f + 0.5f * (float) Math.sin(now / 130.0);
            for (int i = 3; i >= 1; i--) {
                // Alpha is divided by ring distance, so the outer ring is a third as bright: at
                // full pulse it is 100 for i=1 and 33 for i=3.
                int glow = ArcadeFrame.withAlpha(accent, (int) ((40f + 60f * pulse) / i));
                g.outline(gx - i, gy - i, CARD_W + 2 * i, CARD_H + 2 * i, glow);
            }
        }
        g.fillGradient(gx, gy, gx + CARD_W, gy + CARD_H, 0xF01A1630, 0xF00A0812);
        g.fill(gx + 1, gy + 1, gx + CARD_W - 1, gy + 2, ArcadeFrame.withAlpha(0xFFFFFF, hov ? 80 : 24));
        g.outline(gx, gy, CARD_W, CARD_H, accent);

        // Icon tile: the prize's own item, bobbing when hovered.
        ArcadeFrame.disc(g, gx + 12, gy + 12, 9f, ArcadeFrame.withAlpha(accent, 34));
        float bob = hov ? (float) Math.sin(now / 160.0) * 1.5f : 0f;
        ArcadeFrame.itemIcon(g, p.icon(), gx + 4, gy + 4 + bob, 16f);
        // Sums the counts of all reward stacks, and the "x" label shows only when the prize gives
        // more than one item.
        int stack = p.rewards().get().stream().mapToInt(ItemStack::getCount).sum();
        if (stack > 1) ArcadeFrame.scaledText(g, font, "x" + stack, gx + 18, gy + 18, 0.55f, 0xFFE6ECFF, false);

        // Name (wrap to two lines at 0.6) + price row with the ticket icon.
        String name = Component.translatable(p.nameKey()).getString();
        ps.pushMatrix();
        ps.translate(gx + 23, gy + 4);
        ps.scale(0.6f, 0.6f);
        // Wraps at CARD_W in scaled space, about 40 screen pixels at 0.6; lines past the second
        // are dropped.
        List<FormattedCharSequence> lines = font.split(Component.literal(name), CARD_W);
        for (int i = 0; i < Math.min(2, lines.size()); i++)
            g.text(font, lines.get(i), 0, i * 10, afford ? 0xFFE6ECFF : 0xFF8A93A8, true);
        ps.popMatrix();
        ArcadeFrame.itemIcon(g, ticket, gx + 22, gy + CARD_H - 12, 10f);
        // In free play a tag replaces the numeric price.
        String price = ClientArcadeState.freePlay()
                ? Component.translatable("minigamesarcade.coin.free_tag").getString()
                : String.valueOf(p.price());
        g.text(font, price, gx + 34, gy + CARD_H - 11, afford ? 0xFFFFD54F : 0xFFFFB74D, true);
        // Small tag marking gamba prizes.
        if (p.id().startsWith("gamba_")) {
            g.fill(gx + 2, gy + CARD_H - 9, gx + 21, gy + CARD_H - 3, 0xFF3A2A00);
            g.outline(gx + 2, gy + CARD_H - 9, 19, 6, 0xFFFFD54F);
            ArcadeFrame.scaledText(g, font, "GAMBA", gx + 11.5f, gy + CARD_H - 7.5f, 0.42f, 0xFFFFD54F, false);
        }
        // Pops the matrix pushed before the translate, so the jitter does not leak into later
        // cards; each push here needs a matching pop.
        ps.popMatrix();
    }

    @Override
    protected void drawPanel(GuiGraphicsExtractor g, long now, int pb) {
        int tix = tickets();
        chip(g, x0, pb + 2, 76, ticket, "x " + tix, 0xFFFFD54F, now);
        int pot = ClientArcadeState.pot();
        // The jackpot line appears only for a positive pot and pulses its scale by ±4%.
        if (pot > 0) {
            float s = 1f + 0.04f * (float) Math.sin(now / 140.0);
            ArcadeFrame.scaledText(g, font,
                    Component.translatable("minigamesarcade.jackpot.pot", pot).getString(),
                    x0 + sw / 2f + 18f, pb + 5, 0.8f * s, ArcadeFrame.rainbow(now, 0f), true);
        }
        String hint = Component.translatable("minigamesarcade.menu.esc").getString();
        ArcadeFrame.scaledText(g, font, hint, x0 + sw / 2f + 18f, pb + 15, 0.7f, 0xFF8A93A8, false);
    }
}
