// Part of the stand-in launcher (host: Forge's ModLauncher and Minecraft's start-up): the start
// options, parsed once and read by the launcher and by the client it starts.
package host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StartOptions {
    private static StartOptions current;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> mods = new LinkedHashMap<>();

    private StartOptions(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--")) throw new IllegalArgumentException("Unexpected argument: " + args[i]);
            String name = args[i].substring(2);
            boolean flag = i + 1 >= args.length || args[i + 1].startsWith("--");
            values.put(name, flag ? "true" : args[++i]);
        }
        for (String mod : get("mods", "tacz").split(",")) {
            if (mod.isBlank()) continue;
            String[] parts = mod.trim().split("@", 2);
            mods.put(parts[0], parts.length > 1 ? parts[1] : "1.0.0");
        }
    }

    public static StartOptions parse(String[] args) {
        current = new StartOptions(args);
        return current;
    }

    public static StartOptions current() {
        return current;
    }

    public String get(String name, String fallback) {
        return values.getOrDefault(name, fallback);
    }

    public int getInt(String name, int fallback) {
        return Integer.parseInt(get(name, Integer.toString(fallback)));
    }

    public float getFloat(String name, float fallback) {
        return Float.parseFloat(get(name, Float.toString(fallback)));
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    public List<Float> floats(String name, String fallback) {
        return Arrays.stream(get(name, fallback).split(",")).map(Float::parseFloat).toList();
    }

    /** The other mods of the run, id to version, from --mods (TaCZ alone by default). */
    public Map<String, String> mods() {
        return mods;
    }

    /** The mod jar (or folder) to load, from --mod. */
    public Path modFile() {
        Path file = Path.of(get("mod", ""));
        if (!Files.exists(file)) throw new IllegalArgumentException("--mod must name the built mod jar, not found: " + file);
        return file;
    }

    public Path runDir() {
        return Path.of(get("run-dir", "run"));
    }

    /**
     * The classes of a listed mod's stand-in, when it has one: stubs/mods/ID/target/classes next to
     * the stand-in host's own classes; Distant Horizons picks its layout from --dh-layout, by
     * default legacy for 2.x and modern otherwise.
     */
    public Path standIn(Path hostClasses, String modId) {
        String folder = modId;
        if (modId.equals("distanthorizons")) {
            folder = "dh-" + get("dh-layout", mods.get(modId).startsWith("2.") ? "legacy" : "modern");
        }
        Path root = hostClasses.getParent().getParent().resolve("mods").resolve(folder).resolve("target").resolve("classes");
        return Files.isDirectory(root) ? root : null;
    }
}
