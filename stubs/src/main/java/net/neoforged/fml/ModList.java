// Stand-in (stubs/) for FML's ModList: only the members the mod calls; see README.md.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforgespi.language.IModInfo;

/** The mods the host stands in for, plus the mod it loaded. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();

    private ModList() {
        for (String id : List.of("minecraft", "neoforge", "architectury", "manascore", "tensura"))
            mods.add(info(id));
        if (ModList.class.getClassLoader().getResource("com/trrebirth/event/RebirthEventHandler.class") != null)
            mods.add(info("trrebirth"));
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the host for the mod it constructs. */
    public void addMod(String modId) {
        if (!isLoaded(modId))
            mods.add(info(modId));
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(mod -> mod.getModId().equals(modId));
    }

    public List<IModInfo> getMods() {
        return List.copyOf(mods);
    }

    static IModInfo info(String modId) {
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getVersion() {
                return "0.0.0-standin";
            }
        };
    }
}
