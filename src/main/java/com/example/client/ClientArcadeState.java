package com.example.client;

import com.example.MiniGamesArcade;
import com.example.arcade.ArcadeEconomy;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;

/**
 * What the arcade screens show of the local player: tokens and prize tickets carried, and free
 * play (creative mode, where nothing is charged).
 */
public final class ClientArcadeState {
    private ClientArcadeState() {}

    /** How many of the item the local player carries. */
    public static int count(Item item) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? 0 : mc.player.getInventory().countItem(item);
    }

    public static int wallet() { return count(MiniGamesArcade.TOKEN); }

    public static int prizes() { return count(ArcadeEconomy.prizeItem()); }

    public static boolean freePlay() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.isCreative();
    }

    /** The jackpot pot; no game here fills one, so it stays 0 and the counter hides it. */
    public static int pot() { return 0; }
}
