// Stand-in (stubs/) for Minecraft's MobEffectInstance: only the members the mod calls; see README.md.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/** An effect on an entity: duration that ticks down to expiry, amplifier and display flags. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(amplifier, 255));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isVisible() { return visible; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean is(Holder<MobEffect> other) { return effect.equals(other); }
    public String getDescriptionId() { return effect.value().getDescriptionId(); }

    private boolean hasRemainingDuration() {
        return isInfiniteDuration() || duration > 0;
    }

    /** Takes a stronger or longer incoming instance's values; true if anything changed. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A weaker effect overridden by a stronger, shorter one is simply dropped here, whereas
        // Minecraft keeps it as a hidden effect that resumes once the stronger one runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longerThan(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longerThan(int a, int b) {
        return a == INFINITE_DURATION ? b != INFINITE_DURATION : b != INFINITE_DURATION && a > b;
    }

    /** Applies the effect's tick when it asks for one, then counts down; false once the effect is over. */
    public boolean tick(LivingEntity entity, Runnable onUpdate) {
        if (!hasRemainingDuration()) {
            return false;
        }
        // The duration is passed even when infinite, where Minecraft passes the entity's tickCount
        // instead, so infinite poison (duration -1, and -1 % 25 is -1) never hurts here; onUpdate
        // is never run, while Minecraft runs it when a hidden effect takes over.
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier)
                && !effect.value().applyEffectTick(entity, amplifier)) {
            duration = 0;
            return false;
        }
        if (!isInfiniteDuration()) {
            duration--;
        }
        return hasRemainingDuration();
    }

    public void onEffectStarted(LivingEntity entity) {
        effect.value().onEffectStarted(entity, amplifier);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", effect.unwrapKey().orElseThrow().location().toString());
        tag.putByte("amplifier", (byte) amplifier);
        tag.putInt("duration", duration);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    @Nullable
    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) {
            return null;
        }
        return BuiltInRegistries.MOB_EFFECT.getHolder(id)
                .map(holder -> new MobEffectInstance(holder, tag.getInt("duration"), tag.getByte("amplifier"),
                        tag.getBoolean("ambient"), tag.getBoolean("show_particles"), tag.getBoolean("show_icon")))
                .orElse(null);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Orders by duration alone, so infinite (-1) sorts first; Minecraft also weighs ambient,
        // infinite duration and effect colour.
        return Integer.compare(duration, other.duration);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && m.effect.equals(effect) && m.duration == duration
                && m.amplifier == amplifier && m.ambient == ambient && m.visible == visible && m.showIcon == showIcon;
    }

    @Override
    public int hashCode() {
        return (effect.hashCode() * 31 + duration) * 31 + amplifier;
    }

    @Override
    public String toString() {
        return getDescriptionId() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration;
    }
}
