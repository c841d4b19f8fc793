/*
 * Renders gravity orbs and waves as camera-relative quads through a custom shader that samples a
 * copy of the rendered frame, and hosts the late pass for BossVisualEffects. While entities
 * render, orbs are queued through queue. At the AFTER_LEVEL stage, the main target's color and
 * depth are blitted into an off-screen target, orbs are drawn farthest first, and
 * BossVisualEffects draws with the same copy. After a pass that draws, the queue and the
 * BossVisualEffects state are cleared. The copy target is released on shader reload and whenever
 * the client has no level, so it is rebuilt on next use.
 */
package dev.weltatra.tensuraallthebosses.client.oppressor;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.BossVisualEffects;
import dev.weltatra.tensuraallthebosses.entity.oppressor.GravityOrbEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

@EventBusSubscriber(modid = "tensuraallthebosses", value = Dist.CLIENT)
public final class GravityOrbEffects {
    /**
     * Scales an orb's radius into the quad's half-size, e.g. radius 1.0 gives a quad reaching 3.6
     * blocks from its centre.
     */
    private static final float FIELD_RADIUS = 3.6F;
    /**
     * Filled by queue during a frame and emptied in render's finally block, so entries never carry
     * over to the next frame that draws.
     */
    private static final List<GravityOrbEntity> VISIBLE = new ArrayList<>();
    private static ShaderInstance shader;
    /**
     * Off-screen copy of the main target that the shader samples. It is created lazily in
     * captureScene.
     */
    private static TextureTarget scene;

    private GravityOrbEffects() {
    }

