/*
 * Composites the scope lens image onto the screen inside stencil regions, where each optic has its
 * own index value. Callers store static state before draw runs: the reticle callback, lens bounds,
 * eye-box states and aiming progress, with arrays indexed in parallel with the optical indices.
 * clearReticle resets all of it. draw saves GL and RenderSystem state, then draws full-screen
 * quads in three passes: idle glass per optic, stencil inversion inside each pupil with colour
 * writes off, and the lens image with its configured effects where the stencil was inverted. It
 * restores the saved state in a finally block. softenMaskEdge and shadowPlanes read the same
 * per-optic arrays.
 */
package com.torsatra.taczpip.client;

import static org.lwjgl.opengl.GL11.GL_BLEND;
import static org.lwjgl.opengl.GL11.GL_CULL_FACE;
import static org.lwjgl.opengl.GL11.GL_DEPTH_TEST;
import static org.lwjgl.opengl.GL11.GL_DEPTH_WRITEMASK;
import static org.lwjgl.opengl.GL11.GL_EQUAL;
import static org.lwjgl.opengl.GL11.GL_INVERT;
import static org.lwjgl.opengl.GL11.GL_KEEP;
import static org.lwjgl.opengl.GL11.GL_LESS;
import static org.lwjgl.opengl.GL11.GL_STENCIL_FAIL;
import static org.lwjgl.opengl.GL11.GL_STENCIL_FUNC;
import static org.lwjgl.opengl.GL11.GL_STENCIL_PASS_DEPTH_FAIL;
import static org.lwjgl.opengl.GL11.GL_STENCIL_PASS_DEPTH_PASS;
import static org.lwjgl.opengl.GL11.GL_STENCIL_REF;
import static org.lwjgl.opengl.GL11.GL_STENCIL_TEST;
import static org.lwjgl.opengl.GL11.GL_STENCIL_VALUE_MASK;
import static org.lwjgl.opengl.GL11.GL_STENCIL_WRITEMASK;
import static org.lwjgl.opengl.GL11.glGetBoolean;
import static org.lwjgl.opengl.GL11.glGetInteger;
import static org.lwjgl.opengl.GL11.glIsEnabled;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.torsatra.taczpip.PrototypeConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class ScopeLensComposite {
    private static Runnable reticle;
    /**
     * Stencil index values of the optics from the most recent draw that ran outside a
     * ShaderLensLate draw. The first and third passes iterate over these values.
     */
    private static int[] lastOpticalIndices = new int[0];
    /**
     * May be shorter than the optical index list. draw then falls back to a visible eye with zero
     * shift, and shadowPlanes returns no planes.
     */
    private static EyeBoxState[] eyes = new EyeBoxState[0];
    private static LensBounds[] lensBounds = new LensBounds[0];
    /**
     * clearReticle resets this to 1, and non-finite input to setAimingProgress also maps to 1.
     */
    private static float aimingProgress;
    /**
     * Selected by SURFACE_TEXTURE_TYPE, clamped to 0..3 in draw. A setting of 7 selects the
     * smudged texture, and -1 selects the plain one.
     */
    private static final ResourceLocation[] SURFACE_TEXTURES = {
            new ResourceLocation("tacz_pip_scope", "textures/effect/lens_surface.png"),
            new ResourceLocation("tacz_pip_scope", "textures/effect/lens_surface_fine.png"),
            new ResourceLocation("tacz_pip_scope", "textures/effect/lens_surface_wiped.png"),
            new ResourceLocation("tacz_pip_scope", "textures/effect/lens_surface_smudged.png")
    };

    public static void setAimingProgress(float progress) {
        // Clamps into 0..1, for example 1.4 becomes 1.0 and -0.2 becomes 0.0. NaN and infinities
        // count as fully aimed.
        aimingProgress = Float.isFinite(progress) ? Math.max(0.0f, Math.min(1.0f, progress)) : 1.0f;
    }

    /**
     * Returns an empty array when index is past the end of either the bounds array or the eye
     * array. Otherwise PupilShape computes the planes from that optic's bounds, its eye visibility
     * and shift, and the framebuffer size.
     */
    static float[] shadowPlanes(int index, int framebufferWidth, int framebufferHeight) {
        return index < lensBounds.length && index < eyes.length
                ? PupilShape.eyePlanes(
                lensBounds[index],
                eyes[index].visibility(),
                framebufferWidth,
                framebufferHeight,
                eyes[index].shiftX(),
                eyes[index].shiftY()
        )
                : new float[0];
    }

    /**
     * Stores the caller's array itself. Entries are matched to optics by position.
     */
    public static void setLensBounds(LensBounds[] bounds) {
        lensBounds = bounds;
    }

    public static void setEyeBox(EyeBoxState[] states) {
        eyes = states;
    }

    /**
     * The mask feather is drawn only when the composite is available, a reticle is set, the
     * optical view is selected, lens and eye-box effects are on and the lens-mask debug view is
     * off.
     */
    public static void softenMaskEdge() {
        if (!available()
                || !hasComposite()
                || !OpticsPolicy.isOpticalViewSelected()
                || !PrototypeConfig.LENS_EFFECTS.get()
                || !PrototypeConfig.EYEBOX_EFFECT.get()
                || PrototypeConfig.DEBUG_LENS_MASK.get()) {
            return;
        }
        ScopeMaskFeather.draw(lastOpticalIndices, eyes, lensBounds);
    }

    private ScopeLensComposite() {
    }

    /**
     * Resets all per-frame state to empty, aiming progress to fully aimed, and the late
     * shader-lens state.
     */
    public static void clearReticle() {
        reticle = null;
        lastOpticalIndices = new int[0];
        lensBounds = new LensBounds[0];
        eyes = new EyeBoxState[0];
        aimingProgress = 1.0f;
        ShaderLensLate.reset();
    }

    public static void setReticle(Runnable render) {
        reticle = render;
    }

    /**
     * A composite counts as present only while a reticle callback is set.
     */
    public static boolean hasComposite() {
        return reticle != null;
    }

    public static void redrawReticle() {
        if (reticle != null) {
            reticle.run();
        }
    }

    /**
     * The stencil test must already be enabled, because every pass in draw clips through stencil
     * comparisons.
     */
    public static boolean available() {
        Minecraft mc = Minecraft.m_91087_();
        return PrototypeConfig.LENS.get()
                && ScopeFramebufferPrototype.canCompositeOrCover()
                && OpticsPolicy.isLocalGun()
                && ScopeImageShader.get() != null
                && mc.f_91066_.m_92176_().m_90612_()
                && glIsEnabled(GL_STENCIL_TEST);
    }

    public static void draw(int[] opticalIndices) {
        // Without the optical view the target is dropped, so LensReady stays 0, texture unit 0 is
        // bound to 0 and the third pass draws one plain quad.
        RenderTarget target = ScopeFramebufferPrototype.lensTarget();
        if (!OpticsPolicy.isOpticalViewSelected()) {
            target = null;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (!available()) {
            return;
        }
        // During a late shader-lens draw the indices from the earlier call are kept. The first and
        // third passes may then use different indices than the second pass, which uses the
        // argument.
        if (!ShaderLensLate.isDrawing()) {
            lastOpticalIndices = opticalIndices;
        }
        // Everything changed below is captured here so the finally block can restore it. The
        // projection is copied because it is replaced by identity further down.
        long metricStart = RenderMetrics.begin();
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        ShaderInstance shader = RenderSystem.getShader();
        int texture = RenderSystem.getShaderTexture(0);
        int surfaceTexture = RenderSystem.getShaderTexture(1);
        float[] color = RenderSystem.getShaderColor().clone();
        boolean depth = glIsEnabled(GL_DEPTH_TEST);
        boolean blend = glIsEnabled(GL_BLEND);
        boolean cull = glIsEnabled(GL_CULL_FACE);
        boolean depthMask = glGetBoolean(GL_DEPTH_WRITEMASK);
        int func = glGetInteger(GL_STENCIL_FUNC);
        int ref = glGetInteger(GL_STENCIL_REF);
        int mask = glGetInteger(GL_STENCIL_VALUE_MASK);
        int writeMask = glGetInteger(GL_STENCIL_WRITEMASK);
        int stencilFail = glGetInteger(GL_STENCIL_FAIL);
        int depthFail = glGetInteger(GL_STENCIL_PASS_DEPTH_FAIL);
        int depthPass = glGetInteger(GL_STENCIL_PASS_DEPTH_PASS);
        PoseStack modelView = RenderSystem.getModelViewStack();
        // The pose pushed here is popped in the finally block before the model-view matrix is
        // applied again.
        modelView.m_85836_();
        try {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableBlend();
            RenderSystem.disableCull();
            // With identity model-view and projection matrices, the quad's corners at ±1 land
            // directly on the viewport corners, so each quad covers the full screen.
            modelView.m_166856_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(new Matrix4f(), sorting);
            RenderSystem.setShader(ScopeImageShader::get);
            ScopeImageShader.get().m_173356_("OpticsEnabled").m_5985_(0.0f);
            ScopeImageShader.get().m_173356_("IdleGlass").m_5985_(0.0f);
            RenderSystem.setShaderTexture(1, SURFACE_TEXTURES[Math.max(0, Math.min(SURFACE_TEXTURES.length - 1, PrototypeConfig.SURFACE_TEXTURE_TYPE.get()))]);
            ScopeImageShader.get().m_173356_("MaskDebug").m_5985_(PrototypeConfig.DEBUG_LENS_MASK.get() ? 1.0f : 0.0f);
            ScopeImageShader.get().m_173356_("LensReady").m_5985_(target == null ? 0.0f : 1.0f);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.setShaderTexture(0, target == null ? 0 : target.m_83975_());
            // Both flags are zeroed for the idle-glass pass. LensReady is set again after the
            // loop.
            ScopeImageShader.get().m_173356_("PupilLimited").m_5985_(0.0f);
            ScopeImageShader.get().m_173356_("LensReady").m_5985_(0.0f);
            // First pass: plain glass over each optic's stencil region, without touching the stencil
            RenderSystem.stencilMask(0);
            RenderSystem.stencilOp(GL_KEEP, GL_KEEP, GL_KEEP);
            for (int i = 0; i < lastOpticalIndices.length; i++) {
                LensBounds b = i < lensBounds.length ? lensBounds[i] : null;
                // The idle strength is computed from aiming progress and configured strength, and
                // the feature counts as on only with lens effects, idle glass and the optical view
                // all enabled.
                float idle = VisualEffectRules.idle(
                        aimingProgress,
                        PrototypeConfig.LENS_EFFECTS.get()
                                && PrototypeConfig.IDLE_GLASS.get()
                                && OpticsPolicy.isOpticalViewSelected(),
                        PrototypeConfig.IDLE_GLASS_STRENGTH.get().floatValue()
                );
                // Without usable bounds, or with idle strength 0, the quad is still drawn but with
                // IdleGlass at 0.
                if (b != null && b.valid() && idle > 0.0f) {
                    ScopeImageShader.get().m_173356_("LensCenter").m_7971_(b.x(), b.y());
                    ScopeImageShader.get().m_173356_("LensRadius").m_7971_(b.rx(), b.ry());
                    ScopeImageShader.get().m_173356_("LensView").m_7971_(b.tiltX(), b.tiltY());
                    ScopeImageShader.get().m_173356_("IdleGlass").m_5985_(idle);
                } else {
                    ScopeImageShader.get().m_173356_("IdleGlass").m_5985_(0.0f);
                }
                // The reference is compared against all 8 stencil bits, so only pixels that hold
                // exactly this optic's index are drawn.
                RenderSystem.stencilFunc(GL_EQUAL, lastOpticalIndices[i], 255);
                drawQuad();
            }
            ScopeImageShader.get().m_173356_("IdleGlass").m_5985_(0.0f);
            ScopeImageShader.get().m_173356_("LensReady").m_5985_(target == null ? 0.0f : 1.0f);
            ScopeImageShader.get().m_173356_("ViewportSize").m_7971_(mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_());
            // Second pass: invert the stencil inside each visible pupil, with color writes off
            RenderSystem.colorMask(false, false, false, false);
            RenderSystem.stencilMask(255);
            // With depth testing disabled, fragments that pass the stencil test take the
            // depth-pass operation. An 8-bit value v becomes 255 - v, so index 3 becomes 252.
            RenderSystem.stencilOp(GL_KEEP, GL_KEEP, GL_INVERT);
            for (int i = 0; i < opticalIndices.length; i++) {
                int index = opticalIndices[i];
                // A missing eye state defaults to a visible eye with zero shift.
                EyeBoxState eye = i < eyes.length ? eyes[i] : new EyeBoxState(true, 0.0f, 0.0f);
                PupilUniforms.set(ScopeImageShader.get(), shadowPlanes(i, mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_()));
                ScopeImageShader.get().m_173356_("PupilLimited").m_5985_(eye.limited() ? 1.0f : 0.0f);
                ScopeImageShader.get().m_173356_("PupilRadius").m_5985_(eye.radius());
                RenderSystem.stencilFunc(GL_EQUAL, index, 255);
                drawQuad();
            }
            ScopeImageShader.get().m_173356_("PupilLimited").m_5985_(0.0f);
            // Third pass: draw the lens image into the inverted (pupil) stencil regions
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.stencilOp(GL_KEEP, GL_KEEP, GL_KEEP);
            // GL_LESS with reference 127 passes where the stored value is above 127. An inverted
            // index such as 252 passes, while an untouched 3 fails.
            RenderSystem.stencilFunc(GL_LESS, 127, 255);
            // Without lens effects or a target, one quad covers every passing pixel and
            // OpticsEnabled stays 0.
            if (PrototypeConfig.LENS_EFFECTS.get() && target != null) {
                for (int i = 0; i < lastOpticalIndices.length; i++) {
                    LensBounds bounds = i < lensBounds.length ? lensBounds[i] : null;
                    // The bounds centre must lie within 0..1 on both axes. Otherwise OpticsEnabled
                    // is 0 for this optic, but its quad is still drawn.
                    boolean valid = bounds != null
                            && bounds.valid()
                            && bounds.x() >= 0.0f
                            && bounds.x() <= 1.0f
                            && bounds.y() >= 0.0f
                            && bounds.y() <= 1.0f;
                    ShaderInstance imageShader = ScopeImageShader.get();
                    imageShader.m_173356_("OpticsEnabled").m_5985_(valid ? 1.0f : 0.0f);
                    if (valid) {
                        imageShader.m_173356_("LensCenter").m_7971_(bounds.x(), bounds.y());
                        imageShader.m_173356_("LensRadius").m_7971_(bounds.rx(), bounds.ry());
                        EyeProjection eye = bounds.eye();
                        float viewX = 0.0f;
                        float viewY = 0.0f;
                        if (eye != null && eye.visible() && eye.finite()) {
                            // Pupil offset from the lens centre in units of lens radius, clamped
                            // to ±2. For example, pupil 0.55, centre 0.5 and rx 0.1 give 0.5.
                            viewX = Math.max(-2.0f, Math.min(2.0f, (eye.pupilX() - eye.centerX()) / bounds.rx()));
                            viewY = Math.max(-2.0f, Math.min(2.0f, (eye.pupilY() - eye.centerY()) / bounds.ry()));
                        }
                        imageShader.m_173356_("LensView").m_7971_(viewX, viewY);
                        imageShader.m_173356_("EdgeRefraction").m_5985_(PrototypeConfig.EDGE_REFRACTION.get() ? PrototypeConfig.EDGE_REFRACTION_STRENGTH.get().floatValue() : 0.0f);
                        imageShader.m_173356_("Ghost").m_5985_(PrototypeConfig.LENS_GHOST.get() ? PrototypeConfig.GHOST_STRENGTH.get().floatValue() : 0.0f);
                        imageShader.m_173356_("SurfaceTexture").m_5985_(PrototypeConfig.SURFACE_TEXTURE.get() ? 1.0f : 0.0f);
                        imageShader.m_173356_("Reflection").m_5985_(PrototypeConfig.LENS_REFLECTION.get() ? PrototypeConfig.REFLECTION_STRENGTH.get().floatValue() : 0.0f);
                        imageShader.m_173356_("PeripheralBlur").m_5985_(PrototypeConfig.PERIPHERAL_BLUR.get() ? PrototypeConfig.PERIPHERAL_BLUR_STRENGTH.get().floatValue() : 0.0f);
                        imageShader.m_173356_("Dirt").m_5985_(PrototypeConfig.LENS_DIRT.get() ? PrototypeConfig.DIRT_STRENGTH.get().floatValue() : 0.0f);
                        float scratchDensity = PrototypeConfig.SCRATCH_DENSITY.get().floatValue();
                        float scratchSize = PrototypeConfig.SCRATCH_SIZE.get().floatValue();
                        imageShader.m_173356_("ScratchDensity").m_5985_(scratchDensity);
                        imageShader.m_173356_("ScratchSize").m_5985_(scratchSize);
                        imageShader.m_173356_("SurfacePattern").m_5985_(PrototypeConfig.SURFACE_PATTERN.get().floatValue());
                        // Scratches need the scratch toggle, either the surface texture or a
                        // positive density, and a positive scratch size.
                        imageShader.m_173356_("Scratches").m_5985_(
                                PrototypeConfig.LENS_SCRATCHES.get()
                                        && (PrototypeConfig.SURFACE_TEXTURE.get() || scratchDensity > 0.0f)
                                        && scratchSize > 0.0f
                                        ? PrototypeConfig.SCRATCH_STRENGTH.get().floatValue()
                                        : 0.0f
                        );
                        float[] shape = LensShapeMetric.coefficients(bounds);
                        // Coefficients come in x,y pairs. Twelve floats give an edge count of 6,
                        // uploaded to OpticEdges[0] through OpticEdges[5].
                        imageShader.m_173356_("OpticEdgeCount").m_5985_(shape.length / 2.0f);
                        for (int edge = 0; edge < shape.length / 2; edge++) {
                            imageShader.m_173356_("OpticEdges[" + edge + "]").m_7971_(shape[edge * 2], shape[edge * 2 + 1]);
                        }
                        imageShader.m_173356_("Distortion").m_5985_(PrototypeConfig.LENS_DISTORTION.get() ? PrototypeConfig.DISTORTION_STRENGTH.get().floatValue() : 0.0f);
                        imageShader.m_173356_("Chromatic").m_5985_(PrototypeConfig.CHROMATIC_ABERRATION.get() ? PrototypeConfig.CHROMATIC_STRENGTH.get().floatValue() : 0.0f);
                        imageShader.m_173356_("Vignette").m_5985_(PrototypeConfig.LENS_VIGNETTE.get() ? PrototypeConfig.VIGNETTE_STRENGTH.get().floatValue() : 0.0f);
                        imageShader.m_173356_("Coating").m_5985_(PrototypeConfig.LENS_COATING.get() ? PrototypeConfig.COATING_STRENGTH.get().floatValue() : 0.0f);
                        imageShader.m_173356_("Haze").m_5985_(PrototypeConfig.LENS_HAZE.get() ? PrototypeConfig.HAZE_STRENGTH.get().floatValue() : 0.0f);
                    }
                    // Matches the inverted value of this optic's index, so 3 matches 252. Only
                    // that optic's pupil pixels receive its image.
                    RenderSystem.stencilFunc(GL_EQUAL, 255 - lastOpticalIndices[i], 255);
                    drawQuad();
                }
            } else {
                drawQuad();
            }
        } finally {
            // Uniforms are reset in finally, so later users of the shader see effects off and
            // LensReady at 1 even if a pass throws.
            ScopeImageShader.get().m_173356_("OpticsEnabled").m_5985_(0.0f);
            ScopeImageShader.get().m_173356_("IdleGlass").m_5985_(0.0f);
            ScopeImageShader.get().m_173356_("PupilLimited").m_5985_(0.0f);
            ScopeImageShader.get().m_173356_("MaskDebug").m_5985_(0.0f);
            ScopeImageShader.get().m_173356_("LensReady").m_5985_(1.0f);
            RenderSystem.colorMask(true, true, true, true);
            // Restores the stencil state captured at the start of draw.
            RenderSystem.stencilMask(writeMask);
            RenderSystem.stencilOp(stencilFail, depthFail, depthPass);
            RenderSystem.stencilFunc(func, ref, mask);
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.setShaderTexture(1, surfaceTexture);
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
            RenderSystem.setShader(() -> shader);
            RenderSystem.setProjectionMatrix(projection, sorting);
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.depthMask(depthMask);
            if (depth) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            if (blend) RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
            if (cull) RenderSystem.enableCull();
            else RenderSystem.disableCull();
            // Placed in finally, so the composite timing is recorded even when a pass fails.
            RenderMetrics.end(RenderMetrics.COMPOSITE, metricStart);
        }
    }

    /**
     * Builds and immediately draws one quad with corners at ±1 and UVs 0..1, using whichever
     * shader and stencil state are current.
     */
    private static void drawQuad() {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_5483_(-1.0, -1.0, 0.0).m_7421_(0.0f, 0.0f).m_5752_();
        buffer.m_5483_(1.0, -1.0, 0.0).m_7421_(1.0f, 0.0f).m_5752_();
        buffer.m_5483_(1.0, 1.0, 0.0).m_7421_(1.0f, 1.0f).m_5752_();
        buffer.m_5483_(-1.0, 1.0, 0.0).m_7421_(0.0f, 1.0f).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }
}
