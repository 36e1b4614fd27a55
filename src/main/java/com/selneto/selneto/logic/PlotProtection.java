/*
 * Routes a player's block place, break and right-click through one check: the block's chunk and
 * the player's dimension find the civilization plot there, the PlotService rule matching the act
 * decides, and a refusal cancels the event and sends a localized message. Non-player actors and
 * unplotted chunks pass untouched. The payment block is exempt from the use check.
 */
package com.selneto.selneto.logic;

import com.selneto.selneto.block.PaymentBlock;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.PlotLookup;
import com.selneto.selneto.data.PlotService;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Plot protection: a player's block place, break and use on a plot go through PlotService's rules
 * for that plot; a refusal cancels the act and tells the player. Wilderness is open.
 */
public final class PlotProtection {
    /**
     * Act picks both the PlotService rule and the refusal message in check's two switch
     * expressions, so a new value needs a case in each.
     */
    private enum Act { PLACE, BREAK, USE }

    private PlotProtection() {
    }

    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        check(event, event.getEntity(), event.getPos(), Act.PLACE);
    }

    public static void onBreak(BlockEvent.BreakEvent event) {
        check(event, event.getPlayer(), event.getPos(), Act.BREAK);
    }

    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // The payment block is where outsiders buy their access, so it stays usable.
        if (event.getLevel().getBlockState(event.getPos()).getBlock() instanceof PaymentBlock) {
            return;
        }
        check(event, event.getEntity(), event.getPos(), Act.USE);
    }

    /**
     * Events from anything other than a ServerPlayer, such as a non-player placing a block, return
     * without cancelling.
     */
    private static void check(ICancellableEvent event, Entity entity, BlockPos pos, Act act) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        CivSavedData data = CivSavedData.get(player.getServer());
        // Block coordinates map to chunk coordinates by dividing by 16 and rounding down, e.g.
        // block x 35 gives chunk x 2 and block x -1 gives chunk x -1.
        ChunkPos chunk = new ChunkPos(pos);
        PlotLookup lookup = PlotService.getPlotAnyCivilization(data,
                player.level().dimension().location().toString(), chunk.x, chunk.z);
        if (lookup == null) {
            return;
        }
        // Bypass is not a shortcut here; it is handed to each rule, which decides what it means.
        boolean bypass = SelneToUtil.isBypass(player);
        boolean allowed = switch (act) {
            case PLACE -> PlotService.canBuildOnPlot(data, lookup.civilizationId(), lookup.plot(), player.getUUID(), bypass);
            case BREAK -> PlotService.canBreakOnPlot(data, lookup.civilizationId(), lookup.plot(), player.getUUID(), bypass);
            // Only the use rule also receives the level's current game time.
            case USE -> PlotService.canInteractOnPlot(data, lookup.civilizationId(), lookup.plot(), player.getUUID(), bypass,
                    player.serverLevel().getGameTime());
        };
        if (allowed) {
            return;
        }
        // The event is cancelled before the message is built, so the act stays blocked even if
        // building the message fails.
        event.setCanceled(true);
        // The land class enum name is lower-cased with the root locale for the message, so the
        // text does not change with the server's locale.
        String landClass = lookup.plot().landClass().name().toLowerCase(Locale.ROOT);
        String civName = SelneToUtil.civilizationDisplayName(data, lookup.civilizationId());
        Component message = switch (act) {
            case PLACE -> SelneToLang.buildPlaceForeign(landClass, civName);
            case BREAK -> SelneToLang.buildBreakForeign(landClass, civName);
            // Use has no dedicated message; it reuses the generic denial with a phrase built from
            // the land class and civilization name.
            case USE -> SelneToLang.denyGeneric(landClass + " land of " + civName);
        };
        player.sendSystemMessage(message);
    }
}
