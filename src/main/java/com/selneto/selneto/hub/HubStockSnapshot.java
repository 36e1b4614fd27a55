package com.selneto.selneto.hub;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Hub stock view data for the client: the civ, its distribution mode and, per item id
 * ("ns:path"), what the hub holds and what this player may take.
 */
public record HubStockSnapshot(
        String civilizationId,
        String distributionMode,
        Map<String, StockInfo> allStock
) {
    /**
     * write and read must use the same length limit for every string.
     */
    private static final int MAX_STR = 256;

    /** maxWithdrawable is what this player may still take today. */
    public record StockInfo(long available, long playerContributed, long dailyAllowance, long maxWithdrawable) {}

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(civilizationId, MAX_STR);
        // A null mode goes over the wire as "", so the client reads "" and never null.
        buf.writeUtf(distributionMode == null ? "" : distributionMode, MAX_STR);
        buf.writeVarInt(allStock.size());
        // Field order here must match read exactly: key, then available, contributed, allowance
        // and max.
        for (Map.Entry<String, StockInfo> e : allStock.entrySet()) {
            StockInfo s = e.getValue();
            buf.writeUtf(e.getKey(), MAX_STR);
            buf.writeLong(s.available());
            buf.writeLong(s.playerContributed());
            buf.writeLong(s.dailyAllowance());
            buf.writeLong(s.maxWithdrawable());
        }
    }

    public static HubStockSnapshot read(RegistryFriendlyByteBuf buf) {
        String civId = buf.readUtf(MAX_STR);
        String mode = buf.readUtf(MAX_STR);
        int count = buf.readVarInt();
        // A LinkedHashMap keeps the order the entries arrived in, so the sender's sort survives.
        Map<String, StockInfo> stock = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            stock.put(buf.readUtf(MAX_STR), new StockInfo(buf.readLong(), buf.readLong(), buf.readLong(), buf.readLong()));
        }
        return new HubStockSnapshot(civId, mode, stock);
    }
}
