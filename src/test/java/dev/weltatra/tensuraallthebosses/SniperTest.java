package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SniperTest {
    private static final String SNIPER = "tensuraallthebosses:sniper";

    /**
     * Hatched from its egg, the Sniper hunts the player with its shots and throws, and its streak of landed hits,
     * never broken by damage taken, awakens it (Deadeye: twice the max health, refilled).
     */
    @Test
    void sniperHitStreakAwakensDeadeye() throws Exception {
        try (Console console = new Console()) {
            assertTrue(console.send("use tensuraallthebosses:sniper_spawn_egg on 10 -61 0").contains("CONSUME"), console.all::toString);
            String sniper = console.list(SNIPER).get(0)[0];
            for (int i = 0; i < 25 && ObserverTest.entity(console, SNIPER, sniper)[5].equals("2400.0"); i++)
                console.send("tick 100");
            String[] deadeye = ObserverTest.entity(console, SNIPER, sniper);
            assertEquals("4800.0", deadeye[5], console.all::toString);
            assertEquals("4800.0", deadeye[4], console.all::toString);
            assertTrue(console.all.toString().contains("Awakened Sniper: No more missing."), console.all::toString);
            assertTrue(console.all.toString().contains("[Player chat] You died"), console.all::toString);
        }
    }

    /**
     * A blow beyond 6% of the Sniper's max health is cut to that share; hits are refused while its
     * awakening plays and taken again once it ends.
     */
    @Test
    void sniperCapsEachHitAndIgnoresHitsWhileAwakening() throws Exception {
        try (Console console = new Console()) {
            String sniper = console.summon("summon " + SNIPER + " ~40 ~ ~");
            console.send("tensuraallthebosses ability setsuna.world_cut " + sniper);
            console.send("tick 40");
            assertEquals("2256.0", health(console, sniper), console.all::toString);
            console.send("tensuraallthebosses awaken " + sniper);
            String awakening = health(console, sniper);
            console.send("attack " + sniper);
            assertEquals(awakening, health(console, sniper), console.all::toString);
            console.send("tick 100");
            String awakened = health(console, sniper);
            console.send("attack " + sniper);
            assertTrue(Float.parseFloat(health(console, sniper)) < Float.parseFloat(awakened), console.all::toString);
        }
    }

    private static String health(Console console, String sniper) {
        return ObserverTest.entity(console, SNIPER, sniper)[4];
    }
}
