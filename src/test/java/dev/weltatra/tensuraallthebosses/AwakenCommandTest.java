/*
 * Drives the awaken command through a running server console and reads its effect back as each
 * boss's max health. One test awakens Noelle through her animation and Setsuna with the skip flag;
 * the other walks the refusals in the order the command checks them.
 */
package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AwakenCommandTest {
    private static final String NOELLE = "tensuraallthebosses:noelle";
    private static final String SETSUNA = "tensuraallthebosses:setsuna";

    /** Awaken plays the boss's awakening, or with skip awakens it at once. */
    @Test
    void awakenCommandAwakensTheBoss() throws Exception {
        try (Console console = BossFight.start()) {
            String noelle = console.summon("summon " + NOELLE + " 0.5 -60 60");
            String setsuna = console.summon("summon " + SETSUNA + " 60 -60 0.5");
            // Without the skip flag the reply comes at once, but the max health rises only when
            // the animation ends.
            assertTrue(console.send("tensuraallthebosses awaken " + noelle).contains("Noelle has awakened."), console.all::toString);
            // The trailing true is the skip flag, so Setsuna's awakened max health of 3360 applies
            // immediately.
            assertTrue(console.send("tensuraallthebosses awaken " + setsuna + " true").contains("Setsuna has awakened."), console.all::toString);
            // Noelle is still in her awakening animation, Setsuna skipped hers.
            assertEquals(1600, BossFight.maxHealth(console, NOELLE, noelle), console.all::toString);
            assertEquals(3360, BossFight.maxHealth(console, SETSUNA, setsuna), console.all::toString);
            // After 100 ticks Noelle's animation has finished and her max health has gone from
            // 1600 to 2400, one and a half times.
            console.send("tick 100");
            assertEquals(2400, BossFight.maxHealth(console, NOELLE, noelle), console.all::toString);
        }
    }

    /** A missing entity, one that is no boss, a dead boss and an awakened one are refused, in that order of checks. */
    @Test
    void awakenRefusals() throws Exception {
        try (Console console = BossFight.start()) {
            assertTrue(console.send("tensuraallthebosses awaken 00000000-0000-0000-0000-000000000001")
                    .contains("No entity with that UUID was found."), console.all::toString);
            String villager = console.summon("summon minecraft:villager 0.5 -60 5");
            assertTrue(console.send("tensuraallthebosses awaken " + villager).contains("That entity is not an awakenable boss."), console.all::toString);
            String dead = console.summon("summon " + NOELLE + " 0.5 -60 60");
            console.send("kill " + dead);
            // The skip flag is passed so the refusal shows the dead check runs before any
            // awakening, even an instant one.
            assertTrue(console.send("tensuraallthebosses awaken " + dead + " true").contains("That boss is dead."), console.all::toString);
            String awake = console.summon("summon " + NOELLE + " -60 -60 0.5");
            // This first call awakens the boss; the next one on the same boss meets the
            // already-awakened refusal.
            console.send("tensuraallthebosses awaken " + awake + " true");
            assertTrue(console.send("tensuraallthebosses awaken " + awake + " true").contains("That boss cannot awaken now."), console.all::toString);
            // Still 2400 after the refused second call, so the refusal did not raise the max
            // health again.
            assertEquals(2400, BossFight.maxHealth(console, NOELLE, awake), console.all::toString);
        }
    }
}
