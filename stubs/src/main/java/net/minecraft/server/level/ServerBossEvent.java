// Stand-in (stubs/) for Minecraft's ServerBossEvent: only the members the mod calls; see README.md.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(java.util.UUID.randomUUID(), name, color, overlay);
    }

    /**
     * Only records the player; Minecraft also sends it the boss bar when the bar is visible.
     */
    public void addPlayer(ServerPlayer player) { players.add(player); }
    public void removePlayer(ServerPlayer player) { players.remove(player); }
    public void removeAllPlayers() { players.clear(); }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
