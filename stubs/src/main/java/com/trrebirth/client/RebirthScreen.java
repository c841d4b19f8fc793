// Stand-in (stubs/) for the Rebirth mod's RebirthScreen: only the members the mod calls; see README.md.
package com.trrebirth.client;

import com.trrebirth.prestige.PrestigeManager;

/** Rebirth's prestige screen; only its boss naming is held here. */
public final class RebirthScreen {
    private RebirthScreen() {
    }

    /** A plain name for a boss id on the client checklist. */
    public static String bossName(String bossId) {
        return PrestigeManager.bossDisplayName(bossId);
    }
}
