// Stand-in for TaCZ's IClientPlayerGunOperator (host: TaCZ): the local player's aiming.
package com.tacz.guns.api.client.gameplay;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.LocalPlayer;

public interface IClientPlayerGunOperator {
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) {
        return Operators.ALL.computeIfAbsent(player, key -> new Operators.Aiming());
    }

    float getClientAimingProgress(float partialTicks);

    /** Starts or stops aiming: the progress jumps to 1 or 0. */
    void aim(boolean aiming);

    final class Operators {
        private static final Map<LocalPlayer, IClientPlayerGunOperator> ALL = new WeakHashMap<>();

        private Operators() {}

        static final class Aiming implements IClientPlayerGunOperator {
            private float progress;

            @Override public float getClientAimingProgress(float partialTicks) { return progress; }

            @Override public void aim(boolean aiming) { progress = aiming ? 1.0F : 0.0F; }

            /** Sets a partial aiming progress, as the start option gives it. */
            public void setProgress(float progress) { this.progress = progress; }
        }

        public static void setProgress(LocalPlayer player, float progress) {
            ((Aiming) fromLocalPlayer(player)).setProgress(progress);
        }
    }
}
