// Stand-in (stubs/) for Minecraft's Level: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A level: a flat ground of blocks (its layers from the lowest y, air above) with the changes kept
 * in a map, one biome, the clock, and the entities that live in it.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    /** The overworld's flat layers from its bottom: bedrock, two dirt, grass. */
    public static final List<BlockState> OVERWORLD_LAYERS = List.of(Blocks.BEDROCK.defaultBlockState(),
            Blocks.DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState());

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources;
    private final Holder<Biome> biome;
    private final WorldBorder worldBorder = new WorldBorder();
    private final DimensionType dimensionType;
    private final List<BlockState> layers;
    protected long gameTime;
    protected long dayTime;
    /** The stand-in client's view of this level (a ClientLevel), which keeps a copy of each of its entities. */
    @Nullable public Level clientView;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide,
                    ResourceKey<Biome> biome) {
        this(dimension, registryAccess, isClientSide, biome, DimensionType.OVERWORLD, OVERWORLD_LAYERS);
    }

    /** A level whose ground is the given layers, stacked from the dimension's lowest y. */
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide,
                    ResourceKey<Biome> biome, DimensionType dimensionType, List<BlockState> layers) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.layers = List.copyOf(layers);
        this.dayTime = dimensionType.fixedTime().orElse(0L);
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.damageSources = new DamageSources(registryAccess);
        this.biome = Biomes.holder(registryAccess, biome);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }

    /** The first air height above the flat ground. */
    public int getGroundLevel() { return dimensionType.minY() + layers.size(); }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { return damageSources; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override public long getGameTime() { return gameTime; }
    @Override public long getDayTime() { return dayTime; }

    public void setDayTime(long time) {
        if (!dimensionType.hasFixedTime()) {
            this.dayTime = time;
        }
    }

    /** Day while the sun is up (ticks 0 to 12999 of the day). */
    public boolean isDay() { return Math.floorMod(dayTime, 24000L) < 13000L; }
    /**
     * isDay goes by day time alone here; the game's isDay is false in every fixed-time dimension
     * and follows sky darkening.
     */
    public boolean isNight() { return !isDay(); }

    @Nullable
    @Override
    public MinecraftServer getServer() { return null; }

    @Override
    public Difficulty getDifficulty() {
        MinecraftServer server = getServer();
        return server == null ? Difficulty.NORMAL : server.getWorldData().getDifficulty();
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is always 0 and the moon factor is 1 at night, 0 by day; the game uses
        // the chunk's inhabited time and the moon's phase.
        return new DifficultyInstance(getDifficulty(), dayTime, 0L, isNight() ? 1.0F : 0.0F);
    }

    public GameRules getGameRules() {
        MinecraftServer server = getServer();
        // With no server, all levels share one static default GameRules; the game reads each
        // level's own data.
        return server == null ? CLIENT_RULES : server.getGameRules();
    }

    private static final GameRules CLIENT_RULES = new GameRules();

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos.asLong());
        if (placed != null) {
            return placed;
        }
        // Positions outside the build height give plain air here, where the game gives void air.
        int layer = pos.getY() - dimensionType.minY();
        return layer >= 0 && layer < layers.size() ? layers.get(layer) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        if (getBlockState(pos) == state) {
            return false;
        }
        BlockState old = getBlockState(pos);
        blocks.put(pos.asLong(), state);
        // The flags are ignored: no neighbour updates, placement or removal hooks and no client
        // sync follow a change, unlike the game.
        onBlockStateChange(pos, old, state);
        return true;
    }

    /** Called after a block changed; the server level keeps its points of interest with it. */
    public void onBlockStateChange(BlockPos pos, BlockState old, BlockState now) {
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean moved) {
        // Always leaves air, and moved is ignored; the game leaves the block of any fluid the
        // position held.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks the block; drops are not spawned here (no loot tables in the stand-in). */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    @Override public int getMinBuildHeight() { return dimensionType.minY(); }
    @Override public int getMaxBuildHeight() { return dimensionType.minY() + dimensionType.height(); }
    @Override public boolean hasChunkAt(BlockPos pos) { return true; }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and any non-air block counts, so a flower raises the
        // height here, which the game's motion-blocking map would not.
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    /** Sky light only: 15 under open sky, 0 under a roof, less the given darkening. */
    @Override
    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return canSeeSky(pos) ? Math.max(0, 15 - skyDarken) : 0;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    @Override
    public boolean containsAnyLiquid(AABB box) {
        // The upper corner is inclusive, so a box ending at x = 2.0 also tests blocks at x = 2,
        // one more than the game checks.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!getBlockState(pos).getFluidState().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        BlockPos min = BlockPos.containing(box.minX - 1.0E-7, box.minY - 1.0E-7, box.minZ - 1.0E-7);
        BlockPos max = BlockPos.containing(box.maxX + 1.0E-7, box.maxY + 1.0E-7, box.maxZ + 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
            if (!shape.isEmpty()) {
                VoxelShape moved = shape.move(pos.getX(), pos.getY(), pos.getZ());
                if (moved.toAabbs().stream().anyMatch(box::intersects)) {
                    shapes.add(moved);
                }
            }
        }
        return shapes;
    }

    @Override
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Blocks only; the game's noCollision also fails on colliding entities and on the world
        // border.
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    // ---- entities ----

    /** Every entity still in this level (removed ones and ones that left are swept out). */
    public List<Entity> entityList() {
        List<Entity> list = new ArrayList<>(entities.size());
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity.level() == this) {
                list.add(entity);
            }
        }
        return list;
    }

    /** The entity's own tick keeps its old position and counts tickCount (Entity.baseTick); NeoForge's tick events around it. */
    protected void tickEntity(Entity entity) {
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            entity.tick();
        }
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }

    /** Puts an entity in this level's store, as loading or a teleport does. */
    public void addEntity(Entity entity) {
        entities.put(entity.getUUID(), entity);
    }

    protected void sweepEntities() {
        entities.values().removeIf(e -> e.isRemoved() || e.level() != this);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // No NeoForge join event is posted, so no listener can see or cancel the spawn.
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) {
            return false;
        }
        addEntity(entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities.values()) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T t = type.cast(entity);
                if (filter.test(t)) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    @Override
    public List<? extends Player> players() {
        // A player outside this box, such as one above y 10000, is missed; the game's list holds
        // every player of the level.
        return getEntitiesOfClass(Player.class, AABB_ALL, p -> true);
    }

    private static final AABB AABB_ALL = new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7);

    // ---- inert effects (sounds, particles, level events) ----

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
                          SoundSource source, float volume, float pitch) {
    }

    /**
     * These sound, particle and level-event bodies are empty, where the game sends the effects to
     * nearby clients.
     */
    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound,
                          SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z,
                            double vx, double vy, double vz) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void levelEvent(@Nullable Player except, int type, BlockPos pos, int data) {
    }

    /** Sent to the clients: the client view's copy of the entity handles it. */
    public void broadcastEntityEvent(Entity entity, byte event) {
        Entity copy = clientView == null ? null : clientView.getEntity(entity.getId());
        if (copy != null) {
            copy.handleEntityEvent(event);
        }
    }

    @Override
    public void close() {
        entities.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
