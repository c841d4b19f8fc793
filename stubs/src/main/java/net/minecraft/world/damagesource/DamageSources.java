// Stand-in (stubs/) for Minecraft's DamageSources: only the members the mod calls; see README.md.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Makes damage sources from the damage types registered in a level's registries. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.registryOrThrow(Registries.DAMAGE_TYPE);
        // Fills the registry from DamageTypes on first use, whereas the game's DamageSources only
        // looks types up in a registry already loaded from data packs.
        DamageTypes.bootstrap(damageTypes);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.getHolderOrThrow(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(damageTypes.getHolderOrThrow(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(damageTypes.getHolderOrThrow(key), direct, causing);
    }

    /**
     * Each call builds a new source, whereas the game returns one source per type, made once in
     * its constructor.
     */
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }

    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) {
        return source(DamageTypes.THROWN, projectile, owner);
    }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

}
