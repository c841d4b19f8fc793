// Stand-in (stubs/) for Minecraft's VoxelShape: only the members the mod calls; see README.md.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A shape made of boxes; an empty list is the empty shape. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList());
    }
}
