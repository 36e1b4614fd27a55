/*
 * Runs the payment block on the server. It remembers which block each player opened, sends that
 * block's snapshot, lets managers change its mode, price, duration and currency, and sells timed
 * access to the plot under it. A buyer pays either honour from their own civ, credited to the
 * block civ's honour, or currency items from their inventory, added to that civ's hub stock. Every
 * screen payload acts on the position stored in OPENED, re-read from the world on each call, so
 * once the block is gone the action does nothing. zonePlot switches the community plot under a
 * placed or removed block to or from paid access.
 */
package com.selneto.selneto.payment;

import com.selneto.selneto.block.PaymentBlockEntity;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivilizationRecord;
import com.selneto.selneto.data.HubService;
import com.selneto.selneto.data.LandClaimService;
import com.selneto.selneto.data.LandClass;
import com.selneto.selneto.data.PlayerRecord;
import com.selneto.selneto.data.PlotLookup;
import com.selneto.selneto.data.PlotRecord;
import com.selneto.selneto.data.PlotService;
import com.selneto.selneto.logic.SelneToMessages;
import com.selneto.selneto.logic.SelneToUtil;
import com.selneto.selneto.network.SelneToPayloads;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server side of the payment block: builds the snapshot a player sees and applies the screen's
 * actions to the block that player opened last. Paid access lands on the plot under the block.
 */
public final class PaymentService {
    /**
     * Game ticks in one in-game day; durations in days become tick deadlines through this.
     */
    public static final long TICKS_PER_DAY = 24000L;
    /** Role permission that lets a non-leader manage the civ's payment blocks. */
    public static final String MANAGE_PERMISSION = "civilisation_land_manager";

    /** Player -> position of the payment block they opened last (payloads carry no position). */
    private static final Map<UUID, BlockPos> OPENED = new HashMap<>();

    /**
     * Static service only; never instantiated.
     */
    private PaymentService() {}

    /** Right-click: remembers the block and sends its snapshot, which opens the screen. */
    public static void open(ServerPlayer player, BlockPos pos) {
        // immutable() stores a position that later changes to a mutable BlockPos cannot alter.
        OPENED.put(player.getUUID(), pos.immutable());
        sendSnapshot(player);
    }

    /** Screen buttons: 1 buy, 2 toggle mode, 3/4 price -5/+5, 5/6 duration -1/+1 day. */
    public static void handleAction(ServerPlayer player, int actionId) {
        PaymentBlockEntity block = openedBlock(player);
        if (block == null) {
            return;
        }
        // Buying needs no permission; every other button first passes canManageOrDeny, and an
        // unknown id changes nothing.
        if (actionId == 1) {
            buy(player, block);
        } else if (canManageOrDeny(player, block)) {
            switch (actionId) {
                case 2 -> block.setUsesHonour(!block.usesHonour());
                // Price steps by 5 and duration by one day; only the increase of duration is
                // capped here, at 365 days, and decreases go to the block's setters as computed.
                case 3 -> block.setPrice(block.price() - 5);
                case 4 -> block.setPrice(block.price() + 5);
                case 5 -> block.setDurationDays(block.durationDays() - 1);
                case 6 -> block.setDurationDays(Math.min(365, block.durationDays() + 1));
                default -> { }
            }
        }
        // The snapshot is re-sent after every button, so the screen shows the result, or the
        // unchanged block after a refusal.
        sendSnapshot(player);
    }

    public static void setPrice(ServerPlayer player, int price) {
        PaymentBlockEntity block = openedBlock(player);
        if (block != null && canManageOrDeny(player, block)) {
            // The typed price goes to the block as sent once the player may manage it.
            block.setPrice(price);
        }
        sendSnapshot(player);
    }

    public static void setDuration(ServerPlayer player, int days) {
        PaymentBlockEntity block = openedBlock(player);
        if (block != null && canManageOrDeny(player, block)) {
            // Capped at 365 days, like the +1 day button.
            block.setDurationDays(Math.min(365, days));
        }
        sendSnapshot(player);
    }

