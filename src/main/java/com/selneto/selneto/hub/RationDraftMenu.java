package com.selneto.selneto.hub;

import com.selneto.selneto.GridMenu;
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
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Where the leader or a distribution manager drafts the civ's ration table: one stack per rationed
 * item, its count the daily ration per member. Closing saves the table (an empty draft clears it)
 * and gives the stacks back.
 */
public class RationDraftMenu extends GridMenu {
    public static final int DRAFT_SLOTS = 27;

    @Nullable
    private final String civId;

    public RationDraftMenu(int containerId, Inventory playerInventory) {
        // This constructor has no civ, so closing it saves no table.
        this(containerId, playerInventory, null);
    }

    /** civId is the civ whose table is saved on close; null on the client. */
    public RationDraftMenu(int containerId, Inventory playerInventory, @Nullable String civId) {
        super(ModMenus.RATION_DRAFT.get(), containerId, new SimpleContainer(DRAFT_SLOTS), playerInventory, 8, 18, 84);
        this.civId = civId;
    }

    /** /selneto hub ration: opens the draft for the leader or a distribution manager of the player's civ. */
    public static int open(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CivSavedData data = CivSavedData.get(source.getServer());
        String civId = data.getOrAssignCivilization(player.getUUID());
        // Anyone other than the leader needs the distribution_manager custom role in their own
        // civ.
        if (!data.isLeader(civId, player.getUUID())
                && !data.hasCustomRolePermission(civId, player.getUUID(), "distribution_manager")) {
            source.sendFailure(SelneToLang.hubAllowanceManageDenied());
            return 0;
        }
        CivilizationRecord civ = data.getCivilization(civId);
        if (civ != null && !civ.rationTable().isEmpty()) {
            // Closing replaces the table, so the one in force is shown first.
            player.sendSystemMessage(Component.literal("Current ration table (item=count per day): "
                    + civ.rationTable() + ". Closing this draft replaces it."));
        }
        // The civ id is fixed when the menu opens. The table is saved for that civ, even if the
        // player's civ changes before closing.
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new RationDraftMenu(id, inventory, civId),
                SelneToLang.screenRationEditor()));
        return 1;
    }

    @Override
    protected void closed(ServerPlayer player) {
        // Without a civ nothing is saved.
        if (civId == null) {
            return;
        }
        CivSavedData data = CivSavedData.get(player.getServer());
        CivilizationRecord civ = data.getCivilization(civId);
        // If the civ no longer exists, nothing is saved, but the stacks are still handed back
        // below.
        if (civ != null) {
            Map<String, Long> table = civ.rationTable();
            // The table is cleared first, so items left out of the draft lose their ration and an
            // empty draft leaves an empty table.
            table.clear();
            for (int i = 0; i < DRAFT_SLOTS; i++) {
                ItemStack stack = grid.getItem(i);
                if (!stack.isEmpty()) {
                    // Rations are keyed by item id only, and stacks of the same item add up: 16
                    // and 10 give a ration of 26.
                    table.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), (long) stack.getCount(), Long::sum);
                }
            }
            data.setDirty();
            player.sendSystemMessage(Component.translatable("selneto."
                    + (table.isEmpty() ? SelneToLang.HUB_RATION_CLEARED : SelneToLang.HUB_RATION_SET)));
        }
        // This must run after the table is read, since getItem leaves the stacks in the grid and
        // this hands them back.
        clearContainer(player, grid);
    }
}
