/*
 * Turns boss effect entities, severance slashes, boss moves and afterimages into shader-drawn
 * effect records each client frame, then draws them. The queue methods and collectDomains build
 * records through field(), which drops everything until the shader has been loaded at shader
 * registration. render sorts the queued records far to near, sets the shader uniforms for each,
 * builds its geometry (a flat quad, a sphere or vine tubes) in camera-relative coordinates, draws
 * it and empties the list. So records must be queued in the same frame before render is called,
 * and clear() discards them without drawing.
 */
package dev.weltatra.tensuraallthebosses.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.changeling.CopiedMoveVisual;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterMove;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverEntity;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Runs only on the client. Static subscribers on this class receive the shader registration event
 * for this mod.
 */
@EventBusSubscriber(modid = "tensuraallthebosses", value = Dist.CLIENT)
public final class BossVisualEffects {
    /**
     * One queued effect. Age is in ticks, with partial ticks included. Width and height are
     * half-extents. Color is packed 0xRRGGBB. Seed is usually an entity id. Style is an integer
     * that selects variants, and the callers use negative values such as -1, -2 and -3 for special
     * cases.
     */
    private record Field(BossEffectEntity.Shape shape, BossEffectEntity.Material material, Vec3 center, Vec3 axis,
                         float width, float height, int color, float age, float progress, float power, float seed, int style) {}

    /**
     * Per-frame list shared by every queue method. It is filled during the frame and sorted and
     * emptied by render.
     */
    private static final List<Field> FIELDS = new ArrayList<>();
    /**
     * Stays null until the registration callback runs. While it is null, field() and queueSlash
     * queue nothing and render draws nothing.
     */
    private static ShaderInstance shader;
    /**
     * Running total of drawn fields across all frames. Nothing in this class resets it.
     */
    private static int renderedFields;

    private BossVisualEffects() {}

