// Stand-in for Minecraft: a player (profile, inventory, hands, open menu). Written from the mod's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public String getScoreboardName() { return gameProfile.getName(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    /**
     * Always false here, even for level 0, unlike the game, where a player passes whenever its
     * permission level is at least the one asked for.
     */
    public boolean hasPermissions(int level) { return false; }

    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }

    public void closeContainer() { containerMenu = inventoryMenu; }

    public boolean hasContainerOpen() { return containerMenu != inventoryMenu; }
}
