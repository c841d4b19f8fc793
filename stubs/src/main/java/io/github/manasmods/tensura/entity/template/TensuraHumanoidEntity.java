// Stand-in (stubs/) for Tensura's TensuraHumanoidEntity: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.entity.template;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A human-shaped Tensura mob with an inventory: its first six slots are its equipment (main hand,
 * off hand, feet, legs, chest, head), the rest hold what it picks up.
 */
public abstract class TensuraHumanoidEntity extends TensuraTamableEntity {
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    protected final SimpleContainer inventory = new SimpleContainer(15);

    protected TensuraHumanoidEntity(EntityType<? extends TensuraHumanoidEntity> type, Level level) {
        super(type, level);
        this.setCanPickUpLoot(true);
    }

    public int getSlotId(EquipmentSlot slot) {
        for (int i = 0; i < EQUIPMENT.length; i++) {
            if (EQUIPMENT[i] == slot) return i;
        }
        return -1;
    }

    /** Puts the inventory's equipment slots on the body. */
    public void updateContainerEquipment() {
        for (int i = 0; i < EQUIPMENT.length; i++) {
            this.setItemSlot(EQUIPMENT[i], this.inventory.getItem(i));
        }
    }

    /** Takes a wanted stack into the first free storage slot of the inventory. */
    @Override
    protected void pickUpItem(ItemEntity item) {
        ItemStack stack = item.getItem();
        for (int slot = EQUIPMENT.length; slot < this.inventory.getContainerSize(); slot++) {
            if (this.inventory.getItem(slot).isEmpty()) {
                this.onItemPickup(item);
                this.inventory.setItem(slot, stack.copy());
                item.discard();
                return;
            }
        }
    }
}
