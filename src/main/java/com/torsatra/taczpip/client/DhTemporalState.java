/*
 * Keeps separate TAA history for the scope pass so it does not disturb the main view's temporal
 * data. beforeRender snapshots the shader's buffer ids and its matrix and camera fields, applies
 * the scope snapshot stored after the last pass, and registers a restore that stores the new scope
 * state and puts the main state back. afterRender then marks the shader's history valid. prepare
 * and invalidate drop all stored history, and enter links to the context's restore list and
 * advances the frame counter used for jitter.
 */
package com.torsatra.taczpip.client;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class DhTemporalState {
    /**
     * Keyed by the shader singleton; each entry writes back the field values the scope pass ended
     * with.
     */
    private static final Map<Object, List<Runnable>> histories = new IdentityHashMap<>();
    /**
     * Shaders whose scope history has been rendered; seedHistory and the uniform save are skipped
     * for these.
     */
    private static final Set<Object> valid = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Restore list of the current scope context, non-null only between enter and that context's
     * close.
     */
    private static List<Runnable> restores;
    private static boolean enabled;
    private static int frame;
    private static String context;
    private static long lastUpdate;

    private DhTemporalState() {}

    public static void prepare(boolean on, String key, long now) {
        // Reset history on toggle, context change or after more than half a second without updates
        if (on != enabled || !Objects.equals(context, key) || now - lastUpdate > 500_000_000L) {
            valid.clear();
            histories.clear();
            frame = 0;
        }
        enabled = on;
        context = key;
        lastUpdate = now;
    }

    public static void invalidate() {
        valid.clear();
        histories.clear();
        context = null;
        frame = 0;
    }

    public static void enter(List<Runnable> restore) {
        DhTemporalState.restores = restore;
        // The mask keeps the counter in 0..7; starting from 0 it runs 1, 2, ... 7, 0.
        frame = (frame + 1) & 7;
        // Clears the link when the owning context closes, so restoreAfterPass then throws.
        restore.add(() -> restores = null);
    }

    public static boolean enabled() { return enabled; }
    /**
     * A negative index clears all validity and returns -1; -1 is also returned while disabled.
     */
    public static int jitter(int dhIndex) {
        if (dhIndex < 0) valid.clear();
        return enabled && dhIndex >= 0 ? frame : -1;
    }

    public static void restoreAfterPass(Runnable action) {
        if (restores == null) throw new IllegalStateException("Missing DH temporal scope");
        restores.add(action);
    }

    public static void beforeRender(Object renderer, Object params) {
        try {
            // The shader class name is taken from the renderer's by replacing TaaRenderer with
            // TaaShader, and its INSTANCE singleton is used.
            Class<?> shaderType = Class.forName(renderer.getClass().getName().replace("TaaRenderer", "TaaShader"));
            Object shader = shaderType.getField("INSTANCE").get(null);
            List<Runnable> main = capture(shader);
            // The main snapshot is taken before scope values are applied. After the pass, the
            // scope values are stored, and main is applied even if that capture throws.
            restoreAfterPass(() -> {
                try { histories.put(shader, capture(shader)); }
                finally { apply(main); }
            });
            List<Runnable> scope = histories.get(shader);
            if (scope != null) apply(scope);
            // Until the shader is valid, its uniform objects are saved from the current params.
            if (!valid.contains(shader))
                shaderType.getMethod("savePostRenderUniformObjects", params.getClass()).invoke(shader, params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("DH PiP TAA history", e);
        }
    }

    /**
     * Points the history texture at DH's current color texture until the shader's history is
     * valid. The meta renderer class suffix follows the shader's own class name.
     */
    public static void seedHistory(Object shader) {
        if (valid.contains(shader)) return;
        try {
            String suffix = shader.getClass().getName().endsWith("_forge") ? "_forge" : "";
            Class<?> meta = Class.forName("com.seibel.distanthorizons.common.render.openGl.GlDhMetaRenderer" + suffix);
            int current = (int) meta.getMethod("getActiveColorTextureId")
                    .invoke(meta.getField("INSTANCE").get(null));
            field(shader.getClass(), "historyColorTextureId").setInt(shader, current);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("DH PiP TAA seed", e);
        }
    }

    public static void afterRender(Object renderer) {
        try {
            Class<?> type = Class.forName(renderer.getClass().getName().replace("TaaRenderer", "TaaShader"));
            valid.add(type.getField("INSTANCE").get(null));
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /**
     * Copies the buffer ids, plus every non-static, non-final field of the matrix and camera
     * objects up the superclass chain. A non-primitive field of that kind throws, since only
     * primitives are stored here by value.
     */
    private static List<Runnable> capture(Object shader) {
        try {
            List<Runnable> result = new ArrayList<>();
            for (String name : new String[] {"frameBuffer", "outputColorTextureId", "historyColorTextureId"})
                save(field(shader.getClass(), name), shader, result);
            for (String name : new String[] {"previousDhProjMvmMatrix", "previousCameraPos"}) {
                Object value = field(shader.getClass(), name).get(shader);
                for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass())
                    for (Field f : c.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                        if (!f.getType().isPrimitive()) throw new IllegalStateException("Unknown DH temporal math field");
                        f.setAccessible(true);
                        save(f, value, result);
                    }
            }
            return result;
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void save(Field f, Object owner, List<Runnable> result) throws IllegalAccessException {
        Object value = f.get(owner);
        result.add(() -> {
            try { f.set(owner, value); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        });
    }

    /**
     * Runs the actions in the order capture added them.
     */
    private static void apply(List<Runnable> values) {
        values.forEach(Runnable::run);
    }
}
