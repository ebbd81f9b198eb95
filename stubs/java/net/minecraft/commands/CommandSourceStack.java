// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, position, level, server, permission) and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's, there is no silent flag here, so output is never suppressed.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.literal("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(Component.literal("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    /** For a player: {@code source} may be {@link CommandSource#NULL}; feedback goes to the player entity. */
    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, entity);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    @Override
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) {
            throw ERROR_NOT_ENTITY.create();
        }
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    private boolean commandFeedback() {
        return server.getGameRules().getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK);
    }

    /** To the player who runs the command, else to the source (console). */
    public void sendSystemMessage(Component message) {
        // Minecraft sends to the stack's source, which can differ from its entity (as under
        // execute as); here a player entity gets the message whatever the source is.
        ServerPlayer player = getPlayer();
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            source.sendSystemMessage(message);
        }
    }

    /** Feedback to the runner (a player only while sendCommandFeedback is on); when broadcasting, also to the other operators. */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        ServerPlayer player = getPlayer();
        boolean toSource = player != null ? commandFeedback() : source.acceptsSuccess();
        boolean toAdmins = allowLogging && (player != null || source.shouldInformAdmins());
        if (!toSource && !toAdmins) {
            return;
        }
        Component message = messageSupplier.get();
        if (toSource) {
            sendSystemMessage(message);
        }
        if (toAdmins) {
            broadcastToAdmins(message);
        }
    }

    private void broadcastToAdmins(Component message) {
        // Minecraft also logs this line to the server console when logAdminCommands is on and the
        // source is not the server; this stub never does.
        if (!commandFeedback()) {
            return;
        }
        Component line = Component.literal("[").append(displayName).append(Component.literal(": ")).append(message)
                .append(Component.literal("]")).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        ServerPlayer self = getPlayer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != self && server.getPlayerList().isOp(player.getGameProfile())) {
                player.sendSystemMessage(line);
            }
        }
    }

    public void sendFailure(Component message) {
        if (getPlayer() != null || source.acceptsFailure()) {
            sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            names.add(player.getGameProfile().getName());
        }
        return names;
    }
}
