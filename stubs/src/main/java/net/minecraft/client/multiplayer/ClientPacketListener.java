// Stand-in (stubs/) for Minecraft's ClientPacketListener: only the members the mod calls; see README.md.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** The in-process connection: it holds the server's player list. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    public void addPlayer(PlayerInfo info) {
        players.put(info.getProfile().getId(), info);
    }
}
