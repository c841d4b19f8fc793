// Stand-in (stubs/) for Minecraft's ProjectileUtil: only the members the mod calls; see README.md.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The first block or entity a projectile meets along its motion this tick. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        HitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, area, filter, 0.3F);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity candidate : level.getEntities(projectile, area, filter)) {
            AABB box = candidate.getBoundingBox().inflate(margin);
            Optional<Vec3> point = box.clip(from, to);
            if (point.isPresent()) {
                double distance = from.distanceToSqr(point.get());
                if (distance < best) {
                    best = distance;
                    found = candidate;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found);
    }

    /** The nearest entity along a look line from a shooter, within maxDistanceSqr. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter,
            double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 location = null;
        for (Entity candidate : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = candidate.getBoundingBox().inflate(candidate.getPickRadius());
            Optional<Vec3> point = box.clip(from, to);
            if (box.contains(from)) {
                if (best >= 0.0) {
                    found = candidate;
                    location = point.orElse(from);
                    best = 0.0;
                }
            } else if (point.isPresent()) {
                double distance = from.distanceToSqr(point.get());
                // Minecraft also skips any candidate that shares the shooter's root vehicle and
                // does not allow rider interaction, unless nothing nearer is known; this stub has
                // no such rule, so the shooter's own mount can be picked.
                if (distance < best || best == 0.0) {
                    found = candidate;
                    location = point.get();
                    best = distance;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, location);
    }
}
