package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BossRulesTest {
    /** Taming protection: mind control is refused to a boss, while an ordinary mob takes it. */
    @Test
    void mindControlIsRefusedToBossesOnly() throws Exception {
        try (Console console = new Console()) {
            String setsuna = console.summon("summon tensuraallthebosses:setsuna ~6 ~ ~");
            String zombie = console.summon("summon minecraft:zombie ~-6 ~ ~");
            assertTrue(console.send("effect give " + setsuna + " tensura:mind_control 30").contains("Unable to apply"), console.all::toString);
            assertTrue(console.send("effect give " + zombie + " tensura:mind_control 30").contains("Gave"), console.all::toString);
        }
    }

    /** The healing cap: a boss without a target heals fully; with a (wand-forced) target one heal restores at most 6% of max health. */
    @Test
    void healsAreCappedOnlyInCombat() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode creative");
            String setsuna = console.summon("summon tensuraallthebosses:setsuna ~6 ~ ~");
            console.send("attribute @s minecraft:generic.attack_damage base set 300");
            hitThrice(console, setsuna);
            console.send("effect give " + setsuna + " minecraft:instant_health 1 10");
            console.send("tick 1");
            assertEquals(2400.0F, CombatWandTest.health(console, "tensuraallthebosses:setsuna", setsuna), console.all::toString);
            String zombie = console.summon("summon minecraft:zombie ~-30 ~ ~");
            console.send("attribute " + zombie + " minecraft:generic.max_health base set 5000");
            console.send("effect give " + zombie + " minecraft:instant_health 1 12");
            hitThrice(console, setsuna);
            console.send("give tensuraallthebosses:wand_of_combat");
            console.send("attack " + setsuna);
            console.send("attack " + zombie);
            float hurt = CombatWandTest.health(console, "tensuraallthebosses:setsuna", setsuna);
            console.send("effect give " + setsuna + " minecraft:instant_health 1 10");
            console.send("tick 1");
            float healed = CombatWandTest.health(console, "tensuraallthebosses:setsuna", setsuna) - hurt;
            assertTrue(healed >= 143.0F && healed <= 145.0F, console.all::toString);
        }
    }

    private static void hitThrice(Console console, String uuid) {
        for (int i = 0; i < 3; i++) {
            console.send("attack " + uuid);
            console.send("tick 11");
        }
    }

    /** Owned bosses: a boss given the player as owner comes to the walking player from afar and spares it; told to sit, it stays. */
    @Test
    void ownedBossFollowsAndSits() throws Exception {
        try (Console console = new Console()) {
            String master = console.summon("summon tensuraallthebosses:martial_master ~30 ~ ~");
            // the player's UUID as four ints, as `data get entity` shows it
            console.send("data merge entity " + master
                    + " {tensura_existence:{permanentOwner:[I;-1608632253,-450807400,-1786055591,-2146546415]}}");
            console.send("walk 100");
            String[] player = console.list("minecraft:player").get(0), boss = console.list("tensuraallthebosses:martial_master").get(0);
            assertTrue(Math.hypot(Double.parseDouble(boss[1]) - Double.parseDouble(player[1]),
                    Double.parseDouble(boss[3]) - Double.parseDouble(player[3])) < 6, console.all::toString);
            console.send("data merge entity " + master + " {Sitting:1b}");
            String sat = console.list("tensuraallthebosses:martial_master").get(0)[3];
            console.send("walk 100");
            assertEquals(sat, console.list("tensuraallthebosses:martial_master").get(0)[3], console.all::toString);
            assertFalse(BossFight.playerHurt(console), console.all::toString);
        }
    }

    /** Terrain damage: Oppressor's blue breaks the ground only under the BossBlockDamage game rule. */
    @Test
    void terrainDamageFollowsTheGameRule() throws Exception {
        try (Console console = new Console()) {
            for (String rule : new String[] {"false", "true"}) {
                console.send("gamerule BossBlockDamage " + rule);
                // A zombie that stands still where the orb falls, 10 blocks east, then west.
                int x = rule.equals("false") ? 10 : -10;
                String zombie = console.summon("summon minecraft:zombie " + (x + 0.5) + " -60 0.5");
                console.send("attribute " + zombie + " minecraft:generic.movement_speed base set 0");
                console.send("tensuraallthebosses ability oppressor.blue " + zombie);
                console.send("tick 100");
                assertTrue(console.send("setblock " + x + " -61 0 minecraft:air")
                        .contains(rule.equals("false") ? "Changed the block" : "Could not set the block"), console.all::toString);
            }
        }
    }
}
