// Stand-in (stubs/) for Minecraft's DefaultRandomPos: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.util;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random walk targets around a mob: a random offset, optionally within an angle of a direction. */
public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return pick(mob, horizontal, vertical, null, Math.PI);
    }

    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double angle) {
        return pick(mob, horizontal, vertical, towards.subtract(mob.getX(), mob.getY(), mob.getZ()), angle);
    }

    @Nullable
    private static Vec3 pick(PathfinderMob mob, int horizontal, int vertical, @Nullable Vec3 direction, double angle) {
        RandomSource random = mob.getRandom();
        for (int attempt = 0; attempt < 10; attempt++) {
            double heading;
            if (direction == null) {
                heading = random.nextDouble() * Math.PI * 2.0;
            } else {
                heading = Mth.atan2(direction.z, direction.x) + (2.0 * random.nextDouble() - 1.0) * angle;
            }
            double distance = Math.sqrt(random.nextDouble()) * horizontal;
            double x = mob.getX() + Math.cos(heading) * distance;
            double z = mob.getZ() + Math.sin(heading) * distance;
            double y = mob.getY() + random.nextInt(2 * vertical + 1) - vertical;
            BlockPos pos = BlockPos.containing(x, y, z);
            // Returns the first of up to ten tries whose walk value is not negative, unlike
            // Minecraft, which scores all ten and keeps the highest; home restriction and
            // solid-block checks are also skipped.
            if (mob.getWalkTargetValue(pos) >= 0.0F) {
                return Vec3.atBottomCenterOf(pos);
            }
        }
        return null;
    }
}
