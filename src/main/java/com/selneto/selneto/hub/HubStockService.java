package com.selneto.selneto.hub;

import com.selneto.selneto.config.HubConfig;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivicAttribute;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.data.HubService;
import com.selneto.selneto.data.PlayerRecord;
import com.selneto.selneto.logic.ItemCatalogEntry;
import com.selneto.selneto.logic.ItemCatalogLoader;
import com.selneto.selneto.logic.SelneToLang;
import com.selneto.selneto.network.SelneToPayloads;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The hub's stock as a member sees it (HubStockSnapshot), their daily allowance and withdrawals.
 * Each item taken costs honour: its catalog honour times HubConfig.hubWithdrawCreditPenaltyRatio().
 */
public final class HubStockService {
    private HubStockService() {}

    /** Sends the player the snapshot of their civ's hub; the client opens or refreshes a stock screen. */
    public static void sendSnapshot(ServerPlayer player) {
        CivSavedData data = CivSavedData.get(player.getServer());
        String civId = data.getOrAssignCivilization(player.getUUID());
        PacketDistributor.sendToPlayer(player, new SelneToPayloads.HubStockSnapshotPayload(snapshot(data, civId, player.getUUID())));
    }

    public static HubStockSnapshot snapshot(CivSavedData data, String civId, UUID playerId) {
        CivilizationRecord civ = data.getOrCreateCivilization(civId);
        Map<String, Long> contributed = data.getOrCreatePlayer(playerId).contributions(civ.id());
        // A TreeMap keeps the snapshot sorted by item id.
        Map<String, HubStockSnapshot.StockInfo> stock = new TreeMap<>();
        for (String itemId : civ.hubStock().keySet()) {
            long allowance = dailyAllowance(data, civ, playerId, itemId);
            stock.put(itemId, new HubStockSnapshot.StockInfo(civ.availableHubStock(itemId), contributed.getOrDefault(itemId, 0L),
                    allowance, maxWithdrawable(data, civ, playerId, itemId, allowance)));
        }
        return new HubStockSnapshot(civ.id(), data.civicAttribute(civ.id(), AttributeCategory.RESOURCE).displayName(), stock);
    }

    /**
     * How many of the item the member may take per day, by the civ's RESOURCE attribute, times
     * HubConfig.defaultPersonalWithdrawRatio() and rounded down. Contribution Share: what they
     * deposited of it; Equal Share: the members' deposits of it shared out equally.
     */
    public static long dailyAllowance(CivSavedData data, CivilizationRecord civ, UUID playerId, String itemId) {
        double ratio = HubConfig.defaultPersonalWithdrawRatio();
        CivicAttribute mode = data.civicAttribute(civ.id(), AttributeCategory.RESOURCE);
        // Under Rationed the withdraw ratio does not apply.
        if (mode == CivicAttribute.RATIONED) {
            // Rationed: the civ's ration table, per member; items not on it get nothing.
            return civ.rationTable().getOrDefault(itemId, 0L);
        }
        if (mode == CivicAttribute.EQUAL_SHARE) {
            return equalShare(data, civ, itemId, ratio);
        }
        // Contribution Share: 10 deposited at ratio 0.5 gives 5. The cast rounds down, so 3 at 0.5
        // gives 1.
        return (long) (data.getOrCreatePlayer(playerId).contributions(civ.id()).getOrDefault(itemId, 0L) * ratio);
    }

    private static long equalShare(CivSavedData data, CivilizationRecord civ, String itemId, double ratio) {
        List<UUID> members = data.civilizationMembersSorted(civ.id());
        long total = 0L;
        for (UUID member : members) {
            total += data.getOrCreatePlayer(member).contributions(civ.id()).getOrDefault(itemId, 0L);
        }
        // Equal Share: deposits of 7 and 3 among 3 members at ratio 0.5 give 10 * 0.5 / 3 = 1.67,
        // so 1. With no members the result is 0 rather than a division by zero.
        return members.isEmpty() ? 0L : (long) (total * ratio / members.size());
    }

    /** What the member may still take today: bound by the free stock, the allowance left and their honour. */
    public static long maxWithdrawable(CivSavedData data, CivilizationRecord civ, UUID playerId, String itemId) {
        return maxWithdrawable(data, civ, playerId, itemId, dailyAllowance(data, civ, playerId, itemId));
    }

