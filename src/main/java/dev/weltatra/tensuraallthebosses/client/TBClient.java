/*
 * Binds the mod's entity types to the renderer factories that draw them during the client's
 * renderer registration event. Each call resolves a registered type with get and pairs it with a
 * constructor reference that takes the renderer context. The class subscribes only on the client
 * distribution, so none of these renderer classes are touched on a dedicated server.
 */
package dev.weltatra.tensuraallthebosses.client;

import dev.weltatra.tensuraallthebosses.client.analyst.AnalystRenderer;
import dev.weltatra.tensuraallthebosses.client.berserk.BerserkRenderer;
import dev.weltatra.tensuraallthebosses.client.changeling.ChangelingRenderer;
import dev.weltatra.tensuraallthebosses.client.chosenone.ChosenOneRenderer;
import dev.weltatra.tensuraallthebosses.client.flowery.FloweryRenderer;
import dev.weltatra.tensuraallthebosses.client.martialmaster.MartialMasterRenderer;
import dev.weltatra.tensuraallthebosses.client.murderer.MurdererRenderer;
import dev.weltatra.tensuraallthebosses.client.noelle.NoelleRenderer;
import dev.weltatra.tensuraallthebosses.client.observer.ObserverRenderer;
import dev.weltatra.tensuraallthebosses.client.oppressor.GravityOrbRenderer;
import dev.weltatra.tensuraallthebosses.client.oppressor.OppressorRenderer;
import dev.weltatra.tensuraallthebosses.client.setsuna.SetsunaRenderer;
import dev.weltatra.tensuraallthebosses.client.slash.SeveranceSlashRenderer;
import dev.weltatra.tensuraallthebosses.client.sniper.MagiculeBoltRenderer;
import dev.weltatra.tensuraallthebosses.client.sniper.SniperRenderer;
import dev.weltatra.tensuraallthebosses.client.worldboss.WorldBossRenderer;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "tensuraallthebosses", value = Dist.CLIENT)
public final class TBClient {
    private TBClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TBEntities.WORLD_BOSS_PROTOTYPE.get(), WorldBossRenderer::new);
        event.registerEntityRenderer(TBEntities.OBSERVER.get(), ObserverRenderer::new);
        event.registerEntityRenderer(TBEntities.SNIPER.get(), SniperRenderer::new);
        // The thrown spear uses the vanilla ThrownItemRenderer, which draws the entity's item as a
        // flat sprite facing the camera.
        event.registerEntityRenderer(TBEntities.SNIPER_SPEAR.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(TBEntities.MAGICULE_BOLT.get(), MagiculeBoltRenderer::new);
        event.registerEntityRenderer(TBEntities.CHANGELING.get(), ChangelingRenderer::new);
        // Clones use the same renderer as the changeling itself, so they are drawn like the
        // original.
        event.registerEntityRenderer(TBEntities.CHANGELING_CLONE.get(), ChangelingRenderer::new);
        event.registerEntityRenderer(TBEntities.ANALYST.get(), AnalystRenderer::new);
        event.registerEntityRenderer(TBEntities.BERSERK.get(), BerserkRenderer::new);
        event.registerEntityRenderer(TBEntities.MARTIAL_MASTER.get(), MartialMasterRenderer::new);
        event.registerEntityRenderer(TBEntities.SETSUNA.get(), SetsunaRenderer::new);
        event.registerEntityRenderer(TBEntities.NOELLE.get(), NoelleRenderer::new);
        event.registerEntityRenderer(TBEntities.CHOSEN_ONE.get(), ChosenOneRenderer::new);
        event.registerEntityRenderer(TBEntities.FLOWERY.get(), FloweryRenderer::new);
        event.registerEntityRenderer(TBEntities.OPPRESSOR.get(), OppressorRenderer::new);
        event.registerEntityRenderer(TBEntities.MURDERER.get(), MurdererRenderer::new);
        // Murderer clones likewise share the murderer's renderer.
        event.registerEntityRenderer(TBEntities.MURDERER_CLONE.get(), MurdererRenderer::new);
        // The thrown knife also uses the vanilla flat item sprite rather than a model of its own.
        event.registerEntityRenderer(TBEntities.MURDERER_KNIFE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(TBEntities.GRAVITY_ORB.get(), GravityOrbRenderer::new);
        // Boss effect entities get the renderer that only queues them for BossVisualEffects.
        event.registerEntityRenderer(TBEntities.BOSS_EFFECT.get(), BossEffectRenderer::new);
        event.registerEntityRenderer(TBEntities.SEVERANCE_SLASH.get(), SeveranceSlashRenderer::new);
    }
}
