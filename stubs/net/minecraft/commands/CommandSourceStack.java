// Stand-in for Minecraft: who runs a command (console or player), with permission level and output. Written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final @Nullable Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, int permissionLevel, String textName,
                              MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, worldPosition, level, textName, server, entity);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Vec3 getPosition() { return worldPosition; }

    public MinecraftServer getServer() { return server; }

    public String getTextName() { return textName; }

    public @Nullable Entity getEntity() { return entity; }

    public @Nullable ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    /** Sends the message to the source; with broadcastToOps, other online operators see "[Name: message]". */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean broadcastToOps) {
        boolean toSource = source.acceptsSuccess();
        boolean toOps = broadcastToOps && source.shouldInformAdmins();
        if (!toSource && !toOps) return;
        Component message = messageSupplier.get();
        if (toSource) source.sendSystemMessage(message);
        // Minecraft sends this admin note in grey italics with the source's display name, and only
        // when the sendCommandFeedback game rule (players) and the logAdminCommands game rule
        // (server) are on. This stub ignores game rules and sends a plain literal built from
        // textName.
        if (toOps) {
            Component note = Component.literal("[" + textName + ": " + message.getString() + "]");
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != source && server.getPlayerList().isOp(player.getGameProfile())) player.sendSystemMessage(note);
            }
            if (source != server) server.sendSystemMessage(note);
        }
    }

    public void sendFailure(Component message) {
        // Minecraft colours failure messages red; this stub sends the message unstyled.
        if (source.acceptsFailure()) source.sendSystemMessage(message);
    }
}
