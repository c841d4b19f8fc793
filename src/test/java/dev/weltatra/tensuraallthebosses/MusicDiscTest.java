package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MusicDiscTest {
    /** Awakened Setsuna, Noelle and Flowery each drop their disc, and each disc plays its own song in a jukebox. */
    @Test
    void awakenedBossesDropDiscsThatPlayTheirSongs() throws Exception {
        try (Console console = new Console()) {
            console.send("setblock 3 -60 0 minecraft:jukebox");
            // Each row pairs the id suffix used in commands with the name shown in the Now Playing
            // line.
            for (String[] boss : new String[][] {{"setsuna", "Setsuna"}, {"noelle", "Noelle"}, {"flowery", "Flowery"}}) {
                String uuid = console.summon("summon tensuraallthebosses:" + boss[0] + " ~ ~ ~");
                console.send("tensuraallthebosses awaken " + uuid + " true");
                console.send("kill " + uuid);
                // The ticks let the death's drop appear before list is read.
                console.send("tick 2");
                String disc = "tensuraallthebosses:music_disc_" + boss[0];
                assertTrue(console.send("list").contains("item 1 " + disc), console.all::toString);
                assertTrue(console.send("use " + disc + " on 3 -60 0").contains("Now Playing: " + boss[1] + " - Awakened (tensuraallthebosses:music."
                        + boss[0] + "_awakened)"), console.all::toString);
            }
        }
    }

    /** The disc's condition: a boss that dies unawakened drops no disc. */
    @Test
    void unawakenedBossDropsNoDisc() throws Exception {
        try (Console console = new Console()) {
            // The boss is killed straight after it is summoned and is never awakened.
            console.send("kill " + console.summon("summon tensuraallthebosses:setsuna ~4 ~ ~"));
            console.send("tick 2");
            assertFalse(console.send("list").contains("music_disc"), console.all::toString);
        }
    }
}
