/*
 * Runs the test host through HostRun without other render mods and checks the mod's own behaviour
 * from the log, the written config and screenshots: mixin loading, config correction, shader
 * registration, the nested scope pass with its frame cap and zoom, failure recovery, lens and gun
 * compositing, HUD scopes, content filters, unsupported renderers and release on disconnect.
 * aiming() and everyFrame() are the shared setups, and noScopePass bundles the checks for a run
 * that joins a world without any scope pass.
 */
package com.torsatra.taczpip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsatra.taczpip.client.ConfigDisplayOrder;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** The mod's core jobs, each started from the stand-in host as a user would. */
class CoreJobsIT {
    /** Aiming the demo 4x scope; the config has an out-of-range resolution and a 1 fps scope cap. */
    private static HostRun aiming() throws Exception {
        // pipResolution 500 lies outside 25 to 100, so the load must put back the default 75;
        // renderChecks enables the render self-checks whose PASSED lines the tests look for.
        return HostRun.of("[performance]\npipResolution = 500\npipMaxFps = 1\n", "-Dtaczpip.renderChecks=true", "--frames", "30");
    }

    /** A scope pass every frame. */
    private static HostRun everyFrame(String... arguments) throws Exception {
        // pipMaxFps = 0 lifts the cap, so each world frame gets one nested pass.
        return HostRun.of("[performance]\npipMaxFps = 0\n", arguments);
    }

    private static void noScopePass(HostRun run) {
        assertEquals(0, run.exit, run::toString);
        assertTrue(run.has("joined level"), run::toString);
        assertEquals(List.of(), run.nested());
    }

    @Test
    void startLoadsTheModWithItsMixinsApplied() throws Exception {
        HostRun run = aiming();
        assertEquals(0, run.exit, run::toString);
        for (String mixin : List.of("BedrockAttachmentModelMixin", "BedrockGunModelMixin", "CameraSetupEventMixin",
                "CubeVertexReuseMixin", "DhStencilPreparationMixin", "FirstPersonPositionMixin", "ScopeBlockEntityFilterMixin",
                "ScopeEntityFilterMixin", "ScopeParticleFilterMixin", "ScopeWindowSizeMixin", "ShaderWorldStartMixin",
                "VertexReuseScopeMixin")) {
            assertTrue(run.has("mixin " + mixin + " applied"), mixin);
        }
        // No Oculus is loaded here, so PipMixinPlugin must drop every Oculus mixin because its
        // target class is absent.
        assertFalse(run.has("mixin Oculus"), "no mixin for an absent mod");
        assertTrue(run.has("client stopped"));
    }

    @Test
    void loadWritesTheConfigAndPutsBadValuesBack() throws Exception {
        HostRun run = aiming();
        String config = run.config();
        for (String key : ConfigDisplayOrder.KEYS) {
            // "performance" is a section, written as its [performance] header; every other key
            // appears as an assignment.
            assertTrue(config.contains(key.equals("performance") ? "[performance]" : key + " = "), key);
        }
        // The corrected pipResolution must sit inside the section, after its header.
        assertTrue(config.indexOf("[performance]") < config.indexOf("pipResolution = 75"), config);
        assertTrue(config.contains("#Scope render resolution percent. Lower values reduce detail.\n\t#Range: 25 ~ 100"), config);
        assertTrue(run.has("performance.pipResolution corrected from 500 to its default 75"));
        assertFalse(run.has("TaCZ was not detected"));

        // An empty --mods list runs without TaCZ: exactly one not-detected warning and no scope
        // pass.
        HostRun withoutTacz = HostRun.of("", "--mods", "", "--frames", "2");
        assertEquals(1, withoutTacz.with("[TaCZ Enhanced PiP Scopes] TaCZ was not detected").size(), withoutTacz::toString);
        noScopePass(withoutTacz);
    }

    @Test
    void shadersRegisterAndPassTheRenderChecks() throws Exception {
        HostRun run = aiming();
        assertTrue(run.has("shaders registered by mods: [tacz_pip_scope:scope_gun, tacz_pip_scope:scope_mask_feather, "
                + "tacz_pip_scope:scope_image]"), run::toString);
        assertTrue(run.has("Render checks PASSED"), run::toString);
    }

    @Test
    void menuSmokeCheckPassesAndStopsTheGame() throws Exception {
        // No world is joined: the smoke check runs over 130 title screen frames and then asks the
        // game to stop.
        HostRun run = HostRun.of("", "-Dtaczpip.menuSmoke=true", "--title-frames", "130");
        assertEquals(0, run.exit, run::toString);
        assertTrue(run.has("Menu smoke PASSED"));
        assertTrue(run.has("game stop requested"));
        assertFalse(run.has("joined level"));
    }

