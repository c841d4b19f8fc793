package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SetsunaTest {
    private static final String SETSUNA = "tensuraallthebosses:setsuna";
    private static final String DISC = "tensuraallthebosses:music_disc_setsuna";

    /**
     * A hatched Setsuna, struck, cuts the player down; hits she does not sidestep are capped at
     * 6% of her health (half again while staggered); a hundred humanoid kills awaken her, and she dies
     * dropping her disc.
     */
    @Test
    void hatchedSetsunaFightsAwakensOnKillsAndDropsHerDisc() throws Exception {
        try (Console console = BossFight.start()) {
            console.send("use tensuraallthebosses:setsuna_spawn_egg on ~5 ~-1 ~");
            String setsuna = BossFight.find(console, SETSUNA, null)[0];
            int landed = 0;
            for (int i = 0; i < 8 && landed < 2; i++) {
                float taken = BossFight.hit(console, SETSUNA, setsuna);
                assertTrue(taken <= 144 * 1.5F + 0.01F, "taken " + taken + "\n" + console.all);
                landed += taken > 0 ? 1 : 0;
            }
            assertEquals(2, landed, console.all::toString);
            console.send("tick 60");
            assertTrue(BossFight.playerHurt(console), console.all::toString);
            // In creative the player is out of the fight, and she turns to the humanoids.
            console.send("gamemode creative");
            // Twelve zombies at her feet every five seconds, until her hundredth humanoid kill.
            for (int i = 0; i < 20 && BossFight.maxHealth(console, SETSUNA, setsuna) == 2400; i++) {
                String[] at = BossFight.find(console, SETSUNA, setsuna);
                for (int z = 0; z < 12; z++)
                    console.send("summon minecraft:zombie " + (Float.parseFloat(at[1]) + 2 + z % 3) + " " + at[2] + " "
                            + (Float.parseFloat(at[3]) + z / 3 % 3));
                console.send("tick 100");
            }
            assertEquals(3360, BossFight.maxHealth(console, SETSUNA, setsuna), console.all::toString);
            console.send("tick 130");
            console.send("kill " + setsuna);
            console.send("tick 2");
            assertTrue(console.send("list").contains("item 1 " + DISC), console.all::toString);
        }
    }

    /** She leaves a player without magicules alone unless struck, and unawakened drops no disc. */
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
