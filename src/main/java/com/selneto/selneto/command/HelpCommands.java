/*
 * Serves in-game help from a fixed table of named topics, each holding the lines that topic
 * prints. showHelp prints either one topic's lines or an index of all topic names. When the caller
 * is a player still in the configured default civilization, the index also adds a pointer to the
 * start topic.
 */
package com.selneto.selneto.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.CivSavedData;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class HelpCommands {
    private HelpCommands() {}

    /**
     * LinkedHashMap keeps insertion order, so the index and the "Try:" list show topics in the
     * order the static block adds them. Keys are lowercase to match the normalised lookup.
     */
    private static final Map<String, String[]> TOPICS = new LinkedHashMap<>();

    static {
        TOPICS.put("start", new String[]{
                "Getting started:",
                "/selneto profile - see your level, honour, and action pools.",
                "/selneto civ list - see civilizations you can join.",
                "/selneto civ governance show <civ> - check how a civ handles join requests before you ask.",
                "/selneto civ join <civ> - join instantly, or send a request depending on that civ's policy.",
                "/selneto civ found <name> - start your own civ (needs admin approval first; ask an admin).",
        });
        TOPICS.put("hub", new String[]{
                "Community Hub:",
                "Right-click the Hub block to deposit goods for honour and profession XP.",
                "Sneak + right-click the Hub block to open stock/withdraw.",
                "/selneto hub quota - see your daily withdrawal limits.",
                "/selneto profession focus show - see your current specialization.",
        });
        TOPICS.put("land", new String[]{
                "Land & housing:",
                "/selneto land info - zoning and permissions for the chunk you're standing in.",
                "/selneto land gui - open the claim map.",
                "/selneto plot claim - claim your current chunk as a private plot (needs leadership approval).",
        });
        TOPICS.put("civ", new String[]{
                "Civilization membership & roles:",
                "/selneto civ info - your current civ and standing.",
                "/selneto civ role list - see custom roles and who holds them.",
                "/selneto census members - member list (or right-click the Census Block).",
        });
        TOPICS.put("tax", new String[]{
                "Tax & upkeep:",
                "/selneto tax status - see upkeep due and delinquency risk.",
                "/selneto tax pay - prepay upkeep with honour.",
                "Or right-click the Tax Block for the same in a GUI.",
        });
        TOPICS.put("war", new String[]{
                "Diplomacy & war:",
                "/selneto civ diplomacy show - current relations.",
                "/selneto civ war show - active/pending wars.",
                "Right-click the War Table for the full diplomacy GUI.",
        });
    }

    /**
     * A null or blank topic shows the index. Anything else is treated as a topic name.
     */
    public static int showHelp(CommandSourceStack source, @Nullable String topicRaw) throws CommandSyntaxException {
        if (topicRaw != null && !topicRaw.isBlank()) {
            // Trimming and lowercasing with Locale.ROOT lets " War " match "war" without
            // locale-specific case rules.
            String topic = topicRaw.trim().toLowerCase(Locale.ROOT);
            String[] lines = TOPICS.get(topic);
            if (lines == null) {
                // Echoes the raw input and lists every valid key. The call returns 0 so the
                // command counts as failed.
                source.sendFailure(Component.literal("Unknown help topic '" + topicRaw
                        + "'. Try: " + String.join(", ", TOPICS.keySet())));
                return 0;
            }
            // Each line goes out as its own chat message, not one joined block.
            for (String line : lines) {
                source.sendSuccess(() -> Component.literal(line), false);
            }
            return 1;
        }

        source.sendSuccess(() -> Component.literal("SelneTo help - pick a topic:").withStyle(ChatFormatting.GOLD), false);
        for (String key : TOPICS.keySet()) {
            source.sendSuccess(() -> Component.literal("  /selneto help " + key), false);
        }
        source.sendSuccess(() -> Component.literal("Full command reference is in the server's README.md."), false);

        // The default-civ hint applies only to player sources on a running server. Console callers
        // get just the index.
        if (source.getEntity() instanceof ServerPlayer player && source.getServer() != null) {
            CivSavedData data = CivSavedData.get(source.getServer());
            String civId = data.getOrAssignCivilization(player.getUUID());
            // Membership in the configured default civ counts as not yet belonging to a player-run
            // civ.
            if (civId != null && civId.equals(SelneToConfig.defaultCivilizationId())) {
                source.sendSuccess(() -> Component.literal(
                        "You're not in a player-run civ yet - try /selneto help start."), false);
            }
        }
        return 1;
    }
}
