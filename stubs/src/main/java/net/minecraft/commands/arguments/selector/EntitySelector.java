// Stand-in (stubs/) for Minecraft's EntitySelector: only the members the mod calls; see README.md.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** One entity chosen by @s, @p, @n, @r, a player name or a UUID. */
public class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND =
        new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private final @Nullable String selector;
    private final @Nullable String playerName;
    private final @Nullable UUID entityUUID;

    public EntitySelector(@Nullable String selector, @Nullable String playerName, @Nullable UUID entityUUID) {
        this.selector = selector;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    /**
     * Unlike Minecraft's selector, this stub checks no permission level and never fails because
     * more than one entity matches.
     */
    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        Entity found = find(source);
        if (found == null) throw NO_ENTITIES_FOUND.create();
        return found;
    }

    private @Nullable Entity find(CommandSourceStack source) {
        if (entityUUID != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                Entity entity = level.getEntity(entityUUID);
                if (entity != null) return entity;
            }
            return null;
        }
        if (playerName != null) return source.getServer().getPlayerList().getPlayerByName(playerName);
        Vec3 at = source.getPosition();
        return switch (selector) {
            case "s" -> source.getEntity();
            case "p" -> nearest(new ArrayList<>(source.getLevel().players()), at);
            case "r" -> {
                List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
                yield players.isEmpty() ? null : players.get(source.getLevel().getRandom().nextInt(players.size()));
            }
            // Any selector letter other than s, p and r, including e and a, yields the single
            // nearest live entity here. Minecraft instead throws for @e or @a when several
            // entities match.
            default -> {
                List<Entity> all = new ArrayList<>();
                source.getLevel().getAllEntities().forEach(all::add);
                yield nearest(all, at);
            }
        };
    }

    private static @Nullable Entity nearest(List<? extends Entity> entities, Vec3 at) {
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : entities) {
            double d = entity.distanceToSqr(at);
            if (entity.isAlive() && d < bestDistance) {
                best = entity;
                bestDistance = d;
            }
        }
        return best;
    }
}
