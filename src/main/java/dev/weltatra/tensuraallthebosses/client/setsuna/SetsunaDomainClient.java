package dev.weltatra.tensuraallthebosses.client.setsuna;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

/**
 * Client side of the boss's domain: a shader-driven sphere shell around every
 * active domain, plus a black sphere fog while the camera is inside one.
 */
@EventBusSubscriber(modid = "tensuraallthebosses", value = Dist.CLIENT)
public final class SetsunaDomainClient {
    /**
     * 24 stacks by 48 slices gives 1152 quads, each drawn as two triangles: 6912 vertices per
     * sphere.
     */
    private static final int STACKS = 24;
    private static final int SLICES = 48;

    /** Half-width of the cube searched around the camera for active domains. */
    private static final double SEARCH_HALF_WIDTH = 63.0D;

    /**
     * Stays null until the shader callback runs; renderShell draws nothing while it is null.
     */
    private static ShaderInstance shader;

    /**
     * At 16 bytes per POSITION_COLOR vertex, one sphere takes 6912 * 16 = 110592 bytes, within
     * this 131072 buffer. No culling lets the shell show from inside as well as outside.
     */
    private static final RenderType SHELL = RenderType.create(
            "tensuraallthebosses_domain_shell",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES,
            131072,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> shader))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                    .createCompositeState(false));

    private SetsunaDomainClient() {
    }

    @SubscribeEvent
    public static void registerShader(RegisterShadersEvent event) throws IOException {
        // The callback stores the loaded shader; the shader shard above reads the field lazily, so
        // it picks up the latest one.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                TensuraAllTheBosses.id("domain_shell"), DefaultVertexFormat.POSITION_COLOR), loaded -> shader = loaded);
    }

    @SubscribeEvent
    public static void renderShell(RenderLevelStageEvent event) {
        // Drawing after entities lets the depth test hide the shell behind entities already drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || shader == null) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        // A boss further away than the search cube on any axis gets no shell.
        AABB search = new AABB(camera, camera).inflate(SEARCH_HALF_WIDTH);
        List<SetsunaEntity> bosses = minecraft.level.getEntitiesOfClass(SetsunaEntity.class, search,
                SetsunaEntity::isDomainActive);
        if (bosses.isEmpty()) {
            return;
        }

        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        for (SetsunaEntity boss : bosses) {
            Vec3 center = boss.getDomainCenter();
            // Half-width 15 matches the shell radius passed to shell() below.
            if (!event.getFrustum().isVisible(new AABB(center, center).inflate(15.0D))) {
                continue;
            }
            float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            // The shell grows over the first 40 ticks of the DOMAIN move: at moveTicks 10 and
            // partial 0.5, progress is 10.5 / 40 = 0.2625. Any other move shows it at full size.
            float progress = boss.getMove().name().equals("DOMAIN")
                    ? Math.min(1.0F, (boss.getMoveTicks() + partial) / 40.0F)
                    : 1.0F;
            // Camera-relative, matching the translation applied to the pose below.
            shader.safeGetUniform("Center").set(
                    (float) (center.x - camera.x), (float) (center.y - camera.y), (float) (center.z - camera.z));
            // Ticks divided by 20 give seconds.
            shader.safeGetUniform("EffectTime").set((boss.tickCount + partial) / 20.0F);
            shader.safeGetUniform("Progress").set(progress);

            VertexConsumer consumer = buffers.getBuffer(SHELL);
            poseStack.pushPose();
            poseStack.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
            shell(consumer, poseStack.last().pose(), 15.0F);
            poseStack.popPose();
            // The uniforms are shared by every boss, so each sphere is flushed before the next
            // boss overwrites them.
            buffers.endBatch(SHELL);
        }
    }

    /**
     * Inside a domain, a close spherical fog hides the world beyond the shell.
     */
    @SubscribeEvent
    public static void fogDistance(ViewportEvent.RenderFog event) {
        if (domainAround(event.getCamera().getPosition()) == null) {
            return;
        }
        event.setFogShape(FogShape.SPHERE);
        // Fog starts just past the radius-15 shell and is complete at 32. NeoForge applies these
        // values only when the event is canceled.
        event.setNearPlaneDistance(16.0F);
        event.setFarPlaneDistance(32.0F);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (domainAround(event.getCamera().getPosition()) == null) {
            return;
        }
        event.setRed(0.0F);
        event.setGreen(0.0F);
        event.setBlue(0.0F);
    }

    /** The boss whose domain sphere wraps the given position, if any. */
    private static SetsunaEntity domainAround(Vec3 pos) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        // One block past the shell radius, so the fog also applies just outside the shell.
        double reach = 16.0D;
        // The boss can wander from its domain center, so the box query is the shell's search cube.
        AABB search = new AABB(pos, pos).inflate(SEARCH_HALF_WIDTH);
        for (SetsunaEntity boss : minecraft.level.getEntitiesOfClass(SetsunaEntity.class, search,
                SetsunaEntity::isDomainActive)) {
            // Squared distances avoid a square root; 16 * 16 = 256. This checks the camera against
            // the domain center, not the boss's body.
            if (boss.getDomainCenter().distanceToSqr(pos) <= reach * reach) {
                return boss;
            }
        }
        return null;
    }

    /** UV sphere, center at origin, pole along +Y. */
    private static void shell(VertexConsumer consumer, Matrix4f matrix, float radius) {
        // v runs from 0 at the +Y pole to pi at the -Y pole, u once around the axis. The first and
        // last stacks collapse to triangles at the poles.
        for (int stack = 0; stack < STACKS; stack++) {
            float v0 = (float) Math.PI * stack / STACKS;
            float v1 = (float) Math.PI * (stack + 1) / STACKS;
            for (int slice = 0; slice < SLICES; slice++) {
                float u0 = (float) (Math.PI * 2.0D * slice / SLICES);
                float u1 = (float) (Math.PI * 2.0D * (slice + 1) / SLICES);

                float x00 = radius * (float) (Math.sin(v0) * Math.cos(u0));
                float y00 = radius * (float) Math.cos(v0);
                float z00 = radius * (float) (Math.sin(v0) * Math.sin(u0));
                float x10 = radius * (float) (Math.sin(v0) * Math.cos(u1));
                float y10 = y00;
                float z10 = radius * (float) (Math.sin(v0) * Math.sin(u1));
                float x01 = radius * (float) (Math.sin(v1) * Math.cos(u0));
                float y01 = radius * (float) Math.cos(v1);
                float z01 = radius * (float) (Math.sin(v1) * Math.sin(u0));
                float x11 = radius * (float) (Math.sin(v1) * Math.cos(u1));
                float y11 = y01;
                float z11 = radius * (float) (Math.sin(v1) * Math.sin(u1));

                // Each quad splits into triangles 00-10-11 and 00-11-01; winding does not matter
                // with culling off.
                vertex(consumer, matrix, x00, y00, z00);
                vertex(consumer, matrix, x10, y10, z10);
                vertex(consumer, matrix, x11, y11, z11);
                vertex(consumer, matrix, x00, y00, z00);
                vertex(consumer, matrix, x11, y11, z11);
                vertex(consumer, matrix, x01, y01, z01);
            }
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z) {
        // Every vertex is opaque black, so any variation in colour must come from the shader.
        consumer.addVertex(matrix, x, y, z).setColor(0.0F, 0.0F, 0.0F, 1.0F);
    }
}