    @Test
    void missingShadersStopTheStart() throws Exception {
        // The built jar is found next to the host script named by the host.script system property.
        Path jar = Path.of(System.getProperty("host.script")).resolveSibling("mod/target/tacz_pip_scope-1.0.0.jar");
        Path broken = Files.createTempFile("taczpip-no-shader", ".jar");
        try (ZipFile source = new ZipFile(jar.toFile());
             ZipOutputStream target = new ZipOutputStream(Files.newOutputStream(broken))) {
            for (ZipEntry entry : java.util.Collections.list(source.entries())) {
                // Copies every entry but scope_gun.json, so start-up must fail with a non-zero
                // exit and name that file.
                if (entry.getName().endsWith("scope_gun.json")) continue;
                target.putNextEntry(new ZipEntry(entry.getName()));
                source.getInputStream(entry).transferTo(target);
            }
        }
        HostRun run = HostRun.of("", "--mod", broken.toString(), "-Dtaczpip.menuSmoke=true", "--title-frames", "130");
        assertNotEquals(0, run.exit);
        assertTrue(run.has("scope_gun.json"), run::toString);
        assertFalse(run.has("Menu smoke PASSED"));
    }

    @Test
    void scopePassRendersTheLevelMagnifiedIntoItsOwnTarget() throws Exception {
        HostRun run = aiming();
        List<String> nested = run.nested();
        assertFalse(nested.isEmpty(), run::toString);
        assertTrue(nested.size() < 15, "a 1 fps cap skips most of 30 frames at 60 fps: " + nested.size());
        // 641x360 is the 854x480 window at the corrected 75 percent: 854 * 0.75 = 640.5, reported
        // as 641, and 480 * 0.75 = 360; scale 4 is the demo scope's zoom.
        for (String line : nested) assertTrue(line.endsWith("target=641x360 window=641x360 scale=4.000 nested"), line);
        for (String line : run.with("level render")) {
            assertTrue(line.contains("nested") || line.endsWith("target=854x480 window=854x480 scale=1.000"), line);
        }
        // Without the cap, 30 frames give 30 nested passes.
        assertEquals(30, everyFrame("--frames", "30").nested().size(), "no cap");
    }

    @Test
    void zoomFollowsTheTransitionAndTheAimProgress() throws Exception {
        // Frame 10 switches to zoom index 1, the 8; at aim 0.5 the scale moves from 1.5 through
        // in-between values to 4.5 rather than jumping.
        HostRun run = everyFrame("--aim", "0.5", "--zooms", "2,8", "--switch-zoom", "10:1", "--frames", "40");
        List<Double> scales = run.nested().stream()
                .map(line -> Double.parseDouble(line.replaceAll(".*scale=([0-9.]+).*", "$1"))).toList();
        assertEquals(40, scales.size(), run::toString);
        assertEquals(1.5, scales.get(0), 1.0E-3, "1 + (2 - 1) * 0.5");
        assertEquals(1.5, scales.get(9), 1.0E-3);
        assertEquals(4.5, scales.get(39), 1.0E-3, "1 + (8 - 1) * 0.5");
        assertTrue(scales.stream().anyMatch(scale -> scale > 1.6 && scale < 4.4), "in between: " + scales);
    }

    @Test
    void noScopePassWhenNotAimingOrTheZoomIsOutOfRange() throws Exception {
        noScopePass(HostRun.of("", "--aim", "0", "--frames", "3"));
        // Zoom 150 from frame 5 is out of range, so only frames 0 to 4 run the pass.
        HostRun run = everyFrame("--zooms", "4,150", "--switch-zoom", "5:1", "--frames", "10");
        assertEquals(5, run.nested().size(), run::toString);
    }

    @Test
    void aRenderFailureDisablesThePassUntilDisconnect() throws Exception {
        // The second scope pass fails and ends passes for the first session; the second session of
        // 6 frames runs every one, so 2 + 6 = 8 nested lines in total.
        HostRun run = everyFrame("--fail-scope-render", "2", "--sessions", "2", "--frames", "6");
        assertTrue(run.has("PiP disabled until reconnect after render failure"), run::toString);
        int disconnect = run.lines.indexOf(run.with("host - disconnected").get(0));
        long first = run.lines.subList(0, disconnect).stream().filter(line -> line.endsWith(" nested")).count();
        assertEquals(2, first, "the failing pass is the last of the session");
        assertEquals(8, run.nested().size(), "every frame of the next session");
    }