    @SubscribeEvent
    public static void registerShader(RegisterShadersEvent event) throws IOException {
        // The POSITION_TEX format must match the vertices built in draw.
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        TensuraAllTheBosses.id("gravity_field"),
                        DefaultVertexFormat.POSITION_TEX
                ),
                loaded -> {
                    shader = loaded;
                    // Dropping the copy target on reload makes captureScene rebuild it for the new
                    // shader.
                    releaseScene();
                });
    }

    public static boolean queue(GravityOrbEntity orb) {
        // Queues nothing while no shader is loaded, since render would never drain the list in
        // that state.
        if (shader == null) {
            return false;
        }
        VISIBLE.add(orb);
        return true;
    }

    @SubscribeEvent
    public static void onDisconnect(ClientTickEvent.Post event) {
        // Runs every client tick. Without a level, the queues and the copy target are dropped so
        // nothing from a left world stays held.
        if (Minecraft.getInstance().level == null) {
            VISIBLE.clear();
            BossVisualEffects.clear();
            releaseScene();
        }
    }

    private static void releaseScene() {
        if (scene == null) {
            return;
        }
        scene.destroyBuffers();
        scene = null;
    }

    // Copies the main target's color and depth into the scene target for the shader to sample.
    private static void captureScene(RenderTarget main) {
        // The copy is rebuilt whenever it is missing or its size or stencil setting differs from
        // the main target, e.g. after a window resize.
        if (scene == null
                || scene.width != main.width
                || scene.height != main.height
                || scene.isStencilEnabled() != main.isStencilEnabled()) {
            releaseScene();
            // The true argument gives the copy a depth attachment, which the SceneDepth sampler
            // needs.
            scene = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
            if (main.isStencilEnabled()) {
                scene.enableStencil();
            }
            scene.setFilterMode(GL11.GL_LINEAR);
        }
        GlStateManager._glBindFramebuffer(GlConst.GL_READ_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glBindFramebuffer(GlConst.GL_DRAW_FRAMEBUFFER, scene.frameBufferId);
        // Color and depth are copied in one blit. OpenGL requires GL_NEAREST whenever depth is
        // included.
        GlStateManager._glBlitFrameBuffer(
                0, 0, main.width, main.height,
                0, 0, scene.width, scene.height,
                GlConst.GL_COLOR_BUFFER_BIT | GlConst.GL_DEPTH_BUFFER_BIT,
                GlConst.GL_NEAREST);
        // The blit left the copy bound for drawing, so the main target is rebound for writing
        // before anything else draws.
        main.bindWrite(false);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        // Domains are collected before the early return, so hasFields can see this frame's fields
        // even when no orb was queued.
        BossVisualEffects.collectDomains(event);
        if ((VISIBLE.isEmpty() && !BossVisualEffects.hasFields()) || shader == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            VISIBLE.clear();
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Farthest first so nearer orbs blend over farther ones.
        VISIBLE.sort(Comparator.comparingDouble((GravityOrbEntity orb) ->
                orb.distanceToSqr(camera)).reversed());

        // Saved so the finally block can restore whatever shader was active before this pass.
        ShaderInstance previousShader = RenderSystem.getShader();
        try {
            // The frame is captured before any quad is drawn, so the shader samples the scene
            // without these effects in it.
            captureScene(minecraft.getMainRenderTarget());
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();
            // Depth testing stays on so quads hide behind nearer blocks, while depth writes stay
            // off so overlapping quads don't cut into each other. Culling is disabled so a quad
            // shows from either side.
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.setShader(() -> shader);
            shader.setSampler("SceneColor", scene.getColorTextureId());
            shader.setSampler("SceneDepth", scene.getDepthTextureId());
            shader.safeGetUniform("Viewport").set(
                    scene.width,
                    scene.height);
            // Projection times model-view, built on a copy so the event's own matrix is not
            // modified.
            shader.safeGetUniform("ViewProjection").set(new Matrix4f(event.getProjectionMatrix())
                    .mul(event.getModelViewMatrix()));
            for (GravityOrbEntity orb : VISIBLE) {
                // Orbs removed after being queued this frame are skipped rather than drawn.
                if (!orb.isRemoved()) {
                    draw(orb, camera, partial, event);
                }
            }
            BossVisualEffects.render(event, scene);
        } finally {
            // Runs even if a draw throws, so the queues are emptied and blend, cull, depth-mask,
            // shader and target state are put back.
            VISIBLE.clear();
            BossVisualEffects.clear();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.setShader(() -> previousShader);
            minecraft.getMainRenderTarget().bindWrite(false);
        }
    }

    private static void draw(
            GravityOrbEntity orb,
            Vec3 camera,
            float partial,
            RenderLevelStageEvent event
    ) {
        float age = orb.tickCount + partial;
        // A negative renderRadius means no animated radius, so radius() is used. Otherwise the
        // value is interpolated from the previous tick's radius.
        float radius = orb.renderRadius < 0.0F
                ? orb.radius()
                : Mth.lerp(partial, orb.renderRadiusO, orb.renderRadius);
        // Life fraction clamped to 0..1, e.g. age 30 of life 60 gives 0.5.
        float progress = Mth.clamp(age / orb.life(), 0.0F, 1.0F);
        boolean wave = !orb.kind().isOrb();
        // Waves grow with an ease-out curve: radius 4 at progress 0.5 gives 4 × (1 − 0.25) = 3.0,
        // times 1.15 = 3.45. Orbs keep a fixed size of radius × 3.6, with a floor so they never
        // collapse to nothing.
        float size = wave
                ? Math.max(0.10F, radius * (1.0F - (1.0F - progress) * (1.0F - progress))) * 1.15F
                : Math.max(0.03F, radius) * FIELD_RADIUS;
        // The position is relative to the camera, matching the frame's view matrix, which already
        // holds the camera rotation.
        Vec3 pos = orb.getPosition(partial).subtract(camera);

        PoseStack pose = new PoseStack();
        pose.translate(pos.x, pos.y, pos.z);
        // Only WAVE lies flat. Every other kind, including non-orb kinds treated as waves for
        // sizing, faces the camera.
        if (orb.kind() == GravityOrbEntity.Kind.WAVE) {
            // Waves lie flat, lifted slightly off the ground.
            pose.mulPose(Axis.XP.rotationDegrees(90.0F));
            // After the 90-degree turn about X, local z maps to world y, so -0.12 here lifts the
            // quad 0.12 blocks up.
            pose.translate(0.0F, 0.0F, -0.12F);
        } else {
            pose.mulPose(event.getCamera().rotation());
        }
        Matrix4f matrix = pose.last().pose();

        // Ticks divided by 20 give seconds.
        shader.safeGetUniform("EffectTime").set(age / 20.0F);
        // The shader receives the enum ordinal, so reordering Kind constants changes which effect
        // it draws.
        shader.safeGetUniform("EffectKind").set(orb.kind().ordinal());
        // Gives each orb a stable per-entity seed kept below 97 for non-negative ids, e.g. id 10
        // gives 6.18034.
        shader.safeGetUniform("EffectSeed").set((orb.getId() * 0.618034F) % 97.0F);
        // Orbs always get 0, so only waves animate over their life.
        shader.safeGetUniform("LifeProgress").set(wave ? progress : 0.0F);
        int rgb = orb.color();
        // Unpacks 0xRRGGBB into 0..1 channels, e.g. 0xFF8000 becomes 1.0, about 0.502, and 0.0.
        shader.safeGetUniform("WaveColor").set(
                ((rgb >> 16) & 255) / 255.0F,
                ((rgb >> 8) & 255) / 255.0F,
                (rgb & 255) / 255.0F);

        BufferBuilder vertices = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // One quad spanning plus or minus size in local x and y, with UVs running 0..1 corner to
        // corner.
        vertices.addVertex(matrix, -size, -size, 0.0F).setUv(0.0F, 0.0F);
        vertices.addVertex(matrix, size, -size, 0.0F).setUv(1.0F, 0.0F);
        vertices.addVertex(matrix, size, size, 0.0F).setUv(1.0F, 1.0F);
        vertices.addVertex(matrix, -size, size, 0.0F).setUv(0.0F, 1.0F);
        // Each orb is a separate draw, so the per-orb uniforms set above apply to that quad alone.
        BufferUploader.drawWithShader(vertices.buildOrThrow());
    }

}
