// Stand-in for Oculus's LodRendererEvents (host: Oculus): the Distant Horizons render state Iris keeps in static fields.
package net.irisshaders.iris.compat.dh;

public class LodRendererEvents {
    private static boolean atTranslucent;
    private static int textureWidth;
    private static int textureHeight;
}
