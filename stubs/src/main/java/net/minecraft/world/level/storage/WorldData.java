// Stand-in (stubs/) for Minecraft's WorldData: only the members the mod calls; see README.md.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;

/** The world's saved settings: difficulty, game rules, seed. */
public class WorldData {
    private final GameRules gameRules = new GameRules();
    private Difficulty difficulty = Difficulty.NORMAL;
    private final long seed;

    public WorldData(long seed) {
        this.seed = seed;
    }

    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public GameRules getGameRules() { return gameRules; }
    public long getSeed() { return seed; }
}