    /** The held item's id becomes the currency and switches the block to item payment. */
    public static void setCurrency(ServerPlayer player, String itemId) {
        PaymentBlockEntity block = openedBlock(player);
        if (block != null && canManageOrDeny(player, block)) {
            // tryParse returns null for text that is not a valid resource location, so such an id
            // reaches setCurrencyItem as null.
            block.setCurrencyItem(ResourceLocation.tryParse(itemId));
        }
        sendSnapshot(player);
    }

    /**
     * A manager's payment block zones its civ's community plot as paid access, and the plot goes
     * back to community land when the block is removed; access can only be sold on such a plot.
     */
    public static void zonePlot(CivSavedData data, String dimension, BlockPos pos, String civId, boolean forSale) {
        // Shifting right by 4 turns block coordinates into chunk coordinates: x = 37 is chunk 2,
        // and x = -1 is chunk -1.
        PlotLookup lookup = PlotService.getPlotAnyCivilization(data, dimension, pos.getX() >> 4, pos.getZ() >> 4);
        LandClass from = forSale ? LandClass.COMMUNITY : LandClass.PAID_ACCESS;
        // Only a plot of the same civ in the expected class changes: placing turns COMMUNITY into
        // PAID_ACCESS, and removing turns PAID_ACCESS back into COMMUNITY; any other plot is left
        // as it is.
        if (lookup != null && lookup.civilizationId().equals(civId) && lookup.plot().landClass() == from) {
            lookup.plot().setLandClass(forSale ? LandClass.PAID_ACCESS : LandClass.COMMUNITY);
            data.setDirty();
        }
    }

    public static boolean canManage(CivSavedData data, @Nullable String civId, UUID playerId) {
        // A block with no civ can be managed by nobody.
        return civId != null && LandClaimService.canManageLandZoning(data, civId, playerId);
    }

    public static PaymentBlockSnapshot buildSnapshot(ServerPlayer player, PaymentBlockEntity block) {
        CivSavedData data = CivSavedData.get(player.getServer());
        UUID id = player.getUUID();
        String civId = block.civId();
        BlockPos pos = block.getBlockPos();
        PlotRecord plot = plotUnder(data, player, pos);
        long now = player.serverLevel().getGameTime();
        boolean access = plot != null && plot.hasPaidAccess(id, now);
        // Days left round up: 30000 ticks remaining gives (30000 + 23999) / 24000 = 2, and exactly
        // 24000 gives 1.
        long daysLeft = access ? (plot.paidAccessUntilTick(id) - now + TICKS_PER_DAY - 1) / TICKS_PER_DAY : 0L;
        ResourceLocation currency = block.currencyItemId();
        // The honour shown is the player's balance in their own civ, which is what buy spends, not
        // their balance in the block's civ.
        return new PaymentBlockSnapshot(SelneToUtil.civilizationDisplayName(data, civId),
                pos.getX(), pos.getY(), pos.getZ(),
                data.isCivilizationMember(civId, id), canManage(data, civId, id), block.usesHonour(), block.price(),
                currency == null ? null : currency.toString(), block.durationDays(),
                data.getOrCreatePlayer(id).honour(data.getOrAssignCivilization(id)), access, daysLeft,
                civId == null ? null : data.memberRoleLabel(civId, id));
    }

