package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChangelingTest {
    private static final String CHANGELING = "tensuraallthebosses:changeling";

    /**
     * Hit by the player, the Changeling takes the player's shape (its max health, the share
     * kept), fights back, is awakened by the Awakening Stick (Reverser, a quarter more health),
     * and dies to the player's blows.
     */
    @Test
    void changelingCopiesThePlayerAwakensByTheStickAndDies() throws Exception {
        try (Console console = new Console()) {
            String changeling = console.summon("summon " + CHANGELING + " ~3 ~ ~");
            console.send("attack " + changeling);
            console.send("tick 1");
            assertEquals("20.0", ObserverTest.entity(console, CHANGELING, changeling)[5], console.all::toString);
            console.send("give tensuraallthebosses:awakening_stick");
            assertTrue(console.send("attack " + changeling).contains("Awakened Changeling has awakened!"), console.all::toString);
            console.send("tick 100");
            assertEquals("25.0", ObserverTest.entity(console, CHANGELING, changeling)[5], console.all::toString);
            console.send("use minecraft:stick");
            for (int i = 0; i < 80 && ObserverTest.entity(console, CHANGELING, changeling) != null; i++) {
                console.send("attack " + changeling);
                console.send("tick 11");
            }
            assertNull(ObserverTest.entity(console, CHANGELING, changeling), console.all::toString);
            assertTrue(console.all.toString().contains("[Player chat] You died"), console.all::toString);
        }
    }

    /**
     * While the Changeling transforms, hits are refused (so it copies no one); once awakened, a
     * landed hit makes it take the attacker's shape, and a far larger blow is cut to 12% of that
     * max health.
     */
    @Test
    void changelingRefusesHitsWhileTransformingAndCapsEachHit() throws Exception {
        try (Console console = new Console()) {
            String changeling = console.summon("summon " + CHANGELING + " ~12 ~ ~");
            console.send("tensuraallthebosses awaken " + changeling);
            console.send("attack " + changeling);
            console.send("tick 200");
            assertEquals("2000.0", ObserverTest.entity(console, CHANGELING, changeling)[5], console.all::toString);
            console.send("attack " + changeling);
            console.send("tick 1");
            assertEquals("25.0", ObserverTest.entity(console, CHANGELING, changeling)[5], console.all::toString);
            console.send("tensuraallthebosses ability oppressor.crush " + changeling);
            console.send("tick 30");
            assertEquals("22.0", ObserverTest.entity(console, CHANGELING, changeling)[4], console.all::toString);
        }
    }
}
