// Stand-in for Minecraft: a registered kind of menu, able to create its client copy. Written from the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    /** The client works on the server's menu object, so the supplier is not kept. */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {}

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
