// Stand-in (stubs/) for Minecraft's AbstractClientPlayer: only the members the mod calls; see README.md.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Spawns at BlockPos.ZERO, angle 0; Minecraft uses the level's shared spawn position and
        // angle.
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    public PlayerSkin getSkin() {
        Minecraft minecraft = Minecraft.getInstance();
        PlayerInfo info = minecraft.getConnection() == null ? null
                : minecraft.getConnection().getPlayerInfo(getUUID());
        return info != null ? info.getSkin() : minecraft.getSkinManager().getInsecureSkin(getGameProfile());
    }
}
