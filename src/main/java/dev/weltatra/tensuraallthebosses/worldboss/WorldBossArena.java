/*
 * Runs a single creative-mode showcase session in a dedicated arena dimension. use saves the
 * player's position into persistent data, queues the arena decoration and teleports the player in.
 * The server tick then places queued blocks in batches, spawns and pins the visual boss, plays
 * timed sounds, keeps the player in bounds and ends the session. finish is the one exit: it drops
 * the session and boss and, when asked, returns the player using the saved record. Because that
 * record lives in persistent data and is copied on clone, the death, logout and login handlers can
 * defer the return until the player is back.
 */
package dev.weltatra.tensuraallthebosses.worldboss;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Creative-only world boss arena. The decoration is placed gradually on the
 * server tick, then the boss is shown until the session ends.
 */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class WorldBossArena {

	public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
			Registries.DIMENSION, TensuraAllTheBosses.id("world_boss_arena"));
	/** Floor altitude of the arena. */
	public static final int FLOOR = 64;
	/**
	 * Radius of the outer ring and of the pillar circle; the keep-in check uses RADIUS - 8.
	 */
	public static final int RADIUS = 224;

	/**
	 * Persistent-data key for the saved return record; its presence marks a player still owed a
	 * trip back.
	 */
	private static final String RETURN = "tensuraallthebosses.WorldBossReturn";
	/**
	 * Keyed by player UUID; use refuses a new session while any entry exists.
	 */
	private static final Map<UUID, Session> SESSIONS = new HashMap<>();

	private record Placement(BlockPos pos, BlockState state) {
	}

	/**
	 * Per-player state: placements still to be set, the boss once spawned, and a tick count that
	 * only starts after building finishes.
	 */
	private static final class Session {
		final ServerPlayer player;
		final ServerLevel arena;
		final ArrayDeque<Placement> building = new ArrayDeque<>();
		WorldBossEntity boss;
		int ticks;

		Session(ServerPlayer player, ServerLevel arena) {
			this.player = player;
			this.arena = arena;
		}
	}

	private WorldBossArena() {
	}

	/**
	 * Works as a toggle: using it inside the arena or during a session ends the session instead.
	 * Non-creative players are ignored, and a missing arena level or a session already running
	 * only shows a message.
	 */
	public static void use(ServerPlayer player) {
		if (!player.isCreative())
			return;

		// Using it inside the arena or during a session returns the player.
		if (player.level().dimension().equals(DIMENSION) || SESSIONS.containsKey(player.getUUID())) {
			finish(player, true);
			return;
		}
		var arena = player.server.getLevel(DIMENSION);
		if (arena == null) {
			player.displayClientMessage(Component.translatable(
					"tensuraallthebosses.world_boss.restart"), false);
			return;
		}
		if (!SESSIONS.isEmpty()) {
			// Only one session at a time in the shared arena dimension.
			player.displayClientMessage(Component.translatable(
					"tensuraallthebosses.world_boss.busy"), true);
			return;
		}

		// The return record is written before teleporting, so a disconnect or death mid-session
		// can still be undone by the login or respawn handlers.
		CompoundTag origin = new CompoundTag();
		origin.putString("Dimension", player.level().dimension().location().toString());
		origin.putDouble("X", player.getX());
		origin.putDouble("Y", player.getY());
		origin.putDouble("Z", player.getZ());
		origin.putFloat("Yaw", player.getYRot());
		origin.putFloat("Pitch", player.getXRot());
		origin.putBoolean("Flying", player.getAbilities().flying);
		player.getPersistentData().put(RETURN, origin);

		var session = new Session(player, arena);
		decorate(session);
		SESSIONS.put(player.getUUID(), session);
		// The entry point is 170 blocks south of the centre, inside the 192 ring, facing yaw 180
		// toward the centre with a slight upward pitch.
		player.teleportTo(arena, 0.5D, FLOOR + 3.0D, 170.5D, 180.0F, -25.0F);
		player.fallDistance = 0.0F;
		player.displayClientMessage(Component.translatable(
				"tensuraallthebosses.world_boss.enter"), false);
	}

	/**
	 * Only queues work; tick sets the blocks. Four sea-lantern rings take radius*8 samples each,
	 * 4864 in all. Sixteen 36-block pillars add 576, and with the lodestone that makes 5441
	 * placements, about 22 ticks at 256 per tick.
	 */
	private static void decorate(Session session) {
		// The lodestone is placed last, so its presence means the arena is already built.
		if (session.arena.getBlockState(new BlockPos(0, FLOOR - 1, 0)).is(Blocks.LODESTONE))
			return;

		for (int radius : new int[] { 64, 128, 192, RADIUS }) {
			int samples = radius * 8;
			for (int i = 0; i < samples; i++) {
				double angle = Math.PI * 2.0D * i / samples;
				int x = (int) Math.round(Math.cos(angle) * radius);
				int z = (int) Math.round(Math.sin(angle) * radius);
				session.building.add(new Placement(new BlockPos(x, FLOOR - 1, z),
						Blocks.SEA_LANTERN.defaultBlockState()));
			}
		}
		for (int i = 0; i < 16; i++) {
			double angle = Math.PI * 2.0D * i / 16.0D;
			int x = (int) Math.round(Math.cos(angle) * RADIUS);
			int z = (int) Math.round(Math.sin(angle) * RADIUS);
			// y runs from FLOOR to FLOOR + 35, and only that top block is a sea lantern.
			for (int y = FLOOR; y < FLOOR + 36; y++)
				session.building.add(new Placement(new BlockPos(x, y, z),
						(y == FLOOR + 35 ? Blocks.SEA_LANTERN : Blocks.CRYING_OBSIDIAN).defaultBlockState()));
		}
		session.building.add(new Placement(new BlockPos(0, FLOOR - 1, 0),
				Blocks.LODESTONE.defaultBlockState()));
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		// Iterates a copy because finish removes entries from SESSIONS.
		for (var session : List.copyOf(SESSIONS.values())) {
			var player = session.player;
			// A dead player is ended without restore, which leaves the return record for the
			// respawn handler.
			if (!player.isAlive()) {
				finish(player, false);
				continue;
			}
			// Leaving creative or the arena ends the session.
			if (!player.isCreative() || !player.level().dimension().equals(DIMENSION)) {
				finish(player, true);
				continue;
			}
			// At most 256 blocks per session per tick; UPDATE_CLIENTS sends each change to clients
			// without neighbour updates.
			for (int placed = 0; placed < 256 && !session.building.isEmpty(); placed++) {
				var pending = session.building.removeFirst();
				session.arena.setBlock(pending.pos(), pending.state(), Block.UPDATE_CLIENTS);
			}
			// The boss, sounds, bounds check and timer all wait until every queued block is
			// placed.
			if (!session.building.isEmpty())
				continue;
			if (session.boss == null) {
				session.boss = TBEntities.WORLD_BOSS_PROTOTYPE.get().create(session.arena);
				// If the entity cannot be created, the session ends and the player is returned.
				if (session.boss == null) {
					finish(player, true);
					continue;
				}
				session.boss.moveTo(player.getX(), FLOOR, player.getZ(), 0.0F, 0.0F);
				session.boss.begin();
				session.arena.addFreshEntity(session.boss);
			}
			// The boss is pinned under the player's horizontal position every tick.
			session.boss.setPos(player.getX(), FLOOR, player.getZ());
			session.ticks++;
			// ticks counts from the first tick after building, so at 20 ticks per second the cues
			// fall at 0.05, 2, 5 and 8 seconds.
			switch (session.ticks) {
			case 1 -> sound(player, SoundEvents.BEACON_ACTIVATE, 0.4F);
			case 40 -> sound(player, SoundEvents.WARDEN_SONIC_BOOM, 0.5F);
			case 100 -> sound(player, SoundEvents.END_PORTAL_SPAWN, 0.6F);
			case 160 -> sound(player, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.7F);
			}
			// A player beyond 216 blocks horizontally from the centre, below FLOOR - 4 or above
			// FLOOR + 240 is put back at the entry point. Distances are compared squared, with no
			// square root.
			if (player.position().horizontalDistanceSqr() > (RADIUS - 8D) * (RADIUS - 8D)
					|| player.getY() < FLOOR - 4 || player.getY() > FLOOR + 240) {
				player.teleportTo(session.arena, 0.5D, FLOOR + 3.0D, 170.5D, 180.0F, -25.0F);
			}
			// 12,000 ticks is ten minutes at 20 ticks per second; a boss removed any other way
			// also ends the session.
			if (session.ticks >= 12_000 || session.boss.isRemoved())
				finish(player, true);
		}

		// Living players in the arena without an active creative session are sent back.
		ServerLevel arena = event.getServer().getLevel(DIMENSION);
		if (arena != null) {
			for (var player : List.copyOf(arena.players())) {
				if (!player.isAlive() || (player.isCreative() && SESSIONS.containsKey(player.getUUID())))
					continue;
				finish(player, true);
			}
		}
	}

	private static void sound(ServerPlayer player, SoundEvent sound, float pitch) {
		player.playNotifySound(sound, SoundSource.AMBIENT, 1.5F, pitch);
	}

	/**
	 * With restore false it only ends the session and discards the boss, keeping the return
	 * record. With restore true it teleports the player back and clears the record. If no usable
	 * saved dimension exists, the player goes to the overworld shared spawn, but only while still
	 * in the arena.
	 */
	private static void finish(ServerPlayer player, boolean restore) {
		var session = SESSIONS.remove(player.getUUID());
		if (session != null && session.boss != null)
			session.boss.discard();
		if (!restore)
			return;

		// getCompound gives an empty tag when no record exists, and the flight restore below is
		// then skipped.
		var origin = player.getPersistentData().getCompound(RETURN);
		ServerLevel target = null;
		var id = ResourceLocation.tryParse(origin.getString("Dimension"));
		if (id != null)
			target = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
		if (target == null || target.dimension().equals(DIMENSION)) {
			// Fall back to the overworld spawn when the saved dimension is unusable.
			if (player.level().dimension().equals(DIMENSION)) {
				target = player.server.overworld();
				var spawn = target.getSharedSpawnPos();
				// Adding 0.5 centres the player on the spawn block, and adding 1 stands them above
				// it.
				player.teleportTo(target, spawn.getX() + 0.5D, spawn.getY() + 1.0D, spawn.getZ() + 0.5D, 0.0F, 0.0F);
			}
		} else {
			player.teleportTo(target, origin.getDouble("X"), origin.getDouble("Y"),
					origin.getDouble("Z"), origin.getFloat("Yaw"), origin.getFloat("Pitch"));
		}

		// Restore the saved flight state only if the player may still fly.
		if (!origin.isEmpty())
			player.getAbilities().flying = player.getAbilities().mayfly && origin.getBoolean("Flying");
		// Fall distance is reset and abilities are resent to the client after every restoring
		// call.
		player.fallDistance = 0.0F;
		player.onUpdateAbilities();
		player.getPersistentData().remove(RETURN);
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			finish(player, false);
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().contains(RETURN))
			finish(player, true);
		else if (event.getEntity() instanceof ServerPlayer player
				&& player.level().dimension().equals(DIMENSION))
			// Same recovery if a return record was lost before the disconnect.
			finish(player, true);
	}

	@SubscribeEvent
	public static void clonePlayer(PlayerEvent.Clone event) {
		// Copies the return record onto the new player entity, so the respawn handler still finds
		// it.
		if (event.getOriginal().getPersistentData().contains(RETURN))
			event.getEntity().getPersistentData().put(RETURN,
					event.getOriginal().getPersistentData().getCompound(RETURN).copy());
	}

	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().contains(RETURN))
			finish(player, true);
	}

	@SubscribeEvent
	public static void stopping(ServerStoppingEvent event) {
		// Every session player is returned before the server stops, so none is left standing in
		// the arena.
		for (var session : List.copyOf(SESSIONS.values()))
			finish(session.player, true);
		SESSIONS.clear();
	}
}
