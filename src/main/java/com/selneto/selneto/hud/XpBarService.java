/*
 * Keeps one boss bar per online player, keyed by UUID, that shows level and XP progress in the
 * profession the player last earned XP in. setEnabled stores the on/off choice in the player's
 * saved record and then shows or hides the bar, handleLogin restores it for players who turned it
 * on, tickRefresh redraws it on each call, and handleLogout removes it. refresh creates a bar on
 * demand in the shared map, and hide takes it out, so a later refresh builds a new one.
 */
package com.selneto.selneto.hud;

import com.selneto.selneto.config.ProgressionConfig;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.PlayerRecord;
import com.selneto.selneto.logic.Profession;
import com.selneto.selneto.logic.SelneToUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

import org.jetbrains.annotations.Nullable;

public final class XpBarService {
    /**
     * Shared by all calls; a player has an entry from their first refresh until hide removes it.
     */
    private static final Map<UUID, ServerBossEvent> ACTIVE_BARS = new ConcurrentHashMap<>();

    private XpBarService() {}

    public static void setEnabled(ServerPlayer player, CivSavedData data, boolean enabled) {
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        record.setXpBarEnabled(enabled);
        // Marks the saved data dirty so the toggle is persisted, not just applied for this
        // session.
        data.setDirty();
        if (enabled) {
            refresh(player, data);
        } else {
            hide(player);
        }
    }

    public static void handleLogin(ServerPlayer player, CivSavedData data) {
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        if (record.xpBarEnabled()) {
            refresh(player, data);
        }
    }

    public static void handleLogout(ServerPlayer player) {
        hide(player);
    }

    /**
     * Redraws only for players who enabled the bar; the record is created if the player has none
     * yet.
     */
    public static void tickRefresh(ServerPlayer player, CivSavedData data) {
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        if (!record.xpBarEnabled()) return;
        refresh(player, data);
    }

    private static void refresh(ServerPlayer player, CivSavedData data) {
        PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
        @Nullable Profession profession = record.lastXpProfession();

        // Reuses the player's existing bar, so repeated ticks update one bar instead of adding
        // more; the initial title is replaced below before the bar is shown.
        ServerBossEvent bar = ACTIVE_BARS.computeIfAbsent(
                player.getUUID(),
                id -> new ServerBossEvent(Component.literal("SelneTo Progress"), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS)
        );

        if (profession == null || profession == Profession.NONE) {
            bar.setName(Component.literal("SelneTo: no profession XP gained yet"));
            bar.setProgress(0.0f);
        } else {
            int level = record.levelFor(profession);
            int xp = SelneToUtil.xpForProfession(record, profession);
            int levelCap = SelneToConfig.professionLevelCap(profession);

            float progress;
            String suffix;
            // Integer.MAX_VALUE means the profession has no cap; at or above a real cap the bar is
            // shown full.
            if (levelCap != Integer.MAX_VALUE && level >= levelCap) {
                progress = 1.0f;
                suffix = "MAX LEVEL";
            } else {
                int levelStart = ProgressionConfig.cumulativeXpForProfessionLevel(level);
                int nextLevelStart = ProgressionConfig.cumulativeXpForProfessionLevel(level + 1);
                // Example: levelStart 100, nextLevelStart 250, xp 160 gives span 150, into 60,
                // progress 0.4 and suffix "60/150 XP".
                int span = Math.max(0, nextLevelStart - levelStart);

                if (span > 0) {
                    // Clamping keeps into between 0 and span, so XP below the level start or past
                    // the next start cannot push progress outside 0..1.
                    int into = Math.max(0, Math.min(span, xp - levelStart));
                    progress = Math.max(0.0f, Math.min(1.0f, (float) into / (float) span));
                    suffix = into + "/" + span + " XP";
                } else {
                    progress = 0.0f;
                    suffix = "0 XP";
                }
            }

            bar.setName(Component.literal(
                    SelneToUtil.displayProfession(profession) + " Lv " + level + " - " + suffix
            ));
            bar.setProgress(progress);
        }

        // Attached and made visible on every refresh, so a bar rebuilt after hide is shown again.
        bar.addPlayer(player);
        bar.setVisible(true);
    }

    private static void hide(ServerPlayer player) {
        // Removing the entry here means the next refresh creates a fresh bar rather than reusing
        // this one.
        ServerBossEvent bar = ACTIVE_BARS.remove(player.getUUID());
        if (bar != null) {
            bar.removePlayer(player);
            bar.setVisible(false);
        }
    }
}
