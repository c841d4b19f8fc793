// Stand-in (stubs/) for the Rebirth mod's RebirthConfigs: only the members the mod calls; see README.md.
package com.trrebirth.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.fml.loading.FMLPaths;
import org.jetbrains.annotations.Nullable;

/** Rebirth's settings, read once from config/trrebirth-prestige.json when that file exists. */
public final class RebirthConfigs {
    @Nullable
    private static Prestige prestige;

    private RebirthConfigs() {
    }

    public static synchronized Prestige prestige() {
        if (prestige == null) {
            Path file = FMLPaths.CONFIGDIR.get().resolve("trrebirth-prestige.json");
            prestige = new Prestige();
            if (Files.isRegularFile(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    Prestige read = new Gson().fromJson(reader, Prestige.class);
                    if (read != null) prestige = read;
                } catch (IOException | JsonParseException e) {
                    System.err.println("[Rebirth] Cannot read " + file + ": " + e.getMessage());
                }
            }
        }
        return prestige;
    }

    /** Prestige settings: whether it is on, and the bosses each prestige level requires. */
    public static final class Prestige {
        public boolean enabled = true;
        public Map<String, List<String>> bossesByPrestige = new LinkedHashMap<>();
    }
}
