// Stand-in (stubs/) for Minecraft's ServerLevel: only the members the mod calls; see README.md.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raids;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.jetbrains.annotations.Nullable;

/** A server level: ticks its entities, its raids and its clock; holds POIs, forced chunks and saved data. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final PoiManager poiManager = new PoiManager();
    private final Raids raids;
    private final DimensionDataStorage dataStorage;
    private final LongSet forcedChunks = new LongOpenHashSet();
    private BlockPos sharedSpawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ResourceKey<Biome> biome) {
        this(server, dimension, biome, DimensionType.OVERWORLD, OVERWORLD_LAYERS);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ResourceKey<Biome> biome,
                       DimensionType type, List<BlockState> layers) {
        super(dimension, server.registryAccess(), false, biome, type, layers);
        this.sharedSpawn = new BlockPos(0, getGroundLevel(), 0);
        this.server = server;
        this.raids = new Raids(this);
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public GameRules getGameRules() { return server.getGameRules(); }
    public PoiManager getPoiManager() { return poiManager; }
    public Raids getRaids() { return raids; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public long getSeed() { return server.getWorldData().getSeed(); }
    public BlockPos getSharedSpawnPos() { return sharedSpawn; }

    /** One game tick: the clock, the raids, then every entity (with NeoForge's entity tick events). */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Only the clock, raids and entities tick here, and hasTimeLeft is ignored; Minecraft's
        // level tick also runs weather, chunks and block entities.
        gameTime++;
        if (!dimensionType().hasFixedTime() && getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
        raids.tick();
        for (Entity entity : entityList()) {
            if (entity.isRemoved() || entity.level() != this) {
                continue;
            }
            if (entity.isPassenger()) {
                continue;
            }
            tickEntity(entity);
            for (Entity passenger : entity.getPassengers()) {
                if (!passenger.isRemoved() && passenger.level() == this) {
                    tickEntity(passenger);
                }
            }
        }
        sweepEntities();
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        addEntity(entity);
        entity.onAddedToLevel();
        return true;
    }

    /**
     * Checks only the root entity and adds only its direct passengers; Minecraft rejects the whole
     * stack if any UUID in its passenger tree is already loaded.
     */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (!addFreshEntity(entity)) {
            return false;
        }
        entity.getPassengers().forEach(this::addFreshEntity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Takes an entity arriving from another level (its level() already points here). */
    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    @Nullable
    public Entity getEntity(UUID id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() || entity.level() != this ? null : entity;
    }

    public Iterable<Entity> getAllEntities() {
        return entityList();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    // ---- chunks and villages ----

    public boolean setChunkForced(int x, int z, boolean forced) {
        // Only records the chunk key; Minecraft also adds or removes a chunk ticket and saves the
        // forced set.
        long key = ChunkPos.asLong(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public LongSet getForcedChunks() { return forcedChunks; }

    public LevelChunk getChunk(int x, int z) {
        // Builds a new LevelChunk on every call; Minecraft returns the level's loaded chunk,
        // loading or generating it if needed.
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    /** True when an occupied village point (bed, meeting point, job site) lies within the given sections. */
    /** A block that is a point of interest (a bell is a meeting point) adds it; replacing it removes it. */
    @Override
    public void onBlockStateChange(BlockPos pos, BlockState old, BlockState now) {
        if (PoiTypes.forState(old).isPresent()) {
            poiManager.remove(pos);
        }
        PoiTypes.forState(now).ifPresent(type -> poiManager.add(pos, type));
    }

    public boolean isVillage(BlockPos pos) {
        return isCloseToVillage(pos, 1);
    }

    public boolean isCloseToVillage(BlockPos pos, int sections) {
        return poiManager.sectionsToVillage(pos) <= sections;
    }

    @Nullable
    public Raid getRaidAt(BlockPos pos) {
        return raids.getNearbyRaid(pos, 9216);
    }

    // ---- inert particles ----

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Sends nothing and counts every player in the level; Minecraft counts only players within
        // range that it sent the particles to.
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        return player.level() == this;
    }
}
