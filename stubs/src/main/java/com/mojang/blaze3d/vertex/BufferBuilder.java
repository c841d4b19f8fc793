// Stand-in (stubs/) for Mojang's BufferBuilder: only the members the mod calls; see README.md.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * The recording buffer: keeps each vertex's position and color, and counts the other elements.
 * Nothing is uploaded; a built batch says how many vertices it holds.
 */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private float[] positions = new float[3 * 64];
    private int[] colors = new int[64];
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (vertices == colors.length) {
            positions = Arrays.copyOf(positions, positions.length * 2);
            colors = Arrays.copyOf(colors, colors.length * 2);
        }
        positions[vertices * 3] = x;
        positions[vertices * 3 + 1] = y;
        positions[vertices * 3 + 2] = z;
        colors[vertices] = -1;
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        if (vertices == 0) {
            throw new IllegalStateException("Not building a vertex");
        }
        colors[vertices - 1] = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    public int vertexCount() {
        return vertices;
    }

    /** Packed ARGB color of vertex i. */
    public int color(int i) {
        return colors[i];
    }

    public float x(int i) {
        return positions[i * 3];
    }

    public float y(int i) {
        return positions[i * 3 + 1];
    }

    public float z(int i) {
        return positions[i * 3 + 2];
    }

    /** Finishes the batch and empties the buffer; null when nothing was written. */
    @Nullable
    public MeshData build() {
        if (vertices == 0) {
            return null;
        }
        MeshData mesh = new MeshData(format, mode, vertices);
        vertices = 0;
        return mesh;
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
