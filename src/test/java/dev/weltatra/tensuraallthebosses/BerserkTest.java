/*
 * Tests the Berserk boss through a console: each hit is capped at 12% of its 6000 max health, and
 * it awakens to 9000 max health only after spending 200 ticks at or below a quarter, 1500. The
 * first test hatches one from its egg and fights it to death; the second traces the rage timer
 * with exact health values.
 */
package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BerserkTest {
    private static final String BERSERK = "tensuraallthebosses:berserk";

    /** A hatched Berserk hits the player, takes capped hits, rages into Berserker at a quarter health and dies. */
    @Test
    void hatchedBerserkFightsRagesAndDies() throws Exception {
        try (Console console = BossFight.start()) {
            console.send("use tensuraallthebosses:berserk_spawn_egg on ~4 ~-1 ~");
            // The boss is found by type alone, since the egg gives no id back.
            String berserk = BossFight.find(console, BERSERK, null)[0];
            console.send("tick 40");
            assertTrue(BossFight.playerHurt(console), console.all::toString);
            // 12% of 6000 at most per hit, whatever the player's strength.
            while (BossFight.health(console, BERSERK, berserk) > 1500)
                assertEquals(720, BossFight.hit(console, BERSERK, berserk), 0.01, console.all::toString);
            // 260 ticks cover the 200 needed at a quarter health, so the reply carries the
            // awakened boss's message.
            assertTrue(console.send("tick 260").contains("Awakened Berserk: "), console.all::toString);
            assertEquals(9000, BossFight.maxHealth(console, BERSERK, berserk), console.all::toString);
            // Up to four attacks, 25 ticks apart; the loop ends early once the boss is no longer
            // found.
            for (int i = 0; i < 4 && BossFight.find(console, BERSERK, berserk) != null; i++)
                console.send("attack " + berserk + "\ntick 25");
            assertNull(BossFight.find(console, BERSERK, berserk), console.all::toString);
        }
    }

    /** The rage counts only at or below a quarter health, and only after 200 ticks there. */
    @Test
    void rageNeedsTwoHundredTicksAtAQuarterHealth() throws Exception {
        try (Console console = BossFight.start()) {
            String berserk = console.summon("summon " + BERSERK + " ~4 ~ ~");
            for (int i = 0; i < 6; i++)
                BossFight.hit(console, BERSERK, berserk);
            // Six hits of 720 leave 6000 - 4320 = 1680, just above the quarter mark of 1500.
            assertEquals(1680, BossFight.health(console, BERSERK, berserk), 0.01, console.all::toString);
            console.send("tick 250");
            // At 1680 the rage never starts counting, so 250 ticks change nothing.
            assertEquals(6000, BossFight.maxHealth(console, BERSERK, berserk), console.all::toString);
            // One more hit brings health to 960, below a quarter, and the 200-tick count starts.
            BossFight.hit(console, BERSERK, berserk);
            console.send("tick 150");
            // Only 150 ticks have passed below the quarter, so the max health is still 6000.
            assertEquals(6000, BossFight.maxHealth(console, BERSERK, berserk), console.all::toString);
            console.send("tick 60");
            // 60 more make 210 ticks, past 200, so the boss has awakened to 9000 max health.
            assertEquals(9000, BossFight.maxHealth(console, BERSERK, berserk), console.all::toString);
        }
    }
}
