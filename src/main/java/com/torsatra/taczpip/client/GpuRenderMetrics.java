/*
 * Times whole frames and an optional world pass on the GPU with 64-bit timestamp queries and logs
 * averaged results. At the start of each render tick, frame picks a free ring slot and writes a
 * frame-start timestamp. beginWorld and endWorld, called between that start and end, add
 * world-pass timestamps, and the end phase writes a frame-end timestamp and marks the slot
 * pending. Later starts read back finished slots, fold the differences into per-category count,
 * sum and maximum, and log and reset them every ten seconds. Query objects are created on first
 * use and deleted when measuring stops.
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
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

/**
 * Optional GPU render-cost attribution. Timer queries use per-frame ring
 * slots so up to 32 frames can be in flight; results are polled without
 * waiting. This is elapsed GPU time, not rendering FPS or GPU utilization.
 */
@Mod.EventBusSubscriber(modid = "tacz_pip_scope", value = Dist.CLIENT)
public final class GpuRenderMetrics {
    private static final int SLOTS = 32;
    private static final String[] NAMES = {"frame_no_pip", "frame_pip", "pip_world"};
    /**
     * Query indices per slot: 0 frame start, 1 world start, 2 world end, 3 frame end.
     */
    private static final int[][] queries = new int[SLOTS][4];
    /**
     * pending marks a slot whose end timestamp was issued but not yet read; hasWorld marks that
     * beginWorld ran for it.
     */
    private static final boolean[] pending = new boolean[SLOTS];
    private static final boolean[] hasWorld = new boolean[SLOTS];
    /**
     * Statistics are indexed like NAMES: 0 for frames without a beginWorld call, 1 for frames with
     * one, 2 for the world interval itself.
     */
    private static final long[] count = new long[3];
    private static final long[] sum = new long[3];
    private static final long[] max = new long[3];

    /**
     * unsupported latches after a failed capability check, so initialize never probes again;
     * smokeDone stays set once the smoke check passes.
     */
    private static boolean initialized, unsupported, smokeDone;
    /**
     * cursor is where the next free-slot search starts; active is the slot of the tick in
     * progress, or -1 outside a timed tick.
     */
    private static int cursor, active = -1;
    /**
     * window is the nanoTime at which the current log window began, with 0 meaning not yet
     * started; dropped counts ticks that found every slot pending.
     */
    private static long window;
    private static long dropped;

    private GpuRenderMetrics() {}

    /**
     * Requires OpenGL 3.3 or the timer-query extension and a 64-bit timestamp counter; on success,
     * it generates all 32 x 4 query objects at once.
     */
    private static boolean initialize() {
        if (unsupported) return false;
        if (initialized) return true;
        boolean support = GL.getCapabilities().OpenGL33
                || GL.getCapabilities().GL_ARB_timer_query;
        if (!support || GL15.glGetQueryi(GL33.GL_TIMESTAMP,
                GL15.GL_QUERY_COUNTER_BITS) < 64) {
            unsupported = true;
            LogUtils.getLogger().warn("[PiP GPU metrics] 64-bit timer queries unavailable; measurement disabled");
            return false;
        }
        for (int[] slot : queries) for (int i = 0; i < slot.length; i++) {
            slot[i] = GL15.glGenQueries();
        }
        initialized = true;
        return true;
    }

    public static void beginWorld() {
        // Ignored outside a timed tick and after the first call in one, so a slot holds at most
        // one world start.
        if (active < 0 || hasWorld[active]) return;
        GL33.glQueryCounter(queries[active][1], GL33.GL_TIMESTAMP);
        hasWorld[active] = true;
    }

    public static void endWorld() {
        // Does nothing unless beginWorld ran for this slot; a repeated call overwrites the earlier
        // end timestamp.
        if (active < 0 || !hasWorld[active]) return;
        GL33.glQueryCounter(queries[active][2], GL33.GL_TIMESTAMP);
    }

    private static void add(int type, long value) {
        // Unsigned timestamps read into a long give a negative difference when end precedes start;
        // such samples are dropped.
        if (value < 0) return;
        count[type]++;
        sum[type] += value;
        max[type] = Math.max(max[type], value);
    }

