// Stand-in for the game's BlockItem: places its block where the player clicks.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) { this.block = block; }

    /** Places the block as the context says; false when the block refuses the spot. */
    public boolean place(BlockPlaceContext ctx) {
        BlockState state = block.getStateForPlacement(ctx);
        if (state == null) return false;
        ctx.getLevel().setBlock(ctx.getClickedPos(), state, 3);
        block.setPlacedBy(ctx.getLevel(), ctx.getClickedPos(), state, ctx.getPlayer(), new ItemStack(this));
        return true;
    }
}
