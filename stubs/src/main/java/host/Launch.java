// The stand-in launcher's entry point (host: Forge's ModLauncher and Minecraft's start-up): puts
// the mod jar, the stand-ins and the listed stand-in mods in a transforming class loader, applies
// the mixin configs the jar's manifest names, then starts the stand-in client in that loader.
package host;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class Launch {
    private Launch() {}

    public static void main(String[] args) throws Throwable {
        StartOptions options = StartOptions.parse(args);
        Path hostClasses = Path.of(Launch.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<URL> roots = new ArrayList<>(List.of(options.modFile().toUri().toURL(), hostClasses.toUri().toURL()));
        for (String mod : options.mods().keySet()) {
            Path standIn = options.standIn(hostClasses, mod);
            if (standIn != null) roots.add(standIn.toUri().toURL());
        }
        TransformingClassLoader loader = new TransformingClassLoader(roots.toArray(URL[]::new), Launch.class.getClassLoader());
        MixinHost.start(loader, mixinConfigs(options.modFile()));
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("net.minecraft.client.main.Main", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException crash) {
            throw crash.getCause();
        }
    }

    /** The MixinConfigs attribute of the mod jar's manifest, as Forge reads it. */
    static List<String> mixinConfigs(Path modFile) throws java.io.IOException {
        Manifest manifest;
        if (Files.isDirectory(modFile)) {
            Path file = modFile.resolve("META-INF/MANIFEST.MF");
            if (!Files.exists(file)) return List.of();
            try (InputStream input = Files.newInputStream(file)) {
                manifest = new Manifest(input);
            }
        } else {
            try (JarFile jar = new JarFile(modFile.toFile())) {
                manifest = jar.getManifest();
            }
        }
        String configs = manifest == null ? null : manifest.getMainAttributes().getValue("MixinConfigs");
        return configs == null ? List.of() : Arrays.stream(configs.split(",")).map(String::trim).toList();
    }
}
