// Stand-in (stubs/) for Mojang's DefaultVertexFormat: only the members the mod calls; see README.md.
package com.mojang.blaze3d.vertex;

/** Position and color; position and texture; the entity layout (position, color, uv, overlay, light, normal). */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR");
    public static final VertexFormat POSITION_TEX = new VertexFormat("POSITION_TEX");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");

    private DefaultVertexFormat() {
    }
}
