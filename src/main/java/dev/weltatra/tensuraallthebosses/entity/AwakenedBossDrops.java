/*
 * Adds one item to the loot of an awakenable boss that dies while awakened, on the server only;
 * the item comes from awakenedDisc(), and a null disc adds nothing.
 */
package dev.weltatra.tensuraallthebosses.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 One generic loot hook for the awaken series: dying while awakened drops the
 boss's {@link AwakenableBoss#awakenedDisc() disc}. This only adds a drop.
 */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class AwakenedBossDrops {

    private AwakenedBossDrops() {
    }

    @SubscribeEvent
    public static void dropDisc(LivingDropsEvent event) {
        LivingEntity dying = event.getEntity();
        if (dying.level().isClientSide()) {
            return;
        }
        // Bosses that are not awakened at death drop only their normal loot.
        if (!(dying instanceof AwakenableBoss boss) || !boss.isAwakened()) {
            return;
        }

        Item disc = boss.awakenedDisc();
        if (disc == null) {
            return;
        }

        ItemEntity drop = new ItemEntity(dying.level(), dying.getX(), dying.getY(), dying.getZ(), new ItemStack(disc));
        // Gives the disc the usual pickup delay of a dropped item.
        drop.setDefaultPickUpDelay();

        // Added to the event's drop list rather than spawned directly, so it lands with the rest
        // of the loot.
        event.getDrops().add(drop);
    }
}
