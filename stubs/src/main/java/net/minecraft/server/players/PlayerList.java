// Stand-in for Minecraft's PlayerList (host: Minecraft).
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new HashMap<>();

    /** Readable name: getPlayer. */
    public ServerPlayer m_11259_(UUID id) { return players.get(id); }
}
