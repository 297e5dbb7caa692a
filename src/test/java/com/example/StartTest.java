/*
 * Checks that the mod's entry points, already run by the host, left the expected registry entries
 * and client hooks, that the host world holds the three machines with the lane's block entity on
 * both server and client, and that every ring name has a translation.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.example.block.SkeeBallBlock;
import com.example.block.entity.SkeeLaneBlockEntity;
import com.example.host.ExampleHost;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;

import org.junit.jupiter.api.Test;

class StartTest extends HostTest {
    @Test
    void entryPointsRegisterTheMachinesAndTheHostPlacesThem() {
        // Each machine id names both a block and a BlockItem under the same id.
        for (String id : new String[]{"skee_ball", "plinko_machine", "prize_counter"}) {
            assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(MiniGamesArcade.id(id)));
            assertNotNull(BuiltInRegistries.BLOCK.getValue(MiniGamesArcade.id(id)));
        }
        assertEquals(MiniGamesArcade.TOKEN, BuiltInRegistries.ITEM.getValue(MiniGamesArcade.id("token")));
        assertEquals(MiniGamesArcade.PRIZE_TICKET, BuiltInRegistries.ITEM.getValue(MiniGamesArcade.id("prize_ticket")));
        assertEquals(MiniGamesArcade.SKEE_LANE, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(MiniGamesArcade.id("skee_lane")));
        // The client entry point: the Skee-Ball tick and HUD, and the use hook that opens screens.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners().size());
        // The hook lists are static, so these exact counts of one depend on the entry points
        // running once for the whole run, not once per test.
        assertEquals(1, HudElementRegistry.elements().size());
        assertEquals(1, UseBlockCallback.EVENT.listeners().size());

        // The lane runs three blocks north from its start, in both worlds; the start holds the game.
        assertEquals(SkeeBallBlock.Part.TARGET,
                host.mc.level.getBlockState(ExampleHost.LANE.relative(Direction.NORTH, 2)).getValue(SkeeBallBlock.PART));
        assertInstanceOf(SkeeLaneBlockEntity.class, host.server.getBlockEntity(ExampleHost.LANE));
        assertInstanceOf(SkeeLaneBlockEntity.class, host.mc.level.getBlockEntity(ExampleHost.LANE));
        assertEquals(MiniGamesArcade.PLINKO_MACHINE, host.server.getBlockState(ExampleHost.PLINKO).getBlock());
        assertEquals(MiniGamesArcade.PRIZE_COUNTER, host.mc.level.getBlockState(ExampleHost.COUNTER).getBlock());
    }

    @Test
    void everyRingTheSimNamesIsTranslated() {
        for (String ring : new String[]{"pocket", "bullseye", "40", "30", "20", "10", "miss", "soft", "over", "gutter"}) {
            String key = "minigamesarcade.skee.ring." + ring;
            // Component.translatable gives back the key itself when no translation exists, so a
            // differing string shows the language entry is there.
            assertNotEquals(key, Component.translatable(key).getString());
        }
    }
}
