/*
 * Keeps every piece of a world's civilization state in maps inside one SavedData instance: civs,
 * player membership, player records, roles, civic attributes, audit logs, diplomacy states,
 * pending requests, wars, overlords and cooldowns. Public methods normalize the civ ids they
 * receive, check preconditions, change the maps, append an audit line and call setDirty so the
 * game writes the data. Diplomacy maps are keyed by a DiplomacyPair whose ids are sorted, so a
 * lookup from either side finds the same entry. Many civ changes are followed by
 * CivicDemandService.ensureDemandState. load reads every map first, then rebuilds the plot index
 * and demand state from that data.
 */
package com.selneto.selneto.data;

import com.selneto.selneto.config.SelneToConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * All civilization state of one world, stored in the overworld's data storage as
 * data/selneto_civs.dat. Civ ids passed in are normalized with CivService.normalizeCivId.
 * Membership lives in playerCivilization(): every player belongs to exactly one civ once assigned,
 * new players to the configured default civ.
 */
public final class CivSavedData extends SavedData {
    /**
     * computeIfAbsent uses this name as the key for the stored data.
     */
    public static final String DATA_NAME = "selneto_civs";
    /**
     * The supplier runs only when the world has no stored data. For existing data,
     * CivSavedData::load runs instead. The null third argument supplies no DataFixTypes.
     */
    private static final SavedData.Factory<CivSavedData> FACTORY =
            new SavedData.Factory<>(() -> {
                // A new world starts with none of an earlier world's NPC villages.
                NpcVillageManager.loadAll(new CompoundTag());
                // This fresh instance has empty maps. It is marked dirty only once a later change
                // calls setDirty.
                return new CivSavedData();
            }, CivSavedData::load, null);

    /**
     * The LinkedHashMap keeps civs in insertion or load order, and save writes them in that order.
     * civilizationIdsSorted gives them in id order.
     */
    private final Map<String, CivilizationRecord> civilizations = new LinkedHashMap<>();
    /**
     * This map is the only place membership is recorded. A civ's member list is built by scanning
     * it (civilizationMembersSorted), and no list is stored per civ.
     */
    private final Map<UUID, String> playerCivilization = new HashMap<>();
    /**
     * getOrCreatePlayer fills this map lazily, and it is saved as a list of PlayerRecord tags.
     */
    private final Map<UUID, PlayerRecord> players = new HashMap<>();
    /**
     * save never writes this index. load rebuilds it through PlotService after the civs are read.
     */
    private final Map<String, PlotLookup> globalPlotIndex = new HashMap<>();
    /** Pairs with no entry are NEUTRAL. */
    private final Map<DiplomacyPair, DiplomacyState> diplomacyStates = new HashMap<>();
    /** At most one pending request per pair, whichever side sent it. */
    private final Map<DiplomacyPair, DiplomacyRequestRecord> diplomacyRequests = new HashMap<>();
    /**
     * Keyed like diplomacyStates. Accepting a war adds an entry here, and applyState removes it
     * when the pair leaves WAR.
     */
    private final Map<DiplomacyPair, ActiveWarRecord> activeWars = new HashMap<>();
    /** Vassal civ id -> overlord civ id. */
    private final Map<String, String> overlords = new HashMap<>();
    private final Map<UUID, Map<DemandDomain, Long>> playerDemandCooldowns = new HashMap<>();
    /**
     * Unlike the demand cooldowns, this map is written by save and read back by load.
     */
    private final Map<String, Long> officeCoupCooldownUntilMillis = new HashMap<>();
    /**
     * A live server reference, never written to NBT. get sets it, so it stays null until get has
     * run.
     */
    @Nullable
    private MinecraftServer server;

    public CivSavedData() {
    }

    public static CivSavedData get(MinecraftServer server) {
        // computeIfAbsent returns the instance the overworld's storage already holds, so every
        // caller in one world shares the same maps.
        CivSavedData data = server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
        // Reassigned on every get, so attachedServer reports the server from the latest call.
        data.server = server;
        return data;
    }

    /** The server this data was last fetched for; null in tests. */
    @Nullable
    public MinecraftServer attachedServer() {
        return server;
    }

    // ---- Civilizations ----

    public Map<String, CivilizationRecord> civilizations() {
        return civilizations;
    }

    @Nullable
    public CivilizationRecord getCivilization(@Nullable String civIdRaw) {
        String civId = CivService.normalizeCivId(civIdRaw);
        // An id that normalizes to null cannot match any key, so the lookup is skipped.
        return civId == null ? null : civilizations.get(civId);
    }

    /** An id that normalizes to nothing falls back to the default civ. */
    public CivilizationRecord getOrCreateCivilization(@Nullable String civIdRaw) {
        String civId = CivService.normalizeCivId(civIdRaw);
        if (civId == null) {
            // A raw id that normalizes to nothing falls back to the default civ's id. That civ is
            // then created here if missing.
            civId = defaultCivilizationId();
        }
        CivilizationRecord civ = civilizations.get(civId);
        if (civ == null) {
            // An auto-created civ uses its id as its display name.
            civ = new CivilizationRecord(civId, civId);
            civilizations.put(civId, civ);
            // Demand state is set up as soon as the civ enters the map, before any caller sees it.
            CivicDemandService.ensureDemandState(this, civ);
            setDirty();
        }
        return civ;
    }

