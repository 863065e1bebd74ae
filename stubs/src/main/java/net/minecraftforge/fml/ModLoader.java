// Stand-in for FML's mod loading (host: Forge): reads the mod jar's mods.toml, builds the ModList
// from it and the start's --mods, constructs each loaded @Mod class, registers every
// @Mod.EventBusSubscriber class on the Forge or mod bus, loads the CLIENT configs from the run's
// config folder (bad values back to their default) and sends common setup.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    private static final String MOD = Type.getDescriptor(net.minecraftforge.fml.common.Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(net.minecraftforge.fml.common.Mod.EventBusSubscriber.class);

    private ModLoader() {}

    /** Loads the mod file and the other mods of the run; roots are every class root of the run, the mod file first. */
    public static void loadMods(Path modFile, List<Path> roots, Map<String, String> otherMods, Path runDir) throws Exception {
        FMLPaths.loadAbsolutePaths(runDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        // The game and Forge entries get fixed versions here, whereas FML reads them from their
        // own mod files.
        List<ModContainer> containers = new ArrayList<>(List.of(new ModContainer("minecraft", "1.20.1"),
                new ModContainer("forge", "47.2.0")));
        String ownId = null;
        try (FileSystem jar = Files.isDirectory(modFile) ? null : FileSystems.newFileSystem(modFile)) {
            Path toml = (jar == null ? modFile : jar.getPath("/")).resolve("META-INF/mods.toml");
            CommentedConfig modsToml;
            try (InputStream input = Files.newInputStream(toml)) {
                modsToml = new TomlParser().parse(input);
            }
            for (Config mod : modsToml.<List<Config>>get("mods")) {
                ownId = mod.get("modId");
                containers.add(new ModContainer(ownId, mod.get("version")));
            }
        }
        otherMods.forEach((id, version) -> containers.add(new ModContainer(id, version)));
        ModList.set(containers);
        LOG.info("mods loaded: {}", otherMods.isEmpty() ? ownId : ownId + ", " + otherMods);

        Map<String, String> mods = new LinkedHashMap<>();
        List<ClassNode> subscribers = new ArrayList<>();
        for (Path root : roots) {
            for (ClassNode node : scan(root)) {
                AnnotationNode mod = annotation(node, MOD);
                if (mod != null) mods.put(node.name.replace('/', '.'), (String) value(mod, "value", ""));
                if (annotation(node, SUBSCRIBER) != null) subscribers.add(node);
            }
        }
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (Map.Entry<String, String> mod : mods.entrySet()) {
            ModContainer container = ModList.get().getModContainerById(mod.getValue()).orElse(null);
            if (container == null) continue;
            ModLoadingContext.get().setActiveContainer(container);
            Class.forName(mod.getKey(), true, loader).getConstructor().newInstance();
            LOG.info("mod {} {} constructed", container.getModId(), container.getModInfo().getVersion());
        }
        ModLoadingContext.get().setActiveContainer(null);
        for (ClassNode node : subscribers) {
            AnnotationNode subscriber = annotation(node, SUBSCRIBER);
            // A subscriber without modid finds no container and is skipped, whereas FML falls back
            // to the mod that owns its file.
            ModContainer container = ModList.get().getModContainerById((String) value(subscriber, "modid", "")).orElse(null);
            @SuppressWarnings("unchecked")
            List<String[]> sides = (List<String[]>) value(subscriber, "value", List.of(new String[] {"", "CLIENT"}));
            if (container == null || sides.stream().noneMatch(side -> side[1].equals(Dist.CLIENT.name()))) continue;
            String[] bus = (String[]) value(subscriber, "bus", new String[] {"", "FORGE"});
            Class<?> type = Class.forName(node.name.replace('/', '.'), false, loader);
            (bus[1].equals("MOD") ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(type);
        }
        // Only CLIENT configs are read here, whereas FML also loads COMMON configs at startup and
        // SERVER configs per world.
        for (ModConfig config : ModLoadingContext.get().configs()) {
            if (config.type() == ModConfig.Type.CLIENT) load(config);
        }
        // FML dispatches common setup to mod buses on worker threads, but here each bus gets it in
        // turn on the calling thread.
        postModBus(new FMLCommonSetupEvent());
    }

    private static void load(ModConfig config) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(config.fileName());
        CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        data.load();
        List<String> corrected = config.spec().correct(data);
        data.save();
        config.spec().setConfig(data);
        LOG.info("config loaded {}{}", FMLPaths.GAMEDIR.get().relativize(file), corrected.isEmpty() ? "" : ": " + String.join("; ", corrected));
    }

    /** Sends an event to every mod's own bus, in load order. */
    public static void postModBus(Event event) {
        for (ModContainer container : ModList.get().containers()) container.getEventBus().post(event);
    }

    private static List<ClassNode> scan(Path root) throws IOException {
        List<ClassNode> nodes = new ArrayList<>();
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
            files.filter(file -> file.toString().endsWith(".class")).forEach(file -> {
                try {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);
                    nodes.add(node);
                } catch (IOException unreadable) {
                    throw new UncheckedIOException(unreadable);
                }
            });
        }
        return nodes;
    }

    private static AnnotationNode annotation(ClassNode node, String descriptor) {
        if (node.visibleAnnotations == null) return null;
        return node.visibleAnnotations.stream().filter(annotation -> annotation.desc.equals(descriptor)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name, Object fallback) {
        if (annotation.values != null) {
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
            }
        }
        return fallback;
    }
}
