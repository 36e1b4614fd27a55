// Stand-in for Minecraft: the client's player; shares inventory and hands with the server player it stands for. Written from the mod's calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }

    /** The server player this client player stands for (same JVM). */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    /**
     * Unlike Minecraft, this is the server player's own inventory, not a client copy.
     */
    @Override
    public Inventory getInventory() { return serverPlayer.getInventory(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) { return serverPlayer.getItemInHand(hand); }

    @Override
    public boolean isShiftKeyDown() { return serverPlayer.isShiftKeyDown(); }

    /** Closes the open container on both sides, as the close packet would. */
    @Override
    public void closeContainer() {
        if (serverPlayer.containerMenu != serverPlayer.inventoryMenu) serverPlayer.closeContainer();
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
