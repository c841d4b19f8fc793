// Stand-in (stubs/) for Minecraft's Difficulty: only the members the mod calls; see README.md.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL("peaceful"),
    EASY("easy"),
    NORMAL("normal"),
    HARD("hard");

    private final String name;

    Difficulty(String name) {
        this.name = name;
    }

    public int getId() {
        return ordinal();
    }

    public String getKey() {
        return name;
    }

    public String getSerializedName() {
        return name;
    }

    public static Difficulty byName(String name) {
        for (Difficulty d : values()) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }
}
