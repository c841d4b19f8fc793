// Stand-in (stubs/) for Minecraft's Path: only the members the mod calls; see README.md.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** A list of nodes walked in order, toward a target. */
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public void advance() { nextNodeIndex++; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public boolean canReach() { return reached; }
    public BlockPos getTarget() { return target; }
    public Node getNode(int index) { return nodes.get(index); }

    @Nullable
    public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }

    /** The entity's feet position over the centre of the given node. */
    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        Node node = nodes.get(index);
        double half = (int) (entity.getBbWidth() + 1.0F) * 0.5;
        return new Vec3(node.x + half, node.y, node.z + half);
    }

    public Vec3 getNextEntityPos(Entity entity) {
        return getEntityPosAtNode(entity, Math.min(nextNodeIndex, nodes.size() - 1));
    }

}
