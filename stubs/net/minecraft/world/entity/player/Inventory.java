// Stand-in for the game's player Inventory: 36 slots of up to 64 items each.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();
    /** What was dropped at the player's feet; the stand-in has no item entities. */
    public final List<ItemStack> dropped = new ArrayList<>();

    public Inventory() { for (int i = 0; i < 36; i++) items.add(ItemStack.EMPTY); }

    public int getContainerSize() { return items.size(); }

    public ItemStack getItem(int slot) { return items.get(slot); }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        return n;
    }

    /** Adds the stack to matching stacks, then to empty slots; what does not fit is left in it. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack s = items.get(i);
                if (pass == 0 ? !s.is(stack.getItem()) : !s.isEmpty()) continue;
                if (pass == 1) items.set(i, s = new ItemStack(stack.getItem(), 0));
                int moved = Math.min(64 - s.getCount(), stack.getCount());
                s.setCount(s.getCount() + moved);
                stack.shrink(moved);
            }
        }
        items.replaceAll(s -> s.isEmpty() ? ItemStack.EMPTY : s);
        return stack.isEmpty();
    }

    /** Adds the stack; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) dropped.add(stack);
    }
}
