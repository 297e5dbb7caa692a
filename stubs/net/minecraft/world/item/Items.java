// Stand-in for the game's Items: air and the ordinary items this project's prizes hand out.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    /**
     * Here AIR is a plain Item; in the game it is an AirItem bound to the air block.
     */
    public static final Item AIR = register("air");
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item COOKIE = register("cookie");
    /**
     * Here CAKE is a plain Item; in the game it is a block item that places a cake.
     */
    public static final Item CAKE = register("cake");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item ENDER_PEARL = register("ender_pearl");
    public static final Item NAME_TAG = register("name_tag");
    public static final Item SADDLE = register("saddle");
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying");

    private Items() {}

    private static Item register(String path) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path), new Item());
    }
}
