/*
 * Sends unstyled literal text to a player as a system message.
 */
package com.selneto.selneto.logic;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Plain-text feedback sent to players.
 */
public final class SelneToMessages {
    private SelneToMessages() {}

    /**
     * The text is sent as typed, with no translation key.
     */
    public static void deny(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message));
    }
}
