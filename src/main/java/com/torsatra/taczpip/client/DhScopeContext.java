/*
 * Saves and restores Distant Horizons and Iris static state around one scope render pass, reaching
 * it through reflection. enter captures field values and override bindings for the detected layout
 * and collects an undo action for each in a list, and close runs those actions in reverse order.
 * Only one context may be active at a time; while it is active, prepareBuffers swaps each
 * renderer's buffers once and adds the matching restore. If enter fails, the partly built context
 * is closed before the error is thrown.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.logging.LogUtils;
import com.torsatra.taczpip.compat.DhAbi;
import com.torsatra.taczpip.compat.DhVersionRules;
import com.torsatra.taczpip.compat.PipMixinPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

public final class DhScopeContext implements AutoCloseable {
    /**
     * Undo actions in the order they were registered. close runs them last-first, so later changes
     * are undone before earlier ones.
     */
    private final List<Runnable> restore = new ArrayList<>();
    /**
     * Identity set, so a renderer is swapped at most once per context however often prepareBuffers
     * is called.
     */
    private final Set<Object> swapped = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Set only at the end of a successful enter and cleared at the start of close.
     */
    private static DhScopeContext active;
    /**
     * Reflected fields cached under "class:field" keys and shared by all contexts.
     */
    private static final Map<String, Field> fields = new HashMap<>();
    private static boolean warnedUnsupported;

    /**
     * Does nothing outside a context. Inside one, only the first call for a given renderer swaps
     * its buffers and registers the restore.
     */
    public static void prepareBuffers(Object renderer) {
        if (active != null && active.swapped.add(renderer)) active.restore.add(DhScopeBuffers.swap(renderer));
    }

    public static boolean loaded() { return ModList.get().isLoaded("distanthorizons"); }

    /**
     * True when DH is absent, or when its version passes the rule that matches the layout detected
     * by the mixin plugin (legacy with legacy, modern with modern). A loaded mod with no container
     * counts as unsupported, and the warning is logged only once.
     */
    public static boolean supported() {
        boolean supported = !loaded() || ModList.get().getModContainerById("distanthorizons").map(m -> {
            String version = m.getModInfo().getVersion().toString();
            return DhVersionRules.legacy(version) && PipMixinPlugin.dhKind() == DhAbi.Kind.LEGACY
                    || DhVersionRules.modern(version) && PipMixinPlugin.dhKind() == DhAbi.Kind.MODERN;
        }).orElse(false);
        if (!supported && !warnedUnsupported) {
            warnedUnsupported = true;
            LogUtils.getLogger().warn("[TaCZ Enhanced PiP Scopes] DH version/layout not supported (layout={}); PiP disabled. "
                    + "Expected 2.2.1-a or 3.3.0+ release with compatible OpenGL internals.", PipMixinPlugin.dhKind());
        }
        return supported;
    }

    /**
     * Returns null when DH is not loaded; try-with-resources skips close for a null resource.
     */
    public static DhScopeContext enter() {
        if (!loaded()) return null;
        if (!supported()) throw new IllegalStateException("Unsupported DH version");
        if (active != null) throw new IllegalStateException("Nested DH scope");
        DhScopeContext context = new DhScopeContext();
        try {
            // The modern layout hands the restore list to DhModernState. The legacy layout
            // captures the API's cancel flag and the renderer's active buffer ids directly,
            // passing null for the static fields.
            if (PipMixinPlugin.dhKind() == DhAbi.Kind.MODERN) {
                DhModernState.enter(context.restore);
            } else {
                String api = "com.seibel.distanthorizons.core.api.internal.ClientApi";
                context.capture(api, singleton(api), "renderingCancelledForThisFrame");
                String renderer = "com.seibel.distanthorizons.core.render.renderer.LodRenderer";
                for (String name : new String[] {"activeFramebufferId", "activeColorTextureId", "activeDepthTextureId"}) context.capture(renderer, null, name);
            }
            String proxy = "com.seibel.distanthorizons.core.render.DhApiRenderProxy";
            context.capture(proxy, singleton(proxy), "deferTransparentRendering");
            // With shaders on, the Iris event fields are captured before they are overwritten with
            // the main target size, so close puts the earlier values back.
            if (OculusCompat.shadersActive()) {
                context.capture("net.irisshaders.iris.compat.dh.LodRendererEvents", null, "atTranslucent");
                context.capture("net.irisshaders.iris.compat.dh.LodRendererEvents", null, "textureWidth");
                context.capture("net.irisshaders.iris.compat.dh.LodRendererEvents", null, "textureHeight");
                RenderTarget target = Minecraft.m_91087_().m_91385_();
                // Relies on capture having cached this field under the same key just above.
                fields.get("net.irisshaders.iris.compat.dh.LodRendererEvents:textureWidth").setInt(null, target.f_83915_);
                fields.get("net.irisshaders.iris.compat.dh.LodRendererEvents:textureHeight").setInt(null, target.f_83916_);
                // Detach Iris overrides from DH for the scope pass and rebind them on close
                Object injector = singleton("com.seibel.distanthorizons.coreapi.DependencyInjection.OverrideInjector");
                Class<?> override = Class.forName("com.seibel.distanthorizons.api.interfaces.override.IDhApiOverrideable");
                Method get = injector.getClass().getMethod("get", Class.class);
                Method bind = injector.getClass().getMethod("bind", Class.class, override);
                Method unbind = injector.getClass().getMethod("unbind", Class.class, override);
                for (String name : new String[] {"IDhApiFramebuffer", "IDhApiGenericObjectShaderProgram", "IDhApiShadowCullingFrustum"}) {
                    Class<?> type = Class.forName("com.seibel.distanthorizons.api.interfaces.override.rendering." + name);
                    Object previous = get.invoke(injector, type);
                    // Only overrides whose class is in the Iris package are unbound; any other
                    // binding stays in place for the pass.
                    boolean detach = irisObject(previous);
                    if (detach) unbind.invoke(injector, type, previous);
                    // On close, any Iris override bound during the pass is unbound first, then the
                    // one detached here is bound again.
                    context.restore.add(() -> {
                        try {
                            Object current = get.invoke(injector, type);
                            if (irisObject(current)) unbind.invoke(injector, type, current);
                            if (detach) bind.invoke(injector, type, previous);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
            // Set last, so a failed enter never leaves an active context behind.
            active = context;
            return context;
        } catch (ReflectiveOperationException | RuntimeException error) {
            // A cleanup failure is attached to the original error as suppressed rather than
            // replacing it.
            try { context.close(); } catch (RuntimeException cleanup) { error.addSuppressed(cleanup); }
            throw new IllegalStateException("Cannot isolate DH scope state", error);
        }
    }

    private static boolean irisObject(Object value) {
        return value != null && value.getClass().getName().startsWith("net.irisshaders.");
    }

    private static Object singleton(String name) throws ReflectiveOperationException {
        return Class.forName(name).getField("INSTANCE").get(null);
    }

    /**
     * Snapshots the field's current value and registers an action that writes it back. A null
     * object reads and writes a static field.
     */
    private void capture(String type, Object object, String name) throws ReflectiveOperationException {
        String key = type + ":" + name;
        Field field = fields.get(key);
        if (field == null) {
            field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            fields.put(key, field);
        }
        Field savedField = field;
        Object value = field.get(object);
        restore.add(() -> {
            try { savedField.set(object, value); }
            catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        });
    }

    @Override
    public void close() {
        active = null;
        RuntimeException failure = null;
        // Every action runs even if earlier ones throw. The first failure is thrown, with later
        // ones added as suppressed.
        for (int i = restore.size() - 1; i >= 0; i--) {
            try { restore.get(i).run(); }
            catch (RuntimeException e) { if (failure == null) failure = e; else failure.addSuppressed(e); }
        }
        // After clearing, a second close only resets active.
        restore.clear();
        if (failure != null) throw failure;
    }
}