    /**
     * Founds a civ named displayName (its id is the normalized name) with the founder as its first
     * member and leader. Null when the name gives no id or the id is taken.
     */
    @Nullable
    public CivilizationRecord createCivilization(String displayName, UUID founderId, String founderName) {
        String civId = CivService.normalizeCivId(displayName);
        // Two display names that normalize to the same id collide, so the second founding fails
        // even when the names differ.
        if (civId == null || civilizations.containsKey(civId)) {
            return null;
        }
        // Only the display name is trimmed. The id comes from normalizeCivId.
        CivilizationRecord civ = new CivilizationRecord(civId, displayName.trim());
        civilizations.put(civId, civ);
        CivicDemandService.ensureDemandState(this, civ);
        // The founder joins before setLeader runs, because setLeader rejects non-members. Joining
        // also takes the founder out of their previous civ.
        joinCivilization(founderId, civId, founderName);
        setLeader(civId, founderId, founderName);
        audit(civId, "Civilization founded by " + founderName + ".");
        setDirty();
        return civ;
    }

    public List<String> civilizationIdsSorted() {
        List<String> ids = new ArrayList<>(civilizations.keySet());
        // Sorting with a null comparator uses String's natural ordering.
        ids.sort(null);
        return ids;
    }

    private static String defaultCivilizationId() {
        String id = CivService.normalizeCivId(SelneToConfig.defaultCivilizationId());
        // When the configured default id normalizes to nothing, "unaffiliated" is used so there is
        // always a default civ id.
        return id == null ? "unaffiliated" : id;
    }

    // ---- Membership ----

    /** Player -> civ id (live). */
    public Map<UUID, String> playerCivilization() {
        return playerCivilization;
    }

    /** The player's civ id; a player with none (or whose civ is gone) is put in the default civ. */
    public String getOrAssignCivilization(UUID playerId) {
        String civId = playerCivilization.get(playerId);
        // A stored id whose civ no longer exists counts as no civ, and the player is reassigned
        // below.
        if (civId != null && civilizations.containsKey(civId)) {
            return civId;
        }
        CivilizationRecord civ = getOrCreateCivilization(defaultCivilizationId());
        // Assignment marks the data dirty but writes no audit line, unlike joinCivilization.
        playerCivilization.put(playerId, civ.id());
        setDirty();
        return civ.id();
    }

    public boolean isCivilizationMember(@Nullable String civIdRaw, @Nullable UUID playerId) {
        String civId = CivService.normalizeCivId(civIdRaw);
        // The normalized id is compared with the stored value. load normalizes stored values, and
        // the methods shown here store ids taken from existing records.
        return civId != null && playerId != null && civId.equals(playerCivilization.get(playerId));
    }

    /** Members in UUID order. */
    public List<UUID> civilizationMembersSorted(String civIdRaw) {
        String civId = CivService.normalizeCivId(civIdRaw);
        List<UUID> members = new ArrayList<>();
        // A linear scan over every player with a civ, so the cost grows with the whole server's
        // players, not with the civ's size.
        for (Map.Entry<UUID, String> entry : playerCivilization.entrySet()) {
            if (entry.getValue().equals(civId)) {
                members.add(entry.getKey());
            }
        }
        members.sort(null);
        return members;
    }

