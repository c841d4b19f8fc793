package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class LoadingTest {
    /** The start constructs the mod, which fills its registries and writes its config. */
    @Test
    void modLoadsWithItsRegistriesAndConfig() throws Exception {
        try (Console console = new Console()) {
            // Startup output is kept only in all, since the constructor discards what it read
            // before the ready line.
            assertTrue(console.all.toString().contains("Constructing mod tensuraallthebosses"), console.all::toString);
            assertTrue(console.send("summon tensuraallthebosses:murderer ~3 ~ ~").contains("Summoned tensuraallthebosses:murderer"), console.all::toString);
            assertTrue(console.send("give tensuraallthebosses:wand_of_combat").contains("Gave"), console.all::toString);
            assertTrue(console.send("gamerule BossBlockDamage").contains("BossBlockDamage = "), console.all::toString);
            assertTrue(Files.readString(console.dir.resolve("config/tensuraallthebosses-common.toml")).contains("="));
        }
    }
}
