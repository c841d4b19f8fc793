package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EffectsTest {
    private static final String ZOMBIE = "minecraft:zombie";

    /** Noelle's Ice Shock roots its target and freezes it each second until it thaws; Flowery's vines root theirs. */
    @Test
    void iceShockAndVinesRootTheirTargets() throws Exception {
        try (Console console = BossFight.start()) {
            String frozen = zombie(console, "~ ~ ~12", 1000);
            console.send("tensuraallthebosses ability noelle.ice_shock " + frozen + "\ntick 17");
            assertTrue(console.send("data get entity " + frozen).contains("id:\"tensuraallthebosses:ice_shock\""), console.all::toString);
            String[] shocked = BossFight.find(console, ZOMBIE, frozen);
            console.send("tick 20");
            String[] rooted = BossFight.find(console, ZOMBIE, frozen);
            // it walks no step to the player (the shock's own push aside), and each second a freeze of
            // 4 + 1.5% of its max health went through its armour
            assertEquals(Double.parseDouble(shocked[3]), Double.parseDouble(rooted[3]), 0.2, console.all::toString);
            freezes(19, Double.parseDouble(shocked[4]) - Double.parseDouble(rooted[4]));
            console.send("tick 40");
            assertNotEquals(rooted[3], BossFight.find(console, ZOMBIE, frozen)[3], console.all::toString);

            // a zombie that stands still (no AI), caught by the vines, is rooted: no speed left
            String bound = zombie(console, "~12 ~ ~", 1000);
            console.send("data merge entity " + bound + " {NoAI:1b}");
            // each wall of vines leaves a random gap: a few walls at most till one catches it
            for (int i = 0; i < 5 && !console.send("data get entity " + bound).contains("id:\"tensuraallthebosses:vine_bound\""); i++)
                console.send("tensuraallthebosses ability flowery.vines " + bound + "\ntick 40");
            assertTrue(console.send("data get entity " + bound).contains("id:\"tensuraallthebosses:vine_bound\""), console.all::toString);
            assertTrue(console.send("attribute " + bound + " minecraft:generic.movement_speed base set 0.23").endsWith(" = 0.0\n"),
                    console.all::toString);
        }
    }

    /** The freeze's bonus stops at 24, cold nullification spares Noelle the freeze, and slipstream never stays on. */
    @Test
    void effectRules() throws Exception {
        try (Console console = BossFight.start()) {
            String big = zombie(console, "~12 ~ ~", 2000);
            String noelle = console.summon("summon tensuraallthebosses:noelle ~ ~ ~12");
            console.send("effect give " + big + " tensuraallthebosses:ice_shock 5");
            console.send("effect give " + noelle + " tensuraallthebosses:ice_shock 5\ntick 40");
            freezes(28, 2000 - BossFight.health(console, ZOMBIE, big));
            assertTrue(console.send("data get entity " + noelle).contains("id:\"tensuraallthebosses:ice_shock\""), console.all::toString);
            assertEquals(1600, BossFight.health(console, "tensuraallthebosses:noelle", noelle), console.all::toString);

            String player = console.list("minecraft:player").get(0)[0];
            console.send("effect give @s tensuraallthebosses:slipstream 30\ntick 1");
            assertFalse(console.send("data get entity " + player).contains("slipstream"), console.all::toString);
        }
    }

    /** The server also ticks between console lines: a whole number (one at least) of freezes of that size. */
    private static void freezes(double freeze, double lost) {
        assertTrue(lost > 0 && Math.abs(lost / freeze - Math.round(lost / freeze)) < 0.01, lost + " lost");
    }

    /** A zombie at the place with that much health (the vanilla attribute and data commands). */
    static String zombie(Console console, String at, int health) {
        String zombie = console.summon("summon " + ZOMBIE + " " + at);
        console.send("attribute " + zombie + " minecraft:generic.max_health base set " + health);
        console.send("data merge entity " + zombie + " {Health:" + health + "f}");
        return zombie;
    }
}
