// Stand-in for Minecraft's Screen (host: Minecraft).
package net.minecraft.client.gui.screens;

public class Screen {
}
