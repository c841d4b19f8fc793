/*
 * Checks the Awakening Stick through attacks typed at the console. A hit on a boss must answer
 * with the awakening message and leave its health at the awakened maximum, which shows the hit
 * took nothing off. The second test cycles the refusals against a zombie, a boss hit twice and a
 * killed boss.
 */
package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AwakeningStickTest {
    /** A hit with the Awakening Stick awakens a boss at once (Setsuna's awakened health) and deals no damage. */
    @Test
    void stickAwakensABossAtOnce() throws Exception {
        try (Console console = new Console()) {
            String setsuna = console.summon("summon tensuraallthebosses:setsuna ~5 ~ ~");
            console.send("give tensuraallthebosses:awakening_stick");
            assertTrue(console.send("attack " + setsuna).contains("Setsuna has awakened!"), console.all::toString);
            // 3360 is Setsuna's awakened max health; any damage from the hit would leave her below
            // it.
            assertEquals(3360.0F, CombatWandTest.health(console, "tensuraallthebosses:setsuna", setsuna), console.all::toString);
        }
    }

    /** The stick's refusals: a mob that is no boss, a boss already awakened, a dead boss; none is hurt. */
    @Test
    void stickRefusesNonBossesAwakenedAndDeadBosses() throws Exception {
        try (Console console = new Console()) {
            String zombie = console.summon("summon minecraft:zombie ~-5 ~ ~");
            String noelle = console.summon("summon tensuraallthebosses:noelle ~5 ~ ~");
            String flowery = console.summon("summon tensuraallthebosses:flowery ~ ~ ~5");
            console.send("give tensuraallthebosses:awakening_stick");
            assertTrue(console.send("attack " + zombie).contains("Only a living boss can be awakened."), console.all::toString);
            // 20 is the zombie's full health, so the refused hit dealt no damage.
            assertEquals(20.0F, CombatWandTest.health(console, "minecraft:zombie", zombie), console.all::toString);
            assertTrue(console.send("attack " + noelle).contains("has awakened!"), console.all::toString);
            // The first hit has just awakened Noelle, so this second one meets the
            // already-awakened refusal.
            assertTrue(console.send("attack " + noelle).contains("This boss cannot awaken now."), console.all::toString);
            console.send("kill " + flowery);
            // A killed boss gets the same reply as a mob that is no boss, not a message of its
            // own.
            assertTrue(console.send("attack " + flowery).contains("Only a living boss can be awakened."), console.all::toString);
            // 2400 is Noelle's awakened maximum, so neither of the two hits hurt her.
            assertEquals(2400.0F, CombatWandTest.health(console, "tensuraallthebosses:noelle", noelle), console.all::toString);
        }
    }
}
