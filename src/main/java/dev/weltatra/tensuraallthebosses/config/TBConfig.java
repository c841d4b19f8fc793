/*
 * Declares every boss's tunable settings as NeoForge ModConfigSpec handles and builds them into
 * one spec inside a single static initializer. One ModConfigSpec.Builder first takes a dialogue
 * section, then one section per boss. For each section it pushes the name, defines that boss's
 * entries and pops before the next. Each boss section starts with a BossSpawnConfig made from the
 * same open builder. Health, damage multiplier, per-hit cap and skill drop entries follow, then
 * boss-specific extras. The rest of the mod reads the public static final handles, and SPEC is
 * assigned last, from build(), once every entry exists.
 */
package dev.weltatra.tensuraallthebosses.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All tunables for every boss.
 */
public final class TBConfig {
    /**
     * Private and empty, so no code outside this class can create an instance, and every member
     * here is static.
     */
    private TBConfig() {}

    /**
     * Assigned only after the final pop at the end of the static block, so it covers every entry
     * below. The handle fields reflect a config file only once this spec is loaded.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Both chat chances are percentages on a 0 to 100 scale, unlike the per-hit caps below, which
     * are fractions from 0.001 to 1. Routine chat defaults to 0, so it stays off until raised,
     * while awakening chat defaults to 100.
     */
    public static final ModConfigSpec.DoubleValue CHAT_CHANCE;
    public static final ModConfigSpec.DoubleValue AWAKENING_CHAT_CHANCE;

    // --- The Observer ---
    public static final BossSpawnConfig OBSERVER_SPAWNING;
    /**
     * Every boss block repeats the same four core handles in the same order: max health, damage
     * multiplier, per-hit cap and skill drop chance. Their keys have the same name in every
     * section, which is legal only because each sits under its own pushed section. Two entries
     * with one key inside a single section would collide.
     */
    public static final ModConfigSpec.DoubleValue OBSERVER_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue OBSERVER_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue OBSERVER_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue OBSERVER_SKILL_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue OBSERVER_HUNT_RADIUS;
    /**
     * Counted in game ticks at Minecraft's standard 20 per second, so the default 400 is twenty
     * seconds of study and the floor of 20 is one second.
     */
    public static final ModConfigSpec.IntValue OBSERVER_AWAKEN_STUDY_TICKS;

    // --- The Sniper ---
    public static final BossSpawnConfig SNIPER_SPAWNING;
    public static final ModConfigSpec.DoubleValue SNIPER_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue SNIPER_DAMAGE_MULTIPLIER;
    /**
     * At the defaults, 0.06 of 2400 caps a hit at 144 health. With Deadeye's doubled pool of 4800,
     * the same fraction allows 288.
     */
    public static final ModConfigSpec.DoubleValue SNIPER_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue SNIPER_SKILL_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue SNIPER_HUNT_RADIUS;
    public static final ModConfigSpec.DoubleValue SNIPER_AWAKEN_KILL_DISTANCE;
    /**
     * Bounded below by 1.0, so the reload window can only raise incoming damage. At the defaults,
     * a 100 damage hit becomes 135 and stays under the 144 cap, while a 120 hit becomes 162 and is
     * cut to 144.
     */
    public static final ModConfigSpec.DoubleValue SNIPER_RELOAD_DAMAGE_MULTIPLIER;
    /**
     * A count of hits, not ticks. Its floor of 1 keeps a zero-hit setting out of range.
     */
    public static final ModConfigSpec.IntValue SNIPER_AWAKEN_HITS;
    public static final ModConfigSpec.DoubleValue SNIPER_ESCAPE_DISTANCE;
    /**
     * Lifetime in ticks between 20 and 400, so the default 80 is four seconds.
     */
    public static final ModConfigSpec.IntValue SNIPER_SMOKE_TICKS;

    // --- The Martial Master ---
    public static final BossSpawnConfig MARTIAL_MASTER_SPAWNING;
    public static final ModConfigSpec.DoubleValue MARTIAL_MASTER_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue MARTIAL_MASTER_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue MARTIAL_MASTER_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue MARTIAL_MASTER_SKILL_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue MARTIAL_MASTER_HUNT_RADIUS;
    /**
     * Counted strikes from 1 to 10_000, with a default of 24.
     */
    public static final ModConfigSpec.IntValue MARTIAL_MASTER_AWAKEN_HITS;

