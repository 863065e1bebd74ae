package com.torsatra.taczpip;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One start of the built mod on the stand-in host through run.sh, in a fresh run folder, with its
 * output. Starts with the same config and arguments are shared between tests.
 */
public final class HostRun {
    private static final Map<List<Object>, HostRun> RUNS = new HashMap<>();
    public final int exit;
    public final List<String> lines;
    public final Path runDir;

    private HostRun(Map<String, String> configFiles, String... arguments) throws IOException, InterruptedException {
        Path root = Files.createTempDirectory("taczpip");
        runDir = Files.createDirectories(root.resolve("run"));
        Files.createDirectories(root.resolve("work"));
        for (Map.Entry<String, String> file : configFiles.entrySet()) {
            Files.writeString(Files.createDirectories(runDir.resolve("config")).resolve(file.getKey()), file.getValue());
        }
        List<String> command = new ArrayList<>(List.of("bash", System.getProperty("host.script"), "--run-dir", runDir.toString()));
        command.addAll(List.of(arguments));
        Path output = root.resolve("output.txt");
        Process process = new ProcessBuilder(command).directory(runDir.toFile()).redirectErrorStream(true)
                .redirectOutput(output.toFile()).start();
        if (!process.waitFor(240, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
        exit = process.exitValue();
        lines = Files.readAllLines(output);
    }

    /** The mod's config file text (may be empty) and run.sh arguments. */
    public static HostRun of(String config, String... arguments) throws IOException, InterruptedException {
        return ofFiles(config.isEmpty() ? Map.of() : Map.of("tacz_pip_scope-client.toml", config), arguments);
    }

    /** Files to put in the run's config folder, by name, and run.sh arguments. */
    public static synchronized HostRun ofFiles(Map<String, String> configFiles, String... arguments)
            throws IOException, InterruptedException {
        List<Object> key = new ArrayList<>(List.of(configFiles));
        key.addAll(List.of(arguments));
        HostRun run = RUNS.get(key);
        if (run == null) RUNS.put(key, run = new HostRun(configFiles, arguments));
        return run;
    }

    public boolean has(String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    public List<String> with(String text) {
        return lines.stream().filter(line -> line.contains(text)).toList();
    }

    /** The level render lines of the scope pass. */
    public List<String> nested() {
        return lines.stream().filter(line -> line.contains("level render") && line.endsWith(" nested")).toList();
    }

    /** The output of each level render, from its line up to the next one (or the end of the frame's level work). */
    public List<List<String>> levelRenders() {
        List<List<String>> renders = new ArrayList<>();
        for (String line : lines) {
            if (line.contains("host - level render")) renders.add(new ArrayList<>());
            if (!renders.isEmpty()) renders.get(renders.size() - 1).add(line);
        }
        return renders;
    }

    public String config() throws IOException {
        return Files.readString(runDir.resolve("config/tacz_pip_scope-client.toml"));
    }

    @Override
    public String toString() {
        return String.join("\n", lines.subList(Math.max(0, lines.size() - 60), lines.size()));
    }
}
