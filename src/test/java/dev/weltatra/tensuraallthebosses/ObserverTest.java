package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ObserverTest {
    private static final String OBSERVER = "tensuraallthebosses:observer";

    static String[] entity(Console console, String type, String uuid) {
        return console.list(type).stream().filter(e -> e[0].equals(uuid)).findFirst().orElse(null);
    }

    /**
     * Wounded below half by the operator's ability moves, then hit by the player, the
     * Observer hunts and studies the player, its moves kill the player, and once its study is full
     * it awakens as Seer (1.25 times the max health, wounds kept).
     */
    @Test
    void observerStudiesItsWoundedFoeAndAwakensAsSeer() throws Exception {
        try (Console console = new Console()) {
            String observer = console.summon("summon " + OBSERVER + " ~12 ~ ~");
            for (String move : new String[] {"oppressor.blue", "setsuna.world_cut", "oppressor.blue"}) {
                console.send("tensuraallthebosses ability " + move + " " + observer);
                console.send("tick 40");
            }
            assertTrue(Float.parseFloat(entity(console, OBSERVER, observer)[4]) <= 400, console.all::toString);
            for (int i = 0; i < 200 && entity(console, OBSERVER, observer)[5].equals("800.0"); i++) {
                console.send("attack " + observer);
                console.send("tick 5");
            }
            String[] seer = entity(console, OBSERVER, observer);
            assertEquals("1000.0", seer[5], console.all::toString);
            assertTrue(Float.parseFloat(seer[4]) <= 500, console.all::toString);
            assertTrue(console.all.toString().contains("Awakened Observer: I have watched enough."), console.all::toString);
            assertTrue(console.all.toString().contains("You died: tensura.magic_generic"), console.all::toString);
        }
    }

    /** The awakening is untouchable while it plays, and a boss can be awakened only once. */
    @Test
    void awakeningObserverIgnoresHitsAndCannotAwakenTwice() throws Exception {
        try (Console console = new Console()) {
            String observer = console.summon("summon " + OBSERVER + " ~12 ~ ~");
            console.send("tensuraallthebosses awaken " + observer);
            console.send("attack " + observer);
            assertEquals("1000.0", entity(console, OBSERVER, observer)[4], console.all::toString);
            assertTrue(console.send("tensuraallthebosses awaken " + observer).contains("cannot awaken now"), console.all::toString);
            console.send("tick 80");
            console.send("attack " + observer);
            console.send("tick 1");
            console.send("attack " + observer);
            assertTrue(Float.parseFloat(entity(console, OBSERVER, observer)[4]) < 1000, console.all::toString);
        }
    }
}
