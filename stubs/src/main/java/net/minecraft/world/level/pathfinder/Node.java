// Stand-in (stubs/) for Minecraft's Node: only the members the mod calls; see README.md.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** One block cell of a path. */
public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }

    public float distanceTo(BlockPos pos) {
        float dx = pos.getX() - x, dy = pos.getY() - y, dz = pos.getZ() - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node n && n.x == x && n.y == y && n.z == z;
    }

    @Override
    public int hashCode() { return (x * 31 + y) * 31 + z; }

    @Override
    public String toString() { return "Node{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
