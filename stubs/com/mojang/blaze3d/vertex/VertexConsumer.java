// Stand-in for the game's VertexConsumer: gathers quads (four vertices, each then coloured) and
// records each as one line in its MultiBufferSource.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
    private final MultiBufferSource source;
    private final List<Vector3f> quad = new ArrayList<>();

    public VertexConsumer(MultiBufferSource source) { this.source = source; }

    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        quad.add(pose.transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    public VertexConsumer setColor(int argb) {
        if (quad.size() == 4) {
            Vector3f a = quad.get(0), c = quad.get(2);
            source.drawn.add(String.format("quad #%08X from %.2f %.2f %.2f to %.2f %.2f %.2f", argb, a.x, a.y, a.z, c.x, c.y, c.z));
            quad.clear();
        }
        return this;
    }
}
