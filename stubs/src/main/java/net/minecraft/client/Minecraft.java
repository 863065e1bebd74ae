// Stand-in for Minecraft's client (host: Minecraft): the window, the main render target, the
// level and player of the current session, and one frame at a time as the game runs it (render
// tick START, the game renderer, render tick END, buffer swap).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    private static Minecraft instance;
    /** Readable name: ON_OSX. */
    public static final boolean f_91002_ = false;
    /** Readable name: mainRenderTarget. */
    public RenderTarget f_91042_;
    /** Readable name: levelRenderer. */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** Readable name: font. */
    public final Font f_91062_ = new Font();
    /** Readable name: gameRenderer. */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** Readable name: options. */
    public final Options f_91066_ = new Options();
    /** Readable name: level. */
    public ClientLevel f_91073_;
    /** Readable name: player. */
    public LocalPlayer f_91074_;
    /** Readable name: screen. */
    public Screen f_91080_;
    private final Window window;
    private final RenderTarget windowTarget;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager;
    private final ProfilerFiller profiler = new ProfilerFiller();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ParticleEngine particleEngine = new ParticleEngine();
    private boolean running = true;
    private final float partialTick = 1.0F;

    public Minecraft(Window window, ResourceManager resourceManager) {
        instance = this;
        RenderSystem.initRenderThread();
        this.window = window;
        this.resourceManager = resourceManager;
        this.textureManager = new TextureManager(resourceManager);
        this.windowTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
        this.f_91042_ = windowTarget;
    }

    /** Readable name: getInstance. */
    public static Minecraft m_91087_() { return instance; }

    /** Readable name: getOverlay. */
    public Overlay m_91265_() { return null; }

    /** Readable name: getCameraEntity. */
    public Entity m_91288_() { return f_91074_; }

    /** Readable name: stop. */
    public void m_91395_() {
        if (running) LOG.info("game stop requested");
        running = false;
    }

    public boolean isRunning() { return running; }

    /** Readable name: getSingleplayerServer; this client joins no integrated server. */
    public IntegratedServer m_91092_() { return null; }

    /** Readable name: getWindow. */
    public Window m_91268_() { return window; }

    /** Readable name: getFrameTime (the partial tick). */
    public float m_91296_() { return partialTick; }

    /** Readable name: getProfiler. */
    public ProfilerFiller m_91307_() { return profiler; }

    /** Readable name: getMainRenderTarget. */
    public RenderTarget m_91385_() { return f_91042_; }

    /** The window's own render target, whatever f_91042_ holds during a nested pass. */
    public RenderTarget windowTarget() { return windowTarget; }

    /** Readable name: getResourceManager. */
    public ResourceManager m_91098_() { return resourceManager; }

    /** Readable name: getTextureManager. */
    public TextureManager m_91097_() { return textureManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public ParticleEngine particleEngine() { return particleEngine; }

    public void runFrame() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.m_109093_(partialTick, System.nanoTime(), true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        window.updateDisplay();
    }

    public void joinLevel(ClientLevel level, LocalPlayer player) {
        f_91073_ = level;
        f_91074_ = player;
        f_91080_ = null;
        LOG.info("joined level holding {}", player.m_21205_().m_41619_() ? "nothing" : player.m_21205_().m_41784_());
    }

    public void disconnect() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        f_91073_ = null;
        f_91074_ = null;
        f_91080_ = new TitleScreen();
        LOG.info("disconnected");
    }
}
