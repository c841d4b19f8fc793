package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class MixinsTest {
    /** The uuid as the int array an operator types in entity data. */
    static String ints(String uuid) {
        UUID id = UUID.fromString(uuid);
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        return "[I;" + (int) (most >> 32) + "," + (int) most + "," + (int) (least >> 32) + "," + (int) least + "]";
    }

    /**
     * With the mixins applied by the start, an ability actor's skills tick and its thrown
     * knives are owned by the player, a boss keeps no owner written into its data, and the
     * Analyst's magic hits pass through its damage hook and kill the player.
     */
    @Test
    void modMixinsTakeEffectInTheServer() throws Exception {
        try (Console console = BossFight.start()) {
            String owner = "Owner:" + ints(console.list("minecraft:player").get(0)[0]);
            String cow = console.summon("summon minecraft:cow ~10 ~ ~");
            console.send("tensuraallthebosses ability murderer.knife_fan " + cow);
            List<String[]> knives = List.of();
            for (int i = 0; i < 20 && knives.isEmpty(); i++) {
                console.send("tick 1");
                knives = console.list("tensuraallthebosses:murderer_knife");
            }
            assertFalse(knives.isEmpty(), console.all::toString);
            String knife = knives.get(0)[0];
            assertTrue(console.send("data get entity " + knife).contains(owner), console.all::toString);
            console.send("tensuraallthebosses ability stop");

            String oppressor = console.summon("summon tensuraallthebosses:oppressor ~6 ~ ~4");
            console.send("data merge entity " + oppressor + " {" + owner + "}");
            assertFalse(console.send("data get entity " + oppressor).contains("Owner:"), console.all::toString);
            console.send("kill " + oppressor);

            int from = console.all.length();
            String analyst = console.summon("summon tensuraallthebosses:analyst ~6 ~ ~");
            for (int i = 0; i < 5 && BossFight.health(console, "tensuraallthebosses:analyst", analyst) == 1000; i++)
                console.send("attack " + analyst + "\ntick 11");
            for (int i = 0; i < 20 && !console.all.substring(from).contains("[Player chat] You died"); i++)
                console.send("tick 20");
            assertTrue(console.all.substring(from).contains("[Player chat] You died: tensura.magic_generic"), console.all::toString);
        }
    }

    /** In the client start a Changeling in a cow's form is drawn as the cow, its walk copied through the accessor. */
    @Test
    void changelingFormIsDrawnThroughTheWalkAccessor() throws Exception {
        try (Console console = new Console("--client")) {
            String changeling = console.summon("summon tensuraallthebosses:changeling ~4 ~ ~");
            console.send("data merge entity " + changeling + " {MirrorForm:\"minecraft:cow\"}");
            assertTrue(console.send("tick 20").contains("[minecraft:cow]"), console.all::toString);
            assertFalse(console.all.toString().contains("ClassCastException"), console.all::toString);
        }
    }
}
