package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class CooperationTest {
    /**
     * Cooperation and grudges: the Chosen One joins Flowery's (wand-forced) fight on a villager
     * and neither turns on the other; once the wand pairs the two, the partner's blows leave a grudge.
     */
    @Test
    void partnersFightBesideEachOtherUntilProvoked() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode creative");
            String chosen = console.summon("summon tensuraallthebosses:chosen_one ~25 ~ ~");
            String flowery = console.summon("summon tensuraallthebosses:flowery ~-3 ~ ~");
            String villager = console.summon("summon minecraft:villager ~ ~ ~8");
            console.send("attribute " + villager + " minecraft:generic.max_health base set 100000");
            console.send("data merge entity " + villager + " {Health:100000f}");
            console.send("give tensuraallthebosses:wand_of_combat");
            console.send("attack " + flowery);
            assertTrue(console.send("attack " + villager).contains("will now fight each other."), console.all::toString);
            console.send("tick 100");
            assertTrue(CombatWandTest.health(console, "minecraft:villager", villager) < 100000.0F, console.all::toString);
            assertEquals(4200.0F, CombatWandTest.health(console, "tensuraallthebosses:chosen_one", chosen), console.all::toString);
            assertEquals(6000.0F, CombatWandTest.health(console, "tensuraallthebosses:flowery", flowery), console.all::toString);
            assertFalse(console.send("data get entity " + chosen).contains("partner_grudges"), console.all::toString);
            console.send("kill " + villager);
            console.send("attack " + chosen);
            assertTrue(console.send("attack " + flowery).contains("will now fight each other."), console.all::toString);
            console.send("tick 200");
            // The server has run well under 2000 ticks, so the expiry is the hit's tick plus 6000.
            long until = grudge(console.send("data get entity " + flowery), chosen);
            assertTrue(until > 6000 && until < 8000, console.all::toString);
        }
    }

    /** The grudge rule: only a partner's hit is remembered; a player's hit leaves no grudge. */
    @Test
    void aPlayersAttackLeavesNoGrudge() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode survival");
            String flowery = console.summon("summon tensuraallthebosses:flowery ~-4 ~ ~");
            assertTrue(console.send("attack " + flowery).contains("flowery"), console.all::toString);
            console.send("tick 5");
            assertFalse(console.send("data get entity " + flowery).contains("partner_grudges"), console.all::toString);
        }
    }

    private static long grudge(String data, String attacker) {
        Matcher m = Pattern.compile("partner_grudges:\\{[^}]*" + attacker + ":(\\d+)L").matcher(data);
        assertTrue(m.find(), data);
        return Long.parseLong(m.group(1));
    }
}
