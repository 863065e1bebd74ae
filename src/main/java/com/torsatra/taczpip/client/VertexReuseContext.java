/*
 * Keeps a per-frame stack of model render scopes and decides for each model render whether it may
 * take part in vertex reuse. begin runs a fixed chain of gates and pushes either an Entry naming
 * the model or the shared NONE sentinel, and end pops it, so eligible() reflects only the
 * innermost open scope. inner() sets a flag for the duration of a draw, so scopes begun inside it
 * are recorded as replays instead of captures. At the start of each render tick the frame counter
 * advances and the stack and flag are wiped. When profiling is on, counters and per-model part and
 * cube breakdowns are gathered and written out by report().
 */
package com.torsatra.taczpip.client;

import com.mojang.logging.LogUtils;
import com.torsatra.taczpip.PrototypeConfig;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockCube;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "tacz_pip_scope", value = Dist.CLIENT)
public final class VertexReuseContext {
    /**
     * Evaluated once at class initialisation, so creating or deleting the marker file has no
     * effect until the class is loaded again.
     */
    public static final boolean ENABLED = Files.isRegularFile(FMLPaths.CONFIGDIR.get().resolve("taczpip-vertex-reuse.enabled"));
    public static final boolean PROFILING = PrototypeConfig.METRICS.get();
    private static final ArrayDeque<Entry> scopes = new ArrayDeque<>();
    /**
     * Sentinel with a null owner: rejected renders still push something for end() to pop, but
     * eligible() reports false for them.
     */
    private static final Entry NONE = new Entry(null, false);
    private static boolean inner;
    private static long frame;
    public static long captures, hits, misses, modelCalls, eligibleCaptures, eligibleReplays, cubeCalls,
            cubeOutsideScope, cubeSubclass;
    /**
     * Indexed by the gate number from begin, parallel to REASONS, so index 6 counts
     * unsupported_scope rejections.
     */
    private static final long[] rejected = new long[8];
    private static final String[] REASONS = {"not_gun", "not_first_person", "pip_world", "disabled",
            "no_lens_frame", "no_shader", "unsupported_scope", "aux_sight"};
    private static int diagnosticModels;
    private static final Set<String> described = new HashSet<>();

    private VertexReuseContext() {
    }

    public static void begin(Object model, ItemDisplayContext displayContext) {
        if (!ENABLED) return;
        if (PROFILING) modelCalls++;
        // Gates are tried in order and the first that fails gives the reason, so later checks are
        // skipped: a gun model drawn while isRenderingWorld() is true gets 2 even if shaders are
        // off, and -1 means every gate passed.
        int reason = !(model instanceof BedrockGunModel) ? 0 :
                !displayContext.m_269069_() ? 1 :
                        ScopeFramebufferPrototype.isRenderingWorld() ? 2 :
                                !PrototypeConfig.SHOW_GUN.get() || !PrototypeConfig.LENS.get() ? 3 :
                                        !ScopeFramebufferPrototype.hasLensFrame() ? 4 :
                                                !OculusCompat.shadersActive() ? 5 :
                                                        !OpticsPolicy.isSupportedScopeActive() ? 6 :
                                                                !OpticsPolicy.isOpticalViewSelected() ? 7 : -1;
        boolean eligible = reason < 0;
        if (PROFILING) {
            if (eligible) {
                // A render that passes while the inner flag is set counts as a replay, otherwise
                // as a capture.
                if (inner) eligibleReplays++;
                else eligibleCaptures++;
            } else {
                rejected[reason]++;
            }
            // Model breakdowns are logged only for renders inside inner(), whether they passed the
            // gates or not.
            if (inner) describe(model, displayContext, reason);
        }
        // A push happens on every enabled begin, eligible or not, so each end() pops exactly its
        // own scope.
        scopes.push(eligible ? new Entry(model, inner) : NONE);
    }

    public static void end() {
        // When disabled, begin pushed nothing, so nothing is popped; the empty check stops
        // ArrayDeque.pop from throwing on an unmatched end().
        if (ENABLED && !scopes.isEmpty()) scopes.pop();
    }

    static Entry current() {
        // Null when no scope is open.
        return scopes.peek();
    }

    public static boolean eligible() {
        // False both with no open scope and when the innermost scope is the NONE sentinel.
        return current() != null && current().owner() != null;
    }

    static long frame() {
        return frame;
    }

    public static void inner(Runnable draw) {
        // The previous value is restored in finally, so nested calls and a throwing draw both
        // leave the flag as it was before.
        boolean previous = inner;
        try {
            inner = true;
            draw.run();
        } finally {
            inner = previous;
        }
    }

    public static void resetCounts() {
        captures = hits = misses = cubeCalls = modelCalls = eligibleCaptures = eligibleReplays = cubeOutsideScope =
                cubeSubclass = 0;
        // diagnosticModels and described are left alone, so models already described are not
        // logged again after a reset.
        Arrays.fill(rejected, 0);
    }

    public static void report() {
        LogUtils.getLogger().info("[PiP vertex route] model_calls={} capture_passes={} replay_passes={} " +
                        "cube_hooks={} cube_outside_scope={} cube_subclass={}",
                modelCalls, eligibleCaptures, eligibleReplays, cubeCalls, cubeOutsideScope, cubeSubclass);
        // Only rejection reasons with a nonzero count are logged.
        for (int i = 0; i < rejected.length; i++) {
            if (rejected[i] > 0) {
                LogUtils.getLogger().info("[PiP vertex route] rejected={} calls={}", REASONS[i], rejected[i]);
            }
        }
    }

    private static void describe(Object model, ItemDisplayContext displayContext, int reason) {
        String key = model.getClass().getName() + ':' + displayContext + ':' + reason;
        // One log per distinct class, context and reason, and at most 8 over the class's lifetime.
        if (diagnosticModels >= 8 || !described.add(key)) return;
        diagnosticModels++;
        Map<String, Integer> parts = new LinkedHashMap<>();
        Map<String, Integer> cubes = new LinkedHashMap<>();
        if (model instanceof BedrockModel bedrock) {
            IdentityHashMap<BedrockPart, Boolean> seen = new IdentityHashMap<>();
            // Walks from each root that getShouldRender returns; seen is shared across roots so a
            // part reachable from two roots is counted once.
            for (BedrockPart part : bedrock.getShouldRender()) collect(part, seen, parts, cubes);
        }
        LogUtils.getLogger().info("[PiP vertex model] class={} context={} gate={} parts={} cubes={}",
                model.getClass().getName(), displayContext, reason < 0 ? "eligible" : REASONS[reason], parts, cubes);
    }

    private static void collect(BedrockPart part, IdentityHashMap<BedrockPart, Boolean> seen,
                                Map<String, Integer> parts, Map<String, Integer> cubes) {
        // Identity rather than equals, so distinct but equal parts still count separately; the
        // walk stops adding once more than 10,000 parts have been seen.
        if (part == null || seen.put(part, Boolean.TRUE) != null || seen.size() > 10_000) return;
        parts.merge(part.getClass().getName(), 1, Integer::sum);
        for (BedrockCube cube : part.cubes) cubes.merge(cube.getClass().getName(), 1, Integer::sum);
        for (BedrockPart child : part.children) collect(child, seen, parts, cubes);
    }

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        // Clearing at START discards scopes left open by an unbalanced begin in the previous
        // frame.
        if (event.phase == TickEvent.Phase.START) {
            frame++;
            scopes.clear();
            inner = false;
        }
    }

    /**
     * replay is true when the scope began inside inner().
     */
    record Entry(Object owner, boolean replay) {
    }
}
