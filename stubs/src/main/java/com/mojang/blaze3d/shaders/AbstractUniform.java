// Stand-in (stubs/) for Mojang's AbstractUniform: only the members the mod calls; see README.md.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

/** A shader uniform: keeps the last values set, since no GPU reads them. */
public class AbstractUniform {
    private final String name;
    private float[] values = new float[0];

    public AbstractUniform(String name) {
        this.name = name;
    }

    public void set(float x) {
        values = new float[] {x};
    }

    public void set(float x, float y) {
        values = new float[] {x, y};
    }

    public void set(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    public void set(int x) {
        values = new float[] {x};
    }

    public void set(int x, int y) {
        values = new float[] {x, y};
    }

    public void set(Matrix4f matrix) {
        values = matrix.get(new float[16]);
    }
}
