package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NaturalSpawningTest {
    private static final String NOELLE = "tensuraallthebosses:noelle";
    private static final String SETSUNA = "tensuraallthebosses:setsuna";
    private static final String PLAINS = "-Dstandin.biome=minecraft:plains";

    /** Job 24: the natural spawner near the player brings Noelle in one of her biomes. */
    @Test
    void noelleSpawnsInHerBiome() throws Exception {
        try (Console console = new Console("-Dstandin.biome=minecraft:ice_spikes")) {
            assertTrue(spawned(console, NOELLE), console.all::toString);
        }
    }

    /** Job 24: base biomes, preferred biomes and their weights decide whether a boss may spawn in the biome. */
    @Test
    void biomeListsAndWeights() throws Exception {
        try (Console console = new Console(PLAINS)) {
            assertFalse(spawned(console, NOELLE), console.all::toString);
            ConfigTest.set(console, "noelle.spawning", "biomes", "[]", "preferredBiomes", "[\"#minecraft:is_overworld\"]");
            assertTrue(spawned(console, NOELLE), console.all::toString);
            ConfigTest.set(console, "noelle.spawning", "preferredBiomeWeight", "0");
            assertFalse(spawned(console, NOELLE), console.all::toString);
        }
    }

    /** Job 24: the dimension list (empty for every one) and the switches that turn natural spawns off. */
    @Test
    void dimensionsAndDisableSwitches() throws Exception {
        try (Console console = new Console(PLAINS)) {
            ConfigTest.set(console, "setsuna.spawning", "dimensions", "[\"minecraft:the_nether\"]");
            assertFalse(spawned(console, SETSUNA), console.all::toString);
            ConfigTest.set(console, "setsuna.spawning", "dimensions", "[]");
            assertTrue(spawned(console, SETSUNA), console.all::toString);
            ConfigTest.set(console, "setsuna.spawning", "enabled", "false");
            assertFalse(spawned(console, SETSUNA), console.all::toString);
            ConfigTest.set(console, "setsuna.spawning", "enabled", "true");
            ConfigTest.set(console, "setsuna", "naturalSpawn", "false");
            assertFalse(spawned(console, SETSUNA), console.all::toString);
        }
    }

    /** Job 24: a village weight lets a boss spawn outside its biomes, but only near an inhabited village. */
    @Test
    void villageWeightNeedsAnInhabitedVillage() throws Exception {
        try (Console console = new Console(PLAINS)) {
            ConfigTest.set(console, "noelle.spawning", "villageWeight", "50");
            assertFalse(spawned(console, NOELLE), console.all::toString);
            console.send("setblock ~60 ~ ~60 minecraft:bell");
            console.send("summon minecraft:villager ~61 ~ ~60\ntick 40");
            assertTrue(spawned(console, NOELLE), console.all::toString);
            for (String[] noelle : console.list(NOELLE))
                assertTrue(Math.abs(Double.parseDouble(noelle[1]) - 60) < 48 && Math.abs(Double.parseDouble(noelle[3]) - 60) < 48,
                        console.all::toString);
        }
    }

    /** Clears every mob the spawner made so far, then whether 300 ticks of natural spawning (the start turns it off) bring one of the type. */
    private static boolean spawned(Console console, String type) {
        StringBuilder kills = new StringBuilder("gamerule doMobSpawning true");
        for (String line : console.send("list").split("\n"))
            if (line.contains(" at ") && !line.contains("minecraft:player ") && !line.contains("minecraft:villager "))
                kills.append("\nkill ").append(line.split(" ")[3]);
        console.send(kills + "\ntick 300");
        return !console.list(type).isEmpty();
    }
}
