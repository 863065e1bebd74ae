// Stand-in for Minecraft's LevelRenderer with Forge's stage events (host: Minecraft, Forge): logs
// each level render with the target it draws into, the window size it sees and its projection
// scale against the unzoomed world, clears the target to the sky, asks Embeddium's renderer (when
// present) to set up terrain, draws the level's entities, block entities and particles through
// their dispatchers, and sends RenderLevelStageEvent for each stage.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevelRenderer {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    /** Readable name: entityEffect (the entity outline chain). */
    public PostChain f_109412_ = new PostChain("entity_outline");
    private int nestedRenders;
    private int frame;

    /** Readable name: renderLevel. */
    public void m_109599_(PoseStack pose, float partialTick, long finishNanoTime, boolean renderBlockOutline, Camera camera,
                          GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget target = minecraft.m_91385_();
        boolean nested = target != minecraft.windowTarget();
        LOG.info("level render target={}x{} window={}x{} scale={}{}", target.f_83915_, target.f_83916_,
                minecraft.m_91268_().m_85441_(), minecraft.m_91268_().m_85442_(),
                String.format(Locale.ROOT, "%.3f", projection.m11() / gameRenderer.unzoomedScale()), nested ? " nested" : "");
        if (nested && ++nestedRenders == host.StartOptions.current().getInt("fail-scope-render", 0)) {
            throw new IllegalStateException("level render failed (--fail-scope-render)");
        }
        target.m_83947_(true);
        RenderSystem.clearColor(0.45F, 0.62F, 1.0F, 1.0F);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        Embeddium.setupTerrain(camera, frame++);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, projection, partialTick, camera);
        for (var entity : minecraft.f_91073_.entities()) {
            if (entity != minecraft.m_91288_()) {
                minecraft.getEntityRenderDispatcher().m_114384_(entity, 0, 0, 0, 0, partialTick, pose, null, LightTexture.FULL_BRIGHT);
            }
        }
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, partialTick, camera);
        for (var blockEntity : minecraft.f_91073_.blockEntities()) {
            minecraft.getBlockEntityRenderDispatcher().m_112267_(blockEntity, partialTick, pose, null);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, projection, partialTick, camera);
        minecraft.particleEngine().m_107336_(pose, new MultiBufferSource.BufferSource(), lightTexture, camera, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, partialTick, camera);
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, float partialTick, Camera camera) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, projection, partialTick, camera));
    }

    /** Embeddium replaces the vanilla terrain set-up with its own renderer's, when it is present. */
    private static final class Embeddium {
        static void setupTerrain(Camera camera, int frame) {
            try {
                Class<?> renderer = Class.forName("me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer");
                Object instance = renderer.getMethod("instance").invoke(null);
                Class<?> viewport = Class.forName("me.jellysquid.mods.sodium.client.render.viewport.Viewport");
                renderer.getMethod("setupTerrain", Camera.class, viewport, int.class, boolean.class, boolean.class)
                        .invoke(instance, camera, null, frame, false, false);
            } catch (ClassNotFoundException absent) {
                // Vanilla terrain: nothing to set up here.
            } catch (ReflectiveOperationException broken) {
                throw new IllegalStateException("Embeddium terrain set-up failed", broken);
            }
        }
    }
}
