// Stand-in (stubs/) for Minecraft's Player: only the members the mod calls; see README.md.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    protected GameType gameType = GameType.SURVIVAL;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.setUUID(gameProfile.getId());
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1F)
                .add(Attributes.ATTACK_SPEED).add(Attributes.ENTITY_INTERACTION_RANGE).add(Attributes.ATTACK_KNOCKBACK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public void onUpdateAbilities() {
    }

    public boolean isCreative() {
        return this.gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return this.gameType == GameType.SPECTATOR;
    }

    public boolean hasInfiniteMaterials() {
        return this.abilities.instabuild;
    }

    /** A sound only this player hears: inert (no client). */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume,
            float pitch) {
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public void sendSystemMessage(Component message) {
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return this.gameProfile.getName();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || this.abilities.invulnerable
                && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !this.abilities.invulnerable && super.canBeSeenAsEnemy();
    }

    @Override
    public boolean isPushable() {
        return !this.abilities.flying && super.isPushable();
    }

    @Override
    public void aiStep() {
        // the walking speed its movement keys use
        this.setSpeed((float) this.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // Unlike Minecraft's Player.aiStep, nothing else runs here: no hunger or inventory ticks
        // and no touching of nearby items or experience orbs, so players never pick anything up.
        super.aiStep();
    }

    // --- equipment through the inventory ---

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.items.set(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.set(slot.getIndex(), stack);
            default -> {
            }
        }
    }

    /** Right-click on an entity: the entity's own interaction first, then the held item's. */
    public net.minecraft.world.InteractionResult interactOn(Entity entity, InteractionHand hand) {
        net.minecraft.world.InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        ItemStack stack = this.getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            return stack.interactLivingEntity(this, living, hand);
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    // --- attack ---

    /** A melee hit: posts AttackEntityEvent, then hurts the target with the player's attack damage. */
    public void attack(Entity target) {
        // Simpler than Minecraft's melee hit: the attribute damage is dealt as is, with no
        // attack-strength cooldown scaling, critical bonus, enchantment damage or sweep.
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        if (!target.isAttackable() || target.skipAttackInteraction(this)) {
            return;
        }
        ItemStack weapon = this.getMainHandItem();
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (damage <= 0.0F) {
            return;
        }
        DamageSource source = this.damageSources().playerAttack(this);
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = (float) this.getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (this.isSprinting() ? 1.0F : 0.0F);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Mth.sin(this.getYRot() * (float) (Math.PI / 180.0)),
                        -Mth.cos(this.getYRot() * (float) (Math.PI / 180.0)));
            }
            this.setLastHurtMob(target);
            if (target instanceof LivingEntity living && !weapon.isEmpty()) {
                weapon.hurtEnemy(living, this);
                weapon.postHurtEnemy(living, this);
            }
        }
    }

    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
    }

    // --- save and load ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only experience and the selected slot are written, unlike Minecraft, which also saves
        // the inventory, abilities, food and score.
        super.addAdditionalSaveData(tag);
        tag.putInt("XpLevel", this.experienceLevel);
        tag.putInt("XpTotal", this.totalExperience);
        tag.putInt("SelectedItemSlot", this.inventory.selected);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.experienceLevel = tag.getInt("XpLevel");
        this.totalExperience = tag.getInt("XpTotal");
        this.inventory.selected = tag.getInt("SelectedItemSlot");
    }
}
