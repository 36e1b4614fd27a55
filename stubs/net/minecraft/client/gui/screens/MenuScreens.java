// Stand-in for Minecraft: menu type -> screen factory table (filled through RegisterMenuScreensEvent). Written from the mod's calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory playerInventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.put(type, constructor) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    public static boolean hasScreen(MenuType<?> type) { return SCREENS.containsKey(type); }

    /** Builds the registered screen for the menu's type, or null if none is registered. */
    @SuppressWarnings("unchecked")
    @Nullable
    public static Screen create(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> constructor;
        try {
            constructor = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(menu.getType());
        } catch (UnsupportedOperationException e) {
            return null;
        }
        // The screen is returned, not opened; Minecraft's MenuScreens.create opens the screen
        // itself and only logs a warning when no factory is registered.
        return constructor == null ? null : constructor.create(menu, playerInventory, title);
    }
}
