/*
 * Lists the Tensura magics the boss can cast, each with a support flag, an awakened flag and a
 * cooldown. magic() turns the stored supplier into the magic instance.
 */
package dev.weltatra.tensuraallthebosses.entity.chosenone;

import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;

import java.util.function.Supplier;

public enum ChosenOneSpell {
    /**
     * support is true for all thirteen aspectual healing, barrier and buff entries and false for
     * the four solar entries. awakened is set on some entries of each group.
     */
    HEALING(AspectualMagics.HEALING, true, false, 400),
    HEALING_RAIN(AspectualMagics.HEALING_RAIN, true, false, 650),
    RECOVERY(AspectualMagics.RECOVERY, true, false, 400),
    ANTIDOTE(AspectualMagics.ANTIDOTE, true, false, 300),
    FULL_RECOVERY(AspectualMagics.FULL_RECOVERY, true, true, 1000),
    HEALTHCARE(AspectualMagics.HEALTHCARE, true, false, 500),
    PROTECTION(AspectualMagics.PROTECTION, true, false, 600),
    BARRIER(AspectualMagics.BARRIER, true, false, 600),
    REINFORCED_BARRIER(AspectualMagics.REINFORCED_BARRIER, true, true, 800),
    MAGIC_BARRIER(AspectualMagics.MAGIC_BARRIER, true, true, 800),
    REINFORCEMENT(AspectualMagics.REINFORCEMENT, true, false, 700),
    STRENGTH(AspectualMagics.STRENGTH, true, false, 700),
    AGILITY(AspectualMagics.AGILITY, true, false, 700),
    SOLAR_BEAM(SpiritualMagics.SOLAR_BEAM, false, false, 220),
    SOLAR_WAVE(SpiritualMagics.SOLAR_WAVE, false, false, 260),
    SOLAR_RAIN(SpiritualMagics.SOLAR_RAIN, false, true, 380),
    SOLAR_FLARE(SpiritualMagics.SOLAR_FLARE, false, true, 380);

    /**
     * Storing a supplier means the magic is fetched only when magic() is called, not while the
     * enum is being initialized.
     */
    private final Supplier<? extends Magic> supplier;
    public final boolean support, awakened;
    public final int cooldown;

    ChosenOneSpell(Supplier<? extends Magic> supplier, boolean support, boolean awakened, int cooldown) {
        this.supplier = supplier;
        this.support = support;
        this.awakened = awakened;
        this.cooldown = cooldown;
    }

    /**
     * Calls the supplier on every invocation without caching the result.
     */
    public Magic magic() {
        return supplier.get();
    }
}
