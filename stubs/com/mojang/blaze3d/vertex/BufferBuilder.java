// Stand-in for Minecraft 1.21.1's BufferBuilder: keeps every vertex it is given, in memory.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();

    /** x, y, z, red, green, blue, alpha, u, v, overlay, light, normal x, normal y, normal z. */
    public List<float[]> vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        float[] vertex = new float[14];
        vertex[0] = x;
        vertex[1] = y;
        vertex[2] = z;
        vertices.add(vertex);
        return this;
    }

    private VertexConsumer set(int index, float... values) {
        System.arraycopy(values, 0, vertices.get(vertices.size() - 1), index, values.length);
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return set(3, red, green, blue, alpha);
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return set(7, u, v);
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return set(9, overlay);
    }

    @Override
    public VertexConsumer setLight(int light) {
        return set(10, light);
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return set(11, x, y, z);
    }
}
