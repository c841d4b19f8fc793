// Stand-in (stubs/) for Tensura's IEffect: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.storage.effect;

/** An entity's lasting Tensura effects: the severance wound and the camera shake. */
public interface IEffect {
    float getSeveranceAmount();

    void setSeveranceAmount(float amount);

    int getSeveranceRemoveTime();

    void setSeveranceRemoveTime(int ticks);

    void setCameraShake(double radius, float strength, int ticks);

    void markDirty();
}
