// Stand-in (stubs/) host start: the natural spawner near the players, which asks the spawn events as the real one does; see README.md.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Each tick, for each category, one spawn attempt in every chunk within 8 chunks of a player while
 * the category is under its cap (friendly categories every 400 ticks): up to three packs around a random position
 * (never within 24 blocks of a player or the world spawn), each of candidates from
 * EventHooks.getPotentialSpawns (the level's biome list, changed by the event), placed when the
 * placement rule and EventHooks.checkSpawnPosition accept them and at most
 * EventHooks.getMaxSpawnClusterSize at a time.
 */
final class NaturalSpawning {
    private static final int RANGE_CHUNKS = 8;
    private static final double MIN_DISTANCE_SQR = 24.0 * 24.0;

    private NaturalSpawning() {
    }

    static void tick(MinecraftServer server) {
        if (!server.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING))
            return;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.players().isEmpty())
                continue;
            for (MobCategory category : MobCategory.values()) {
                if (category == MobCategory.MISC || category.isFriendly() && level.getGameTime() % 400 != 0)
                    continue;
                int count = count(level, category);
                for (ServerPlayer player : level.players()) {
                    int chunkX = player.blockPosition().getX() >> 4;
                    int chunkZ = player.blockPosition().getZ() >> 4;
                    for (int dx = -RANGE_CHUNKS; dx <= RANGE_CHUNKS; dx++)
                        for (int dz = -RANGE_CHUNKS; dz <= RANGE_CHUNKS; dz++)
                            if (count < category.getMaxInstancesPerChunk())
                                count += spawnInChunk(level, category, chunkX + dx, chunkZ + dz);
                }
            }
        }
    }

    /** Not within 24 blocks of a player or of the world spawn. */
    private static boolean tooClose(ServerLevel level, double x, double y, double z) {
        Player nearest = level.getNearestPlayer(x, y, z, -1.0, false);
        BlockPos spawn = level.getSharedSpawnPos();
        double dx = spawn.getX() + 0.5 - x;
        double dy = spawn.getY() + 0.5 - y;
        double dz = spawn.getZ() + 0.5 - z;
        return nearest != null && nearest.distanceToSqr(x, y, z) <= MIN_DISTANCE_SQR
                || dx * dx + dy * dy + dz * dz <= MIN_DISTANCE_SQR;
    }

    private static int count(ServerLevel level, MobCategory category) {
        int count = 0;
        for (Entity entity : level.getAllEntities())
            if (entity.getType().getCategory() == category && !(entity instanceof Mob mob && mob.isPersistenceRequired()))
                count++;
        return count;
    }

    /** The number of mobs it spawned. */
    private static int spawnInChunk(ServerLevel level, MobCategory category, int chunkX, int chunkZ) {
        RandomSource random = level.getRandom();
        int x = (chunkX << 4) + random.nextInt(16);
        int z = (chunkZ << 4) + random.nextInt(16);
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 1;
        int y = level.getMinBuildHeight() + random.nextInt(Math.max(1, top - level.getMinBuildHeight() + 1));
        int spawned = 0;
        for (int pack = 0; pack < 3; pack++) {
            int px = x;
            int pz = z;
            MobSpawnSettings.SpawnerData data = null;
            SpawnGroupData group = null;
            int size = 1 + random.nextInt(4);
            for (int i = 0; i < size; i++) {
                px += random.nextInt(6) - random.nextInt(6);
                pz += random.nextInt(6) - random.nextInt(6);
                BlockPos pos = new BlockPos(px, y, pz);
                if (tooClose(level, px + 0.5, y, pz + 0.5))
                    continue;
                if (data == null) {
                    var candidates = EventHooks.getPotentialSpawns(level, category, pos,
                            level.getBiome(pos).value().getMobSettings().getMobs(category));
                    data = candidates.getRandom(random).orElse(null);
                    if (data == null)
                        break;
                    size = data.minCount + random.nextInt(1 + data.maxCount - data.minCount);
                }
                EntityType<?> type = data.type;
                if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)
                        || !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, random)
                        || !(type.create(level) instanceof Mob mob))
                    continue;
                mob.moveTo(px + 0.5, y, pz + 0.5, random.nextFloat() * 360.0F, 0.0F);
                if (!EventHooks.checkSpawnPosition(mob, level, MobSpawnType.NATURAL))
                    continue;
                group = mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, group);
                if (level.addFreshEntity(mob) && ++spawned >= EventHooks.getMaxSpawnClusterSize(mob))
                    return spawned;
            }
        }
        return spawned;
    }
}
