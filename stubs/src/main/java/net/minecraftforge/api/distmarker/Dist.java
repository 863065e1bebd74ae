// Stand-in for Forge's Dist (host: Forge).
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
