// Stand-in (stubs/) for Minecraft's CubeListBuilder: only the members the mod calls; see README.md.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/** The boxes of one part, each with its texture offset and mirroring. */
public class CubeListBuilder {
    private final List<Box> boxes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder mirror() {
        this.mirror = true;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth,
                                  CubeDeformation deformation) {
        boxes.add(new Box(u, v, x, y, z, width, height, depth, deformation, mirror));
        return this;
    }

    List<ModelPart.Cube> bake(int textureWidth, int textureHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>(boxes.size());
        for (Box box : boxes) {
            // No per-box texture scale or visible-face set is kept here. In the game, each box
            // carries both, and baking multiplies the texture size by that scale.
            cubes.add(new ModelPart.Cube(box.u, box.v, box.x, box.y, box.z, box.width, box.height, box.depth,
                    box.deformation.growX, box.deformation.growY, box.deformation.growZ, box.mirror,
                    textureWidth, textureHeight));
        }
        return cubes;
    }

    private record Box(int u, int v, float x, float y, float z, float width, float height, float depth,
                       CubeDeformation deformation, boolean mirror) {
    }
}
