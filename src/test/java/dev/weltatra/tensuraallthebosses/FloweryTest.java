package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FloweryTest {
    /** The six offering flowers, each used on the ground next to Flowery's home at 0 -60 6. */
    private static final String[] OFFERING = {"dandelion on 0 -61 5", "blue_orchid on 1 -61 5", "allium on 2 -61 5",
            "orange_tulip on 0 -61 7", "cornflower on 1 -61 7", "mangrove_propagule on 2 -61 7"};

    private static boolean tickUntil(Console console, String line, int seconds) {
        for (int i = 0; i < seconds; i++)
            if (console.send("tick 20").contains(line))
                return true;
        return false;
    }

    /** Hatched from its egg six offered flowers awaken Flowery, which kills a zombie that goes for a villager; it drops its disc. */
    @Test
    void floweryAwakensOnSixFlowersGuardsAndDropsItsDisc() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode creative");
            assertTrue(console.send("use tensuraallthebosses:flowery_spawn_egg on 0 -61 6").contains("CONSUME"), console.all::toString);
            String flowery = console.list("tensuraallthebosses:flowery").get(0)[0];
            for (String flower : OFFERING)
                assertTrue(console.send("use minecraft:" + flower).contains("SUCCESS"), console.all::toString);
            assertTrue(tickUntil(console, "Behold my true powers!", 5), console.all::toString);
            // The offering is used up: the ground takes a flower again.
            assertTrue(console.send("use minecraft:" + OFFERING[0]).contains("SUCCESS"), console.all::toString);
            console.send("tick 200");
            assertTrue(console.send("list").contains("named Awakened Flowery"), console.all::toString);
            console.send("summon minecraft:villager ~3 ~ ~3");
            console.send("summon minecraft:zombie ~6 ~ ~6");
            console.send("tick 200");
            for (String[] zombie : console.list("minecraft:zombie"))
                assertEquals("0.0", zombie[4], console.all::toString);
            console.send("kill " + flowery);
            console.send("tick 30");
            assertTrue(console.send("list").contains("item 1 tensuraallthebosses:music_disc_flowery"), console.all::toString);
        }
    }

    /** Five kinds near it and the sixth beyond 10 blocks awaken nothing and stay put; an unawakened Flowery drops no disc. */
    @Test
    void incompleteOfferingAwakensNothing() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode creative");
            String flowery = console.summon("summon tensuraallthebosses:flowery 0.5 -60 6.5");
            for (int i = 0; i < 5; i++)
                console.send("use minecraft:" + OFFERING[i]);
            console.send("use minecraft:mangrove_propagule on 2 -61 30");
            assertFalse(tickUntil(console, "Behold my true powers!", 5), console.all::toString);
            assertTrue(console.send("use minecraft:" + OFFERING[0]).contains("FAIL"), console.all::toString);
            console.send("kill " + flowery);
            console.send("tick 30");
            assertTrue(console.list("tensuraallthebosses:flowery").isEmpty(), console.all::toString);
            assertFalse(console.send("list").contains("music_disc_flowery"), console.all::toString);
        }
    }

    /** Flowery leaves a player who does not fight it alone, and turns on one who strikes it. */
    @Test
    void floweryOnlyFightsAPlayerWhoStrikesIt() throws Exception {
        try (Console console = new Console()) {
            String flowery = console.summon("summon tensuraallthebosses:flowery ~3 ~ ~3");
            console.send("tick 200");
            assertEquals("20.0", console.list("minecraft:player").get(0)[4], console.all::toString);
            console.send("attack " + flowery);
            boolean struck = false;
            for (int i = 0; i < 20 && !struck; i++) {
                String said = console.send("tick 10");
                struck = said.contains("You died") || !console.list("minecraft:player").get(0)[4].equals("20.0");
            }
            assertTrue(struck, console.all::toString);
        }
    }
}
