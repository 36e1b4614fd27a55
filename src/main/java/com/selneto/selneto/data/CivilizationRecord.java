/*
 * Holds the full persistent state of one civilization: identity and leader, treasury and hub
 * goods, claimed plots, civic attributes, tax and upkeep settings, roles, offices, demands,
 * contests, a war chest and a ration table. Callers read and change this state through getters
 * that hand back the live collections. save and load convert the whole record to and from a
 * CompoundTag, key by key. load rebuilds the record through the same constructor and setters, so
 * the defaults and clamps applied to fresh records also apply to data read back.
 */
package com.selneto.selneto.data;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;

import org.jetbrains.annotations.Nullable;

/**
 * One civilization. Maps and sets returned here are live; callers mutate them and then mark the
 * CivSavedData dirty. Membership itself is kept in CivSavedData.playerCivilization().
 */
public final class CivilizationRecord {
    /**
     * Fixed once built. load passes the stored id through normalizeCivId, so a saved id such as
     * "Old Town" comes back as "old_town".
     */
    private final String id;
    private String displayName;
    @Nullable
    private UUID leaderId;
    private String leaderTitle = "Leader";
    private long createdAtMillis;
    private long civHonour;
    private final Map<String, Long> hubStock = new HashMap<>();
    private final Map<String, Long> hubLockedForWar = new HashMap<>();
    private final Map<String, PlotRecord> plots = new HashMap<>();
    /**
     * Holds only categories that were set explicitly. An unset category has no entry:
     * civicAttribute reports it as null, and civicAttributesCopy fills in the category default.
     */
    private final Map<AttributeCategory, CivicAttribute> civicAttributes = new EnumMap<>(AttributeCategory.class);
    private double upkeepRateMultiplier = 1.0D;
    @Nullable
    private String taxItemId;
    private int taxItemCount = 1;
    private final Map<String, CivRoleRecord> customRoles = new LinkedHashMap<>();
    private boolean allowIntraCivPvp;
    private final Set<UUID> explosivesExperts = new LinkedHashSet<>();
    private final Set<UUID> redstoners = new LinkedHashSet<>();
    private final List<String> auditLogs = new ArrayList<>();
    @Nullable
    private CivVotePolicyRecord votePolicy;
    private final Map<String, CivOfficeRecord> offices = new LinkedHashMap<>();
    /**
     * LinkedHashMap keyed by demand id keeps insertion order, so save writes demands in the order
     * they were added; demandHistory works the same way.
     */
    private final Map<UUID, CivicDemandRecord> activeDemands = new LinkedHashMap<>();
    private final Map<UUID, CivicDemandRecord> demandHistory = new LinkedHashMap<>();
    @Nullable
    private LeadershipContestRecord leadershipContest;
    private final Map<String, OfficeContestRecord> officeContests = new LinkedHashMap<>();
    private final SimpleContainer warChest = new SimpleContainer(54);
    private final Map<String, Long> rationTable = new LinkedHashMap<>();

    public CivilizationRecord(String id, String displayName) {
        this.id = id;
        // A null or blank name falls back to the id, so displayName is never blank.
        this.displayName = displayName == null || displayName.isBlank() ? id : displayName;
        // Stamped with the current time at construction; load overwrites it with the saved value.
        this.createdAtMillis = System.currentTimeMillis();
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        // Null or blank input is ignored, so the name can be changed but never cleared;
        // setLeaderTitle follows the same rule.
        if (displayName != null && !displayName.isBlank()) {
            this.displayName = displayName;
        }
    }

    @Nullable
    public UUID leaderId() {
        return leaderId;
    }

    /** Use CivSavedData.setLeader, which also keeps the leader office in line. */
    void setLeaderId(@Nullable UUID leaderId) {
        this.leaderId = leaderId;
    }

    public String leaderTitle() {
        return leaderTitle;
    }

    public void setLeaderTitle(String leaderTitle) {
        if (leaderTitle != null && !leaderTitle.isBlank()) {
            this.leaderTitle = leaderTitle;
        }
    }

    public long createdAtMillis() {
        return createdAtMillis;
    }

    /** The civ treasury, in honour cents. */
    public long civHonour() {
        return civHonour;
    }

    public void setCivHonour(long civHonour) {
        this.civHonour = civHonour;
    }

    /** Item id -> count held in the community hub. */
    public Map<String, Long> hubStock() {
        return hubStock;
    }

    /** Item id -> count staked in wars; still in hubStock but not withdrawable. */
    public Map<String, Long> hubLockedForWar() {
        return hubLockedForWar;
    }

    public long availableHubStock(String itemId) {
        // Missing keys count as 0. With 10 held and 4 locked the result is 6. With 3 held and 5
        // locked it is clamped to 0 rather than -2.
        return Math.max(0L, hubStock.getOrDefault(itemId, 0L) - hubLockedForWar.getOrDefault(itemId, 0L));
    }

    /** Plot key (PlotService.chunkKey) -> plot. */
    public Map<String, PlotRecord> plots() {
        return plots;
    }

    /** The stored attribute, or null when the category was never set. */
    @Nullable
    public CivicAttribute civicAttribute(AttributeCategory category) {
        return civicAttributes.get(category);
    }

