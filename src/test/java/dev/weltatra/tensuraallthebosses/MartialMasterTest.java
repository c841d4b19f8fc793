package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MartialMasterTest {
    private static final String MASTER = "tensuraallthebosses:martial_master";

    /**
     * A hatched Martial Master lands its combos on the player, dodges half the player's blows or takes them capped
     * at a fifth of its health, awakens into Fighter at half health after its landed hits, and dies.
     */
    @Test
    void hatchedMasterFightsAwakensAndDies() throws Exception {
        try (Console console = BossFight.start()) {
            console.send("use tensuraallthebosses:martial_master_spawn_egg on ~3 ~-1 ~");
            String master = BossFight.find(console, MASTER, null)[0];
            console.send("tick 200");
            assertTrue(BossFight.playerHurt(console), console.all::toString);
            while (BossFight.health(console, MASTER, master) > 600) {
                float taken = BossFight.hit(console, MASTER, master);
                assertTrue(taken <= 240.01F, "taken " + taken + "\n" + console.all);
            }
            for (int i = 0; i < 20 && BossFight.maxHealth(console, MASTER, master) == 1200; i++)
                console.send("tick 20");
            String[] awakened = BossFight.find(console, MASTER, master);
            assertEquals(1500, Float.parseFloat(awakened[5]), console.all::toString);
            assertTrue(Float.parseFloat(awakened[4]) <= 750, console.all::toString);
            assertTrue(console.all.toString().contains("named Awakened Martial Master"), console.all::toString);
            for (int i = 0; i < 40 && BossFight.find(console, MASTER, master) != null; i++) {
                console.send("attack " + master);
                console.send("tick 15");
            }
            assertNull(BossFight.find(console, MASTER, master), console.all::toString);
        }
    }

    /**
     * Through the ability command: the hidden actor's rapid punch resets the victim's
     * invulnerability between its own hits (credited to the player, as the reset checks), so each
     * punch of the combo lands.
     */
    @Test
    void abilityComboLandsEachPunch() throws Exception {
        try (Console console = BossFight.start()) {
            String golem = console.summon("summon minecraft:iron_golem ~2 ~ ~");
            assertTrue(console.send("tensuraallthebosses ability martial_master.rapid_punch " + golem)
                    .contains("Started ability test"), console.all::toString);
            console.send("tick 24");
            String[] left = BossFight.find(console, "minecraft:iron_golem", golem);
            assertTrue(left == null || Float.parseFloat(left[4]) < 60, console.all::toString);
        }
    }
}
