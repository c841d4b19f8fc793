package dev.weltatra.tensuraallthebosses.client.anim;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Keyframed motion and pose blending for the player-shaped bosses.
 */
public final class HumanoidKeyframes {
    private HumanoidKeyframes() {
    }

    /**
     * Packs each part's offset and rotation into a flat array, lets the
     * transition state blend it, then writes the result back to the parts.
     */
    public static void transition(ModelPart[] parts, PoseTransition state, Object identity,
            float ticks, float age, float duration) {
        // Six floats per part, offsets x, y, z then rotations x, y, z, so part i occupies indices
        // i*6 to i*6+5; both loops must keep this layout.
        float[] pose = new float[parts.length * 6];
        for (int i = 0; i < parts.length; i++) {
            ModelPart part = parts[i];
            int o = i * 6;
            pose[o] = part.x;
            pose[o + 1] = part.y;
            pose[o + 2] = part.z;
            pose[o + 3] = part.xRot;
            pose[o + 4] = part.yRot;
            pose[o + 5] = part.zRot;
        }
        // The parts end up with whatever the blend leaves in the array, so every part is rewritten
        // even if apply changes nothing.
        state.apply(identity, ticks, age, duration, pose);
        for (int i = 0; i < parts.length; i++) {
            ModelPart part = parts[i];
            int o = i * 6;
            part.x = pose[o];
            part.y = pose[o + 1];
            part.z = pose[o + 2];
            part.xRot = pose[o + 3];
            part.yRot = pose[o + 4];
            part.zRot = pose[o + 5];
        }
    }

    /**
     * Poses the humanoid joints for the animation at tick {@code t}, blended
     * by weight {@code w}. Channels without keys leave their parts alone;
     * "forearm"/"shin" children are bent only when the model has them.
     */
    public static void apply(HumanoidModel<?> model, KeyframeAnim anim, float t,
            float ageInTicks, float w, float[] sample) {
        // Lean and twist assign body.xRot and body.yRot outright, so they must run before the BODY
        // channel adds to them; lean runs even at zero and resets body.xRot.
        float lean = anim.scalar(KeyframeAnim.Channel.LEAN, t) * w;
        lean(model, lean);
        float twist = anim.scalar(KeyframeAnim.Channel.TWIST, t) * w;
        twist(model, twist);

        pose(model.rightArm, anim, KeyframeAnim.Channel.RIGHT_ARM, t, w, sample);
        pose(model.leftArm, anim, KeyframeAnim.Channel.LEFT_ARM, t, w, sample);
        pose(model.rightLeg, anim, KeyframeAnim.Channel.RIGHT_LEG, t, w, sample);
        pose(model.leftLeg, anim, KeyframeAnim.Channel.LEFT_LEG, t, w, sample);
        joint(model.rightArm, "forearm", anim, KeyframeAnim.Channel.RIGHT_FOREARM, t, w);
        joint(model.leftArm, "forearm", anim, KeyframeAnim.Channel.LEFT_FOREARM, t, w);
        joint(model.rightLeg, "shin", anim, KeyframeAnim.Channel.RIGHT_SHIN, t, w);
        joint(model.leftLeg, "shin", anim, KeyframeAnim.Channel.LEFT_SHIN, t, w);
        float[] body = anim.sample(KeyframeAnim.Channel.BODY, t, sample);
        if (body != null) {
            model.body.xRot += body[0] * w;
            model.body.yRot += body[1] * w;
            model.body.zRot += body[2] * w;
        }

        // The twist is already weighted, and is added after the arm channels so the arms turn with
        // the torso.
        model.rightArm.yRot += twist;
        model.leftArm.yRot += twist;

        float[] head = anim.sample(KeyframeAnim.Channel.HEAD, t, sample);
        if (head != null) {
            model.head.xRot += head[0] * w;
            model.head.yRot += head[1] * w;
            model.head.zRot += head[2] * w;
        }

        // Tremor: each part oscillates at its own frequency, scaled by the
        // SHAKE amplitude.
        float shake = anim.scalar(KeyframeAnim.Channel.SHAKE, t);
        // SHAKE is not scaled by w, so the tremor runs at full amplitude during a ramp-in; zero or
        // negative disables it.
        if (shake > 0f) {
            model.body.zRot += Mth.sin(ageInTicks * 2.3f) * shake;
            model.head.zRot += Mth.cos(ageInTicks * 2.9f) * shake * 1.5f;
            model.rightArm.zRot += Mth.sin(ageInTicks * 3.1f) * shake;
            model.leftArm.zRot -= Mth.sin(ageInTicks * 2.7f) * shake;
        }
    }

