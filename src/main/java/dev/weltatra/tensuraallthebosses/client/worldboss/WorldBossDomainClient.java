/*
 * Client-side presentation of the boss arena. It registers a position-color shader and the
 * dimension effects. While the player's level is the arena dimension, it draws a shader sky sphere
 * and a flat seal plane, overrides fog, shakes the camera, and draws letterbox bars, flashes and
 * titles on the HUD. One clock times every effect: the age of the first WorldBossEntity found near
 * the origin, which is 0 when there is no boss. The shader field is filled by the registration
 * callback and read lazily by both render types, so world rendering is skipped until it exists.
 */
package dev.weltatra.tensuraallthebosses.client.worldboss;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.worldboss.WorldBossArena;
import dev.weltatra.tensuraallthebosses.worldboss.WorldBossEntity;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

@EventBusSubscriber(value = Dist.CLIENT, modid = "tensuraallthebosses")
public final class WorldBossDomainClient {
    /**
     * Set by the RegisterShadersEvent callback; it stays null until shaders load, and render()
     * checks for that.
     */
    private static ShaderInstance shader;
    private static final RenderType SKY = type("world_boss_sky", false);
    private static final RenderType SEAL = type("world_boss_seal", true);
    private WorldBossDomainClient() {}

    /**
     * Both types use the shared shader, translucent blending, no culling and color-only writes.
     * The sky ignores depth so it sits behind everything at AFTER_SKY, while the seal tests LEQUAL
     * so nearer terrain hides it. 262144 is the buffer size in bytes.
     */
    private static RenderType type(String name, boolean depth) {
        return RenderType.create(name, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES,
                262144, false, false, RenderType.CompositeState.builder()
                .setShaderState(new RenderStateShard.ShaderStateShard(() -> shader))
                .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                .setCullState(RenderStateShard.NO_CULL)
                .setDepthTestState(depth ? RenderStateShard.LEQUAL_DEPTH_TEST : RenderStateShard.NO_DEPTH_TEST)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE).createCompositeState(false));
    }

    @SubscribeEvent
    public static void registerShader(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(), TensuraAllTheBosses.id("world_boss_domain"), DefaultVertexFormat.POSITION_COLOR),
                loaded -> shader = loaded);
    }

    @SubscribeEvent
    public static void registerEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(TensuraAllTheBosses.id("world_boss_arena"), new WorldBossDimensionEffects());
    }

    private static boolean active() {
        // Compares only the dimension key; every hook below returns early outside the arena.
        return Minecraft.getInstance().level != null && Minecraft.getInstance().level.dimension().equals(WorldBossArena.DIMENSION);
    }

    /**
     * Searches a box from -300 to 300 on x and z and from y 0 to 320, then takes the first boss in
     * the list. It returns 0 with no level or no boss, which every timed effect reads as the start
     * of the intro.
     */
    private static float age(float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return 0f;
        List<WorldBossEntity> bosses = minecraft.level.getEntitiesOfClass(WorldBossEntity.class,
                new AABB(-300, 0, -300, 300, 320, 300));
        return bosses.isEmpty() ? 0f : bosses.getFirst().age(partial);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only two stages are used: AFTER_SKY draws the sphere and AFTER_TRANSLUCENT_BLOCKS draws
        // the seal plane.
        boolean sky = event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY;
        if (!sky && event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (!active() || shader == null) return;
        float age = age(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        // Age is in ticks, so dividing by 20 gives seconds.
        shader.safeGetUniform("EffectTime").set(age / 20f);
        // Progress ramps from 0 at age 40 to 1 at age 150; for example, age 95 gives (95-40)/110 =
        // 0.5.
        shader.safeGetUniform("Progress").set(Mth.clamp((age - 40f) / 110f, 0f, 1f));
        shader.safeGetUniform("Mode").set(sky ? 0f : 1f);
        Vec3 camera = event.getCamera().getPosition();
        // Camera y is shifted by the same 64 used for the seal plane's height.
        shader.safeGetUniform("CameraPosition").set((float) camera.x, (float) (camera.y - 64d), (float) camera.z);
        // For the seal, Center equals the translation applied below (world x 0, z 0 at y 64.035,
        // relative to the camera); the sky pass uses zero.
        shader.safeGetUniform("Center").set(sky ? 0f : (float) -camera.x, sky ? 0f : (float) (64.035d - camera.y), sky ? 0f : (float) -camera.z);
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        RenderType type = sky ? SKY : SEAL;
        VertexConsumer consumer = buffers.getBuffer(type);
        PoseStack pose = event.getPoseStack();
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        // The sky pass multiplies the event's model-view onto RenderSystem's global stack and
        // uploads it so the sphere turns with the camera. The finally block pops it, so an
        // exception cannot leave the global matrix altered.
        if (sky) {
            modelViewStack.pushMatrix().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
        }
        try {
            pose.pushPose();
            if (sky) {
                // No translation, so the radius-64 sphere stays centered on the viewer.
                sphere(consumer, pose.last().pose());
            } else {
                // Moves from camera-relative space to world x 0, z 0 at height 64.035, just above
                // block level 64.
                pose.translate(-camera.x, 64.035d - camera.y, -camera.z);
                Matrix4f matrix = pose.last().pose();
                // Half-width 224, so the square spans -224 to 224 on x and z as two triangles; fog
                // also starts at 224.
                float r = 224f;
                vertex(consumer, matrix, -r, 0f, -r); vertex(consumer, matrix, r, 0f, -r); vertex(consumer, matrix, r, 0f, r);
                vertex(consumer, matrix, -r, 0f, -r); vertex(consumer, matrix, r, 0f, r); vertex(consumer, matrix, -r, 0f, r);
            }
            pose.popPose();
            // Flushes this type immediately, while the uniforms set above and the pushed matrix
            // still apply.
            buffers.endBatch(type);
        } finally {
            if (sky) {
                modelViewStack.popMatrix();
                RenderSystem.applyModelViewMatrix();
            }
        }
    }

    /**
     * Builds a UV sphere of 24 bands by 64 slices, each cell split into triangles a-b-c and a-c-d.
     * That gives 24*64*6 = 9216 vertices of 16 bytes, about 147 KB, within the type's buffer.
     * Cells at the poles give degenerate triangles where points coincide.
     */
    private static void sphere(VertexConsumer consumer, Matrix4f matrix) {
        int latitudes = 24;
        int longitudes = 64;
        for (int latitude = 0; latitude < latitudes; latitude++)
            for (int longitude = 0; longitude < longitudes; longitude++) {
                Vec3 a = point(latitude, longitude, latitudes, longitudes);
                Vec3 b = point(latitude, longitude + 1, latitudes, longitudes);
                Vec3 c = point(latitude + 1, longitude + 1, latitudes, longitudes);
                Vec3 d = point(latitude + 1, longitude, latitudes, longitudes);
                vertex(consumer, matrix, a);
                vertex(consumer, matrix, b);
                vertex(consumer, matrix, c);
                vertex(consumer, matrix, a);
                vertex(consumer, matrix, c);
                vertex(consumer, matrix, d);
            }
    }

    private static Vec3 point(int latitude, int longitude, int latitudes, int longitudes) {
        // Theta runs from 0 (top, y = +64) to PI (bottom), and phi wraps so that longitude 64
        // equals 0. For example, latitude 12 of 24 gives theta PI/2, the equator at y 0.
        double theta = Math.PI * latitude / latitudes;
        double phi = Math.TAU * longitude / longitudes;
        return new Vec3(Math.sin(theta) * Math.cos(phi), Math.cos(theta), Math.sin(theta) * Math.sin(phi)).scale(64d);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 p) {
        // Vertex color is always opaque white, so any color comes from the shader.
        consumer.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z).setColor(255, 255, 255, 255);
    }
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z) {
        consumer.addVertex(matrix, x, y, z).setColor(255, 255, 255, 255);
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        // Same RGB as WorldBossDimensionEffects' fog color.
        if (!active()) return;
        event.setRed(.035f); event.setGreen(.018f); event.setBlue(.065f);
    }

    @SubscribeEvent
    public static void fogRange(ViewportEvent.RenderFog event) {
        if (!active()) return;
        // Spherical fog starts at 224 blocks and is full at 1024; cancelling the event is what
        // makes these values take effect.
        event.setNearPlaneDistance(224f); event.setFarPlaneDistance(1024f); event.setFogShape(FogShape.SPHERE); event.setCanceled(true);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        if (!active()) return;
        float age = age((float) event.getPartialTick());
        // Three shakes start at ages 40, 100 and 160 and fade over 24, 24 and 32 ticks. They never
        // overlap, so impact stays within 0..1.
        float impact = pulse(age, 40f, 24f) + pulse(age, 100f, 24f) + pulse(age, 160f, 32f);
        // Pitch and roll sway at different frequencies, peaking at 0.45 and 0.65 degrees at full
        // impact.
        event.setPitch(event.getPitch() + Mth.sin(age * 2.3f) * impact * .45f);
        event.setRoll(event.getRoll() + Mth.sin(age * 1.7f) * impact * .65f);
    }

    private static float pulse(float age, float start, float length) {
        // Returns 0 before start, then falls linearly from 1 to 0 over length ticks; for example,
        // pulse(112, 100, 24) = 1 - 12/24 = 0.5.
        return age < start ? 0f : Mth.clamp(1f - ((age - start) / length), 0f, 1f);
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        if (!active() || Minecraft.getInstance().options.hideGui) return;
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        float age = age(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        // Deterministic per-phase flashes; no random visual state is introduced.
        float flash = pulse(age, 100f, 8f) * .45f + pulse(age, 160f, 10f) * .3f;
        // Flash scaled to 0..255 becomes the alpha byte over a fixed RGB; for example, 0.45 gives
        // alpha 114.
        if (flash > 0f) graphics.fill(0, 0, width, height, ((int) (flash * 255f) << 24) | 0x00e4cfff);
        if (age > 0f && age < 240f) {
            // Bars grow over the first 20 ticks and shrink over the last 40 before age 240. For
            // example, age 220 gives min(1, 20/40) = 0.5, so each bar is 4.5% of the screen
            // height.
            float bars = Math.min(Mth.clamp(age / 20f, 0f, 1f), Mth.clamp((240f - age) / 40f, 0f, 1f));
            int barHeight = (int) (height * .09f * bars);
            graphics.fill(0, 0, width, barHeight, 0xe0000000);
            graphics.fill(0, height - barHeight, width, height, 0xe0000000);
            if (age >= 40f && age < 210f) {
                // The first title shows from age 40 to 120 and the second from 120 to 210.
                Component title = Component.translatable(age < 120f ? "tensuraallthebosses.world_boss.domain" : "tensuraallthebosses.world_boss.name");
                graphics.drawCenteredString(minecraft.font, title, width / 2, height / 4, 0xe3b6ff);
            }
        }
        // These two lines show at any age whenever the GUI is visible in the arena.
        graphics.drawCenteredString(minecraft.font, Component.translatable("tensuraallthebosses.world_boss.hud"), width / 2, 16, 0xc7a2ec);
        graphics.drawCenteredString(minecraft.font, Component.translatable("tensuraallthebosses.world_boss.exit_hint"), width / 2, height - 20, 0xc7a2ec);
    }
}
