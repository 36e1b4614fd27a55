/*
 * Holds the changeable state of one chunk claim, identified by dimension and chunk coordinates,
 * and converts it to and from an NBT compound. The identity fields are fixed at construction. Land
 * class, owner, upkeep schedule, delinquency and per-player paid access can all change later. save
 * writes every field through the SavedNbt helpers. load rebuilds a record from that tag, or
 * returns null when the dimension string is missing.
 */
package com.selneto.selneto.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * One claimed chunk. Ticks are game time; delinquentSinceTick is -1 while upkeep is paid.
 */
public final class PlotRecord {
    private final String dimension;
    private final long chunkX;
    private final long chunkZ;
    private LandClass landClass;
    @Nullable
    private UUID ownerId;
    private long nextUpkeepTick;
    private long delinquentSinceTick = -1L;
    /** Player -> game time until which they may use this PAID_ACCESS plot. */
    private final Map<UUID, Long> paidAccessUntilTick = new HashMap<>();

    /**
     * A null land class falls back to COMMUNITY, so landClass() never returns null. ownerId may
     * stay null for an unowned plot, and nextUpkeepTick starts at 0 until it is set.
     */
    public PlotRecord(String dimension, long chunkX, long chunkZ, LandClass landClass, @Nullable UUID ownerId) {
        this.dimension = dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.landClass = landClass == null ? LandClass.COMMUNITY : landClass;
        this.ownerId = ownerId;
    }

    public String dimension() {
        return dimension;
    }

    public long chunkX() {
        return chunkX;
    }

    public long chunkZ() {
        return chunkZ;
    }

    /**
     * The key is built only from the three final identity fields, so it stays the same for the
     * record's whole life.
     */
    public String plotKey() {
        return PlotService.chunkKey(dimension, chunkX, chunkZ);
    }

    public LandClass landClass() {
        return landClass;
    }

    /**
     * This uses the same COMMUNITY fallback as the constructor, so a null argument cannot clear
     * the land class.
     */
    public void setLandClass(LandClass landClass) {
        this.landClass = landClass == null ? LandClass.COMMUNITY : landClass;
    }

    @Nullable
    public UUID ownerId() {
        return ownerId;
    }

    public void setOwnerId(@Nullable UUID ownerId) {
        this.ownerId = ownerId;
    }

    public long nextUpkeepTick() {
        return nextUpkeepTick;
    }

    public void setNextUpkeepTick(long nextUpkeepTick) {
        this.nextUpkeepTick = nextUpkeepTick;
    }

    public long delinquentSinceTick() {
        return delinquentSinceTick;
    }

    public void setDelinquentSinceTick(long delinquentSinceTick) {
        this.delinquentSinceTick = delinquentSinceTick;
    }

    /**
     * The end tick is exclusive: access granted until 1000 holds at game time 999 and is gone at
     * 1000. A player with no entry always gets false.
     */
    public boolean hasPaidAccess(UUID playerId, long gameTime) {
        Long until = paidAccessUntilTick.get(playerId);
        return until != null && gameTime < until;
    }

    /** Game time the player's paid access ends, or 0 if they never paid. */
    public long paidAccessUntilTick(UUID playerId) {
        return paidAccessUntilTick.getOrDefault(playerId, 0L);
    }

    /** Extends (never shortens) the player's paid access to the given game time. */
    public void grantPaidAccess(UUID playerId, long untilTick) {
        // Math::max keeps the later end: if the stored end is 5000, granting 3000 leaves 5000, and
        // granting 8000 moves it to 8000.
        paidAccessUntilTick.merge(playerId, untilTick, Math::max);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", dimension);
        tag.putLong("chunkX", chunkX);
        tag.putLong("chunkZ", chunkZ);
        tag.putString("landClass", landClass.name());
        // A null owner writes no key at all, and uuidOrNull reads that absence back as null in
        // load.
        SavedNbt.putUuid(tag, "ownerId", ownerId);
        tag.putLong("nextUpkeepTick", nextUpkeepTick);
        tag.putLong("delinquentSinceTick", delinquentSinceTick);
        // Each player becomes one compound holding the UUID as a string, written in the map's
        // iteration order.
        tag.put("paidAccess", SavedNbt.list(paidAccessUntilTick.entrySet(), entry -> {
            CompoundTag e = new CompoundTag();
            e.putString("player", entry.getKey().toString());
            e.putLong("until", entry.getValue());
            return e;
        }));
        return tag;
    }

    @Nullable
    public static PlotRecord load(CompoundTag tag) {
        // A tag without a dimension string is treated as unreadable, and the caller gets null
        // instead of a record.
        if (!tag.contains("dimension", Tag.TAG_STRING)) {
            return null;
        }
        PlotRecord out = new PlotRecord(tag.getString("dimension"), tag.getLong("chunkX"), tag.getLong("chunkZ"),
                LandClass.fromConfig(tag.getString("landClass")), SavedNbt.uuidOrNull(tag, "ownerId"));
        out.nextUpkeepTick = tag.getLong("nextUpkeepTick");
        // An absent key loads as -1 (upkeep paid) rather than the 0 that getLong would give.
        out.delinquentSinceTick = tag.contains("delinquentSinceTick") ? tag.getLong("delinquentSinceTick") : -1L;
        for (Tag entry : tag.getList("paidAccess", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) entry;
            UUID player = SavedNbt.uuidOrNull(e, "player");
            // Entries whose player string is missing or not a valid UUID are dropped without
            // error.
            if (player != null) {
                // This uses put rather than grantPaidAccess, so saved end ticks are restored
                // exactly as stored.
                out.paidAccessUntilTick.put(player, e.getLong("until"));
            }
        }
        return out;
    }
}
