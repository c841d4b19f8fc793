// Stand-in (stubs/) for Minecraft's LocalPlayer: only the members the mod calls; see README.md.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

/** The client's own player; here the client level's copy of the server player it stands for. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
