// Stand-in (stubs/) for Mojang's DefaultVertexFormat: only the members the mod calls; see README.md.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR",
            List.of("Position", "Color"), 16);
    public static final VertexFormat POSITION_TEX = new VertexFormat("POSITION_TEX",
            List.of("Position", "UV0"), 20);
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY",
            List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"), 36);

    private DefaultVertexFormat() {
    }
}
