package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SnowgraveSkillTest {
    private static final String SNOWGRAVE = "skill tensuraallthebosses:snowgrave ";
    private static final String ZOMBIE = "minecraft:zombie";

    /** The player who kills Noelle learns Snowgrave; slotted in Slipstream mode it slides, pressed in Ice Shock mode it freezes. */
    @Test
    void learnedFromNoelleItSlidesAndShocks() throws Exception {
        try (Console console = learned()) {
            assertTrue(console.send(SNOWGRAVE + "1").contains("[host] Pressed tensuraallthebosses:snowgrave mode 1\n"), console.all::toString);
            console.send("walk 20\ntick 20");
            // twenty steps on grass without it take the player less than six blocks
            assertTrue(z(console) > 20, console.all::toString);

            console.send("attribute @s minecraft:generic.attack_damage base set 1\ngamemode creative");
            String zombie = EffectsTest.zombie(console, "~ ~ ~6", 1000);
            console.send(SNOWGRAVE + "0\ntick 1");
            assertTrue(console.send("data get entity " + zombie).contains("id:\"tensuraallthebosses:ice_shock\""), console.all::toString);
            assertTrue(BossFight.health(console, ZOMBIE, zombie) < 850, console.all::toString);
            assertTrue(console.send(SNOWGRAVE + "0").contains("mode 0: it cannot be activated"), console.all::toString);
        }
    }

    /** The shock needs a target in sight and 600 magicules; Ice Shock in the slot ends the slide; a melee hit adds as much cold. */
    @Test
    void shockRefusalsSlotAndColdHit() throws Exception {
        try (Console console = learned()) {
            console.send("attribute @s minecraft:generic.attack_damage base set 10\n" + SNOWGRAVE + "1");
            assertTrue(console.send(SNOWGRAVE + "0").contains("[Player action bar] No target in sight."), console.all::toString);
            double start = z(console);
            console.send("walk 20\ntick 20");
            assertTrue(z(console) - start < 6, console.all::toString);

            String zombie = EffectsTest.zombie(console, "~ ~ ~2", 1000);
            console.send(SNOWGRAVE + "0\ntick 1");
            assertEquals(1000, BossFight.health(console, ZOMBIE, zombie), console.all::toString);
            console.send("attack " + zombie);
            assertEquals(1000 - 2 * 9.84, BossFight.health(console, ZOMBIE, zombie), 0.05, console.all::toString);
        }
    }

    /** A fight set up with Noelle's skill drop certain and her hit cap off, and the player's one blow that kills her. */
    private static Console learned() throws Exception {
        Console console = BossFight.start();
        ConfigTest.set(console, "noelle", "skillDropChance", "100.0", "maxDamagePerHit", "1.0");
        // she grants herself the skill on her first tick
        String noelle = console.summon("summon tensuraallthebosses:noelle ~ ~ ~3");
        console.send("tick 2\nattack " + noelle + "\ntick 2");
        return console;
    }

    private static double z(Console console) {
        return Double.parseDouble(console.list("minecraft:player").get(0)[3]);
    }
}
