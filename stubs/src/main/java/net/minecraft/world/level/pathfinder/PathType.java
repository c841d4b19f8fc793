// Stand-in (stubs/) for Minecraft's PathType: only the members the mod calls; see README.md.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WATER(8.0F),
    DANGER_POWDER_SNOW(8.0F),
    DAMAGE_FIRE(16.0F),
    DANGER_FIRE(8.0F),
    DAMAGE_OTHER(-1.0F),
    DANGER_OTHER(8.0F),
    DAMAGE_CAUTIOUS(0.0F),
    LAVA(-1.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() { return malus; }
}
