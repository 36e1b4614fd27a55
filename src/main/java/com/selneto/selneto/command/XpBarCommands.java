/*
 * Chat commands that switch the calling player's profession progress bar on, off, or to the
 * opposite of its stored state. All three resolve the player and save data, then go through
 * setEnabled, which hands the change to XpBarService and confirms it to the caller. Sources that
 * are not players fail at getPlayerOrException with a CommandSyntaxException.
 */
package com.selneto.selneto.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.PlayerRecord;
import com.selneto.selneto.hud.XpBarService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class XpBarCommands {
    private XpBarCommands() {}

    public static int toggle(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CivSavedData data = CivSavedData.get(source.getServer());
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        // Reads the stored flag and passes its negation, so toggling twice returns it to the
        // starting state.
        return setEnabled(source, player, data, !record.xpBarEnabled());
    }

    public static int setOn(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CivSavedData data = CivSavedData.get(source.getServer());
        return setEnabled(source, player, data, true);
    }

    public static int setOff(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CivSavedData data = CivSavedData.get(source.getServer());
        return setEnabled(source, player, data, false);
    }

    /**
     * The shared end point for all three commands. The confirmation goes only to the caller, and
     * the method always returns 1.
     */
    private static int setEnabled(CommandSourceStack source, ServerPlayer player, CivSavedData data, boolean enabled) {
        XpBarService.setEnabled(player, data, enabled);
        source.sendSuccess(() -> Component.literal(
                "Progress bar " + (enabled ? "enabled. It tracks whichever profession you last gained XP in." : "disabled.")), false);
        return 1;
    }
}
