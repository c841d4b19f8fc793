// Stand-in (stubs/) for Minecraft's CommandSourceStack: only the members the mod calls; see README.md.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Who runs a command, where, and with which permission level; messages go to the source. */
public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
        new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final @Nullable Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return permissionLevel == this.permissionLevel ? this : new CommandSourceStack(source, worldPosition, rotation, level,
            permissionLevel, textName, displayName, server, entity);
    }

    @Override
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    /** Sends the message to the source and, when broadcast, logs it for the operators on the console. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        boolean toSource = source.acceptsSuccess();
        boolean toAdmins = broadcast && source.shouldInformAdmins();
        if (!toSource && !toAdmins) return;
        Component text = message.get();
        if (toSource) source.sendSystemMessage(text);
        // Minecraft also sends the broadcast to online operators and gates it on game rules and a
        // silent flag; this stub only writes it to the server console.
        if (toAdmins && source != server) {
            server.sendSystemMessage(Component.literal("[" + textName + ": " + text.getString() + "]")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) {
            source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) names.add(player.getScoreboardName());
        return names;
    }
}
