// Stand-in (stubs/) for Minecraft's MinecraftServer: only the members the mod calls; see README.md.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * The stand-in server: its levels (the overworld plus each dimension declared under
 * data/NAMESPACE/dimension/ on the class path), players, commands, game rules and the tick.
 * The biome of a level is the one its dimension file names, else the system property
 * {@code standin.biome} (default minecraft:plains); its ground is the file's flat layers.
 */
public class MinecraftServer implements CommandSource {
    public static final String BIOME_PROPERTY = "standin.biome";

    private final Path worldDir;
    private final RegistryAccess registryAccess;
    private final WorldData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final Commands commands;
    private volatile boolean running = true;
    private int tickCount;

    public MinecraftServer(Path worldDir, RegistryAccess registryAccess, Commands commands, long seed) {
        this.worldDir = worldDir;
        this.registryAccess = registryAccess;
        this.commands = commands;
        this.worldData = new WorldData(seed);
        ResourceKey<Biome> defaultBiome = biomeKey(System.getProperty(BIOME_PROPERTY, "minecraft:plains"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, defaultBiome));
        for (Dimension d : discoverDimensions()) {
            levels.putIfAbsent(d.key(), new ServerLevel(this, d.key(), d.biome() == null ? defaultBiome : d.biome(),
                    d.type(), d.layers()));
        }
    }

    /** A dimension file's level: key, biome (if named), type and flat layers. */
    private record Dimension(ResourceKey<Level> key, @Nullable ResourceKey<Biome> biome, DimensionType type,
                             List<BlockState> layers) {
    }

    private static ResourceKey<Biome> biomeKey(String id) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.parse(id));
    }

    /**
     * Reads data/NAMESPACE/dimension/NAME.json on the class path: each is a level, with the biome it
     * names, the min_y, height and fixed_time of its dimension_type file, and its flat layers.
     */
    private static List<Dimension> discoverDimensions() {
        List<Dimension> found = new ArrayList<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    scanDimensions(fs.provider().getPath(uri), found);
                } else if ("file".equals(uri.getScheme())) {
                    scanDimensions(Path.of(uri), found);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the dimension files", e);
        }
        return found;
    }

    private static void scanDimensions(Path data, List<Dimension> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.toList()) {
                String namespace = ns.getFileName().toString().replace("/", "");
                Path dir = ns.resolve("dimension");
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        String name = file.getFileName().toString().replace("/", "");
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name.substring(0, name.length() - 5));
                        JsonObject json = readJson(file).getAsJsonObject();
                        String biome = findBiome(json);
                        found.add(new Dimension(ResourceKey.create(Registries.DIMENSION, id),
                                biome == null ? null : biomeKey(biome), readType(data, json), readLayers(json)));
                    }
                }
            }
        }
    }

    private static JsonElement readJson(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private static DimensionType readType(Path data, JsonObject dimension) throws IOException {
        if (!dimension.has("type") || !dimension.get("type").isJsonPrimitive()) {
            return DimensionType.OVERWORLD;
        }
        ResourceLocation type = ResourceLocation.parse(dimension.get("type").getAsString());
        Path file = data.resolve(type.getNamespace()).resolve("dimension_type").resolve(type.getPath() + ".json");
        if (!Files.exists(file)) {
            return DimensionType.OVERWORLD;
        }
        JsonObject json = readJson(file).getAsJsonObject();
        // Missing min_y or height fall back to -64 and 384 here, where Minecraft's codec rejects a
        // dimension type that lacks them.
        return new DimensionType(json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                json.has("min_y") ? json.get("min_y").getAsInt() : -64, json.has("height") ? json.get("height").getAsInt() : 384);
    }

    private static List<BlockState> readLayers(JsonObject dimension) {
        JsonObject generator = dimension.has("generator") ? dimension.getAsJsonObject("generator") : null;
        JsonObject settings = generator != null && generator.has("settings") ? generator.getAsJsonObject("settings") : null;
        if (settings == null || !settings.has("layers")) {
            return Level.OVERWORLD_LAYERS;
        }
        List<BlockState> layers = new ArrayList<>();
        for (JsonElement e : settings.getAsJsonArray("layers")) {
            JsonObject layer = e.getAsJsonObject();
            Block block = Block.byName(layer.get("block").getAsString());
            // An unknown block id becomes stone here instead of failing to load as it does in
            // Minecraft.
            BlockState state = (block == null ? Blocks.STONE : block).defaultBlockState();
            for (int i = 0; i < layer.get("height").getAsInt(); i++) {
                layers.add(state);
            }
        }
        return layers;
    }

    @Nullable
    private static String findBiome(JsonElement json) {
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                if (e.getKey().equals("biome") && e.getValue().isJsonPrimitive()) {
                    return e.getValue().getAsString();
                }
                String inner = findBiome(e.getValue());
                if (inner != null) {
                    return inner;
                }
            }
        } else if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                String inner = findBiome(e);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    // ---- levels ----

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    // ---- state ----

    public RegistryAccess registryAccess() { return registryAccess; }
    public WorldData getWorldData() { return worldData; }
    public GameRules getGameRules() { return worldData.getGameRules(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerTickRateManager tickRateManager() { return tickRateManager; }
    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    /** Operators get permission level 4, other players 0. */
    public int getProfilePermissions(GameProfile profile) {
        // Minecraft instead gives an operator the permission level stored in its op-list entry,
        // which may be below 4.
        return playerList.isOp(profile) ? 4 : 0;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        // The forced flag is ignored and the value is always stored, unlike Minecraft, which skips
        // a locked difficulty unless forced and uses hard in hardcore worlds.
        worldData.setDifficulty(difficulty);
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(level.getSharedSpawnPos()), Vec2.ZERO, level, 4,
                "Server", Component.literal("Server"), this, null);
    }

    // ---- ticking ----

    /** One server tick, as the real server runs it: ServerTickEvent.Pre, each level, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        tickRateManager.tick();
        // When ticking is frozen, no level ticks here; Minecraft still calls each level's tick,
        // which itself decides what a frozen tick runs.
        if (tickRateManager.runsNormally()) {
            for (ServerLevel level : List.copyOf(levels.values())) {
                level.tick(hasTimeLeft);
            }
        }
        if (tickCount % 6000 == 0) {
            saveAll();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            // Only each level's data storage is written; Minecraft's save also writes chunks,
            // players and level data.
            level.getDataStorage().save();
        }
    }

    /** Asks the host's loop to stop after the current tick. */
    public void halt(boolean waitForShutdown) {
        // The waitForShutdown flag is ignored; Minecraft joins the server thread when it is true.
        running = false;
    }

    /** The shutdown the real server runs once its loop ends: stopping event, level unloads, save, stopped event. */
    public void stopServer() {
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveAll();
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            level.close();
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    // ---- console as a command source ----

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    /**
     * Console commands are therefore not reported to operators; Minecraft's dedicated server
     * follows its broadcast-console-to-ops setting, true by default.
     */
    @Override
    public boolean shouldInformAdmins() { return false; }
}
