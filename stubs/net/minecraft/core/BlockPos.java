// Stand-in for the game's BlockPos, written for this project's callers only.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public BlockPos relative(Direction d) { return relative(d, 1); }

    public BlockPos relative(Direction d, int n) {
        return new BlockPos(getX + d.getStepX() * n, getY, getZ + d.getStepZ() * n);
    }

    @Override public String toString() { return getX + " " + getY + " " + getZ; }
}
