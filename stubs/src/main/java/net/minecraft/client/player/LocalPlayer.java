// Stand-in (stubs/) for Minecraft's LocalPlayer: only the members the mod calls; see README.md.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** The client's own player; here it follows the server player it stands for. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Takes the position, motion and facing the server holds for this player. */
    public void follow(Entity server) {
        xo = server.xo;
        yo = server.yo;
        zo = server.zo;
        setPos(server.position());
        setDeltaMovement(server.getDeltaMovement());
        yRotO = server.yRotO;
        xRotO = server.xRotO;
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        setOnGround(server.onGround());
        tickCount = server.tickCount;
    }
}