    private static long maxWithdrawable(CivSavedData data, CivilizationRecord civ, UUID playerId, String itemId, long allowance) {
        PlayerRecord record = data.getOrCreatePlayer(playerId);
        // The allowance left can go negative if today's withdrawals exceed a lowered allowance.
        // The final max(0, ...) clamps it.
        long max = Math.min(civ.availableHubStock(itemId), allowance - record.hubWithdrawnToday(itemId));
        long cost = honourCostPerItem(itemId);
        if (cost > 0L) {
            // Honour caps the count: 250 honour at a cost of 100 per item allows 2. A cost of 0
            // sets no honour cap.
            max = Math.min(max, record.honour(civ.id()) / cost);
        }
        return Math.max(0L, max);
    }

    private static long honourCostPerItem(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        ItemCatalogEntry entry = id == null ? null : ItemCatalogLoader.load().get(id);
        // The cost is rounded to the nearest whole unit. Ids that do not parse or have no catalog
        // entry cost nothing.
        return entry == null ? 0L : Math.round(entry.honourCents() * HubConfig.hubWithdrawCreditPenaltyRatio());
    }

    /**
     * The HubWithdrawPayload: a member of the civ takes count of the item (0 = as many as allowed),
     * cut to what they may take; then they get a fresh snapshot.
     */
    public static void withdraw(ServerPlayer player, String civIdRaw, String itemId, int count) {
        CivSavedData data = CivSavedData.get(player.getServer());
        UUID playerId = player.getUUID();
        CivilizationRecord civ = data.getCivilization(civIdRaw);
        if (civ == null || !data.isCivilizationMember(civ.id(), playerId)) {
            player.sendSystemMessage(SelneToLang.hubWithdrawForeignDenied());
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        // An unparseable or unregistered id resolves to AIR, which ends in the no-stock message.
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        long max = maxWithdrawable(data, civ, playerId, itemId);
        // A count of 0 or less asks for the maximum. Larger requests are cut down to it.
        long amount = count <= 0 ? max : Math.min(count, max);
        long cost = honourCostPerItem(itemId);
        PlayerRecord record = data.getOrCreatePlayer(playerId);
        // The notice is worked out before this withdrawal is recorded, so its "left" is the amount
        // before taking.
        Component ration = rationNotice(data, civ, playerId, itemId, count);
        if (item == Items.AIR || civ.availableHubStock(itemId) <= 0L) {
            player.sendSystemMessage(SelneToLang.hubWithdrawNoStock());
        } else if (amount <= 0L && record.honour(civ.id()) < cost) {
            player.sendSystemMessage(SelneToLang.hubWithdrawNoHonour());
        } else if (amount <= 0L || !HubService.tryWithdrawFromHub(data, civ.id(), id, amount)) {
            player.sendSystemMessage(ration != null ? ration
                    : Component.literal("You have no daily allowance left for " + itemId + "."));
        } else {
            if (ration != null) {
                player.sendSystemMessage(ration);
            }
            record.recordHubWithdraw(itemId, amount);
            // Honour falls by count times cost: 3 items at 100 remove 300.
            record.addHonour(civ.id(), -amount * cost);
            // Items are handed out in stacks of at most the item's max size: 70 of a 64-stack item
            // arrive as 64 and 6.
            for (long left = amount; left > 0L; ) {
                int n = (int) Math.min(left, item.getDefaultMaxStackSize());
                player.getInventory().placeItemBackInInventory(new ItemStack(item, n));
                left -= n;
            }
            data.addAuditLog(civ.id(), player.getGameProfile().getName() + " withdrew " + amount + "x " + itemId,
                    SelneToConfig.MAX_AUDIT_LOGS.get());
            player.sendSystemMessage(SelneToLang.hubWithdrawSuccess((int) amount, itemId));
        }
        // A fresh snapshot is sent whatever the outcome, so the client screen shows the current
        // state.
        PacketDistributor.sendToPlayer(player, new SelneToPayloads.HubStockSnapshotPayload(snapshot(data, civ.id(), playerId)));
    }

    /**
     * Under Rationed: the notice for a request of count (0 = all allowed): not on the table, ration
     * used up, or cut to what is left of it. Null otherwise.
     */
    @Nullable
    static Component rationNotice(CivSavedData data, CivilizationRecord civ, UUID playerId, String itemId, int count) {
        if (data.civicAttribute(civ.id(), AttributeCategory.RESOURCE) != CivicAttribute.RATIONED) {
            return null;
        }
        Long ration = civ.rationTable().get(itemId);
        if (ration == null) {
            return SelneToLang.hubRationNoConfig();
        }
        long left = ration - data.getOrCreatePlayer(playerId).hubWithdrawnToday(itemId);
        if (left <= 0L) {
            return SelneToLang.hubRationExhausted();
        }
        // With a ration of 10 and 4 taken today, 6 are left. A request for 8 gets the limit notice
        // with 6. A request of 0 gets none, because 0 is never above what is left.
        return count > left ? SelneToLang.hubRationLimit(left) : null;
    }
}
