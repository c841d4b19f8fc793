/*
 * Renders Murderer bodies on the vanilla player model layer through the keyframed boss renderer.
 * Clips come from MurdererAnimations by move and are timed by move ticks plus the partial tick. A
 * clone with a player caster wears that player's skin from the client connection. If no entry is
 * found, it falls back to the default skin for the caster's UUID; every other body uses its own
 * texture. While concealed, the body can be hidden from the local viewer altogether.
 */
package dev.weltatra.tensuraallthebosses.client.murderer;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.client.anim.MurdererAnimations;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererBody;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererCloneEntity;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Clones wear their caster's player skin; all bodies play the shared Murderer animations
 * ({@link MurdererAnimations}). At full concealment the entity doesn't render for a viewer it is
 * invisible to.
 */
public final class MurdererRenderer<T extends MurdererBody> extends KeyframedBossRenderer<T> {
    public MurdererRenderer(EntityRendererProvider.Context context) {
        super(context, new MurdererModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // The caster lookup only runs for clones whose caster is present. Other Murderer bodies,
        // and clones without a caster, fall through to the entity's own texture.
        if (entity instanceof MurdererCloneEntity clone && clone.playerCaster().isPresent()) {
            ClientPacketListener con = Minecraft.getInstance().getConnection();
            // There is no connection outside a world, and a caster missing from the server's
            // player list gives no entry. Either way info stays null and the default skin is used.
            PlayerInfo info = con == null ? null : con.getPlayerInfo(clone.playerCaster().get());
            // DefaultPlayerSkin picks a default skin from the caster's UUID, so a clone always
            // looks like a player even before its caster's entry arrives.
            return info != null ? info.getSkin().texture()
                    : DefaultPlayerSkin.get(clone.playerCaster().get()).texture();
        }
        return entity.getTextureLocation();
    }

    @Override
    protected boolean shouldShowName(T entity) {
        return false;
    }

    @Nullable
    @Override
    protected KeyframeAnim anim(T entity) {
        return MurdererAnimations.get(entity.getMove());
    }

    @Override
    protected float animTicks(T entity, float partialTick) {
        return entity.getMoveTicks() + partialTick;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        LocalPlayer viewer = Minecraft.getInstance().player;
        // The viewer is checked for null first, so isInvisibleTo is never called without one. A
        // concealment of 0.99 still renders; 1.0 or more together with invisibility returns early
        // and skips the model and all its layers.
        if (viewer != null && entity.getAttributeValue(TensuraAttributes.PRESENCE_CONCEALMENT) >= 1
                && entity.isInvisibleTo(viewer)) return;
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
