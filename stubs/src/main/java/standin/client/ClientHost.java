// Stand-in host (stubs/): the client mode of the start. See README.md.
package standin.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.tensura.handler.client.OverlayHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The client side of the stand-in host. start fires the client registration events on the mod
 * bus; tick follows the server player with a client player and level, posts the client tick,
 * ticks the level's copies of the server's entities, draws one frame (camera angles, fog, every
 * entity of the level through its renderer, each render-level stage, the HUD) into the recording
 * buffers, selects the music, and once a second prints what was drawn and which music plays.
 */
public final class ClientHost {
    /**
     * Every frame is drawn at this fixed partial tick, where the game passes the fraction of the
     * tick that has elapsed at each frame. Interpolated positions and yaws therefore always land
     * halfway between the last two ticks.
     */
    private static final float PARTIAL_TICK = 0.5F;
    /**
     * The GUI keeps this fixed 427 by 240 size whatever the window is, and the projection's aspect
     * ratio comes from these two values.
     */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static final float FOV = 70.0F;
    private static final float RENDER_DISTANCE = 192.0F;
    private static final Music GAME_MUSIC = new Music(Holder.direct(SoundEvent.createVariableRangeEvent(
            ResourceLocation.withDefaultNamespace("music.game"))), 12000, 24000, false);

    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new HashMap<>();
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    private static final Set<String> ERRORS = new LinkedHashSet<>();
    private static Player serverPlayer;
    private static int ticks;
    // What the current second drew and chose.
    private static final Map<String, Integer> drawn = new TreeMap<>();
    private static final Map<String, Integer> batches = new TreeMap<>();
    private static final Set<String> hud = new LinkedHashSet<>();
    private static int frames;
    private static int inView;
    private static String music = "none";
    private static String fog = "";
    private static String sky = "";
    private static String camera = "";
    private static boolean thirdPerson;
    private static String playerPose = "";

    private ClientHost() {
    }

    public static void start(IEventBus modBus) {
        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(minecraft.getEntityModels()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
        List<RegisterShadersEvent.Registration> shaders = new ArrayList<>();
        modBus.post(new RegisterShadersEvent(minecraft.getResourceManager(), shaders));
        // Loading has finished once every shader is registered: each callback gets its shader.
        shaders.forEach(shader -> shader.onLoaded().accept(shader.shader()));
        modBus.post(new RegisterDimensionSpecialEffectsEvent(EFFECTS));
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.registerRenderers(RENDERERS,
                new EntityRendererProvider.Context(dispatcher, minecraft.getEntityModels()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> serverPlayer = event.getEntity());
        long found = shaders.stream().filter(shader -> shader.shader().isDefined()).count();
        System.out.println("[client] " + RENDERERS.size() + " entity renderers, " + shaders.size() + " shaders ("
                + found + " found in the resources), dimension effects for " + EFFECTS.keySet());
    }

    /** The view key (F5): in third person the player's own body is drawn too. */
    public static void perspective(String mode) {
        thirdPerson = mode.equals("third");
        playerPose = "";
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (serverPlayer == null) {
            return;
        }
        follow(minecraft);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        minecraft.level.tickEntities();
        minecraft.getSoundManager().tick();
        try {
            // Exactly one frame is drawn per tick, unlike the game, whose frames run apart from
            // its ticks. The frame count in the report is therefore the number of ticks since the
            // last report.
            renderFrame(minecraft);
        } finally {
            selectMusic(minecraft);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        if (++ticks % 20 == 0) {
            report(minecraft);
        }
    }

    /** Gives the client a view of the server player's level, in which the client player is the server player's copy. */
    private static void follow(Minecraft minecraft) {
        if (minecraft.level == null || minecraft.level.source() != serverPlayer.level()) {
            LocalPlayer previous = minecraft.player;
            minecraft.level = new ClientLevel(serverPlayer.level());
            minecraft.player = new LocalPlayer(minecraft.level, serverPlayer.getGameProfile());
            minecraft.player.setId(serverPlayer.getId());
            minecraft.player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                    serverPlayer.getYRot(), serverPlayer.getXRot());
            minecraft.level.addEntity(minecraft.player);
            if (previous == null) {
                ClientPacketListener connection = new ClientPacketListener();
                connection.addPlayer(new PlayerInfo(serverPlayer.getGameProfile()));
                minecraft.setConnection(connection);
                NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
            } else {
                // A new level gives a new client player, as a respawn or dimension change does.
                NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(previous, minecraft.player));
            }
        }
    }

    private static void renderFrame(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        frames++;
        Camera view = new Camera();
        view.setup(minecraft.player, PARTIAL_TICK);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                view, PARTIAL_TICK, view.getYRot(), view.getXRot(), 0.0F));
        view.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        camera = String.format("yaw %.1f pitch %.1f roll %.1f", angles.getYaw(), angles.getPitch(), angles.getRoll());
        DimensionSpecialEffects effects = EFFECTS.get(level.dimension().location());
        fog(view, effects);

