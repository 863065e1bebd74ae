/*
 * Runs the test host through HostRun with other mods loaded and checks its log: Oculus shader
 * packs with Embeddium, Distant Horizons in its legacy and modern layouts, GPU Shift culling, the
 * Configured screens, Embeddium terrain reuse and the vertex reuse marker file. The scope pass is
 * told apart from the main one by its 641x360 target against 854x480 and by the " nested" ending
 * of its level render line.
 */
package com.torsatra.taczpip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsatra.taczpip.client.ConfigDisplayOrder;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The jobs that run on stand-ins of the other mods, each started from the stand-in host. */
class CompatJobsIT {
    /**
     * pipMaxFps = 0 removes the scope frame cap, which makes counts such as 6 level renders in 3
     * frames exact: one main and one nested per frame.
     */
    private static final String EVERY_FRAME = "[performance]\npipMaxFps = 0\n";
    private static final String SHADERS = "tacz,oculus@1.8.0,embeddium@0.3.31+mc1.20.1";

    private static HostRun shaderPack() throws Exception {
        return HostRun.of(EVERY_FRAME, "--mods", SHADERS, "--shaderpack", "--frames", "3");
    }

    /** The lines of each world frame, from its first level render to the next frame's. */
    private static List<List<String>> frames(HostRun run) {
        List<List<String>> frames = new ArrayList<>();
        // Starts true so the first level render opens a group. A nested render sets it false, so
        // the main render after it joins the same group; a main render sets it true, so the next
        // nested one opens a new group. Trace: nested, main, nested, main gives two groups of two
        // renders.
        boolean mainDone = true;
        for (String line : run.lines) {
            if (line.contains("host - level render") && mainDone) frames.add(new ArrayList<>());
            if (line.contains("host - level render")) mainDone = !line.endsWith(" nested");
            if (line.contains("host - disconnected")) break;
            if (!frames.isEmpty()) frames.get(frames.size() - 1).add(line);
        }
        return frames;
    }

    /**
     * Returns -1 when nothing matches, so the callers' > 0 checks reject both a miss and a match
     * on a group's first line.
     */
    private static int first(List<String> lines, String text) {
        for (int i = 0; i < lines.size(); i++) if (lines.get(i).contains(text)) return i;
        return -1;
    }

    @Test
    void shaderPackPathIsolatesIrisAndDrawsTheLensAndGunLate() throws Exception {
        HostRun run = shaderPack();
        assertEquals(0, run.exit, run::toString);
        List<List<String>> frames = frames(run);
        assertEquals(3, frames.size(), run::toString);
        String mainProgram = null;
        for (int frame = 0; frame < 3; frame++) {
            List<String> lines = frames.get(frame);
            // Each group starts with the nested render, so the scope pass runs before the main
            // render of the same frame.
            assertTrue(lines.get(0).endsWith(" nested"), "the pass starts at renderLevel's head");
            String main = lines.get(first(lines, "oculus level render target=854x480"));
            // The main render of frame index 0 must read frame=1, index 1 frame=2, and so on, so
            // the nested pass never advances this counter.
            assertTrue(main.contains(" frame=" + (frame + 1) + " "), "the scope pass leaves the main counter: " + main);
            // The greedy .* strips everything up to the last "terrain ", leaving the program name
            // the main render reports.
            String program = main.replaceAll(".*terrain ", "");
            if (mainProgram == null) mainProgram = program;
            assertEquals(mainProgram, program);
            assertFalse(lines.get(first(lines, "oculus level render target=641x360")).endsWith(mainProgram), "own programs");
            int finalize = first(lines, "finalizeLevelRendering");
            // Index 0 of late is the finalizeLevelRendering line itself, so the > 0 checks require
            // the lens and gun draws to come strictly after it.
            List<String> late = lines.subList(finalize, lines.size());
            assertTrue(first(late, "draw shader=tacz_pip_scope:scope_image vertices=4 stencil=EQUAL,254,255") > 0, "lens drawn late");
            assertTrue(first(late, "tacz model gun drawn") > 0 && first(late, "shader=tacz_pip_scope:scope_gun") > 0, "gun replayed");
        }
        int release = first(run.lines, "oculus manager#2 destroyPipeline");
        assertTrue(release > 0 && release < first(run.lines, "oculus manager#1 destroyPipeline"), "scope pipeline released first");

        // A long run with the shader world checks enabled through a system property; it must also
        // write a non-empty PNG in the work directory beside the run directory.
        HostRun checks = HostRun.of(EVERY_FRAME, "--mods", SHADERS, "--shaderpack", "-Dtaczpip.shaderWorldChecks=true",
                "--frames", "3000");
        assertTrue(checks.has("Shader world checks PASSED"), checks::toString);
        assertTrue(Files.size(checks.runDir.resolveSibling("work/shader-scope-check.png")) > 0);
    }