    public void setCivicAttribute(AttributeCategory category, CivicAttribute attribute) {
        // Silently ignores null arguments and any attribute from another category; for example,
        // setting SUCCESSION to HONOUR_TAX leaves the map unchanged. load relies on this to drop
        // unknown or mismatched saved pairs.
        if (category != null && attribute != null && attribute.category() == category) {
            civicAttributes.put(category, attribute);
        }
    }

    /** Every category in declaration order, defaults filled in for unset ones. */
    public Map<AttributeCategory, CivicAttribute> civicAttributesCopy() {
        // Builds a new map on each call, unlike the other getters, so edits to it never reach the
        // record; use setCivicAttribute to change a value.
        Map<AttributeCategory, CivicAttribute> out = new EnumMap<>(AttributeCategory.class);
        for (AttributeCategory category : AttributeCategory.values()) {
            out.put(category, civicAttributes.getOrDefault(category, category.defaultAttribute()));
        }
        return out;
    }

    /** 1.0 is 100% of the configured upkeep. */
    public double upkeepRateMultiplier() {
        return upkeepRateMultiplier;
    }

    public void setUpkeepRateMultiplier(double upkeepRateMultiplier) {
        this.upkeepRateMultiplier = upkeepRateMultiplier;
    }

    /** The goods-tax item, or null to use the server default. */
    @Nullable
    public String taxItemId() {
        return taxItemId;
    }

    public int taxItemCount() {
        return taxItemCount;
    }

    public void setTaxItemRule(@Nullable String itemId, int count) {
        this.taxItemId = itemId;
        // Counts below 1 are raised to 1, so 0 and -3 both store 1. A null item id is kept as is.
        this.taxItemCount = Math.max(1, count);
    }

    /** Normalized role id -> role. */
    public Map<String, CivRoleRecord> customRoles() {
        return customRoles;
    }

    public boolean allowIntraCivPvp() {
        return allowIntraCivPvp;
    }

    public Set<UUID> explosivesExperts() {
        return explosivesExperts;
    }

    public Set<UUID> redstoners() {
        return redstoners;
    }

    /** Oldest first; CivSavedData.addAuditLog trims it. */
    public List<String> auditLogs() {
        return auditLogs;
    }

    @Nullable
    public CivVotePolicyRecord votePolicy() {
        return votePolicy;
    }

    public void setVotePolicy(@Nullable CivVotePolicyRecord votePolicy) {
        this.votePolicy = votePolicy;
    }

    /** Office id -> office; "leader" and "role:<id>" among them. */
    public Map<String, CivOfficeRecord> offices() {
        return offices;
    }

    public Map<UUID, CivicDemandRecord> activeDemands() {
        return activeDemands;
    }

    public Map<UUID, CivicDemandRecord> demandHistory() {
        return demandHistory;
    }

    @Nullable
    public LeadershipContestRecord leadershipContest() {
        return leadershipContest;
    }

    public void setLeadershipContest(@Nullable LeadershipContestRecord leadershipContest) {
        this.leadershipContest = leadershipContest;
    }

    /** Office id -> live contest. */
    public Map<String, OfficeContestRecord> officeContests() {
        return officeContests;
    }

    /** The civ's war chest, 54 slots. */
    public SimpleContainer warChest() {
        return warChest;
    }

    /** Item id -> daily ration per member, used when RESOURCE is Rationed. */
    public Map<String, Long> rationTable() {
        return rationTable;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putString("displayName", displayName);
        SavedNbt.putUuid(tag, "leaderId", leaderId);
        tag.putString("leaderTitle", leaderTitle);
        tag.putLong("createdAtMillis", createdAtMillis);
        tag.putLong("civHonour", civHonour);
        tag.put("hubStock", SavedNbt.longMap(hubStock));
        tag.put("hubLockedForWar", SavedNbt.longMap(hubLockedForWar));
        tag.put("plots", SavedNbt.list(plots.values(), PlotRecord::save));
        CompoundTag attributes = new CompoundTag();
        // Only explicitly set categories are written. A category left on its default stays unset
        // after a reload and keeps following the category default.
        for (Map.Entry<AttributeCategory, CivicAttribute> entry : civicAttributes.entrySet()) {
            attributes.putString(entry.getKey().serializedName(), entry.getValue().serializedName());
        }
        tag.put("civicAttributes", attributes);
        tag.putDouble("upkeepRateMultiplier", upkeepRateMultiplier);
        // The key is omitted when the id is null; load treats a missing or non-string key as null.
        if (taxItemId != null) {
            tag.putString("taxItemId", taxItemId);
        }
        tag.putInt("taxItemCount", taxItemCount);
        tag.put("customRoles", SavedNbt.list(customRoles.values(), CivRoleRecord::save));
        tag.putBoolean("allowIntraCivPvp", allowIntraCivPvp);
        tag.put("explosivesExperts", SavedNbt.uuidList(explosivesExperts));
        tag.put("redstoners", SavedNbt.uuidList(redstoners));
        tag.put("auditLogs", SavedNbt.stringList(auditLogs));
        if (votePolicy != null) {
            tag.put("votePolicy", votePolicy.save());
        }
        tag.put("offices", SavedNbt.list(offices.values(), CivOfficeRecord::save));
        tag.put("activeDemands", SavedNbt.list(activeDemands.values(), CivicDemandRecord::save));
        tag.put("demandHistory", SavedNbt.list(demandHistory.values(), CivicDemandRecord::save));
        if (leadershipContest != null) {
            tag.put("leadershipContest", leadershipContest.save());
        }
        tag.put("officeContests", SavedNbt.list(officeContests.values(), OfficeContestRecord::save));
        // ContainerHelper writes the war chest's stacks, each with its slot index, into a fresh
        // nested tag, so empty slots take no space.
        tag.put("warChest", ContainerHelper.saveAllItems(new CompoundTag(), warChest.getItems(), registries));
        tag.put("rationTable", SavedNbt.longMap(rationTable));
        return tag;
    }

