package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The client mode of the start, checked through the line a second it prints. */
class ClientTest {
    private static final String[] BOSSES = {"observer", "sniper", "changeling", "analyst", "berserk", "martial_master",
            "setsuna", "noelle", "chosen_one", "flowery", "oppressor", "murderer"};
    private static final Pattern THEME = Pattern.compile("music\\.(\\w+)_awakened at ([0-9.]+)");
    private static final Pattern POSE = Pattern.compile("right arm (\\S+) ");
    private static final Pattern TURN = Pattern.compile("turned (\\S+),");
    private static final Pattern FLOWERY = Pattern.compile("entity_translucent\\[flowery\\] (\\d+)");
    /** The vertices of one Flowery body. */
    private static final int BODY = 288;

    /** A client start in a biome where no boss spawns by itself, the player in creative so bosses leave it be. */
    private static Console client() {
        Console console = new Console("--client");
        console.send("gamemode creative");
        return console;
    }

    /** The client's report lines among what the server printed. */
    private static List<String> reports(String printed) {
        return printed.lines().filter(line -> line.startsWith("[client] ") && line.contains(" frames, ")).toList();
    }

    private static String last(String printed) {
        List<String> lines = reports(printed);
        assertFalse(lines.isEmpty(), printed);
        return lines.get(lines.size() - 1);
    }

    /** Each boss is drawn through its registered renderer, with its layers and its awakened look. */
    @Test
    void everyBossIsDrawnThroughItsRenderer() throws Exception {
        try (Console console = client()) {
            assertTrue(console.all.toString().contains("[client] 21 entity renderers"), console.all::toString);
            for (String boss : BOSSES)
                console.summon("summon tensuraallthebosses:" + boss + " ~" + (boss.length() - 4) + " ~ ~6");
            String setsuna = console.list("tensuraallthebosses:setsuna").get(0)[0];
            console.send("tensuraallthebosses awaken " + setsuna + " true");
            String line = last(console.send("tick 20"));
            for (String boss : BOSSES) {
                assertTrue(line.contains(boss + " x1"), line);
                assertTrue(line.contains("[" + boss + "]") || line.contains("[" + boss + "_"), boss + ": " + line);
            }
            // Layers and the awakened texture come from the mod's renderers alone.
            assertTrue(line.contains("eyes[berserk_glow]"), line);
            assertTrue(line.contains("entity_translucent[setsuna_awakened]") && line.contains("eyes[setsuna_eyes_awakened]"), line);
            assertFalse(console.all.toString().contains("] Drawing "), console.all::toString);
        }
    }

    /** An awakened Setsuna's theme replaces the game music and fades in. */
    @Test
    void awakenedThemeIsChosenAsMusic() throws Exception {
        try (Console console = client()) {
            String setsuna = console.summon("summon tensuraallthebosses:setsuna ~10 ~ ~");
            assertTrue(last(console.send("tick 20")).endsWith("music: game music minecraft:music.game"));
            console.send("tensuraallthebosses awaken " + setsuna + " true");
            List<String> lines = reports(console.send("tick 40"));
            Matcher first = THEME.matcher(lines.get(0));
            Matcher second = THEME.matcher(lines.get(1));
            assertTrue(first.find() && second.find(), lines::toString);
            assertEquals("setsuna", first.group(1));
            assertTrue(lines.get(1).contains("(no game music)"), lines::toString);
            assertTrue(Float.parseFloat(second.group(2)) > Float.parseFloat(first.group(2)), lines::toString);
        }
    }

    /** The themes' blend: the nearer theme is the louder, and a boss beyond hearing range adds none. */
    @Test
    void themesBlendByDistanceWithinHearingRange() throws Exception {
        try (Console console = client()) {
            for (String boss : new String[] {"setsuna ~8 ~ ~", "noelle ~-45 ~ ~", "flowery ~ ~ ~110"})
                console.send("tensuraallthebosses awaken " + console.summon("summon tensuraallthebosses:" + boss) + " true");
            String line = last(console.send("tick 60"));
            Map<String, Float> volumes = new HashMap<>();
            for (Matcher theme = THEME.matcher(line); theme.find(); )
                volumes.put(theme.group(1), Float.parseFloat(theme.group(2)));
            assertEquals(Set.of("setsuna", "noelle"), volumes.keySet(), line);
            assertTrue(volumes.get("setsuna") > volumes.get("noelle"), line);
        }
    }

    /** In world_boss_arena the domain's sky, fog and HUD run; back home they stop. */
    @Test
    void worldBossDomainDrawsSkyFogAndHud() throws Exception {
        try (Console console = client()) {
            console.send("use tensuraallthebosses:world_boss_developer");
            String line = last(console.send("tick 40"));
            assertTrue(line.startsWith("[client] tensuraallthebosses:world_boss_arena: "), line);
            assertTrue(line.contains("sky by WorldBossDimensionEffects; fog rgb(0.035, 0.018, 0.065) 224-1024 SPHERE"), line);
            assertTrue(line.contains("hud: World Boss Arena | Use the World Boss Developer again to leave."), line);
            assertTrue(line.contains("world_boss_prototype x1"), line);
            console.send("use tensuraallthebosses:world_boss_developer");
            line = last(console.send("tick 40"));
            assertTrue(line.startsWith("[client] minecraft:overworld: ") && line.contains("vanilla sky; fog rgb(0.750, 0.850, 1.000) 176-192 CYLINDER"), line);
            assertFalse(line.contains("hud: World Boss"), line);
        }
    }

