package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class NaturalSpawningTest {
    private static final String NOELLE = "tensuraallthebosses:noelle";
    private static final String SETSUNA = "tensuraallthebosses:setsuna";
    private static final String PLAINS = "-Dstandin.biome=minecraft:plains";

    /** The natural spawner near the player brings Noelle in one of her biomes. */
    @Test
    void noelleSpawnsInHerBiome() throws Exception {
        try (Console console = new Console("-Dstandin.biome=minecraft:ice_spikes")) {
            assertFalse(spawned(console, NOELLE).isEmpty(), console.all::toString);
        }
    }

    /** Base biomes, preferred biomes and their weights decide whether a boss may spawn in the biome. */
    @Test
    void biomeListsAndWeights() throws Exception {
        try (Console console = new Console(PLAINS)) {
            assertTrue(spawned(console, NOELLE).isEmpty(), console.all::toString);
            ConfigTest.set(console, "noelle.spawning", "biomes", "[]", "preferredBiomes", "[\"#minecraft:is_overworld\"]");
            assertFalse(spawned(console, NOELLE).isEmpty(), console.all::toString);
            ConfigTest.set(console, "noelle.spawning", "preferredBiomeWeight", "0");
            assertTrue(spawned(console, NOELLE).isEmpty(), console.all::toString);
        }
    }

    /** The dimension list (empty for every one) and the switches that turn natural spawns off. */
    @Test
    void dimensionsAndDisableSwitches() throws Exception {
        try (Console console = new Console(PLAINS)) {
            ConfigTest.set(console, "setsuna.spawning", "dimensions", "[\"minecraft:the_nether\"]");
            assertTrue(spawned(console, SETSUNA).isEmpty(), console.all::toString);
            ConfigTest.set(console, "setsuna.spawning", "dimensions", "[]");
            assertFalse(spawned(console, SETSUNA).isEmpty(), console.all::toString);
            ConfigTest.set(console, "setsuna.spawning", "enabled", "false");
            assertTrue(spawned(console, SETSUNA).isEmpty(), console.all::toString);
            ConfigTest.set(console, "setsuna.spawning", "enabled", "true");
            ConfigTest.set(console, "setsuna", "naturalSpawn", "false");
            assertTrue(spawned(console, SETSUNA).isEmpty(), console.all::toString);
        }
    }

    /** A village weight lets a boss spawn outside its biomes, but only near an inhabited village. */
    @Test
    void villageWeightNeedsAnInhabitedVillage() throws Exception {
        try (Console console = new Console(PLAINS)) {
            ConfigTest.set(console, "noelle.spawning", "villageWeight", "50");
            assertTrue(spawned(console, NOELLE).isEmpty(), console.all::toString);
            console.send("setblock ~60 ~ ~60 minecraft:bell");
            console.send("summon minecraft:villager ~61 ~ ~60\ntick 40");
            List<String[]> near = spawned(console, NOELLE);
            assertFalse(near.isEmpty(), console.all::toString);
            for (String[] noelle : near)
                assertTrue(Math.abs(Double.parseDouble(noelle[1]) - 60) < 48 && Math.abs(Double.parseDouble(noelle[3]) - 60) < 48,
                        console.all::toString);
        }
    }

    /** Clears every mob the spawner made so far, then the ones of the type that 300 ticks of natural spawning (the start turns it off) bring. */
    private static List<String[]> spawned(Console console, String type) {
        StringBuilder kills = new StringBuilder("gamerule doMobSpawning true");
        String before = console.send("list");
        for (String line : before.split("\n"))
            if (line.contains(" at ") && !line.contains("minecraft:player ") && !line.contains("minecraft:villager "))
                kills.append("\nkill ").append(line.split(" ")[3]);
        console.send(kills + "\ntick 300");
        // a boss in the middle of a fight may outlive the kill
        return console.list(type).stream().filter(entity -> !before.contains(entity[0])).toList();
    }
}
