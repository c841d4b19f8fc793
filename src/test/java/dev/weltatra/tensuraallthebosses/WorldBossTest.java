package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WorldBossTest {
    private static final String ARENA = "tensuraallthebosses:world_boss_arena ";

    /** The World Boss Developer does nothing in survival; in creative it builds the arena, shows the world boss, and used again returns the player. */
    @Test
    void developerItemTakesACreativePlayerToTheArenaAndBack() throws Exception {
        try (Console console = new Console()) {
            console.send("use tensuraallthebosses:world_boss_developer");
            assertTrue(console.send("list").contains("minecraft:overworld minecraft:player"), console.all::toString);
            console.send("gamemode creative");
            assertTrue(console.send("use").contains("You entered the world boss arena."), console.all::toString);
            console.send("tick 40");
            String list = console.send("list");
            assertTrue(list.contains(ARENA + "minecraft:player") && list.contains(ARENA + "tensuraallthebosses:world_boss_prototype"), list);
            console.send("use");
            console.send("tick 1");
            list = console.send("list");
            assertTrue(list.contains("minecraft:overworld minecraft:player") && !list.contains("world_boss_prototype"), list);
            assertEquals("0.50", console.list("minecraft:player").get(0)[1], list);
        }
    }

    /** The session rule: leaving creative inside the arena ends the session and returns the player. */
    @Test
    void leavingCreativeReturnsThePlayer() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode creative");
            console.send("use tensuraallthebosses:world_boss_developer");
            console.send("tick 1");
            console.send("gamemode survival");
            console.send("tick 1");
            assertTrue(console.send("list").contains("minecraft:overworld minecraft:player"), console.all::toString);
        }
    }
}
