// Stand-in (stubs/) for Minecraft's PlayerList: only the members the mod calls; see README.md.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/** The connected players. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Joins a player: listed here and added to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    public void remove(ServerPlayer player) {
        // Only unlists the player, leaving it in its level; Minecraft also removes it from the
        // level.
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        // overlay is ignored here; Minecraft shows the message on the action bar when it is true.
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message);
        }
    }

    public void op(GameProfile profile) { ops.add(profile.getId()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public MinecraftServer getServer() { return server; }
}
