package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class RebirthTest {
    private static final String OBSERVER = "tensuraallthebosses:observer";

    /** The server's Rebirth prestige list of these bosses, as a pack maker writes it. */
    static Console start(Console console, String... bosses) throws Exception {
        Files.writeString(console.dir.resolve("config/trrebirth-prestige.json"),
                "{\"bossesByPrestige\":{\"1\":[\"" + String.join("\",\"", bosses) + "\"]}}");
        return console;
    }

    /** A boss fight whose prestige list names the Observer's two keys. */
    static Console start() throws Exception {
        return start(BossFight.start(), OBSERVER, OBSERVER + "_awakened");
    }

    static void slay(Console console, String uuid) {
        for (int i = 0; i < 30 && BossFight.find(console, OBSERVER, uuid) != null; i++)
            console.send("attack " + uuid + "\ntick 11");
    }

    /** The player's kill of an awakened Observer records both its keys, the awakened one named "Awakened Observer". */
    @Test
    void awakenedBossKillRecordsItsAwakenedKey() throws Exception {
        try (Console console = start()) {
            String observer = console.summon("summon " + OBSERVER + " ~3 ~ ~");
            console.send("tensuraallthebosses awaken " + observer);
            console.send("tick 100");
            slay(console, observer);
            assertTrue(console.all.toString().contains("[Player chat] Prestige requirement met: Observer\n"), console.all::toString);
            assertTrue(console.all.toString().contains("[Player chat] Prestige requirement met: Awakened Observer\n"), console.all::toString);
        }
    }

    /** A boss killed unawakened records no awakened key, nor does an awakened one that no player killed. */
    @Test
    void awakenedKeyNeedsAnAwakenedBossAndAPlayerKill() throws Exception {
        try (Console console = start()) {
            String observer = console.summon("summon " + OBSERVER + " ~3 ~ ~");
            slay(console, observer);
            assertTrue(console.all.toString().contains("Prestige requirement met: Observer\n"), console.all::toString);
            String awakened = console.summon("summon " + OBSERVER + " ~3 ~ ~");
            console.send("tensuraallthebosses awaken " + awakened);
            console.send("tick 100");
            console.send("kill " + awakened);
            console.send("tick 25");
            assertTrue(BossFight.find(console, OBSERVER, awakened) == null, console.all::toString);
            assertFalse(console.all.toString().contains("met: Awakened"), console.all::toString);
        }
    }

    /**
     * The client's Rebirth checklist names this mod's awakened keys "Awakened ...", and
     * leaves plain a key of another namespace or of no registered boss.
     */
    @Test
    void clientChecklistNamesAwakenedKeys() throws Exception {
        try (Console console = start(new Console("--client"), OBSERVER, OBSERVER + "_awakened",
                "minecraft:cow_awakened", "tensuraallthebosses:nobody_awakened")) {
            String checklist = console.send("rebirth");
            assertTrue(checklist.contains("Rebirth prestige 1: Observer\n"), console.all::toString);
            assertTrue(checklist.contains("Rebirth prestige 1: Awakened Observer\n"), console.all::toString);
            assertTrue(checklist.contains("Rebirth prestige 1: cow_awakened\n"), console.all::toString);
            assertTrue(checklist.contains("Rebirth prestige 1: nobody_awakened\n"), console.all::toString);
        }
    }
}
