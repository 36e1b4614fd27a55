/*
 * Binds three menu types to their screen classes when the client fires menu-screen registration,
 * so opening any of these menus on the client shows the matching custom screen; it is subscribed
 * only on the client side.
 */
package com.selneto.selneto.client;

import com.selneto.selneto.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "selneto", value = Dist.CLIENT)
public final class SelneToClientEvents {

    private SelneToClientEvents() {}

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // Each register call maps a registered menu type to a factory that receives the menu, the
        // player inventory and the title, so a menu type left out here has no screen on the
        // client.
        event.register(ModMenus.HUB_DEPOSIT.get(),
                (menu, playerInventory, title) -> new HubDepositScreen(menu, playerInventory, title));
        event.register(ModMenus.RATION_DRAFT.get(),
                (menu, playerInventory, title) -> new RationDraftScreen(menu, playerInventory, title));
        event.register(ModMenus.WAR_CHEST.get(),
                (menu, playerInventory, title) -> new WarChestScreen(menu, playerInventory, title));
    }
}
