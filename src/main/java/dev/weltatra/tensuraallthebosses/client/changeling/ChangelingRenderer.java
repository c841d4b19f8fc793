/*
 * Renders the changeling boss in one of two ways. It either draws a player-shaped model with a
 * copied or fallback skin, or, when it has copied a non-player living entity type, it draws a
 * cached proxy of that type that mirrors the boss's motion. render picks the path through form().
 * The player path chooses the wide or slim model from the copied profile's skin and takes its
 * texture from getTextureLocation. The proxy path poses the proxy through CopiedHumanoidPose and
 * draws the shell overlay itself. The forms map keeps one proxy per boss and rebuilds it whenever
 * the copied type or appearance changes.
 */
package dev.weltatra.tensuraallthebosses.client.changeling;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.weltatra.tensuraallthebosses.client.BossEnergyLayer;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframedBossRenderer;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.mixin.WalkAnimationStateAccessor;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class ChangelingRenderer extends KeyframedBossRenderer<ChangelingEntity> {
    private final PlayerLikeModel<ChangelingEntity> wideModel;
    private final PlayerLikeModel<ChangelingEntity> slimModel;
    /**
     * Records the type id and appearance tag the proxy was built from; form compares both each
     * frame to decide whether to rebuild.
     */
    private record Form(String type, CompoundTag appearance, LivingEntity proxy) {}
    /**
     * Weak keys let an entry drop once nothing else holds the boss entity.
     */
    private final Map<ChangelingEntity, Form> forms = new WeakHashMap<>();

    public ChangelingRenderer(EntityRendererProvider.Context context) {
        super(context, new ChangelingModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        // The base constructor keeps the ChangelingModel passed above; render swaps between this
        // and the slim model.
        wideModel = getModel();
        // The slim model is baked from the slim player layer, which has narrower arms; render
        // assigns it in place of the wide one when the copied skin asks for it.
        slimModel = new ChangelingModel(context.bakeLayer(ModelLayers.PLAYER_SLIM));
        // These layers run only when super.render draws the player model; the proxy path draws its
        // shell in render instead.
        addLayer(new ShellLayer(this));
        addLayer(new BossEnergyLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(ChangelingEntity boss) {
        var minecraft = Minecraft.getInstance();
        if (!boss.hasForm()) return ChangelingShell.TEXTURE;
        if (boss.copiedProfile().isPresent()) {
            UUID id = boss.copiedProfile().get();
            var player = minecraft.level == null ? null : minecraft.level.getPlayerByUUID(id);
            if (player instanceof AbstractClientPlayer client) return client.getSkin().texture();
            return minecraft.getSkinManager().getInsecureSkin(new GameProfile(id, boss.copiedProfileName())).texture();
        }
        var skin = boss.copiedSkin().isEmpty() ? null : ResourceLocation.tryParse(boss.copiedSkin());
        return skin != null && minecraft.getResourceManager().getResource(skin).isPresent()
                ? skin : ChangelingShell.TEXTURE;
    }

    @Nullable
    @Override
    protected KeyframeAnim anim(ChangelingEntity boss) { return ChangelingAnimations.sample(boss, 0f).anim(); }

    @Override
    protected float animTicks(ChangelingEntity boss, float partial) {
        return ChangelingAnimations.sample(boss, partial).ticks();
    }

    @Nullable
    LivingEntity form(ChangelingEntity boss) {
        if (!boss.hasForm() || boss.copiedProfile().isPresent() || !boss.copiedSkin().isEmpty()) return null;
        var key = ResourceLocation.tryParse(boss.copiedType());
        if (key == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(key)) return null;
        var type = BuiltInRegistries.ENTITY_TYPE.get(key);
        if (type == TBEntities.CHANGELING.get() || type == TBEntities.CHANGELING_CLONE.get()) return null;
        var cache = forms.get(boss);
        var appearance = boss.appearance();
        if (cache == null || !cache.type.equals(boss.copiedType()) || !cache.appearance.equals(appearance)) {
            var created = type.create(boss.level());
            if (!(created instanceof LivingEntity proxy)) return null;
            // The fresh entity's own saved data is the base and the appearance tag is merged over
            // it, so keys the appearance lacks keep the new entity's defaults.
            var defaults = new CompoundTag();
            proxy.saveWithoutId(defaults);
            defaults.merge(appearance);
            proxy.load(defaults);
            // Clears any name carried in by the appearance tag.
            proxy.setCustomName(null);
            proxy.setCustomNameVisible(false);
            cache = new Form(boss.copiedType(), appearance, proxy);
            forms.put(boss, cache);
        }
        // On every call, cached or not, the proxy takes the boss's position, previous positions,
        // current and previous rotations, timers, pose, swing and equipment. This lets the proxy's
        // renderer interpolate with the same partial tick as the boss.
        var proxy = cache.proxy;
        proxy.setPos(boss.position());
        proxy.tickCount = boss.tickCount;
        proxy.xo = boss.xo;
        proxy.yo = boss.yo;
        proxy.zo = boss.zo;
        proxy.setDeltaMovement(boss.getDeltaMovement());
        proxy.setPose(boss.getPose());
        proxy.setYRot(boss.getYRot()); proxy.yRotO = boss.yRotO;
        proxy.setXRot(boss.getXRot()); proxy.xRotO = boss.xRotO;
        proxy.yBodyRot = boss.yBodyRot; proxy.yBodyRotO = boss.yBodyRotO;
        proxy.yHeadRot = boss.yHeadRot; proxy.yHeadRotO = boss.yHeadRotO;
        proxy.hurtTime = boss.hurtTime; proxy.deathTime = boss.deathTime;
        proxy.setOnGround(boss.onGround());
        // setSpeed sets only the current speed, so the mixin accessor copies the previous speed
        // and limb position to keep the walk cycle and its interpolation matched to the boss.
        var walk = (WalkAnimationStateAccessor) proxy.walkAnimation;
        var originalWalk = (WalkAnimationStateAccessor) boss.walkAnimation;
        proxy.walkAnimation.setSpeed(boss.walkAnimation.speed());
        walk.tensuraallthebosses$previousSpeed(originalWalk.tensuraallthebosses$previousSpeed());
        walk.tensuraallthebosses$position(originalWalk.tensuraallthebosses$position());
        proxy.swinging = boss.swinging; proxy.attackAnim = boss.attackAnim; proxy.oAttackAnim = boss.oAttackAnim;
        proxy.getAttributes().assignAllValues(boss.getAttributes());
        for (var slot : EquipmentSlot.values()) proxy.setItemSlot(slot, boss.getItemBySlot(slot));
        return proxy;
    }

    @Override
    public void render(ChangelingEntity boss, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // The choice of path is made fresh each frame because the copied form can change between
        // frames.
        var proxy = form(boss);
        if (proxy == null) {
            // Only a copied profile can select the slim model; a copied skin string always renders
            // on the wide model.
            boolean slim = false;
            if (boss.copiedProfile().isPresent()) {
                UUID id = boss.copiedProfile().get();
                var minecraft = Minecraft.getInstance();
                var player = minecraft.level == null ? null : minecraft.level.getPlayerByUUID(id);
                var skin = player instanceof AbstractClientPlayer client ? client.getSkin()
                        : minecraft.getSkinManager().getInsecureSkin(new GameProfile(id,
                        boss.copiedProfileName()));
                slim = skin.model() == PlayerSkin.Model.SLIM;
            }
            // Swaps the model field that super.render draws with, so the choice holds just for
            // this frame.
            model = slim ? slimModel : wideModel;
            super.render(boss, yaw, partial, pose, buffers, light);
        } else {
            pose.pushPose();
            var sample = ChangelingAnimations.sample(boss, partial);
            // The keyframe DROP channel lowers the whole proxy by its value at the current tick.
            if (sample.anim() != null) pose.translate(0, -sample.anim().scalar(
                    KeyframeAnim.Channel.DROP, sample.ticks()), 0);
            EntityRenderer<? super LivingEntity> renderer = entityRenderDispatcher.getRenderer(proxy);
            CopiedHumanoidPose.render(renderer, proxy, sample,
                    yaw, partial, pose, buffers, light);
            float progress = boss.shellProgress(partial);
            if (progress < 1f) {
                pose.pushPose();
                pose.scale(1.012f, 1.012f, 1.012f);
                // The shell pass redraws the proxy 1.2% larger at full-bright light 0xF000F0,
                // routing every render type into the shell buffer with the current progress.
                CopiedHumanoidPose.render(renderer, proxy, sample,
                        yaw, partial, pose, location -> ChangelingShell.buffer(buffers, progress), 0xF000F0);
                pose.popPose();
            }
            pose.popPose();
        }
        // Effects are queued on both paths, after drawing.
        BossVisualEffects.queueBoss(boss, partial);
    }

    /**
     * Draws the shell over the player model only while the boss has a form and shell progress is
     * below 1, scaled slightly so it sits just outside the skin.
     */
    private static final class ShellLayer extends RenderLayer<ChangelingEntity, PlayerLikeModel<ChangelingEntity>> {
        ShellLayer(RenderLayerParent<ChangelingEntity, PlayerLikeModel<ChangelingEntity>> parent) { super(parent); }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, ChangelingEntity boss,
                           float swing, float amount, float partial, float age, float yaw, float pitch) {
            float progress = boss.shellProgress(partial);
            if (!boss.hasForm() || progress >= 1f) return;
            pose.pushPose();
            pose.scale(1.012f, 1.012f, 1.012f);
            getParentModel().renderToBuffer(pose, ChangelingShell.buffer(buffers, progress), light,
                    OverlayTexture.NO_OVERLAY, -1);
            pose.popPose();
        }
    }
}
