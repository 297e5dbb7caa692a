package com.example.arcade;

import com.example.MiniGamesArcade;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The arcade's numbers: what each game pays in prize tickets, what a Plinko drop costs in tokens,
 * and what the prize counter sells for tickets.
 */
public final class ArcadeEconomy {
    private ArcadeEconomy() {}

    /** A Skee-Ball payout: a final score of at least minScore pays this many prize tickets. */
    public record Tier(int minScore, int tickets) {}

    /** Ascending by minimum score; the highest tier reached pays. */
    public static final List<Tier> SKEE_TIERS = List.of(new Tier(90, 1), new Tier(180, 3), new Tier(250, 6),
            new Tier(320, 10), new Tier(400, 20), new Tier(500, 40));

    /** Ball counts of a Plinko drop, on keys 1-3; each ball costs one token. */
    public static final int[] PLINKO_DROPS = {1, 3, 5};

    /** Each cup's multiplier, left to right; a ball pays 2 × multiplier prize tickets. The big
        ones sit in PlinkoSim.CUP_SLOTS, the narrow cups. */
    public static final int[] PLINKO_MULTIPLIERS = {100, 2, 0, 1, 5, 0, 20, 0, 5, 1, 0, 2, 100};

    /** A prize: its id, name key, price in prize tickets, icon, and the stacks it hands over. */
    public record Prize(String id, String nameKey, int price, ItemStack icon, Supplier<List<ItemStack>> rewards) {}

    private static final List<Prize> PRIZES = List.of(
            prize("cookies", 10, Items.COOKIE, 8),
            prize("iron", 20, Items.IRON_INGOT, 4),
            prize("gold", 40, Items.GOLD_INGOT, 4),
            prize("xp_bottles", 50, Items.EXPERIENCE_BOTTLE, 8),
            prize("cake", 60, Items.CAKE, 1),
            prize("ender_pearls", 75, Items.ENDER_PEARL, 4),
            prize("name_tag", 80, Items.NAME_TAG, 1),
            prize("saddle", 100, Items.SADDLE, 1),
            prize("emeralds", 120, Items.EMERALD, 4),
            prize("golden_apples", 150, Items.GOLDEN_APPLE, 2),
            prize("diamonds", 250, Items.DIAMOND, 2),
            prize("totem", 400, Items.TOTEM_OF_UNDYING, 1),
            prize("gamba_plinko", 500, BuiltInRegistries.ITEM.getValue(MiniGamesArcade.id("plinko_machine")), 1));

    private static Prize prize(String id, int price, Item item, int count) {
        return new Prize(id, "minigamesarcade.prize." + id, price, new ItemStack(item),
                () -> List.of(new ItemStack(item, count)));
    }

    /** Prize tickets for a Skee-Ball score: the highest tier reached, 0 below the first. */
    public static int skeeTickets(int score) {
        int tickets = 0;
        for (Tier t : SKEE_TIERS) {
            if (score >= t.minScore()) tickets = t.tickets();
        }
        return tickets;
    }

    public static List<Prize> prizes() { return PRIZES; }

    public static Item prizeItem() { return MiniGamesArcade.PRIZE_TICKET; }

    /** Takes n of the item from the player; false, taking nothing, when fewer are held. */
    public static boolean take(Player player, Item item, int n) {
        Inventory inv = player.getInventory();
        if (inv.countItem(item) < n) return false;
        for (int i = 0; i < inv.getContainerSize() && n > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int k = Math.min(n, s.getCount());
                s.shrink(k);
                n -= k;
            }
        }
        return true;
    }
}
