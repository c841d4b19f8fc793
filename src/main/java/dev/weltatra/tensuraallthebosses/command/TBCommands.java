/*
 * Registers the operator-only "tensuraallthebosses" command tree and carries out its subcommands.
 * "ability <name> [target]" checks the calling player and the optional target, then passes the
 * BossTestAbility to BossAbilityTesting.start, and "ability stop" calls BossAbilityTesting.stop.
 * "awaken <uuid> [skip]" looks the entity up across all loaded levels and awakens it only if it is
 * a living AwakenableBoss that can still awaken. The UUID suggestion comes from a 32-block look
 * ray from the sender. Each handler returns 1 on success and 0 otherwise, sending a translatable
 * message in both cases.
 */
package dev.weltatra.tensuraallthebosses.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The annotation subscribes the static register method, so the tree is added whenever commands are
 * registered.
 */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class TBCommands {
    private TBCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The permission check on the root applies to every subcommand below it. Without a target
        // argument, ability receives null, and without skip, awaken plays its animation.
        event.getDispatcher().register(Commands.literal("tensuraallthebosses")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("ability")
                .then(Commands.literal("stop").executes(context -> stopAbility(context.getSource())))
                .then(Commands.argument("ability", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(BossTestAbility.ALL.keySet(), builder))
                    .executes(context -> ability(context, null))
                    .then(Commands.argument("target", EntityArgument.entity())
                        .executes(context -> ability(context, EntityArgument.getEntity(context, "target"))))))
            .then(Commands.literal("awaken")
                .then(Commands.argument("uuid", UuidArgument.uuid())
                    .suggests(TBCommands::suggestLookedAt)
                    .executes(context -> awaken(context, false))
                    .then(Commands.argument("skip", BoolArgumentType.bool())
                        .executes(context -> awaken(context, BoolArgumentType.getBool(context, "skip")))))));
    }

    /**
     * Needs a player source; getPlayerOrException throws for the console. The "inactive" reply is
     * sent as success feedback, but the result is 0.
     */
    private static int stopAbility(CommandSourceStack source) throws CommandSyntaxException {
        boolean stopped = BossAbilityTesting.stop(source.getPlayerOrException());
        source.sendSuccess(() -> Component.translatable(stopped
            ? "tensuraallthebosses.command.ability.stopped"
            : "tensuraallthebosses.command.ability.inactive"), false);
        return stopped ? 1 : 0;
    }

    /**
     * Checks run in order: unknown key, then a dead or spectating caller, then the target, and
     * only then the start attempt.
     */
    private static int ability(CommandContext<CommandSourceStack> context, @Nullable Entity selected)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayerOrException();
        String name = StringArgumentType.getString(context, "ability");
        BossTestAbility ability = BossTestAbility.ALL.get(name);
        if (ability == null) {
            source.sendFailure(Component.translatable("tensuraallthebosses.command.ability.unknown", name));
            return 0;
        }
        if (!player.isAlive() || player.isSpectator()) {
            source.sendFailure(Component.translatable("tensuraallthebosses.command.ability.invalid_player"));
            return 0;
        }

        // A selected entity that is not living leaves target null while selected stays non-null,
        // so the check below rejects it. With no target argument, all target checks are skipped
        // and start receives null.
        LivingEntity target = selected instanceof LivingEntity living ? living : null;
        // Range is compared in squared blocks: a target 70 blocks away gives 4900, which exceeds
        // 4096 and is refused. Creative players, other testing actors, and entities allied to the
        // caller are refused as well.
        if (selected != null && (target == null || !target.isAlive() || target == player
            || target.level() != player.level() || target.isSpectator()
            || target instanceof Player other && other.isCreative()
            || player.distanceToSqr(target) > 64.0 * 64.0
            || BossAbilityTesting.isActor(target) || player.isAlliedTo(target))) {
            source.sendFailure(Component.translatable("tensuraallthebosses.command.ability.target"));
            return 0;
        }
        if (!BossAbilityTesting.start(player, ability, target)) {
            source.sendFailure(Component.translatable("tensuraallthebosses.command.ability.failed", name));
            return 0;
        }
        // The false flag keeps this feedback from being broadcast to other operators.
        source.sendSuccess(() -> Component.translatable("tensuraallthebosses.command.ability.success", name), false);
        return 1;
    }

    /**
     * Offers at most one UUID, the entity under the sender's gaze. A source with no entity, such
     * as the console, gets no suggestion.
     */
    private static CompletableFuture<Suggestions> suggestLookedAt(CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        Entity viewer = context.getSource().getEntity();
        if (viewer != null) {
            Entity looked = lookingAt(viewer);
            if (looked != null) builder.suggest(looked.getStringUUID());
        }
        return builder.buildFuture();
    }

    private static @Nullable Entity lookingAt(Entity viewer) {
        Vec3 eye = viewer.getEyePosition();
        // The segment runs 32 blocks from the eyes. The search box is the viewer's own box swept
        // along that segment and grown by 1 block, so entities near the ray are candidates.
        Vec3 end = eye.add(viewer.getLookAngle().scale(32.0));
        AABB box = viewer.getBoundingBox().expandTowards(viewer.getLookAngle().scale(32.0)).inflate(1.0);
        // 32.0 * 32.0 = 1024 is the squared-distance limit matching the 32-block ray. Only
        // pickable, non-spectator entities count, and a miss yields null.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(viewer, eye, end, box,
            entity -> entity.isPickable() && !entity.isSpectator(), 32.0 * 32.0);
        return hit == null ? null : hit.getEntity();
    }

    /**
     * Rejections come in order: no such entity, not an AwakenableBoss, dead, then unable to
     * awaken. Success feedback is broadcast to other operators because its flag is true.
     */
    private static int awaken(CommandContext<CommandSourceStack> context, boolean skipAnimation) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.getServer();
        Entity entity = find(server, UuidArgument.getUuid(context, "uuid"));
        if (entity == null) {
            source.sendFailure(Component.translatable("tensuraallthebosses.command.awaken.missing"));
            return 0;
        }
        if (!(entity instanceof AwakenableBoss boss)) {
            source.sendFailure(Component.translatable("tensuraallthebosses.command.awaken.not_boss"));
            return 0;
        }
        if (!entity.isAlive()) {
            source.sendFailure(Component.translatable("tensuraallthebosses.command.awaken.dead"));
            return 0;
        }
        if (!boss.canAwaken()) {
            source.sendFailure(Component.translatable("tensuraallthebosses.command.awaken.already"));
            return 0;
        }

        boss.awaken(skipAnimation);
        source.sendSuccess(() -> Component.translatable("tensuraallthebosses.command.awaken.success",
            entity.getDisplayName()), true);
        return 1;
    }

    /**
     * Levels are searched in the server's order and the first match wins. The result is null when
     * no loaded level holds the UUID.
     */
    private static @Nullable Entity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) return entity;
        }
        return null;
    }
}
