// Stand-in for Minecraft's GraphicsStatus (host: Minecraft).
package net.minecraft.client;

public enum GraphicsStatus { FAST, FANCY, FABULOUS }
