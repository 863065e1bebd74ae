// Stand-in for Minecraft's TitleScreen (host: Minecraft).
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