    @Test
    void lensCompositeDrawsTheMagnifiedImageAndTheSeparatedReticle() throws Exception {
        HostRun run = aiming();
        List<String> image = run.with("draw shader=tacz_pip_scope:scope_image");
        // The image is drawn under two stencil references, 1 and 254; the 254 draws carry the
        // optics uniforms, and the reticle quad is drawn there too.
        assertTrue(image.stream().anyMatch(line -> line.contains("stencil=EQUAL,1,255") && line.contains("LensReady=0.0")), run::toString);
        assertTrue(image.stream().anyMatch(line -> line.contains("stencil=EQUAL,1,255") && line.contains("PupilLimited=1.0")
                && line.contains("PupilEdges[")));
        assertTrue(image.stream().anyMatch(line -> line.contains("stencil=EQUAL,254,255") && line.contains("OpticsEnabled=1.0")
                && line.contains("LensCenter=[0.5, 0.5]") && line.contains("OpticEdges[16 entries]")));
        assertTrue(run.has("dynamic texture registered minecraft:dynamic/tacz_pip_reticle_1"));
        assertTrue(run.has("draw shader=minecraft:rendertype_entity_cutout vertices=24 stencil=EQUAL,254,255"), "reticle on the pupil");
        assertTrue(run.has("Reticle background checks PASSED"));
        assertFalse(run.has("tacz lens drawn natively"));
        // Pixel checks on a plain 10-frame run: (440, 250) lies in the pupil and (427, 260) on the
        // cross-hair, both compared with difference().
        HostRun shot = HostRun.of("", "--frames", "10", "--screenshot", "shot.png");
        BufferedImage screen = ImageIO.read(shot.runDir.resolve("shot.png").toFile());
        assertTrue(difference(screen.getRGB(440, 250), screen.getRGB(5, 5)) < 24, "the magnified sky in the pupil");
        assertTrue(difference(screen.getRGB(427, 260), 0) < 96, "the cross-hair over it");
    }

    /** The summed red, green and blue differences of two pixels. */
    private static int difference(int first, int second) {
        int sum = 0;
        // Shifts 0, 8 and 16 take blue, green and red, ignoring alpha; 0xFF102030 against 0 sums
        // 0x30 + 0x20 + 0x10 = 96, and the most is 765.
        for (int shift = 0; shift < 24; shift += 8) sum += Math.abs((first >> shift & 0xFF) - (second >> shift & 0xFF));
        return sum;
    }

    @Test
    void gunShowsInsideTheLensBlurredOrOverADepthReset() throws Exception {
        HostRun run = aiming();
        // With blur on, the gun is drawn by scope_gun under the LESS,127 stencil test.
        assertTrue(run.has("draw shader=tacz_pip_scope:scope_gun vertices=4 stencil=LESS,127,255 set=[GunBlurStep="), run::toString);
        assertTrue(run.with("draw shader=tacz_pip_scope:scope_mask_feather").stream()
                .anyMatch(line -> line.contains("stencil=EQUAL,254,255") && line.matches(".*FeatherWidth=[1-9].*")));
        // Blur off at full resolution draws the gun area with the plain position shader instead of
        // scope_gun, under the same stencil test.
        HostRun sharp = HostRun.of("gunFocusBlur = false\n[performance]\npipResolution = 100\n", "--frames", "3");
        assertTrue(sharp.has("draw shader=minecraft:position vertices=4 stencil=LESS,127,255"), sharp::toString);
        assertFalse(sharp.has("shader=tacz_pip_scope:scope_gun"));
        // The first world frame after no title screen starts under GL's initial ONE, ZERO.
        HostRun first = HostRun.of("", "--title-frames", "0", "--frames", "1");
        for (String pass : List.of("scope_gun", "scope_mask_feather")) {
            assertTrue(first.with("draw shader=tacz_pip_scope:" + pass).stream().anyMatch(line -> line.endsWith(
                    " blend=" + GL11.GL_SRC_ALPHA + "," + GL11.GL_ONE_MINUS_SRC_ALPHA)), pass + " blends by alpha");
        }
    }

