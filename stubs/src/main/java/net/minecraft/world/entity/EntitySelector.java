// Stand-in (stubs/) for Minecraft's EntitySelector: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

public final class EntitySelector {
    public static final Predicate<Entity> ENTITY_STILL_ALIVE = Entity::isAlive;
    public static final Predicate<Entity> LIVING_ENTITY_STILL_ALIVE = e -> e.isAlive() && e instanceof LivingEntity;
    public static final Predicate<Entity> NO_SPECTATORS = e -> !e.isSpectator();
    public static final Predicate<Entity> NO_CREATIVE_OR_SPECTATOR =
            e -> !(e instanceof Player player) || !player.isSpectator() && !player.isCreative();

    private EntitySelector() {
    }
}
