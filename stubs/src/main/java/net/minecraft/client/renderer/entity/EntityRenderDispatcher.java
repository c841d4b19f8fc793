// Stand-in (stubs/) for Minecraft's EntityRenderDispatcher: only the members the mod calls; see README.md.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/**
 * The renderer of each entity type, built from the registered providers. Types with none are
 * drawn by plain fallbacks: players by the player renderer, other living entities as humanoids.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private EntityRenderer<AbstractClientPlayer> playerRenderer;
    private EntityRenderer<LivingEntity> livingFallback;
    private EntityRenderer<Entity> fallback;
    public Camera camera = new Camera();
    private Quaternionf cameraOrientation = new Quaternionf();

    public void registerRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers,
                                  EntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderer = new PlayerRenderer(context, false);
        livingFallback = new HumanoidFallback(context);
        fallback = new EntityRenderer<>(context) {
            @Override
            public ResourceLocation getTextureLocation(Entity entity) {
                return TextureAtlas.LOCATION_BLOCKS;
            }
        };
    }

    public void prepare(Camera camera) {
        this.camera = camera;
        this.cameraOrientation = camera.rotation();
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Registered renderers come first and unregistered types get fallbacks; Minecraft picks a
        // player's renderer by skin model, wide or slim, before any type lookup.
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        if (renderer != null) {
            return (EntityRenderer<? super T>) renderer;
        }
        if (entity instanceof AbstractClientPlayer) {
            return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderer;
        }
        if (entity instanceof LivingEntity) {
            return (EntityRenderer<? super T>) (EntityRenderer<?>) livingFallback;
        }
        return (EntityRenderer<? super T>) (EntityRenderer<?>) fallback;
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return getRenderer(entity).shouldRender(entity, frustum, camX, camY, camZ);
    }

    /** Draws the entity with its renderer, at (x, y, z) relative to the camera. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only translates and draws; Minecraft's dispatcher also applies the renderer's offset and
        // draws shadow, fire and hitboxes.
        EntityRenderer<? super E> renderer = getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    private static final class HumanoidFallback extends LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> {
        HumanoidFallback(EntityRendererProvider.Context context) {
            super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        }

        @Override
        public ResourceLocation getTextureLocation(LivingEntity entity) {
            ResourceLocation key = EntityType.getKey(entity.getType());
            return key.withPath("textures/entity/" + key.getPath() + ".png");
        }
    }
}
