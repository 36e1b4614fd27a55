/*
 * Stores a civ's voting rules: for each DemandDomain a pass mode, a required yes share and a
 * minimum turnout, plus optional per-office rules for office contests keyed by office id. Domain
 * rules start from config defaults for every domain. Office rules start empty, and their getters
 * fall back to FPTP, 0.5 and 1. Every write path clamps the yes share into 0.0 to 1.0 and raises
 * turnout to at least 1. save and load repeat those clamps, so stored data cannot bring back
 * out-of-range values. The *Copy methods and copy() hand out snapshots that later changes do not
 * reach.
 */
package com.selneto.selneto.data;

import com.selneto.selneto.config.SelneToConfig;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public final class CivVotePolicyRecord {
    /**
     * The constructor and load fill the three domain maps for every DemandDomain, so the
     * getOrDefault fallbacks in the domain getters only apply if an entry is missing.
     */
    private final EnumMap<DemandDomain, VotePassMode> passModes = new EnumMap<>(DemandDomain.class);
    /**
     * Values are stored as fractions between 0.0 and 1.0, not as 0 to 100, so 0.5 stands for fifty
     * percent.
     */
    private final EnumMap<DemandDomain, Double> requiredYesPercentByDomain = new EnumMap<>(DemandDomain.class);
    private final EnumMap<DemandDomain, Integer> minTurnoutByDomain = new EnumMap<>(DemandDomain.class);
    /**
     * Office maps hold entries only for offices given a policy through setOfficePolicy or load,
     * keyed by the raw office id.
     */
    private final Map<String, VotePassMode> officeContestPassModes = new HashMap<>();
    private final Map<String, Double> officeContestYesPercent = new HashMap<>();
    private final Map<String, Integer> officeContestMinTurnout = new HashMap<>();

    public CivVotePolicyRecord() {
        applyDefaults();
    }

    /**
     * Reads the config on each call, so an instance built later picks up changed config values; a
     * configured yes share of 1.5 is stored as 1.0 and a turnout of 0 as 1.
     */
    private void applyDefaults() {
        VotePassMode defaultPassMode = defaultPassMode();
        double defaultYesPercent = clampPercent(SelneToConfig.governanceDemandDefaultRequiredYesPercent());
        int defaultMinTurnout = Math.max(1, SelneToConfig.governanceDemandDefaultMinTurnout());
        for (DemandDomain domain : DemandDomain.values()) {
            this.passModes.put(domain, defaultPassMode);
            this.requiredYesPercentByDomain.put(domain, defaultYesPercent);
            this.minTurnoutByDomain.put(domain, defaultMinTurnout);
        }
    }

    public VotePassMode passMode(DemandDomain domain) {
        return this.passModes.getOrDefault(domain, VotePassMode.FPTP);
    }

    public double requiredYesPercent(DemandDomain domain) {
        double value = this.requiredYesPercentByDomain.getOrDefault(domain, 0.5D);
        return clampPercent(value);
    }

    public int minTurnout(DemandDomain domain) {
        return Math.max(1, this.minTurnoutByDomain.getOrDefault(domain, 1));
    }

    /**
     * Office getters use fixed fallbacks (FPTP, 0.5 and 1), not the config-driven domain defaults,
     * for an office with no stored policy.
     */
    public VotePassMode officeContestPassMode(String officeId) {
        @Nullable VotePassMode mode = this.officeContestPassModes.get(officeId);
        return mode == null ? VotePassMode.FPTP : mode;
    }

    public double officeContestYesPercent(String officeId) {
        return clampPercent(this.officeContestYesPercent.getOrDefault(officeId, 0.5D));
    }

    public int officeContestMinTurnout(String officeId) {
        return Math.max(1, this.officeContestMinTurnout.getOrDefault(officeId, 1));
    }

    public void setDomainPolicy(DemandDomain domain, VotePassMode mode, double requiredYesPercent, int minTurnout) {
        // A null mode is stored as FPTP, not as the config default pass mode.
        this.passModes.put(domain, mode == null ? VotePassMode.FPTP : mode);
        this.requiredYesPercentByDomain.put(domain, clampPercent(requiredYesPercent));
        this.minTurnoutByDomain.put(domain, Math.max(1, minTurnout));
    }

    public void setOfficePolicy(String officeId, VotePassMode mode, double requiredYesPercent, int minTurnout) {
        // A null or blank id is ignored without error, so no policy is stored under an empty key;
        // load skips such keys too.
        if (officeId == null || officeId.isBlank()) {
            return;
        }
        this.officeContestPassModes.put(officeId, mode == null ? VotePassMode.FPTP : mode);
        this.officeContestYesPercent.put(officeId, clampPercent(requiredYesPercent));
        this.officeContestMinTurnout.put(officeId, Math.max(1, minTurnout));
    }

    public Map<DemandDomain, VotePassMode> passModesCopy() {
        // Map.copyOf returns an unmodifiable snapshot, so edits to this record after the call are
        // not reflected in it.
        return Map.copyOf(this.passModes);
    }

    public Map<DemandDomain, Double> requiredYesPercentByDomainCopy() {
        return Map.copyOf(this.requiredYesPercentByDomain);
    }

    public Map<DemandDomain, Integer> minTurnoutByDomainCopy() {
        return Map.copyOf(this.minTurnoutByDomain);
    }

    public Map<String, VotePassMode> officeContestPassModesCopy() {
        return Map.copyOf(this.officeContestPassModes);
    }

    public Map<String, Double> officeContestYesPercentCopy() {
        return Map.copyOf(this.officeContestYesPercent);
    }

    public Map<String, Integer> officeContestMinTurnoutCopy() {
        return Map.copyOf(this.officeContestMinTurnout);
    }

    public CivVotePolicyRecord copy() {
        // The constructor fills the domain maps from config, so they are cleared first; the copy
        // then matches this record exactly instead of mixing in current defaults.
        CivVotePolicyRecord out = new CivVotePolicyRecord();
        out.passModes.clear();
        out.requiredYesPercentByDomain.clear();
        out.minTurnoutByDomain.clear();
        out.passModes.putAll(this.passModes);
        out.requiredYesPercentByDomain.putAll(this.requiredYesPercentByDomain);
        out.minTurnoutByDomain.putAll(this.minTurnoutByDomain);
        out.officeContestPassModes.clear();
        out.officeContestPassModes.putAll(this.officeContestPassModes);
        out.officeContestYesPercent.clear();
        out.officeContestYesPercent.putAll(this.officeContestYesPercent);
        out.officeContestMinTurnout.clear();
        out.officeContestMinTurnout.putAll(this.officeContestMinTurnout);
        return out;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        CompoundTag passModesTag = new CompoundTag();
        for (Map.Entry<DemandDomain, VotePassMode> entry : this.passModes.entrySet()) {
            // Domains are keyed by their serialized names so that load can map them back through
            // DemandDomain.fromSerializedName.
            passModesTag.putString(entry.getKey().serializedName(), entry.getValue().serializedName());
        }
        tag.put("passModes", passModesTag);
        CompoundTag yesPercentTag = new CompoundTag();
        for (Map.Entry<DemandDomain, Double> entry : this.requiredYesPercentByDomain.entrySet()) {
            yesPercentTag.putDouble(entry.getKey().serializedName(), clampPercent(entry.getValue()));
        }
        tag.put("requiredYesPercentByDomain", yesPercentTag);
        CompoundTag minTurnoutTag = new CompoundTag();
        for (Map.Entry<DemandDomain, Integer> entry : this.minTurnoutByDomain.entrySet()) {
            minTurnoutTag.putInt(entry.getKey().serializedName(), Math.max(1, entry.getValue()));
        }
        tag.put("minTurnoutByDomain", minTurnoutTag);
        CompoundTag officePassModeTag = new CompoundTag();
        for (Map.Entry<String, VotePassMode> entry : this.officeContestPassModes.entrySet()) {
            // Office ids are used directly as compound keys.
            officePassModeTag.putString(entry.getKey(), entry.getValue().serializedName());
        }
        tag.put("officeContestPassModes", officePassModeTag);
        CompoundTag officeYesPercentTag = new CompoundTag();
        for (Map.Entry<String, Double> entry : this.officeContestYesPercent.entrySet()) {
            officeYesPercentTag.putDouble(entry.getKey(), clampPercent(entry.getValue()));
        }
        tag.put("officeContestYesPercent", officeYesPercentTag);
        CompoundTag officeMinTurnoutTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : this.officeContestMinTurnout.entrySet()) {
            officeMinTurnoutTag.putInt(entry.getKey(), Math.max(1, entry.getValue()));
        }
        tag.put("officeContestMinTurnout", officeMinTurnoutTag);
        return tag;
    }

    public static CivVotePolicyRecord load(CompoundTag tag) {
        // Domain maps are reset to the current config defaults before reading. A domain absent
        // from the tag, or stored with an unrecognized pass mode, keeps the config default.
        CivVotePolicyRecord out = new CivVotePolicyRecord();
        out.passModes.clear();
        out.requiredYesPercentByDomain.clear();
        out.minTurnoutByDomain.clear();
        out.applyDefaults();
        // getCompound yields an empty compound when the key is absent, so an empty tag leaves all
        // defaults in place.
        CompoundTag passModesTag = tag.getCompound("passModes");
        for (String key : passModesTag.getAllKeys()) {
            @Nullable DemandDomain domain = DemandDomain.fromSerializedName(key);
            @Nullable VotePassMode mode = VotePassMode.fromSerializedName(passModesTag.getString(key));
            // Entries with an unknown domain name or an unknown mode name are dropped.
            if (domain != null && mode != null) {
                out.passModes.put(domain, mode);
            }
        }
        CompoundTag yesPercentTag = tag.getCompound("requiredYesPercentByDomain");
        for (String key : yesPercentTag.getAllKeys()) {
            @Nullable DemandDomain domain = DemandDomain.fromSerializedName(key);
            if (domain != null) {
                out.requiredYesPercentByDomain.put(domain, clampPercent(yesPercentTag.getDouble(key)));
            }
        }
        CompoundTag minTurnoutTag = tag.getCompound("minTurnoutByDomain");
        for (String key : minTurnoutTag.getAllKeys()) {
            @Nullable DemandDomain domain = DemandDomain.fromSerializedName(key);
            if (domain != null) {
                out.minTurnoutByDomain.put(domain, Math.max(1, minTurnoutTag.getInt(key)));
            }
        }
        // The three office maps are read independently, so an office can end up with a stored mode
        // but no stored yes share; the office getters fill such gaps with their fixed fallbacks.
        out.officeContestPassModes.clear();
        CompoundTag officePassModeTag = tag.getCompound("officeContestPassModes");
        for (String key : officePassModeTag.getAllKeys()) {
            // Blank keys are skipped, matching setOfficePolicy, which never stores a blank office
            // id.
            if (key == null || key.isBlank()) {
                continue;
            }
            @Nullable VotePassMode mode = VotePassMode.fromSerializedName(officePassModeTag.getString(key));
            if (mode != null) {
                out.officeContestPassModes.put(key, mode);
            }
        }
        out.officeContestYesPercent.clear();
        CompoundTag officeYesPercentTag = tag.getCompound("officeContestYesPercent");
        for (String key : officeYesPercentTag.getAllKeys()) {
            if (key == null || key.isBlank()) {
                continue;
            }
            out.officeContestYesPercent.put(key, clampPercent(officeYesPercentTag.getDouble(key)));
        }
        out.officeContestMinTurnout.clear();
        CompoundTag officeMinTurnoutTag = tag.getCompound("officeContestMinTurnout");
        for (String key : officeMinTurnoutTag.getAllKeys()) {
            if (key == null || key.isBlank()) {
                continue;
            }
            out.officeContestMinTurnout.put(key, Math.max(1, officeMinTurnoutTag.getInt(key)));
        }
        return out;
    }

    private static double clampPercent(double value) {
        // Non-finite input maps to the neutral 0.5 instead of going through the min/max clamp,
        // which would let NaN through unchanged and push infinities to an edge.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0.5D;
        }
        // Finite values are pinned into 0.0 to 1.0: 1.3 becomes 1.0, -0.2 becomes 0.0 and 0.66
        // stays 0.66.
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    private static VotePassMode defaultPassMode() {
        // An unrecognized raw config string falls back to FPTP instead of failing.
        @Nullable VotePassMode mode = VotePassMode.fromSerializedName(SelneToConfig.governanceDemandDefaultPassModeRaw());
        return mode == null ? VotePassMode.FPTP : mode;
    }
}