    private static HostRun distantHorizons(String... arguments) throws Exception {
        String[] all = new String[arguments.length + 3];
        all[0] = "--mods";
        all[1] = "tacz,distanthorizons@" + arguments[0];
        System.arraycopy(arguments, 1, all, 2, arguments.length - 1);
        all[all.length - 2] = "--frames";
        all[all.length - 1] = "3";
        return HostRun.of(EVERY_FRAME, all);
    }

    @Test
    void distantHorizonsNeedsItsVersionAndClassLayoutToAgree() throws Exception {
        HostRun legacy = distantHorizons("2.2.1-a");
        assertTrue(legacy.has("mixin DhLegacyBufferMixin applied"), legacy::toString);
        assertFalse(legacy.has("mixin DhModern"));
        assertEquals(3, legacy.nested().size());
        HostRun modern = distantHorizons("3.3.0");
        for (String mixin : List.of("DhModernJitterMixin", "DhModernTaaMixin", "DhModernTaaSeedMixin")) {
            assertTrue(modern.has("mixin " + mixin + " applied"), mixin);
        }
        assertFalse(modern.has("mixin DhLegacy"));
        assertEquals(3, modern.nested().size());
        // Each row is the layout name the warning must report, followed by host arguments: a
        // legacy layout claiming 3.3.0, no layout with 2.2.1-a, and the default layout, reported
        // as MODERN, with 3.2.0, whose minor 2 is below what DhVersionRules.modern accepts.
        for (String[] mismatch : List.of(new String[] {"LEGACY", "3.3.0", "--dh-layout", "legacy"},
                new String[] {"NONE", "2.2.1-a", "--dh-layout", "none"}, new String[] {"MODERN", "3.2.0"})) {
            HostRun run = distantHorizons(java.util.Arrays.copyOfRange(mismatch, 1, mismatch.length));
            assertEquals(List.of(), run.nested());
            assertEquals(1, run.with("DH version/layout not supported (layout=" + mismatch[0] + ")").size(), run::toString);
        }
    }

    @Test
    void distantHorizonsGetsAStencilFirstAndTheScopePassItsOwnBuffersAndHistory() throws Exception {
        for (HostRun run : List.of(distantHorizons("2.2.1-a"), distantHorizons("3.3.0"))) {
            assertTrue(first(run.lines, "render target 854x480 stencil enabled") < first(run.lines, "level render"), run::toString);
            List<String> main = run.with("dh lods drawn into").stream().filter(line -> line.contains("target=854x480")).toList();
            List<String> scope = run.with("dh lods drawn into").stream().filter(line -> line.contains("target=641x360")).toList();
            assertEquals(3, main.size());
            assertEquals(3, scope.size());
            // Captures "framebuffer N (854x480)" from the first main line; every later line of
            // that pass must name the same buffer, and likewise for the scope pass.
            String mainBuffer = main.get(0).replaceAll(".*(framebuffer \\d+ \\(854x480\\)).*", "$1");
            String scopeBuffer = scope.get(0).replaceAll(".*(framebuffer \\d+ \\(641x360\\)).*", "$1");
            assertTrue(main.stream().allMatch(line -> line.contains(mainBuffer)) && scope.stream().allMatch(line -> line.contains(scopeBuffer)),
                    "each pass keeps its own buffers: " + main + scope);
        }
        HostRun modern = distantHorizons("3.3.0");
        List<String> main = modern.with("dh lods drawn into").stream().filter(line -> line.contains("target=854x480")).toList();
        // The main LOD draws of frames 1 to 3 end in frame=1, 2 and 3, so the scope pass leaves
        // the main view's jitter sequence unbroken.
        for (int frame = 0; frame < 3; frame++) assertTrue(main.get(frame).endsWith("frame=" + (frame + 1)), "jitter kept: " + main);
        List<String> history = modern.with("dh taa");
        // Six history lines are two per frame over three frames; only the first reads 0.000.
        assertEquals(6, history.size());
        assertTrue(history.get(0).endsWith("prev/current=0.000"));
        assertTrue(history.subList(1, 6).stream().allMatch(line -> line.endsWith("prev/current=1.000")), "no mixed history: " + history);
    }

