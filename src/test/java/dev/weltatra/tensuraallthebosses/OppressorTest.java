package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OppressorTest {
    private static float health(Console console) {
        return Float.parseFloat(console.list("tensuraallthebosses:oppressor").get(0)[4]);
    }

    /** Hatched from its egg, the Oppressor's Infinity stops a blow, it crushes the player, a Heavy Core awakens it, and it dies. */
    @Test
    void oppressorBlocksFightsAwakensOnHeavyCoreAndDies() throws Exception {
        try (Console console = new Console()) {
            assertTrue(console.send("use tensuraallthebosses:oppressor_spawn_egg on 3 -61 0").contains("CONSUME"), console.all::toString);
            String oppressor = console.list("tensuraallthebosses:oppressor").get(0)[0];
            console.send("attack " + oppressor);
            assertEquals(5000.0F, health(console));
            boolean died = false;
            for (int i = 0; i < 10 && !died; i++)
                died = console.send("tick 50").contains("You died: tensura.");
            assertTrue(died, console.all::toString);
            assertTrue(console.send("use minecraft:heavy_core on " + oppressor).contains("Time to take off the blindfold."), console.all::toString);
            console.send("tick 200");
            assertEquals("6250.0", console.list("tensuraallthebosses:oppressor").get(0)[5]);
            console.send("kill " + oppressor);
            console.send("tick 30");
            assertTrue(console.list("tensuraallthebosses:oppressor").isEmpty(), console.all::toString);
        }
    }

    /** A save taken mid-awakening loads him awakened, with the awakening's added health and a full heal. */
    @Test
    void savedMidAwakeningLoadsAwakened() throws Exception {
        try (Console console = new Console()) {
            String oppressor = console.summon("summon tensuraallthebosses:oppressor ~3 ~ ~");
            assertTrue(console.send("data merge entity " + oppressor + " {Awakening:1b,Health:100.0f}")
                    .contains("health 6250.0/6250.0 named Awakened Oppressor"), console.all::toString);
        }
    }

    /** Blocked blows wear Infinity (4 points each, at most one wear every 10 ticks); only once it breaks does a blow land. */
    @Test
    void infinityBreaksAfterTwentyFiveHeavyBlows() throws Exception {
        try (Console console = new Console()) {
            console.send("gamemode creative");
            console.send("attribute @s minecraft:generic.attack_damage base set 1000");
            String oppressor = console.summon("summon tensuraallthebosses:oppressor ~3 ~ ~");
            int blows = 0;
            while (blows < 40 && health(console) == 5000.0F) {
                console.send("attack " + oppressor);
                console.send("tick 11");
                blows++;
            }
            assertTrue(blows > 25 && blows < 40, console.all::toString);
        }
    }

    /** A Heavy Core is used up in survival but kept in creative, is refused once it awakens, and one dropped by it is picked up. */
    @Test
    void heavyCoreIsSpentKeptRefusedAndPickedUp() throws Exception {
        try (Console console = new Console()) {
            console.send("give minecraft:heavy_core 2");
            String first = console.summon("summon tensuraallthebosses:oppressor ~3 ~ ~");
            assertTrue(console.send("use on " + first).contains("Used 2 minecraft:heavy_core: SUCCESS"), console.all::toString);
            assertTrue(console.send("use on " + first).contains("Used 1 minecraft:heavy_core: CONSUME"), console.all::toString);
            console.send("gamemode creative");
            String second = console.summon("summon tensuraallthebosses:oppressor ~-3 ~ ~");
            assertTrue(console.send("use on " + second).contains("Used 1 minecraft:heavy_core: SUCCESS"), console.all::toString);
            assertTrue(console.send("use on " + second).contains("Used 1 minecraft:heavy_core: CONSUME"), console.all::toString);
            console.summon("summon tensuraallthebosses:oppressor ~ ~ ~6");
            console.send("drop ~ ~ ~6");
            assertTrue(console.send("tick 40").contains("Time to take off the blindfold."), console.all::toString);
            assertTrue(console.list("minecraft:item").isEmpty(), console.all::toString);
        }
    }
}
