package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SetsunaTest {
    private static final String SETSUNA = "tensuraallthebosses:setsuna";
    private static final String DISC = "tensuraallthebosses:music_disc_setsuna";

    /**
     * Job 8: a hatched Setsuna, struck, cuts the player down; her hits taken are capped at 6% of
     * her health (half again while staggered); a hundred humanoid kills awaken her, and she dies
     * dropping her disc.
     */
    @Test
    void hatchedSetsunaFightsAwakensOnKillsAndDropsHerDisc() throws Exception {
        try (Console console = BossFight.start()) {
            console.send("use tensuraallthebosses:setsuna_spawn_egg on ~5 ~-1 ~");
            String setsuna = BossFight.find(console, SETSUNA, null)[0];
            for (int i = 0; i < 3; i++) {
                float taken = BossFight.hit(console, SETSUNA, setsuna);
                assertTrue(taken > 0 && taken <= 144 * 1.5F + 0.01F, "taken " + taken + "\n" + console.all);
            }
            console.send("tick 60");
            assertTrue(BossFight.playerHurt(console), console.all::toString);
            for (int i = 0; i < 100; i++)
                console.send("summon minecraft:zombie ~" + (i % 10 * 2 - 10) + " ~ ~" + (i / 10 * 2 + 6));
            for (int i = 0; i < 20 && BossFight.maxHealth(console, SETSUNA, setsuna) == 2400; i++)
                console.send("tick 50");
            assertEquals(3360, BossFight.maxHealth(console, SETSUNA, setsuna), console.all::toString);
            assertTrue(console.list("minecraft:zombie").isEmpty(), console.all::toString);
            console.send("kill " + setsuna);
            console.send("tick 2");
            assertTrue(console.send("list").contains("item 1 " + DISC), console.all::toString);
        }
    }

    /** Job 8: she leaves a player without magicules alone unless struck, and unawakened drops no disc. */
    @Test
    void unprovokedSetsunaSparesThePlayerAndDropsNoDiscUnawakened() throws Exception {
        try (Console console = BossFight.start()) {
            String setsuna = console.summon("summon " + SETSUNA + " ~5 ~ ~");
            console.send("tick 200");
            assertFalse(BossFight.playerHurt(console), console.all::toString);
            console.send("kill " + setsuna);
            console.send("tick 2");
            assertFalse(console.send("list").contains(DISC), console.all::toString);
        }
    }
}
