package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConfigTest {
    /** The operator's edits of the common file change the bosses made after them. */
    @Test
    void editedValuesChangeTheBosses() throws Exception {
        try (Console console = BossFight.start()) {
            assertTrue(Files.readString(file(console)).contains("[noelle]\n# Max health of Noelle. The Frozen Icemage form has 1.5x this.\nmaxHealth = 1600.0"));
            set(console, "noelle", "maxHealth", "500.0", "maxDamagePerHit", "1.0");
            String noelle = console.summon("summon tensuraallthebosses:noelle ~3 ~ ~");
            assertTrue(console.send("list").contains(noelle + " at 3.50 -60.00 0.50 health 500.0/500.0"), console.all::toString);
            // no cap on a hit: the player's one blow of 5000 kills her
            console.send("attack " + noelle + "\ntick 30");
            assertNull(BossFight.find(console, "tensuraallthebosses:noelle", noelle), console.all::toString);
        }
    }

    static Path file(Console console) {
        return console.dir.resolve("config/tensuraallthebosses-common.toml");
    }

    /** Sets each key = value pair in the [section] of the common file, as an operator edits it, and waits for its reload. */
    static void set(Console console, String section, String... pairs) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(file(console)));
        for (int i = 0; i < pairs.length; i += 2) {
            int at = lines.indexOf("[" + section + "]");
            while (!lines.get(++at).startsWith(pairs[i] + " = ")) {
            }
            lines.set(at, pairs[i] + " = " + pairs[i + 1]);
        }
        Path edit = Files.write(file(console).resolveSibling("edit.tmp"), lines);
        Files.move(edit, file(console), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        assertTrue(console.send("tick 1").contains("[host] Reloaded config/tensuraallthebosses-common.toml"), console.all::toString);
    }
}
