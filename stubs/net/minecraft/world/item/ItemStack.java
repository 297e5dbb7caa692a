// Stand-in for the game's ItemStack: an item and a count.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /**
     * Unlike the game, whose getItem gives air for an empty stack, this returns the item even at
     * count zero.
     */
    public Item getItem() { return item; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public void shrink(int n) { count -= n; }
    public boolean isEmpty() { return count <= 0 || item == Items.AIR; }
    public boolean is(Item other) { return item == other; }

    @Override public String toString() { return count + " " + item; }
}
