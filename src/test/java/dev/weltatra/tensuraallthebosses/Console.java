package dev.weltatra.tensuraallthebosses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server with the mod, started as the README's start does in a fresh folder; each
 * line is typed at its console as the operator player, and what it printed is handed back. The
 * overworld is a void biome and natural spawning is off, so that only what a test summons is near
 * the player; a test of spawning names its biome (-Dstandin.biome=...) and turns spawning on.
 */
final class Console implements AutoCloseable {
    private static final String DONE = "[host] Ran 0 ticks";
    private static final Pattern ENTITY = Pattern.compile("(\\S+) ([0-9a-f-]{36}) at (\\S+) (\\S+) (\\S+)(?: health (\\S+)/(\\S+))?");

    final Path dir;
    final StringBuilder all = new StringBuilder();
    private final Process process;
    private final Writer input;
    private final BufferedReader output;

    /** Options: JVM options such as -Dstandin.biome=..., and the start's own such as --client. */
    Console(String... options) {
        try {
            dir = Files.createTempDirectory("tb-host");
            List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"), "-cp",
                    System.getProperty("java.class.path"), "-Dstandin.biome=minecraft:the_void"));
            List<String> startOptions = new ArrayList<>();
            for (String option : options)
                (option.startsWith("--") ? startOptions : command).add(option);
            command.add("standin.StandInServer");
            command.addAll(startOptions);
            process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
            input = process.outputWriter(StandardCharsets.UTF_8);
            output = process.inputReader(StandardCharsets.UTF_8);
            readUntil("[host] Server ready");
            send("gamerule doMobSpawning false");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Types the line and hands back all that the server printed until it was done with it. */
    String send(String line) {
        try {
            input.write(line + "\ntick 0\n");
            input.flush();
            return readUntil(DONE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Each listed entity of the type: uuid, x, y, z, health, max health. */
    List<String[]> list(String type) {
        List<String[]> found = new ArrayList<>();
        Matcher matcher = ENTITY.matcher(send("list"));
        while (matcher.find())
            if (matcher.group(1).equals(type))
                found.add(new String[] {matcher.group(2), matcher.group(3), matcher.group(4), matcher.group(5),
                        matcher.group(6), matcher.group(7)});
        return found;
    }

    /** The uuid of the entity that a summon line made. */
    String summon(String line) {
        Matcher matcher = ENTITY.matcher(send(line));
        if (!matcher.find())
            throw new IllegalStateException("nothing summoned:\n" + all);
        return matcher.group(2);
    }

    private String readUntil(String marker) throws IOException {
        StringBuilder chunk = new StringBuilder();
        for (String line; (line = output.readLine()) != null; ) {
            all.append(line).append('\n');
            if (line.startsWith(marker))
                return chunk.toString();
            chunk.append(line).append('\n');
        }
        throw new IllegalStateException("the server ended:\n" + all);
    }

    @Override
    public void close() throws IOException, InterruptedException {
        input.write("stop\n");
        input.flush();
        for (String line; (line = output.readLine()) != null; )
            all.append(line).append('\n');
        if (!process.waitFor(60, TimeUnit.SECONDS))
            process.destroyForcibly();
    }
}
