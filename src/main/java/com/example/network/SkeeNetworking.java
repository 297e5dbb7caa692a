/*
 * Defines Skee-Ball's three payloads and registers each for its direction. Only the throw has a
 * receiver here. It looks up the block entity at the given lane position and passes the sender,
 * charge time and aim to it unchanged. A position holding anything else gets no reply.
 * StatePayload and FxPayload travel only from server to client.
 */
package com.example.network;

import com.example.MiniGamesArcade;
import com.example.block.entity.SkeeLaneBlockEntity;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Skee-Ball packets: the client's throw, the lane's game state for its player, and each result's
 * effect for everyone watching the lane.
 */
public final class SkeeNetworking {
    private SkeeNetworking() {}

    /** Client → server: release after holdMs of charge, aimed aim radians off the lane. */
    public record ThrowPayload(BlockPos lane, int holdMs, float aim) implements CustomPacketPayload {
        public static final Type<ThrowPayload> TYPE = new Type<>(MiniGamesArcade.id("skee_throw"));
        public static final StreamCodec<FriendlyByteBuf, ThrowPayload> CODEC =
                CustomPacketPayload.codec(ThrowPayload::write, ThrowPayload::new);

        private ThrowPayload(FriendlyByteBuf buf) {
            // Reads lane, holdMs and aim in the order write puts them.
            this(buf.readBlockPos(), buf.readInt(), buf.readFloat());
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(lane).writeInt(holdMs).writeFloat(aim);
        }

        @Override
        public Type<ThrowPayload> type() { return TYPE; }
    }

    /** Server → player: the game at the lane; ballSeed is the next ball's meter seed. */
    public record StatePayload(BlockPos lane, boolean active, int thrown, int resolved, int score, boolean inFlight,
            long ballSeed) implements CustomPacketPayload {
        public static final Type<StatePayload> TYPE = new Type<>(MiniGamesArcade.id("skee_state"));
        public static final StreamCodec<FriendlyByteBuf, StatePayload> CODEC =
                CustomPacketPayload.codec(StatePayload::write, StatePayload::new);

        private StatePayload(FriendlyByteBuf buf) {
            // The seven fields are read in exactly the order write emits them.
            this(buf.readBlockPos(), buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(),
                    buf.readLong());
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(lane).writeBoolean(active).writeInt(thrown).writeInt(resolved).writeInt(score)
                    .writeBoolean(inFlight).writeLong(ballSeed);
        }

        @Override
        public Type<StatePayload> type() { return TYPE; }
    }

    /** Server → watchers: one ball's points and ring at hole (x, z), tickets -1; or, with the
        tickets paid, the end of a game. */
    public record FxPayload(BlockPos lane, int points, String ring, float x, float z, int tickets)
            implements CustomPacketPayload {
        public static final Type<FxPayload> TYPE = new Type<>(MiniGamesArcade.id("skee_fx"));
        public static final StreamCodec<FriendlyByteBuf, FxPayload> CODEC =
                CustomPacketPayload.codec(FxPayload::write, FxPayload::new);

        private FxPayload(FriendlyByteBuf buf) {
            // Reads the fields in write's order; the ring string sits between points and the
            // hole's x.
            this(buf.readBlockPos(), buf.readInt(), buf.readUtf(), buf.readFloat(), buf.readFloat(), buf.readInt());
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(lane).writeInt(points).writeUtf(ring).writeFloat(x).writeFloat(z).writeInt(tickets);
        }

        @Override
        public Type<FxPayload> type() { return TYPE; }
    }

    /**
     * Payload types must be registered before any of them can be sent or received; each codec is
     * bound here for its direction.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(ThrowPayload.TYPE, ThrowPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StatePayload.TYPE, StatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FxPayload.TYPE, FxPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ThrowPayload.TYPE, (payload, context) -> {
            // The pattern match checks the block entity's type and binds it, so a missing entity
            // or one of another kind drops the throw silently.
            if (context.player().level().getBlockEntity(payload.lane()) instanceof SkeeLaneBlockEntity lane) {
                // The throw's outcome is left to the lane's own logic; this receiver sends nothing
                // itself.
                lane.throwBall(context.player(), payload.holdMs(), payload.aim());
            }
        });
    }
}