    /**
     * Moves the player into the civ, leaving their old one (see leaveCurrentCivilization). The
     * caller checks whether joining is allowed (MEMBERSHIP attribute). False for an unknown civ or
     * when already a member.
     */
    public boolean joinCivilization(UUID playerId, String civIdRaw, String actorName) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        // Rejecting an existing member keeps leaveCurrentCivilization from stripping the roles and
        // leadership of someone who is not moving.
        if (civ == null || isCivilizationMember(civ.id(), playerId)) {
            return false;
        }
        // The player leaves before the new membership is written. The old civ loses their
        // leadership and offices while their entry still points to it.
        leaveCurrentCivilization(playerId, actorName);
        playerCivilization.put(playerId, civ.id());
        audit(civ.id(), actorName + " joined the civilization.");
        setDirty();
        return true;
    }

    /** Sends a member back to the default civ. False if not a member, or already in the default civ. */
    public boolean removeMemberToDefault(String civIdRaw, UUID playerId, String actorOrReason) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        String defaultId = defaultCivilizationId();
        // Members of the default civ cannot be removed, because removal would only send them back
        // to the same civ.
        if (civ == null || !isCivilizationMember(civ.id(), playerId) || civ.id().equals(defaultId)) {
            return false;
        }
        leaveCurrentCivilization(playerId, actorOrReason);
        // getOrCreateCivilization makes sure the default civ exists before the player is placed in
        // it.
        playerCivilization.put(playerId, getOrCreateCivilization(defaultId).id());
        // The log names the player by UUID, because no player name is passed in.
        audit(civ.id(), playerId + " was returned to " + defaultId + " (" + actorOrReason + ").");
        setDirty();
        return true;
    }

    /** Drops the player's leadership, roles, offices and special lists in their current civ. */
    private void leaveCurrentCivilization(UUID playerId, String actorName) {
        CivilizationRecord old = getCivilization(playerCivilization.get(playerId));
        // The membership entry is removed even when the old civ is gone, so no stale id is left
        // behind.
        playerCivilization.remove(playerId);
        if (old == null) {
            return;
        }
        if (playerId.equals(old.leaderId())) {
            // The seat is left empty, and no successor is chosen here.
            old.setLeaderId(null);
            audit(old.id(), actorName + ": the leader left; the leadership is vacant.");
        }
        for (CivRoleRecord role : old.customRoles().values()) {
            role.members().remove(playerId);
        }
        for (CivOfficeRecord office : old.offices().values()) {
            office.holders().remove(playerId);
        }
        old.explosivesExperts().remove(playerId);
        old.redstoners().remove(playerId);
        // Demand state is refreshed after the civ's leader, offices and roles may have changed.
        CivicDemandService.ensureDemandState(this, old);
        setDirty();
    }

    // ---- Leadership ----

    public boolean isLeader(@Nullable String civIdRaw, @Nullable UUID playerId) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        return civ != null && playerId != null && playerId.equals(civ.leaderId());
    }

    @Nullable
    public UUID getLeaderId(String civIdRaw) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        return civ == null ? null : civ.leaderId();
    }

    /** Makes a member the leader. False for an unknown civ or a non-member. */
    public boolean setLeader(String civIdRaw, UUID playerId, String actorName) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        // Only a current member can be made leader, so a UUID outside the civ is refused.
        if (civ == null || playerId == null || !isCivilizationMember(civ.id(), playerId)) {
            return false;
        }
        civ.setLeaderId(playerId);
        // Demand state is refreshed because the leader changed.
        CivicDemandService.ensureDemandState(this, civ);
        audit(civ.id(), actorName + " set the leader to " + playerId + ".");
        setDirty();
        return true;
    }

    // ---- Custom roles ----

    /** Creates the role and its office "role:<id>". False for a bad or taken id. */
    public boolean createCustomRole(String civIdRaw, String roleIdRaw, String displayName, String actorName) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        String roleId = RoleService.normalizeRoleId(roleIdRaw);
        // The role id is checked in its normalized form, so two raw ids that normalize to the same
        // value collide.
        if (civ == null || roleId == null || civ.customRoles().containsKey(roleId)) {
            return false;
        }
        CivRoleRecord role = new CivRoleRecord(roleId, displayName);
        civ.customRoles().put(roleId, role);
        // The role's office is keyed "role:" plus the role id, the same key holdsRole and
        // customRolesSorted look up. putIfAbsent keeps an office that already has that key.
        civ.offices().putIfAbsent("role:" + roleId,
                new CivOfficeRecord("role:" + roleId, role.displayName(), OfficeSuccessionMode.APPOINTED, 1, true));
        audit(civ.id(), actorName + " created role [" + roleId + "] " + role.displayName() + ".");
        setDirty();
        return true;
    }

    /** Removes the role only; the caller removes its office. */
    public boolean deleteCustomRole(String civIdRaw, String roleIdRaw, String actorName) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        String roleId = RoleService.normalizeRoleId(roleIdRaw);
        // remove returns null for an unknown role, so an absent role gives false and writes no
        // audit line.
        if (civ == null || roleId == null || civ.customRoles().remove(roleId) == null) {
            return false;
        }
        audit(civ.id(), actorName + " deleted role [" + roleId + "].");
        setDirty();
        return true;
    }

    /** Grants or revokes a known permission key. False for an unknown civ, role or key. */
    public boolean setCustomRolePermission(String civIdRaw, String roleIdRaw, String permissionKey, boolean grant,
            String actorName) {
        CivRoleRecord role = customRole(civIdRaw, roleIdRaw);
        // The key is trimmed and lower-cased with Locale.ROOT. A null key becomes an empty string
        // and still has to pass the known-key check.
        String key = permissionKey == null ? "" : permissionKey.trim().toLowerCase(Locale.ROOT);
        if (role == null || !knownRolePermissions().contains(key)) {
            return false;
        }
        // This returns true even when nothing changed, such as granting a key the role already
        // has. changeRole then skips the log.
        changeRole(civIdRaw, role, role.permissions(), key, grant, grant ? " granted " : " revoked ", actorName);
        return true;
    }

    /** Adds (members only) or removes a role member. */
    public boolean setCustomRoleMember(String civIdRaw, String roleIdRaw, UUID playerId, boolean add, String actorName) {
        CivRoleRecord role = customRole(civIdRaw, roleIdRaw);
        // Removal does not require current membership, so an entry for someone who has already
        // left can still be cleared.
        if (role == null || playerId == null || (add && !isCivilizationMember(civIdRaw, playerId))) {
            return false;
        }
        changeRole(civIdRaw, role, role.members(), playerId, add, add ? " added " : " removed ", actorName);
        return true;
    }

    /** Adds or removes the value; a change is logged ("<actor><verb><value> to/from role [id].") and saved. */
    private <T> void changeRole(String civIdRaw, CivRoleRecord role, Set<T> values, T value, boolean add, String verb,
            String actorName) {
        // Set.add and Set.remove report whether the set changed. A repeated grant or a missing
        // removal therefore writes no log line and does not mark the data dirty.
        if (add ? values.add(value) : values.remove(value)) {
            // getCivilization cannot return null here, because both callers found the role through
            // the same civ.
            audit(getCivilization(civIdRaw).id(),
                    actorName + verb + value + (add ? " to" : " from") + " role [" + role.roleId() + "].");
            setDirty();
        }
    }

    @Nullable
    private CivRoleRecord customRole(String civIdRaw, String roleIdRaw) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        String roleId = RoleService.normalizeRoleId(roleIdRaw);
        return civ == null || roleId == null ? null : civ.customRoles().get(roleId);
    }

    /**
     * True when a member holds a role granting the key, either as a role member or as a holder of
     * the role's office. Leadership alone grants nothing here.
     */
    public boolean hasCustomRolePermission(String civIdRaw, UUID playerId, String permissionKey) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        // Non-members always get false, even if their UUID is still listed in a role or office.
        if (civ == null || permissionKey == null || !isCivilizationMember(civ.id(), playerId)) {
            return false;
        }
        // The key is normalized the same way setCustomRolePermission normalizes it, so a
        // mixed-case query matches a stored key.
        String key = permissionKey.trim().toLowerCase(Locale.ROOT);
        for (CivRoleRecord role : civ.customRoles().values()) {
            // Any one role that grants the key and is held by the player is enough, so the order
            // of roles does not affect the result.
            if (role.permissions().contains(key) && holdsRole(civ, role, playerId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holdsRole(CivilizationRecord civ, CivRoleRecord role, UUID playerId) {
        if (role.members().contains(playerId)) {
            return true;
        }
        // Holding the role's office counts the same as being a role member.
        CivOfficeRecord office = civ.offices().get("role:" + role.roleId());
        return office != null && office.holders().contains(playerId);
    }

    /** Roles in id order; members include the holders of each role's office. */
    public List<CivRoleView> customRolesSorted(String civIdRaw) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        if (civ == null) {
            return List.of();
        }
        List<CivRoleView> out = new ArrayList<>();
        // Copying the keys into a TreeSet walks the roles in id order, whatever order the map
        // keeps.
        for (String roleId : new TreeSet<>(civ.customRoles().keySet())) {
            CivRoleRecord role = civ.customRoles().get(roleId);
            // The TreeSet merges role members with office holders, so someone in both appears
            // once, in UUID order.
            TreeSet<UUID> members = new TreeSet<>(role.members());
            CivOfficeRecord office = civ.offices().get("role:" + roleId);
            if (office != null) {
                members.addAll(office.holders());
            }
            out.add(new CivRoleView(roleId, role.displayName(), Set.copyOf(role.permissions()), List.copyOf(members)));
        }
        return out;
    }

    /** The leader title, else the player's role names joined by ", ", else "Member" ("Outsider" for non-members). */
    public String memberRoleLabel(String civIdRaw, UUID playerId) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        if (civ == null || !isCivilizationMember(civ.id(), playerId)) {
            return "Outsider";
        }
        // The leader gets the leader title only, even if they also hold roles.
        if (playerId.equals(civ.leaderId())) {
            return civ.leaderTitle();
        }
        List<String> names = new ArrayList<>();
        // customRolesSorted includes office holders, so the label lists roles held through an
        // office as well. Names come in role id order, for example "Builder, Guard".
        for (CivRoleView role : customRolesSorted(civ.id())) {
            if (role.members().contains(playerId)) {
                names.add(role.displayName());
            }
        }
        return names.isEmpty() ? "Member" : String.join(", ", names);
    }

    /** Permission keys of the server rules file, in file order. */
    public static List<String> knownRolePermissions() {
        return List.copyOf(SelneToConfig.rolePermissionNodes().keySet());
    }

    public static String rolePermissionLabel(String key) {
        // An unknown key is returned unchanged as its own label.
        return SelneToConfig.rolePermissionNodes().getOrDefault(key, key);
    }

    // ---- Civic attributes ----

    /** Never null: an unset category reads as its default. */
    public CivicAttribute civicAttribute(String civIdRaw, AttributeCategory category) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        // An unknown civ also falls through to the category's default, so the result is never
        // null.
        CivicAttribute attribute = civ == null ? null : civ.civicAttribute(category);
        return attribute == null ? category.defaultAttribute() : attribute;
    }

    public boolean setCivicAttribute(String civIdRaw, AttributeCategory category, CivicAttribute attribute, String actorName) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        // The attribute must belong to the category it is stored under, so it cannot end up in the
        // wrong category.
        if (civ == null || category == null || attribute == null || attribute.category() != category) {
            return false;
        }
        civ.setCivicAttribute(category, attribute);
        // Demand state is refreshed because civic attributes changed.
        CivicDemandService.ensureDemandState(this, civ);
        audit(civ.id(), actorName + " set " + category.displayName() + " to " + attribute.displayName() + ".");
        setDirty();
        return true;
    }

    public double upkeepRateMultiplier(String civIdRaw) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        // An unknown civ reads as a multiplier of 1.0.
        return civ == null ? 1.0D : civ.upkeepRateMultiplier();
    }

    /** Kept within 0.25..5.0 (25%..500%), the range the demand board shows. */
    public boolean setUpkeepRateMultiplier(String civIdRaw, double multiplier, String actorName) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        // NaN and infinite values are rejected first, because Math.max and Math.min would pass a
        // NaN through the clamp.
        if (civ == null || Double.isNaN(multiplier) || Double.isInfinite(multiplier)) {
            return false;
        }
        // A value outside the range is clamped, not refused. For example, 7.0 is stored as 5.0 and
        // 0.1 as 0.25.
        civ.setUpkeepRateMultiplier(Math.max(0.25D, Math.min(5.0D, multiplier)));
        // The log shows the clamped value as a whole percentage. For example, 1.234 becomes 123%.
        audit(civ.id(), actorName + " set the upkeep rate to " + Math.round(civ.upkeepRateMultiplier() * 100.0D) + "%.");
        setDirty();
        return true;
    }

    public boolean setTaxItemRule(String civIdRaw, ResourceLocation itemId, int count, String actorName) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        if (civ == null || itemId == null) {
            return false;
        }
        // count is passed through unchecked, and the log reads back taxItemCount so it records
        // what the civ actually stored.
        civ.setTaxItemRule(itemId.toString(), count);
        audit(civ.id(), actorName + " set the goods tax to " + civ.taxItemCount() + "x " + itemId + ".");
        setDirty();
        return true;
    }

    /** Appends to the civ's log, dropping the oldest entries beyond max (at least 1). */
    public void addAuditLog(String civIdRaw, String message, int max) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        if (civ == null || message == null) {
            return;
        }
        List<String> logs = civ.auditLogs();
        logs.add(message);
        // A max of zero or less is treated as 1, so the newest message is always kept.
        int keep = Math.max(1, max);
        if (logs.size() > keep) {
            // Clearing a subList view removes the oldest entries in place. With 12 entries and
            // keep 10, indexes 0 and 1 are dropped.
            logs.subList(0, logs.size() - keep).clear();
        }
        setDirty();
    }

    /** addAuditLog with the configured cap. */
    private void audit(String civIdRaw, String message) {
        addAuditLog(civIdRaw, message, SelneToConfig.MAX_AUDIT_LOGS.get());
    }

    // ---- Players and plots ----

    /** Creates the record on first use, stamping firstSeenAtMillis. */
    public PlayerRecord getOrCreatePlayer(UUID playerId) {
        // The lambda, and therefore setDirty, runs only the first time a player is seen.
        return players.computeIfAbsent(playerId, id -> {
            PlayerRecord record = new PlayerRecord(id);
            // The timestamp comes from the wall clock, in epoch milliseconds.
            record.setFirstSeenAtMillis(System.currentTimeMillis());
            setDirty();
            return record;
        });
    }

    /** Plot key -> owning civ and plot (live; rebuilt on load). */
    public Map<String, PlotLookup> globalPlotIndex() {
        return globalPlotIndex;
    }

    // ---- Diplomacy and war ----

    /** Same-order key for a pair of civ ids, or null when either is blank or they are equal. */
    @Nullable
    private static DiplomacyPair pair(@Nullable String a, @Nullable String b) {
        // Both ids are normalized before comparing, so raw spellings that normalize alike count as
        // the same civ.
        String first = CivService.normalizeCivId(a);
        String second = CivService.normalizeCivId(b);
        if (first == null || second == null || first.equals(second)) {
            return null;
        }
        // The smaller id always goes first. pair("b", "a") and pair("a", "b") both give ("a",
        // "b").
        return first.compareTo(second) < 0 ? new DiplomacyPair(first, second) : new DiplomacyPair(second, first);
    }

    public DiplomacyState diplomacyState(String civA, String civB) {
        DiplomacyPair key = pair(civA, civB);
        // An invalid or self pair reads as NEUTRAL, as does any pair with no stored entry.
        return key == null ? DiplomacyState.NEUTRAL : diplomacyStates.getOrDefault(key, DiplomacyState.NEUTRAL);
    }

    public boolean isOverlordOf(String overlordCivId, String vassalCivId) {
        String overlord = CivService.normalizeCivId(overlordCivId);
        String vassal = CivService.normalizeCivId(vassalCivId);
        // The overlords map is keyed by vassal, so this is a single lookup on the vassal's
        // normalized id.
        return overlord != null && vassal != null && overlord.equals(overlords.get(vassal));
    }

    /** Ids of the civs this civ is at war with, in id order. */
    public List<String> activeWarsFor(String civIdRaw) {
        String civId = CivService.normalizeCivId(civIdRaw);
        List<String> out = new ArrayList<>();
        // A linear scan over every active war, taking the other side of each pair that contains
        // this civ.
        for (DiplomacyPair key : activeWars.keySet()) {
            if (key.firstCivId().equals(civId)) {
                out.add(key.secondCivId());
            } else if (key.secondCivId().equals(civId)) {
                out.add(key.firstCivId());
            }
        }
        out.sort(null);
        return out;
    }

    @Nullable
    ActiveWarRecord activeWar(String civA, String civB) {
        DiplomacyPair key = pair(civA, civB);
        return key == null ? null : activeWars.get(key);
    }

    /**
     * Worsening ALLY to NEUTRAL takes effect at once (STATE_SET). Improving relations needs the
     * other civ's consent: a request is sent, or the other civ's matching request is accepted. WAR
     * goes through proposeWarDeclaration with default terms.
     */
    public DiplomacyRequestResult proposeDiplomacyStateChange(String civIdRaw, String targetCivRaw, DiplomacyState state,
            String actorName) {
        if (state == DiplomacyState.WAR) {
            // A plain WAR request uses default terms: destruction, the configured kill target, and
            // no submission, land or resource gamble.
            return proposeWarDeclaration(civIdRaw, targetCivRaw, WarType.DESTRUCTION, SelneToConfig.defaultWarPvpKillTarget(),
                    false, false, false, null, 0L, actorName);
        }
        CivilizationRecord civ = getCivilization(civIdRaw);
        CivilizationRecord target = getCivilization(targetCivRaw);
        // A missing civ, or the same civ on both sides, gives a null key and therefore INVALID.
        DiplomacyPair key = civ == null || target == null ? null : pair(civ.id(), target.id());
        if (key == null || state == null) {
            // A null state is reported back as NEUTRAL.
            return new DiplomacyRequestResult(DiplomacyRequestResultType.INVALID, state == null ? DiplomacyState.NEUTRAL : state);
        }
        DiplomacyState current = diplomacyState(civ.id(), target.id());
        if (current == state) {
            return new DiplomacyRequestResult(DiplomacyRequestResultType.NO_CHANGE_ALREADY_SET, state);
        }
        // Only ALLY to NEUTRAL is applied at once. Every other change, including WAR to NEUTRAL,
        // becomes a request.
        if (current == DiplomacyState.ALLY && state == DiplomacyState.NEUTRAL) {
            // Any pending request for the pair is dropped when the alliance ends, whoever sent it.
            diplomacyRequests.remove(key);
            applyState(key, state);
            audit(civ.id(), actorName + " ended the alliance with " + target.id() + ".");
            audit(target.id(), civ.id() + " ended the alliance.");
            return new DiplomacyRequestResult(DiplomacyRequestResultType.STATE_SET, state);
        }
        DiplomacyRequestRecord request = new DiplomacyRequestRecord();
        request.requestedState = state;
        return submitRequest(key, civ.id(), target.id(), request, actorName);
    }

    /** Proposes a war on the given terms; the target civ must accept it (respondToDiplomacyRequest). */
    public DiplomacyRequestResult proposeWarDeclaration(String civIdRaw, String targetCivRaw, @Nullable WarType warType,
            int pvpKillTarget, boolean warOfSubmission, boolean warOfLand, boolean warResourceGamble,
            @Nullable String warGambleItemId, long warGambleAmount, String actorName) {
        CivilizationRecord civ = getCivilization(civIdRaw);
        CivilizationRecord target = getCivilization(targetCivRaw);
        DiplomacyPair key = civ == null || target == null ? null : pair(civ.id(), target.id());
        // A resource gamble needs an item id and a positive amount. Without them the terms are
        // INVALID.
        if (key == null || warType == null || (warResourceGamble && (warGambleItemId == null || warGambleAmount <= 0L))) {
            return new DiplomacyRequestResult(DiplomacyRequestResultType.INVALID, DiplomacyState.WAR);
        }
        if (diplomacyState(civ.id(), target.id()) == DiplomacyState.WAR) {
            return new DiplomacyRequestResult(DiplomacyRequestResultType.NO_CHANGE_ALREADY_SET, DiplomacyState.WAR);
        }
        DiplomacyRequestRecord request = new DiplomacyRequestRecord();
        request.requestedState = DiplomacyState.WAR;
        request.warType = warType;
        // A kill target below 1 is raised to 1.
        request.pvpKillTarget = Math.max(1, pvpKillTarget);
        request.warOfSubmission = warOfSubmission;
        request.warOfLand = warOfLand;
        request.warResourceGamble = warResourceGamble;
        // Gamble fields are cleared when there is no gamble, so sameTerms is not thrown off by
        // ignored values.
        request.warGambleItemId = warResourceGamble ? warGambleItemId : null;
        request.warGambleAmount = warResourceGamble ? warGambleAmount : 0L;
        return submitRequest(key, civ.id(), target.id(), request, actorName);
    }

    private DiplomacyRequestResult submitRequest(DiplomacyPair key, String civId, String targetId,
            DiplomacyRequestRecord request, String actorName) {
        DiplomacyState state = request.requestedState;
        DiplomacyRequestRecord pending = diplomacyRequests.get(key);
        // The target's pending request already asks for the same state. Its own stored terms are
        // accepted, and this call's terms are dropped.
        if (pending != null && targetId.equals(pending.requesterCivId) && pending.requestedState == state) {
            // The other side already asked for the same thing (on its own terms): agreeing accepts it.
            return respondToDiplomacyRequest(civId, targetId, true, actorName);
        }
        request.requesterCivId = civId;
        request.responderCivId = targetId;
        request.createdAtMillis = System.currentTimeMillis();
        DiplomacyRequestResultType type = DiplomacyRequestResultType.REQUEST_SENT;
        // A resend from the same requester is refused when the terms match. With different terms,
        // the new request replaces the old one and the result is REQUEST_UPDATED.
        if (pending != null && civId.equals(pending.requesterCivId)) {
            if (sameTerms(pending, request)) {
                return new DiplomacyRequestResult(DiplomacyRequestResultType.REQUEST_ALREADY_PENDING, state);
            }
            type = DiplomacyRequestResultType.REQUEST_UPDATED;
        }
        // Only one request is kept per pair. This put also overwrites a request the target sent
        // for a different state.
        diplomacyRequests.put(key, request);
        audit(civId, actorName + " asked " + targetId + " for " + state.serializedName() + ".");
        audit(targetId, civId + " asks for " + state.serializedName() + ".");
        setDirty();
        return new DiplomacyRequestResult(type, state);
    }

    private static boolean sameTerms(DiplomacyRequestRecord a, DiplomacyRequestRecord b) {
        // Every term is compared except requester, responder and creation time.
        return a.requestedState == b.requestedState && a.warType == b.warType && a.pvpKillTarget == b.pvpKillTarget
                && a.warOfSubmission == b.warOfSubmission && a.warOfLand == b.warOfLand
                && a.warResourceGamble == b.warResourceGamble && Objects.equals(a.warGambleItemId, b.warGambleItemId)
                && a.warGambleAmount == b.warGambleAmount;
    }

    /** Answers the request requesterCiv sent to civId. Accepting applies the requested state. */
    public DiplomacyRequestResult respondToDiplomacyRequest(String civIdRaw, String requesterCivRaw, boolean accept,
            String actorName) {
        String civId = CivService.normalizeCivId(civIdRaw);
        String requesterId = CivService.normalizeCivId(requesterCivRaw);
        DiplomacyPair key = pair(civId, requesterId);
        DiplomacyRequestRecord pending = key == null ? null : diplomacyRequests.get(key);
        // Only the civ that did not send the request can answer it. If the requester names the
        // other side, no match is found.
        if (pending == null || !requesterId.equals(pending.requesterCivId) || pending.requestedState == null) {
            // Without a matching request, the pair's current state is returned and nothing
            // changes.
            return new DiplomacyRequestResult(DiplomacyRequestResultType.NO_PENDING_REQUEST, diplomacyState(civId, requesterId));
        }
        // The request is removed before either answer is handled, so it cannot be answered twice.
        diplomacyRequests.remove(key);
        DiplomacyState state = pending.requestedState;
        if (!accept) {
            // A rejection changes no diplomacy state. setDirty is called here because applyState
            // is not reached.
            auditAnswer(civId, requesterId, " rejected ", state, actorName);
            setDirty();
            return new DiplomacyRequestResult(DiplomacyRequestResultType.REQUEST_REJECTED, state);
        }
        if (state == DiplomacyState.WAR) {
            // The war takes its terms from the accepted request, so it follows the proposer's
            // terms.
            ActiveWarRecord war = warOn(pending);
            war.startedAtMillis = System.currentTimeMillis();
            // The civ that sent the request is recorded as the declarer, not the one accepting it.
            war.declaredByCivId = requesterId;
            activeWars.put(key, war);
            if (war.warResourceGamble) {
                // Both sides' stakes stay in their hubs but cannot be withdrawn while the war lasts.
                HubService.lockHubStock(this, civId, war.warGambleItemId, war.warGambleAmount);
                HubService.lockHubStock(this, requesterId, war.warGambleItemId, war.warGambleAmount);
            }
        }
        // applyState also removes any war when the accepted state is not WAR, so accepting peace
        // ends the war and unlocks its stakes.
        applyState(key, state);
        auditAnswer(civId, requesterId, " accepted ", state, actorName);
        return new DiplomacyRequestResult(DiplomacyRequestResultType.REQUEST_ACCEPTED, state);
    }

    private void auditAnswer(String civId, String requesterId, String verb, DiplomacyState state, String actorName) {
        audit(civId, actorName + verb + requesterId + "'s request for " + state.serializedName() + ".");
        audit(requesterId, civId + verb + "the request for " + state.serializedName() + ".");
    }

    /** Sets the pair's state; leaving WAR ends the war and frees its stakes. */
    private void applyState(DiplomacyPair key, DiplomacyState state) {
        if (state != DiplomacyState.WAR) {
            // Only a state other than WAR removes the pair's war, so a WAR state never clears its
            // own war record.
            ActiveWarRecord war = activeWars.remove(key);
            if (war != null && war.warResourceGamble) {
                // Both sides' stakes are unlocked with the war's stored item and amount, the same
                // values that were locked when it was accepted.
                HubService.unlockHubStock(this, key.firstCivId(), war.warGambleItemId, war.warGambleAmount);
                HubService.unlockHubStock(this, key.secondCivId(), war.warGambleItemId, war.warGambleAmount);
            }
        }
        if (state == DiplomacyState.NEUTRAL) {
            // NEUTRAL is stored as no entry, which matches the default diplomacyState returns.
            diplomacyStates.remove(key);
        } else {
            diplomacyStates.put(key, state);
        }
        setDirty();
    }

    // ---- Demand bookkeeping ----

    /** Player -> domain -> epoch millis until which they may not propose again (not saved). */
    public Map<UUID, Map<DemandDomain, Long>> playerDemandCooldowns() {
        return playerDemandCooldowns;
    }

    /** "civId|officeid" -> epoch millis the coup cooldown ends. */
    public Map<String, Long> officeCoupCooldownUntilMillis() {
        return officeCoupCooldownUntilMillis;
    }

    // ---- NBT ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("civilizations", SavedNbt.list(civilizations.values(), civ -> civ.save(registries)));
        CompoundTag membership = new CompoundTag();
        // Membership is saved as a compound keyed by the UUID's string form, with the civ id as
        // value.
        playerCivilization.forEach((player, civ) -> membership.putString(player.toString(), civ));
        tag.put("playerCivilization", membership);
        tag.put("players", SavedNbt.list(players.values(), PlayerRecord::save));
        // Each diplomacy entry is saved as its two ordered ids plus the state's serialized name.
        tag.put("diplomacy", SavedNbt.list(diplomacyStates.entrySet(), entry -> {
            CompoundTag e = pairTag(entry.getKey());
            e.putString("state", entry.getValue().serializedName());
            return e;
        }));
        // Requests are saved without their key. load rebuilds the pair from requester and
        // responder.
        tag.put("diplomacyRequests", SavedNbt.list(diplomacyRequests.values(), CivSavedData::requestTag));
        tag.put("activeWars", SavedNbt.list(activeWars.entrySet(), entry -> warTag(entry.getKey(), entry.getValue())));
        CompoundTag overlordTag = new CompoundTag();
        // The overlord compound is keyed by vassal id, mirroring the map.
        overlords.forEach(overlordTag::putString);
        tag.put("overlords", overlordTag);
        tag.put("officeCoupCooldownUntilMillis", SavedNbt.longMap(officeCoupCooldownUntilMillis));
        // NPC villages are kept by a static manager but saved inside this file, so they load and
        // reset together with the civ data.
        tag.put("npcVillages", NpcVillageManager.saveAll());
        return tag;
    }

    public static CivSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CivSavedData data = new CivSavedData();
        // Each loaded civ is put into the map under the id its record returns.
        SavedNbt.readList(tag, "civilizations", e -> CivilizationRecord.load(e, registries), CivilizationRecord::id,
                data.civilizations);
        CompoundTag membership = tag.getCompound("playerCivilization");
        for (String key : membership.getAllKeys()) {
            UUID player = SavedNbt.parseUuid(key);
            // Entries whose key is not a UUID, or whose civ id normalizes to nothing, are skipped.
            String civId = CivService.normalizeCivId(membership.getString(key));
            if (player != null && civId != null) {
                data.playerCivilization.put(player, civId);
            }
        }
        SavedNbt.readList(tag, "players", PlayerRecord::load, PlayerRecord::playerId, data.players);
        for (Tag entry : tag.getList("diplomacy", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) entry;
            DiplomacyPair key = pair(e.getString("first"), e.getString("second"));
            DiplomacyState state = DiplomacyState.fromSerializedName(e.getString("state"));
            // Stored NEUTRAL entries are skipped, keeping the rule that NEUTRAL pairs have no
            // entry.
            if (key != null && state != null && state != DiplomacyState.NEUTRAL) {
                data.diplomacyStates.put(key, state);
            }
        }
        for (Tag entry : tag.getList("diplomacyRequests", Tag.TAG_COMPOUND)) {
            DiplomacyRequestRecord request = loadRequest((CompoundTag) entry);
            // The pair is rebuilt from the saved requester and responder. A request with an
            // unusable pair or no readable state is dropped.
            DiplomacyPair key = pair(request.requesterCivId, request.responderCivId);
            if (key != null && request.requestedState != null) {
                data.diplomacyRequests.put(key, request);
            }
        }
        for (Tag entry : tag.getList("activeWars", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) entry;
            DiplomacyPair key = pair(e.getString("first"), e.getString("second"));
            if (key != null) {
                // Wars whose two ids do not form a valid pair are skipped.
                data.activeWars.put(key, loadWar(e));
            }
        }
        CompoundTag overlordTag = tag.getCompound("overlords");
        for (String vassal : overlordTag.getAllKeys()) {
            data.overlords.put(vassal, overlordTag.getString(vassal));
        }
        // Coup cooldowns are restored into the new instance's empty map.
        SavedNbt.readLongMap(tag.getCompound("officeCoupCooldownUntilMillis"), data.officeCoupCooldownUntilMillis);
        // The static NPC village state is replaced by this world's saved villages.
        NpcVillageManager.loadAll(tag.getCompound("npcVillages"));
        // The plot index is built only now, once every civilization has been read.
        PlotService.rebuildGlobalPlotIndex(data);
        for (CivilizationRecord civ : data.civilizations.values()) {
            // Demand state is refreshed for each loaded civ after all maps are filled.
            CivicDemandService.ensureDemandState(data, civ);
        }
        return data;
    }

    private static CompoundTag pairTag(DiplomacyPair key) {
        CompoundTag tag = new CompoundTag();
        tag.putString("first", key.firstCivId());
        tag.putString("second", key.secondCivId());
        return tag;
    }

    private static CompoundTag requestTag(DiplomacyRequestRecord request) {
        CompoundTag tag = new CompoundTag();
        tag.putString("requester", Objects.toString(request.requesterCivId, ""));
        tag.putString("responder", Objects.toString(request.responderCivId, ""));
        // A null state is written as an empty string, not left out.
        tag.putString("state", request.requestedState == null ? "" : request.requestedState.serializedName());
        tag.putLong("createdAtMillis", request.createdAtMillis);
        putWarTerms(tag, request.warType, request.pvpKillTarget, request.warOfSubmission, request.warOfLand,
                request.warResourceGamble, request.warGambleItemId, request.warGambleAmount);
        return tag;
    }

    private static DiplomacyRequestRecord loadRequest(CompoundTag tag) {
        DiplomacyRequestRecord request = new DiplomacyRequestRecord();
        request.requesterCivId = CivService.normalizeCivId(tag.getString("requester"));
        request.responderCivId = CivService.normalizeCivId(tag.getString("responder"));
        request.requestedState = DiplomacyState.fromSerializedName(tag.getString("state"));
        request.createdAtMillis = tag.getLong("createdAtMillis");
        request.warType = WarType.fromSerializedName(tag.getString("warType"));
        request.pvpKillTarget = tag.getInt("pvpKillTarget");
        request.warOfSubmission = tag.getBoolean("warOfSubmission");
        request.warOfLand = tag.getBoolean("warOfLand");
        request.warResourceGamble = tag.getBoolean("warResourceGamble");
        // A missing or non-string item id reads back as null, matching putWarTerms, which skips a
        // null id.
        request.warGambleItemId = tag.contains("warGambleItemId", Tag.TAG_STRING) ? tag.getString("warGambleItemId") : null;
        request.warGambleAmount = tag.getLong("warGambleAmount");
        return request;
    }

    private static CompoundTag warTag(DiplomacyPair key, ActiveWarRecord war) {
        CompoundTag tag = pairTag(key);
        putWarTerms(tag, war.warType, war.pvpKillTarget, war.warOfSubmission, war.warOfLand, war.warResourceGamble,
                war.warGambleItemId, war.warGambleAmount);
        tag.putLong("startedAtMillis", war.startedAtMillis);
        // declaredByCivId is written only when set, and loadWar reads it back as null when absent.
        if (war.declaredByCivId != null) {
            tag.putString("declaredByCivId", war.declaredByCivId);
        }
        return tag;
    }

    /** A war tag carries its terms as a request tag does (putWarTerms). */
    private static ActiveWarRecord loadWar(CompoundTag tag) {
        // loadRequest is reused because a war tag stores the same term keys. Its requester,
        // responder and state fields are read but discarded.
        ActiveWarRecord war = warOn(loadRequest(tag));
        war.startedAtMillis = tag.getLong("startedAtMillis");
        war.declaredByCivId = tag.contains("declaredByCivId", Tag.TAG_STRING) ? tag.getString("declaredByCivId") : null;
        return war;
    }

    /** A war on the request's terms; the caller sets its start and declaring civ. */
    private static ActiveWarRecord warOn(DiplomacyRequestRecord terms) {
        // Only the terms are copied. The start time and declaring civ stay unset until the caller
        // fills them in.
        ActiveWarRecord war = new ActiveWarRecord();
        war.warType = terms.warType;
        war.pvpKillTarget = terms.pvpKillTarget;
        war.warOfSubmission = terms.warOfSubmission;
        war.warOfLand = terms.warOfLand;
        war.warResourceGamble = terms.warResourceGamble;
        war.warGambleItemId = terms.warGambleItemId;
        war.warGambleAmount = terms.warGambleAmount;
        return war;
    }

    private static void putWarTerms(CompoundTag tag, @Nullable WarType warType, int pvpKillTarget, boolean submission,
            boolean land, boolean gamble, @Nullable String gambleItemId, long gambleAmount) {
        // The war type key is left out when null, and so is the gamble item id below.
        if (warType != null) {
            tag.putString("warType", warType.serializedName());
        }
        tag.putInt("pvpKillTarget", pvpKillTarget);
        tag.putBoolean("warOfSubmission", submission);
        tag.putBoolean("warOfLand", land);
        tag.putBoolean("warResourceGamble", gamble);
        if (gambleItemId != null) {
            tag.putString("warGambleItemId", gambleItemId);
        }
        tag.putLong("warGambleAmount", gambleAmount);
    }
}
