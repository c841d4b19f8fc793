package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AnalystTest {
    private static final String ANALYST = "tensuraallthebosses:analyst";

    /**
     * Hatched from its egg and hit by the player, the Analyst answers with Tensura magic that kills the player; an
     * enchanted book used on it awakens it (1.25 times the max health, named Awakened Analyst).
     */
    @Test
    void analystFightsBackAndAwakensFromAnEnchantedBook() throws Exception {
        try (Console console = new Console()) {
            assertTrue(console.send("use tensuraallthebosses:analyst_spawn_egg on 3 -61 0").contains("CONSUME"), console.all::toString);
            String analyst = console.list(ANALYST).get(0)[0];
            console.send("attack " + analyst);
            console.send("tick 1");
            console.send("attack " + analyst);
            console.send("tick 200");
            assertTrue(console.all.toString().contains("You died: tensura.magic_generic"), console.all::toString);
            assertTrue(console.send("use minecraft:enchanted_book on " + analyst).contains("CONSUME"), console.all::toString);
            console.send("tick 80");
            assertEquals("1250.0", ObserverTest.entity(console, ANALYST, analyst)[5], console.all::toString);
            assertTrue(console.all.toString().contains("Awakened Analyst: Analysis complete."), console.all::toString);
        }
    }

    /** Once awakened, the Analyst takes no second book and refuses the awaken command. */
    @Test
    void awakenedAnalystRefusesASecondAwakening() throws Exception {
        try (Console console = new Console()) {
            String analyst = console.summon("summon " + ANALYST + " ~12 ~ ~");
            console.send("use minecraft:enchanted_book on " + analyst);
            console.send("tick 80");
            assertFalse(console.send("use minecraft:enchanted_book on " + analyst).contains("CONSUME"), console.all::toString);
            assertTrue(console.send("tensuraallthebosses awaken " + analyst).contains("cannot awaken now"), console.all::toString);
            assertEquals("1250.0", ObserverTest.entity(console, ANALYST, analyst)[5], console.all::toString);
        }
    }
}
