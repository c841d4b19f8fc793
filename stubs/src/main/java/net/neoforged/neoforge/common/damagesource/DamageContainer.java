// Stand-in (stubs/) for NeoForge's DamageContainer: only the members the mod calls; see README.md.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

/** The damage of one hurt call, shared by its damage events: original and (changed) new amount. */
public class DamageContainer {
    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }
}
