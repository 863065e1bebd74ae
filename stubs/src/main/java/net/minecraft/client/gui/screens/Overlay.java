// Stand-in for Minecraft's Overlay (host: Minecraft), such as the loading overlay.
package net.minecraft.client.gui.screens;

public class Overlay {
}
