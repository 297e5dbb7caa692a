package com.example.client;

import com.example.arcade.ArcadeEconomy;
import com.example.arcade.SkeeMeter;
import com.example.block.SkeeBallBlock;
import com.example.block.entity.SkeeLaneBlockEntity;
import com.example.network.SkeeNetworking;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/**
 * Client side of Skee-Ball. The server simulates the ball; the client owns only the power meter,
 * the aim, and the HUD. Lane effects are rendered from the block entity.
 */
public final class ClientSkee {
    private ClientSkee() {}

    @Nullable
    private static BlockPos lane;
    private static boolean active;
    private static int thrown;
    private static int resolved;
    private static int score;
    private static boolean inFlight;

    // --- Power meter -----------------------------------------------------------------------
    private static boolean charging;
    private static long chargeStartMs;
    private static SkeeMeter.Spec spec = SkeeMeter.spec(0);
    private static long lastThrowMs;
    /** Index of the last half-sweep of the current charge that has sounded its tick. */
    private static int lastHalfSweep = -1;

    // The one we just threw, kept for the meter's "where you released" line once charging ends.
    private static double releasedMeter = -1;
    private static long releasedMs;
    private static SkeeMeter.Spec releasedSpec = spec;

    // This lane's last scored shot — drives the HUD result pulse.
    private static long lastFxMs;
    private static int lastPoints;
    private static String lastRing = "";

    // The end-of-game card, so the HUD stays up briefly after the game ends.
    private static long endShownMs;
    private static int endScore;
    private static int endTickets;

    public static @Nullable BlockPos playingAt() {
        // The lane is kept after a game ends, but callers see null unless a game is active.
        return active ? lane : null;
    }

