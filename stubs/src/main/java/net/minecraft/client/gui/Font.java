// Stand-in for Minecraft's Font (host: Minecraft).
package net.minecraft.client.gui;

public class Font {
}
