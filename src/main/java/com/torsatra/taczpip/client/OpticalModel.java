/*
 * Lets scope models report a lens, optical views and native HUD use.
 */
package com.torsatra.taczpip.client;

public interface OpticalModel {
    boolean taczpip$hasOpticalLens();

    boolean taczpip$isOpticalView(int viewIndex);

    default boolean taczpip$nativeHud() {
        return false;
    }
}