    // --- The Changeling ---
    public static final BossSpawnConfig CHANGELING_SPAWNING;
    public static final ModConfigSpec.DoubleValue CHANGELING_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue CHANGELING_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue CHANGELING_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue CHANGELING_SKILL_DROP_CHANCE;
    /**
     * Clone count is bounded from 1 to 6. Lifetime runs from 20 to 1200 ticks, and the default 240
     * ticks is twelve seconds.
     */
    public static final ModConfigSpec.IntValue CHANGELING_CLONE_LIMIT;
    public static final ModConfigSpec.IntValue CHANGELING_CLONE_LIFETIME;

    // --- The Chosen One ---
    public static final BossSpawnConfig CHOSEN_ONE_SPAWNING;
    public static final ModConfigSpec.DoubleValue CHOSEN_ONE_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue CHOSEN_ONE_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue CHOSEN_ONE_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue CHOSEN_ONE_SKILL_DROP_CHANCE;
    /**
     * The minimum of 1.0 keeps this multiplier from lowering damage. At the default 1.75, a 40
     * damage hit becomes 70 against a majin target.
     */
    public static final ModConfigSpec.DoubleValue CHOSEN_ONE_MAJIN_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue CHOSEN_ONE_NATURAL_SPAWN;
    /**
     * Defines no entry of its own. It holds the same handle object as CHOSEN_ONE_SPAWNING.rarity,
     * so both names read one value.
     */
    public static final ModConfigSpec.IntValue CHOSEN_ONE_SPAWN_RARITY;
    /**
     * Counted kills from 1 to 10_000, with a default of 3.
     */
    public static final ModConfigSpec.IntValue CHOSEN_ONE_RAID_KILLS;

    // --- Berserk ---
    public static final BossSpawnConfig BERSERK_SPAWNING;
    public static final ModConfigSpec.DoubleValue BERSERK_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue BERSERK_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue BERSERK_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue BERSERK_SKILL_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue BERSERK_HUNT_RADIUS;
    /**
     * Its lower bound of 1.45 matches the full-health base size stated in the entry's text.
     */
    public static final ModConfigSpec.DoubleValue BERSERK_MAX_SCALE;
    public static final ModConfigSpec.IntValue BERSERK_AWAKEN_RAGE_TICKS;

    // --- Analyst ---
    public static final BossSpawnConfig ANALYST_SPAWNING;
    public static final ModConfigSpec.DoubleValue ANALYST_MAX_HEALTH;
    /**
     * The only damage multiplier here whose default is below 1, at 0.65.
     */
    public static final ModConfigSpec.DoubleValue ANALYST_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ANALYST_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue ANALYST_SKILL_DROP_CHANCE;

    // --- Setsuna ---
    public static final BossSpawnConfig SETSUNA_SPAWNING;
    public static final ModConfigSpec.DoubleValue SETSUNA_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue SETSUNA_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue SETSUNA_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue SETSUNA_SKILL_DROP_CHANCE;
    /**
     * Boolean switches are made with define() rather than defineInRange(), so they carry a default
     * but no bounds.
     */
    public static final ModConfigSpec.BooleanValue SETSUNA_NATURAL_SPAWN;
    public static final ModConfigSpec.DoubleValue SETSUNA_PROVOKE_RADIUS;
    public static final ModConfigSpec.BooleanValue SETSUNA_HUNTS_VILLAGERS;
    public static final ModConfigSpec.BooleanValue SETSUNA_CUTS_TERRAIN;

    // --- Noelle ---
    public static final BossSpawnConfig NOELLE_SPAWNING;
    public static final ModConfigSpec.DoubleValue NOELLE_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue NOELLE_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue NOELLE_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue NOELLE_SKILL_DROP_CHANCE;

