// Stand-in (stubs/) for NeoForge's LivingDamageEvent: only the members the mod calls; see README.md.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/** Pre: before health is reduced (the new damage may change); Post: after, with what was dealt. */
public abstract class LivingDamageEvent extends LivingEvent {
    protected final DamageContainer container;

    protected LivingDamageEvent(LivingEntity entity, DamageContainer container) {
        super(entity);
        this.container = container;
    }

    public DamageSource getSource() {
        return container.getSource();
    }

    public float getOriginalDamage() {
        return container.getOriginalDamage();
    }

    public float getNewDamage() {
        return container.getNewDamage();
    }

    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity, container);
        }

        public void setNewDamage(float damage) {
            container.setNewDamage(damage);
        }
    }

    public static class Post extends LivingDamageEvent {
        private final float newDamage;

        public Post(LivingEntity entity, DamageContainer container) {
            super(entity, container);
            this.newDamage = container.getNewDamage();
        }

        @Override
        public float getNewDamage() {
            return newDamage;
        }
    }
}
