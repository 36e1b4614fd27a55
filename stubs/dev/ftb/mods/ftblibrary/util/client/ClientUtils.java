// Stand-in for FTB Library: client helpers (the open FTB GUI). Written from the mod's calls.
package dev.ftb.mods.ftblibrary.util.client;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public final class ClientUtils {
    private ClientUtils() {}

    /** The open FTB GUI if it is of the given class, else null. */
    @Nullable
    public static <T> T getCurrentGuiAs(Class<T> clazz) {
        if (Minecraft.getInstance().screen instanceof ScreenWrapper wrapper && clazz.isInstance(wrapper.getGui())) {
            return clazz.cast(wrapper.getGui());
        }
        return null;
    }
}
