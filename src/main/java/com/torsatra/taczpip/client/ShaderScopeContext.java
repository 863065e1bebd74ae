/*
 * Lets a separate Iris pipeline render during a scoped section without disturbing the main one.
 * enter records the level renderer's pipeline fields and the mutable fields of several Iris
 * singletons. It then swaps Iris's static pipeline manager for a second manager built from the
 * main manager's own factory. close writes all of this back and, when a Sodium renderer instance
 * exists, schedules a terrain update. While a context is active, program returns per-original
 * copies of program objects, and release destroys those copies along with the scope manager.
 */
package com.torsatra.taczpip.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;

/** 隔离 Oculus/Iris 全局管线状态，成功进入才让后续专用 override 接管。 */
public final class ShaderScopeContext implements AutoCloseable {

    private static Field managerField;
    /**
     * The main manager that the cached scope manager and program copies belong to. A different
     * main manager causes a release before reuse.
     */
    private static Object owner;
    private static Object scopeManager;
    private static boolean active;
    /**
     * Set while program runs, so shouldRoutePrograms reports false during the nested
     * getProgramOverride call.
     */
    private static boolean routing;
    /**
     * Guards release against reentry, for example through onManagerDestroyed while the scope
     * pipeline is being destroyed.
     */
    private static boolean releasing;
    /**
     * Keyed by identity, so each original object gets its own copy even when two originals compare
     * equal.
     */
    private static final Map<Object, Object> programs = new IdentityHashMap<>();
    private static final Map<Class<?>, Field[]> snapshotFields = new HashMap<>();
    private final Object mainManager;
    private final List<Snapshot> snapshots = new ArrayList<>();
    /**
     * Records only fields declared on the renderer's own class whose type name is exactly
     * WorldRenderingPipeline.
     */
    private final Map<Field, Object> levelPipelineFields = new HashMap<>();

    private ShaderScopeContext(Object mainManager) {
        this.mainManager = mainManager;
    }

    public static boolean active() {
        return active;
    }

    public static boolean shouldRoutePrograms() {
        return active && !routing;
    }

