package dev.weltatra.tensuraallthebosses.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.weltatra.tensuraallthebosses.client.anim.FloweryAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.MurdererAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.NoelleAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.OppressorAnimations;
import dev.weltatra.tensuraallthebosses.client.anim.SetsunaAnimations;
import dev.weltatra.tensuraallthebosses.client.chosenone.ChosenOneAnimations;
import dev.weltatra.tensuraallthebosses.client.martialmaster.MartialMasterAnimations;
import dev.weltatra.tensuraallthebosses.client.observer.ObserverAnimations;
import dev.weltatra.tensuraallthebosses.client.sniper.SniperAnimations;
import dev.weltatra.tensuraallthebosses.command.TestAbilityPayload;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererMove;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaMove;
import dev.weltatra.tensuraallthebosses.entity.sniper.SniperMove;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Plays boss move animations on players for test casts received as {@link TestAbilityPayload}.
 * <p>
 * Each frame samples the move's {@link KeyframeAnim} and layers it onto the player model's pose,
 * fading it in over the first few ticks unless the move snaps straight into its pose.
 */
@EventBusSubscriber(modid = "tensuraallthebosses", value = Dist.CLIENT)
public final class TestAbilityAnimations {

    /**
     * Latest payload per player UUID. Entries end only through an empty boss id, logout or clone,
     * so a cast whose end never arrives keeps posing that player.
     */
    private static final Map<UUID, TestAbilityPayload> CASTS = new HashMap<>();

    private TestAbilityAnimations() {
    }

    public static void receive(TestAbilityPayload payload) {
        // An empty boss id ends that player's cast. Any other payload replaces the stored one, so
        // the newest frame always wins.
        if (payload.boss().isEmpty()) {
            CASTS.remove(payload.player());
        } else {
            CASTS.put(payload.player(), payload);
        }
    }

    /** Current frame of a player's cast, or null when no test cast is playing. */
    @Nullable
    public static TestAbilityPayload frame(LivingEntity player) {
        return CASTS.get(player.getUUID());
    }

    /** True while a test cast is playing for this player. */
    public static boolean hasCast(LivingEntity player) {
        return frame(player) != null;
    }

