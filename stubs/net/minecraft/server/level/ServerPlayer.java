// Stand-in for the game's ServerPlayer: the server's copy of the one player, which owns the
// inventory and the game mode (the client's copy reads them).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final Inventory inventory = new Inventory();
    private boolean creative;

    public ServerPlayer(ServerLevel level) {
        super(level);
        level.players().add(this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    @Override public Inventory getInventory() { return inventory; }
    @Override public boolean isCreative() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
}
