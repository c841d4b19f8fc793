/*
 * Pairs two mobs so that they keep targeting each other. One wand hit stores the first mob's UUID
 * and dimension in the stack's custom data. A hit on a second mob writes each mob's UUID into the
 * other's persistent data under TARGET. A sneaking hit dissolves the pair of the mob that was hit.
 * forcedTarget resolves that key on the server, keepTarget overrides every target change with it,
 * and tick reapplies it before each entity tick, so the binding outlasts AI retargeting.
 */
package dev.weltatra.tensuraallthebosses.item;

import dev.weltatra.tensuraallthebosses.registry.TBItems;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/** Binds two mobs into a mutual fight by hitting the first then the second; hitting
 * a mob while sneaking removes its pair. */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class CombatWand extends Item {
    /**
     * The stored dimension lets a selection made in one level be ignored in another, since
     * level.getEntity only searches the current level.
     */
    private static final String SELECTED = "tensuraallthebosses_wand_selected";
    private static final String DIMENSION = "tensuraallthebosses_wand_dimension";
    /**
     * Persistent-data key on each paired mob holding its partner's UUID; every method below reads
     * or writes this one key.
     */
    private static final String TARGET = "tensuraallthebosses_wand_target";

    public CombatWand(Properties properties) { super(properties); }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.tensuraallthebosses.wand_of_combat.tooltip"));
        tooltip.add(Component.translatable("item.tensuraallthebosses.wand_of_combat.clear_tooltip"));
    }

    @SubscribeEvent
    public static void select(final AttackEntityEvent event) {
        final var player = event.getEntity();
        final var stack = player.getMainHandItem();
        if (!stack.is(TBItems.WAND_OF_COMBAT.get())) return;
        // Cancelled on both sides so the wand never damages the mob it selects.
        event.setCanceled(true);
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!(event.getTarget() instanceof Mob second) || !second.isAlive()) {
            player.displayClientMessage(Component.translatable("tensuraallthebosses.wand.mob_only"), true);
            return;
        }
        // Sneaking frees the hit mob's pair and also drops any pending selection, so the next
        // plain hit starts fresh.
        if (player.isShiftKeyDown()) {
            releasePair(second);
            clearSelection(stack);
            player.displayClientMessage(Component.translatable(
                    "tensuraallthebosses.wand.cleared", second.getDisplayName()), true);
            return;
        }

        // copyTag yields a detached copy used only for reading; writes go through
        // CustomData.update.
        final var data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Example: selecting in the Overworld and then hitting in the Nether finds no match, so
        // the Nether mob becomes the new first selection.
        final Entity remembered = data.hasUUID(SELECTED)
                && level.dimension().location().toString().equals(data.getString(DIMENSION))
                ? level.getEntity(data.getUUID(SELECTED)) : null;
        // A missing, unloaded, dead or non-mob memory restarts the selection with the hit mob as
        // the first.
        if (!(remembered instanceof Mob first) || !first.isAlive()) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                tag.putUUID(SELECTED, second.getUUID());
                tag.putString(DIMENSION, level.dimension().location().toString());
            });
            player.displayClientMessage(Component.translatable(
                    "tensuraallthebosses.wand.selected", second.getDisplayName()), true);
            return;
        }
        // Hitting the already selected mob again keeps the selection and only warns.
        if (first == second) {
            player.displayClientMessage(Component.translatable("tensuraallthebosses.wand.different"), true);
            return;
        }
        // Both old pairings are dissolved first so no former partner keeps chasing a mob that no
        // longer points back; e.g. with A and B paired, pairing A with C frees B.
        releasePair(first);
        releasePair(second);
        // The binding is written in both directions, so each mob is its partner's forced target.
        first.getPersistentData().putUUID(TARGET, second.getUUID());
        second.getPersistentData().putUUID(TARGET, first.getUUID());
        first.setTarget(second);
        second.setTarget(first);
        // The selection is cleared so the next hit begins a new pair.
        clearSelection(stack);
        player.displayClientMessage(Component.translatable(
                "tensuraallthebosses.wand.paired", first.getDisplayName(), second.getDisplayName()), true);
    }

    /** Clears the mob's pair target, and its partner's if the partner is still bound to it. */
    private static void releasePair(final Mob mob) {
        // The partner is read before the key is removed, because forcedTarget depends on that key.
        final var partner = forcedTarget(mob);
        mob.getPersistentData().remove(TARGET);
        mob.setTarget(null);
        // The partner is only unbound when it still points back at this mob, so a partner already
        // re-paired elsewhere keeps its new pair.
        if (partner instanceof Mob partnerMob && isForcedTarget(partnerMob, mob)) {
            partnerMob.getPersistentData().remove(TARGET);
            partnerMob.setTarget(null);
        }
    }

    /** Removes the selected-entity memory from the wand. */
    private static void clearSelection(final ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(SELECTED);
            tag.remove(DIMENSION);
        });
    }

    /** Reads a server-side forced target and removes stale references. */
    @Nullable public static LivingEntity forcedTarget(final Mob mob) {
        final var data = mob.getPersistentData();
        // Returns null on the client and for unbound mobs.
        if (!(mob.level() instanceof ServerLevel level) || !data.hasUUID(TARGET)) {
            return null;
        }
        final var resolved = level.getEntity(data.getUUID(TARGET));
        // An unloaded partner keeps its UUID, so the pair resumes once the partner loads again.
        if (resolved == null) {
            return null;
        }
        // Only a resolved entity that is not living, is the mob itself, or is dead has its key
        // cleared.
        if (!(resolved instanceof LivingEntity living) || living == mob || !living.isAlive()) {
            data.remove(TARGET);
            return null;
        }
        return living;
    }

    /** Binds or removes the mob's forced target and sets it as its current target. */
    public static void assignTarget(final Mob mob, @Nullable final LivingEntity target) {
        // Passing null unbinds the mob and also clears its current target.
        if (target == null) {
            mob.getPersistentData().remove(TARGET);
        } else {
            mob.getPersistentData().putUUID(TARGET, target.getUUID());
        }
        mob.setTarget(target);
    }

    /** Returns true only for a live, distinct wand-paired mob. */
    public static boolean isForcedTarget(final Mob mob, final Entity entity) {
        // Compares the stored UUID with the given entity directly, with no level lookup.
        return entity != mob && entity.isAlive() && mob.getPersistentData().hasUUID(TARGET)
                && mob.getPersistentData().getUUID(TARGET).equals(entity.getUUID());
    }

    /** Redirects any target change of a paired mob to its forced target. */
    @SubscribeEvent
    public static void keepTarget(final LivingChangeTargetEvent event) {
        // Whatever new target the AI or any other source picks, a bound mob gets its partner
        // instead; unbound mobs pass through unchanged.
        if (!(event.getEntity() instanceof Mob mob)) return;
        final var target = forcedTarget(mob);
        if (target != null) event.setNewAboutToBeSetTarget(target);
    }

    /** Re-imposes the forced target before each entity tick. */
    @SubscribeEvent
    public static void tick(final EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        final var target = forcedTarget(mob);
        // setTarget is only called when the target differs, so a mob already on its partner is
        // left alone each tick.
        if (target != null && mob.getTarget() != target) mob.setTarget(target);
    }
}
