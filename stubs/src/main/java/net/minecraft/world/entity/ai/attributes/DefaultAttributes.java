// Stand-in (stubs/) for Minecraft's DefaultAttributes: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers per entity type: the vanilla ones, plus those the attribute creation event puts. */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaAdded;

    private DefaultAttributes() {
    }

    private static synchronized void addVanilla() {
        if (vanillaAdded) {
            return;
        }
        vanillaAdded = true;
        // Only ten vanilla types are filled in, far fewer than vanilla's table.
        SUPPLIERS.putIfAbsent(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        SUPPLIERS.putIfAbsent(EntityType.COW, Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2).build());
        SUPPLIERS.putIfAbsent(EntityType.PIG, Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25).build());
        SUPPLIERS.putIfAbsent(EntityType.HUSK, Zombie.createAttributes().build());
        SUPPLIERS.putIfAbsent(EntityType.ZOMBIE, Zombie.createAttributes().build());
        SUPPLIERS.putIfAbsent(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        SUPPLIERS.putIfAbsent(EntityType.PILLAGER, Pillager.createAttributes().build());
        SUPPLIERS.putIfAbsent(EntityType.VILLAGER, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).build());
        SUPPLIERS.putIfAbsent(EntityType.WITCH, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25).build());
        SUPPLIERS.putIfAbsent(EntityType.PLAYER, Player.createAttributes().build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        addVanilla();
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // A type with no supplier gets plain living-entity attributes here, where vanilla's lookup
        // gives null.
        return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
    }

    /** Called by the host's attribute creation event for each type the mod registers. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