    @Test
    void opticalViewFollowsTheZoomNumberAndNativeHudsStayTaczs() throws Exception {
        HostRun sight = everyFrame("--sight", "--views", "1,2", "--switch-zoom", "5:1", "--frames", "10");
        // Views 1,2 with a switch to index 1 at frame 5: only the five frames on the optical view
        // 1 get a pass.
        assertEquals(5, sight.nested().size(), "view 2 is the second, non-optical lens");
        HostRun hud = HostRun.of("", "--hud", "--frames", "3");
        // A HUD scope leaves drawing to TaCZ: no nested pass and no scope_image draw.
        noScopePass(hud);
        assertTrue(hud.has("tacz lens drawn natively"));
        assertFalse(hud.has("shader=tacz_pip_scope:scope_image"));
    }

    @Test
    void worldFovStaysUnzoomedWhileAiming() throws Exception {
        HostRun run = aiming();
        // While aiming the PiP scope the world FOV is never changed, whereas the HUD scope logs
        // its change from 70.0 and keeps every level render at scale 4.
        assertFalse(run.has("fov world"), run::toString);
        HostRun hud = HostRun.of("", "--hud", "--frames", "3");
        assertTrue(hud.has("fov world 70.0 -> "), hud::toString);
        assertTrue(hud.with("level render").stream().allMatch(line -> line.contains("scale=4.000")));
    }

    @Test
    void lockedModelViewMapsTheZoomNumberToTheFirstStageOfItsView() throws Exception {
        // Views 1,2,2 give view 2 two stages at indices 1 and 2; zoom number 2 is its second
        // stage, which the locked setting maps to 1, the first, while lockOpticalModelView = false
        // keeps 2.
        String[] arguments = {"--sight", "--views", "1,2,2", "--zooms", "4,4,4", "--zoom-number", "2", "--frames", "2"};
        HostRun locked = HostRun.of("", arguments);
        assertTrue(locked.has("tacz first-person position uses zoom number 1"), locked::toString);
        assertTrue(locked.has("tacz model fov uses zoom number 1"));
        HostRun free = HostRun.of("lockOpticalModelView = false\n", arguments);
        assertTrue(free.has("tacz first-person position uses zoom number 2"), free::toString);
        assertTrue(free.has("tacz model fov uses zoom number 2"));
    }

    @Test
    void contentFiltersSkipEntitiesBlockEntitiesAndParticlesInTheScopeOnly() throws Exception {
        HostRun run = HostRun.of("[performance]\npipMaxFps = 0\npipEntities = false\npipBlockEntities = false\npipParticles = false\n",
                "--frames", "3");
        List<List<String>> renders = run.levelRenders();
        assertEquals(6, renders.size(), run::toString);
        // Six renders are one main and one nested per frame; the main ones draw the zombie, chest
        // and particles, the nested ones none.
        for (List<String> render : renders) {
            boolean nested = render.get(0).endsWith(" nested");
            for (String drawn : List.of("entity drawn zombie", "block entity drawn chest", "particles drawn")) {
                assertEquals(!nested, render.stream().anyMatch(line -> line.contains(drawn)), drawn + " in " + render.get(0));
            }
        }
    }

    @Test
    void unsupportedRenderersTurnThePassOffWithOneWarning() throws Exception {
        // Fabulous graphics, Oculus 1.7.0, Embeddium 0.3.30 and Accelerated Rendering must each
        // stop the pass with a single warning.
        for (String[] arguments : List.of(new String[] {"--graphics", "fabulous"},
                new String[] {"--mods", "tacz,oculus@1.7.0,embeddium@0.3.31+mc1.20.1"},
                new String[] {"--mods", "tacz,embeddium@0.3.30+mc1.20.1"},
                new String[] {"--mods", "tacz,acceleratedrendering@1.0.0"})) {
            HostRun run = HostRun.of("", concat(arguments, "--frames", "3"));
            noScopePass(run);
            assertEquals(1, run.with("Unsupported renderer combination").size(), String.join(" ", arguments));
        }
    }

    @Test
    void disconnectReleasesTheTargetsAndTheReticle() throws Exception {
        HostRun run = aiming();
        // One "tacz model fov uses" line per frame, so index 29 is the last of 30 frames; after it
        // two 641x360 targets and the reticle texture must be released.
        List<String> end = run.lines.subList(run.lines.indexOf(run.with("tacz model fov uses").get(29)), run.lines.size());
        assertEquals(2, end.stream().filter(line -> line.contains("render target 641x360 released")).count(), run::toString);
        assertTrue(end.stream().anyMatch(line -> line.contains("texture released minecraft:dynamic/tacz_pip_reticle_1")));
    }

    private static String[] concat(String[] first, String... second) {
        String[] all = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
