package com.selneto.selneto;

import com.selneto.selneto.command.SelneToCommands;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.NpcVillageManager;
import com.selneto.selneto.hud.XpBarService;
import com.selneto.selneto.logic.CraftingResultHandler;
import com.selneto.selneto.logic.PlotProtection;
import com.selneto.selneto.panel.DemandBoardService;
import com.selneto.selneto.network.SelneToPayloads;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point. NeoForge constructs it once with the mod event bus and its container; it
 * registers the mod's blocks, menus, config and payloads there, and its game-bus listeners.
 */
@Mod(SelneToMod.MOD_ID)
public final class SelneToMod {
    public static final String MOD_ID = "selneto";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public SelneToMod(IEventBus modEventBus, ModContainer container) {
        // Deferred registers must be attached while the mod is constructed, before the registry
        // events fire.
        ModBlocks.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        modEventBus.addListener(SelneToPayloads::register);
        container.registerConfig(ModConfig.Type.COMMON, SelneToConfig.SPEC, "selneto-common.toml");
        // Rule files and the item catalog are read once the config is loaded, writing any missing
        // template.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent event) -> SelneToConfig.loadRuleFiles());
        // NPC villages: found as chunks load, bought out by right-clicking a villager with diamonds in hand.
        NeoForge.EVENT_BUS.addListener((ChunkEvent.Load event) -> {
            // Only server levels and full LevelChunks are handled. Client-side loads and chunks
            // still being generated are skipped.
            if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
                NpcVillageManager.onChunkLoad(level.getServer(), level, chunk);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> {
            // The event is cancelled only when a buyout took place. The SUCCESS result then stands
            // in for the villager's normal interaction.
            if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof AbstractVillager villager
                    && NpcVillageManager.handleVillagerBuyout(player, villager)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        });
        NeoForge.EVENT_BUS.addListener(SelneToCommands::register);
        // A new player starts in the default civ. The XP bar: shown on login when the player enabled it,
        // hidden on logout.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                CivSavedData data = CivSavedData.get(player.getServer());
                // The civ is assigned before the XP bar reads the saved data, so the bar always
                // has a civ to show.
                data.getOrAssignCivilization(player.getUUID());
                XpBarService.handleLogin(player, data);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                XpBarService.handleLogout(player);
            }
        });
        // Crafting limits: a denied crafting result is taken back, an allowed one counted.
        NeoForge.EVENT_BUS.addListener(CraftingResultHandler::onItemCrafted);
        // Plot protection: placing, breaking and using blocks on claimed land.
        NeoForge.EVENT_BUS.addListener(PlotProtection::onPlace);
        NeoForge.EVENT_BUS.addListener(PlotProtection::onBreak);
        NeoForge.EVENT_BUS.addListener(PlotProtection::onUse);
        // Each server tick: village claims re-fitted every refresh interval, XP bars refreshed once a
        // second, demands and contests resolved as time passes. Player kills count in civil wars.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            MinecraftServer server = event.getServer();
            // Overworld game time is the single clock for refreshes, whatever dimension players
            // are in.
            NpcVillageManager.tickRefresh(server, server.overworld().getGameTime());
            // Every 20 ticks, which is once a second at the normal 20 ticks per second.
            if (server.getTickCount() % 20 == 0) {
                CivSavedData data = CivSavedData.get(server);
                server.getPlayerList().getPlayers().forEach(player -> XpBarService.tickRefresh(player, data));
            }
            // Demands and contests are checked every tick, not just on the once-a-second pass.
            DemandBoardService.tick(server);
        });
        NeoForge.EVENT_BUS.addListener(DemandBoardService::onDeath);
        LOGGER.info("SelneTo constructed");
    }
}