    /**
     * Bends a child joint (forearm/shin) around its x axis, with the same
     * weight blend as {@link #pose}; does nothing when the part has no such
     * child or the channel has no keys.
     */
    private static void joint(ModelPart parent, String child, KeyframeAnim anim,
            KeyframeAnim.Channel channel, float t, float w) {
        if (!parent.hasChild(child) || !anim.has(channel)) {
            return;
        }
        ModelPart part = parent.getChild(child);
        // w = 1 takes the keyed bend, w = 0 keeps the current one.
        part.xRot = rotLerpRad(w, part.xRot, anim.scalar(channel, t));
    }

    private static void pose(ModelPart part, KeyframeAnim anim, KeyframeAnim.Channel channel,
            float t, float w, float[] sample) {
        float[] rot = anim.sample(channel, t, sample);
        if (rot == null) {
            return;
        }
        part.xRot = rotLerpRad(w, part.xRot, rot[0]);
        part.yRot = rotLerpRad(w, part.yRot, rot[1]);
        part.zRot = rotLerpRad(w, part.zRot, rot[2]);
    }

    /**
     * Blends along the shorter way round by wrapping the difference into [-180, 180) degrees.
     * Example: from 0.1 to 6.18 rad wraps the difference to about -0.2, so delta 0.5 gives about
     * 0.0 rather than about 3.14.
     */
    private static float rotLerpRad(float delta, float from, float to) {
        float diff = Mth.wrapDegrees((to - from) * (180f / Mth.PI)) * (Mth.PI / 180f);
        return from + diff * delta;
    }

    public static void lean(HumanoidModel<?> model, float amount) {
        // Assigned, not added; negative amounts tilt back without lowering. Example: amount 0.5
        // gives xRot 0.25, body.y 1.6 and head.y 2.1.
        model.body.xRot = 0.5f * amount;
        if (amount <= 0f) {
            return;
        }
        // A forward lean also lowers the body and head.
        model.body.y = 3.2f * amount;
        model.head.y = 4.2f * amount;
    }

    /**
     * Body twist as a direct body yaw.
     */
    private static void twist(HumanoidModel<?> model, float yaw) {
        model.body.yRot = yaw;
    }

    /**
     * Re-anchors the arms at the shoulders of the rotated torso and moves the
     * legs with the torso's roll and lean, damped. Rotations are kept.
     */
    public static void attachToTorso(HumanoidModel<?> model) {
        // The ZYX order matches the order ModelPart applies its own rotations, so the anchors land
        // where the rotated torso is drawn.
        Quaternionf body = new Quaternionf().rotationZYX(
                model.body.zRot, model.body.yRot, model.body.xRot);
        // With no torso rotation these give shoulder pivots 5 to either side and 2 below the body
        // pivot.
        Vector3f rightArm = body.transform(new Vector3f(-5.0f, 2.0f, 0.0f));
        Vector3f leftArm = body.transform(new Vector3f(5.0f, 2.0f, 0.0f));
        model.rightArm.x = model.body.x + rightArm.x;
        model.rightArm.y = model.body.y + rightArm.y;
        model.rightArm.z = model.body.z + rightArm.z;
        model.leftArm.x = model.body.x + leftArm.x;
        model.leftArm.y = model.body.y + leftArm.y;
        model.leftArm.z = model.body.z + leftArm.z;
        // Hips follow the torso's roll and lean only partially.
        Quaternionf pelvis = new Quaternionf().rotationZYX(model.body.zRot, 0.0f, model.body.xRot);
        Vector3f rightLeg = pelvis.transform(new Vector3f(-1.9f, 12.0f, 0.0f));
        Vector3f leftLeg = pelvis.transform(new Vector3f(1.9f, 12.0f, 0.0f));
        // x and z take 70% of the rotated offset, and y only 12% of its change from 12. Example:
        // body.y 3.2 with no rotation gives leg y = 12 + 3.2 * 0.12 = 12.384.
        model.rightLeg.x = -1.9f + (rightLeg.x + 1.9f) * 0.7f;
        model.rightLeg.y = 12.0f + (model.body.y + rightLeg.y - 12.0f) * 0.12f;
        model.rightLeg.z = model.body.z + rightLeg.z * 0.7f;
        model.leftLeg.x = 1.9f + (leftLeg.x - 1.9f) * 0.7f;
        model.leftLeg.y = 12.0f + (model.body.y + leftLeg.y - 12.0f) * 0.12f;
        model.leftLeg.z = model.body.z + leftLeg.z * 0.7f;
    }
}
