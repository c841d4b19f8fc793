// Stand-in (stubs/) for NeoForge's EventHooks: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.living.SpawnClusterSizeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/** The game's calls that post events and read back their answer (spawning). */
public final class EventHooks {
    private EventHooks() {
    }

    public static WeightedRandomList<MobSpawnSettings.SpawnerData> getPotentialSpawns(LevelAccessor level,
            MobCategory category, BlockPos pos, WeightedRandomList<MobSpawnSettings.SpawnerData> oldList) {
        LevelEvent.PotentialSpawns event = NeoForge.EVENT_BUS.post(new LevelEvent.PotentialSpawns(level, category, pos, oldList));
        return event.isCanceled() ? WeightedRandomList.create() : WeightedRandomList.create(event.getSpawnerDataList());
    }

    /** A natural spawn's position check: the event decides, or on DEFAULT the mob's own rules. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        MobSpawnEvent.PositionCheck event = NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, spawnType));
        if (event.getResult() == MobSpawnEvent.PositionCheck.Result.DEFAULT)
            return mob.checkSpawnRules(level, spawnType) && mob.checkSpawnObstruction(level);
        return event.getResult() == MobSpawnEvent.PositionCheck.Result.SUCCEED;
    }

    public static int getMaxSpawnClusterSize(Mob mob) {
        return NeoForge.EVENT_BUS.post(new SpawnClusterSizeEvent(mob)).getSize();
    }
}
