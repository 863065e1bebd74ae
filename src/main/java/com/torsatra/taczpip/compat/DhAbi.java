/*
 * Inspects class bytecode under com.seibel.distanthorizons to choose which integration layout, if
 * any, matches the installed classes. detect pulls each class as an ASM ClassNode through the
 * caller's Classes callback and checks it first against an older LodRenderer shape, returning
 * LEGACY. Failing that, it requires exact methods, field descriptors and, for several
 * state-holding classes, an exact set of mutable instance fields, for both the plain and
 * _forge-suffixed variants, returning MODERN only if every check passes. Every failed check
 * throws, and detect turns any exception or linkage error into NONE.
 */
package com.torsatra.taczpip.compat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class DhAbi {
    public static final String ROOT = "com.seibel.distanthorizons.",
        META = ROOT + "common.render.openGl.GlDhMetaRenderer",
        POST = ROOT + "common.render.openGl.postProcessing.",
        PARAM = "Lcom/seibel/distanthorizons/core/render/RenderParams;";
    public enum Kind { NONE, LEGACY, MODERN }
    /**
     * Supplies a parsed class by dotted name; a throw here ends detection with NONE.
     */
    @FunctionalInterface public interface Classes { ClassNode read(String name) throws Exception; }

    private DhAbi() {}

    public static Kind detect(Classes source) {
        try {
            // This read sits outside any fallback, so a missing LodRenderer yields NONE even when
            // the other classes would pass the MODERN checks.
            ClassNode lod = source.read(ROOT + "core.render.renderer.LodRenderer");
            // All four must hold for LEGACY; a null descriptor accepts any signature of
            // setupGLStateAndRenderObjects.
            if (hasMethod(lod, "setupGLStateAndRenderObjects", null)
                && hasMethod(lod, "cleanup", "()V")
                && hasField(lod, "cachedWidth", "I")
                && hasLegacyHook(lod)) return Kind.LEGACY;

            // Each iteration checks the same set of classes, once under the plain names and once
            // with the _forge suffix; both must pass.
            for (String side : new String[]{"", "_forge"}) {
                ClassNode meta = source.read(META + side);
                requireMethod(meta, "runRenderPassSetup", "(" + PARAM + ")V");
                requireMethod(meta, "<init>", "()V");
                requireField(meta, "framebuffer", "L" + ROOT.replace('.', '/') + "api/interfaces/override/rendering/IDhApiFramebuffer;");
                requireField(meta, "nullableColorTexture", "L" + ROOT.replace('.', '/') + "common/render/openGl/glObject/texture/GlDhColorTexture;");
                requireField(meta, "depthTexture", "L" + ROOT.replace('.', '/') + "common/render/openGl/glObject/texture/GlDhDepthTexture;");
                requireField(meta, "shaderProgramForThisFrame", "L" + ROOT.replace('.', '/') + "api/interfaces/override/rendering/IDhApiShaderProgram;");
                requireField(source.read(ROOT + "common.wrappers.minecraft.MinecraftRenderWrapper" + side), "finalLevelFrameBufferId", "I");
                // requireFields wants this exact set of non-static fields, so a single added or
                // removed instance field fails the match.
                requireFields(meta, "activeFramebufferId", "activeColorTextureId", "activeDepthTextureId",
                    "textureWidth", "textureHeight", "framebuffer", "nullableColorTexture", "depthTexture",
                    "usingMcFramebuffer", "renderObjectsCreated", "shaderProgramForThisFrame");

                // Each post-processing pass must hold exactly init, width, height and its own
                // framebuffer and texture fields.
                for (String[] pass : new String[][]{
                    {"ssao.GlDhSSAORenderer", "ssaoFramebuffer", "ssaoTexture"},
                    {"fog.GlDhFogRenderer", "fogFramebuffer", "fogTexture"},
                    {"fade.GlDhFarFadeRenderer", "fadeFramebuffer", "fadeTexture"},
                    {"fade.GlVanillaFadeRenderer", "fadeFramebuffer", "fadeTexture"}
                }) {
                    ClassNode post = source.read(POST + pass[0] + side);
                    requireFields(post, "init", "width", "height", pass[1], pass[2]);
                    requireMethod(post, "<init>", "()V");
                }
                requireMethod(source.read(ROOT + "common.render.openGl.postProcessing.antialiasing.GlDhTaaRenderer" + side),
                    "render", "(" + PARAM + ")V");
                ClassNode taa = source.read(ROOT + "common.render.openGl.postProcessing.antialiasing.GlDhTaaRenderer" + side);
                // Per requireFields, init and textureAIsHistory must be boolean and the other five
                // int.
                requireFields(taa, "init", "width", "height", "framebufferA", "framebufferB",
                    "colorTextureA", "colorTextureB", "textureAIsHistory");
                requireMethod(taa, "<init>", "()V");
                ClassNode shader = source.read(ROOT + "common.render.openGl.postProcessing.antialiasing.GlDhTaaShader" + side);
                requireMethod(shader, "renderPrep", "(III)V");
                requireMethod(shader, "savePostRenderUniformObjects", "(" + PARAM + ")V");
                for (String field : new String[]{"frameBuffer", "outputColorTextureId", "historyColorTextureId"})
                    requireField(shader, field, "I");
                requireField(shader, "previousDhProjMvmMatrix", "L" + ROOT.replace('.', '/') + "core/util/math/DhMat4f;");
                requireField(shader, "previousCameraPos", "L" + ROOT.replace('.', '/') + "core/util/math/DhVec3d;");
                ClassNode terrain = source.read(ROOT + "common.render.openGl.terrain.GlDhTerrainShaderProgram" + side);
                requireField(terrain, "frameIndexMod8", "I");
                requireField(terrain, "uFrameMod8", "I");
                requireMethod(terrain, "fillUniformData", "(Lcom/seibel/distanthorizons/api/methods/events/sharedParameterObjects/DhApiRenderParam;)V");
            }

            // These classes exist once, without a side suffix, and are checked after both
            // variants.
            ClassNode clientApi = source.read(ROOT + "core.api.internal.ClientApi");
            requireField(clientApi, "RENDER_STATE", "L" + ROOT.replace('.', '/') + "core/api/internal/rendering/DhRenderState;");
            requireField(clientApi, "RENDER_PARAMS", PARAM);
            ClassNode proxy = source.read(ROOT + "core.render.DhApiRenderProxy");
            requireField(proxy, "deferTransparentRendering", "Z");
            requireField(proxy, "activeOpenGlDhColorTextureId", "I");
            requireField(proxy, "activeOpenGlDhDepthTextureId", "I");
            for (String name : new String[]{"GlDhFramebuffer", "texture.GlDhColorTexture", "texture.GlDhDepthTexture"})
                requireMethod(source.read(ROOT + "common.render.openGl.glObject." + name), "destroy", "()V");
            return Kind.MODERN;
        } catch (Exception | LinkageError ignored) { return Kind.NONE; }
    }

    private static boolean hasLegacyHook(ClassNode lod) {
        // Scans every overload named setupGLStateAndRenderObjects for a call whose owner, name and
        // descriptor all match.
        for (MethodNode method : lod.methods) if (method.name.equals("setupGLStateAndRenderObjects"))
            for (Iterator<AbstractInsnNode> it = method.instructions.iterator(); it.hasNext();)
                if (it.next() instanceof MethodInsnNode call
                    && call.owner.equals("com/seibel/distanthorizons/core/wrapperInterfaces/minecraft/IMinecraftRenderWrapper")
                    && call.name.equals("getTargetFrameBufferViewportWidth") && call.desc.equals("()I"))
                    return true;
        return false;
    }

    /**
     * Static fields are ignored throughout, and duplicate names in the list collapse into one set
     * entry.
     */
    private static void requireFields(ClassNode owner, String... names) {
        Set<String> actual = new HashSet<>();
        for (FieldNode field : owner.fields) if ((field.access & Opcodes.ACC_STATIC) == 0) actual.add(field.name);
        if (!actual.equals(new HashSet<>(Arrays.asList(names))))
            throw new IllegalArgumentException("Unknown DH state layout: " + owner.name);
        for (FieldNode field : owner.fields) {
            if ((field.access & Opcodes.ACC_STATIC) != 0) continue;
            // A final instance field fails the layout, even when its name is expected.
            if ((field.access & Opcodes.ACC_FINAL) != 0) throw new IllegalArgumentException("Immutable DH bank field: " + field.name);
            // Flag-named fields must be boolean and most others int; the four object-typed names
            // skip the type check here and are checked by the requireField calls in detect.
            if (field.name.equals("init") || field.name.equals("usingMcFramebuffer")
                    || field.name.equals("renderObjectsCreated") || field.name.equals("textureAIsHistory"))
                requireField(owner, field.name, "Z");
            else if (!field.name.equals("framebuffer") && !field.name.equals("nullableColorTexture")
                    && !field.name.equals("depthTexture") && !field.name.equals("shaderProgramForThisFrame"))
                requireField(owner, field.name, "I");
        }
    }

    private static boolean hasField(ClassNode owner, String name, String desc) {
        // Both name and descriptor must match exactly.
        return owner.fields.stream().anyMatch(field -> field.name.equals(name) && field.desc.equals(desc));
    }

    private static void requireField(ClassNode owner, String name, String desc) {
        // The message is only the field name; detect swallows it anyway.
        if (!hasField(owner, name, desc)) throw new IllegalArgumentException(name);
    }

    private static boolean hasMethod(ClassNode owner, String name, String desc) {
        // A null descriptor matches a method of that name with any signature.
        return owner.methods.stream().anyMatch(method -> method.name.equals(name) && (desc == null || method.desc.equals(desc)));
    }

    private static void requireMethod(ClassNode owner, String name, String desc) {
        if (!hasMethod(owner, name, desc)) throw new IllegalArgumentException(name);
    }
}