    /**
     * Only the frame-end query's availability is tested, since the other three were issued earlier
     * in the same frame. Unfinished slots stay pending for a later poll.
     */
    private static void poll(boolean required) {
        for (int i = 0; i < SLOTS; i++) {
            if (!pending[i]) continue;
            if (GL15.glGetQueryObjecti(queries[i][3], GL15.GL_QUERY_RESULT_AVAILABLE) == 0) {
                continue;
            }
            long frameStart = GL33.glGetQueryObjectui64(queries[i][0],
                    GL15.GL_QUERY_RESULT);
            long frameEnd = GL33.glGetQueryObjectui64(queries[i][3],
                    GL15.GL_QUERY_RESULT);
            add(hasWorld[i] ? 1 : 0, frameEnd - frameStart);
            if (hasWorld[i]) {
                long worldStart = GL33.glGetQueryObjectui64(queries[i][1],
                        GL15.GL_QUERY_RESULT);
                long worldEnd = GL33.glGetQueryObjectui64(queries[i][2],
                        GL15.GL_QUERY_RESULT);
                add(2, worldEnd - worldStart);
            }
            pending[i] = false;
            // A menu-side sample verifies the asynchronous timestamp path once.
            if (required && !smokeDone) {
                if (frameEnd < frameStart) {
                    throw new IllegalStateException("Invalid GPU timestamp order");
                }
                smokeDone = true;
                LogUtils.getLogger().info("[PiP GPU metrics] Asynchronous timestamp smoke check PASSED: {} ms (menu, not a world benchmark)",
                        (frameEnd - frameStart) / 1e6);
            }
        }
    }

    private static void clearStats() {
        Arrays.fill(count, 0);
        Arrays.fill(sum, 0);
        Arrays.fill(max, 0);
        // Resetting window to 0 makes the next start open a fresh ten-second window.
        window = 0;
        dropped = 0;
    }

    /**
     * Deletes the queries only if they were created, then clears every slot flag and statistic so
     * a later initialize starts from empty slots; unsupported is left as it is.
     */
    private static void release() {
        if (initialized) {
            for (int[] slot : queries) for (int id : slot) GL15.glDeleteQueries(id);
        }
        initialized = false;
        active = -1;
        Arrays.fill(pending, false);
        Arrays.fill(hasWorld, false);
        clearStats();
    }

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // No-world smoke check, gated by a system property outside production.
        boolean smoke = !FMLEnvironment.production
                && Boolean.getBoolean("taczpip.renderChecks")
                && !smokeDone && mc.f_91073_ == null;
        // Measuring needs the config flag, a non-null f_91073_ and a null f_91080_, whereas the
        // smoke check runs only while f_91073_ is null.
        boolean measuring = PrototypeConfig.GPU_METRICS.get()
                && mc.f_91073_ != null && mc.f_91080_ == null;
        if (event.phase == TickEvent.Phase.START) {
            // When neither mode applies, the queries are released, discarding any pending results.
            if (!measuring && !smoke) {
                if (initialized) release();
                return;
            }
            if (!initialize()) return;
            // Polling comes before taking a slot, so results finished since earlier frames free
            // their slots for this one.
            poll(smoke);
            // Once the smoke check has passed, everything is released on the same start and no
            // further frame is timed.
            if (smoke && smokeDone) { release(); return; }
            long now = System.nanoTime();
            if (window == 0) window = now;
            // Every ten seconds (10_000_000_000 ns) outside smoke mode, the window is logged and
            // the statistics restart; the mean is sum over count in milliseconds. Example: 600
            // samples summing 3,000,000,000 ns log mean_ms 5.0.
            if (!smoke && now - window >= 10_000_000_000L) {
                LogUtils.getLogger().info("[PiP GPU metrics] size={}x{} dropped={} deferredReticle={}; GPU timestamp elapsed ms, NOT utilization/FPS",
                        mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_(), dropped,
                        PrototypeConfig.DEFER_RETICLE.get());
                for (int i = 0; i < NAMES.length; i++) if (count[i] > 0) {
                    LogUtils.getLogger().info("[PiP GPU metrics] {} samples={} mean_ms={} max_ms={}",
                            NAMES[i], count[i], sum[i] / (count[i] * 1e6),
                            max[i] / 1e6);
                }
                clearStats();
                window = now;
            }
            active = -1;
            // Round-robin search from cursor for a slot that is not pending; with all 32 still
            // waiting for results, the tick goes untimed and counts as dropped.
            for (int offset = 0; offset < SLOTS; offset++) {
                int candidate = (cursor + offset) % SLOTS;
                if (!pending[candidate]) {
                    active = candidate;
                    cursor = (candidate + 1) % SLOTS;
                    break;
                }
            }
            if (active < 0) { dropped++; return; }
            // hasWorld is cleared before the frame-start timestamp, so a flag left from the slot's
            // previous use cannot pair old world timestamps with this frame.
            hasWorld[active] = false;
            GL33.glQueryCounter(queries[active][0], GL33.GL_TIMESTAMP);
        } else if (active >= 0) {
            GL33.glQueryCounter(queries[active][3], GL33.GL_TIMESTAMP);
            pending[active] = true;
            active = -1;
        }
    }
}
