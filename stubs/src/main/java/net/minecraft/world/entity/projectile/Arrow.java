// Stand-in (stubs/) for Minecraft's Arrow: only the members the mod calls; see README.md.
package net.minecraft.world.entity.projectile;

import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * No potion contents or tint here, unlike Minecraft's Arrow.
 */
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, double x, double y, double z, ItemStack pickup, @Nullable ItemStack weapon) {
        super(EntityType.ARROW, x, y, z, level, pickup, weapon);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickup, @Nullable ItemStack weapon) {
        super(EntityType.ARROW, owner, level, pickup, weapon);
    }
}