    /**
     * Takes the price from the buyer (honour of their own civ, or the currency item from their
     * inventory), credits the block's civ (treasury or hub stock) and grants paid access for the
     * block's duration on the plot under it.
     */
    private static void buy(ServerPlayer player, PaymentBlockEntity block) {
        CivSavedData data = CivSavedData.get(player.getServer());
        PlotRecord plot = plotUnder(data, player, block.getBlockPos());
        CivilizationRecord civ = data.getCivilization(block.civId());
        // The plot under the block may belong to any civ; the purchase only needs a plot and an
        // existing civ for the block.
        if (plot == null || civ == null) {
            SelneToMessages.deny(player, "This payment block does not stand on a claimed plot of a civilization.");
            return;
        }
        int price = block.price();
        if (block.usesHonour()) {
            PlayerRecord record = data.getOrCreatePlayer(player.getUUID());
            String ownCiv = data.getOrAssignCivilization(player.getUUID());
            long have = record.honour(ownCiv);
            // The full price is checked before anything is taken, so a refused purchase changes
            // nothing.
            if (have < price) {
                SelneToMessages.deny(player, "Not enough honour: the price is " + SelneToUtil.formatCredits(price)
                        + ", you have " + SelneToUtil.formatCredits(have) + ".");
                return;
            }
            // The buyer's honour in their own civ drops, and the block civ's honour rises, by the
            // same price.
            record.addHonour(ownCiv, -price);
            civ.setCivHonour(civ.civHonour() + price);
        } else {
            ResourceLocation currency = block.currencyItemId();
            // An unset currency, or an id with no registered item, leaves item null, and the
            // purchase is refused with have = 0.
            Item item = currency == null ? null : BuiltInRegistries.ITEM.getOptional(currency).orElse(null);
            int have = item == null ? 0 : player.getInventory().countItem(item);
            if (item == null || have < price) {
                SelneToMessages.deny(player, "You need " + price + "x " + currency + " in your inventory (you have "
                        + have + ").");
                return;
            }
            // The count was checked above, so takeItems finds enough; the hub stock is credited
            // only after the items are gone.
            takeItems(player.getInventory(), item, price);
            HubService.addToHubStock(data, civ.id(), currency, price, player.getGameProfile().getName());
        }
        long days = block.durationDays();
        // Access ends durationDays after now: 3 days bought at tick 10000 end at 10000 + 72000 =
        // 82000.
        plot.grantPaidAccess(player.getUUID(), player.serverLevel().getGameTime() + days * TICKS_PER_DAY);
        // The plot and balances changed, so the saved data is marked for writing.
        data.setDirty();
        player.sendSystemMessage(Component.literal("You bought access to " + civ.displayName() + "'s plot for "
                + days + " day" + (days != 1 ? "s" : "") + "."));
    }

    /**
     * Walks the slots in index order, taking from each matching stack until the count reaches 0;
     * taking 40 from stacks of 32 and 16 leaves them at 0 and 8.
     */
    private static void takeItems(Inventory inventory, Item item, int count) {
        for (int slot = 0; slot < inventory.getContainerSize() && count > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                int take = Math.min(count, stack.getCount());
                stack.shrink(take);
                count -= take;
            }
        }
        // Marks the inventory changed once, after all stacks have shrunk.
        inventory.setChanged();
    }

    /**
     * On refusal the player is told why; callers then skip the change but still re-send the
     * snapshot.
     */
    private static boolean canManageOrDeny(ServerPlayer player, PaymentBlockEntity block) {
        if (canManage(CivSavedData.get(player.getServer()), block.civId(), player.getUUID())) {
            return true;
        }
        SelneToMessages.deny(player, "Only the leader or a civilisation land manager can change this payment block.");
        return false;
    }

    @Nullable
    private static PlotRecord plotUnder(CivSavedData data, ServerPlayer player, BlockPos pos) {
        // The plot is looked up in the player's current dimension at the chunk holding the block.
        PlotLookup lookup = PlotService.getPlotAnyCivilization(data,
                player.serverLevel().dimension().location().toString(), pos.getX() >> 4, pos.getZ() >> 4);
        return lookup == null ? null : lookup.plot();
    }

    @Nullable
    private static PaymentBlockEntity openedBlock(ServerPlayer player) {
        BlockPos pos = OPENED.get(player.getUUID());
        // The stored position is checked on every call: if no block was opened, or the block there
        // is no longer a payment block, the player has no open block.
        return pos != null && player.serverLevel().getBlockEntity(pos) instanceof PaymentBlockEntity block ? block : null;
    }

    private static void sendSnapshot(ServerPlayer player) {
        // Nothing is sent when no payment block is open, so a refused or stale action leaves the
        // screen as it was.
        PaymentBlockEntity block = openedBlock(player);
        if (block != null) {
            PacketDistributor.sendToPlayer(player, new SelneToPayloads.PaymentSnapshotPayload(buildSnapshot(player, block)));
        }
    }
}
