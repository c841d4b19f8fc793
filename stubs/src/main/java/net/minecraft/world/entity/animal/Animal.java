// Stand-in (stubs/) for Minecraft's Animal: only the members the mod calls; see README.md.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return createMobAttributes();
    }

    /**
     * Skips Minecraft's rule that both animals must be in love to mate.
     */
    public boolean canMate(Animal other) {
        return other != this && other.getClass() == this.getClass();
    }

    public boolean isFood(ItemStack stack) {
        return false;
    }
}
