// Stand-in for the game's HitResult: what the player's crosshair is on.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type { BLOCK }
}