    /** The client's copy of Flowery keeps its flight's trail, whose afterimages are drawn beside its body. */
    @Test
    void afterimagesTrailAFlyingBoss() throws Exception {
        try (Console console = client()) {
            console.summon("summon tensuraallthebosses:flowery ~ ~ ~6");
            console.summon("summon minecraft:zombie ~16 ~ ~6");
            String printed = console.send("tick 60");
            assertTrue(reports(printed).stream().map(FLOWERY::matcher)
                    .anyMatch(batch -> batch.find() && Integer.parseInt(batch.group(1)) > BODY), printed);
        }
    }

    /** Oppressor's gravity waves are drawn with their field shader and shake the camera near them. */
    @Test
    void gravityWavesAreDrawnWithTheirShaderAndShakeTheCamera() throws Exception {
        try (Console console = client()) {
            console.send("tensuraallthebosses ability oppressor.repel");
            String printed = console.send("tick 40");
            assertTrue(reports(printed).stream().anyMatch(line -> line.contains("gravity_orb x")
                    && line.contains("shader gravity_field ") && !line.contains("camera yaw 0.0 pitch 0.0 roll 0.0")), printed);
        }
    }

    /** Struck into her last phase, Setsuna opens her domain: its shell is drawn, and inside it a close black fog. */
    @Test
    void setsunaDomainDrawsItsShellAndFog() throws Exception {
        try (Console console = BossFight.start("--client")) {
            // respawned, the player has its full health
            console.send("kill " + console.list("minecraft:player").get(0)[0] + "\ntick 1");
            String setsuna = console.summon("summon tensuraallthebosses:setsuna ~5 ~ ~");
            // struck at once from just above her last phase (792 of 2400), before she can wander off or her
            // slashes can throw the player out of the domain's 12-block reach
            console.send("data merge entity " + setsuna + " {Health:800.0f}");
            for (int i = 0; i < 8 && BossFight.health(console, "tensuraallthebosses:setsuna", setsuna) > 792; i++)
                BossFight.hit(console, "tensuraallthebosses:setsuna", setsuna);
            String printed = console.send("tick 80");
            assertTrue(reports(printed).stream().anyMatch(line -> line.contains(" tensuraallthebosses_domain_shell ")
                    && line.contains("fog rgb(0.000, 0.000, 0.000) 16-32 SPHERE")), printed);
        }
    }

    /**
     * The ability payload reaches the client, which poses the player's model, hides a concealed cast and turns
     * the body to a cast aimed away from it.
     */
    @Test
    void testAbilityPosesThePlayer() throws Exception {
        try (Console console = client()) {
            console.send("perspective third");
            double rest = arm(last(console.send("tick 20")));
            assertTrue(Math.abs(rest) < 0.2, "rest " + rest);
            console.send("tensuraallthebosses ability murderer.vanish");
            List<String> lines = reports(console.send("tick 40"));
            assertTrue(arm(lines.get(0)) < -0.5, lines::toString);
            assertFalse(lines.get(1).contains("minecraft:player/"), lines::toString);
            // A still target to the player's side: the dash aims the cast away from where the player faces.
            String zombie = console.summon("summon minecraft:zombie ~8 ~ ~");
            console.send("attribute " + zombie + " minecraft:generic.movement_speed base set 0");
            console.send("tensuraallthebosses ability setsuna.dash " + zombie);
            lines = reports(console.send("tick 40"));
            assertTrue(lines.stream().anyMatch(report -> Math.abs(turn(report)) > 10), lines::toString);
            console.send("tensuraallthebosses ability stop");
            String line = last(console.send("tick 20"));
            assertTrue(line.contains("minecraft:player/") && Math.abs(arm(line)) < 0.2 && turn(line) == 0, line);
        }
    }

    private static double arm(String line) {
        Matcher pose = POSE.matcher(line);
        assertTrue(pose.find(), line);
        return Double.parseDouble(pose.group(1));
    }

    private static double turn(String line) {
        Matcher turned = TURN.matcher(line);
        assertTrue(turned.find(), line);
        return Double.parseDouble(turned.group(1));
    }

    /** Flowery's analysis shows the mixins' placeholder values; another boss shows its own. */
    @Test
    void analysisOverlayMasksFloweryOnly() throws Exception {
        try (Console console = client()) {
            console.summon("summon tensuraallthebosses:berserk ~ ~ ~4");
            String line = last(console.send("tick 20"));
            assertTrue(line.contains("hud: Berserk | HP 6000/6000 | Armor 18 | SHP 6000 | EP 800.0K"), line);
            // Nearer, so it is the one looked at.
            console.summon("summon tensuraallthebosses:flowery ~ ~ ~2");
            line = last(console.send("tick 20"));
            assertTrue(line.contains("Flowery | HP 6000/99999 | Armor 99999 | SHP 99999 | EP 100.0K"), line);
        }
    }
}
