package com.selneto.selneto.logic;

import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.data.NpcVillageManager;
import com.selneto.selneto.data.NpcVillageRecord;
import com.selneto.selneto.data.PlayerRecord;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Small shared helpers: honour credits (stored as cents), display names and the admin bypass.
 */
public final class SelneToUtil {
    /** Tool material tiers a profession may be required to reach before using a tool. */
    public enum ToolTier {
        NONE,
        WOOD,
        GOLD,
        STONE,
        IRON,
        DIAMOND,
        NETHERITE,
        UNKNOWN
    }

    private SelneToUtil() {}

    /** Formats honour cents as credits with two decimals, e.g. 150 -> "1.50". */
    public static String formatCredits(long cents) {
        String sign = cents < 0 ? "-" : "";
        // -205 gives "-2.05" and 7 gives "0.07". The sign is added once, in front of the
        // whole-credit part.
        long abs = Math.abs(cents);
        return sign + (abs / 100) + "." + String.format(Locale.ROOT, "%02d", abs % 100);
    }

    /** Credits to cents, rounded to the nearest cent. */
    public static long creditsToCents(double credits) {
        // Rounds half up, so 1.237 credits gives 124 cents.
        return Math.round(credits * 100.0D);
    }

    /** "EXPLOSIVES_EXPERT" -> "Explosives Expert". */
    public static String displayProfession(@Nullable Profession profession) {
        if (profession == null) return "None";
        StringBuilder sb = new StringBuilder();
        for (String part : profession.name().toLowerCase(Locale.ROOT).split("_")) {
            // Guards against empty pieces that a doubled or edge '_' would leave.
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    public static int xpForProfession(PlayerRecord record, Profession profession) {
        return record.professionXp(profession);
    }

    /** Online name of the player, else the first eight characters of the UUID. */
    public static String playerDisplayName(@Nullable ServerPlayer viewer, @Nullable UUID playerId) {
        if (playerId == null) return "-";
        // With no viewer there is no server to ask, so the short id is used.
        MinecraftServer server = viewer == null ? null : viewer.getServer();
        if (server != null) {
            ServerPlayer online = server.getPlayerList().getPlayer(playerId);
            if (online != null) return online.getGameProfile().getName();
        }
        // The first eight characters are the first hex group of the UUID.
        return playerId.toString().substring(0, 8);
    }

    public static String civilizationDisplayName(CivSavedData data, @Nullable String civId) {
        if (civId == null) return "-";
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ == null) {
            // An NPC village holds its land under its own id and has no civ record.
            NpcVillageRecord village = NpcVillageManager.getVillage(civId);
            // Not a civ and not a known village: the raw id is shown.
            return village != null ? village.displayName() : civId;
        }
        String name = civ.displayName();
        // A blank display name falls back to the record's id.
        return name == null || name.isBlank() ? civ.id() : name;
    }

    /** Operators (permission level 2) bypass profession and civ limits. */
    public static boolean isBypass(@Nullable ServerPlayer player) {
        return player != null && player.hasPermissions(Commands.LEVEL_GAMEMASTERS);
    }
}