    @Test
    void gpuShiftCullsNothingInTheScopePass() throws Exception {
        HostRun run = HostRun.of(EVERY_FRAME, "--mods", "tacz,gpushift@1.0.0", "--frames", "3");
        List<String> culls = run.with("gpushift cull");
        // Two cull lines per frame: the scope one, on the 641x360 target, must report all three
        // culls off and the main one all on.
        assertEquals(6, culls.size(), run::toString);
        for (String line : culls) {
            boolean scope = line.contains("target=641x360");
            assertTrue(line.endsWith(scope ? "blockEntity=false itemFrame=false livingEntity=false"
                    : "blockEntity=true itemFrame=true livingEntity=true"), line);
        }
    }

    @Test
    void configuredListsThisModInItsOwnOrderAndLeavesOthersAlone() throws Exception {
        HostRun run = HostRun.of("", "--mods", "tacz,configured@2.2.3", "--frames", "0");
        JsonObject language;
        try (var input = CompatJobsIT.class.getResourceAsStream("/assets/tacz_pip_scope/lang/en_us.json")) {
            language = new JsonParser().parse(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<String> labels = ConfigDisplayOrder.KEYS.stream()
                .map(key -> language.get("tacz_pip_scope.config." + key).getAsString()).toList();
        int performance = ConfigDisplayOrder.KEYS.indexOf("performance");
        // The root screen lists the labels of KEYS up to and including "performance", and the
        // performance screen the rest; with KEYS = [a, performance, b] the root shows the labels
        // of a and performance and the section shows b's.
        assertTrue(run.has("configured screen tacz_pip_scope/: " + String.join(", ", labels.subList(0, performance + 1))),
                run::toString);
        assertTrue(run.has("configured screen tacz_pip_scope/performance: "
                + String.join(", ", labels.subList(performance + 1, labels.size()))));
        // Configured's own screen must stay in sorted order, so the custom order applies to this
        // mod only.
        String other = run.with("configured screen configured/").get(0).replaceAll(".*configured/: ", "");
        List<String> otherLabels = List.of(other.split(", "));
        assertEquals(otherLabels.stream().sorted().toList(), otherLabels);
    }

    @Test
    void embeddiumTerrainIsReusedInTheScopePass() throws Exception {
        HostRun run = HostRun.of(EVERY_FRAME, "--mods", "tacz,embeddium@0.3.31+mc1.20.1", "-Dtaczpip.renderChecks=true",
                "--frames", "3");
        assertTrue(run.has("Embeddium terrain reuse checks PASSED"), run::toString);
        List<List<String>> renders = run.levelRenders();
        assertEquals(6, renders.size());
        for (List<String> render : renders) {
            boolean setUp = render.stream().anyMatch(line -> line.contains("embeddium terrain set up"));
            // Only main renders, whose first line lacks " nested", may log the terrain set-up; the
            // scope renders reuse it.
            assertEquals(!render.get(0).endsWith(" nested"), setUp, render.get(0));
        }
    }

    @Test
    void markerFileReplaysTheMainGunVerticesInTheMagnifiedDraw() throws Exception {
        HostRun run = HostRun.ofFiles(Map.of("tacz_pip_scope-client.toml", EVERY_FRAME, "taczpip-vertex-reuse.enabled", ""),
                "--mods", SHADERS, "--shaderpack", "--frames", "3");
        List<String> gunDraws = run.with("tacz model gun drawn");
        assertEquals(6, gunDraws.size(), run::toString);
        // With the marker file each of the six gun draws reports no cubes built, while the
        // baseline run without it reports one per draw.
        for (String line : gunDraws) assertTrue(line.endsWith("cubes built=0"), line);
        assertTrue(shaderPack().with("tacz model gun drawn").stream().allMatch(line -> line.endsWith("cubes built=1")),
                "TaCZ builds them itself without the marker");
    }
}
