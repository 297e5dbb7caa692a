/*
 * Handles a prize purchase round trip. The client sends the prize id and the counter's position.
 * The server looks the id up in the economy's prize list, checks that the block at that position
 * is a prize counter, charges the price in prize tickets and places the reward stacks in the
 * player's inventory. Every request gets one ShopResultPayload back, with the id echoed in what.
 */
package com.example.network;

import com.example.MiniGamesArcade;
import com.example.arcade.ArcadeEconomy;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Prize counter packets and the server's sale: the price is taken in prize tickets and the
 * prize's stacks are handed over.
 */
public final class ShopNetworking {
    private ShopNetworking() {}

    /** Client → server: buy prize id at the counter at pos. */
    public record BuyPrizePayload(BlockPos pos, String id) implements CustomPacketPayload {
        public static final Type<BuyPrizePayload> TYPE = new Type<>(MiniGamesArcade.id("buy_prize"));
        public static final StreamCodec<FriendlyByteBuf, BuyPrizePayload> CODEC =
                CustomPacketPayload.codec(BuyPrizePayload::write, BuyPrizePayload::new);

        private BuyPrizePayload(FriendlyByteBuf buf) {
            // Reads pos and id in the order write puts them.
            this(buf.readBlockPos(), buf.readUtf());
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos).writeUtf(id);
        }

        @Override
        public Type<BuyPrizePayload> type() { return TYPE; }
    }

    /** Server → client: result 0 bought, 1 not enough tickets (amount: the price), 2 invalid. */
    public record ShopResultPayload(int result, String what, int amount) implements CustomPacketPayload {
        public static final Type<ShopResultPayload> TYPE = new Type<>(MiniGamesArcade.id("shop_result"));
        public static final StreamCodec<FriendlyByteBuf, ShopResultPayload> CODEC =
                CustomPacketPayload.codec(ShopResultPayload::write, ShopResultPayload::new);

        private ShopResultPayload(FriendlyByteBuf buf) {
            this(buf.readInt(), buf.readUtf(), buf.readInt());
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeInt(result).writeUtf(what).writeInt(amount);
        }

        @Override
        public Type<ShopResultPayload> type() { return TYPE; }
    }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(BuyPrizePayload.TYPE, BuyPrizePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopResultPayload.TYPE, ShopResultPayload.CODEC);
        // The sale's result goes back to the sending player only.
        ServerPlayNetworking.registerGlobalReceiver(BuyPrizePayload.TYPE,
                (payload, context) -> ServerPlayNetworking.send(context.player(), buy(context.player(), payload)));
    }

    private static ShopResultPayload buy(ServerPlayer player, BuyPrizePayload p) {
        // The first prize whose id matches wins; an unknown id gives null.
        ArcadeEconomy.Prize prize = ArcadeEconomy.prizes().stream().filter(x -> x.id().equals(p.id())).findFirst().orElse(null);
        // An unknown id or a position without a prize counter both give result 2 with amount 0,
        // and nothing is taken.
        if (prize == null || !player.level().getBlockState(p.pos()).is(MiniGamesArcade.PRIZE_COUNTER)) {
            return new ShopResultPayload(2, p.id(), 0);
        }
        // Free play takes nothing.
        if (!player.isCreative() && !ArcadeEconomy.take(player, ArcadeEconomy.prizeItem(), prize.price())) {
            // Amount carries the price the player could not pay.
            return new ShopResultPayload(1, p.id(), prize.price());
        }
        // The rewards supplier is called on each sale, and every stack it yields goes to the
        // inventory.
        prize.rewards().get().forEach(player.getInventory()::placeItemBackInInventory);
        // Amount is the price even in creative, where nothing was taken.
        return new ShopResultPayload(0, p.id(), prize.price());
    }
}