    public static ShaderScopeContext enter() {
        // Only one context may be active, because each instance holds the single main manager that
        // close restores.
        if (active) {
            throw new IllegalStateException("Nested shader scope");
        }
        ShaderScopeContext context = null;
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            Object main = iris.getMethod("getPipelineManager").invoke(null);
            if (managerField == null) {
                managerField = field(iris, "pipelineManager");
            }
            if (owner != main) {
                release();
                owner = main;
            }
            // The context exists before anything is captured, so on a reflective failure below,
            // close can restore whatever was recorded up to that point.
            context = new ShaderScopeContext(main);
            Object levelRenderer = Minecraft.m_91087_().f_91060_;
            for (Field f : levelRenderer.getClass().getDeclaredFields()) {
                if (f.getType().getName().equals("net.irisshaders.iris.pipeline.WorldRenderingPipeline")) {
                    f.setAccessible(true);
                    context.levelPipelineFields.put(f, f.get(levelRenderer));
                }
            }
            context.capture("net.irisshaders.iris.uniforms.CapturedRenderingState", "INSTANCE");
            context.capture("net.irisshaders.iris.uniforms.SystemTimeUniforms", "COUNTER");
            context.capture("net.irisshaders.iris.uniforms.SystemTimeUniforms", "TIMER");
            context.capture("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings", "INSTANCE");
            if (scopeManager == null) {
                Object factory = field(main.getClass(), "pipelineFactory").get(main);
                // Built once through the manager class's Function constructor with the main
                // manager's factory, then reused by every later scope until release.
                scopeManager = main.getClass().getConstructor(Function.class).newInstance(factory);
            }
            managerField.set(null, scopeManager);
            // Set only after the swap succeeds, so a failure earlier in enter leaves it false.
            active = true;
            return context;
        } catch (ReflectiveOperationException error) {
            if (context != null) {
                context.close();
            }
            throw new IllegalStateException("Cannot enter Oculus scope context", error);
        }
    }

    private void capture(String type, String singleton) throws ReflectiveOperationException {
        // Reads a public static field that holds the singleton, and copies its mutable state
        // immediately.
        Object object = Class.forName(type).getField(singleton).get(null);
        snapshots.add(new Snapshot(object));
    }

    @Override
    public void close() {
        try {
            // The manager is put back first, then the snapshots and renderer fields. active
            // becomes false even if a step throws.
            managerField.set(null, mainManager);
            for (Snapshot snapshot : snapshots) {
                snapshot.restore();
            }
            for (Map.Entry<Field, Object> entry : levelPipelineFields.entrySet()) {
                entry.getKey().set(Minecraft.m_91087_().f_91060_, entry.getValue());
            }
            // If the Sodium class is missing, the result is an IllegalStateException raised after
            // the Iris state has already been restored.
            Class<?> renderer = Class.forName("me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer");
            Object instance = renderer.getMethod("instanceNullable").invoke(null);
            if (instance != null) {
                renderer.getMethod("scheduleTerrainUpdate").invoke(instance);
            }
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot restore Oculus main context", error);
        } finally {
            active = false;
        }
    }

    public static Object program(Object original, Object pass, Object vertex) {
        try {
            Object separate = programs.get(original);
            if (separate == null) {
                // The copy is made with the no-argument constructor of the original's class and
                // reused on later calls with the same original.
                separate = original.getClass().getConstructor().newInstance();
                programs.put(original, separate);
            }
            routing = true;
            // Calls the first public method named getProgramOverride on the copy, passing the
            // given pass and vertex values.
            for (Method method : original.getClass().getMethods()) {
                if (method.getName().equals("getProgramOverride")) {
                    return method.invoke(separate, pass, vertex);
                }
            }
            throw new NoSuchMethodException("getProgramOverride");
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Oculus scope terrain program failure", error);
        } finally {
            routing = false;
        }
    }

    public static void discardPrograms(Object original) {
        Object separate = programs.remove(original);
        if (separate != null) {
            deletePrograms(separate);
        }
    }

    private static void deletePrograms(Object object) {
        try {
            object.getClass().getMethod("deleteShaders").invoke(object);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Oculus scope cleanup", error);
        }
    }

    public static void onManagerDestroyed(Object manager) {
        if (manager == owner && !releasing) {
            release();
        }
    }

    public static void release() {
        // Runs even when a release is already in progress, because it comes before the reentry
        // guard.
        ScopeFramebufferPrototype.invalidateFrame();
        if (releasing) {
            return;
        }
        ShaderLensLate.release();
        releasing = true;
        try {
            // The map is copied and cleared before deleting, so it is already empty even if a
            // deletion throws.
            List<Object> old = new ArrayList<>(programs.values());
            programs.clear();
            for (Object program : old) {
                deletePrograms(program);
            }
            Object scope = scopeManager;
            // The fields are cleared before destroyPipeline, so any call reached from there sees
            // no scope manager and no owner.
            scopeManager = null;
            owner = null;
            if (scope != null) {
                scope.getClass().getMethod("destroyPipeline").invoke(scope);
            }
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Oculus scope pipeline cleanup", error);
        } finally {
            releasing = false;
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * A shallow copy of an object's non-static, non-final fields declared on its own class. Values
     * are stored as references, so the state inside the objects they point to is not saved. The
     * field list is cached per class.
     */
    private static final class Snapshot {

        private final Object object;
        private final Field[] fields;
        private final Object[] values;

        Snapshot(Object object) throws IllegalAccessException {
            this.object = object;
            this.fields = snapshotFields.computeIfAbsent(object.getClass(), type -> {
                Field[] found = Arrays.stream(type.getDeclaredFields())
                        .filter(f -> !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                        .toArray(Field[]::new);
                for (Field f : found) {
                    f.setAccessible(true);
                }
                return found;
            });
            this.values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = fields[i].get(object);
            }
        }

        void restore() throws IllegalAccessException {
            for (int i = 0; i < fields.length; i++) {
                fields[i].set(object, values[i]);
            }
        }
    }
}
