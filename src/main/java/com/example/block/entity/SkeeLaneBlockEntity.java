package com.example.block.entity;

import com.example.MiniGamesArcade;
import com.example.arcade.ArcadeEconomy;
import com.example.arcade.SkeeBallSim;
import com.example.arcade.SkeeMeter;
import com.example.network.SkeeNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The lane's start block. On the server it runs one player's game of nine balls, simulating each
 * ball a tick at a time; on the client it holds the effects that ClientSkee writes and the lane
 * renderer draws.
 */
public class SkeeLaneBlockEntity extends BlockEntity {
    private static final int BALLS = 9;
    private static final Random RANDOM = new Random();

    /** A result floating over the target: lane x/z as the sim's hole, appearing at born (ms). */
    public record Popup(String text, int color, float x, float z, long born) {}

    // --- Client: effects -------------------------------------------------------------------
    public long flashUntilMs;
    public int flashColor;
    public long endUntilMs;
    public int endTickets;
    public final List<Popup> popups = new ArrayList<>();

    // --- Server: the game ------------------------------------------------------------------
    private ServerPlayer player;
    private boolean active;
    private int thrown;
    private int resolved;
    private int score;
    private long sessionSeed;
    private SkeeBallSim ball;

    public SkeeLaneBlockEntity(BlockPos pos, BlockState state) {
        super(MiniGamesArcade.SKEE_LANE, pos, state);
    }

    /** Starts a game for the player when the lane is free. */
    public void start(ServerPlayer who) {
        if (active) return;
        player = who;
        active = true;
        thrown = resolved = score = 0;
        sessionSeed = RANDOM.nextLong();
        ball = null;
        sendState();
    }

    /** A throw from the lane's player; refused unless the game is on, no ball rolls and balls are left. */
    public boolean throwBall(ServerPlayer who, int holdMs, float aim) {
        if (!active || who != player || ball != null || thrown >= BALLS) return false;
        SkeeMeter.Spec spec = SkeeMeter.spec(SkeeMeter.ballSeed(sessionSeed, thrown));
        ball = new SkeeBallSim(SkeeMeter.launchPower(spec, SkeeMeter.meter(spec, holdMs)), SkeeMeter.launchAim(spec, aim));
        thrown++;
        sendState();
        return true;
    }

    public void serverTick() {
        if (ball == null) return;
        ball.clearEvents();
        ball.step();
        if (ball.evLaunch) sound(SoundEvents.NOTE_BLOCK_HAT.value(), 1.4f);
        if (ball.evRail || ball.evBack) sound(SoundEvents.NOTE_BLOCK_BASS.value(), 1.0f);
        if (ball.evLand) sound(SoundEvents.NOTE_BLOCK_PLING.value(), 1.2f);
        if (!ball.done()) return;
        score += ball.points;
        resolved++;
        fx(ball.points, ball.ring, ball.holeX, ball.holeZ, -1);
        ball = null;
        if (resolved >= BALLS) {
            int tickets = ArcadeEconomy.skeeTickets(score);
            if (tickets > 0) player.getInventory().placeItemBackInInventory(new ItemStack(ArcadeEconomy.prizeItem(), tickets));
            fx(score, "", SkeeBallSim.RING_X, SkeeBallSim.RING_Z, tickets);
            active = false;
        }
        sendState();
        setChanged();
    }

    private void sound(SoundEvent sound, float pitch) {
        getLevel().playSound(null, getBlockPos(), sound, SoundSource.BLOCKS, 0.6f, pitch);
    }

    private void fx(int points, String ring, double x, double z, int tickets) {
        SkeeNetworking.FxPayload fx = new SkeeNetworking.FxPayload(getBlockPos(), points, ring, (float) x, (float) z, tickets);
        for (ServerPlayer watcher : ((ServerLevel) getLevel()).players()) ServerPlayNetworking.send(watcher, fx);
    }

    private void sendState() {
        ServerPlayNetworking.send(player, new SkeeNetworking.StatePayload(getBlockPos(), active, thrown, resolved, score,
                ball != null, SkeeMeter.ballSeed(sessionSeed, thrown)));
    }
}
