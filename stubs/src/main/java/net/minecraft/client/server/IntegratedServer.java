// Stand-in for Minecraft's IntegratedServer (host: Minecraft). The stand-in client runs without one.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
}
