// Stand-in (stubs/) for Minecraft's LevelResource: only the members the mod calls; see README.md.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    @Override
    public String toString() { return "/" + id; }
}
