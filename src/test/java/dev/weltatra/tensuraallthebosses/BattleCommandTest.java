/*
 * Runs the battle command end to end against a server console: a configured two-round battle, the
 * auto mode that runs a suite file and stops the server, and the input refusals. Results are read
 * back from the directory the command prints after "Reports: ", parsing each round's summary,
 * health CSV and event log, the overall summary and the HTML page with Gson. VERDICTS lists the
 * outcomes a round may end with by itself; a round cut short by battle stop reports STOPPED
 * instead.
 */
package dev.weltatra.tensuraallthebosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class BattleCommandTest {
    /**
     * Captures the report directory from a reply, up to the first whitespace after "Reports: ".
     */
    private static final Pattern REPORTS = Pattern.compile("Reports: (\\S+)");
    private static final List<String> VERDICTS = List.of("VICTORY", "DRAW", "TIMEOUT");

    /** Battle start runs short rounds (from the battle config) to verdicts and writes each round's reports, the summary and the HTML report. */
    @Test
    void battleRunsRoundsAndWritesReports() throws Exception {
        try (Console console = BossFight.start()) {
            // Written into the console's own directory before the start, so the command picks up
            // two repetitions of at most 100 ticks each, sampled every 10 ticks.
            Path config = console.dir.resolve("config/tensuraallthebosses/battle.json");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "{\"repetitions\": 2, \"maxTicks\": 100, \"sampleTicks\": 10}");
            assertTrue(console.send("tensuraallthebosses battle start setsuna,noelle")
                    .contains("Boss battle started. Round 1/2, tick 0/100"), console.all::toString);
            // The fighters spawn after 40 ticks of warmup, then the round's ticks count.
            console.send("tick 60");
            // After 60 ticks, 40 went to warmup, so about 20 counted ticks should show; the test
            // only requires a count above 0.
            Matcher status = Pattern.compile("Round 1/2, tick (\\d+)/100").matcher(console.send("tensuraallthebosses battle status"));
            assertTrue(status.find() && Integer.parseInt(status.group(1)) > 0, console.all::toString);
            String arena = console.send("list");
            // Each fighter must be listed after the boss_arena id, showing both spawned there.
            assertTrue(arena.contains("tensuraallthebosses:boss_arena tensuraallthebosses:setsuna ")
                    && arena.contains("tensuraallthebosses:boss_arena tensuraallthebosses:noelle "), arena);
            // 300 more ticks leave room for the rest of both rounds at up to 100 counted ticks
            // each; the reply to the tick that ends the battle carries the Reports line.
            Matcher done = REPORTS.matcher(console.send("tick 300"));
            assertTrue(done.find(), console.all::toString);
            Path reports = Path.of(done.group(1));
            for (int round = 1; round <= 2; round++) {
                JsonObject summary = json(reports.resolve("round-" + round + "-summary.json"));
                assertTrue(VERDICTS.contains(summary.get("outcome").getAsString()), summary::toString);
                // A round never counts past maxTicks, even when it ends in TIMEOUT.
                assertTrue(summary.get("ticks").getAsInt() <= 100, summary::toString);
                // Fighter labels pair roster position with the id, so setsuna, named first in the
                // roster, is F1.
                assertEquals("F1:setsuna", summary.getAsJsonArray("fighters").get(0).getAsJsonObject().get("fighter").getAsString());
                // More than three lines shows health was sampled repeatedly during the round.
                assertTrue(Files.readAllLines(reports.resolve("round-" + round + "-health.csv")).size() > 3);
                assertTrue(Files.readString(reports.resolve("round-" + round + "-events.jsonl")).contains("\"event\":\"round_start\""));
            }
            assertTrue(json(reports.resolve("summary.json")).get("complete").getAsBoolean());
            // The HTML report is the template with its @@DATA@@ token replaced by the whole report.
            String html = Files.readString(reports.resolve("report.html"));
            // The dot does not cross line breaks, so the capture is the JSON on the "const data =
            // " line, up to its final semicolon.
            Matcher data = Pattern.compile("const data = (.*);\n").matcher(html);
            assertTrue(data.find(), html);
            JsonArray rounds = JsonParser.parseString(data.group(1)).getAsJsonObject().getAsJsonArray("rounds");
            assertEquals(2, rounds.size());
            assertFalse(rounds.get(1).getAsJsonObject().getAsJsonArray("series").isEmpty());
            // Once the last round has ended, no battle is active any more.
            assertTrue(console.send("tensuraallthebosses battle status").contains("No active boss battle"), console.all::toString);
        }
    }

    /** With the auto properties the start runs the suite's battles one after another, writes its exit status and stops. */
    @Test
    void autoModeRunsTheSuiteAndStops() throws Exception {
        // A suite of two scenarios, each one repetition of at most 40 ticks; the second file name
        // must start with its scenario name, checked below.
        Path suite = Files.createTempFile("battle-suite", ".json");
        Files.writeString(suite, "[" + scenario("first", "setsuna", "noelle") + "," + scenario("second", "flowey", "oppressor") + "]");
        // The auto and suite settings go to the server as system properties, so the suite starts
        // with no typed command.
        Console console = new Console("-Dtensuraallthebosses.battle.auto=true", "-Dtensuraallthebosses.battle.suite=" + suite);
        try {
            // Once the suite is done the server stops by itself, and typed lines get no answer.
            assertThrows(IllegalStateException.class, () -> {
                for (int i = 0; i < 60; i++)
                    console.send("tick 20");
            });
        } finally {
            try {
                // Closing may throw IOException because the server process has already exited.
                console.close();
            } catch (IOException ended) {
                // the server has ended already
            }
        }
        // The exit status is read from the server directory only after the console is closed.
        JsonObject status = json(console.dir.resolve("battle-exit-status.json"));
        assertTrue(status.get("success").getAsBoolean(), status::toString);
        JsonArray directories = status.getAsJsonArray("reportDirectories");
        assertEquals(2, directories.size(), status::toString);
        for (JsonElement directory : directories)
            assertTrue(VERDICTS.contains(json(Path.of(directory.getAsString(), "round-1-summary.json")).get("outcome").getAsString()));
        // Report directories are named with the scenario name and a hyphen first, and come in
        // suite order.
        assertTrue(Path.of(directories.get(1).getAsString()).getFileName().toString().startsWith("second-"));
    }

    /** Bad roster tokens start nothing and write no report; a second start, and status or stop with none running, are refused. */
    @Test
    void battleRefusals() throws Exception {
        try (Console console = BossFight.start()) {
            assertTrue(console.send("tensuraallthebosses battle status").contains("No active boss battle"), console.all::toString);
            assertTrue(console.send("tensuraallthebosses battle stop").contains("No active boss battle"), console.all::toString);
            // Each pair is a roster token and the reply it must draw: malformed awakened suffix,
            // unknown id, too few fighters, a non-mob and a mob that cannot awaken.
            String[][] refusals = {
                {"setsuna@sleepy,noelle", "Use boss or boss@awakened: setsuna@sleepy"},
                {"setsuna@,noelle", "Use boss or boss@awakened: setsuna@"},
                {"dragon,noelle", "Unknown entity id: dragon"},
                {"setsuna", "Use 2 to 64 fighters"},
                {"minecraft:armor_stand,noelle", "minecraft:armor_stand is not a mob"},
                {"minecraft:zombie@awakened,noelle", "minecraft:zombie does not support awakening"}};
            for (String[] refusal : refusals)
                assertTrue(console.send("tensuraallthebosses battle start " + refusal[0]).contains(refusal[1]), refusal[0] + "\n" + console.all);
            // No refused start may create the logs/boss-battles directory.
            assertFalse(Files.exists(console.dir.resolve("logs/boss-battles")), console.all::toString);
            assertTrue(console.send("tensuraallthebosses battle start setsuna,noelle").contains("Boss battle started."), console.all::toString);
            // A second start is refused while one runs, even with no roster given.
            assertTrue(console.send("tensuraallthebosses battle start").contains("A battle is already running; use battle stop first"), console.all::toString);
            console.send("tick 60");
            Matcher stopped = REPORTS.matcher(console.send("tensuraallthebosses battle stop"));
            assertTrue(stopped.find(), console.all::toString);
            // Stopping mid-round still writes that round's summary, with outcome STOPPED.
            assertEquals("STOPPED", json(Path.of(stopped.group(1), "round-1-summary.json")).get("outcome").getAsString());
        }
    }

    private static String scenario(String name, String first, String second) {
        // Name and ids are pasted in without escaping, so they must not hold quotes or
        // backslashes.
        return "{\"name\": \"" + name + "\", \"fighters\": [{\"id\": \"" + first + "\"}, {\"id\": \"" + second + "\"}],"
                + " \"repetitions\": 1, \"maxTicks\": 40}";
    }

    private static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
