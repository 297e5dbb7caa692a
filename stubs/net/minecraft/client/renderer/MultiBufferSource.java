// Stand-in for the game's MultiBufferSource: records what a renderer draws in the world, one
// line a draw, at world coordinates, so the host can print what a watcher sees.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class MultiBufferSource {
    public final List<String> drawn = new ArrayList<>();

    public VertexConsumer getBuffer(RenderType type) { return new VertexConsumer(this); }

    public void record(Matrix4f pose, float x, float y, String what) {
        Vector3f p = pose.transformPosition(x, y, 0, new Vector3f());
        drawn.add(String.format("%s at %.2f %.2f %.2f", what, p.x, p.y, p.z));
    }
}
