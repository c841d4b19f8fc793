// Stand-in (stubs/) for Mojang's VertexFormat: only the members the mod calls; see README.md.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** A named list of vertex elements and their size in bytes. */
public class VertexFormat {
    private final String name;
    private final List<String> elements;
    private final int vertexSize;

    public VertexFormat(String name, List<String> elements, int vertexSize) {
        this.name = name;
        this.elements = List.copyOf(elements);
        this.vertexSize = vertexSize;
    }

    public List<String> getElementAttributeNames() {
        return elements;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES(2),
        TRIANGLES(3),
        QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
