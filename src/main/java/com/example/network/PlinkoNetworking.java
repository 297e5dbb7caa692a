/*
 * Runs Plinko's round trip: the client sends a DropPayload, and the server's receiver validates
 * it, charges tokens, simulates every ball and answers that player with one ResultPayload. Each
 * request gets exactly one reply, refusals included. The four lists in the reply are filled
 * together, so index i in each describes ball i and all four have the same length. Prize tickets
 * are placed in the inventory inside drop, before the reply is sent, so the server's simulation
 * decides the payout.
 */
package com.example.network;

import com.example.MiniGamesArcade;
import com.example.arcade.ArcadeEconomy;
import com.example.arcade.PlinkoSim;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Plinko packets and the server's drop: it takes the tokens, picks each ball's seed, runs the
 * simulation to its cup and pays the prize tickets; the client replays each ball from its seed.
 */
public final class PlinkoNetworking {
    /**
     * One shared generator supplies both each ball's seed and its golden roll.
     */
    private static final Random RANDOM = new Random();
    /** One ball in this many is golden and pays double. */
    private static final int GOLDEN_ODDS = 20;

    private PlinkoNetworking() {}

    /** Client → server: drop count balls at x2 / 2 on the machine at pos. */
    public record DropPayload(BlockPos pos, int x2, int count) implements CustomPacketPayload {
        public static final Type<DropPayload> TYPE = new Type<>(MiniGamesArcade.id("plinko_drop"));
        /**
         * The codec pairs write with the private buffer constructor, so the two must read and
         * write fields in the same order.
         */
        public static final StreamCodec<FriendlyByteBuf, DropPayload> CODEC =
                CustomPacketPayload.codec(DropPayload::write, DropPayload::new);

        private DropPayload(FriendlyByteBuf buf) {
            // Reads pos, x2 and count in the order write puts them.
            this(buf.readBlockPos(), buf.readInt(), buf.readInt());
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos).writeInt(x2).writeInt(count);
        }

        @Override
        public Type<DropPayload> type() { return TYPE; }
    }

    /** Server → client: status 0 ok, 1 not enough tokens, 2 rejected; then one entry a ball. */
    public record ResultPayload(int status, int x2, List<Long> seeds, List<Integer> slots, List<Integer> golden,
            List<Integer> tickets) implements CustomPacketPayload {
        public static final Type<ResultPayload> TYPE = new Type<>(MiniGamesArcade.id("plinko_result"));
        public static final StreamCodec<FriendlyByteBuf, ResultPayload> CODEC =
                CustomPacketPayload.codec(ResultPayload::write, ResultPayload::new);

        private ResultPayload(FriendlyByteBuf buf) {
            // The lists are read in the order write emits them; a mismatch would misread every
            // field after it.
            this(buf.readInt(), buf.readInt(), buf.readList(FriendlyByteBuf::readLong), buf.readList(FriendlyByteBuf::readInt),
                    buf.readList(FriendlyByteBuf::readInt), buf.readList(FriendlyByteBuf::readInt));
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeInt(status).writeInt(x2);
            buf.writeCollection(seeds, FriendlyByteBuf::writeLong);
            buf.writeCollection(slots, FriendlyByteBuf::writeInt);
            buf.writeCollection(golden, FriendlyByteBuf::writeInt);
            buf.writeCollection(tickets, FriendlyByteBuf::writeInt);
        }

        @Override
        public Type<ResultPayload> type() { return TYPE; }
    }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(DropPayload.TYPE, DropPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ResultPayload.TYPE, ResultPayload.CODEC);
        // The reply is built and sent straight from the receiver, to the sending player only.
        ServerPlayNetworking.registerGlobalReceiver(DropPayload.TYPE,
                (payload, context) -> ServerPlayNetworking.send(context.player(), drop(context.player(), payload)));
    }

    private static ResultPayload drop(ServerPlayer player, DropPayload p) {
        List<Long> seeds = new ArrayList<>();
        List<Integer> slots = new ArrayList<>(), golden = new ArrayList<>(), tickets = new ArrayList<>();
        // Valid means the block at pos is a Plinko machine, count is one of the allowed drop
        // sizes, and x2 lies in 16..304, a drop point of 8 to 152 after halving.
        boolean valid = player.level().getBlockState(p.pos()).is(MiniGamesArcade.PLINKO_MACHINE)
                && IntStream.of(ArcadeEconomy.PLINKO_DROPS).anyMatch(n -> n == p.count())
                && p.x2() >= 16 && p.x2() <= 304;
        // Status 2 echoes x2 with empty lists and takes nothing.
        if (!valid) return new ResultPayload(2, p.x2(), seeds, slots, golden, tickets);
        // Free play takes nothing; otherwise the whole drop is paid up front or refused.
        if (!player.isCreative() && !ArcadeEconomy.take(player, MiniGamesArcade.TOKEN, p.count())) {
            // Refused before any ball is simulated, so the lists stay empty.
            return new ResultPayload(1, p.x2(), seeds, slots, golden, tickets);
        }
        for (int i = 0; i < p.count(); i++) {
            long seed = RANDOM.nextLong();
            // The simulation runs to completion on the server; x2 in half units lets the start
            // fall between pixels, e.g. x2 = 33 starts at 16.5.
            PlinkoSim sim = new PlinkoSim(p.x2() / 2.0, seed);
            while (!sim.done) sim.step();
            // nextInt(20) is 0 for one value in twenty.
            boolean gold = RANDOM.nextInt(GOLDEN_ODDS) == 0;
            // Tickets are 2 × the slot's multiplier, doubled again when golden: a multiplier of 3
            // pays 6, or 12 golden; a multiplier of 0 pays 0.
            int paid = 2 * ArcadeEconomy.PLINKO_MULTIPLIERS[sim.slot] * (gold ? 2 : 1);
            // A ball that pays 0 adds no stack.
            if (paid > 0) player.getInventory().placeItemBackInInventory(new ItemStack(ArcadeEconomy.prizeItem(), paid));
            seeds.add(seed);
            slots.add(sim.slot);
            golden.add(gold ? 1 : 0);
            tickets.add(paid);
        }
        return new ResultPayload(0, p.x2(), seeds, slots, golden, tickets);
    }
}
