/*
 * Keeps a second set of render-buffer field values for each renderer object and swaps it in
 * through reflection, so a scope pass draws into its own buffers while the main pass keeps its
 * own. swap reads the six named fields, writes the stored scope set in their place, and returns a
 * Runnable that saves the scope set back into the bank and writes the main values again. A new
 * framebuffer is created when no bank exists or when the main target size has changed. release
 * destroys one bank's buffers, and releaseAll does this for every renderer still in the map.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class DhScopeBuffers {
    /**
     * The order is relied on: slots 0 and 1 are compared with the main target's width and height,
     * and slots 2 to 4 are destroyed on release.
     */
    private static final String[] NAMES = {"cachedWidth", "cachedHeight", "framebuffer", "nullableColorTexture", "depthTexture", "usingMcFrameBuffer"};
    /**
     * Keyed by identity, so each renderer instance has its own bank whatever its equals method
     * says.
     */
    private static final Map<Object, Object[]> BANKS = new IdentityHashMap<>();
    /**
     * Resolved from the class of the first renderer passed to swap, then reused for every later
     * call whatever the renderer's class.
     */
    private static Field[] fields;

    private DhScopeBuffers() {}

    public static Runnable swap(Object renderer) {
        try {
            if (fields == null) {
                fields = new Field[NAMES.length];
                for (int i = 0; i < NAMES.length; i++) {
                    fields[i] = renderer.getClass().getDeclaredField(NAMES[i]);
                    fields[i].setAccessible(true);
                }
            }
            Object[] main = read(renderer);
            Object[] scope = BANKS.get(renderer);
            RenderTarget target = Minecraft.m_91087_().m_91385_();
            // Drop the scope buffers when the main target size has changed
            if (scope != null && (!scope[0].equals(target.f_83915_) || !scope[1].equals(target.f_83916_))) {
                release(renderer);
                scope = null;
            }
            if (scope == null) {
                Object framebuffer = Class.forName("com.seibel.distanthorizons.core.render.glObject.texture.DhFramebuffer")
                        .getConstructor().newInstance();
                // The zero sizes stay until the returned Runnable reads back what the renderer
                // stored during the pass. If they are still zero at the next swap, the size check
                // above discards this bank.
                scope = new Object[] {0, 0, framebuffer, null, null, false};
                BANKS.put(renderer, scope);
            }
            // If writing the scope set fails partway, the main values are written back before
            // rethrowing, so the renderer is not left holding a mix of both sets.
            try {
                write(renderer, scope);
            } catch (ReflectiveOperationException error) {
                write(renderer, main);
                throw error;
            }
            // Must run once after the scope pass. The finally block writes the main values back
            // even when reading the scope values fails.
            return () -> {
                try {
                    BANKS.put(renderer, read(renderer));
                } catch (ReflectiveOperationException error) {
                    throw new IllegalStateException(error);
                } finally {
                    try {
                        write(renderer, main);
                    } catch (ReflectiveOperationException error) {
                        throw new IllegalStateException(error);
                    }
                }
            };
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("DH PiP buffer isolation failed", e);
        }
    }

    /**
     * Returns values in the order of NAMES and needs fields to have been resolved by swap first.
     */
    private static Object[] read(Object renderer) throws IllegalAccessException {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) values[i] = fields[i].get(renderer);
        return values;
    }

    private static void write(Object renderer, Object[] values) throws IllegalAccessException {
        for (int i = 0; i < fields.length; i++) fields[i].set(renderer, values[i]);
    }

    /**
     * Only the stored bank is destroyed; the renderer's live fields are left alone. Every non-null
     * slot is tried, and if several destroy calls fail, only the last failure is thrown.
     */
    public static void release(Object renderer) {
        Object[] bank = BANKS.remove(renderer);
        if (bank == null) return;
        RuntimeException failure = null;
        // Slots 2..4 hold the framebuffer, color texture and depth texture
        for (int i = 2; i <= 4; i++) {
            if (bank[i] == null) continue;
            try {
                bank[i].getClass().getMethod("destroy").invoke(bank[i]);
            } catch (ReflectiveOperationException e) {
                failure = new IllegalStateException("DH PiP buffer cleanup", e);
            }
        }
        if (failure != null) throw failure;
    }

    public static void releaseAll() {
        // The keys are copied first because release removes entries from the map during the loop.
        for (Object renderer : BANKS.keySet().toArray()) release(renderer);
    }
}
