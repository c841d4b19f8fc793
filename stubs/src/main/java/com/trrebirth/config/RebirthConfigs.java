// Stand-in (stubs/) for the Rebirth mod's RebirthConfigs: only the members the mod calls; see README.md.
package com.trrebirth.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RebirthConfigs {
    private static final Prestige PRESTIGE = new Prestige();

    private RebirthConfigs() {
    }

    public static Prestige prestige() {
        return PRESTIGE;
    }

    /** Prestige settings: whether it is on, and the bosses each prestige level requires. */
    public static final class Prestige {
        public boolean enabled = true;
        public Map<String, List<String>> bossesByPrestige = new LinkedHashMap<>();
    }
}
