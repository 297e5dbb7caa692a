// Stand-in for the game's LocalPlayer: the client's copy of the one player, kept in step with
// its server copy (same inventory and game mode).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level);
        this.server = server;
    }

    @Override public Inventory getInventory() { return server.getInventory(); }
    @Override public boolean isCreative() { return server.isCreative(); }
}
