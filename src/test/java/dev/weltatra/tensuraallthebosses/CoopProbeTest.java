package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class CoopProbeTest {
    /** Job 14, cooperation: the Chosen One joins Flowery's (wand-forced) fight on a villager instead of defending it, and no one turns on a partner. */
    @Test
    void partnersFightBesideEachOther() throws Exception {
        try (Console console = new Console()) {
            String chosen = console.summon("summon tensuraallthebosses:chosen_one ~25 ~ ~");
            String flowery = console.summon("summon tensuraallthebosses:flowery ~-3 ~ ~");
            String villager = console.summon("summon minecraft:villager ~ ~ ~8");
            console.send("attribute " + villager + " minecraft:generic.max_health base set 100000");
            console.send("data merge entity " + villager + " {Health:100000f}");
            console.send("give tensuraallthebosses:wand_of_combat");
            console.send("attack " + flowery);
            assertTrue(console.send("attack " + villager).contains("will now fight each other."), console.all::toString);
            console.send("tick 100");
            String[] foe = console.list("minecraft:villager").get(0);
            assertTrue(Float.parseFloat(foe[4]) < 100000.0F, console.all::toString);
            // The Chosen One is angry at Flowery's foe; were they no partners, at Flowery, the villager's attacker.
            UUID id = UUID.fromString(villager);
            String angryAt = String.format("AngryAt:[I;%d,%d,%d,%d]", (int) (id.getMostSignificantBits() >> 32),
                    (int) id.getMostSignificantBits(), (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits());
            assertTrue(console.send("data get entity " + chosen).contains(angryAt), console.all::toString);
            assertEquals(4200.0F, CombatWandTest.health(console, "tensuraallthebosses:chosen_one", chosen), console.all::toString);
            assertEquals(6000.0F, CombatWandTest.health(console, "tensuraallthebosses:flowery", flowery), console.all::toString);
            assertTrue(false, console.all::toString);
        }
    }

    /** Job 14's grudge rules: a player's hit leaves none; a partner's hit leaves one on the victim naming the attacker, for 6000 ticks. */
    @Test
    void onlyAPartnersAttackLeavesAGrudge() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode survival");
            String chosen = console.summon("summon tensuraallthebosses:chosen_one ~4 ~ ~");
            String flowery = console.summon("summon tensuraallthebosses:flowery ~-4 ~ ~");
            console.send("attack " + flowery);
            console.send("tick 5");
            assertFalse(console.send("data get entity " + flowery).contains("partner_grudges"), console.all::toString);
            console.send("gamemode creative");
            console.send("give tensuraallthebosses:wand_of_combat");
            console.send("attack " + chosen);
            assertTrue(console.send("attack " + flowery).contains("will now fight each other."), console.all::toString);
            console.send("tick 100");
            long until = grudge(console.send("data get entity " + flowery), chosen);
            long back = grudge(console.send("data get entity " + chosen), flowery);
            // The server has run well under 2000 ticks, so each expiry is the hit's tick plus 6000.
            assertTrue(until > 6000 && until < 8000 && back > 6000 && back < 8000, console.all::toString);
        }
    }

    private static long grudge(String data, String attacker) {
        Matcher m = Pattern.compile("partner_grudges:\\{[^}]*" + attacker + ":(\\d+)L").matcher(data);
        assertTrue(m.find(), data);
        return Long.parseLong(m.group(1));
    }
}
