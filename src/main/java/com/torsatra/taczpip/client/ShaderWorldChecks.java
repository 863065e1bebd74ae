/*
 * A development-only check, enabled by the taczpip.shaderWorldChecks system property. It counts
 * render frames spent in a world with no screen open and, if requested, fits an 8x scope to the
 * held item and starts aiming. After at least 120 such frames and 15 seconds, it checks that the
 * shader lens target and the composite exist. It saves screenshots of the main target and the lens
 * target under ../work, logs PASSED or FAILED, and calls m_91395_ in either case.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.input.AimKey;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** 开发环境下进入世界后检查 Oculus 镜片目标，截图保存到 ../work，结果写入日志后退出游戏。 */
@Mod.EventBusSubscriber(modid = "tacz_pip_scope", value = Dist.CLIENT)
public final class ShaderWorldChecks {

    /**
     * Counts only END-phase render ticks spent in a world with no screen open.
     */
    private static int frames;
    /**
     * Set at the first counted frame; zero means counting has not started yet.
     */
    private static long started;
    /**
     * Set before the checks run, so a failure is logged once and the check never repeats.
     */
    private static boolean done;

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        if (FMLEnvironment.production || !Boolean.getBoolean("taczpip.shaderWorldChecks")
                || done || event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }
        if (started == 0L) {
            started = System.nanoTime();
        }
        frames++;
        // On frame 1, with taczpip.shaderAdsChecks set, the held item's tag is changed on the
        // integrated server thread, where the player is looked up by UUID. Without an integrated
        // server this step does nothing.
        if (Boolean.getBoolean("taczpip.shaderAdsChecks") && frames == 1) {
            IntegratedServer server = minecraft.m_91092_();
            UUID playerId = minecraft.f_91074_.m_20148_();
            if (server != null) {
                server.execute(() -> {
                    ServerPlayer player = server.m_6846_().m_11259_(playerId);
                    if (player != null) {
                        CompoundTag attachment = new CompoundTag();
                        attachment.m_128359_("id", "tacz:attachment");
                        attachment.m_128344_("Count", (byte) 1);
                        CompoundTag tag = new CompoundTag();
                        tag.m_128359_("AttachmentId", "tacz:scope_standard_8x");
                        tag.m_128405_("ZoomNumber", 0);
                        attachment.m_128365_("tag", tag);
                        player.m_21205_().m_41784_().m_128365_("AttachmentSCOPE", attachment);
                    }
                });
            }
        }
        // Aiming starts 59 counted frames after the attachment change was queued.
        if (Boolean.getBoolean("taczpip.shaderAdsChecks") && frames == 60) {
            AimKey.AIM_KEY.m_7249_(true);
            IClientPlayerGunOperator.fromLocalPlayer(minecraft.f_91074_).aim(true);
            LogUtils.getLogger().info("[TaCZ Enhanced PiP Scopes] Test ADS started: {}",
                    minecraft.f_91074_.m_21205_().m_41783_());
        }
        // Both limits must be reached. For example, 200 frames after 10 seconds still waits, and
        // so do 90 frames after 20 seconds.
        if (frames < 120 || System.nanoTime() - started < 15_000_000_000L) {
            return;
        }
        done = true;
        try {
            // Each unmet requirement throws, which skips the screenshots and leads to FAILED being
            // logged by the catch below.
            if (!OculusCompat.shadersActive() || !ScopeFramebufferPrototype.hasLensFrame()) {
                throw new IllegalStateException("Shader PiP target unavailable");
            }
            if (Boolean.getBoolean("taczpip.shaderAdsChecks")
                    && !ScopeLensComposite.hasComposite()) {
                throw new IllegalStateException("Optical lens was not composited");
            }
            if (Boolean.getBoolean("taczpip.shaderAdsChecks") && IClientPlayerGunOperator
                    .fromLocalPlayer(minecraft.f_91074_).getClientAimingProgress(1F) < 0.99F) {
                throw new IllegalStateException("Test player did not reach ADS");
            }
            // Resolved against the working directory, and each image is written there under a
            // fixed name.
            Path folder = Path.of("../work");
            try (NativeImage image = Screenshot.m_92279_(minecraft.m_91385_())) {
                image.m_85066_(folder.resolve("shader-main-check.png"));
            }
            try (NativeImage image = Screenshot.m_92279_(ScopeFramebufferPrototype.lensTarget())) {
                image.m_85066_(folder.resolve("shader-scope-check.png"));
            }
            LogUtils.getLogger().info(
                    "[TaCZ Enhanced PiP Scopes] Shader world checks PASSED: {} frames, target available; images saved for visual review",
                    frames);
        } catch (Exception error) {
            LogUtils.getLogger().error("[TaCZ Enhanced PiP Scopes] Shader world checks FAILED", error);
        }
        // Reached after both a pass and a failure, because exceptions from the checks are caught
        // above.
        minecraft.m_91395_();
    }
}
