// Stand-in for the game's BlockPlaceContext: who places a block, where, facing which way.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public record BlockPlaceContext(Level getLevel, Player getPlayer, BlockPos getClickedPos) {
    public Direction getHorizontalDirection() { return Direction.fromYRot(getPlayer.getYRot()); }
}
