// Stand-in (stubs/) for Minecraft's ItemStack: only the members the mod calls; see README.md.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** A count of an item with its data components (the item's defaults, overridden per stack). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    @Nullable private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    private ItemStack(Void empty) {
        this.item = null;
        this.components = new HashMap<>();
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.components());
        this.count = count;
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this.getItem());
    }

    public boolean is(Item item) {
        return this.getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return this.getItemHolder().is(tag);
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        this.setCount(this.count + amount);
    }

    public void shrink(int amount) {
        this.grow(-amount);
    }

    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.hasInfiniteMaterials()) {
            this.shrink(amount);
        }
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, this.getCount());
        ItemStack part = this.copyWithCount(taken);
        this.shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return this.isEmpty() ? EMPTY : new ItemStack(this.item, this.count, this.components);
    }

    public ItemStack copyWithCount(int count) {
        if (this.isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = this.copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (this.isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = this.copy();
        this.setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        return this.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    // --- data components ---

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) this.components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        Object value = this.components.get(type);
        return value == null ? fallback : (T) value;
    }

    public boolean has(DataComponentType<?> type) {
        return this.components.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return value == null ? (T) this.components.remove(type) : (T) this.components.put(type, value);
    }

    @Nullable
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return this.set(type, updater.apply(this.getOrDefault(type, fallback)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) this.components.remove(type);
    }

    // --- damage, enchantments, names ---

    public int getDamageValue() {
        return Mth.clamp(this.getOrDefault(DataComponents.DAMAGE, 0), 0, this.getMaxDamage());
    }

    public void setDamageValue(int damage) {
        this.set(DataComponents.DAMAGE, Mth.clamp(damage, 0, this.getMaxDamage()));
    }

    public int getMaxDamage() {
        return this.getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public boolean isEnchanted() {
        return !this.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments current = this.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        this.set(DataComponents.ENCHANTMENTS, current.with(enchantment, Math.max(level, current.getLevel(enchantment))));
    }

    public Component getHoverName() {
        Component custom = this.get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : this.getItem().getName(this);
    }

    public Component getDisplayName() {
        // Plain brackets round the name here; the game also colours the text by rarity and
        // attaches a hover event showing the stack.
        return Component.literal("[").append(this.getHoverName()).append("]");
    }

    public String getDescriptionId() {
        return this.getItem().getDescriptionId(this);
    }

    // --- use, dispatched to the item ---

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return this.getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Passes straight to the item; the game first refuses a player who may not build there and
        // counts a use statistic on success.
        return this.getItem().useOn(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return this.getItem().interactLivingEntity(this, player, target, hand);
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        // No item-used statistic is awarded here, whereas the game counts one when the item
        // returns true.
        return this.getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, Player attacker) {
        this.getItem().postHurtEnemy(this, target, attacker);
    }

    public int getUseDuration(LivingEntity entity) {
        return this.getItem().getUseDuration(this, entity);
    }

    // --- comparison ---

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // --- save and load (item, count and custom data) ---

    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // An empty stack saves as an empty tag here; the game refuses to encode an empty stack and
        // throws.
        if (this.isEmpty()) {
            return tag;
        }
        // Only id, count, custom data and damage are written here, while the game encodes every
        // component that differs from the item's defaults.
        tag.putString("id", BuiltInRegistries.ITEM.getKey(this.getItem()).toString());
        tag.putInt("count", this.getCount());
        CustomData data = this.get(DataComponents.CUSTOM_DATA);
        if (data != null && !data.isEmpty()) {
            CompoundTag components = new CompoundTag();
            components.put("minecraft:custom_data", data.copyTag());
            tag.put("components", components);
        }
        // Damage goes under a top-level damage key here, whereas the game writes it as
        // minecraft:damage inside components, so tags from the two do not load into each other.
        if (this.has(DataComponents.DAMAGE)) {
            tag.putInt("damage", this.getDamageValue());
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) {
            return EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), Math.max(1, tag.getInt("count")));
        CompoundTag components = tag.getCompound("components");
        if (components.contains("minecraft:custom_data")) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(components.getCompound("minecraft:custom_data")));
        }
        if (tag.contains("damage")) {
            stack.setDamageValue(tag.getInt("damage"));
        }
        return stack;
    }

    @Override
    public String toString() {
        return this.getCount() + " " + this.getItem();
    }
}
