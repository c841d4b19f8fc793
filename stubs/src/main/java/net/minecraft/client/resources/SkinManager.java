// Stand-in (stubs/) for Minecraft's SkinManager: only the members the mod calls; see README.md.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

/** No skin server here: every profile gets its default skin. */
public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        return DefaultPlayerSkin.get(profile.getId());
    }
}
