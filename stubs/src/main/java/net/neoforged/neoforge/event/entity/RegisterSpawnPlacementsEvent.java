// Stand-in (stubs/) for NeoForge's RegisterSpawnPlacementsEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Each register sets the spawn placement rule of that type (the mod only replaces). */
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public enum Operation {
        OR,
        AND,
        REPLACE
    }

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.register(type, placement, heightmap, predicate);
    }
}
