// Stand-in for Minecraft: who runs a command (console or player), with permission level and output. Written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    private final @Nullable Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level,
                              int permissionLevel, String textName, Component displayName,
                              MinecraftServer server, @Nullable Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level,
                                 int permissionLevel, String textName, Component displayName,
                                 MinecraftServer server, @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withSource(CommandSource newSource) {
        return new CommandSourceStack(newSource, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withEntity(Entity newEntity) {
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, newEntity.getName().getString(),
                newEntity.getDisplayName(), server, newEntity, silent);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, worldPosition, rotation, this.level, level, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withMaximumPermission(int level) {
        return level <= permissionLevel ? this : withPermission(level);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true);
    }

    public CommandSourceStack withLevel(ServerLevel newLevel) {
        return new CommandSourceStack(source, worldPosition, rotation, newLevel, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return new CommandSourceStack(source, pos, rotation, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public int getPermissionLevel() { return permissionLevel; }

    public Vec3 getPosition() { return worldPosition; }

    public Vec2 getRotation() { return rotation; }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return server; }

    public String getTextName() { return textName; }

    public Component getDisplayName() { return displayName; }

    public @Nullable Entity getEntity() { return entity; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    public @Nullable ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public Collection<String> getOnlinePlayerNames() { return List.of(server.getPlayerList().getPlayerNamesArray()); }

    public boolean isSilent() { return silent; }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }

    /** Sends the message to the source; with broadcastToOps, other online operators see "[Name: message]". */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean broadcastToOps) {
        boolean toSource = source.acceptsSuccess() && !silent;
        boolean toOps = broadcastToOps && source.shouldInformAdmins() && !silent;
        if (!toSource && !toOps) return;
        Component message = messageSupplier.get();
        if (toSource) source.sendSystemMessage(message);
        if (toOps) {
            Component note = Component.literal("[" + textName + ": " + message.getString() + "]");
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != source && server.getPlayerList().isOp(player.getGameProfile())) player.sendSystemMessage(note);
            }
            if (source != server) server.sendSystemMessage(note);
        }
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure() && !silent) source.sendSystemMessage(message);
    }
}
