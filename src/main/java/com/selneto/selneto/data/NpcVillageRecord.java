/*
 * Holds one NPC village's fixed id, dimension, centre and structure type, along with its mutable
 * name, team id, claimed chunks, ally, buyout price and buyout count, and round-trips them through
 * an NBT CompoundTag. save writes the optional fields only when they are set. load rebuilds a
 * record from such a tag and returns null when the id or dimension is missing or any field fails
 * to parse. requiresRefresh is not saved: a constructed record starts with it true and a loaded
 * one starts with it false. The static helpers build the chunk-key and village-id strings.
 */
package com.selneto.selneto.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

public final class NpcVillageRecord {
    private final String villageId;
    private String displayName;
    private final String dimension;
    private final int centerX;
    private final int centerY;
    private final int centerZ;
    private final String structureType;
    @Nullable
    private UUID ftbTeamId;
    /**
     * claimedChunks() returns this set itself, so callers add and remove entries directly, and
     * duplicate keys collapse into one.
     */
    private final Set<String> claimedChunks = new HashSet<>();
    @Nullable
    private String alliedCivId;
    /**
     * The constructor stores baseBuyoutPrice as given, while setBuyoutPrice, save and load clamp
     * it to at least 1.
     */
    private int buyoutPrice;
    /**
     * setTimesBoughtOut, save and load clamp this to at least 0.
     */
    private int timesBoughtOut;
    private boolean requiresRefresh;

    public NpcVillageRecord(String villageId, String displayName, String dimension,
                            int centerX, int centerY, int centerZ, String structureType, int baseBuyoutPrice) {
        this.villageId = villageId;
        this.displayName = displayName;
        this.dimension = dimension;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.structureType = structureType;
        this.buyoutPrice = baseBuyoutPrice;
        this.timesBoughtOut = 0;
        this.requiresRefresh = true;
    }

    public String villageId() {
        return villageId;
    }

    public String displayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String dimension() {
        return dimension;
    }

    public int centerX() {
        return centerX;
    }

    public int centerY() {
        return centerY;
    }

    public int centerZ() {
        return centerZ;
    }

    public BlockPos centerPos() {
        return new BlockPos(centerX, centerY, centerZ);
    }

    public String structureType() {
        return structureType;
    }

    @Nullable
    public UUID ftbTeamId() {
        return ftbTeamId;
    }

    public void setFtbTeamId(@Nullable UUID ftbTeamId) {
        this.ftbTeamId = ftbTeamId;
    }

    public Set<String> claimedChunks() {
        return claimedChunks;
    }

    @Nullable
    public String alliedCivId() {
        return alliedCivId;
    }

    public void setAlliedCivId(@Nullable String alliedCivId) {
        this.alliedCivId = alliedCivId;
    }

    public int buyoutPrice() {
        return buyoutPrice;
    }

    public void setBuyoutPrice(int buyoutPrice) {
        this.buyoutPrice = Math.max(1, buyoutPrice);
    }

    public int timesBoughtOut() {
        return timesBoughtOut;
    }

    public void setTimesBoughtOut(int timesBoughtOut) {
        this.timesBoughtOut = Math.max(0, timesBoughtOut);
    }

    public boolean requiresRefresh() {
        return requiresRefresh;
    }

    public void setRequiresRefresh(boolean requiresRefresh) {
        this.requiresRefresh = requiresRefresh;
    }

    /**
     * An arithmetic shift floors toward negative infinity, so block 17 is chunk 1, block -1 is
     * chunk -1 and block -17 is chunk -2.
     */
    public int chunkX() {
        return centerX >> 4;
    }

    public int chunkZ() {
        return centerZ >> 4;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("villageId", villageId);
        tag.putString("displayName", displayName);
        tag.putString("dimension", dimension);
        tag.putInt("centerX", centerX);
        tag.putInt("centerY", centerY);
        tag.putInt("centerZ", centerZ);
        tag.putString("structureType", structureType);
        
        if (ftbTeamId != null) {
            tag.putString("ftbTeamId", ftbTeamId.toString());
        }
        
        ListTag chunkTags = new ListTag();
        for (String key : claimedChunks) {
            chunkTags.add(StringTag.valueOf(key));
        }
        tag.put("claimedChunks", chunkTags);
        
        if (alliedCivId != null) {
            tag.putString("alliedCivId", alliedCivId);
        }
        
        // The value is clamped again on write, so a saved tag never holds a price below 1 or a
        // negative count.
        tag.putInt("buyoutPrice", Math.max(1, buyoutPrice));
        tag.putInt("timesBoughtOut", Math.max(0, timesBoughtOut));
        
        return tag;
    }

    @Nullable
    public static NpcVillageRecord load(CompoundTag tag) {
        // Only the id and the dimension reject the tag when missing; absent centre coordinates
        // read as 0.
        if (!tag.contains("villageId") || !tag.contains("dimension")) {
            return null;
        }
        try {
            String villageId = tag.getString("villageId");
            // A missing name falls back to the id, and a missing structure type falls back to
            // "village_unknown" on the next line.
            String displayName = tag.contains("displayName") ? tag.getString("displayName") : villageId;
            String dimension = tag.getString("dimension");
            int centerX = tag.getInt("centerX");
            int centerY = tag.getInt("centerY");
            int centerZ = tag.getInt("centerZ");
            String structureType = tag.contains("structureType") ? tag.getString("structureType") : "village_unknown";
            
            // 16 is the price the record keeps when the tag has no buyoutPrice.
            NpcVillageRecord record = new NpcVillageRecord(
                villageId, displayName, dimension, centerX, centerY, centerZ, structureType, 16
            );
            
            // A malformed UUID throws, and the catch then turns the whole load into null.
            if (tag.contains("ftbTeamId")) {
                record.ftbTeamId = UUID.fromString(tag.getString("ftbTeamId"));
            }
            
            // getList returns an empty list when the key is missing or is not a list of strings,
            // which leaves no claimed chunks.
            ListTag chunkTags = tag.getList("claimedChunks", Tag.TAG_STRING);
            for (Tag t : chunkTags) {
                record.claimedChunks.add(t.getAsString());
            }
            
            if (tag.contains("alliedCivId")) {
                // The ally id is normalised on load, and PlotService compares it with a normalised
                // player civilization id.
                record.alliedCivId = CivService.normalizeCivId(tag.getString("alliedCivId"));
            }
            
            if (tag.contains("buyoutPrice")) {
                record.buyoutPrice = Math.max(1, tag.getInt("buyoutPrice"));
            }
            // A missing count reads as 0.
            record.timesBoughtOut = Math.max(0, tag.getInt("timesBoughtOut"));
            record.requiresRefresh = false;
            
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    public static String chunkKey(String dimension, int chunkX, int chunkZ) {
        // For "minecraft:the_nether" with chunk -4, 7 this gives "minecraft:the_nether|-4|7", the
        // same format PlotService.chunkKey produces.
        return dimension + "|" + chunkX + "|" + chunkZ;
    }

    public static String npcPrefix() {
        return "npc_village_";
    }

    public static String createVillageId(String dimension, int chunkX, int chunkZ) {
        // The colon is replaced, so "minecraft:overworld" at chunk 3, -2 gives
        // "npc_village_minecraft_overworld_3_-2", and every such id starts with npcPrefix().
        return npcPrefix() + dimension.replace(":", "_") + "_" + chunkX + "_" + chunkZ;
    }
}
