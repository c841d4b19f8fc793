// Stand-in (stubs/) for Tensura's IExistence: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.tensura.storage.Alignment;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** An entity's existence: EP, magicule, aura, spiritual health, alignment and owners. */
public interface IExistence {
    double getEP();

    void setEP(double ep);

    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    double getSpiritualHealth();

    void setSpiritualHealth(double spiritualHealth);

    Alignment getAlignment();

    void setAlignment(Alignment alignment);

    Alignment getOriginalAlignment();

    void setOriginalAlignment(Alignment alignment);

    @Nullable
    UUID getPermanentOwner();

    void setPermanentOwner(@Nullable UUID owner);

    @Nullable
    UUID getTemporaryOwner();

    void setTemporaryOwner(@Nullable UUID owner);

    @Nullable
    UUID getSummoner();

    void setSkippingEPDrop(boolean skipping);

    boolean isTrueHero();

    boolean isTrueDemonLord();

    /** Whether this entity stays neutral toward the given entity. */
    boolean isTargetNeutral(UUID target);

    void removeNeutralTarget(UUID target);

    void markDirty();
}
