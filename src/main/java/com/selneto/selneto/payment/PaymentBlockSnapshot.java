/*
 * Carries one player's view of a payment block across the network as an immutable record: write
 * encodes every component in a fixed order, and read decodes them in that same order. Any change
 * to one method's field order, types or string limit must be mirrored in the other, or every later
 * field is misread. The optional currency item id and role travel as empty strings and come back
 * as null.
 */
package com.selneto.selneto.payment;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Snapshot of a payment block's state for one player.
 * Contains civ membership, payment status and price.
 */
public record PaymentBlockSnapshot(
        String civDisplayName,
        int blockX, int blockY, int blockZ,
        boolean isMember,
        boolean canManage,
        boolean usesHonour,
        int price,
        String currencyItemId,
        int durationDays,
        long playerHonour,          // player's current honour points
        boolean hasPaidAccess,      // current player has active subscription
        long remainingDays,         // days remaining on subscription
        String playerRole
) {
    /**
     * The same limit must be used by both write and read, since each string carries its length on
     * the wire.
     */
    private static final int MAX_STR = 128;

    public void write(RegistryFriendlyByteBuf buf) {
        // Unlike the other strings, there is no null substitution here, so civDisplayName must be
        // non-null.
        buf.writeUtf(civDisplayName,   MAX_STR);
        buf.writeInt(blockX);
        buf.writeInt(blockY);
        buf.writeInt(blockZ);
        buf.writeBoolean(isMember);
        buf.writeBoolean(canManage);
        buf.writeBoolean(usesHonour);
        buf.writeInt(price);
        // Null becomes "" because an empty string is the null marker; a genuinely empty id
        // therefore also reads back as null.
        buf.writeUtf(currencyItemId == null ? "" : currencyItemId, MAX_STR);
        buf.writeInt(durationDays);
        buf.writeLong(playerHonour);
        buf.writeBoolean(hasPaidAccess);
        buf.writeLong(remainingDays);
        buf.writeUtf(playerRole == null ? "" : playerRole, MAX_STR);
    }

    public static PaymentBlockSnapshot read(RegistryFriendlyByteBuf buf) {
        String civName = buf.readUtf(MAX_STR);
        int bx = buf.readInt();
        int by = buf.readInt();
        int bz = buf.readInt();
        boolean member = buf.readBoolean();
        boolean manage = buf.readBoolean();
        boolean usesHonour = buf.readBoolean();
        int price = buf.readInt();
        // Empty strings on the wire stand for null
        String itemId = buf.readUtf(MAX_STR);
        if (itemId.isEmpty()) {
            itemId = null;
        }
        int days = buf.readInt();
        long playerHonour = buf.readLong();
        boolean hasAccess = buf.readBoolean();
        long remaining = buf.readLong();
        String role = buf.readUtf(MAX_STR);
        // Same empty-to-null rule as itemId, so null and "" roles are indistinguishable after
        // transfer.
        if (role.isEmpty()) {
            role = null;
        }
        return new PaymentBlockSnapshot(
                civName,
                bx, by, bz,
                member, manage, usesHonour,
                price,
                itemId,
                days,
                playerHonour,
                hasAccess,
                remaining,
                role
        );
    }
}
