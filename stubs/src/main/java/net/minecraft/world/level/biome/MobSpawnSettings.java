// Stand-in (stubs/) for Minecraft's MobSpawnSettings: only the members the mod calls; see README.md.
package net.minecraft.world.level.biome;

import java.util.Map;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** A biome's natural spawn lists by category (the stand-in biomes have none of their own). */
public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());

    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, WeightedRandomList<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, WeightedRandomList.create());
    }

    public static class SpawnerData extends WeightedEntry.IntrusiveBase {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            super(weight);
            this.type = type;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        @Override
        public String toString() {
            return EntityType.getKey(type) + "*(" + minCount + "-" + maxCount + "):" + getWeight();
        }
    }
}
