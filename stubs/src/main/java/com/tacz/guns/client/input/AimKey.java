// Stand-in for TaCZ's AimKey (host: TaCZ).
package com.tacz.guns.client.input;

import net.minecraft.client.KeyMapping;

public final class AimKey {
    public static final KeyMapping AIM_KEY = new KeyMapping("key.tacz.aim.desc");

    private AimKey() {}
}
