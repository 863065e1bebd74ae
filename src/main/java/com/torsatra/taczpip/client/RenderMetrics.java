/*
 * Collects CPU timings for render phases and logs them about every ten seconds. Callers wrap a
 * phase with begin and end; frame brackets each render tick, filing its duration under frame_pip
 * if a WORLD phase ended within it, else frame_no_pip. The counters are static arrays indexed by
 * the phase constants, whose values match positions in NAMES, and reset clears them together with
 * VertexReuseContext's counts.
 */
package com.torsatra.taczpip.client;

import com.mojang.logging.LogUtils;
import com.torsatra.taczpip.PrototypeConfig;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_pip_scope", value = Dist.CLIENT)
public final class RenderMetrics {
    public static final int WORLD = 0;
    public static final int COMPOSITE = 1;
    public static final int BODY = 2;
    public static final int RETICLE = 3;
    public static final int BODY_DEPTH = 6;
    public static final int BODY_VERTICES = 7;
    public static final int BODY_SUBMIT_TAIL = 8;
    public static final int BODY_MODEL = 9;
    private static final String[] NAMES = {
            "world", "composite", "body", "reticle", "frame_pip", "frame_no_pip", "body_depth",
            "body_vertices", "body_submit_tail", "body_model"
    };
    /**
     * Per-phase call count, summed nanoseconds and longest single call.
     */
    private static final long[] count = new long[NAMES.length];
    private static final long[] sum = new long[NAMES.length];
    private static final long[] max = new long[NAMES.length];
    private static long windowStart;
    private static long frameStart;
    private static boolean pip;

    private RenderMetrics() {
    }

    /**
     * Returns 0 when metrics are off, and end treats 0 as nothing to record.
     */
    public static long begin() {
        return PrototypeConfig.METRICS.get() ? System.nanoTime() : 0L;
    }

    public static void end(int phase, long start) {
        if (start == 0L) {
            return;
        }
        add(phase, System.nanoTime() - start);
        // An ended WORLD phase sends the current frame's total to the frame_pip bucket.
        if (phase == WORLD) {
            pip = true;
        }
    }

    private static void add(int phase, long elapsed) {
        count[phase]++;
        sum[phase] += elapsed;
        max[phase] = Math.max(max[phase], elapsed);
    }

    private static void reset() {
        Arrays.fill(count, 0L);
        Arrays.fill(sum, 0L);
        Arrays.fill(max, 0L);
        windowStart = 0L;
        frameStart = 0L;
        pip = false;
        VertexReuseContext.resetCounts();
    }

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        if (!PrototypeConfig.METRICS.get()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Also resets whenever either of the two client fields checked here fails its test, so the
        // window restarts instead of spanning that time.
        if (!PrototypeConfig.METRICS.get() || mc.f_91073_ == null || mc.f_91080_ != null) {
            reset();
            return;
        }

        if (event.phase == TickEvent.Phase.START) {
            frameStart = System.nanoTime();
            pip = false;
            if (windowStart == 0L) {
                windowStart = frameStart;
            }
            return;
        }

        // A frameStart of 0 means the START half was not seen, for example right after a reset, so
        // this frame is not counted.
        if (frameStart == 0L) {
            return;
        }
        long now = System.nanoTime();
        // Indices 4 and 5 are frame_pip and frame_no_pip, which have no named constants.
        add(pip ? 4 : 5, now - frameStart);
        frameStart = 0L;
        // Logs only once 10,000,000,000 ns, ten seconds, have passed since the first counted frame
        // start.
        if (now - windowStart < 10_000_000_000L) {
            return;
        }

        LogUtils.getLogger().info(
                "[PiP profile] shaders={} DH_loaded={} resolution_percent={} pip_max_fps={} entities={}"
                        + " block_entities={} particles={}",
                OculusCompat.shadersActive(),
                DhScopeContext.loaded(),
                PrototypeConfig.PIP_RESOLUTION.get(),
                PrototypeConfig.PIP_MAX_FPS.get(),
                PrototypeConfig.PIP_ENTITIES.get(),
                PrototypeConfig.PIP_BLOCK_ENTITIES.get(),
                PrototypeConfig.PIP_PARTICLES.get()
        );
        LogUtils.getLogger().info(
                "[PiP CPU metrics] window={}s size={}x{} deferredReticle={}; mean/max milliseconds"
                        + " (NOT GPU time/FPS)",
                (now - windowStart) / 1_000_000_000.0D,
                mc.m_91268_().m_85441_(),
                mc.m_91268_().m_85442_(),
                PrototypeConfig.DEFER_RETICLE.get()
        );
        // Mean in ms is sum/(count*1e6): 3 calls totalling 6,000,000 ns give 2.0; phases with no
        // calls are not logged.
        for (int i = 0; i < NAMES.length; i++) {
            if (count[i] > 0L) {
                LogUtils.getLogger().info(
                        "[PiP CPU metrics] {} calls={} mean_ms={} max_ms={}",
                        NAMES[i], count[i],
                        sum[i] / (count[i] * 1_000_000.0D),
                        max[i] / 1_000_000.0D
                );
            }
        }
        LogUtils.getLogger().info(
                "[PiP vertex reuse] enabled={} captured_cubes={} reused_cubes={} fallback_cubes={}",
                VertexReuseContext.ENABLED,
                VertexReuseContext.captures,
                VertexReuseContext.hits,
                VertexReuseContext.misses
        );
        if (VertexReuseContext.ENABLED) {
            VertexReuseContext.report();
        }
        // Resetting after the log starts a fresh window at the next START.
        reset();
    }
}
