// Stand-in (stubs/) for Minecraft's MeshDefinition: only the members the mod calls; see README.md.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(CubeListBuilder.create(), PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
