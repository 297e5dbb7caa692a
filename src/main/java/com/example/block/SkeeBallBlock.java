package com.example.block;

import com.example.MiniGamesArcade;
import com.example.block.entity.SkeeLaneBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A Skee-Ball lane: three blocks down the placer's facing, start, ramp and target. The start
 * block holds the lane's block entity; using any part plays the lane.
 */
public class SkeeBallBlock extends Block implements EntityBlock {
    /** Points down the lane, from the start block to the target. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /** The lane's blocks in order down the lane; the ordinal is the distance from the start. */
    public enum Part { START, RAMP, TARGET }

    public SkeeBallBlock() {
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(PART, Part.START));
    }

    /** The start block of the lane that the part at pos belongs to. */
    public static BlockPos startPos(BlockState state, BlockPos pos) {
        return pos.relative(state.getValue(FACING).getOpposite(), state.getValue(PART).ordinal());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction facing = ctx.getHorizontalDirection();
        // The ramp and target need room: a lane that would replace a block is not placed.
        for (int i = 1; i < 3; i++) {
            if (!ctx.getLevel().getBlockState(ctx.getClickedPos().relative(facing, i)).canBeReplaced(ctx)) return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, Player placer, ItemStack stack) {
        Direction facing = state.getValue(FACING);
        level.setBlock(pos.relative(facing, 1), state.setValue(PART, Part.RAMP), 3);
        level.setBlock(pos.relative(facing, 2), state.setValue(PART, Part.TARGET), 3);
    }

    /** Breaking one part removes the whole lane. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos start = startPos(state, pos);
        for (int i = 0; i < 3; i++) {
            BlockPos part = start.relative(state.getValue(FACING), i);
            if (!part.equals(pos) && level.getBlockState(part).is(this)) level.removeBlock(part, false);
        }
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(startPos(state, pos)) instanceof SkeeLaneBlockEntity lane) {
            lane.start((ServerPlayer) player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(PART) == Part.START ? new SkeeLaneBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The game runs on the server; the client only shows its effects.
        return level.isClientSide() || type != MiniGamesArcade.SKEE_LANE ? null
                : (l, pos, s, be) -> ((SkeeLaneBlockEntity) be).serverTick();
    }
}