        Matrix4f projection = new Matrix4f().perspective(FOV * Mth.DEG_TO_RAD, (float) GUI_WIDTH / GUI_HEIGHT,
                0.05F, RENDER_DISTANCE * 4.0F);
        Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(view.rotation()).conjugate());
        Frustum frustum = new Frustum(modelView, projection);
        Vec3 eye = view.getPosition();
        frustum.prepare(eye.x, eye.y, eye.z);
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        DeltaTracker delta = new DeltaTracker.Fixed(PARTIAL_TICK);
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.prepare(view);

        // The game draws its own sky when the effects return false or are missing. Here no sky is
        // drawn at all; only the label is kept.
        sky = effects == null ? "vanilla sky"
                : effects.renderSky(level, ticks, PARTIAL_TICK, modelView, view, projection, false, () -> {
                }) ? "sky by " + effects.getClass().getSimpleName() : "vanilla sky";
        // No terrain, particles or sky geometry are drawn between the stages. Only entities come
        // in, just ahead of AFTER_ENTITIES, and endBatch after each stage lets DrawLog count that
        // stage's vertices within the frame.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                drawEntities(minecraft, level, dispatcher, frustum, eye, poseStack, buffers);
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, modelView, projection, ticks, delta,
                    view, frustum));
            buffers.endBatch();
        }
        DrawLog.drain().forEach((batch, vertices) -> batches.merge(batch, vertices, Integer::sum));
        drawGui(minecraft, delta, eye, view);
    }

    private static void fog(Camera view, DimensionSpecialEffects effects) {
        // Fog starts from this fixed colour, where the game derives it from the sky, biome and
        // time of day.
        Vec3 color = new Vec3(0.75, 0.85, 1.0);
        if (effects != null) {
            color = effects.getBrightnessDependentFogColor(color, 1.0F);
        }
        ViewportEvent.ComputeFogColor fogColor = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(view,
                PARTIAL_TICK, (float) color.x, (float) color.y, (float) color.z));
        ViewportEvent.RenderFog range = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(view, PARTIAL_TICK,
                RENDER_DISTANCE - 16.0F, RENDER_DISTANCE, FogShape.CYLINDER));
        // The range set by handlers applies only when they cancel the event.
        String distances = range.isCanceled()
                ? String.format("%.0f-%.0f %s", range.getNearPlaneDistance(), range.getFarPlaneDistance(), range.getFogShape())
                : String.format("%.0f-%.0f %s", RENDER_DISTANCE - 16.0F, RENDER_DISTANCE, FogShape.CYLINDER);
        fog = String.format("rgb(%.3f, %.3f, %.3f) %s", fogColor.getRed(), fogColor.getGreen(), fogColor.getBlue(),
                distances);
    }

    private static void drawEntities(Minecraft minecraft, ClientLevel level, EntityRenderDispatcher dispatcher,
                                     Frustum frustum, Vec3 eye, PoseStack poseStack,
                                     MultiBufferSource.BufferSource buffers) {
        // The report tells what the last frame of each second drew.
        drawn.clear();
        inView = 0;
        for (Entity entity : level.entityList()) {
            // The player's own body is not drawn from its eyes, only in third person.
            if (entity == minecraft.player && !thirdPerson) {
                continue;
            }
            try {
                // Entities outside the frustum are still drawn, and shouldRender only feeds the
                // in-view count. The game, by contrast, skips the entities it rejects.
                if (dispatcher.shouldRender(entity, frustum, eye.x, eye.y, eye.z)) {
                    inView++;
                }
                Vec3 position = entity.getPosition(PARTIAL_TICK);
                float yaw = Mth.lerp(PARTIAL_TICK, entity.yRotO, entity.getYRot());
                dispatcher.render(entity, position.x - eye.x, position.y - eye.y, position.z - eye.z, yaw,
                        PARTIAL_TICK, poseStack, buffers, LightTexture.FULL_BRIGHT);
                drawn.merge(EntityType.getKey(entity.getType()).getPath(), 1, Integer::sum);
                if (entity == minecraft.player && (Object) dispatcher.getRenderer(entity) instanceof PlayerRenderer renderer) {
                    PlayerModel<?> model = renderer.getModel();
                    playerPose = String.format("; player pose: body %.2f %.2f turned %.1f, right arm %.2f %.2f %.2f, left arm %.2f %.2f %.2f",
                            model.body.xRot, model.body.yRot, renderer.bodyTurn, model.rightArm.xRot, model.rightArm.yRot,
                            model.rightArm.zRot, model.leftArm.xRot, model.leftArm.yRot, model.leftArm.zRot);
                }
            } catch (RuntimeException e) {
                if (ERRORS.add(entity.getType() + ": " + e)) {
                    System.out.println("[client] Drawing " + EntityType.getKey(entity.getType()) + " failed:");
                    e.printStackTrace(System.out);
                }
            }
        }
    }

    private static void drawGui(Minecraft minecraft, DeltaTracker delta, Vec3 eye, Camera view) {
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, delta)).isCanceled()) {
            return;
        }
        LivingEntity looked = lookedAt(minecraft, eye);
        if (looked != null) {
            OverlayHandler.renderEntityAnalysis(looked);
            OverlayHandler.analysis().forEach(line -> graphics.drawString(minecraft.font, line, 4, 4, 0xFFFFFF));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
        hud.addAll(graphics.texts());
        if (graphics.fills() > 0) {
            hud.add(graphics.fills() + " fills");
        }
    }

    /** The living entity under the crosshair within 16 blocks, as the analysis overlay shows. */
    private static LivingEntity lookedAt(Minecraft minecraft, Vec3 eye) {
        Vec3 end = eye.add(minecraft.player.getViewVector(PARTIAL_TICK).scale(16.0));
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity entity : minecraft.level.getEntitiesOfClass(LivingEntity.class, new AABB(eye, end).inflate(1.0))) {
            if (entity == minecraft.player) {
                continue;
            }
            var hit = entity.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent() && hit.get().distanceToSqr(eye) < best) {
                best = hit.get().distanceToSqr(eye);
                nearest = entity;
            }
        }
        return nearest;
    }

    private static void selectMusic(Minecraft minecraft) {
        SoundInstance playing = minecraft.getSoundManager().playing().stream()
                .filter(sound -> sound.getSource() == SoundSource.MUSIC).findFirst().orElse(null);
        SelectMusicEvent event = NeoForge.EVENT_BUS.post(new SelectMusicEvent(GAME_MUSIC, playing));
        String themes = minecraft.getSoundManager().playing().stream()
                .filter(sound -> sound.getSource() == SoundSource.MUSIC)
                .map(sound -> String.format("%s at %.2f", sound.getLocation(), sound.getVolume()))
                .collect(Collectors.joining(", "));
        String chosen = event.getMusic() == null ? "no game music"
                : "game music " + event.getMusic().getEvent().value().getLocation();
        music = themes.isEmpty() ? chosen : themes + " (" + chosen + ")";
    }

    private static void report(Minecraft minecraft) {
        String entities = drawn.entrySet().stream()
                .map(entry -> entry.getKey() + " x" + entry.getValue())
                .collect(Collectors.joining(", "));
        // Vertices a frame in each batch (render type, or shader of a direct draw).
        String drawnBatches = batches.entrySet().stream()
                .map(entry -> entry.getKey().replace("tensuraallthebosses:", "").replace("textures/entity/", "")
                        .replace(".png", "") + " " + entry.getValue() / Math.max(1, frames))
                .collect(Collectors.joining(", "));
        System.out.println("[client] " + minecraft.level.dimension().location() + ": " + frames + " frames, drew "
                + (entities.isEmpty() ? "no entities" : entities) + " (" + inView
                + " in view), vertices a frame [" + drawnBatches + "]; " + sky + "; fog " + fog
                + "; camera " + camera + "; music: " + music + playerPose
                + (hud.isEmpty() ? "" : "; hud: " + String.join(" | ", hud)));
        batches.clear();
        hud.clear();
        frames = 0;
    }
}
