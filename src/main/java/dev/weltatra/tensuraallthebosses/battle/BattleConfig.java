/*
 * Holds a battle scenario read from JSON: its fighters, repetition count, seed, tick limits and
 * arena sizes. read parses a file into an instance with Gson, and validate checks it against a
 * server level. validate checks value ranges and the size of the chart data. It resolves each
 * fighter's entity id and builds a throwaway entity to confirm it is a mob that can be awakened
 * when that is asked. Fighter turns a configured id into a registry key and gives each fighter a
 * team label.
 */
package dev.weltatra.tensuraallthebosses.battle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class BattleConfig {
    /**
     * Gson builds BattleConfig through its no-argument constructor, so the field values below stay
     * in place for any keys the JSON leaves out.
     */
    public static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    public String name = "flowey-vs-oppressor";
    public List<Fighter> fighters = new ArrayList<>(List.of(new Fighter("flowery"), new Fighter("oppressor")));
    public int repetitions = 3;
    public long seed = 42L;
    public int maxTicks = 12_000;
    public int sampleTicks = 20;
    /** Ticks without damage; 120 seconds by default. */
    public int noDamageTicks = 2_400;
    public boolean stopOnNoDamage = false;
    public int arenaRadius = 80;
    public double spawnRadius = 8.0D;
    public boolean sprint = true;

    public static final class Fighter {
        public String id;
        public boolean awakened;
        public String team = "";

        public Fighter(String id) {
            this.id = id;
        }

        /**
         * Named teams get a "team:" prefix, so a team called "fighter-1" never merges with the
         * automatic label "fighter-1". A null or blank team gives the fighter at index 0 its own
         * team "fighter-1".
         */
        public String team(int index) {
            return team != null && !team.isBlank() ? "team:" + team : "fighter-" + (index + 1);
        }

        /**
         * "flowey" in any case becomes "flowery". An id without a colon gets the mod namespace,
         * e.g. "oppressor" becomes "tensuraallthebosses:oppressor". An id with a colon, such as
         * "minecraft:zombie", is used as written. A malformed id makes tryParse return null and
         * ends in the same error as an unregistered one.
         */
        public ResourceLocation entityId() {
            if (id == null || id.isBlank()) throw new IllegalArgumentException("Each fighter needs an entity id");
            String value = id.equalsIgnoreCase("flowey") ? "flowery" : id;
            ResourceLocation key = ResourceLocation.tryParse(value.contains(":") ? value
                : TensuraAllTheBosses.MODID + ":" + value);
            if (key != null && BuiltInRegistries.ENTITY_TYPE.containsKey(key)) return key;
            throw new IllegalArgumentException("Unknown entity id: " + id);
        }
    }

    /**
     * An empty file makes Gson return null, which is reported instead of being passed on; the
     * reader is closed either way.
     */
    public static BattleConfig read(Path file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            BattleConfig config = JSON.fromJson(reader, BattleConfig.class);
            if (config == null) throw new IllegalArgumentException("Empty battle config: " + file);
            return config;
        }
    }

    public void validate(ServerLevel level) {
        if (name == null || name.isBlank()) throw new IllegalArgumentException("Scenario needs a name");
        if (fighters == null || fighters.size() < 2 || fighters.size() > 64)
            throw new IllegalArgumentException("Use 2 to 64 fighters");
        if (repetitions < 1 || repetitions > 100)
            throw new IllegalArgumentException("repetitions must be 1..100");
        if (maxTicks < 20 || maxTicks > 72_000)
            throw new IllegalArgumentException("maxTicks must be 20..72000");
        if (sampleTicks < 1 || sampleTicks > maxTicks)
            throw new IllegalArgumentException("Invalid sampleTicks");
        // Counts maxTicks/sampleTicks plus three samples per fighter per repetition; the defaults
        // give (12000/20 + 3) × 2 × 3 = 3618.
        long reportSamples = ((long) maxTicks / sampleTicks + 3L) * fighters.size() * repetitions;
        if (reportSamples > 250_000L)
            throw new IllegalArgumentException("Scenario exceeds 250000 chart samples; increase sampleTicks or reduce fighters/repetitions/duration");
        if (noDamageTicks < 20 || noDamageTicks > 72_000)
            throw new IllegalArgumentException("Invalid noDamageTicks");
        if (arenaRadius < 32 || arenaRadius > 160)
            throw new IllegalArgumentException("arenaRadius must be 32..160");
        // NaN fails neither comparison, so isFinite is what rejects it. With the default
        // arenaRadius of 80 the limit is 40.
        if (!Double.isFinite(spawnRadius) || spawnRadius < 2.0D || spawnRadius > arenaRadius / 2.0D)
            throw new IllegalArgumentException("spawnRadius must be 2..arenaRadius/2");
        HashSet<String> teams = new HashSet<>();
        for (int i = 0; i < fighters.size(); i++) {
            Fighter spec = fighters.get(i);
            if (spec == null) throw new IllegalArgumentException("Null fighter");
            // entityId throws for unknown ids before create runs. If create returns null, the
            // instanceof check below reports the fighter as not a mob.
            Entity entity = BuiltInRegistries.ENTITY_TYPE
                .get(spec.entityId()).create(level);
            if (!(entity instanceof Mob)) throw new IllegalArgumentException(spec.id + " is not a mob");
            if (spec.awakened && (!(entity instanceof AwakenableBoss boss) || !boss.canAwaken()))
                throw new IllegalArgumentException(spec.id + " does not support awakening");
            teams.add(spec.team(i));
            // The probe entity is never added to the level; discard only drops it.
            entity.discard();
        }
        // Fighters without a team each count as their own team, so two such fighters pass. Giving
        // every fighter the same team fails here.
        if (teams.size() < 2) throw new IllegalArgumentException("At least two opposing teams are required");
    }
}
