// Stand-in (stubs/) for Tensura's OverlayHandler: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.handler.client;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.client.RenderHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** The analysis overlay: what an analysing player is shown about the entity it looks at. */
public final class OverlayHandler {
    private static final List<Component> ANALYSIS = new ArrayList<>();

    private OverlayHandler() {
    }

    /** Builds the analysis lines for the entity; the mod's mixins adjust the values read here. */
    public static void renderEntityAnalysis(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        double energy = existence.getEP();
        int maxHealth = Mth.ceil(entity.getMaxHealth());
        int health = Math.min(Mth.ceil(entity.getHealth()), maxHealth);
        int armor = entity.getArmorValue();
        double spiritual = existence.getSpiritualHealth();
        ANALYSIS.clear();
        ANALYSIS.add(entity.getDisplayName());
        ANALYSIS.add(Component.literal("HP " + health + "/" + maxHealth));
        ANALYSIS.add(Component.literal("Armor " + armor));
        ANALYSIS.add(Component.literal("SHP " + Math.round(spiritual)));
        ANALYSIS.add(Component.literal("EP ").append(RenderHelper.getShortenedNumber(energy)));
    }

    /** The lines of the last analysis drawn. */
    public static List<Component> analysis() {
        return List.copyOf(ANALYSIS);
    }
}