    /** Turn the whole body toward the cast's recorded yaw instead of the interpolated body yaw. */
    public static void rotate(LivingEntity player, PoseStack poses, float bodyYaw, float partial) {
        TestAbilityPayload cast = frame(player);
        if (cast != null) {
            // Rotates by the gap between the given body yaw and the cast's yaw, wrapped into
            // -180..180 degrees.
            poses.mulPose(Axis.YP.rotationDegrees(Mth.wrapDegrees(bodyYaw - cast.yaw())));
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        CASTS.clear();
    }

    @SubscribeEvent
    public static void respawn(ClientPlayerNetworkEvent.Clone event) {
        // Clone also clears every cast, not just this player's.
        CASTS.clear();
    }

    @SubscribeEvent
    public static void concealPlayer(RenderPlayerEvent.Pre event) {
        TestAbilityPayload cast = frame(event.getEntity());
        if (cast != null && cast.concealed()) {
            // A concealed cast cancels rendering of the whole player.
            event.setCanceled(true);
        }
    }

    /** Reset every part of the player model to its initial pose. */
    public static void reset(PlayerModel<?> model) {
        for (ModelPart part : new ModelPart[]{
                model.head, model.hat, model.body, model.rightArm, model.leftArm,
                model.rightLeg, model.leftLeg, model.jacket, model.rightSleeve,
                model.leftSleeve, model.rightPants, model.leftPants}) {
            part.resetPose();
        }
    }

    /**
     * Layer the cast's current-frame key-frame pose onto the model. {@code ageInTicks} supplies the
     * partial tick and drives the shake tremor.
     */
    public static void apply(PlayerModel<?> model, LivingEntity player, float ageInTicks) {
        TestAbilityPayload cast = frame(player);
        if (cast == null) {
            return;
        }
        // The fraction of a tick since the last tick, clamped to 0..1. It is added to the cast's
        // tick count for smooth sampling between ticks.
        float partial = Mth.clamp(ageInTicks - player.tickCount, 0.0F, 1.0F);
        float t = cast.ticks() + partial;
        KeyframeAnim anim;
        boolean snap = false;
        switch (cast.boss()) {
            case "chosen_one" -> {
                ChosenOneMove move = ChosenOneMove.byId(cast.move());
                anim = ChosenOneAnimations.get(move);
                snap = move.kind == ChosenOneMove.Kind.DASH;
            }
            case "noelle" -> anim = NoelleAnimations.get(NoelleMove.byId(cast.move()));
            case "flowery" -> {
                FloweryAnimations.Sample s = FloweryAnimations.get(FloweryMove.byId(cast.move()), t);
                if (s == null) {
                    return;
                }
                anim = s.anim();
                // Flowery supplies its own sample time and snap flag. A null sample leaves the
                // model untouched.
                t = s.time();
                snap = s.snap();
            }
            case "oppressor" -> {
                OppressorMove move = OppressorMove.byId(cast.move());
                anim = OppressorAnimations.get(move);
                snap = OppressorAnimations.snaps(move);
            }
            case "setsuna" -> anim = SetsunaAnimations.get(SetsunaMove.byId(cast.move()));
            case "martial_master" -> anim = MartialMasterAnimations.get(MartialMasterMove.byId(cast.move()));
            case "sniper" -> anim = SniperAnimations.get(SniperMove.byId(cast.move()));
            case "observer" -> anim = ObserverAnimations.get(ObserverMove.byId(cast.move()));
            case "murderer" -> anim = MurdererAnimations.get(MurdererMove.byId(cast.move()));
            // An unknown boss id leaves the model in whatever pose it already has.
            default -> {
                return;
            }
        }
        if (anim == null) {
            return;
        }
        // Fade-in weight for a non-snapping move: t=0 gives 1/3, t=1 gives 2/3, and from t=2 on it
        // is 1. Snapping moves use full weight from the first frame.
        float w = snap ? 1.0F : Mth.clamp((t + 1.0F) / 3.0F, 0.0F, 1.0F);
        float[] sample = new float[3];
        model.head.xRot = Mth.clamp(cast.pitch() * Mth.DEG_TO_RAD, -0.34906584F, 0.43633232F);
        model.head.yRot = 0.0F;
        model.head.zRot = 0.0F;

        // Body lean and twist first, then the limb channels, the body channel and the head channel.
        float lean = anim.scalar(KeyframeAnim.Channel.LEAN, t) * w;
        float twist = anim.scalar(KeyframeAnim.Channel.TWIST, t) * w;
        model.body.xRot = 0.5F * lean;
        model.body.yRot = twist;
        model.body.zRot = 0.0F;
        // A forward lean lowers the body and head pivots so the torso folds down at the hips.
        model.body.y = lean > 0.0F ? 3.2F * lean : 0.0F;
        model.head.y = lean > 0.0F ? 4.2F * lean : 0.0F;

        pose(model.rightArm, anim, KeyframeAnim.Channel.RIGHT_ARM, t, w, sample);
        pose(model.leftArm, anim, KeyframeAnim.Channel.LEFT_ARM, t, w, sample);
        pose(model.rightLeg, anim, KeyframeAnim.Channel.RIGHT_LEG, t, w, sample);
        pose(model.leftLeg, anim, KeyframeAnim.Channel.LEFT_LEG, t, w, sample);

        if (anim.sample(KeyframeAnim.Channel.BODY, t, sample) != null) {
            model.body.xRot += sample[0] * w;
            model.body.yRot += sample[1] * w;
            model.body.zRot += sample[2] * w;
        }
        // The torso twist carries the arms along.
        model.rightArm.yRot += twist;
        model.leftArm.yRot += twist;

        if (anim.sample(KeyframeAnim.Channel.HEAD, t, sample) != null) {
            model.head.xRot += sample[0] * w;
            model.head.yRot += sample[1] * w;
            model.head.zRot += sample[2] * w;
        }

        // Tremor driven by the shake channel.
        float shake = anim.scalar(KeyframeAnim.Channel.SHAKE, t);
        // The tremor ignores the fade weight, so it runs at full strength during the fade-in. It
        // uses ageInTicks and a different rate per part, so the parts never sway in lockstep.
        model.body.zRot += Mth.sin(ageInTicks * 2.3F) * shake;
        model.head.zRot += Mth.cos(ageInTicks * 2.9F) * shake * 1.5F;
        model.rightArm.zRot += Mth.sin(ageInTicks * 3.1F) * shake;
        model.leftArm.zRot -= Mth.sin(ageInTicks * 2.7F) * shake;

        // Re-attach the shoulders to the rotated torso and move the hip pivots with the body's
        // lean and roll.
        Quaternionf torso = new Quaternionf().rotationZYX(model.body.zRot, model.body.yRot, model.body.xRot);
        // Both shoulders use the right arm's initial height and are offset by 5 pixels to each
        // side. They are carried through the full torso rotation, including any shake and
        // body-channel offsets added above.
        float armY = model.rightArm.getInitialPose().y;
        Vector3f right = torso.transform(new Vector3f(-5.0F, armY, 0.0F));
        Vector3f left = torso.transform(new Vector3f(5.0F, armY, 0.0F));
        model.rightArm.setPos(model.body.x + right.x, model.body.y + right.y, model.body.z + right.z);
        model.leftArm.setPos(model.body.x + left.x, model.body.y + left.y, model.body.z + left.z);
        // Only roll and pitch move the hips, so the torso twist leaves the legs facing forward.
        Quaternionf hips = new Quaternionf().rotationZYX(model.body.zRot, 0.0F, model.body.xRot);
        Vector3f hipRight = hips.transform(new Vector3f(-1.9F, 12.0F, 0.0F));
        Vector3f hipLeft = hips.transform(new Vector3f(1.9F, 12.0F, 0.0F));
        // Keep only part of the hip offset so the legs stay close to their stock stance.
        model.rightLeg.setPos(-1.9F + (hipRight.x + 1.9F) * 0.7F,
                12.0F + (model.body.y + hipRight.y - 12.0F) * 0.12F, model.body.z + hipRight.z * 0.7F);
        model.leftLeg.setPos(1.9F + (hipLeft.x - 1.9F) * 0.7F,
                12.0F + (model.body.y + hipLeft.y - 12.0F) * 0.12F, model.body.z + hipLeft.z * 0.7F);

        // The final limits apply after the head channel and tremor have been added on top of the
        // clamped look pitch, so the total head rotation stays bounded.
        model.head.xRot = Mth.clamp(model.head.xRot, -0.7F, 0.5F);
        model.head.yRot = Mth.clamp(model.head.yRot, -0.8F, 0.8F);
        model.head.zRot = Mth.clamp(model.head.zRot, -0.4F, 0.4F);

        // The drop channel lowers the whole figure, scaled to model pixels.
        float drop = anim.scalar(KeyframeAnim.Channel.DROP, t) * 16.0F;
        // The drop is added after the limb positions are set, so setPos cannot undo it. A drop
        // scalar of 0.5 lowers every part by 8 pixels.
        for (ModelPart part : new ModelPart[]{
                model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg}) {
            part.y += drop;
        }

        // Outer layers follow the final pose.
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);
    }

    /** Rotate {@code part} toward the sampled pose by weight {@code w}, the shortest way around. */
    private static void pose(ModelPart part, KeyframeAnim anim, KeyframeAnim.Channel channel,
                              float t, float w, float[] sample) {
        if (anim.sample(channel, t, sample) == null) {
            return;
        }
        // wrapDegrees turns the gap into the shortest signed turn. Going from 0 toward a sample of
        // 6.0 rad (about 344 degrees) turns about -16 degrees, not +344. With w=1 the part lands
        // exactly on the sample.
        part.xRot += Mth.wrapDegrees((sample[0] - part.xRot) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * w;
        part.yRot += Mth.wrapDegrees((sample[1] - part.yRot) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * w;
        part.zRot += Mth.wrapDegrees((sample[2] - part.zRot) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * w;
    }
}
