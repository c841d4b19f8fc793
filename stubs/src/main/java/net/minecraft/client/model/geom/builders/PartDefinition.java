// Stand-in (stubs/) for Minecraft's PartDefinition: only the members the mod calls; see README.md.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A part of a mesh: its boxes, its pose and its named children. */
public class PartDefinition {
    private final CubeListBuilder cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(CubeListBuilder cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes, pose);
        PartDefinition previous = children.put(name, child);
        if (previous != null) {
            // A replaced part keeps the children it had.
            child.children.putAll(previous.children);
        }
        return child;
    }

    public PartDefinition getChild(String name) {
        PartDefinition child = children.get(name);
        if (child == null) {
            throw new IllegalArgumentException("No child part " + name);
        }
        return child;
    }

    public ModelPart bake(int textureWidth, int textureHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(textureWidth, textureHeight)));
        ModelPart part = new ModelPart(cubes.bake(textureWidth, textureHeight), baked);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
