package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MurdererTest {
    /** Hatched from its egg, the Murderer stabs the player, awakens after 30 player kills and dies with its clones. */
    @Test
    void murdererStabsAwakensOnKillsAndDiesWithItsClones() throws Exception {
        try (Console console = new Console()) {
            assertTrue(console.send("use tensuraallthebosses:murderer_spawn_egg on 3 -61 0").contains("CONSUME"), console.all::toString);
            String murderer = console.list("tensuraallthebosses:murderer").get(0)[0];
            boolean stabbed = false;
            for (int i = 0; i < 20 && !stabbed; i++)
                stabbed = console.send("sprint 100").contains("You died: tensuraallthebosses.assassin_knife");
            assertTrue(stabbed, console.all::toString);
            // Each respawned player is one more kill; the 30th awakens it.
            boolean awakened = false;
            for (int i = 0; i < 16 && !awakened; i++)
                awakened = console.send("sprint 500").contains("Now you see what I really am.");
            assertTrue(awakened, console.all::toString);
            console.send("tick 80");
            assertEquals("4400.0", console.list("tensuraallthebosses:murderer").get(0)[5]);
            console.send("kill " + murderer);
            console.send("tick 30");
            assertTrue(console.list("tensuraallthebosses:murderer").isEmpty(), console.all::toString);
            assertTrue(console.list("tensuraallthebosses:murderer_clone").isEmpty(), console.all::toString);
        }
    }

    /** Each hit is capped at 7% of max health, and crossing 65% and then 35% each shifts its phase, which calls clones. */
    @Test
    void hitsAreCappedAndPhasesShiftWithClones() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode creative");
            console.send("attribute @s minecraft:generic.attack_damage base set 1000");
            String murderer = console.summon("summon tensuraallthebosses:murderer ~2 ~ ~");
            float health = 2200.0F;
            for (float mark : new float[] {1430.0F, 770.0F}) {
                for (int i = 0; i < 30 && health > mark; i++) {
                    console.send("tick 25");
                    console.send("attack " + murderer);
                    float after = Float.parseFloat(console.list("tensuraallthebosses:murderer").get(0)[4]);
                    // A feint dodges a blow; the first landed one is 1000 capped at 154.
                    if (after < 2200.0F && health == 2200.0F)
                        assertEquals(2046.0F, after, console.all::toString);
                    health = after;
                }
                assertTrue(health <= mark, console.all::toString);
                console.send("tick 30");
                assertTrue(console.list("tensuraallthebosses:murderer_clone").size() >= 2, console.all::toString);
                // The clones last 220 ticks.
                console.send("tick 200");
                health = Float.parseFloat(console.list("tensuraallthebosses:murderer").get(0)[4]);
            }
        }
    }
}
