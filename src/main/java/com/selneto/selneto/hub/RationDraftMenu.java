package com.selneto.selneto.hub;

import com.selneto.selneto.ModMenus;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.logic.SelneToLang;

import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Where the leader or a distribution manager drafts the civ's ration table: one stack per rationed
 * item, its count the daily ration per member. Closing saves the table (an empty draft clears it)
 * and gives the stacks back.
 */
public class RationDraftMenu extends AbstractContainerMenu {
    public static final int DRAFT_SLOTS = 27;

    private final SimpleContainer draft = new SimpleContainer(DRAFT_SLOTS);
    @Nullable
    private final String civId;

    public RationDraftMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null);
    }

    /** civId is the civ whose table is saved on close; null on the client. */
    public RationDraftMenu(int containerId, Inventory playerInventory, @Nullable String civId) {
        super(ModMenus.RATION_DRAFT.get(), containerId);
        this.civId = civId;
        for (int i = 0; i < DRAFT_SLOTS; i++) {
            addSlot(new Slot(draft, i, 8 + 18 * (i % 9), 18 + 18 * (i / 9)));
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(playerInventory, i, 8 + 18 * (i % 9), 66 + 18 * (i / 9)));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(playerInventory, i, 8 + 18 * i, 142));
        }
    }

    /** /selneto hub ration: opens the draft for the leader or a distribution manager of the player's civ. */
    public static int open(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CivSavedData data = CivSavedData.get(source.getServer());
        String civId = data.getOrAssignCivilization(player.getUUID());
        if (!data.isLeader(civId, player.getUUID())
                && !data.hasCustomRolePermission(civId, player.getUUID(), "distribution_manager")) {
            source.sendFailure(SelneToLang.hubAllowanceManageDenied());
            return 0;
        }
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new RationDraftMenu(id, inventory, civId),
                SelneToLang.screenRationEditor()));
        return 1;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < DRAFT_SLOTS
                ? moveItemStackTo(stack, DRAFT_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, DRAFT_SLOTS, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (civId == null || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        CivSavedData data = CivSavedData.get(serverPlayer.getServer());
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ != null) {
            Map<String, Long> table = civ.rationTable();
            table.clear();
            for (ItemStack stack : draft.getItems()) {
                if (!stack.isEmpty()) {
                    table.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), (long) stack.getCount(), Long::sum);
                }
            }
            data.setDirty();
            serverPlayer.sendSystemMessage(Component.translatable("selneto."
                    + (table.isEmpty() ? SelneToLang.HUB_RATION_CLEARED : SelneToLang.HUB_RATION_SET)));
        }
        clearContainer(player, draft);
    }
}
