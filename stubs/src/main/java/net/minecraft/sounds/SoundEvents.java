// Stand-in (stubs/) for Minecraft's SoundEvents: only the members the mod calls; see README.md.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Ids here come from short dotted names such as amethyst.block_break, not Minecraft's own
     * sound ids such as block.amethyst_block.break, so these events do not carry the game's real
     * ids.
     */
    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("amethyst.block_break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst.block_chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = register("amethyst.block_hit");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst.block_resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = register("amethyst.cluster_break");
    public static final SoundEvent AMETHYST_CLUSTER_PLACE = register("amethyst.cluster_place");
    public static final SoundEvent ANVIL_LAND = register("anvil.land");
    public static final SoundEvent ANVIL_PLACE = register("anvil.place");
    public static final SoundEvent AZALEA_LEAVES_BREAK = register("azalea.leaves_break");
    public static final SoundEvent AZALEA_LEAVES_PLACE = register("azalea.leaves_place");
    public static final SoundEvent BARRIER_BREAK = register("barrier.break");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = register("beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon.power_select");
    public static final SoundEvent BLAZE_SHOOT = register("blaze.shoot");
    public static final SoundEvent BOOK_PAGE_TURN = register("book.page_turn");
    public static final SoundEvent BREEZE_IDLE_AIR = register("breeze.idle_air");
    public static final SoundEvent BREEZE_INHALE = register("breeze.inhale");
    public static final SoundEvent CHAIN_BREAK = register("chain.break");
    public static final SoundEvent CHAIN_PLACE = register("chain.place");
    public static final SoundEvent CHAIN_STEP = register("chain.step");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = register("chorus.fruit_teleport");
    public static final SoundEvent CROSSBOW_SHOOT = register("crossbow.shoot");
    public static final SoundEvent ELYTRA_FLYING = register("elytra.flying");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment.table_use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman.teleport");
    public static final SoundEvent ENDER_DRAGON_HURT = register("ender.dragon_hurt");
    public static final SoundEvent END_PORTAL_SPAWN = register("end.portal_spawn");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker.cast_spell");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge.use");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = register("firework.rocket_blast");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST = register("firework.rocket_large_blast");
    public static final SoundEvent GENERIC_EXTINGUISH_FIRE = register("generic.extinguish_fire");
    public static final SoundEvent GLASS_BREAK = register("glass.break");
    public static final SoundEvent GLASS_PLACE = register("glass.place");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("illusioner.mirror_move");
    public static final SoundEvent ILLUSIONER_PREPARE_MIRROR = register("illusioner.prepare_mirror");
    public static final SoundEvent IRON_GOLEM_ATTACK = register("iron.golem_attack");
    public static final SoundEvent LEASH_KNOT_BREAK = register("leash.knot_break");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning.bolt_thunder");
    public static final SoundEvent MACE_SMASH_GROUND_HEAVY = register("mace.smash_ground_heavy");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player.attack_crit");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = register("player.attack_knockback");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("player.attack_strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player.attack_sweep");
    public static final SoundEvent PLAYER_HURT_FREEZE = register("player.hurt_freeze");
    public static final SoundEvent PLAYER_LEVELUP = register("player.levelup");
    public static final SoundEvent PORTAL_AMBIENT = register("portal.ambient");
    public static final SoundEvent POWDER_SNOW_BREAK = register("powder.snow_break");
    public static final SoundEvent POWDER_SNOW_STEP = register("powder.snow_step");
    public static final SoundEvent RAVAGER_ATTACK = register("ravager.attack");
    public static final SoundEvent RAVAGER_ROAR = register("ravager.roar");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("respawn.anchor_charge");
    public static final SoundEvent ROOTED_DIRT_BREAK = register("rooted.dirt_break");
    public static final SoundEvent ROOTED_DIRT_PLACE = register("rooted.dirt_place");
    public static final SoundEvent SHIELD_BREAK = register("shield.break");
    public static final SoundEvent SNOWBALL_THROW = register("snowball.throw");
    public static final SoundEvent TNT_PRIMED = register("tnt.primed");
    public static final SoundEvent TOTEM_USE = register("totem.use");
    public static final SoundEvent TRIDENT_HIT = register("trident.hit");
    public static final SoundEvent TRIDENT_RETURN = register("trident.return");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden.heartbeat");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden.sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("warden.sonic_charge");
    public static final SoundEvent WITHER_SHOOT = register("wither.shoot");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_CHAIN = registerForHolder("armor.equip_chain");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_IRON = registerForHolder("armor.equip_iron");
    public static final Holder.Reference<SoundEvent> BREEZE_WIND_CHARGE_BURST = registerForHolder("breeze.wind_charge_burst");
    public static final Holder.Reference<SoundEvent> CROSSBOW_LOADING_END = registerForHolder("crossbow.loading_end");
    public static final Holder.Reference<SoundEvent> CROSSBOW_LOADING_MIDDLE = registerForHolder("crossbow.loading_middle");
    public static final Holder.Reference<SoundEvent> CROSSBOW_LOADING_START = registerForHolder("crossbow.loading_start");
    public static final Holder.Reference<SoundEvent> CROSSBOW_QUICK_CHARGE_2 = registerForHolder("crossbow.quick_charge_2");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("generic.explode");
    public static final Holder.Reference<SoundEvent> RESPAWN_ANCHOR_DEPLETE = registerForHolder("respawn.anchor_deplete");
    public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_1 = registerForHolder("trident.riptide_1");
    public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_3 = registerForHolder("trident.riptide_3");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerForHolder("trident.throw");
    public static final Holder.Reference<SoundEvent> WIND_CHARGE_BURST = registerForHolder("wind.charge_burst");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
