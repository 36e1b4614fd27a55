/*
 * Builds the /selneto Brigadier tree. It runs the civilization and item-catalog handlers itself
 * and passes the help, XP bar, land, ration-menu and admin info branches to other classes. Each
 * handler in this class checks its preconditions in a fixed order and stops at the first one that
 * fails: it calls sendFailure and returns 0. On success it sends a message and returns 1. The civ
 * handlers read and change the server's CivSavedData. resolveCivilizationId, civDisplay and
 * playerNameOrShortId are public so code outside this class can use the same lookups.
 */
package com.selneto.selneto.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivService;
import com.selneto.selneto.data.CivicAttribute;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.data.LandClaimService;
import com.selneto.selneto.hub.RationDraftMenu;
import com.selneto.selneto.logic.ItemCatalogLoader;
import com.selneto.selneto.logic.SelneToLang;
import com.selneto.selneto.logic.SelneToUtil;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The {@code /selneto} command tree and the small lookups its handlers share.
 */
public final class SelneToCommands {
    /**
     * Static-only holder, never instantiated.
     */
    private SelneToCommands() {}

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The root literal is the mod id. greedyString arguments take the rest of the input, so
        // civ names with spaces reach the handlers whole, and each one ends its branch. The
        // requires on admin hides and refuses every admin subcommand for sources below gamemaster
        // level. A bare "catalog sync" passes a null namespace.
        dispatcher.register(Commands.literal(SelneToMod.MOD_ID)
                .then(Commands.literal("help")
                        .executes(ctx -> HelpCommands.showHelp(ctx.getSource(), null))
                        .then(Commands.argument("topic", StringArgumentType.greedyString())
                                .executes(ctx -> HelpCommands.showHelp(ctx.getSource(), StringArgumentType.getString(ctx, "topic")))))
                .then(Commands.literal("xpbar")
                        .executes(ctx -> XpBarCommands.toggle(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> XpBarCommands.setOn(ctx.getSource())))
                        .then(Commands.literal("off").executes(ctx -> XpBarCommands.setOff(ctx.getSource()))))
                .then(Commands.literal("civ")
                        .then(Commands.literal("found").then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> foundCivilization(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("join").then(Commands.argument("civ", StringArgumentType.greedyString())
                                .executes(ctx -> joinCivilization(ctx.getSource(), StringArgumentType.getString(ctx, "civ"))))))
                .then(Commands.literal("land").then(Commands.literal("gui").executes(ctx -> LandClaimService.openGui(ctx.getSource()))))
                .then(Commands.literal("hub").then(Commands.literal("ration").executes(ctx -> RationDraftMenu.open(ctx.getSource()))))
                .then(Commands.literal("admin")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("player").then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> AdminCommands.playerInfo(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("civ").then(Commands.argument("civ", StringArgumentType.greedyString())
                                .executes(ctx -> AdminCommands.civInfo(ctx.getSource(), StringArgumentType.getString(ctx, "civ")))))
                        .then(Commands.literal("reload").executes(ctx -> AdminCommands.reloadConfig(ctx.getSource())))
                        .then(Commands.literal("save").executes(ctx -> AdminCommands.forceSave(ctx.getSource())))
                        .then(Commands.literal("export").executes(ctx -> AdminCommands.exportCivs(ctx.getSource())))
                        .then(Commands.literal("catalog")
                                .then(Commands.literal("rebuild").executes(ctx -> rebuildCatalog(ctx.getSource())))
                                .then(Commands.literal("sync")
                                        .executes(ctx -> syncCatalog(ctx.getSource(), null))
                                        .then(Commands.argument("namespace", StringArgumentType.word())
                                                .executes(ctx -> syncCatalog(ctx.getSource(), StringArgumentType.getString(ctx, "namespace"))))))));
    }

    /** Founds a civ led by the player; only players on the founder allowlist may. */
    private static int foundCivilization(CommandSourceStack source, String name) throws CommandSyntaxException {
        // Throws CommandSyntaxException for a source that is not a player, such as the console.
        // Brigadier reports it, and the handler returns no count.
        ServerPlayer player = source.getPlayerOrException();
        // The allowlist is checked before any saved data is read, so a refused player changes
        // nothing. The hint names the allowlist file the player must be added to.
        if (!SelneToConfig.isFounderApproved(player.getGameProfile().getName())) {
            source.sendFailure(SelneToLang.playerDefaultFounderHint(SelneToConfig.founderApprovalsFilePath()));
            return 0;
        }
        CivSavedData data = CivSavedData.get(source.getServer());
        // The id returned here is used only for the leader check below.
        String current = data.getOrAssignCivilization(player.getUUID());
        if (data.isLeader(current, player.getUUID())) {
            // Founding moves the founder, which would leave the civ they lead without a leader.
            source.sendFailure(Component.literal("You lead " + civDisplay(data, current)
                    + "; a leader cannot found another civilization."));
            return 0;
        }
        CivilizationRecord civ = data.createCivilization(name, player.getUUID(), player.getGameProfile().getName());
        if (civ == null) {
            // createCivilization refuses a name that gives no id, or whose id is taken.
            source.sendFailure(CivService.normalizeCivId(name) == null ? SelneToLang.civNameEmpty() : SelneToLang.civNameExists());
            return 0;
        }
        // The false flag keeps the message with the sender and does not broadcast it to operators.
        source.sendSuccess(() -> Component.literal("Founded " + civ.displayName() + " [" + civ.id() + "]; you lead it."), false);
        return 1;
    }

