package com.selneto.selneto;

import com.selneto.selneto.config.SelneToConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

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
        container.registerConfig(ModConfig.Type.COMMON, SelneToConfig.SPEC, "selneto-common.toml");
        // Rule files and the item catalog are read once the config is loaded, writing any missing
        // template.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent event) -> SelneToConfig.loadRuleFiles());
        LOGGER.info("SelneTo constructed");
    }
}
