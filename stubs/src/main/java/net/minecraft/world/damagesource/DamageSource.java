// Stand-in (stubs/) for Minecraft's DamageSource: only the members the mod calls; see README.md.
package net.minecraft.world.damagesource;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** One hit's cause: its damage type holder, the direct and causing entities and, for some, a position. */
public class DamageSource implements TensuraDamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity,
                        @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    @Nullable
    public Entity getDirectEntity() { return directEntity; }

    @Nullable
    public Entity getEntity() { return causingEntity; }

    @Nullable
    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) {
            return damageSourcePosition;
        }
        return directEntity != null ? directEntity.position() : null;
    }

    @Nullable
    public Vec3 sourcePositionRaw() { return damageSourcePosition; }

    public String getMsgId() { return type().msgId(); }
    public DamageType type() { return type.value(); }
    public Holder<DamageType> typeHolder() { return type; }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
