// Stand-in (stubs/) for Minecraft's ClipContext: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    @Nullable
    public Entity getEntity() { return entity; }

    /** Walks the blocks along from-to, cell by cell, and returns the first face hit, or a miss at the end point. */
    static BlockHitResult traverse(BlockGetter level, ClipContext ctx) {
        Vec3 from = ctx.from;
        Vec3 to = ctx.to;
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        for (int guard = 0; guard < 100000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            // Any block with a collision shape is hit as a full cube whatever the Block mode, and
            // the entity is unused; the game clips the mode's own shape.
            boolean solid = !state.getCollisionShape(level, pos).isEmpty();
            // SOURCE_ONLY and WATER count any fluid here, as ANY does; the game limits them to
            // sources or to water.
            boolean liquid = ctx.fluid != Fluid.NONE && !state.getFluidState().isEmpty();
            if (solid || liquid) {
                AABB box = new AABB(pos);
                if (box.contains(from)) {
                    return new BlockHitResult(from, Direction.getNearest(-delta.x, -delta.y, -delta.z), pos, true);
                }
                Optional<Vec3> hit = box.clip(from, to);
                if (hit.isPresent()) {
                    return new BlockHitResult(hit.get(), face(box, hit.get(), delta), pos, false);
                }
            }
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) {
                break;
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        // The miss faces along the ray; the game's miss faces back from the end toward the start.
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
    }

    /** The face the ray entered through: the one the point lies on that faces against the ray. */
    private static Direction face(AABB box, Vec3 p, Vec3 delta) {
        double[] d = {p.x - box.minX, box.maxX - p.x, p.y - box.minY, box.maxY - p.y, p.z - box.minZ, box.maxZ - p.z};
        double[] along = {delta.x, -delta.x, delta.y, -delta.y, delta.z, -delta.z};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = -1;
        for (int i = 0; i < d.length; i++) {
            if (Math.abs(d[i]) < 1.0E-7 && along[i] > 0 && (best < 0 || along[i] > along[best])) {
                best = i;
            }
        }
        if (best >= 0) {
            return faces[best];
        }
        best = 0;
        for (int i = 1; i < d.length; i++) {
            if (Math.abs(d[i]) < Math.abs(d[best])) {
                best = i;
            }
        }
        return faces[best];
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER
    }
}
