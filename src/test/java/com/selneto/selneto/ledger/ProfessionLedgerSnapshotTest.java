/*
 * Round-trips a profession ledger snapshot through its network codec. Thirty rows are written into
 * a fresh buffer and read back; the test checks that the reader uses every written byte, keeps
 * only the first MAX_ROWS rows in order, and restores every other field.
 */
package com.selneto.selneto.ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** The ledger codec: what write puts on the wire, read gives back, with the row count capped at 24. */
class ProfessionLedgerSnapshotTest {
    @Test
    void roundTripsAndCapsRows() {
        List<ProfessionLedgerSnapshot.ProfessionRow> rows = new ArrayList<>();
        // Thirty rows is six more than the cap; the alternating boolean makes each row differ in
        // more than its id.
        for (int i = 0; i < 30; i++) {
            rows.add(new ProfessionLedgerSnapshot.ProfessionRow("miner" + i, "Miner", 3, 250, 50, 100, 12, 40,
                    90_000L, i % 2 == 0, "12/40 actions", "Member", "Iron tools at Lv 2"));
        }
        ProfessionLedgerSnapshot sent = new ProfessionLedgerSnapshot("Rome", "alice", 4, 1200, 1550L,
                "Top: Miner Lv 3", "Focus: Miner", 7, 5, 3, rows);
        // A buffer backed by the built-in registries is enough, since the snapshot holds only
        // plain values.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        sent.write(buffer);
        ProfessionLedgerSnapshot read = ProfessionLedgerSnapshot.read(buffer);

        // Zero bytes left means read consumed exactly what write produced, with no field skipped
        // or left over.
        assertEquals(0, buffer.readableBytes());
        assertEquals(ProfessionLedgerSnapshot.MAX_ROWS, read.professions().size());
        // Record equality also compares the row list, so this checks the first 24 rows arrived
        // unchanged and in order.
        assertEquals(new ProfessionLedgerSnapshot(sent.civName(), sent.playerName(), sent.generalLevel(),
                sent.generalXp(), sent.honour(), sent.topProfessionLine(), sent.focusLine(), sent.pendingWarriorXp(),
                sent.contributedItemTypes(), sent.civMemberCount(), rows.subList(0, 24)), read);
    }
}