    // --- Flowery ---
    public static final BossSpawnConfig FLOWERY_SPAWNING;
    public static final ModConfigSpec.DoubleValue FLOWERY_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue FLOWERY_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue FLOWERY_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue FLOWERY_SKILL_DROP_CHANCE;

    // --- The Oppressor ---
    public static final BossSpawnConfig OPPRESSOR_SPAWNING;
    public static final ModConfigSpec.DoubleValue OPPRESSOR_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue OPPRESSOR_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue OPPRESSOR_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue OPPRESSOR_SKILL_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue OPPRESSOR_HUNT_RADIUS;
    /**
     * Like the other booleans, a plain on/off switch with no range.
     */
    public static final ModConfigSpec.BooleanValue OPPRESSOR_CRATERS;

    // --- The Murderer ---
    public static final BossSpawnConfig MURDERER_SPAWNING;
    public static final ModConfigSpec.DoubleValue MURDERER_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue MURDERER_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue MURDERER_MAX_DAMAGE_PER_HIT;
    public static final ModConfigSpec.DoubleValue MURDERER_SKILL_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue MURDERER_HUNT_RADIUS;
    /**
     * Counted kills from 1 to 100_000, the widest count bound in the class.
     */
    public static final ModConfigSpec.IntValue MURDERER_AWAKEN_KILLS;

