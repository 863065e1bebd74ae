// Stand-in for Minecraft's GameRenderer (host: Minecraft): loads the core shaders (sending Forge's
// RegisterShadersEvent), and renders a frame: the world FOV through ViewportEvent.ComputeFov, the
// level, the held item with its own FOV through RenderHandEvent, then the GUI event, leaving
// Minecraft's default blend function as its GUI does.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders with a fixed sky colour and keeps unzoomedScale, the world projection's y scale at the
 * configured FOV before any ComputeFov change; Minecraft's renderer keeps no such value.
 */
public class GameRenderer {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    private static ShaderInstance positionShader;
    private static ShaderInstance entityCutoutShader;
    private final LightTexture lightTexture = new LightTexture();
    private final Camera mainCamera = new Camera();
    private float unzoomedScale = 1;

    /** Readable name: getPositionShader. */
    public static ShaderInstance m_172808_() { return positionShader; }

    public static ShaderInstance getRendertypeEntityCutoutShader() { return entityCutoutShader; }

    /** Readable name: lightTexture. */
    public LightTexture m_109154_() { return lightTexture; }

    /** The y scale of the world projection at the configured FOV, against which level renders are measured. */
    public float unzoomedScale() { return unzoomedScale; }

    /**
     * Only two core shaders are built here, whereas the game builds its full core set.
     */
    public void reloadShaders(ResourceProvider resources) throws IOException {
        positionShader = new ShaderInstance(resources, new ResourceLocation("position"), DefaultVertexFormat.f_85814_);
        entityCutoutShader = new ShaderInstance(resources, new ResourceLocation("rendertype_entity_cutout"), DefaultVertexFormat.NEW_ENTITY);
        RegisterShadersEvent event = new RegisterShadersEvent(resources);
        ModLoader.postModBus(event);
        for (Map.Entry<ShaderInstance, Consumer<ShaderInstance>> shader : event.shaders()) shader.getValue().accept(shader.getKey());
        LOG.info("shaders registered by mods: {}", event.shaders().stream().map(shader -> shader.getKey().getName()).toList());
    }

    /** Readable name: render. */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91385_().m_83947_(true);
        RenderSystem.clearColor(0.45F, 0.62F, 1.0F, 1.0F);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        if (!renderLevel || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            RenderSystem.defaultBlendFunc(); // as the screen's GUI leaves it
            return;
        }
        mainCamera.setup(minecraft.m_91288_());
        double configured = minecraft.f_91066_.m_231837_().m_231551_();
        unzoomedScale = projection(configured).m11();
        Matrix4f projection = projection(fov(partialTick, configured, true));
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        RenderSystem.setInverseViewRotationMatrix(new Matrix3f());
        minecraft.f_91060_.m_109599_(new PoseStack(), partialTick, nanoTime, false, mainCamera, this, lightTexture, projection);
        if (minecraft.f_91066_.m_92176_().m_90612_()) {
            // Here the item pass starts from the configured FOV. Minecraft's own item pass starts
            // from a fixed 70, not the FOV option, before ComputeFov adjusts it.
            RenderSystem.setProjectionMatrix(projection(fov(partialTick, configured, false)), VertexSorting.DISTANCE_TO_ORIGIN);
            RenderSystem.getModelViewStack().m_85836_();
            RenderSystem.getModelViewStack().m_166856_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(new PoseStack(), partialTick, minecraft.f_91074_.m_21205_()));
            RenderSystem.getModelViewStack().m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
        RenderSystem.defaultBlendFunc(); // as the in-game GUI leaves it
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), new GuiGraphics(), partialTick));
    }

    private double fov(float partialTick, double fov, boolean world) {
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(mainCamera, partialTick, fov, world);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getFOV() != fov) LOG.info("fov {} {} -> {}", world ? "world" : "item", fov, String.format(java.util.Locale.ROOT, "%.2f", event.getFOV()));
        return event.getFOV();
    }

    private static Matrix4f projection(double fov) {
        var window = Minecraft.m_91087_().m_91268_();
        // The far plane is fixed at 256 here, whereas the game derives it from the render
        // distance.
        return new Matrix4f().perspective((float) Math.toRadians(fov), window.m_85441_() / (float) window.m_85442_(), 0.05F, 256.0F);
    }
}
