// Stand-in for the game's Player: a level, an inventory, a yaw and a game mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.level.Level;

public abstract class Player {
    private final Level level;
    private float yRot;

    protected Player(Level level) { this.level = level; }

    public Level level() { return level; }
    public abstract Inventory getInventory();
    public abstract boolean isCreative();
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
}