    /**
     * The loaded instance arrives through the callback rather than the return value, so the shader
     * field is assigned whenever the resource provider finishes loading it.
     */
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        // Uses the boss_field shader program with position plus texture coordinates, which matches
        // what vertex() writes.
        event.registerShader(new ShaderInstance(event.getResourceProvider(), TensuraAllTheBosses.id("boss_field"),
                DefaultVertexFormat.POSITION_TEX), loaded -> shader = loaded);
    }

    public static boolean ready() {
        return shader != null;
    }

    public static boolean hasFields() {
        return shader != null && !FIELDS.isEmpty();
    }

    public static int renderedFields() {
        return renderedFields;
    }

    public static void clear() {
        FIELDS.clear();
    }

    /**
     * Every record passes through this gate. Records with power at or below 0.005 are skipped, so
     * fully faded effects add no draw call.
     */
    private static void field(BossEffectEntity.Shape shape, BossEffectEntity.Material material, Vec3 center, Vec3 axis,
                              float width, float height, int color, float age, float progress, float power, float seed, int style) {
        if (shader == null || power <= 0.005F) return;
        FIELDS.add(new Field(shape, material, center, axis, width, height, color, age, progress, power, seed, style));
    }

    /**
     * Progress runs from 0 to 1 over the effect's life. Fade ramps in over the first 2 ticks and
     * smoothsteps out over the last 45% of life. For example, life 40 at age 30 gives progress
     * 0.75, and the fade-out input becomes (0.75-0.55)/0.45 ≈ 0.44.
     */
    public static void queue(BossEffectEntity effect, float partialTick) {
        float age = effect.tickCount + partialTick;
        float progress = Mth.clamp(age / effect.life(), 0, 1);
        float fade = Math.min(1, age / 2f) *
                (1 - (float) Mth.smoothstep(Mth.clamp((progress - 0.55f) / 0.45f, 0, 1)));
        // Eyes with style 1 skip the fade-in ramp and only fade out.
        if (effect.shape() == BossEffectEntity.Shape.EYE && effect.style() == 1)
            fade = 1 - (float) Mth.smoothstep(Mth.clamp((progress - 0.55f) / 0.45f, 0, 1));
        // Style -3 keeps the fade-in ramp but never fades out.
        if (effect.style() == -3) fade = Math.min(1, age / 2f);
        Vec3 center = effect.getPosition(partialTick);
        // A followed effect is centered at the mid-height of the entity it follows and drops the
        // fade-out. If that entity is not loaded, nothing is queued this frame.
        if (effect.followId() >= 0) {
            Entity followed = effect.level().getEntity(effect.followId());
            if (followed == null) return;
            center = followed.getPosition(partialTick).add(0, followed.getBbHeight() * 0.5, 0);
            fade = Math.min(1, age / 2f);
        }
        // A near-zero direction becomes a null axis, which quad() draws as a camera-facing
        // billboard.
        Vec3 axis = effect.direction().lengthSqr() < 0.001 ? null : effect.direction().normalize();
        field(effect.shape(), effect.material(), center, axis, effect.halfWidth(), effect.halfHeight(),
                effect.color(), age, progress, effect.power() * fade, effect.getId(), effect.style());
    }

    /**
     * Returns false only when the shader is missing, and in that case queues nothing. A slash has
     * a warning phase while age is below warmup, then a live phase. The max(1, ...) guards keep a
     * zero warmup or linger from dividing by zero.
     */
    public static boolean queueSlash(SeveranceSlashEntity slash, float partialTick) {
        if (shader == null) return false;
        float age = slash.tickCount + partialTick;
        boolean warning = age < slash.getWarmup();
        // Warning progress rises from 0 toward 1 across warmup. Live progress runs 0 to 1 across
        // linger. For example, warmup 10, linger 20 and age 15 give progress 0.25 and live power 1
        // - 0.0625 = 0.9375.
        float progress = warning
                ? age / Math.max(1, slash.getWarmup())
                : Mth.clamp((age - slash.getWarmup()) / Math.max(1, slash.getLinger()), 0, 1);
        int color = warning ? slash.getWarnColor() : slash.getColor();
        BossEffectEntity.Material material = slash.visualMaterial();
        // The warning phase uses a thin band (half-height 0.13), power 0.45 to 0.85, the warning
        // color and style -2. The live phase uses at least 0.18 half-height and the slash's own
        // style.
        field(BossEffectEntity.Shape.SLASH, material, slash.getPosition(partialTick), slash.getSlashDirection(),
                slash.getLength() * 0.5f, warning ? 0.13f : Math.max(0.18f, slash.getWidth() * 0.8f), color,
                age, progress, warning ? 0.45f + progress * 0.4f : 1 - progress * progress, slash.getId(),
                warning ? -2 : slash.visualStyle());
        // The trail vector is twice the reverse of one tick's movement. Its center sits halfway
        // along it, so the trail runs from the slash back to where it was two ticks earlier, and
        // it fades with 1 - progress.
        if (!warning && slash.isMoving()) {
            Vec3 trailing = slash.getDeltaMovement().scale(-2);
            field(BossEffectEntity.Shape.TRAIL, material, slash.getPosition(partialTick).add(trailing.scale(0.5)),
                    trailing.normalize(), (float) trailing.length() * 0.5f, Math.max(0.15f, slash.getWidth() * 0.28f),
                    color, age, progress, (1 - progress) * 0.55f, slash.getId(), slash.visualStyle());
        }
        return true;
    }

    /**
     * Observer, martial master and chosen one have their own routines and return early. The other
     * recognised bosses fill in material, move name, move tick, move duration, afterimages, color
     * and style, and any other entity queues nothing. Shared effects then follow: the aura and
     * impact, the hand glows, the Flowery souls and the afterimage trails.
     */
    public static void queueBoss(LivingEntity boss, float partialTick) {
        if (boss instanceof MartialMasterEntity martial) {
            queueMartialMaster(martial, partialTick);
            return;
        }
        if (boss instanceof ObserverEntity observer) {
            queueObserver(observer, partialTick);
            return;
        }
        if (boss instanceof ChosenOneEntity chosen) {
            queueChosenOne(chosen, partialTick);
            return;
        }
        List<Vec3> images;
        int color;
        BossEffectEntity.Material material;
        String move;
        float moveTick; int moveDuration; int style = 0;
        if (boss instanceof ChangelingEntity mirror) {
            // A changeling takes its visuals from the sampled copied move and draws no afterimage
            // trails.
            CopiedMoveVisual copied = CopiedMoveVisual.sample(mirror, partialTick);
            material = copied.material(); move = copied.move();
            moveTick = copied.ticks(); moveDuration = copied.duration();
            images = List.of(); color = copied.color();
        } else if (boss instanceof SetsunaEntity setsuna) {
            material = BossEffectEntity.Material.SEVERANCE;
            move = setsuna.getMove().name(); moveTick = setsuna.getMoveTicks() + partialTick; moveDuration = 120;
            images = setsuna.afterimages; color = 0xFF315D;
        } else if (boss instanceof NoelleEntity noelle) {
            material = BossEffectEntity.Material.FROST;
            move = noelle.getMove().name(); moveTick = noelle.getMoveTicks() + partialTick; moveDuration = 70;
            images = noelle.afterimages; color = 0x9CEAFF;
        } else if (boss instanceof FloweryEntity flowery) {
            material = BossEffectEntity.Material.SPECTRAL;
            move = flowery.getMove().name(); moveTick = flowery.getMoveTicks() + partialTick; moveDuration = 170;
            // Flowery's style is its helper's ordinal. While counterable, it switches to blue with
            // style -1.
            images = flowery.afterimages; color = 0xFFE780; style = flowery.getHelper().ordinal();
            if (flowery.isCounterable()) { color = 0x3FA8FF; style = -1; }
        } else if (boss instanceof OppressorEntity oppressor) {
            material = BossEffectEntity.Material.SPACE; move = oppressor.getMove().name();
            moveTick = oppressor.getMoveTicks() + partialTick; moveDuration = 160; images = oppressor.afterimages;
            color = oppressor.isAwakened() ? 0xAB7DFF : 0xA5E6FF;
            // The infinity shell appears while the oppressor is neither exposed nor awakening. Its
            // power rises with clientBlockFlash, for example 0.35 + 3/6 = 0.85 at a flash of 3.
            if (!oppressor.isExposed() && oppressor.getMove() != OppressorMove.AWAKEN) {
                field(BossEffectEntity.Shape.INFINITY, material, boss.getPosition(partialTick).add(0, 1, 0), null,
                        1.2F, 1.65F, color, boss.tickCount + partialTick, 0, 0.35F + oppressor.clientBlockFlash / 6F, boss.getId(), 0);
            }
        } else return;
        Vec3 body = boss.getPosition(partialTick);
        boolean awaken = move.equals("AWAKEN");
        // Only bosses implementing AwakenableBoss can count as already awakened.
        boolean awakened = boss instanceof AwakenableBoss bossWithAwakened && bossWithAwakened.isAwakened();
        float age = boss.tickCount + partialTick;
        // Shows a large aura while awakening, a strong aura during a phase shift, and a faint idle
        // aura once awakened.
        if (awaken || awakened || move.equals("PHASE_SHIFT")) {
            // While awakening, progress is moveTick / duration. For example, Noelle (duration 70)
            // at tick 35 gets progress 0.5, aura power 0.65 and a ground ring half-size of 3.0.
            float progress = awaken ? Mth.clamp(moveTick / moveDuration, 0, 1) : 0;
            float awakenPower = awaken ? 0.3F + progress * 0.7F : move.equals("PHASE_SHIFT") ? 0.8F : 0.14F;
            field(BossEffectEntity.Shape.AURA, material, body.add(0, 1.2, 0), null,
                    awaken ? 2.5F : 1.15F, awaken ? 3.5F : 1.7F, color, age, progress, awakenPower, boss.getId(), style);
            if (awaken) field(BossEffectEntity.Shape.IMPACT, material, body.add(0, 0.1, 0), Vec3.ZERO,
                    1.5F + progress * 3.0F, 1.5F + progress * 3.0F, color, moveTick, progress, 0.65F, boss.getId(), style);
        }
        // Casting-style moves are matched by name across several bosses and place a glow at each
        // hand.
        if (move.equals("CAST") || move.equals("HEAL") || move.equals("ICE_SHOCK") || move.equals("PILLAR") ||
                move.equals("DOMAIN") || move.equals("CUTTER") || move.equals("WORLD_CUT") || move.equals("ASSIST") ||
                move.equals("SOUL_BARRAGE") || move.equals("HOLLOW_PURPLE") || move.equals("MAX_BLUE")) {
            // Only yaw is used, so the look vector is horizontal. Right is its horizontal
            // perpendicular (-z, 0, x).
            Vec3 look = Vec3.directionFromRotation(0, boss.getYRot());
            Vec3 right = new Vec3(-look.z, 0, look.x);
            // hand takes only -1 and 1. Offsetting age by ±3 and seed by ±1 keeps the two hand
            // glows out of sync.
            for (int hand = -1; hand <= 1; hand += 2)
                field(BossEffectEntity.Shape.CAST, material,
                        body.add(0, 1.18, 0).add(look.scale(0.4)).add(right.scale(hand * 0.4)), null,
                        0.7F, 0.7F, color, age + hand * 3, 0, 0.45F, boss.getId() + hand, style);
        }
        // Souls circle the body during awakening, prism rush, soul barrage and assist. Assist
        // shows only the current helper's soul.
        if (boss instanceof FloweryEntity flowery && (awaken || flowery.getMove() == FloweryMove.PRISM_RUSH ||
                flowery.getMove() == FloweryMove.SOUL_BARRAGE || flowery.getMove() == FloweryMove.ASSIST)) {
            int count = flowery.getMove() == FloweryMove.ASSIST ? 1 : 6;
            // Gather pulls the souls inward. It reaches full after 20 ticks of prism rush, and
            // during awakening it rises between ticks 95 and 145. It is 0 otherwise.
            float gather = flowery.getMove() == FloweryMove.PRISM_RUSH ? Math.min(1, moveTick / 20f)
                    : awaken ? Mth.clamp((moveTick - 95f) / 50f, 0, 1) : 0;
            for (int i = 0; i < count; i++) {
                int index = count == 1 ? flowery.getHelper().ordinal() : i;
                // The six souls sit π/3 apart and orbit at 0.08 radians per tick. The radius
                // shrinks from 2.3 to 0.5 at full gather.
                double offset = age * 0.08 + i * Math.PI / 3;
                double radius = 2.3 - gather * 1.8;
                Vector3f c = FloweryEntity.SOULS[index];
                // Packs the soul's float RGB into 0xRRGGBB. Components in 0 to 1 map to 0 to 255.
                int soulColor = ((int) (c.x * 255) << 16) | ((int) (c.y * 255) << 8) | (int) (c.z * 255);
                field(BossEffectEntity.Shape.SOUL, material, body.add(Math.cos(offset) * radius, 1.5 + Math.sin(offset) * 0.4,
                        Math.sin(offset) * radius), null, 0.65F, 0.85F, soulColor, age, gather, 0.85F, boss.getId() + i, index);
            }
        }
        // Links consecutive afterimage points with up to 8 trail segments, skipping any shorter
        // than about 0.16 blocks. Fading uses the full list size even when capped. For example,
        // with size 5 and i = 2, progress is 0.4 and power is 0.39.
        for (int i = 1; i < Math.min(9, images.size()); i++) {
            Vec3 start = images.get(i - 1).add(0, 0.9, 0), end = images.get(i).add(0, 0.9, 0);
            Vec3 delta = end.subtract(start);
            if (delta.lengthSqr() < 0.025) continue;
            // A half-length of 0.65 times the segment makes each trail 1.3 times the gap, so
            // neighbouring segments overlap.
            field(BossEffectEntity.Shape.TRAIL, material, start.lerp(end, 0.5), delta.normalize(),
                    (float) delta.length() * 0.65F, material == BossEffectEntity.Material.SPECTRAL ? 0.75F : 0.3F,
                    color, age - i, (float) i / images.size(), 0.65F * (1 - (float) i / images.size()), boss.getId(), style);
        }
    }

    /**
     * Awakening runs in stages by move tick. An eye shows before tick 44, two thin threads
     * converge on the chest between ticks 14 and 44, and a gold ground ring spreads over 16 ticks
     * from tick 44. Outside awakening, an awakened observer keeps a small eye overhead.
     */
    private static void queueObserver(ObserverEntity observer, float partialTick) {
        float tick = observer.getMoveTicks() + partialTick;
        Vec3 body = observer.getPosition(partialTick);
        boolean awaken = observer.getMove() == ObserverMove.AWAKEN;
        int color = observer.hasAwakenedAppearance() ? 0xEDD395 : 0x79D9EF;
        if (awaken) {
            float blend = ObserverEntity.awakeningBlend(tick);
            if (tick < 44) field(BossEffectEntity.Shape.EYE, BossEffectEntity.Material.SPECTRAL, body.add(0, 2.3, 0),
                    null, 1.05F, 0.48F, color, tick, blend, 0.35F, observer.getId(), 0);
            if (tick >= 14 && tick < 44) for (int side = -1; side <= 1; side += 2) {
                // As blend grows, each thread's start moves in from 1.8 blocks to the side, and it
                // bobs vertically with the tick.
                Vec3 start = body.add(side * (1.8 - blend), 1.3 + 0.35 * Math.sin(tick * 0.15 + side), 0.6);
                Vec3 end = body.add(0, 1.7, 0), delta = end.subtract(start);
                field(BossEffectEntity.Shape.TRAIL, BossEffectEntity.Material.SPECTRAL, start.lerp(end, 0.5), delta.normalize(),
                        (float) delta.length() * 0.5F, 0.035F, color, tick, blend, 0.3F, observer.getId() + side, -1);
            }
            if (tick >= 44) field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.SPECTRAL, body.add(0, 0.08, 0),
                    Vec3.ZERO, 2, 2, 0xEDD395, tick, Math.clamp((tick - 44) / 16f, 0, 1), 0.4F, observer.getId(), -1);
        } else if (observer.hasAwakenedAppearance()) {
            field(BossEffectEntity.Shape.EYE, BossEffectEntity.Material.SPECTRAL, body.add(0, 2.1, 0), null,
                    0.3F, 0.13F, color, observer.tickCount + partialTick, 1, 0.16F, observer.getId(), 0);
        }
    }

    /**
     * Queues nothing except during the awakening move. Wind builds for 40 ticks with power rising
     * from 0.15 to 0.35, then an impact ring spreads over 20 ticks. For example, tick 20 gives
     * wind progress 0.5 and power 0.25.
     */
    private static void queueMartialMaster(MartialMasterEntity master, float partialTick) {
        float tick = master.getMoveTicks() + partialTick; Vec3 body = master.getPosition(partialTick);
        if (master.getMove() != MartialMasterMove.AWAKEN) return;
        if (tick < 40) field(BossEffectEntity.Shape.WIND, BossEffectEntity.Material.SPECTRAL, body.add(0, 0.9, 0), null,
                0.8F, 1.1F, 0xEBAA61, tick, Math.clamp(tick / 40f, 0, 1), 0.15F + tick * 0.005F, master.getId(), -1);
        else field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.SPECTRAL, body.add(0, 0.08, 0),
                Vec3.ZERO, 2.5F, 2.5F, 0xEBAA61, tick, Math.clamp((tick - 40) / 20f, 0, 1), 0.55F, master.getId(), -1);
    }

    /**
     * The awakening layers an aura, a ground ring and two rings around the raised hero point.
     * Heavy attacks and casts show a windup warning. Afterimages add holy trails.
     */
    private static void queueChosenOne(ChosenOneEntity chosen, float pt) {
        ChosenOneMove move = chosen.getMove(); float tick = chosen.getMoveTicks() + pt, age = chosen.tickCount + pt;
        Vec3 body = chosen.getPosition(pt); int c = 0xFFF1A3;
        boolean awaken = move == ChosenOneMove.AWAKEN; float lift = awaken ? ChosenOneEntity.awakeningLift(tick) : 0;
        Vec3 hero = body.add(0, lift + 1.1, 0);
        if (awaken) {
            // Bloom ramps in over 24 ticks, and close fades out over the 18 ticks before tick 160.
            // For example, tick 150 gives p = 1 × 10/18 ≈ 0.56, so the aura power is about 0.36.
            float bloom = Mth.clamp(tick / 24F, 0, 1), close = Mth.clamp((160F - tick) / 18F, 0, 1), p = bloom * close;
            field(BossEffectEntity.Shape.AURA, BossEffectEntity.Material.HOLY, body.add(0, 3.2, 0), null,
                    2.1F, 4.1F, c, tick, tick / 160F, p * 0.65F, chosen.getId(), 0);
            field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.HOLY, body.add(0, 0.08, 0), Vec3.ZERO,
                    3, 3, c, tick, 0, p * 0.8F, chosen.getId(), 0);
            field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.HOLY, hero.add(0, 1.2, 0), Vec3.ZERO,
                    1.3F, 1.3F, c, tick, 0, p * 0.7F, chosen.getId(), 1);
            field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.HOLY, hero, null,
                    1.8F, 1.8F, c, tick, 0, p * 0.45F, chosen.getId(), 1);
        } else if (chosen.isAwakened()) field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.HOLY,
                body.add(0, 2.1, 0), Vec3.ZERO, 0.46F, 0.46F, c, age, 0, 0.22F, chosen.getId(), 1);
        // Warning rises over the move's windup, with a minimum of 1 tick. Flash peaks when the
        // tick equals windup and falls to 0 five ticks either side. For example, windup 20 at tick
        // 18 gives warning 0.9 and flash 0.6.
        if (!awaken && ((move.attack() && !move.light()) || move == ChosenOneMove.CAST)) {
            float windup = Math.max(1, move.windup), warning = Mth.clamp(tick / windup, 0, 1);
            float flash = Math.max(0, 1 - Math.abs(tick - windup) / 5F);
            Vec3 look = Vec3.directionFromRotation(0, chosen.getYRot()),
                 right = new Vec3(-look.z, 0, look.x);
            // Only one hand glows here, the one offset by right × -0.4.
            field(BossEffectEntity.Shape.CAST, BossEffectEntity.Material.HOLY,
                    hero.add(look.scale(0.4)).add(right.scale(-0.4)), null,
                    0.45F + flash * 0.3F, 0.45F + flash * 0.3F, c, age, warning, 0.25F + warning * 0.25F, chosen.getId(), 0);
            // Kinds not listed in this switch add only the hand glow.
            switch (move.kind) {
                case NOVA -> field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.HOLY, body.add(0, 0.12, 0),
                        Vec3.ZERO, 1.8F + flash * move.range, 1.8F + flash * move.range, c, age, warning, 0.3F + flash * 0.6F, chosen.getId(), 0);
                case FIELD, SUPPORT, ORBIT -> field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.HOLY,
                        body.add(0, 0.12, 0), Vec3.ZERO, 2 + warning, 2 + warning, c, age, warning, 0.4F, chosen.getId(), 0);
                case RAIN -> field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.HOLY,
                        body.add(0, 3.5, 0), Vec3.ZERO, 1.5F + warning, 1.5F + warning, c, age, warning, 0.45F, chosen.getId(), 1);
                // Uses a null axis, so the counter shield in front of the hero faces the camera.
                case COUNTER -> field(BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.HOLY,
                        hero.add(look.scale(0.65)), null, 0.75F, 0.95F, c, age, warning, 0.35F, chosen.getId(), 0);
            }
        }
        // Up to 7 trail segments. Fading uses a fixed divisor of 8 rather than the list size.
        for (int i = 1; i < Math.min(8, chosen.afterimages.size()); i++) {
            Vec3 start = chosen.afterimages.get(i - 1).add(0, 1, 0), end = chosen.afterimages.get(i).add(0, 1, 0);
            Vec3 motion = end.subtract(start);
            if (motion.lengthSqr() < 0.025) continue;
            field(BossEffectEntity.Shape.TRAIL, BossEffectEntity.Material.HOLY, start.lerp(end, 0.5), motion.normalize(),
                    (float) motion.length() * 0.6F, 0.22F, c, age - i, i / 8F, 0.5F * (1 - i / 8F), chosen.getId(), 0);
        }
    }

    /**
     * Finds Setsuna bosses with an active domain inside a box extending 100 blocks from the camera
     * on every axis. Each domain whose 15-block box is in the view frustum is queued as a
     * radius-15 sphere.
     */
    public static void collectDomains(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || shader == null) return;
        Vec3 camera = event.getCamera().getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (SetsunaEntity setsuna : minecraft.level.getEntitiesOfClass(SetsunaEntity.class,
                new AABB(camera, camera).inflate(100), SetsunaEntity::isDomainActive)) {
            AABB bounds = new AABB(setsuna.getDomainCenter(), setsuna.getDomainCenter()).inflate(15);
            if (!event.getFrustum().isVisible(bounds)) continue;
            // The domain sphere grows in over 40 ticks while the DOMAIN move runs, and is at full
            // size otherwise.
            float progress = setsuna.getMove().name().equals("DOMAIN")
                    ? Math.min(1, (setsuna.getMoveTicks() + partialTick) / 40F) : 1;
            field(BossEffectEntity.Shape.DOMAIN, BossEffectEntity.Material.SEVERANCE, setsuna.getDomainCenter(), null,
                    15, 15, 0xFF214D, setsuna.tickCount + partialTick, progress, 1, setsuna.getId(), 0);
        }
    }

    /**
     * Sorting far to near lets nearer translucent effects blend over farther ones. The scene color
     * and depth samplers let the shader read what lies behind each effect.
     */
    public static void render(RenderLevelStageEvent event, RenderTarget scene) {
        if (!hasFields()) return;
        Vec3 camera = event.getCamera().getPosition();
        FIELDS.sort(Comparator.<Field>comparingDouble(field -> field.center.distanceToSqr(camera)).reversed());
        RenderSystem.setShader(() -> shader);
        shader.setSampler("SceneColor", scene.getColorTextureId());
        shader.setSampler("SceneDepth", scene.getDepthTextureId());
        shader.safeGetUniform("Viewport").set(scene.width, scene.height);
        // The combined projection × model-view matrix expects camera-relative positions, which is
        // why each center is shifted by the camera below.
        shader.safeGetUniform("ViewProjection").set(new Matrix4f(event.getProjectionMatrix()).mul(event.getModelViewMatrix()));
        for (Field field : FIELDS) {
            shader.safeGetUniform("Shape").set(field.shape.ordinal());
            shader.safeGetUniform("Material").set(field.material.ordinal());
            // Converts ticks to seconds at 20 ticks per second.
            shader.safeGetUniform("EffectTime").set(field.age / 20f);
            shader.safeGetUniform("Progress").set(field.progress);
            shader.safeGetUniform("Power").set(field.power);
            // The seed is reduced modulo 97, so large entity ids become a small float.
            shader.safeGetUniform("Seed").set(field.seed % 97f);
            shader.safeGetUniform("Style").set(field.style);
            // Unpacks 0xRRGGBB into three 0 to 1 floats.
            shader.safeGetUniform("Tint").set(((field.color >> 16) & 255) / 255f, ((field.color >> 8) & 255) / 255f, (field.color & 255) / 255f);
            Vec3 center = field.center.subtract(camera);
            shader.safeGetUniform("Center").set((float) center.x, (float) center.y, (float) center.z);
            shader.safeGetUniform("Extent").set(field.width, field.height);
            BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            // Vines with style 5 or a negative style are drawn as flat quads instead of tubes.
            boolean growingVines = field.shape == BossEffectEntity.Shape.VINES && field.style >= 0 && field.style != 5;
            if (growingVines) {
                // Vine geometry writes depth only while it is drawn.
                RenderSystem.depthMask(true);
                vines(builder, field, center);
            } else if (field.shape == BossEffectEntity.Shape.DOMAIN) sphere(builder, center, field.width);
            else quad(builder, field, center, event);
            BufferUploader.drawWithShader(builder.buildOrThrow());
            if (growingVines) RenderSystem.depthMask(false);
            renderedFields++;
        }
        // Emptying the list here means each frame must queue its fields again.
        FIELDS.clear();
    }

    /**
     * Builds one rectangle of 2·width by 2·height around a camera-relative center, with UVs from 0
     * to 1 at the corners.
     */
    private static void quad(BufferBuilder builder, Field field, Vec3 center, RenderLevelStageEvent event) {
        // Because center is camera-relative, moving against its direction pulls the ice column
        // half its width toward the camera.
        if (field.shape == BossEffectEntity.Shape.ICE_COLUMN && field.style == 1 && center.lengthSqr() > 0.01)
            center = center.add(center.normalize().scale(-field.width * 0.5));
        Vec3 x; Vec3 y;
        // Callers pass the Vec3.ZERO constant itself for flat ground effects. That reference,
        // frost patches and impacts with style -3 lie in the horizontal XZ plane.
        if (field.axis == Vec3.ZERO || field.shape == BossEffectEntity.Shape.FROST_PATCH ||
                (field.shape == BossEffectEntity.Shape.IMPACT && field.style == -3)) {
            x = new Vec3(1, 0, 0); y = new Vec3(0, 0, 1);
        } else if (field.axis == null) {
            // A null axis gives a billboard whose sides follow the camera's rotated right and up
            // vectors.
            x = new Vec3(new org.joml.Vector3f(1, 0, 0).rotate(event.getCamera().rotation()));
            y = new Vec3(new org.joml.Vector3f(0, 1, 0).rotate(event.getCamera().rotation()));
        } else {
            x = field.axis;
            // The second edge is perpendicular to both the axis and the direction toward the
            // camera, so the ribbon faces the viewer. Vines use vertical instead. The two
            // fallbacks cover an axis parallel to those directions.
            y = field.shape == BossEffectEntity.Shape.VINES ? new Vec3(0, 1, 0) : x.cross(center.scale(-1));
            if (y.lengthSqr() < 0.001) y = x.cross(new Vec3(0, 1, 0));
            if (y.lengthSqr() < 0.001) y = new Vec3(0, 0, 1);
            y = y.normalize();
        }
        x = x.scale(field.width); y = y.scale(field.height);
        vertex(builder, center.subtract(x).subtract(y), 0, 0); vertex(builder, center.add(x).subtract(y), 1, 0);
        vertex(builder, center.add(x).add(y), 1, 1); vertex(builder, center.subtract(x).add(y), 0, 1);
    }

    /**
     * 24 latitude bands by 48 longitude steps give 1152 quads. UV is (lon/48, lat/24).
     */
    private static void sphere(BufferBuilder builder, Vec3 center, float radius) {
        for (int lat = 0; lat < 24; lat++) for (int lon = 0; lon < 48; lon++) {
            sphereVertex(builder, center, radius, lon / 48f, lat / 24f); sphereVertex(builder, center, radius, (lon + 1) / 48f, lat / 24f);
            sphereVertex(builder, center, radius, (lon + 1) / 48f, (lat + 1) / 24f); sphereVertex(builder, center, radius, lon / 48f, (lat + 1) / 24f);
        }
    }

    /**
     * Draws a row of tapered hexagonal stems spread along the axis, growing upward from the
     * field's bottom edge, with small leaf quads.
     */
    private static void vines(BufferBuilder builder, Field field, Vec3 center) {
        Vec3 axis = field.axis == null ? new Vec3(1, 0, 0) : field.axis;
        // Horizontal direction perpendicular to the row of stems.
        Vec3 runner = axis.cross(new Vec3(0, 1, 0)).normalize();
        // The root count is about one per 0.65 blocks of full width, clamped to 2 to 20. For
        // example, width 1.5 gives ceil(3 / 0.65) = 5. The minimum of 2 keeps roots - 1 from being
        // zero below.
        int roots = Mth.clamp((int) Math.ceil(field.width * 2F / 0.65), 2, 20);
        // Stems reach full height 7 ticks after the field's age starts.
        float growth = Math.min(1, field.age / 7F); double height = field.height * 2F * growth;
        for (int root = 0; root < roots; root++) {
            double width = Math.min(0.55, field.width * 0.45);
            // Spreads roots evenly from -width + w to width - w. For example, width 1.5 gives w =
            // 0.55 and roots from -0.95 to 0.95, 0.475 apart.
            double rootX = -field.width + width + (field.width * 2 - width * 2) * root / (roots - 1);
            // Each root gets its own phase, so neighbouring stems sway differently.
            double seedPhase = root * 2.399 + field.seed;
            Vec3 rootCenter = center.add(axis.scale(rootX)).add(0, -field.height, 0);
            for (int segment = 0; segment < 10; segment++) {
                double u0 = segment / 10.0, u1 = (segment + 1) / 10.0;
                Vec3 a = vinePoint(rootCenter, axis, runner, height, u0, seedPhase, field.age),
                     b = vinePoint(rootCenter, axis, runner, height, u1, seedPhase, field.age);
                // The tube radius tapers from 0.1 at the base to 0.025 at the tip.
                double radius0 = 0.1 * (1 - u0 * 0.75), radius1 = 0.1 * (1 - u1 * 0.75);
                for (int side = 0; side < 6; side++) {
                    double angle0 = side * Math.PI / 3, angle1 = (side + 1) * Math.PI / 3;
                    // Ring offsets lie in the horizontal plane of axis and runner, so each ring of
                    // six sides is flat and horizontal.
                    Vec3 normal0 = axis.scale(Math.cos(angle0)).add(runner.scale(Math.sin(angle0))),
                         normal1 = axis.scale(Math.cos(angle1)).add(runner.scale(Math.sin(angle1)));
                    vertex(builder, a.add(normal0.scale(radius0)), (float) u0, side / 6F);
                    vertex(builder, a.add(normal1.scale(radius0)), (float) u0, (side + 1) / 6F);
                    vertex(builder, b.add(normal1.scale(radius1)), (float) u1, (side + 1) / 6F);
                    vertex(builder, b.add(normal0.scale(radius1)), (float) u1, side / 6F);
                }
                // Leaves sit at segments 3, 6 and 8, alternating sides by root and segment. Their
                // v values of 2 to 3 lie outside the 0 to 1 range used by stem faces.
                if (segment == 3 || segment == 6 || segment == 8) {
                    int side = ((root + segment) % 2 == 0 ? -1 : 1);
                    Vec3 leafTip = b.add(axis.scale(side * 0.28)).add(runner.scale(Math.sin(seedPhase) * 0.18))
                            .add(0, 0.22, 0);
                    Vec3 leafMiddle = b.lerp(leafTip, 0.52);
                    Vec3 twist = new Vec3(0, 0.1, 0).add(runner.scale(0.08));
                    vertex(builder, b, (float) u1, 2.5F); vertex(builder, leafMiddle.add(twist), (float) u1, 2);
                    vertex(builder, leafTip, (float) u1, 2.5F); vertex(builder, leafMiddle.subtract(twist), (float) u1, 3);
                }
            }
        }
    }

    /**
     * y runs from 0 at the root to 1 at the tip. Sway along the axis vanishes at both ends because
     * of sin(yπ), while twist along the runner grows with y. Age makes both drift over time.
     */
    private static Vec3 vinePoint(Vec3 root, Vec3 axis, Vec3 runner, double height, double y,
                                  double seedPhase, float age) {
        double sway = Math.sin(y * 7 + seedPhase + age * 0.018) * 0.12 * Math.sin(y * Math.PI);
        double twist = Math.cos(y * 8 + seedPhase + age * 0.025) * 0.16 * y;
        return root.add(axis.scale(sway)).add(runner.scale(twist)).add(0, height * y, 0);
    }

    /**
     * Latitude 0 is the top (+y) and latitude 1 is the bottom. u sweeps one full turn of
     * longitude.
     */
    private static void sphereVertex(BufferBuilder builder, Vec3 center, float radius, float u, float v) {
        double longitude = u * Math.PI * 2, latitude = v * Math.PI;
        vertex(builder, center.add(Math.sin(latitude) * Math.cos(longitude) * radius,
                Math.cos(latitude) * radius, Math.sin(latitude) * Math.sin(longitude) * radius), u, v);
    }

    /**
     * Narrows to float, which is precise enough because positions are relative to the camera.
     */
    private static void vertex(BufferBuilder builder, Vec3 point, float u, float v) {
        builder.addVertex((float) point.x, (float) point.y, (float) point.z).setUv(u, v);
    }
}