    /** Joins a civ at once when its membership policy is Open; other policies are refused. */
    private static int joinCivilization(CommandSourceStack source, String civRaw) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CivSavedData data = CivSavedData.get(source.getServer());
        // Accepts an id or a display name in any case; null means no civ matched.
        String civId = resolveCivilizationId(data, civRaw);
        if (civId == null) {
            source.sendFailure(SelneToLang.civNotFound(civRaw));
            return 0;
        }
        // Membership is tested before the policy, so a member of a closed civ still gets the
        // "already joined" message.
        if (data.isCivilizationMember(civId, player.getUUID())) {
            source.sendFailure(SelneToLang.civJoinAlready());
            return 0;
        }
        CivicAttribute membership = data.civicAttribute(civId, AttributeCategory.MEMBERSHIP);
        // Only OPEN lets a player in directly; every other policy value is refused with its
        // display name.
        if (membership != CivicAttribute.OPEN) {
            source.sendFailure(Component.literal(civDisplay(data, civId) + " is not open to join (Membership: "
                    + membership.displayName() + ")."));
            return 0;
        }
        // The saved data can still refuse the join after these checks; the player then gets a
        // generic failure.
        if (!data.joinCivilization(player.getUUID(), civId, player.getGameProfile().getName())) {
            source.sendFailure(SelneToLang.civJoinFailed());
            return 0;
        }
        source.sendSuccess(() -> Component.literal("You joined " + civDisplay(data, civId) + "."), false);
        return 1;
    }

    private static int rebuildCatalog(CommandSourceStack source) {
        ItemCatalogLoader.CatalogRebuildResult result = ItemCatalogLoader.rebuildCatalog();
        // A non-null error marks a failed rebuild; the file path is reported in both the failure
        // and the success message.
        if (result.error() != null) {
            source.sendFailure(Component.literal("Catalog rebuild failed (" + result.file() + "): " + result.error()));
            return 0;
        }
        // true also broadcasts the result to other operators, unlike the player-facing civ
        // messages.
        source.sendSuccess(() -> Component.literal("Item catalog rebuilt: " + result.writtenEntries()
                + " entries written to " + result.file()), true);
        return 1;
    }

    private static int syncCatalog(CommandSourceStack source, @Nullable String namespace) {
        ItemCatalogLoader.CatalogSyncResult result = ItemCatalogLoader.syncMissingEntries(namespace);
        // A null result means the catalog file did not parse, so nothing was synced and the counts
        // are unavailable.
        if (result == null) {
            source.sendFailure(Component.literal("Catalog sync skipped: the item catalog does not parse; fix it or rebuild it (see the log)"));
            return 0;
        }
        // A null namespace is reported as all namespaces; the four counts and the file come
        // straight from the sync result.
        source.sendSuccess(() -> Component.literal("Item catalog synced (" + (namespace == null ? "all namespaces" : namespace)
                + "): " + result.scannedItems() + " items scanned, " + result.existingEntries() + " already listed, "
                + result.addedEntries() + " added, " + result.uncategorisedSkipped() + " uncategorised skipped ("
                + result.file() + ")"), true);
        return 1;
    }

    // ---- Shared lookups ----

    /** The civ's display name (SelneToUtil.civilizationDisplayName); callers pass ids of existing civs. */
    public static String civDisplay(CivSavedData data, String civId) {
        // Delegates to SelneToUtil so every command formats civ names the same way.
        return SelneToUtil.civilizationDisplayName(data, civId);
    }

    /** A civ id from an id, a name that normalizes to an id, or a display name (any case); null if none. */
    @Nullable
    public static String resolveCivilizationId(CivSavedData data, String raw) {
        // Trimming first lets " Foo " match; the exact lookup runs before the slower scan over
        // every civ.
        String trimmed = raw.trim();
        CivilizationRecord civ = data.getCivilization(trimmed);
        if (civ != null) {
            return civ.id();
        }
        // Case-insensitive fallback that returns the first match in map iteration order. If two
        // display names differ only in case, that order decides which id comes back.
        for (CivilizationRecord candidate : data.civilizations().values()) {
            if (candidate.displayName().equalsIgnoreCase(trimmed)) {
                return candidate.id();
            }
        }
        return null;
    }

    /** The player's name if online or known to the profile cache, else the first 8 characters of the UUID. */
    public static String playerNameOrShortId(CommandSourceStack source, UUID playerId) {
        // An online player is checked first, because the profile cache may not know every player.
        ServerPlayer online = source.getServer().getPlayerList().getPlayer(playerId);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        // UUID.toString is always 36 characters, so substring(0, 8) cannot fail; for example,
        // 123e4567-e89b-12d3-a456-426614174000 gives "123e4567".
        return source.getServer().getProfileCache().get(playerId).map(GameProfile::getName)
                .orElse(playerId.toString().substring(0, 8));
    }
}