    static {
        // One builder serves the whole class. Each push must be matched by a pop before the next
        // section, or every later boss's entries would nest under the wrong path.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Dialogue comes first and is the only section without a BossSpawnConfig.
        b.push("dialogue");
        CHAT_CHANCE = b
                .comment("Chance (0-100) to send each routine boss chat line, including combat, phase and death lines. 0 disables them. Audio clips and music are unaffected.")
                .defineInRange("chatChance", 0.0, 0.0, 100.0);
        AWAKENING_CHAT_CHANCE = b
                .comment("Chance (0-100) to send each boss awakening chat line, independently of chatChance. 0 disables awakening chat too. Audio clips and music are unaffected.")
                .defineInRange("awakeningChatChance", 100.0, 0.0, 100.0);
        b.pop();

        b.push("observer");
        // BossSpawnConfig gets the builder while the observer section is open, so any entries it
        // defines land under observer. It takes two biome lists, three integers and an optional
        // SpawnTime. In the lists, a leading # marks a biome tag rather than a single biome ID.
        // Calls here pass DAY, NIGHT or nothing for the last argument.
        OBSERVER_SPAWNING = new BossSpawnConfig(b, List.of("minecraft:plains", "minecraft:sunflower_plains", "minecraft:meadow"),
                List.of("minecraft:meadow"), 3, 2, 60, BossSpawnConfig.SpawnTime.DAY);
        // maxHealth ranges from 1 to 10_000_000 in every boss section. Only the default differs.
        OBSERVER_MAX_HEALTH = b.comment("Lower-tier Observer health. Seer has 1.25x this and preserves wounds.")
                .defineInRange("maxHealth", 800.0, 1.0, 10_000_000.0);
        OBSERVER_DAMAGE_MULTIPLIER = b.comment("All palms, sightline and forecast damage. No resistance or barrier bypass.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        OBSERVER_MAX_DAMAGE_PER_HIT = b.comment("Post-defense hit cap, including stagger amplification. Administrative damage bypasses it. 1 disables it outside stagger.")
                .defineInRange("maxDamagePerHit", 0.25, 0.001, 1.0);
        OBSERVER_SKILL_DROP_CHANCE = b
                .comment("Player kill chance to learn retained Observer and awakened Seer.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        // Defined without .comment(), so unlike most entries it carries no description of its own.
        OBSERVER_HUNT_RADIUS = b.defineInRange("huntRadius", 8.0, 0.0, 32.0);
        // Bounded between 20 and 100_000 ticks.
        OBSERVER_AWAKEN_STUDY_TICKS = b.comment(
                        "Visible combat ticks studying the same opponent before awakening below half HP. Losing sight for over 60 ticks resets progress.")
                .defineInRange("awakenStudyTicks", 400, 20, 100_000);
        b.pop();

        b.push("sniper");
        // Omits the SpawnTime argument, as do the berserk, analyst, setsuna, noelle, flowery and
        // oppressor calls.
        SNIPER_SPAWNING = new BossSpawnConfig(b,
                List.of("#minecraft:is_taiga", "minecraft:wooded_badlands"),
                List.of("minecraft:old_growth_pine_taiga"), 4, 0, 80);
        SNIPER_MAX_HEALTH = b.comment("Base Sniper health. Deadeye has 2x this and refills on awakening.")
                .defineInRange("maxHealth", 2400.0, 1.0, 10_000_000.0);
        SNIPER_DAMAGE_MULTIPLIER = b.comment("All rifle, warp, spear, shove and grenade damage. No resistance or barrier bypass.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        SNIPER_MAX_DAMAGE_PER_HIT = b.comment("Post-defense hit cap as a fraction of max health, applied after reload amplification. Administrative damage bypasses it.")
                .defineInRange("maxDamagePerHit", 0.06, 0.001, 1.0);
        SNIPER_SKILL_DROP_CHANCE = b
                .comment("Player kill chance to learn retained Thrower and awakened Sniper.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        // Bounded from 0 to 64 blocks, twice the 32-block ceiling of the observer and martial
        // master hunt radii.
        SNIPER_HUNT_RADIUS = b.comment("Survival players within this many blocks are hunted.")
                .defineInRange("huntRadius", 32.0, 0.0, 64.0);
        SNIPER_AWAKEN_HITS = b.comment("Consecutive rifle/warp hits without taking damage that awaken Deadeye.")
                .defineInRange("awakenConsecutiveHits", 8, 1, 10_000);
        // Measured in blocks from 1 to 256, with a default of 40.
        SNIPER_AWAKEN_KILL_DISTANCE = b.comment("A kill from at least this many blocks also awakens Deadeye.")
                .defineInRange("awakenKillDistance", 40.0, 1.0, 256.0);
        SNIPER_RELOAD_DAMAGE_MULTIPLIER = b.comment("Incoming damage multiplier during the Focus-break reload, before the per-hit cap.")
                .defineInRange("reloadDamageMultiplier", 1.35, 1.0, 10.0);
        // Bounded from 0 to 20 blocks, default 8.
        SNIPER_ESCAPE_DISTANCE = b.comment("An enemy this close makes the Sniper use smoke, grapple or caltrop escapes. Air Shove keeps its own 3-block priority.")
                .defineInRange("escapeDistance", 8.0, 0.0, 20.0);
        // The default 80 ticks is four seconds, and the bounds run from one second to twenty.
        SNIPER_SMOKE_TICKS = b.comment("Smoke bomb cloud lifetime in ticks. Mobs locked on to the Sniper lose that lock during the first 40 ticks.")
                .defineInRange("smokeTicks", 80, 20, 400);
        b.pop();

        b.push("martialMaster");
        MARTIAL_MASTER_SPAWNING = new BossSpawnConfig(b, List.of("minecraft:plains", "#minecraft:is_savanna", "minecraft:meadow"),
                List.of("minecraft:meadow"), 3, 4, 60, BossSpawnConfig.SpawnTime.DAY);
        MARTIAL_MASTER_MAX_HEALTH = b.comment("Lower-tier unarmed boss HP. Fighter has 1.25x this and preserves wounds.")
                .defineInRange("maxHealth", 1200.0, 1.0, 10_000_000.0);
        MARTIAL_MASTER_DAMAGE_MULTIPLIER = b.comment("All melee and real Battlewill damage. Physical nullifications remain effective.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        MARTIAL_MASTER_MAX_DAMAGE_PER_HIT = b.comment("Post-defense physical hit cap. Administrative damage bypasses it. 1 disables the cap.")
                .defineInRange("maxDamagePerHit", 0.20, 0.001, 1.0);
        MARTIAL_MASTER_SKILL_DROP_CHANCE = b
                .comment("Player kill chance to learn retained Martial Master and awakened Fighter.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        // Like the observer's huntRadius, defined without a description.
        MARTIAL_MASTER_HUNT_RADIUS = b.defineInRange("huntRadius", 10.0, 0.0, 32.0);
        // Bounded from 1 to 10_000 strikes.
        MARTIAL_MASTER_AWAKEN_HITS = b.comment("Successful physical strikes required to awaken while fighting below half HP.")
                .defineInRange("awakenHits", 24, 1, 10_000);
        b.pop();

        b.push("changeling");
        CHANGELING_SPAWNING = new BossSpawnConfig(b,
                List.of("#minecraft:is_forest", "minecraft:swamp", "minecraft:mangrove_swamp"),
                List.of("minecraft:dark_forest"), 4, 0, 100, BossSpawnConfig.SpawnTime.NIGHT);
        // At the default 1600, the stated 25% awakened bonus gives 2000 before any copying changes
        // the pool.
        CHANGELING_MAX_HEALTH = b.comment("Health before copying. Shapeshifting copies the attacker's maximum health and preserves the current percentage. Awakened adds 25%.")
                .defineInRange("maxHealth", 1600.0, 1.0, 10_000_000.0);
        CHANGELING_DAMAGE_MULTIPLIER = b.comment("All mirrored melee, native skills, special boss attacks and Tensura spell damage.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        // At the default 0.12 of 1600, one physical hit removes at most 192 health.
        CHANGELING_MAX_DAMAGE_PER_HIT = b.comment("Largest single physical hit after defenses, as a fraction of max health. Administrative damage bypasses the cap.")
                .defineInRange("maxDamagePerHit", 0.12, 0.001, 1.0);
        CHANGELING_SKILL_DROP_CHANCE = b
                .comment("Player kill chance to learn retained Reflector and, after awakening, Reverser. Copied skills and equipment never drop.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        CHANGELING_CLONE_LIMIT = b
                .comment("Maximum simultaneous one-hit copies. Clones cannot summon more clones.")
                .defineInRange("cloneLimit", 3, 1, 6);
        CHANGELING_CLONE_LIFETIME = b
                .comment("Clone lifetime in ticks, also ended by owner death or removal.")
                .defineInRange("cloneLifetime", 240, 20, 1200);
        b.pop();

        b.push("chosenOne");
        // Passes empty biome lists and 0 as the first integer. The section still gets a
        // BossSpawnConfig, whose rarity handle is reused below.
        CHOSEN_ONE_SPAWNING = new BossSpawnConfig(b, List.of(), List.of(), 0, 1, 80, BossSpawnConfig.SpawnTime.DAY);
        // At the default 4200, the awakened form's 1.8x gives 7560.
        CHOSEN_ONE_MAX_HEALTH = b.comment("Base health; awakened form has 1.8x this.")
                .defineInRange("maxHealth", 4200.0, 1.0, 10_000_000.0);
        CHOSEN_ONE_DAMAGE_MULTIPLIER = b.comment("All sword, rite and Tensura spell damage.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        // At the default 0.08 of 4200, a hit is capped at 336.
        CHOSEN_ONE_MAX_DAMAGE_PER_HIT = b.comment("Hit cap after guard/stagger adjustment. Administrative damage bypasses it.")
                .defineInRange("maxDamagePerHit", 0.08, 0.001, 1.0);
        CHOSEN_ONE_SKILL_DROP_CHANCE = b.comment("Player kill chance to learn retained Chosen One and awakened Guardian.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        CHOSEN_ONE_MAJIN_MULTIPLIER = b.comment("Extra damage to Tensura majin alignment, including players.")
                .defineInRange("majinDamageMultiplier", 1.75, 1.0, 100.0);
        // Same key as setsuna's naturalSpawn, allowed because each sits in its own section.
        CHOSEN_ONE_NATURAL_SPAWN = b.comment("Legacy master switch. Both this and spawning.enabled must be true for natural spawns.")
                .define("naturalSpawn", true);
        // Reads the rarity field of the spawn config built at the start of this section. Java
        // requires CHOSEN_ONE_SPAWNING to be assigned before this line, since a blank final cannot
        // be read by simple name before its assignment.
        CHOSEN_ONE_SPAWN_RARITY = CHOSEN_ONE_SPAWNING.rarity;
        // Bounded from 1 to 10_000 kills, default 3.
        CHOSEN_ONE_RAID_KILLS = b.comment("Pillagers personally killed in the same victorious raid to awaken nearby. Loss/expiry clears progress.")
                .defineInRange("raidKills", 3, 1, 10_000);
        b.pop();

        b.push("berserk");
        // Uses biome tags for the main list and a single biome in the second list.
        BERSERK_SPAWNING = new BossSpawnConfig(b,
                List.of("#minecraft:is_badlands", "#minecraft:is_savanna"),
                List.of("minecraft:eroded_badlands"), 4, 0, 120);
        // At the default 6000, the evolved form's 1.5x gives 9000.
        BERSERK_MAX_HEALTH = b
                .comment("Berserker's base health. Evolved form has 1.5x this, preserving the health percentage.")
                .defineInRange("maxHealth", 6000.0, 1.0, 10_000_000.0);
        BERSERK_DAMAGE_MULTIPLIER = b
                .comment("Multiplier for all physical attacks, including health-share damage.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        // At the default 0.12 of 6000, one hit removes at most 720 health.
        BERSERK_MAX_DAMAGE_PER_HIT = b
                .comment("Largest single hit as a fraction of max health, applied after recovery vulnerability. 1 disables the cap.")
                .defineInRange("maxDamagePerHit", 0.12, 0.001, 1.0);
        BERSERK_SKILL_DROP_CHANCE = b
                .comment("Chance (0-100) to learn retained Berserk and, when evolved, Berserker on a player kill.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        // Bounded from 0 to 48 blocks, default 20.
        BERSERK_HUNT_RADIUS = b
                .comment("Radius in which survival players provoke the brute.")
                .defineInRange("huntRadius", 20.0, 0.0, 48.0);
        // With the default 2.8 and the 0.35 the entry's text adds for the evolved form, the
        // evolved peak is 3.15.
        BERSERK_MAX_SCALE = b
                .comment("Maximum wounded base-form size. Evolved form is another 0.35 larger. Full-health base size is 1.45.")
                .defineInRange("maxScale", 2.8, 1.45, 5.0);
        // The default 200 ticks is ten seconds, and the upper bound of 72_000 ticks is one hour.
        BERSERK_AWAKEN_RAGE_TICKS = b
                .comment("Continuous combat ticks at or below 25% health needed to evolve and gain Berserker.")
                .defineInRange("awakenRageTicks", 200, 20, 72_000);
        b.pop();

        b.push("analyst");
        ANALYST_SPAWNING = new BossSpawnConfig(b, List.of("#minecraft:is_forest"),
                List.of("minecraft:dark_forest"), 4, 0, 80);
        // At the default 1000, the awakened 1.25x gives 1250.
        ANALYST_MAX_HEALTH = b.comment("Analyst's base health. Awakened Analyst has 1.25x this.")
                .defineInRange("maxHealth", 1000.0, 1.0, 10_000_000.0);
        ANALYST_DAMAGE_MULTIPLIER = b
                .comment("Multiplier for Analyst's Tensura spell damage.")
                .defineInRange("damageMultiplier", 0.65, 0.0, 1000.0);
        // At the default 0.12 of 1000, a hit is capped at 120.
        ANALYST_MAX_DAMAGE_PER_HIT = b
                .comment("Largest single hit as a fraction of max health. 1 disables the cap.")
                .defineInRange("maxDamagePerHit", 0.12, 0.001, 1.0);
        ANALYST_SKILL_DROP_CHANCE = b
                .comment("Chance (0-100) to learn Analyst after killing this boss, if it still holds the unique skill.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        b.pop();

        b.push("setsuna");
        // Its first list is a single tag from the tensura namespace rather than a vanilla biome
        // tag.
        SETSUNA_SPAWNING = new BossSpawnConfig(b, List.of("#tensura:otherworlder_spawn"),
                List.of("minecraft:cherry_grove", "minecraft:bamboo_jungle"), 3, 0, 100);
        SETSUNA_MAX_HEALTH = b.comment("Max health of Setsuna, the Absolute Severer.")
                .defineInRange("maxHealth", 2400.0, 1.0, 10_000_000.0);
        SETSUNA_DAMAGE_MULTIPLIER = b
                .comment("Multiplier applied to every attack Setsuna makes (slashes, dashes, domain).")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        // Passes two strings to comment(), which the builder keeps as separate comment lines. At
        // the defaults, 0.06 of 2400 caps one hit at 144.
        SETSUNA_MAX_DAMAGE_PER_HIT = b
                .comment("The most a single hit can take off Setsuna, as a fraction of max health. Keeps the fight from ending in one blow.",
                        "1.0 disables the cap.")
                .defineInRange("maxDamagePerHit", 0.06, 0.001, 1.0);
        SETSUNA_SKILL_DROP_CHANCE = b
                .comment("Chance (0-100) that the player who kills Setsuna learns Absolute Severance, if Setsuna still holds it.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        SETSUNA_NATURAL_SPAWN = b.comment("Legacy master switch. Both this and spawning.enabled must be true for natural spawns.")
                .define("naturalSpawn", true);
        // Bounded from 0 to 64 blocks, default 12.
        SETSUNA_PROVOKE_RADIUS = b
                .comment("Players closer than this get noticed and attacked. Players further away are ignored unless they strike first.")
                .defineInRange("provokeRadius", 12.0, 0.0, 64.0);
        // Defaults to false.
        SETSUNA_HUNTS_VILLAGERS = b
                .comment("Whether Setsuna hunts non-humanoid NPCs along with every other mob. Humanoids, villagers included, are always hunted.")
                .define("huntsVillagers", false);
        // Defaults to false. The key is cutsTerrain, matching the field name.
        SETSUNA_CUTS_TERRAIN = b
                .comment("Whether Setsuna's slashes cut through soft blocks (leaves, plants, dirt, wood). Also requires BossBlockDamage and mobGriefing.")
                .define("cutsTerrain", false);
        b.pop();

        b.push("noelle");
        NOELLE_SPAWNING = new BossSpawnConfig(b, List.of("minecraft:snowy_plains", "minecraft:snowy_taiga",
                "minecraft:ice_spikes", "minecraft:frozen_peaks"), List.of("minecraft:ice_spikes"), 4, 0, 80);
        // At the default 1600, the Frozen Icemage form's 1.5x gives 2400.
        NOELLE_MAX_HEALTH = b.comment("Max health of Noelle. The Frozen Icemage form has 1.5x this.")
                .defineInRange("maxHealth", 1600.0, 1.0, 10_000_000.0);
        NOELLE_DAMAGE_MULTIPLIER = b
                .comment("Multiplier applied to Noelle's own ice attacks (spikes, rings, hail, the pillar). Tensura spells she casts are unaffected.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        // At the defaults, 0.07 of 1600 caps a hit at 112. Applied to the Frozen Icemage's 2400,
        // the same fraction allows 168.
        NOELLE_MAX_DAMAGE_PER_HIT = b
                .comment("The most a single hit can take off Noelle, as a fraction of max health. 1.0 disables the cap.")
                .defineInRange("maxDamagePerHit", 0.07, 0.001, 1.0);
        NOELLE_SKILL_DROP_CHANCE = b
                .comment("Chance (0-100) that the player who kills Noelle learns Snowgrave.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        b.pop();

        b.push("flowery");
        // The main list is the broad overworld tag rather than specific biomes.
        FLOWERY_SPAWNING = new BossSpawnConfig(b, List.of("#minecraft:is_overworld"),
                List.of("minecraft:flower_forest"), 8, 8, 80);
        FLOWERY_MAX_HEALTH = b.comment("Max health of Flowery.")
                .defineInRange("maxHealth", 6000.0, 1.0, 10_000_000.0);
        FLOWERY_DAMAGE_MULTIPLIER = b
                .comment("Multiplier applied to Flowery's punches, souls, and lasers. Tensura spells they cast are unaffected.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        // At the defaults, 0.05 of 6000 caps a hit at 300.
        FLOWERY_MAX_DAMAGE_PER_HIT = b
                .comment("The most a single hit can take off Flowery, as a fraction of max health. 1.0 disables the cap.")
                .defineInRange("maxDamagePerHit", 0.05, 0.001, 1.0);
        FLOWERY_SKILL_DROP_CHANCE = b
                .comment("Chance (0-100) that the player who kills Flowery learns each of Falsifier and Unyielding.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        b.pop();

        b.push("oppressor");
        OPPRESSOR_SPAWNING = new BossSpawnConfig(b, List.of("#minecraft:is_mountain"),
                List.of("minecraft:stony_peaks"), 4, 0, 100);
        // At the default 5000, the awakened 1.25x gives 6250.
        OPPRESSOR_MAX_HEALTH = b
                .comment("Max health of the Oppressor. The awakened form has 1.25x this.")
                .defineInRange("maxHealth", 5000.0, 1.0, 10_000_000.0);
        OPPRESSOR_DAMAGE_MULTIPLIER = b
                .comment("Multiplier applied to the Oppressor's techniques (Repel, Blue, Red, throws and wall impacts, wells, Hollow Purple). Tensura spells he casts are unaffected.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        // At the defaults, 0.05 of 5000 caps a hit at 250, and 312.5 once the pool grows to 6250.
        OPPRESSOR_MAX_DAMAGE_PER_HIT = b
                .comment("The most a single hit can take off the Oppressor, as a fraction of max health. 1.0 disables the cap.")
                .defineInRange("maxDamagePerHit", 0.05, 0.001, 1.0);
        OPPRESSOR_SKILL_DROP_CHANCE = b
                .comment("Chance (0-100) that the player who kills the Oppressor learns the Oppressor unique skill.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        // Another two-line comment. The range runs from 0 to 64 blocks, default 24.
        OPPRESSOR_HUNT_RADIUS = b.comment(
                        "How far he looks for things to hunt on sight: monsters, majins (players included), and Setsuna.",
                        "Everything else, ordinary players included, is only fought once it strikes him.")
                .defineInRange("huntRadius", 24.0, 0.0, 64.0);
        // The key written to the file is impactCraters, which differs from the field name
        // OPPRESSOR_CRATERS. Search by key when matching file entries to code.
        OPPRESSOR_CRATERS = b
                .comment("Whether bodies he throws into walls and floors break soft blocks around the impact. Also requires BossBlockDamage and mobGriefing.")
                .define("impactCraters", false);
        b.pop();

        b.push("murderer");
        // One of the three NIGHT bosses, alongside the changeling.
        MURDERER_SPAWNING = new BossSpawnConfig(b,
                List.of("minecraft:dark_forest", "minecraft:swamp", "minecraft:mangrove_swamp"),
                List.of("minecraft:dark_forest"), 4, 2, 120, BossSpawnConfig.SpawnTime.NIGHT);
        // At the default 2200, the awakened pool is 4400.
        MURDERER_MAX_HEALTH = b.comment("Base max health. Awakened Murderer has twice this.")
                .defineInRange("maxHealth", 2200.0, 1.0, 10_000_000.0);
        MURDERER_DAMAGE_MULTIPLIER = b
                .comment("Multiplier for knives, backstabs, lunges, and clone attacks.")
                .defineInRange("damageMultiplier", 1.0, 0.0, 1000.0);
        // At the defaults, 0.07 of 2200 caps a hit at 154, and 308 once awakened doubles the pool.
        MURDERER_MAX_DAMAGE_PER_HIT = b
                .comment("Largest single hit as a fraction of max health. 1 disables the cap.")
                .defineInRange("maxDamagePerHit", 0.07, 0.001, 1.0);
        MURDERER_SKILL_DROP_CHANCE = b
                .comment("Chance (0-100) to learn Murderer when killing the real boss, if it still holds the skill.")
                .defineInRange("skillDropChance", 0.0, 0.0, 100.0);
        // Bounded from 0 to 48 blocks, default 16.
        MURDERER_HUNT_RADIUS = b
                .comment("Distance at which Murderer hunts survival players on sight.")
                .defineInRange("huntRadius", 16.0, 0.0, 48.0);
        MURDERER_AWAKEN_KILLS = b
                .comment("Player, villager or illager kills needed to awaken while alive. Health and death never trigger awakening.")
                .defineInRange("awakenKills", 30, 1, 100_000);
        b.pop();

        // build() runs after the final pop, so the spec includes every section above. Any define
        // placed after this line would be missing from SPEC.
        SPEC = b.build();
    }
}