    /** Returns null when the id is missing; bad entries inside are skipped one by one. */
    @Nullable
    public static CivilizationRecord load(CompoundTag tag, HolderLookup.Provider registries) {
        // A stored id made only of characters that normalizeCivId drops, such as "!!", also yields
        // null, and the record is skipped.
        String id = CivService.normalizeCivId(tag.getString("id"));
        if (id == null) {
            return null;
        }
        // The constructor applies the blank-name fallback to the saved display name and stamps the
        // current time, which is replaced below.
        CivilizationRecord out = new CivilizationRecord(id, tag.getString("displayName"));
        out.leaderId = SavedNbt.uuidOrNull(tag, "leaderId");
        // Going through the setter keeps the default "Leader" when the saved title is missing or
        // blank.
        out.setLeaderTitle(tag.getString("leaderTitle"));
        // Overwrites the constructor's timestamp; a missing key reads as 0.
        out.createdAtMillis = tag.getLong("createdAtMillis");
        out.civHonour = tag.getLong("civHonour");
        SavedNbt.readLongMap(tag.getCompound("hubStock"), out.hubStock);
        SavedNbt.readLongMap(tag.getCompound("hubLockedForWar"), out.hubLockedForWar);
        SavedNbt.readList(tag, "plots", PlotRecord::load, PlotRecord::plotKey, out.plots);
        CompoundTag attributes = tag.getCompound("civicAttributes");
        // Each key and value pair is parsed on its own. An unknown category or attribute name
        // comes back as null, and setCivicAttribute drops that pair without affecting the others.
        for (String key : attributes.getAllKeys()) {
            AttributeCategory category = AttributeCategory.fromSerializedName(key);
            CivicAttribute attribute = CivicAttribute.fromSerializedName(attributes.getString(key));
            out.setCivicAttribute(category, attribute);
        }
        // Checks for the key so that a tag without it gets 1.0, the full configured upkeep, rather
        // than getDouble's 0.0.
        out.upkeepRateMultiplier = tag.contains("upkeepRateMultiplier") ? tag.getDouble("upkeepRateMultiplier") : 1.0D;
        out.taxItemId = tag.contains("taxItemId", Tag.TAG_STRING) ? tag.getString("taxItemId") : null;
        // A missing count reads as 0 and is raised to 1, matching setTaxItemRule.
        out.taxItemCount = Math.max(1, tag.getInt("taxItemCount"));
        SavedNbt.readList(tag, "customRoles", CivRoleRecord::load, CivRoleRecord::roleId, out.customRoles);
        out.allowIntraCivPvp = tag.getBoolean("allowIntraCivPvp");
        SavedNbt.readUuids(tag, "explosivesExperts", out.explosivesExperts);
        SavedNbt.readUuids(tag, "redstoners", out.redstoners);
        SavedNbt.readStrings(tag, "auditLogs", out.auditLogs);
        // votePolicy and leadershipContest stay null unless a compound tag is stored under their
        // key.
        if (tag.contains("votePolicy", Tag.TAG_COMPOUND)) {
            out.votePolicy = CivVotePolicyRecord.load(tag.getCompound("votePolicy"));
        }
        SavedNbt.readList(tag, "offices", CivOfficeRecord::load, CivOfficeRecord::officeId, out.offices);
        SavedNbt.readList(tag, "activeDemands", CivicDemandRecord::load, CivicDemandRecord::demandId, out.activeDemands);
        SavedNbt.readList(tag, "demandHistory", CivicDemandRecord::load, CivicDemandRecord::demandId, out.demandHistory);
        if (tag.contains("leadershipContest", Tag.TAG_COMPOUND)) {
            out.leadershipContest = LeadershipContestRecord.load(tag.getCompound("leadershipContest"));
        }
        SavedNbt.readList(tag, "officeContests", OfficeContestRecord::load, OfficeContestRecord::officeId,
                out.officeContests);
        // Fills the existing 54-slot item list by the saved slot indexes; slots with no saved
        // stack keep their initial empty contents.
        ContainerHelper.loadAllItems(tag.getCompound("warChest"), out.warChest.getItems(), registries);
        SavedNbt.readLongMap(tag.getCompound("rationTable"), out.rationTable);
        return out;
    }
}
