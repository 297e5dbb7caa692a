// Stand-in for the game's Direction, horizontal ones only, written for this project's callers.
package net.minecraft.core;

public enum Direction {
    SOUTH(0, 1), WEST(-1, 0), NORTH(0, -1), EAST(1, 0);

    private final int stepX, stepZ;

    Direction(int stepX, int stepZ) { this.stepX = stepX; this.stepZ = stepZ; }

    public int getStepX() { return stepX; }
    public int getStepZ() { return stepZ; }
    /** South 0, west 90, north 180, east 270, as the game's yaw runs. */
    public float toYRot() { return ordinal() * 90f; }
    public Direction getOpposite() { return values()[(ordinal() + 2) % 4]; }
    public Direction getClockWise() { return values()[(ordinal() + 1) % 4]; }
    public static Direction fromYRot(double yRot) { return values()[Math.floorMod((int) Math.round(yRot / 90.0), 4)]; }
}
