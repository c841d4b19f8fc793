package dev.weltatra.tensuraallthebosses.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 Implemented by every boss that has an awakened form. {@link #awakenedDisc()}
 names the item the boss drops while it is awakened (the generic drop lives in
 {@link AwakenedBossDrops}).
  */
public interface AwakenableBoss {

    /**
     Whether this instance may take the awakened form right now.
      */
    boolean canAwaken();

    /**
     Whether this instance is currently in the awakened state.
     */
    boolean isAwakened();

    /**
     Enter or leave the awakened state.
     */
    void awaken(boolean awakened);

    /**
     The music played while this boss is awakened; {@code null} when this boss
     has no awakened track.
     */
    @Nullable
    SoundEvent awakenedMusic();

    /**
     The item that drops alongside the boss's loot while it is awakened;
     {@code null} when this boss drops no disc ({@link AwakenedBossDrops} skips
     it).
     */
    @Nullable
    Item awakenedDisc();
}
