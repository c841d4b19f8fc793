// Stand-in (stubs/) for FML's ModConfig: only the members the mod calls; see README.md.
package net.neoforged.fml.config;

import java.nio.file.Path;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One registered config file: config/<modid>-<type>.toml, loaded by the host after the mod events. */
public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /** Reads the file (keeping defaults for missing keys) and writes it back complete. */
    public void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve(getFileName());
        spec.load(file);
    }
}
