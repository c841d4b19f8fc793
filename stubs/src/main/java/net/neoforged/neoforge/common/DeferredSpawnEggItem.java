// Stand-in (stubs/) for NeoForge's DeferredSpawnEggItem: only the members the mod calls; see README.md.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/** A spawn egg whose entity type is looked up only when the egg is used. */
public class DeferredSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> type;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor,
            int highlightColor, Properties properties) {
        super(null, backgroundColor, highlightColor, properties);
        this.type = type;
    }

    @Override
    public EntityType<?> getType(ItemStack stack) {
        return type.get();
    }
}
