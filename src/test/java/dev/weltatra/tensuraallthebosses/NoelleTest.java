package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NoelleTest {
    private static final String NOELLE = "tensuraallthebosses:noelle";
    private static final String DISC = "tensuraallthebosses:music_disc_noelle";

    /**
     * A hatched Noelle, struck, fights back with ice; her hits taken are capped at 7% of her
     * health (half again while staggered); the Thorn Ring given to her awakens her into the
     * Frozen Icemage, and she dies dropping her disc.
     */
    @Test
    void hatchedNoelleFightsAwakensByTheRingAndDropsHerDisc() throws Exception {
        try (Console console = BossFight.start()) {
            console.send("use tensuraallthebosses:noelle_spawn_egg on ~5 ~-1 ~");
            String noelle = BossFight.find(console, NOELLE, null)[0];
            for (int i = 0; i < 3; i++) {
                float taken = BossFight.hit(console, NOELLE, noelle);
                assertTrue(taken > 0 && taken <= 112 * 1.5F + 0.01F, "taken " + taken + "\n" + console.all);
            }
            console.send("tick 100");
            assertTrue(BossFight.playerHurt(console), console.all::toString);
            console.send("give tensuraallthebosses:thorn_ring");
            assertTrue(console.send("use on " + noelle).contains("SUCCESS"), console.all::toString);
            console.send("tick 80");
            String[] awakened = BossFight.find(console, NOELLE, noelle);
            assertEquals("2400.0", awakened[5], console.all::toString);
            assertTrue(console.all.toString().contains("named Awakened Noelle"), console.all::toString);
            console.send("kill " + noelle);
            console.send("tick 2");
            assertTrue(console.send("list").contains("item 1 " + DISC), console.all::toString);
        }
    }

    /**
     * A Thorn Ring thrown at her feet is picked up and awakens her; a second ring offered
     * to the awakened Noelle is refused and kept. Unawakened, she drops no disc.
     */
    @Test
    void thrownRingAwakensHerAndASecondIsRefused() throws Exception {
        try (Console console = BossFight.start()) {
            String idle = console.summon("summon " + NOELLE + " ~-8 ~ ~");
            console.send("kill " + idle);
            console.send("tick 2");
            assertFalse(console.send("list").contains(DISC), console.all::toString);
            String noelle = console.summon("summon " + NOELLE + " ~5 ~ ~");
            for (int i = 0; i < 3 && BossFight.maxHealth(console, NOELLE, noelle) == 1600; i++) {
                String[] at = BossFight.find(console, NOELLE, noelle);
                console.send("give tensuraallthebosses:thorn_ring");
                console.send("drop " + at[1] + " " + at[2] + " " + at[3]);
                console.send("tick 80");
            }
            assertEquals(2400, BossFight.maxHealth(console, NOELLE, noelle), console.all::toString);
            console.send("give tensuraallthebosses:thorn_ring");
            assertTrue(console.send("use on " + noelle).contains("CONSUME"), console.all::toString);
            assertTrue(console.send("drop").contains("thorn_ring"), console.all::toString);
        }
    }
}