    public static void register() {
        // Both handlers hop onto the client thread because the static fields here are also read
        // and written by tick and the HUD without locking.
        ClientPlayNetworking.registerGlobalReceiver(SkeeNetworking.StatePayload.TYPE,
                (payload, context) -> context.client().execute(() -> onState(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SkeeNetworking.FxPayload.TYPE,
                (payload, context) -> context.client().execute(() -> onFx(payload)));

        ClientTickEvents.END_CLIENT_TICK.register(ClientSkee::tick);

        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("minigamesarcade", "skee_hud"),
                ClientSkee::hud);
    }

    private static void onState(SkeeNetworking.StatePayload payload) {
        boolean wasActive = active;
        lane = payload.lane();
        active = payload.active();
        thrown = payload.thrown();
        resolved = payload.resolved();
        score = payload.score();
        inFlight = payload.inFlight();
        // The spec is re-derived on every state packet, and a charge in progress reads the new
        // one. The released spec is kept apart so the release line still draws against the spec in
        // use at the throw.
        spec = SkeeMeter.spec(payload.ballSeed());
        if (!active) {
            // A game ending mid-charge drops the charge, so a held click never throws after the
            // game is over.
            charging = false;
            // The end card is captured only on the active-to-inactive edge, so further inactive
            // packets don't restart its 5 s window. The ticket count is worked out here from the
            // final score.
            if (wasActive) {
                endShownMs = System.currentTimeMillis();
                endScore = score;
                endTickets = ArcadeEconomy.skeeTickets(score);
            }
        }
    }

    private static void onFx(SkeeNetworking.FxPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // False whenever `lane` is null, so effects from other lanes only light their own block.
        boolean mine = payload.lane().equals(lane);

        // Light the lane and add a drifting popup so anyone watching the board sees the result.
        if (mc.level.getBlockEntity(payload.lane()) instanceof SkeeLaneBlockEntity be) {
            // A non-negative ticket count marks the end-of-game effect. Negative means a single
            // ball's result, and only those feed this lane's HUD pulse below.
            if (payload.tickets() >= 0) {
                be.endUntilMs = now + 4500L;
                be.endTickets = payload.tickets();
            } else {
                be.flashUntilMs = now + (payload.points() >= 50 ? 1600L : 900L);
                be.flashColor = ringColor(payload.ring());
                String text = payload.points() > 0 ? "+" + payload.points()
                        : Component.translatable("minigamesarcade.skee.ring." + payload.ring()).getString();
                be.popups.add(new SkeeLaneBlockEntity.Popup(text, ringColor(payload.ring()),
                        payload.x(), payload.z(), now));
                // Keeps at most 6 popups, dropping the oldest first.
                if (be.popups.size() > 6) {
                    be.popups.remove(0);
                }
            }
        }

        if (mine && payload.tickets() < 0) {
            lastFxMs = now;
            lastPoints = payload.points();
            lastRing = payload.ring();
        }
    }

    public static int ringColor(String ring) {
        return switch (ring) {
            // This value is the one drawMeter compares against to find the bullseye columns.
            case "bullseye" -> 0xFFFFD54F;
            case "40" -> 0xFFFF6E40;
            case "30" -> 0xFFB388FF;
            case "20" -> 0xFF40C4FF;
            case "10" -> 0xFF69F0AE;
            case "pocket" -> 0xFFFF4FD8;
            default -> 0xFF8A93A8;
        };
    }

    private static boolean lookingAtLane(Minecraft mc) {
        if (lane == null || mc.level == null || !(mc.hitResult instanceof BlockHitResult bhr)) {
            return false;
        }
        if (bhr.getType() != HitResult.Type.BLOCK) {
            return false;
        }
        BlockState state = mc.level.getBlockState(bhr.getBlockPos());
        // Any block whose start position resolves to this lane counts as aiming at it, not only
        // the start block.
        return state.getBlock() instanceof SkeeBallBlock
                && SkeeBallBlock.startPos(state, bhr.getBlockPos()).equals(lane);
    }

    /** 0..1 swept meter power for the current charge at the given clock. */
    public static float power(long now) {
        // Only meaningful while charging, since chargeStartMs holds the last charge's start.
        return (float) SkeeMeter.meter(spec, now - chargeStartMs);
    }

    /** Where the player is aiming, as a yaw offset from "down the lane", clamped to ±12°. */
    private static float aimRadians(Minecraft mc) {
        if (lane == null || mc.level == null || mc.player == null) {
            return 0;
        }
        BlockState state = mc.level.getBlockState(lane);
        if (!(state.getBlock() instanceof SkeeBallBlock)) {
            return 0;
        }
        Direction facing = state.getValue(SkeeBallBlock.FACING);
        // The player's head turn relative to the lane's facing, capped and sent as radians.
        float deg = Mth.wrapDegrees(mc.player.getYRot() - facing.toYRot());
        deg = Mth.clamp(deg, -12.0F, 12.0F);
        return (float) Math.toRadians(deg);
    }

    private static void tick(Minecraft mc) {
        if (!active || lane == null || mc.player == null) {
            charging = false;
            return;
        }
        long now = System.currentTimeMillis();
        boolean down = mc.options.keyUse.isDown();

        // Start the sweep when right-click goes down while looking at the ramp.
        boolean ready = mc.gui.screen() == null && !inFlight && thrown < 9
                && now - lastThrowMs >= 600;
        if (!charging && down && ready && lookingAtLane(mc)) {
            charging = true;
            chargeStartMs = now;
            lastHalfSweep = -1;
        }

        if (!charging) {
            return;
        }
        // Opening a screen mid-charge cancels it without a throw.
        if (mc.gui.screen() != null) { // a screen opened — don't fire a ball into a menu
            charging = false;
            return;
        }

        // Metronome tick at each new half-sweep, alternating pitch.
        int half = SkeeMeter.halfSweep(spec, now - chargeStartMs);
        if (half != lastHalfSweep) {
            lastHalfSweep = half;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_HAT.value(),
                    half % 2 == 0 ? 1.2f : 1.8f, 0.25f));
        }

