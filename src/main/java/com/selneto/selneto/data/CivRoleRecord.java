/*
 * Holds one role's mutable state and turns it into an immutable CivRoleView or an NBT compound,
 * and back again. Permission keys sit in a TreeSet, so they stay sorted with no duplicates.
 * Members sit in a LinkedHashSet in the order they were added, and only view() sorts them by UUID.
 * load normalizes the stored id and returns null when normalization gives nothing, so a bad entry
 * is dropped and never loaded.
 */
package com.selneto.selneto.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * A custom role in one civ: a normalized id, a display name, granted permission keys and members.
 */
public final class CivRoleRecord {
    private final String roleId;
    private String displayName;
    private final Set<String> permissions = new TreeSet<>();
    private final Set<UUID> members = new LinkedHashSet<>();

    public CivRoleRecord(String roleId, String displayName) {
        this.roleId = roleId;
        // A null or blank name falls back to the id, so the display name is blank only when the id
        // is.
        this.displayName = displayName == null || displayName.isBlank() ? roleId : displayName;
    }

    public String roleId() {
        return roleId;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Null or blank input is ignored and the current name stays.
     */
    public void setDisplayName(String displayName) {
        if (displayName != null && !displayName.isBlank()) {
            this.displayName = displayName;
        }
    }

    /**
     * This is the live set, not a copy. CivSavedData adds and removes keys through it directly.
     */
    public Set<String> permissions() {
        return permissions;
    }

    public Set<UUID> members() {
        return members;
    }

    /** Members are listed in UUID order. */
    public CivRoleView view() {
        List<UUID> sorted = new ArrayList<>(members);
        // Sorting with a null comparator uses UUID's natural ordering.
        sorted.sort(null);
        // The copies are immutable snapshots, so later changes to the record do not reach a view
        // already handed out.
        return new CivRoleView(roleId, displayName, Set.copyOf(permissions), List.copyOf(sorted));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("roleId", roleId);
        tag.putString("displayName", displayName);
        tag.put("permissions", SavedNbt.stringList(permissions));
        tag.put("members", SavedNbt.uuidList(members));
        return tag;
    }

    @Nullable
    public static CivRoleRecord load(CompoundTag tag) {
        // An id that normalizes to null makes load return null, so the caller skips this entry.
        String roleId = RoleService.normalizeRoleId(tag.getString("roleId"));
        if (roleId == null) {
            return null;
        }
        CivRoleRecord out = new CivRoleRecord(roleId,
                tag.contains("displayName", Tag.TAG_STRING) ? tag.getString("displayName") : roleId);
        SavedNbt.readStrings(tag, "permissions", out.permissions);
        SavedNbt.readUuids(tag, "members", out.members);
        return out;
    }
}
