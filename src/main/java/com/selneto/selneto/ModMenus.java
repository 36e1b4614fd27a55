/*
 * Registers the three menu types under the mod id in one deferred register, which the mod
 * constructor hands to the mod event bus; the holders resolve only after that. Each type wraps a
 * two-argument menu constructor as its factory, with the default feature flags.
 */
package com.selneto.selneto;

import com.selneto.selneto.hub.HubDepositMenu;
import com.selneto.selneto.hub.RationDraftMenu;
import com.selneto.selneto.warchest.WarChestMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's container menu types. Each is created on the client side with the menu's
 * (containerId, playerInventory) constructor.
 */
public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, SelneToMod.MOD_ID);

    public static final DeferredHolder<MenuType<?>, MenuType<HubDepositMenu>> HUB_DEPOSIT =
            MENUS.register("hub_deposit", () -> new MenuType<>(HubDepositMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final DeferredHolder<MenuType<?>, MenuType<RationDraftMenu>> RATION_DRAFT =
            MENUS.register("ration_draft", () -> new MenuType<>(RationDraftMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final DeferredHolder<MenuType<?>, MenuType<WarChestMenu>> WAR_CHEST =
            MENUS.register("war_chest", () -> new MenuType<>(WarChestMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Only the static holders are used, so the class is never instantiated.
     */
    private ModMenus() {}
}
