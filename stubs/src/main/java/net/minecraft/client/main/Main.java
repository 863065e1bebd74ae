// Stand-in for Minecraft's client start (host: Minecraft): opens the window, loads the mods as
// Forge does, loads the shaders, shows the title screen, then plays each world session (a level,
// the local player holding the demo gun when TaCZ is loaded, aiming as --aim says) frame by frame
// and disconnects, saving the main render target first with --screenshot. Options are described
// in the README.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import host.StartOptions;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the client as a script. Frames, sessions, aim and screenshot come from start options, and
 * each session joins a level built here, with no server.
 */
public final class Main {
    private static final Logger LOG = LoggerFactory.getLogger("host");

    private Main() {}

    public static void main(String[] args) throws Exception {
        // Reads options the launcher parsed earlier, whereas Minecraft's Main parses its own
        // arguments; if StartOptions.parse has not run, current() is null and the next line
        // throws.
        StartOptions options = StartOptions.current();
        Window window = new Window(options.getInt("width", 854), options.getInt("height", 480));
        URLClassLoader loader = (URLClassLoader) Main.class.getClassLoader();
        ResourceManager resources = new ResourceManager(loader);
        Minecraft minecraft = new Minecraft(window, resources);
        minecraft.f_91066_.m_232060_().set(GraphicsStatus.valueOf(options.get("graphics", "fancy").toUpperCase(Locale.ROOT)));
        if (options.has("third-person")) minecraft.f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
        List<Path> roots = new ArrayList<>();
        for (URL url : loader.getURLs()) roots.add(Path.of(url.toURI()));
        ModLoader.loadMods(options.modFile(), roots, options.mods(), options.runDir());
        loadLanguage(loader);
        minecraft.f_91063_.reloadShaders(resources);
        minecraft.f_91080_ = new TitleScreen();
        run(minecraft, options.getInt("title-frames", 3), options, null);
        int frames = options.getInt("frames", 10);
        for (int session = 0; session < options.getInt("sessions", 1) && frames > 0 && minecraft.isRunning(); session++) {
            LocalPlayer player = new LocalPlayer("Player");
            if (ModList.get().isLoaded("tacz")) player.setMainHandItem(DemoGunPack.load(resources, options));
            IClientPlayerGunOperator.Operators.setProgress(player, options.getFloat("aim", 1.0F));
            ClientLevel level = new ClientLevel(12);
            level.entities().add(player);
            level.entities().add(new Entity("zombie"));
            level.blockEntities().add(new BlockEntity("chest"));
            minecraft.joinLevel(level, player);
            run(minecraft, frames, options, player);
            if (options.has("screenshot")) {
                try (NativeImage image = Screenshot.m_92279_(minecraft.m_91385_())) {
                    image.m_85066_(Path.of(options.get("screenshot", "")));
                }
            }
            minecraft.disconnect();
        }
        LOG.info("client stopped");
        window.close();
    }

    private static void run(Minecraft minecraft, int frames, StartOptions options, LocalPlayer player) throws InterruptedException {
        int fps = options.getInt("fps", 60);
        String[] switchZoom = options.get("switch-zoom", "-1:0").split(":");
        for (int frame = 0; frame < frames && minecraft.isRunning(); frame++) {
            long start = System.nanoTime();
            if (player != null && frame == Integer.parseInt(switchZoom[0])) {
                DemoGunPack.setZoomNumber(player.m_21205_(), Integer.parseInt(switchZoom[1]));
                LOG.info("zoom number switched to {}", switchZoom[1]);
            }
            minecraft.runFrame();
            long wait = fps <= 0 ? 0 : 1_000_000_000L / fps - (System.nanoTime() - start);
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    /**
     * Only each loaded mod's en_us.json is read, and a later mod's key replaces an earlier one.
     * The game loads languages from all resource packs, with the chosen language over en_us.
     */
    private static void loadLanguage(ClassLoader loader) throws Exception {
        Map<String, String> entries = new HashMap<>();
        for (ModContainer mod : ModList.get().containers()) {
            try (InputStream input = loader.getResourceAsStream("assets/" + mod.getModId() + "/lang/en_us.json")) {
                if (input == null) continue;
                for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(new InputStreamReader(input, StandardCharsets.UTF_8))
                        .getAsJsonObject().entrySet()) {
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        I18n.load(entries);
    }
}
