// Stand-in (stubs/) for Minecraft's ServerPlayer: only the members the mod calls; see README.md.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The server's view of a player. There is no client, so the player's own motion (knockback,
 * pushes, falling) is applied here as its client would; messages meant for its screen are printed
 * to the console.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        // The host has no login: each player starts with its (in-process) play connection.
        this.connection = new ServerGamePacketListenerImpl(server, new net.minecraft.network.Connection(
                net.minecraft.network.protocol.PacketFlow.SERVERBOUND), this,
                net.minecraft.server.network.CommonListenerCookie.createInitial(profile, false));
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    @Override
    protected int getPermissionLevel() {
        return this.server.getProfilePermissions(this.getGameProfile());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + this.getScoreboardName() + (actionBar ? " action bar] " : " chat] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.displayClientMessage(message, false);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != this.level()) {
            ServerLevel from = this.serverLevel();
            this.setLevel(level);
            this.moveTo(x, y, z, yRot, xRot);
            level.addDuringTeleport(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
        } else {
            this.moveTo(x, y, z, yRot, xRot);
        }
    }

    /** Respawns at the level's spawn instead of being removed (the host keeps one player entity). */
    @Override
    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= 20 && !this.isRemoved()) {
            this.deathTime = 0;
            this.dead = false;
            this.removeAllEffects();
            this.setHealth(this.getMaxHealth());
            this.setPose(Pose.STANDING);
            BlockPos spawn = this.serverLevel().getSharedSpawnPos();
            this.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
            this.setDeltaMovement(Vec3.ZERO);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
        }
    }

    /** The game mode, with the creative abilities that go with it. */
    public boolean setGameMode(net.minecraft.world.level.GameType mode) {
        boolean changed = this.gameType != mode;
        this.gameType = mode;
        getAbilities().instabuild = getAbilities().mayfly = getAbilities().invulnerable = mode.isCreative();
        return changed;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (this.dead) {
            System.out.println("[" + this.getScoreboardName() + " chat] You died: " + source.getMsgId());
        }
    }
}
