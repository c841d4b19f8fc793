// Stand-in (stubs/) for Minecraft's EntityType: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * None of these registrations set a tracking range or update interval, so each keeps the
     * builder defaults of 5 and 3. In Minecraft, by contrast, arrows and items, for example,
     * update every 20 ticks.
     */
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud",
            Builder.<AreaEffectCloud>of(AreaEffectCloud::new, MobCategory.MISC).fireImmune().sized(6.0F, 0.5F));
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand",
            Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F).eyeHeight(1.7775F));
    public static final EntityType<Arrow> ARROW = register("arrow",
            Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F).eyeHeight(0.13F));
    public static final EntityType<Cow> COW = register("cow",
            Builder.<Cow>of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F).eyeHeight(1.3F));
    public static final EntityType<Husk> HUSK = register("husk",
            Builder.<Husk>of(Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem",
            Builder.<IronGolem>of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).eyeHeight(0.2125F));
    public static final EntityType<Pig> PIG = register("pig",
            Builder.<Pig>of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<Pillager> PILLAGER = register("pillager",
            Builder.<Pillager>of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.62F));
    public static final EntityType<Villager> VILLAGER = register("villager",
            Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F).eyeHeight(1.62F));
    public static final EntityType<Witch> WITCH = register("witch",
            Builder.<Witch>of(Witch::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.62F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).noSave().sized(0.6F, 1.8F).eyeHeight(1.62F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    @Nullable private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean fireImmune,
            EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }

    public static java.util.Optional<EntityType<?>> byString(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? java.util.Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(key);
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** Makes a new entity of this type through its registered factory (not yet added to the level). */
    @Nullable
    public T create(Level level) {
        // Minecraft returns null here when the type's required features are not enabled in the
        // level; this stub has no such check and always calls the factory.
        return this.factory.create(this, level);
    }

    /** Creates the entity at the block's bottom center, finalizes a mob's spawn, and adds it to the level. */
    @Nullable
    public T spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, MobSpawnType spawnType) {
        T entity = this.create(level);
        if (entity == null) {
            return null;
        }
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, net.minecraft.util.Mth.wrapDegrees(level.random.nextFloat() * 360.0F), 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), spawnType, null);
        }
        // Minecraft's spawn adds the entity together with its passengers and then plays a mob's
        // ambient sound; this stub adds only the entity and plays nothing.
        level.addFreshEntity(entity);
        return entity;
    }

    public MobCategory getCategory() {
        return this.category;
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    public float getWidth() {
        return this.dimensions.width();
    }

    public float getHeight() {
        return this.dimensions.height();
    }

    public boolean canSerialize() {
        return this.serialize;
    }

    public boolean fireImmune() {
        return this.fireImmune;
    }

    public int clientTrackingRange() {
        return this.clientTrackingRange;
    }

    public int updateInterval() {
        return this.updateInterval;
    }

    public String getDescriptionId() {
        if (this.descriptionId == null) {
            ResourceLocation key = getKey(this);
            this.descriptionId = key == null ? "entity.unregistered_sadface"
                    : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return this.descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(this.getDescriptionId());
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    @Override
    public String toString() {
        return this.getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = this.dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /**
         * The id is ignored here, whereas Minecraft uses it to look up a data fixer type for types
         * that can be saved.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(this.factory, this.category, this.serialize, this.fireImmune, this.dimensions,
                    this.clientTrackingRange, this.updateInterval);
        }
    }
}