        if (!down) {
            charging = false;
            // Clamped to 60..20000 ms before being sent as an int. A 25 s hold is sent as 20000.
            // The tap check below uses the raw elapsed time, so a release under 60 ms ends the
            // charge and sends nothing.
            long hold = Math.max(60L, Math.min(20000L, now - chargeStartMs));
            // Swallow quick taps.
            if (now - chargeStartMs < 60L) {
                return;
            }
            lastThrowMs = now;
            releasedMeter = SkeeMeter.meter(spec, hold);
            releasedMs = now;
            releasedSpec = spec;
            // Set locally so `ready` stays false until the next state packet arrives; onState then
            // overwrites it with the server's value.
            inFlight = true; // immediate feedback — the state packet confirms or corrects
            ClientPlayNetworking.send(new SkeeNetworking.ThrowPayload(lane, (int) hold, aimRadians(mc)));
        }
    }

    private static void hud(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();
        // endShownMs starts at 0, so no end card shows before the first game ends.
        boolean showEnd = !active && now - endShownMs < 5000L;
        if ((!active && !showEnd) || mc.player == null) {
            return;
        }
        Font font = mc.font;
        int w = 168;
        int h = 46;
        int x0 = (g.guiWidth() - w) / 2;
        int y0 = g.guiHeight() - 59 - h - 10;
        int accent = 0xFFFF3EC8;

        g.fill(x0, y0, x0 + w, y0 + h, 0xC0080614);
        g.outline(x0, y0, w, h, ArcadeFrame.withAlpha(accent, 255));
        g.outline(x0 + 1, y0 + 1, w - 2, h - 2, ArcadeFrame.withAlpha(accent, 85));

        String title = Component.translatable("minigamesarcade.skee.hud_title").getString();
        g.text(font, title, x0 + 5, y0 + 4, ArcadeFrame.rainbow(now, 0), true);
        String sc = String.valueOf(showEnd ? endScore : score);
        g.text(font, sc, x0 + w - 5 - font.width(sc), y0 + 4, 0xFFFFD54F, true);

        if (showEnd) {
            String t = Component.translatable("minigamesarcade.skee.hud_end", endTickets).getString();
            g.centeredText(font, t, x0 + w / 2, y0 + 19, endTickets > 0 ? ArcadeFrame.rainbow(now, 0.3f) : 0xFF8A93A8);
            g.centeredText(font, Component.translatable("minigamesarcade.skee.hud_again").getString(),
                    x0 + w / 2, y0 + 32, 0xFF8A93A8);
            return;
        }

        // Balls: remaining ones are lit with a highlight, thrown ones are dark.
        for (int i = 0; i < 9; i++) {
            float cx = x0 + 9 + i * 9;
            // Balls with an index at or above `thrown` are still to throw. With 3 thrown, discs
            // 0-2 are dark.
            boolean left = i >= thrown;
            ArcadeFrame.disc(g, cx, y0 + 18.5f, 3.5f, left ? 0xFFFFE082 : 0xFF3A3550);
            if (left) {
                ArcadeFrame.disc(g, cx - 1, y0 + 17.5f, 1.2f, 0xFFFFFFFF);
            }
        }
        String next = nextTier(score);
        g.text(font, next, x0 + w - 5 - font.width(next), y0 + 15, 0xFF8A93A8, true);

        // --- The meter (or the result, or the prompt) ---------------------------------------
        int mx = x0 + 6;
        int my = y0 + 28;
        int mw = w - 12;
        int mh = 8;
        // The release needle lingers for 900 ms. releasedMeter stays at -1 until the first throw.
        boolean showRelease = !charging && releasedMeter >= 0 && now - releasedMs < 900L;
        if (charging || showRelease) {
            drawMeter(g, charging ? spec : releasedSpec, mx, my, mw, mh, now);
            float p = charging ? power(now) : (float) releasedMeter;
            // Maps power 0..1 onto columns 0..mw-1. With mw = 156, 0.5 gives mx + 78.
            int px = mx + Math.round(p * (mw - 1));
            // After release the needle stays at the release point and fades out.
            int needle = charging ? 0xFFFFFFFF : ArcadeFrame.lerpColor(0xFFFFFFFF, 0x00FFFFFF,
                    (now - releasedMs) / 900f);
            g.fill(px - 1, my - 2, px + 2, my + mh + 2, needle);
            g.fill(px, my - 3, px + 1, my + mh + 3, ArcadeFrame.withAlpha(needle, 128));
            if (charging) {
                // While charging, show the aim offset and the current power.
                float aimDeg = (float) Math.toDegrees(aimRadians(mc));
                String aim = String.format("%s %+.0f\u00b0",
                        Component.translatable("minigamesarcade.skee.aim").getString(), aimDeg);
                g.text(font, aim, x0 + 5, y0 + h - 8, 0xFF8A93A8, false);
                String pct = Math.round(p * 100) + "%";
                g.text(font, pct, x0 + w - 5 - font.width(pct), y0 + h - 8, 0xFFFFFFFF, false);
            }
        } else if (now - lastFxMs < 1800L && lastFxMs > 0) {
            String r = Component.translatable("minigamesarcade.skee.ring." + lastRing).getString()
                    + (lastPoints > 0 ? "  +" + lastPoints : "");
            // The last result pulses briefly.
            float pulse = 1.0f + 0.15f * (float) Math.max(0, 1 - (now - lastFxMs) / 400.0);
            ArcadeFrame.scaledText(g, font, r, x0 + w / 2f, my + 2, pulse, ringColor(lastRing), true);
        } else {
            String key = inFlight ? "minigamesarcade.skee.hud_rolling" : "minigamesarcade.skee.hud_hint";
            g.centeredText(font, Component.translatable(key).getString(), x0 + w / 2, my + 2,
                    inFlight ? 0xFF8A93A8 : ArcadeFrame.withAlpha(0xFF3EF0FF, 255));
        }
    }

    /**
     * Draws the meter with each column tinted by its zone colour. Every zone but the bullseye is
     * dimmed, and the bullseye gets a pulsing glow line above and below it.
     */
    private static void drawMeter(GuiGraphicsExtractor g, SkeeMeter.Spec spec, int x, int y, int w, int h,
            long now) {
        int bullLo = -1;
        int bullHi = -1;
        for (int i = 0; i < w; i++) {
            // Dividing by w - 1 makes the first column exactly 0 and the last exactly 1.
            double m = i / (double) (w - 1);
            int c = SkeeMeter.zoneColor(spec, m);
            // The bullseye is recognised only by this colour, so any zone returning the same value
            // is also undimmed and glows.
            boolean bull = c == 0xFFFFD54F;
            if (bull) {
                if (bullLo < 0) {
                    bullLo = i;
                }
                bullHi = i;
            }
            // Dim every zone but the bullseye toward a dark floor.
            int dim = bull ? c : ArcadeFrame.lerpColor(c, 0xFF101018, 0.45f);
            g.fill(x + i, y, x + i + 1, y + h, dim);
        }
        // Faint highlight along the top edge.
        g.fill(x, y, x + w, y + 2, 0x30FFFFFF);
        if (bullLo >= 0) {
            // The pulse runs 0..1 with a period of about 1 s (2π·160 ms), giving glow alpha from
            // 64 to 160.
            float pulse = 0.5f + 0.5f * (float) Math.sin(now / 160.0);
            int glow = ArcadeFrame.withAlpha(0xFFFFE082, (int) (64 + 96 * pulse));
            g.fill(x + bullLo - 1, y - 2, x + bullHi + 2, y - 1, glow);
            g.fill(x + bullLo - 1, y + h + 1, x + bullHi + 2, y + h + 2, glow);
        }
        g.outline(x - 1, y - 1, w + 2, h + 2, 0xFF000000);
    }

    private static String nextTier(int s) {
        // Returns the first tier, in list order, whose minimum is above the score. Past every tier
        // it shows the max message.
        for (ArcadeEconomy.Tier t : ArcadeEconomy.SKEE_TIERS) {
            if (s < t.minScore()) {
                return Component.translatable("minigamesarcade.skee.hud_next", t.minScore(), t.tickets()).getString();
            }
        }
        return Component.translatable("minigamesarcade.skee.hud_max").getString();
    }
}
