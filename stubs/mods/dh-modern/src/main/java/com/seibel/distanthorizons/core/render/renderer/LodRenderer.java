// Stand-in for Distant Horizons' LodRenderer (host: Distant Horizons 3.3.0): present for the layout check; the passes run from ForgeMain.
package com.seibel.distanthorizons.core.render.renderer;

public class LodRenderer {}
