// Stand-in for the game's ServerLevel: the server's world; every block set here is also set in
// the client's world, as the game would send it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Level client;

    public ServerLevel(Level client) { this.client = client; }

    @Override public boolean isClientSide() { return false; }

    public List<ServerPlayer> players() { return players; }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        client.setBlock(pos, state, flags);
        return super.setBlock(pos, state, flags);
    }
}
