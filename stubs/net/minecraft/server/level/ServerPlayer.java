// Stand-in for Minecraft: a player on the server; chat to it is printed on the console. Written from the mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.client.main.ConsoleClient;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Menus open and close through the console client instead of sending packets over a connection.
 */
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    @Override
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getPermissionLevel(), getName().getString(), server, this);
    }

    /** Printed as {@code [to <name>] <text>}, one line per line of text. */
    @Override
    public void sendSystemMessage(Component message) {
        for (String line : message.getString().split("\n", -1)) System.out.println("[to " + getScoreboardName() + "] " + line);
    }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** Creates the menu, makes it the open one and shows it on the console's client. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        ConsoleClient.onMenuOpened(this, menu, provider.getDisplayName());
        return OptionalInt.of(id);
    }

    @Override
    public void closeContainer() {
        ConsoleClient.onMenuClosed(this);
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Position, selected slot and inventory, for run/world/playerdata/<uuid>.dat. */
    public void addAdditionalSaveData(CompoundTag tag) {
        // Vanilla writes position as a Pos list in the entity's common save data, not as X, Y and
        // Z here, and a vanilla player's save holds far more than these fields.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putInt("SelectedItemSlot", getInventory().selected);
        ListTag items = new ListTag();
        Inventory inventory = getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            items.add(stack.save(server.registryAccess(), entry));
        }
        tag.put("Inventory", items);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("X")) setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        getInventory().selected = tag.getInt("SelectedItemSlot");
        Inventory inventory = getInventory();
        for (Tag t : tag.getList("Inventory", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            inventory.setItem(entry.getByte("Slot") & 255, ItemStack.parseOptional(server.registryAccess(), entry));
        }
    }
}
