/*
 * Renders the level a second time into an offscreen scope target, using a projection scaled by the
 * current aiming zoom, so that other code can sample the result as a lens image. Client render
 * events drive it. Without shaders, the view matrices are captured at AFTER_PARTICLES and the pass
 * runs at AFTER_LEVEL; with shaders active, beforeShaderWorld starts the pass instead. All state
 * is static and shared: the target, the ready and cached flags, and a settings key decide whether
 * the last frame is reused or redrawn under a frame-rate cap. A runtime failure latches the
 * feature off until disconnect, which frees the target and related buffers and clears the failure
 * and warning flags.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;
import com.torsatra.taczpip.PrototypeConfig;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(modid = "tacz_pip_scope", value = Dist.CLIENT)
public final class ScopeFramebufferPrototype {
    /**
     * Scope framebuffer, created on the first pass, resized in place when the derived scope size
     * changes, and freed only on disconnect.
     */
    private static TextureTarget target;
    private static PoseStack worldView;
    /**
     * Reused holder for the captured view; its two matrices are overwritten at each
     * AFTER_PARTICLES rather than a new stack being made per frame.
     */
    private static final PoseStack SAVED_WORLD_VIEW = new PoseStack();
    /**
     * rendering is true only inside the scope pass; ready means target holds a frame fit to show;
     * failed stays set after an exception until disconnect; warned limits the renderer warning to
     * one log line per connection.
     */
    private static boolean rendering, ready, failed, warned;
    private static float magnification;
    private static final ZoomTransition ZOOM_TRANSITION = new ZoomTransition();
    /**
     * Key of the last pass's context; a different value restarts the zoom transition and drops the
     * cached frame.
     */
    private static String zoomContext;
    /**
     * cached marks that target holds a frame PipPerformanceRules may reuse; lastWorldTime is the
     * nanoTime of the last completed pass, and cacheSettings and cacheLevel are the settings key
     * and level it was drawn for.
     */
    private static boolean cached;
    private static long lastWorldTime;
    private static String cacheSettings;
    private static Object cacheLevel;

    /**
     * Forces the next pass to redraw and hides the current frame until then.
     */
    public static void invalidateFrame() { cached = false; ready = false; }
    /**
     * Reports the scope target size only while the scope pass runs; at any other time it returns
     * 0.
     */
    public static int renderWidth() { return rendering && target != null ? target.f_83915_ : 0; }
    public static int renderHeight() { return rendering && target != null ? target.f_83916_ : 0; }
    private ScopeFramebufferPrototype() {}
    public static boolean hasLensFrame() { return lensTarget() != null; }
    public static float lensMagnification() { return magnification; }
    public static boolean isRenderingWorld() { return rendering; }

    /**
     * True only when graphics are not FABULOUS, OculusCompat and DhScopeContext allow it, any
     * loaded embeddium or rubidium passes the version check, and acceleratedrendering is not
     * loaded.
     */
    static boolean compatibleRenderer() {
        return Minecraft.m_91087_().f_91066_.m_232060_().m_231551_() != GraphicsStatus.FABULOUS
                && OculusCompat.allowsPip() && DhScopeContext.supported()
                && (!ModList.get().isLoaded("embeddium") || EmbeddiumCompat.supportedVersion())
                && (!ModList.get().isLoaded("rubidium") || EmbeddiumCompat.supportedVersion())
                && !ModList.get().isLoaded("acceleratedrendering");
    }

    /**
     * Unlike lensTarget, this ignores whether a frame is ready; it only asks whether the feature
     * could produce one right now.
     */
    static boolean canCompositeOrCover() {
        return !failed && !rendering
                && PrototypeConfig.ENABLED.get()
                && PrototypeConfig.FRAMEBUFFER.get()
                && compatibleRenderer();
    }

    /**
     * Returns null while the scope pass is drawing into target, so callers never get it
     * mid-render.
     */
    static RenderTarget lensTarget() {
        return ready && !rendering && PrototypeConfig.FRAMEBUFFER.get()
                && PrototypeConfig.ENABLED.get() ? target : null;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(RenderLevelStageEvent event) {
        // Stage events raised while the scope pass is drawing must not start a nested pass.
        if (rendering) {
            return;
        }
        // With shaders active, the pass is started from beforeShaderWorld instead.
        if (OculusCompat.shadersActive()) {
            return;
        }
        // The view is taken at AFTER_PARTICLES and held until AFTER_LEVEL of the same frame; the
        // matrix values are copied, not the event's stack.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            worldView = SAVED_WORLD_VIEW;
            worldView.m_85850_().m_252922_().set(event.getPoseStack().m_85850_().m_252922_());
            worldView.m_85850_().m_252943_().set(event.getPoseStack().m_85850_().m_252943_());
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        // The captured view is consumed once; if AFTER_PARTICLES did not fire this frame, view is
        // null and renderWorld resets the zoom and draws nothing.
        var view = worldView;
        worldView = null;
        renderWorld(view, event.getPartialTick(), Util.m_137569_(), event.getCamera(),
                event.getProjectionMatrix());
    }

    /**
     * Shader-path entry: copies the caller's matrices into a fresh stack and runs the same pass;
     * it does nothing when shaders are off, since render handles that case.
     */
    public static void beforeShaderWorld(PoseStack pose, float partialTick, long frameStartTime,
                                         Camera camera, Matrix4f projection) {
        if (rendering || !OculusCompat.shadersActive()) {
            return;
        }
        PoseStack copy = new PoseStack();
        copy.m_85850_().m_252922_().set(pose.m_85850_().m_252922_());
        copy.m_85850_().m_252943_().set(pose.m_85850_().m_252943_());
        renderWorld(copy, partialTick, frameStartTime, camera, projection);
    }

    /**
     * Decides whether a scope frame is needed, reuses the cached one when the frame cap allows,
     * and otherwise redraws the level into target and restores the render state it changed.
     */
    private static void renderWorld(PoseStack view, float partialTick, long frameStartTime,
                                    Camera camera, Matrix4f worldProjection) {
        // ready is set again only by the cache-reuse return or by a successful render.
        ready = false;
        ScopeLensComposite.clearReticle();
        var mc = Minecraft.m_91087_();
        // Development-only mode set by system properties: it forces a 4x zoom at full progress
        // without needing a gun or an optical sight.
        boolean shaderWorldCheck = !FMLEnvironment.production
                && Boolean.getBoolean("taczpip.shaderWorldChecks")
                && !Boolean.getBoolean("taczpip.shaderAdsChecks");
        // Any unmet precondition resets zoom state, so the next valid frame starts the transition
        // from the beginning.
        if (failed || !PrototypeConfig.FRAMEBUFFER.get() || !PrototypeConfig.ENABLED.get()
                || mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null
                || !mc.f_91066_.m_92176_().m_90612_()
                || (!shaderWorldCheck
                && (!OpticsPolicy.isSupportedScopeActive() || !OpticsPolicy.isOpticalViewSelected())) || view == null) {
            resetZoom();
            return;
        }
        if (!compatibleRenderer()) {
            // Logs the unsupported-renderer warning once per connection; disconnect clears warned.
            if (!warned) {
                LogUtils.getLogger().warn("[TaCZ Enhanced PiP Scopes] Unsupported renderer combination. Requires Fast/Fancy, Embeddium 0.3.31, Oculus 1.8.0, DH 2.2.1-a or compatible 3.3.0+ when installed; AcceleratedRendering remains unsupported.");
                warned = true;
            }
            resetZoom();
            return;
        }
        float progress = shaderWorldCheck ? 1.0f
                : IClientPlayerGunOperator.fromLocalPlayer(mc.f_91074_).getClientAimingProgress(partialTick);
        // NaN, infinite or near-zero aiming progress counts as not aiming.
        if (!Float.isFinite(progress) || progress < 0.01f) {
            resetZoom();
            return;
        }
        ItemStack current = KeepingItemRenderer.getRenderer().getCurrentItem();
        var gun = IGun.getIGunOrNull(current);
        if (gun == null && !shaderWorldCheck) {
            resetZoom();
            return;
        }
        float requestedZoom = shaderWorldCheck ? 4.0f : gun.getAimingZoom(current);
        // Zoom that is not finite or lies outside 1 to 100 is rejected rather than clamped.
        if (!Float.isFinite(requestedZoom) || requestedZoom < 1f || requestedZoom > 100f) {
            resetZoom();
            return;
        }
        String context = shaderWorldCheck ? "shader-world-check"
                : mc.f_91074_.m_150109_().f_35977_ + ":" + gun.getGunId(current)
                + ":" + gun.getAttachmentId(current, AttachmentType.SCOPE)
                + ":" + gun.getBuiltInAttachmentId(current,
                AttachmentType.SCOPE);
        if (!context.equals(zoomContext)) {
            // A different slot, gun or scope restarts the zoom transition.
            ZOOM_TRANSITION.reset();
            cached = false;
            zoomContext = context;
        }
        // Advances ZOOM_TRANSITION toward requestedZoom using the current time and the configured
        // transition seconds.
        double zoom = ZOOM_TRANSITION.update(requestedZoom, System.nanoTime(),
                PrototypeConfig.ZOOM_TRANSITION_SECONDS.get());
        var main = mc.m_91385_();
        // Scope size is derived from the main target size and the resolution setting through
        // PipPerformanceRules.dimension.
        int renderWidth = PipPerformanceRules.dimension(main.f_83915_, PrototypeConfig.PIP_RESOLUTION.get());
        int renderHeight = PipPerformanceRules.dimension(main.f_83916_, PrototypeConfig.PIP_RESOLUTION.get());
        boolean shadersActive = OculusCompat.shadersActive();
        // Any change to the main or scope size, shader mode, frame cap or content toggles forces a
        // fresh render instead of reusing the cached frame.
        String settings = main.f_83915_ + ":" + main.f_83916_ + ":" + renderWidth + ":"
                + renderHeight + ":" + shadersActive + ":"
                + PrototypeConfig.PIP_MAX_FPS.get() + ":" + PrototypeConfig.PIP_ENTITIES.get()
                + ":" + PrototypeConfig.PIP_BLOCK_ENTITIES.get()
                + ":" + PrototypeConfig.PIP_PARTICLES.get();
        if (!settings.equals(cacheSettings) || cacheLevel != mc.f_91073_) {
            cached = false;
        }
        // A new level also drops DhTemporalState, in addition to the cached frame.
        if (cacheLevel != mc.f_91073_) {
            DhTemporalState.invalidate();
        }
        cacheSettings = settings;
        cacheLevel = mc.f_91073_;
        // When PipPerformanceRules.due reports no redraw is needed, the previous frame is shown
        // again and no render state is touched.
        long frameTime = System.nanoTime();
        if (!PipPerformanceRules.due(cached, frameTime, lastWorldTime,
                PrototypeConfig.PIP_MAX_FPS.get())) {
            ready = true;
            return;
        }
        cached = false;
        // Magnification follows the aiming progress towards the smoothed zoom.
        magnification = (float) (1.0 + (zoom - 1.0) * Math.min(1.0f, progress));
        // Saves the projection, vertex sorting, inverse view rotation, outline chain and depth
        // clear value so the finally block can put them back.
        var projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        var inverseView = new Matrix3f(RenderSystem.getInverseViewRotationMatrix());
        PostChain outlines = mc.f_91060_.f_109412_;
        double depth = GL11.glGetDouble(GL11.GL_DEPTH_CLEAR_VALUE);
        // Scales clip-space x and y by magnification after the world projection, narrowing the
        // view; e.g. zoom 4 at progress 0.5 gives magnification 1 + 3 × 0.5 = 2.5, so the central
        // 1/2.5 of the view fills the target.
        var scopeProjection = new Matrix4f().scaling(magnification, magnification, 1.0f).mul(worldProjection);
        // The key includes m00 and m11, so a change in zoom, context or settings gives
        // DhTemporalState a new key; the first argument is false when shaders are active.
        DhTemporalState.prepare(!shadersActive, context + ":" + settings + ":" + scopeProjection.m00()
                + ":" + scopeProjection.m11(), frameTime);
        // Set before any state is changed; the finally block clears it whether the render succeeds
        // or throws.
        rendering = true;
        long metricStart = RenderMetrics.begin();
        GpuRenderMetrics.beginWorld();
        RenderSystem.getModelViewStack().m_85836_();
        mc.m_91307_().m_6180_("tacz_pip_world");
        try {
            // With shaders active, ShaderScopeContext is released before the target is resized.
            if (target == null) {
                target = new TextureTarget(renderWidth, renderHeight, true, Minecraft.f_91002_);
            } else if (target.f_83915_ != renderWidth || target.f_83916_ != renderHeight) {
                if (shadersActive) {
                    ShaderScopeContext.release();
                }
                target.m_83941_(renderWidth, renderHeight, Minecraft.f_91002_);
            }
            target.m_83936_(GL11.GL_LINEAR);
            // Redirects mc.f_91042_ to target for the pass; the finally block restores it to main.
            mc.f_91042_ = target;
            if (shadersActive) {
                target.enableStencil();
            }
            // The outline post chain is detached during the pass and put back in finally.
            mc.f_91060_.f_109412_ = null;
            target.m_83947_(true);
            RenderSystem.setProjectionMatrix(scopeProjection, sorting);
            // Render the level a second time into the scope target with the magnified projection.
            try (DhScopeContext dhScope = DhScopeContext.enter();
                 ShaderScopeContext shaderPipScope = shadersActive
                         ? ShaderScopeContext.enter() : null) {
                mc.f_91060_.m_109599_(view, partialTick, frameStartTime, false, camera, mc.f_91063_,
                        mc.f_91063_.m_109154_(), scopeProjection);
            }
            // These are set only after the level render completes, so a failed pass leaves no
            // frame marked ready or cached.
            ready = true;
            cached = true;
            lastWorldTime = frameTime;
        } catch (RuntimeException exception) {
            failed = true;
            LogUtils.getLogger().error("[TaCZ Enhanced PiP Scopes] PiP disabled until reconnect after render failure", exception);
        } finally {
            // Restores everything changed for the pass, including binding main again and popping
            // the model-view push, then releases the rendering guard.
            RenderSystem.clearDepth(depth);
            mc.f_91042_ = main;
            mc.f_91060_.f_109412_ = outlines;
            main.m_83947_(true);
            RenderSystem.setProjectionMatrix(projection, sorting);
            RenderSystem.setInverseViewRotationMatrix(inverseView);
            RenderSystem.getModelViewStack().m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
            mc.m_91307_().m_7238_();
            rendering = false;
            RenderMetrics.end(RenderMetrics.WORLD, metricStart);
            GpuRenderMetrics.endWorld();
        }
    }

    /**
     * Debug overlay that draws target in the top-right corner when the preview option is on, a
     * frame is ready and the image shader is loaded.
     */
    @SubscribeEvent
    public static void preview(RenderGuiEvent.Post event) {
        var mc = Minecraft.m_91087_();
        if (!PrototypeConfig.PREVIEW.get() || !ready || target == null
                || ScopeImageShader.get() == null
                || mc.f_91080_ != null || mc.f_91066_.f_92062_) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        // Width is a third of the scaled window width, capped at 240, and height keeps the
        // target's aspect ratio with a minimum of 1; e.g. a 960-wide window and a 1280×720 target
        // give 240×135 at x = 712.
        int width = Math.min(240, event.getWindow().m_85445_() / 3);
        int height = Math.max(1, width * target.f_83916_ / target.f_83915_);
        int x = event.getWindow().m_85445_() - width - 8, y = 20;
        g.m_280509_(x - 2, y - 2, x + width + 2, y + height + 2, 0xFFEEEEEE);
        g.m_280262_();
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();
        RenderSystem.setShader(ScopeImageShader::get);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShaderTexture(0, target.m_83975_());
        var matrix = g.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Texture v runs from 0 at the bottom vertex to 1 at the top, matching the bottom-up row
        // order of a framebuffer texture.
        b.m_252986_(matrix, x, y + height, 0).m_7421_(0, 0).m_5752_();
        b.m_252986_(matrix, x + width, y + height, 0).m_7421_(1, 0).m_5752_();
        b.m_252986_(matrix, x + width, y, 0).m_7421_(1, 1).m_5752_();
        b.m_252986_(matrix, x, y, 0).m_7421_(0, 1).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.enableDepthTest();
        // The label above the preview shows the current magnification with two decimals, formatted
        // independently of locale.
        g.m_280488_(mc.f_91062_, String.format(Locale.ROOT, "PiP Preview | %.2fx", magnification), x, 8, 0xFFFFFF);
    }

    /**
     * At connection end, frees the shader, buffer and gun resources, clears caches, and resets
     * failed so the feature can run again on the next connection.
     */
    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        ShaderScopeContext.release();
        // DhModernState is released even if releasing the scope buffers throws.
        try {
            DhScopeBuffers.releaseAll();
        } finally {
            DhModernState.releaseAll();
        }
        ScopeGunResolution.release();
        ScopeLensComposite.clearReticle();
        resetZoom();
        ReticleRenderType.clearCache();
        ready = false;
        failed = false;
        warned = false;
        worldView = null;
        cacheLevel = null;
        cacheSettings = null;
        // The scope target is freed only here; otherwise it is kept across frames and resized in
        // place.
        if (target != null) {
            target.m_83930_();
            target = null;
        }
    }

    /**
     * Drops the temporal state, the current frame and the zoom transition; clearing zoomContext
     * makes the next valid pass treat its context as new.
     */
    private static void resetZoom() {
        DhTemporalState.invalidate();
        invalidateFrame();
        ZOOM_TRANSITION.reset();
        zoomContext = null;
    }
}
