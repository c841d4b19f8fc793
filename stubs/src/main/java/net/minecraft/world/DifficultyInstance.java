// Stand-in (stubs/) for Minecraft's DifficultyInstance: only the members the mod calls; see README.md.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
