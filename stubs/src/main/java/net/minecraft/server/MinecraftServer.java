// Stand-in for Minecraft's MinecraftServer (host: Minecraft): runs tasks on the caller's thread.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList players = new PlayerList();

    /** Readable name: getPlayerList. */
    public PlayerList m_6846_() { return players; }

    public void execute(Runnable task) { task.run(); }
}
