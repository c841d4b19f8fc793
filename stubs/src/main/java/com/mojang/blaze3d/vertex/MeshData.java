// Stand-in (stubs/) for Mojang's MeshData: only the members the mod calls; see README.md.
package com.mojang.blaze3d.vertex;

/** A finished batch of vertices, ready to be drawn. */
public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
}
