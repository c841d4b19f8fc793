// Stand-in (stubs/) for Mojang's VertexFormat: only the members the mod calls; see README.md.
package com.mojang.blaze3d.vertex;

/** A vertex layout, known by name. */
public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES,
        TRIANGLES,
        QUADS
    }
}
