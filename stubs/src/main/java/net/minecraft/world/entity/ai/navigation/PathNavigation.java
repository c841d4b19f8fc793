// Stand-in (stubs/) for Minecraft's PathNavigation: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** No pathfinder: a path is a straight line to its target, walked node by node through the move control. */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos = Vec3.ZERO;
    protected float maxDistanceToWaypoint = 0.5F;
    /**
     * Only stored. In Minecraft, setCanFloat passes this on to the node evaluator so that paths
     * may cross water. Nothing in this stub reads it.
     */
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    @Nullable
    public Path getPath() {
        return this.path;
    }

    /** Whether a point may be walked to: here, any point whose block is not solid. */
    protected boolean canReachPoint(BlockPos pos) {
        return this.level.getBlockState(pos).isAir() || !this.level.getBlockState(pos).getFluidState().isEmpty();
    }

    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        BlockPos end = this.groundTarget(target);
        Node node = new Node(end.getX(), end.getY(), end.getZ());
        return new Path(List.of(node), target, this.canReachPoint(end));
    }

    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) {
        return this.createPath(BlockPos.containing(x, y, z), accuracy);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return this.createPath(entity.blockPosition(), accuracy);
    }

    /** Ground navigators walk to the top of the column; flying ones keep the height. */
    protected BlockPos groundTarget(BlockPos target) {
        return target;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return this.moveTo(this.createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path made = this.createPath(entity, 1);
        return made != null && this.moveTo(made, speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            this.path = null;
            return false;
        }
        // Minecraft keeps its current path when the new one is the same as it, and trims the new
        // path before use. This stub always replaces the path and never trims it.
        this.path = newPath;
        if (this.isDone()) {
            return false;
        }
        this.speedModifier = speed;
        this.lastStuckCheck = this.tick;
        this.lastStuckCheckPos = this.getTempMobPos();
        return true;
    }

    public void tick() {
        this.tick++;
        if (this.isDone()) {
            return;
        }
        this.followThePath();
        if (!this.isDone()) {
            Vec3 next = this.path.getNextEntityPos(this.mob);
            // Minecraft passes a ground-adjusted height here rather than the node's own y. This
            // stub passes next.y unchanged.
            this.mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, this.speedModifier);
        }
    }

    protected void followThePath() {
        Vec3 pos = this.getTempMobPos();
        this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;
        Vec3 next = this.path.getNextEntityPos(this.mob);
        if (Math.abs(this.mob.getX() - next.x) < this.maxDistanceToWaypoint
                && Math.abs(this.mob.getZ() - next.z) < this.maxDistanceToWaypoint
                && Math.abs(this.mob.getY() - next.y) < 1.0) {
            this.path.advance();
        }
        this.doStuckDetection(pos);
    }

    /**
     * Only the 100-tick distance check is kept. Minecraft's navigation also abandons a path when
     * the current node takes too long to reach.
     */
    protected void doStuckDetection(Vec3 pos) {
        if (this.tick - this.lastStuckCheck > 100) {
            float speed = this.mob.getSpeed() >= 1.0F ? this.mob.getSpeed() : this.mob.getSpeed() * this.mob.getSpeed();
            if (pos.distanceToSqr(this.lastStuckCheckPos) < speed * 100.0F * 0.25F * speed * 100.0F * 0.25F) {
                this.stop();
            }
            this.lastStuckCheck = this.tick;
            this.lastStuckCheckPos = pos;
        }
    }

    protected Vec3 getTempMobPos() {
        return new Vec3(this.mob.getX(), this.mob.getY(), this.mob.getZ());
    }

    public boolean isDone() {
        return this.path == null || this.path.isDone();
    }

    public void stop() {
        this.path = null;
    }

    protected static int floor(double value) {
        return Mth.floor(value);
    }
}
