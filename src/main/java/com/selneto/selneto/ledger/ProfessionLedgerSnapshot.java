/*
 * Carries a player's civilization and profession summary to the Professions ledger screen as an
 * immutable record, with write encoding it and read decoding it. Both methods walk the fields in
 * one fixed order with matching types and string limits, so a field added to one must be added at
 * the same position in the other. Each profession is a nested row with level progress, action-pool
 * state and display labels.
 */
package com.selneto.selneto.ledger;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Snapshot for displaying the Professions ledger, serialized over the network.
 * String lengths and the number of rows are capped.
 */
public record ProfessionLedgerSnapshot(
        String civName,
        String playerName,
        int generalLevel,
        int generalXp,
        long honour,
        String topProfessionLine,
        String focusLine,
        int pendingWarriorXp,
        int contributedItemTypes,
        int civMemberCount,
        List<ProfessionRow> professions
) {
    /**
     * Limit for the longer text fields; row id, name and roleLabel use tighter limits of 40 and
     * 48.
     */
    public static final int MAX_STR = 96;
    public static final int MAX_ROWS = 24;

    public record ProfessionRow(
            String id,
            String name,
            int level,
            int xp,
            int xpIntoLevel,
            int xpForNextLevel,
            int actionsAvailable,
            int actionsMax,
            long rechargeMsRemaining,
            boolean poolExempt,
            String actionLine,
            String roleLabel,
            String toolUnlockInfo
    ) {}

    /**
     * Ints go out as VarInts, while honour and rechargeMsRemaining are fixed eight-byte longs.
     */
    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(civName, MAX_STR);
        buffer.writeUtf(playerName, MAX_STR);
        buffer.writeVarInt(generalLevel);
        buffer.writeVarInt(generalXp);
        buffer.writeLong(honour);
        buffer.writeUtf(topProfessionLine, MAX_STR);
        buffer.writeUtf(focusLine, MAX_STR);
        buffer.writeVarInt(pendingWarriorXp);
        buffer.writeVarInt(contributedItemTypes);
        buffer.writeVarInt(civMemberCount);
        // The written count is the truncated one: with 30 rows, 24 is written and the loop emits
        // exactly 24, so the reader's count matches the rows that follow.
        buffer.writeVarInt(Math.min(professions.size(), MAX_ROWS));
        for (int i = 0; i < Math.min(professions.size(), MAX_ROWS); i++) {
            ProfessionRow r = professions.get(i);
            // Row order is id, name, six ints, a long, a boolean, then three strings; read must
            // consume them in this same sequence.
            buffer.writeUtf(r.id, 40);
            buffer.writeUtf(r.name, 48);
            buffer.writeVarInt(r.level);
            buffer.writeVarInt(r.xp);
            buffer.writeVarInt(r.xpIntoLevel);
            buffer.writeVarInt(r.xpForNextLevel);
            buffer.writeVarInt(r.actionsAvailable);
            buffer.writeVarInt(r.actionsMax);
            buffer.writeLong(r.rechargeMsRemaining);
            buffer.writeBoolean(r.poolExempt);
            buffer.writeUtf(r.actionLine, MAX_STR);
            buffer.writeUtf(r.roleLabel, 48);
            buffer.writeUtf(r.toolUnlockInfo, MAX_STR);
        }
    }

    public static ProfessionLedgerSnapshot read(RegistryFriendlyByteBuf buffer) {
        String civ = buffer.readUtf(MAX_STR);
        String player = buffer.readUtf(MAX_STR);
        int generalLevel = buffer.readVarInt();
        int generalXp = buffer.readVarInt();
        long honour = buffer.readLong();
        String top = buffer.readUtf(MAX_STR);
        String focus = buffer.readUtf(MAX_STR);
        int pendingWarriorXp = buffer.readVarInt();
        int contributedItemTypes = buffer.readVarInt();
        int civMemberCount = buffer.readVarInt();
        // The count is capped at MAX_ROWS, so the list never holds more than 24 rows.
        int n = Math.min(MAX_ROWS, buffer.readVarInt());
        List<ProfessionRow> rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Constructor arguments are evaluated left to right, which keeps these reads aligned
            // with the field order in write.
            rows.add(new ProfessionRow(
                    buffer.readUtf(40),
                    buffer.readUtf(48),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readLong(),
                    buffer.readBoolean(),
                    buffer.readUtf(MAX_STR),
                    buffer.readUtf(48),
                    buffer.readUtf(MAX_STR)
            ));
        }
        // List.copyOf returns an unmodifiable list, so the decoded rows cannot be changed
        // afterwards.
        return new ProfessionLedgerSnapshot(civ, player, generalLevel, generalXp, honour, top, focus, pendingWarriorXp,
                contributedItemTypes, civMemberCount, List.copyOf(rows));
    }
}
