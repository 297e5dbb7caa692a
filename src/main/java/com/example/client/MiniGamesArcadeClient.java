/*
 * Hooks the client side up at startup: Skee-Ball handling and the lane renderer are registered
 * first, then a use-block callback and two packet receivers. Using a Plinko machine or prize
 * counter replaces the current screen with the matching arcade screen. Result packets from the
 * server are moved onto the client thread before they touch any screen. They are handed only to a
 * screen of the matching kind, so a result that arrives after the player has closed or switched
 * screens is dropped.
 */
package com.example.client;

import com.example.MiniGamesArcade;
import com.example.network.PlinkoNetworking;
import com.example.network.ShopNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client entry point: Skee-Ball's meter and HUD, the lane renderer, the Plinko and prize counter
 * screens opened on use, and the server's results handed to the open screen.
 */
public class MiniGamesArcadeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientSkee.register();
        BlockEntityRenderers.register(MiniGamesArcade.SKEE_LANE, SkeeLaneRenderer::new);

        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // On the server side the callback passes and leaves the use to normal handling, so
            // screens are opened only on the client.
            if (!level.isClientSide()) return InteractionResult.PASS;
            BlockState state = level.getBlockState(hit.getBlockPos());
            Minecraft mc = Minecraft.getInstance();
            if (state.is(MiniGamesArcade.PLINKO_MACHINE)) {
                mc.setScreen(new PlinkoScreen(hit.getBlockPos()));
            } else if (state.is(MiniGamesArcade.PRIZE_COUNTER)) {
                mc.setScreen(new PrizeCounterScreen(hit.getBlockPos()));
            } else {
                return InteractionResult.PASS;
            }
            // A non-PASS result ends the use here, so the block's own interaction does not also
            // run when a screen was opened.
            return InteractionResult.SUCCESS;
        });

        ClientPlayNetworking.registerGlobalReceiver(PlinkoNetworking.ResultPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // The pattern match both checks and casts, so a result arriving with no Plinko
                    // screen open is ignored.
                    if (context.client().screen instanceof PlinkoScreen screen) screen.onResult(payload);
                }));
        ClientPlayNetworking.registerGlobalReceiver(ShopNetworking.ShopResultPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // Any subclass of the abstract shop screen receives shop results through its
                    // own onResult.
                    if (context.client().screen instanceof ArcadeShopScreen screen) screen.onResult(payload);
                }));
    }
}
