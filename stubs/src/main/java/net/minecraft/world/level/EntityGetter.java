// Stand-in (stubs/) for Minecraft's EntityGetter: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    List<? extends Player> players();

    /**
     * Spectators are kept; the game's two-argument form filters them out.
     */
    default List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    /**
     * Spectators are kept here too, where the game drops them.
     */
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players()) {
            if (filter != null && !filter.test(player)) {
                continue;
            }
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean excludeCreative) {
        return getNearestPlayer(x, y, z, distance, e -> !e.isSpectator()
                && !(excludeCreative && e instanceof Player p && p.isCreative()));
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    @Nullable
    default Player getPlayerByUUID(UUID id) {
        for (Player player : players()) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }
}
