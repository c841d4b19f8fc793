/*
 * Draws a tinted, translucent copy of a boss's player-like model over the normal one while the
 * boss awakens, casts or stays awakened. render picks a material index, colour, move name and
 * timing for each boss class it knows and turns them into an alpha strength. It then redraws the
 * parent model through a render type built on the boss_skin shader, which registerShader loads on
 * the client; until that shader is loaded, render does nothing. Render types are cached per
 * texture and material, and each one sets the shader's Material uniform when it is applied.
 */
package dev.weltatra.tensuraallthebosses.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.changeling.CopiedMoveVisual;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperEntity;

import io.github.manasmods.tensura.client.entity.human.PlayerLikeModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@SuppressWarnings("null")
@EventBusSubscriber(modid = "tensuraallthebosses", value = Dist.CLIENT)
public final class BossEnergyLayer<T extends TamableAnimal> extends RenderLayer<T, PlayerLikeModel<T>> {
    /**
     * Cache key; one texture with two materials needs two render types, because the material is
     * fixed into each type's shader setup.
     */
    private record Key(ResourceLocation texture, int material) {
    }

    /**
     * Never cleared, so it holds one render type for every texture and material pair drawn so far.
     */
    private static final Map<Key, RenderType> TYPES = new HashMap<>();
    /**
     * Set by the registration callback; it stays null until shaders load, and render checks that
     * first.
     */
    private static ShaderInstance shader;

