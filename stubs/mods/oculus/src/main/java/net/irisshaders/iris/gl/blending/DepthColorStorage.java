// Stand-in for Oculus's DepthColorStorage (host: Oculus): lifts Iris's lock on depth and color writes.
package net.irisshaders.iris.gl.blending;

import net.irisshaders.iris.Iris;

public class DepthColorStorage {
    public static void unlockDepthColor() { Iris.LOG.info("oculus depth color unlocked target={}", Iris.target()); }
}
