package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class ChosenOneTest {
    /** A village (a bell a villager claims) around the Chosen One; the player walks in with Bad Omen, which starts a raid. */
    private static List<String[]> raidOnVillage(Console console) {
        console.send("use minecraft:bell on 0 -61 3");
        console.send("summon minecraft:villager ~ ~ ~2");
        console.send("tick 40");
        console.send("effect give @s minecraft:bad_omen 60");
        console.send("tick 5");
        return console.list("minecraft:pillager");
    }

    /** Hatched from its egg the Chosen One spares the player but hunts monsters; after a won raid it awakens; it dies. */
    @Test
    void chosenOneHuntsMonstersAndAwakensAfterAWonRaid() throws Exception {
        try (Console console = new Console()) {
            assertTrue(console.send("use tensuraallthebosses:chosen_one_spawn_egg on 2 -61 2").contains("CONSUME"), console.all::toString);
            String hero = console.list("tensuraallthebosses:chosen_one").get(0)[0];
            console.summon("summon minecraft:zombie ~ ~ ~-12");
            console.send("tick 200");
            assertTrue(console.list("minecraft:zombie").isEmpty(), console.all::toString);
            assertEquals("20.0", console.list("minecraft:player").get(0)[4]);

            assertEquals(3, raidOnVillage(console).size(), console.all::toString);
            // It hunts the pillagers of each wave; the raid is won when the last wave falls.
            boolean awakened = false;
            for (int i = 0; i < 20 && !awakened; i++)
                awakened = console.send("sprint 200").contains("The light answers my call!");
            assertTrue(awakened, console.all::toString);
            console.send("tick 200");
            assertTrue(console.list("minecraft:pillager").isEmpty(), console.all::toString);
            assertEquals("7560.0", console.list("tensuraallthebosses:chosen_one").get(0)[5]);
            console.send("kill " + hero);
            console.send("tick 30");
            assertTrue(console.list("tensuraallthebosses:chosen_one").isEmpty(), console.all::toString);
        }
    }

    /** Only pillagers it kills itself count; a raid won by others leaves it unawakened. */
    @Test
    void raidWonByOthersDoesNotAwaken() throws Exception {
        try (Console console = new Console()) {
            console.summon("summon tensuraallthebosses:chosen_one ~2 ~ ~2");
            raidOnVillage(console);
            // The player ends every wave (five on normal) before the hero reaches it.
            for (int wave = 0; wave < 6; wave++) {
                for (String[] pillager : console.list("minecraft:pillager"))
                    if (!pillager[4].equals("0.0"))
                        console.send("kill " + pillager[0]);
                console.send("tick 25");
            }
            assertTrue(console.list("minecraft:pillager").isEmpty(), console.all::toString);
            assertFalse(console.send("sprint 300").contains("The light answers my call!"), console.all::toString);
            assertEquals("4200.0", console.list("tensuraallthebosses:chosen_one").get(0)[5]);
        }
    }
}
