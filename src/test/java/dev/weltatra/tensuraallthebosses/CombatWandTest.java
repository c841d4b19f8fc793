/*
 * Uses the Console's commands to check the Wand of Combat. One test pairs two zombies with two
 * wand hits and compares their health with a third, unpaired zombie. The other test runs each of
 * the wand's replies in turn. Health is read through the shared health helper, which BossRulesTest
 * also calls.
 */
package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CombatWandTest {
    /** Two hits with the Wand of Combat pair two zombies, which then fight each other. */
    @Test
    void pairedMobsFightEachOther() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode creative");
            String first = console.summon("summon minecraft:zombie ~3 ~ ~3");
            String second = console.summon("summon minecraft:zombie ~-3 ~ ~3");
            // This zombie is the control: it must still read exactly 20.0 afterwards, which shows
            // that the damage came only from the pairing.
            String idle = console.summon("summon minecraft:zombie ~ ~ ~-5");
            console.send("give tensuraallthebosses:wand_of_combat");
            // The order matters: the first wand hit only selects, and the second hit completes the
            // pair.
            assertTrue(console.send("attack " + first).contains("Selected "), console.all::toString);
            assertTrue(console.send("attack " + second).contains("will now fight each other."), console.all::toString);
            // Sixty ticks give the pair time to trade blows; the checks only need each health to
            // be below 20.
            console.send("tick 60");
            assertTrue(health(console, "minecraft:zombie", first) < 20, console.all::toString);
            assertTrue(health(console, "minecraft:zombie", second) < 20, console.all::toString);
            assertEquals(20.0F, health(console, "minecraft:zombie", idle), console.all::toString);
        }
    }

    /** The wand's branches: a non-mob is refused, the same mob twice is no pair, a sneaking hit releases and drops the selection; the wand never hurts. */
    @Test
    void wandSelectsPairsAndReleases() throws Exception {
        try (Console console = new Console()) {
            String zombie = console.summon("summon minecraft:zombie ~4 ~ ~");
            String husk = console.summon("summon minecraft:zombie ~-4 ~ ~");
            console.send("use minecraft:stick");
            // The (?s) regex replaces the whole reply with the 36-character UUID found between
            // spaces; if nothing matches, the reply comes back unchanged.
            String stick = console.send("drop ~2 ~ ~").replaceAll("(?s).* ([0-9a-f-]{36}) .*", "$1");
            console.send("give tensuraallthebosses:wand_of_combat");
            assertTrue(console.send("attack " + stick).contains("The wand only works on living mobs."), console.all::toString);
            assertTrue(console.send("attack " + zombie).contains("Selected "), console.all::toString);
            assertTrue(console.send("attack " + zombie).contains("Hit a different mob to make a pair."), console.all::toString);
            assertTrue(console.send("attack " + husk).contains("will now fight each other."), console.all::toString);
            console.send("sneak on");
            // A sneaking hit clears the pair instead of selecting, so the player must stop
            // sneaking before the next hit.
            assertTrue(console.send("attack " + zombie).contains("Cleared the pairing of "), console.all::toString);
            console.send("sneak off");
            assertTrue(console.send("attack " + husk).contains("Selected "), console.all::toString);
            assertTrue(console.send("attack " + zombie).contains("will now fight each other."), console.all::toString);
            // Exactly 20.0 shows that none of the wand hits did any damage.
            assertEquals(20.0F, health(console, "minecraft:zombie", zombie), console.all::toString);
            assertEquals(20.0F, health(console, "minecraft:zombie", husk), console.all::toString);
        }
    }

    /**
     * Returns field 4 of the first listed entity whose UUID matches, or of any entity when the
     * UUID is null. A mob that is no longer listed reads 0.0 instead of failing as
     * BossFight.health does.
     */
    static float health(Console console, String type, String uuid) {
        // One that is gone has died.
        return console.list(type).stream().filter(e -> uuid == null || e[0].equals(uuid)).map(e -> Float.parseFloat(e[4]))
                .findFirst().orElse(0.0F);
    }
}
