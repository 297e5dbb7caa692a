// Stand-in for the game's RenderType: which buffer a draw goes to.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType DEBUG_QUADS = new RenderType();

    public static RenderType debugQuads() { return DEBUG_QUADS; }
}
