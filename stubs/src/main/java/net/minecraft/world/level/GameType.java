// Stand-in (stubs/) for Minecraft's GameType: only the members the mod calls; see README.md.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"),
    CREATIVE("creative"),
    ADVENTURE("adventure"),
    SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public int getId() { return ordinal(); }
    public boolean isCreative() { return this == CREATIVE; }

    public static GameType byName(String name) {
        for (GameType t : values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return SURVIVAL;
    }
}
