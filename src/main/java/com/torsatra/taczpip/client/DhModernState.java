/*
 * Swaps DH render state in and out around a separate render pass. enter first calls
 * DhTemporalState.enter, then adds one Runnable to restore for each saved value: the non-final
 * fields of the ClientApi render state and parameter objects and of selected nested objects,
 * chosen static fields of DhApiRenderProxy, and the render wrapper's finalLevelFrameBufferId. For
 * six OpenGL renderers it swaps in a per-renderer Bank, whose Runnable swaps the renderer's fields
 * back. The restore entries must run before another enter reaches the same banks, and releaseAll
 * needs every bank inactive.
 */
package com.torsatra.taczpip.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * 通过反射保存并恢复 Distant Horizons 的渲染状态，并为每个 DH 渲染器保留一组独立的字段，
 * 在进入时换入、退出时换回；releaseAll 释放这些独立字段持有的 GL 资源。
 */
public final class DhModernState {
    /**
     * One Bank per renderer object, found by identity and kept across enter calls until
     * releaseAll, so values written during one scoped pass are seen by the next.
     */
    private static final Map<Object, Bank> banks = new IdentityHashMap<>();

    private DhModernState() {
    }

    public static void enter(List<Runnable> restore) throws ReflectiveOperationException {
        DhTemporalState.enter(restore);
        Class<?> clientApi = Class.forName("com.seibel.distanthorizons.core.api.internal.ClientApi");
        // Each root gets its own seen map, so an object reachable from both roots is recorded once
        // for each.
        snapshot(field(clientApi, "RENDER_STATE").get(null), restore, new IdentityHashMap<>());
        snapshot(field(clientApi, "RENDER_PARAMS").get(null), restore, new IdentityHashMap<>());

        Class<?> apiProxy = Class.forName("com.seibel.distanthorizons.core.render.DhApiRenderProxy");
        for (Field field : apiProxy.getDeclaredFields()) {
            // Only static, non-final fields whose names start with "active", or the one named
            // getDhBlockRatioAtlasTextureGlId, are saved; && binds tighter than ||, so the two
            // name tests form one clause.
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                    || !field.getName().startsWith("active") && !field.getName().equals("getDhBlockRatioAtlasTextureGlId")) {
                continue;
            }
            field.setAccessible(true);
            save(field, null, restore);
        }
        Class<?> injector = Class.forName("com.seibel.distanthorizons.core.dependencyInjection.SingletonInjector");
        // A missing DH class, field or method surfaces as a ReflectiveOperationException, and
        // restore still holds the entries added before it.
        Object singleton = injector.getField("INSTANCE").get(null);
        Method get = singleton.getClass().getMethod("get", Class.class);
        Class<?> minecraftRender = Class.forName("com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftRenderWrapper");
        Object minecraft = get.invoke(singleton, minecraftRender);
        save(field(minecraft.getClass(), "finalLevelFrameBufferId"), minecraft, restore);
        String[] classes = {"IDhMetaRenderer", "IDhSsaoRenderer", "IDhFogRenderer",
                "IDhFarFadeRenderer", "IDhVanillaFadeRenderer", "IDhAntiAliasRenderer"};
        for (String name : classes) {
            Class<?> type = Class.forName("com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass." + name);
            Object renderer = get.invoke(singleton, type);
            // A null renderer, or one outside the common openGl package, throws here; banks
            // entered for earlier names stay entered until their restore entries run.
            if (renderer == null || !renderer.getClass().getName().startsWith("com.seibel.distanthorizons.common.render.openGl.")) {
                throw new IllegalStateException("Unsupported DH renderer: " + name);
            }
            Bank bank = banks.get(renderer);
            if (bank == null) {
                bank = new Bank(renderer);
                banks.put(renderer, bank);
            }
            restore.add(bank.enter());
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void save(Field field, Object owner, List<Runnable> restore) throws IllegalAccessException {
        // The value is captured now and only the reference is put back, so changes made inside a
        // saved object are undone only if snapshot also visits that object.
        Object original = field.get(owner);
        restore.add(() -> {
            try {
                field.set(owner, original);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void snapshot(Object bound, List<Runnable> restore, IdentityHashMap<Object, Boolean> seen)
            throws IllegalAccessException {
        if (bound == null || seen.put(bound, Boolean.TRUE) != null) {
            return;
        }
        for (Class<?> current = bound.getClass(); current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(bound);
                if (!Modifier.isFinal(field.getModifiers())) {
                    save(field, bound, restore);
                }
                // Math-package objects and apiCopy are followed even through final fields, so
                // their own mutable fields are saved although the final reference is not.
                if (value != null && (value.getClass().getName().startsWith("com.seibel.distanthorizons.api.objects.math.")
                        || value.getClass().getName().startsWith("com.seibel.distanthorizons.core.util.math.")
                        || field.getName().equals("apiCopy"))) {
                    snapshot(value, restore, seen);
                }
            }
        }
    }

    /**
     * Holds a second set of values for the instance fields declared on the renderer's own class:
     * scope holds the bank's values and active marks a bank that is currently swapped in.
     */
    private static final class Bank {
        final Object renderer;
        final Field[] fields;
        Object[] scope;
        boolean active;

        Bank(Object renderer) throws ReflectiveOperationException {
            this.renderer = renderer;
            fields = Arrays.stream(renderer.getClass().getDeclaredFields())
                    .filter(field -> !Modifier.isStatic(field.getModifiers()))
                    .toArray(Field[]::new);
            for (Field field : fields) {
                if (Modifier.isFinal(field.getModifiers())) {
                    throw new IllegalStateException("Unknown immutable DH state");
                }
                field.setAccessible(true);
            }
            Constructor<?> constructor = renderer.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            // The bank starts with the field values of a freshly constructed renderer, not the
            // main renderer's.
            scope = read(constructor.newInstance());
        }

        Object[] read(Object source) throws IllegalAccessException {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; ++i) {
                values[i] = fields[i].get(source);
            }
            return values;
        }

        void write(Object[] values) throws IllegalAccessException {
            for (int i = 0; i < fields.length; ++i) {
                fields[i].set(renderer, values[i]);
            }
        }

        Runnable enter() throws IllegalAccessException {
            if (active) {
                throw new IllegalStateException("Nested DH buffer bank");
            }
            // The main values are kept so a failed partial write can be undone and the returned
            // Runnable can put them back.
            Object[] main = read(renderer);
            try {
                write(scope);
            } catch (IllegalAccessException | RuntimeException exception) {
                write(main);
                throw exception;
            }
            active = true;
            return () -> {
                try {
                    // Whatever the scoped pass left in the fields is stored back into scope before
                    // the main values return, so the next enter starts from it.
                    scope = read(renderer);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                } finally {
                    try {
                        write(main);
                    } catch (IllegalAccessException exception) {
                        throw new IllegalStateException(exception);
                    } finally {
                        // The nested finally blocks clear active even if reading or writing fails.
                        active = false;
                    }
                }
            };
        }

        void release() {
            if (active) {
                throw new IllegalStateException("Cannot release active DH scope bank");
            }
            RuntimeException error = null;
            for (int i = 0; i < fields.length; ++i) {
                String name = fields[i].getName();
                Object value = scope[i];
                try {
                    // Only the bank's own scope values are released, never the main renderer's.
                    // This branch is tested first, so depthTexture is destroyed as an object
                    // rather than treated as an id.
                    if (name.equals("framebuffer") || name.equals("nullableColorTexture") || name.equals("depthTexture")) {
                        if (value != null) {
                            value.getClass().getMethod("destroy").invoke(value);
                        }
                    } else if ((name.endsWith("Framebuffer") || name.equals("framebufferA")
                            || name.equals("framebufferB")) && value instanceof Integer id && id > 0) {
                        GL30.glDeleteFramebuffers(id);
                    } else if ((name.endsWith("Texture") || name.equals("colorTextureA")
                            || name.equals("colorTextureB")) && value instanceof Integer id && id > 0) {
                        GL11.glDeleteTextures(id);
                    }
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    // Cleanup continues past failures: the first becomes the cause of one
                    // IllegalStateException, and later ones are added as suppressed.
                    if (error == null) {
                        error = new IllegalStateException("DH scope resource cleanup", exception);
                    } else {
                        error.addSuppressed(exception);
                    }
                }
            }
            if (error != null) {
                throw error;
            }
        }
    }

    public static void releaseAll() {
        // Temporal state is invalidated before any bank is released.
        DhTemporalState.invalidate();
        RuntimeException error = null;
        for (Bank bank : banks.values()) {
            try {
                bank.release();
            } catch (RuntimeException exception) {
                if (error == null) {
                    error = exception;
                } else {
                    error.addSuppressed(exception);
                }
            }
        }
        // Banks are dropped even when a release failed, so the next enter builds fresh ones; the
        // first failure is rethrown with later ones suppressed.
        banks.clear();
        if (error != null) {
            throw error;
        }
    }
}
