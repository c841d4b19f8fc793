package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AbilityCommandTest {
    private static final String VILLAGER = "minecraft:villager";

    /** A hidden actor of each boss performs the move on the named target, or on what the player faces, until stopped. */
    @Test
    void abilityLandsOnItsTargetUntilStopped() throws Exception {
        try (Console console = BossFight.start()) {
            // The player stands at 0.5 0.5 facing south (+z).
            String ahead = dummy(console, "0.5 -60 3");
            String right = dummy(console, "-2 -60 0.5");
            String left = dummy(console, "3 -60 0.5");
            assertTrue(console.send("tensuraallthebosses ability noelle.ice_shock " + right)
                    .contains("Started ability test noelle.ice_shock."), console.all::toString);
            console.send("tick 30");
            assertTrue(hurt(console, right), console.all::toString);
            console.send("tensuraallthebosses ability sniper.laser_shot " + left + "\ntick 30");
            assertTrue(hurt(console, left), console.all::toString);
            assertEquals(20, BossFight.health(console, VILLAGER, ahead), console.all::toString);
            // Without a target the move goes where the player looks; the orbs it made go with the stop.
            console.send("tensuraallthebosses ability oppressor.blue\ntick 30");
            assertTrue(hurt(console, ahead), console.all::toString);
            assertFalse(console.list("tensuraallthebosses:gravity_orb").isEmpty(), console.all::toString);
            assertTrue(console.send("tensuraallthebosses ability stop").contains("Ability test stopped."), console.all::toString);
            assertTrue(console.list("tensuraallthebosses:gravity_orb").isEmpty(), console.all::toString);
        }
    }

    /** The command refuses an unknown move, a bad target, a move that cannot start, a spectator, and a stop with nothing running. */
    @Test
    void abilityRefusals() throws Exception {
        try (Console console = BossFight.start()) {
            assertTrue(console.send("tensuraallthebosses ability noelle.nothing").contains("Unknown ability: noelle.nothing"), console.all::toString);
            String far = console.summon("summon " + VILLAGER + " 0.5 -60 70");
            String dead = console.summon("summon " + VILLAGER + " 0.5 -60 5");
            console.send("kill " + dead);
            for (String target : new String[] {"@s", far, dead})
                assertTrue(console.send("tensuraallthebosses ability noelle.ice_shock " + target)
                        .contains("That target cannot be used for an ability test."), target + "\n" + console.all);
            // Palm read is a touch: the Observer cannot begin it on a target 20 blocks away.
            String away = console.summon("summon " + VILLAGER + " 0.5 -60 20");
            assertTrue(console.send("tensuraallthebosses ability observer.palm_read " + away)
                    .contains("Could not start ability test observer.palm_read."), console.all::toString);
            assertTrue(console.send("tensuraallthebosses ability stop").contains("No ability test is running."), console.all::toString);
            console.send("gamemode spectator");
            assertTrue(console.send("tensuraallthebosses ability noelle.ice_shock " + away)
                    .contains("You must be alive and not spectating"), console.all::toString);
            assertEquals(20, BossFight.health(console, VILLAGER, away), console.all::toString);
        }
    }

    /** A villager held still, as an operator holds one with data merge. */
    private static String dummy(Console console, String position) {
        String uuid = console.summon("summon " + VILLAGER + " " + position);
        console.send("data merge entity " + uuid + " {NoAI:1b}");
        return uuid;
    }

    /** Dead (or already gone) or below its full 20 health. */
    private static boolean hurt(Console console, String uuid) {
        String[] villager = BossFight.find(console, VILLAGER, uuid);
        return villager == null || Float.parseFloat(villager[4]) < 20;
    }
}