    public BossEnergyLayer(RenderLayerParent<T, PlayerLikeModel<T>> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void registerShader(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(), TensuraAllTheBosses.id("boss_skin"), DefaultVertexFormat.NEW_ENTITY), loaded -> shader = loaded);
    }

    private static RenderType type(ResourceLocation texture, int material) {
        // Translucent, unculled, depth-tested with LEQUAL and writing colour only, so the overlay
        // blends onto the model without writing depth. The shader supplier writes Material every
        // time the state is applied, because render types for different materials share one
        // ShaderInstance.
        return TYPES.computeIfAbsent(new Key(texture, material), key -> RenderType.create("tensuraallthebosses_energy_" + key.material, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 8192, false, true, RenderType.CompositeState.builder()
                .setShaderState(new RenderStateShard.ShaderStateShard(() -> { if (shader != null) shader.safeGetUniform("Material").set(key.material); return shader; }))
                .setTextureState(new RenderStateShard.TextureStateShard(key.texture, false, false))
                .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                .setCullState(RenderStateShard.NO_CULL)
                .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                .createCompositeState(false)));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T boss, float limbSwing, float limbAmount, float partial, float age, float headYaw, float headPitch) {
        if (shader == null || boss.isInvisible()) return;
        // Every branch that continues fills all five values: shader material index, RGB tint, move
        // length in ticks, current move name, and elapsed ticks with the partial tick added for
        // smooth motion.
        int material, rgb, duration; String move; float ticks;
        if (boss instanceof ChangelingEntity entity) {
            // The changeling takes every value from the copied move visual, so its overlay follows
            // the move it imitates.
            CopiedMoveVisual copy = CopiedMoveVisual.sample(entity, partial);
            material = copy.material().ordinal(); rgb = copy.color(); duration = copy.duration(); move = copy.move(); ticks = copy.ticks();
        } else if (boss instanceof OppressorEntity entity) {
            material = 0; rgb = entity.isAwakened() ? 0xBE97FF : 0xACDDFF; duration = 160; move = entity.getMove().name(); ticks = entity.getMoveTicks() + partial;
        } else if (boss instanceof SetsunaEntity entity) {
            material = 1; rgb = 0xFF335E; duration = 120; move = entity.getMove().name(); ticks = entity.getMoveTicks() + partial;
        } else if (boss instanceof NoelleEntity entity) {
            material = 2; rgb = 0xB4F1FF; duration = 70; move = entity.getMove().name(); ticks = entity.getMoveTicks() + partial;
        } else if (boss instanceof FloweryEntity entity) {
            // No energy overlay is drawn while this boss is counterable.
            if (entity.isCounterable()) return;
            material = 3; rgb = 0xFFEFAB; duration = 170; move = entity.getMove().name(); ticks = entity.getMoveTicks() + partial;
        } else if (boss instanceof MartialMasterEntity entity) {
            material = 6; rgb = 0xEBAA61; duration = 60; move = entity.getMove().name(); ticks = entity.getMoveTicks() + partial;
        } else if (boss instanceof SniperEntity entity) {
            material = 5; rgb = entity.hasAwakenedAppearance() ? 0xFFB347 : 0xFF3B30; duration = 70; move = entity.getMove().name(); ticks = entity.getMoveTicks() + partial;
        } else if (boss instanceof ObserverEntity entity) {
            material = 5; rgb = entity.hasAwakenedAppearance() ? 0xEDD395 : 0x79D9EF; duration = 60; move = entity.getMove().name(); ticks = entity.getMoveTicks() + partial;
        } else if (boss instanceof AnalystEntity entity) {
            // This boss's state is mapped onto the names AWAKEN, CAST or NONE, with awakenElapsed
            // as the tick count.
            material = 3; rgb = 0x64EADC; duration = 60; move = entity.isAwakening() ? "AWAKEN" : entity.castingSpell() != null ? "CAST" : "NONE"; ticks = entity.awakenElapsed() + partial;
        } else if (boss instanceof ChosenOneEntity entity) {
            // The duration comes from the AWAKEN move, but this boss's power is recomputed below
            // with awakeningBlend, which does not use it.
            material = 4; rgb = 0xFFF1A3; duration = ChosenOneMove.AWAKEN.duration; move = entity.getMove().name(); ticks = entity.getMoveTicks() + partial;
        } else {
            return;
        }

        boolean awaken = move.equals("AWAKEN");
        boolean evolved = boss instanceof AwakenableBoss awakenable && awakenable.isAwakened();
        // Any move named in this list gets the casting strength for every boss; a name a given
        // boss never uses simply never matches.
        boolean casting = move.equals("CAST") || move.equals("WORLD_CUT") || move.equals("DOMAIN") || move.equals("SOUL_BARRAGE") || move.equals("PRISM_RUSH") || move.equals("HOLLOW_PURPLE") || move.equals("ICE_SHOCK") || move.equals("PILLAR");
        // Awakening ramps alpha from 0.18 up to 0.90 over the move's duration: at 35 of 70 ticks,
        // 0.18 + 0.5 × 0.72 = 0.54. Otherwise casting gives 0.45, an idle awakened boss 0.28, and
        // anything else 0, which draws nothing.
        float power = awaken ? 0.18F + Mth.clamp(ticks / duration, 0.0F, 1.0F) * 0.72F : casting ? 0.45F : evolved ? 0.28F : 0.0F;
        // Only the ChosenOne branch sets material 4, and it uses its own curve: 0.15 plus up to
        // 0.65 from awakeningBlend while awakening, 0.35 for attack moves, 0.4 for casting and
        // 0.12 when only awakened.
        if (material == 4 && boss instanceof ChosenOneEntity hero) {
            power = awaken ? 0.15F + ChosenOneEntity.awakeningBlend(ticks) * 0.65F : hero.getMove().attack() ? 0.35F : casting ? 0.4F : evolved ? 0.12F : 0.0F;
        }
        if (power <= 0.0F) return;
        // Uses the parent renderer's texture, so the overlay samples the same skin as the base
        // model.
        VertexConsumer consumer = buffers.getBuffer(type(getTextureLocation(boss), material));
        pose.pushPose();
        // The slight upscale keeps the overlay just outside the base model's surface so the two do
        // not fight in depth.
        pose.scale(1.006F, 1.006F, 1.006F);
        // Packed light 0xF000F0 is full brightness, so the glow ignores world lighting; alpha is
        // power times 255, truncated, so 0.54 gives 137.
        getParentModel().renderToBuffer(pose, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, FastColor.ARGB32.color((int) (power * 255.0F), rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255));
        pose.popPose();
    }
}
