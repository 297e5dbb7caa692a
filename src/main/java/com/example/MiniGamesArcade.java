/*
 * Registers the mod's content in static field initialisers, so the blocks, their items, the token,
 * the prize ticket and the lane's block entity type are registered as soon as the class loads.
 * onInitialize then sets up the three networking groups and logs the block ids read back from the
 * registry.
 */
package com.example;

import com.example.block.SkeeBallBlock;
import com.example.block.entity.SkeeLaneBlockEntity;
import com.example.network.PlinkoNetworking;
import com.example.network.ShopNetworking;
import com.example.network.SkeeNetworking;

import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point: registers the three arcade machines with their items, the token and the
 * prize ticket, the Skee-Ball lane's block entity, and every payload with its server receiver.
 */
public class MiniGamesArcade implements ModInitializer {
    public static final String MOD_ID = "minigamesarcade";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final Block SKEE_BALL = block("skee_ball", new SkeeBallBlock());
    public static final Block PLINKO_MACHINE = block("plinko_machine", new Block());
    public static final Block PRIZE_COUNTER = block("prize_counter", new Block());
    public static final Item TOKEN = Registry.register(BuiltInRegistries.ITEM, id("token"), new Item());
    public static final Item PRIZE_TICKET = Registry.register(BuiltInRegistries.ITEM, id("prize_ticket"), new Item());
    /**
     * Declared below SKEE_BALL because static fields initialise in order; moved above it, the
     * block set would be built from a null, which Set.of refuses.
     */
    public static final BlockEntityType<SkeeLaneBlockEntity> SKEE_LANE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, id("skee_lane"), new BlockEntityType<>(SkeeLaneBlockEntity::new, Set.of(SKEE_BALL)));

    public static Identifier id(String path) { return Identifier.fromNamespaceAndPath(MOD_ID, path); }

    /**
     * The item is registered first and the block second, both under the same id; the BlockItem
     * wraps this block, so placing the item puts it down.
     */
    private static Block block(String name, Block block) {
        Registry.register(BuiltInRegistries.ITEM, id(name), new BlockItem(block));
        return Registry.register(BuiltInRegistries.BLOCK, id(name), block);
    }

    @Override
    public void onInitialize() {
        SkeeNetworking.register();
        PlinkoNetworking.register();
        ShopNetworking.register();
        // getKey reads back the ids the static registrations assigned.
        LOGGER.info("Arcade machines registered: {}, {}, {}", BuiltInRegistries.BLOCK.getKey(SKEE_BALL),
                BuiltInRegistries.BLOCK.getKey(PLINKO_MACHINE), BuiltInRegistries.BLOCK.getKey(PRIZE_COUNTER));
    }
}
