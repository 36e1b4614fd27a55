/*
 * Declares the mod's COMMON ModConfigSpec values in a static block, grouped into TOML sections,
 * and exposes them through typed getters. Some getters turn minutes into milliseconds, and some
 * turn blank strings into defaults. The class also fronts the rule files. loadRuleFiles clears
 * HubConfig's file cache and loads the server rules, founder allowlist, gameplay profiles and item
 * catalog. Each later getter calls the matching loader again rather than holding a result here;
 * the profession hook rules are the exception and are cached in a volatile field. Per-profession
 * getters take each value from the profession's gameplay profile and fall back to
 * ProfessionModuleDefaults where the profile leaves it null or empty.
 */
package com.selneto.selneto.config;

import com.selneto.selneto.logic.ItemCatalogLoader;
import com.selneto.selneto.logic.Profession;
import com.selneto.selneto.logic.ProfessionEventHookRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's COMMON config ({@code selneto-common.toml}) and the public façade over the rule files
 * under the config directory. Per-profession values come from the hub rule files, falling back to
 * {@link ProfessionModuleDefaults} for anything a file leaves out.
 */
public final class SelneToConfig {
    /**
     * Every value must be defined on this builder before SPEC is built from it below.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // general
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_CIVILIZATION_ID;
    public static final ModConfigSpec.IntValue MAX_AUDIT_LOGS;
    public static final ModConfigSpec.ConfigValue<String> SERVER_RULES_FILE;
    public static final ModConfigSpec.ConfigValue<String> FOUNDER_APPROVALS_FILE;
    // hub
    public static final ModConfigSpec.IntValue CIV_HONOUR_DEPOSIT_PERCENT;
    public static final ModConfigSpec.IntValue DEFAULT_PERSONAL_WITHDRAW_PERCENT;
    public static final ModConfigSpec.BooleanValue HUB_DEPOSIT_GENERAL_XP_ENABLED;
    public static final ModConfigSpec.IntValue HUB_DEPOSIT_GENERAL_XP_AMOUNT;
    public static final ModConfigSpec.ConfigValue<String> HUB_PROFESSION_RULE_DIRECTORY;
    public static final ModConfigSpec.DoubleValue MAX_HONOUR_GAIN_PER_DAY;
    public static final ModConfigSpec.IntValue HUB_WITHDRAW_CREDIT_PENALTY_PERCENT;
    public static final ModConfigSpec.DoubleValue HUB_CATALOG_RESTORE_FRACTION;
    // professions
    public static final ModConfigSpec.IntValue PROFESSION_LEVEL_COUNT;
    public static final ModConfigSpec.BooleanValue SPECIALIZATION_SINGLE_PROFESSION_LOCK;
    // land
    public static final ModConfigSpec.IntValue UPKEEP_INTERVAL_TICKS;
    public static final ModConfigSpec.BooleanValue ALLOW_ALLY_CIV_BUILD_BREAK;
    public static final ModConfigSpec.BooleanValue ALLOW_NEUTRAL_CIV_BUILD_BREAK;
    public static final ModConfigSpec.BooleanValue ALLOW_WAR_CIV_BUILD_BREAK;
    // npc villages
    public static final ModConfigSpec.BooleanValue NPC_VILLAGE_ENABLED;
    public static final ModConfigSpec.IntValue NPC_VILLAGE_CLAIM_RADIUS;
    public static final ModConfigSpec.IntValue NPC_VILLAGE_BUYOUT_BASE_PRICE;
    public static final ModConfigSpec.DoubleValue NPC_VILLAGE_BUYOUT_MULTIPLIER;
    public static final ModConfigSpec.IntValue NPC_VILLAGE_REFRESH_INTERVAL_TICKS;
    // governance
    public static final ModConfigSpec.IntValue ELECTION_DURATION_MINUTES;
    public static final ModConfigSpec.IntValue COUP_DURATION_MINUTES;
    public static final ModConfigSpec.IntValue COUP_COOLDOWN_MINUTES;
    public static final ModConfigSpec.IntValue CIVIL_WAR_DURATION_MINUTES;
    public static final ModConfigSpec.IntValue CIVIL_WAR_KILL_THRESHOLD;
    public static final ModConfigSpec.IntValue COUP_MIN_MEMBERS;
    public static final ModConfigSpec.IntValue ELECTION_HONOUR_COST;
    public static final ModConfigSpec.IntValue COUP_HONOUR_COST;
    public static final ModConfigSpec.IntValue COUNTER_COUP_HONOUR_COST;
    public static final ModConfigSpec.ConfigValue<String> DEMAND_DEFAULT_PASS_MODE;
    public static final ModConfigSpec.DoubleValue DEMAND_DEFAULT_REQUIRED_YES_PERCENT;
    public static final ModConfigSpec.IntValue DEMAND_DEFAULT_MIN_TURNOUT;
    // war
    public static final ModConfigSpec.IntValue WAR_DEFAULT_PVP_KILL_TARGET;

    static {
        // Each push opens a TOML section for the keys defined until its pop, so keys land as, for
        // example, general.maxAuditLogs. Every push here is paired with a pop before the next
        // section starts.
        ModConfigSpec.Builder b = BUILDER;
        b.push("general");
        DEFAULT_CIVILIZATION_ID = b.comment("Civilization every player belongs to until they found or join one.")
                .define("defaultCivilizationId", "default");
        MAX_AUDIT_LOGS = b.comment("Audit log entries kept per civilization.")
                .defineInRange("maxAuditLogs", 200, 0, 100_000);
        SERVER_RULES_FILE = b.comment("Server rule file, relative to the config directory.")
                .define("serverRulesFile", "selneto/server_rules.toml");
        FOUNDER_APPROVALS_FILE = b.comment("Allowlist of players who may found a civilization, relative to the config directory.")
                .define("founderApprovalsFile", "selneto/founder_approvals.txt");
        b.pop();

        b.push("hub");
        CIV_HONOUR_DEPOSIT_PERCENT = b.comment("Percent of a deposit's honour also credited to the civilization.")
                .defineInRange("civHonourDepositPercent", 25, 0, 100);
        DEFAULT_PERSONAL_WITHDRAW_PERCENT = b.comment("Default percent of hub stock a member may withdraw.")
                .defineInRange("defaultPersonalWithdrawPercent", 100, 0, 100);
        HUB_DEPOSIT_GENERAL_XP_ENABLED = b.comment("Grant general XP for hub deposits.")
                .define("depositGeneralXpEnabled", true);
        HUB_DEPOSIT_GENERAL_XP_AMOUNT = b.comment("General XP granted per deposit.")
                .defineInRange("depositGeneralXpAmount", 1, 0, 1_000_000);
        HUB_PROFESSION_RULE_DIRECTORY = b.comment("Directory of the per-profession rule files and item_catalog.toml, relative to the config directory.")
                .define("professionRuleDirectory", "selneto/hub");
        // Stored as a double in cents, so 1.0E12 allows very large caps; 0 disables the cap.
        MAX_HONOUR_GAIN_PER_DAY = b.comment("Most honour (in cents) a player can gain per day; 0 = no cap.")
                .defineInRange("maxHonourGainPerDay", 0.0D, 0.0D, 1.0E12D);
        HUB_WITHDRAW_CREDIT_PENALTY_PERCENT = b.comment("Honour charged on withdrawal, as percent of the item's honour value.")
                .defineInRange("withdrawCreditPenaltyPercent", 100, 0, 1000);
        // The range allows values above 1.0, which would restore more than a full recharge.
        HUB_CATALOG_RESTORE_FRACTION = b.comment("Fraction of a full pool recharge restored by depositing one pool's worth of items.")
                .defineInRange("catalogRestoreFraction", 0.85D, 0.0D, 10.0D);
        b.pop();

        b.push("professions");
        PROFESSION_LEVEL_COUNT = b.comment("Number of profession levels the default level tables cover.")
                .defineInRange("levelCount", 6, 1, 100);
        SPECIALIZATION_SINGLE_PROFESSION_LOCK = b.comment("Only the focused profession can progress.")
                .define("specializationSingleProfessionLock", false);
        b.pop();

        b.push("land");
        // The lower bound of 1 keeps the upkeep interval positive.
        UPKEEP_INTERVAL_TICKS = b.comment("Ticks between plot upkeep payments (24000 = one day).")
                .defineInRange("upkeepIntervalTicks", 24000, 1, Integer.MAX_VALUE);
        ALLOW_ALLY_CIV_BUILD_BREAK = b.define("allowAllyCivBuildBreak", true);
        ALLOW_NEUTRAL_CIV_BUILD_BREAK = b.define("allowNeutralCivBuildBreak", false);
        ALLOW_WAR_CIV_BUILD_BREAK = b.comment("Also needs a war that allows land destruction.")
                .define("allowWarCivBuildBreak", true);
        b.pop();

        b.push("npcVillages");
        NPC_VILLAGE_ENABLED = b.define("enabled", true);
        NPC_VILLAGE_CLAIM_RADIUS = b.comment("Claim radius in chunks around a village centre.")
                .defineInRange("claimRadius", 2, 0, 32);
        NPC_VILLAGE_BUYOUT_BASE_PRICE = b.comment("Diamonds for the first alliance buyout.")
                .defineInRange("buyoutBasePrice", 10, 0, 100_000);
        NPC_VILLAGE_BUYOUT_MULTIPLIER = b.comment("Price factor per earlier buyout.")
                .defineInRange("buyoutMultiplier", 1.5D, 1.0D, 100.0D);
        // Unlike upkeep, 0 is allowed here and means village claims are never refreshed.
        NPC_VILLAGE_REFRESH_INTERVAL_TICKS = b.comment("Ticks between village claim refreshes; 0 = never.")
                .defineInRange("refreshIntervalTicks", 6000, 0, Integer.MAX_VALUE);
        b.pop();

        b.push("governance");
        // The upper bound of 525,600 minutes is 365 days (60 × 24 × 365).
        ELECTION_DURATION_MINUTES = b.defineInRange("electionDurationMinutes", 60, 1, 525_600);
        COUP_DURATION_MINUTES = b.defineInRange("coupDurationMinutes", 30, 1, 525_600);
        COUP_COOLDOWN_MINUTES = b.comment("0 = no cooldown after a failed coup.")
                .defineInRange("coupCooldownMinutes", 60, 0, 525_600);
        CIVIL_WAR_DURATION_MINUTES = b.defineInRange("civilWarDurationMinutes", 30, 1, 525_600);
        CIVIL_WAR_KILL_THRESHOLD = b.defineInRange("civilWarKillThreshold", 3, 1, 10_000);
        COUP_MIN_MEMBERS = b.defineInRange("coupMinMembers", 3, 1, 10_000);
        // Costs reach Integer.MAX_VALUE and are widened to long by their getters.
        ELECTION_HONOUR_COST = b.comment("Honour costs; 0 = free.")
                .defineInRange("electionHonourCost", 0, 0, Integer.MAX_VALUE);
        COUP_HONOUR_COST = b.defineInRange("coupHonourCost", 0, 0, Integer.MAX_VALUE);
        COUNTER_COUP_HONOUR_COST = b.defineInRange("counterCoupHonourCost", 0, 0, Integer.MAX_VALUE);
        DEMAND_DEFAULT_PASS_MODE = b.comment("Default vote rule of new civilizations: fptp (more yes than no) or yes_percent.")
                .define("demandDefaultPassMode", "fptp");
        DEMAND_DEFAULT_REQUIRED_YES_PERCENT = b.comment("Share of yes votes needed in yes_percent mode (0..1).")
                .defineInRange("demandDefaultRequiredYesPercent", 0.5D, 0.0D, 1.0D);
        DEMAND_DEFAULT_MIN_TURNOUT = b.comment("Votes needed before a demand can pass (the proposer votes yes).")
                .defineInRange("demandDefaultMinTurnout", 2, 1, 10_000);
        b.pop();

        b.push("war");
        WAR_DEFAULT_PVP_KILL_TARGET = b.defineInRange("defaultPvpKillTarget", 10, 1, 100_000);
        b.pop();
    }

    /**
     * Java runs static initializers in textual order, so the spec is built only after the static
     * block above has defined every value.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /** Hook rules of all professions; null until first read and after a reload. */
    @Nullable
    static volatile List<ProfessionEventHookRule> cachedProfessionEventHookRules;

    private SelneToConfig() {}

    // ---- Rule files ----

    /** Loads every rule file once, writing each missing template (server start). */
    public static void loadRuleFiles() {
        // A start reads the files afresh, not what an earlier start in this JVM cached.
        HubConfig.invalidateExternalRuleFileCache();
        // The return values are discarded; these calls are made only for the loading they trigger.
        // The catalog loads last.
        serverRules();
        founderApprovals();
        gameplayRules();
        ItemCatalogLoader.load();
    }

    private static ServerRuleFileLoader.LoadedServerRules serverRules() {
        return ServerRuleFileLoader.loadFromConfiguredFile(SERVER_RULES_FILE.get());
    }

    private static FounderApprovalFileLoader.LoadedFounderApprovals founderApprovals() {
        return FounderApprovalFileLoader.loadFromConfiguredFile(FOUNDER_APPROVALS_FILE.get());
    }

    private static ProfessionGameplayFileLoader.LoadedGameplayRules gameplayRules() {
        return ProfessionGameplayFileLoader.loadFromConfiguredFiles(HubConfig.hubProfessionRuleDirectory());
    }

    /**
     * Each call goes through gameplayRules() again. The getters below call it once and keep the
     * profile in a local.
     */
    private static ProfessionGameplayFileLoader.ProfessionGameplayProfile profile(Profession profession) {
        return gameplayRules().profileFor(profession);
    }

    /** Role permission catalogue in file order, key to label. */
    public static Map<String, String> rolePermissionNodes() {
        // A LinkedHashMap keeps file order. A duplicate key takes the later label but keeps the
        // position of its first occurrence.
        Map<String, String> out = new LinkedHashMap<>();
        for (ServerRuleFileLoader.ParsedRolePermissionNode node : serverRules().rolePermissionNodes()) {
            out.put(node.key(), node.label());
        }
        return Collections.unmodifiableMap(out);
    }

    /** Whether the player name is on the founder allowlist (case-insensitive). */
    public static boolean isFounderApproved(@Nullable String playerName) {
        // A name that normalizes to null is never approved, whatever the allowlist holds.
        @Nullable String key = FounderApprovalFileLoader.normalizePlayerName(playerName);
        return key != null && founderApprovals().normalizedNames().contains(key);
    }

    /** The founder allowlist setting, for hints ("add your name to ..."). */
    public static String founderApprovalsFilePath() {
        // A null or blank setting falls back to the default path, so the hint always names some
        // file.
        String raw = FOUNDER_APPROVALS_FILE.get();
        return raw == null || raw.isBlank() ? "selneto/founder_approvals.txt" : raw.trim();
    }

    /** Event hook rules of every profession; a profession whose file has none keeps its defaults. */
    public static List<ProfessionEventHookRule> professionEventHookRules() {
        // The volatile field is read once into a local, so a clear between the check and the
        // return cannot yield null. Concurrent first calls may each build the list, and the last
        // write is kept.
        List<ProfessionEventHookRule> cached = cachedProfessionEventHookRules;
        if (cached != null) {
            return cached;
        }
        List<ProfessionEventHookRule> out = new ArrayList<>();
        for (Profession profession : Profession.values()) {
            List<ProfessionEventHookRule> fromFile = profile(profession).hookRules();
            // A profession uses either all of its file's hooks or all of its defaults, never a
            // mix. The list follows Profession.values() order.
            out.addAll(fromFile.isEmpty() ? ProfessionModuleDefaults.eventHooks(profession) : fromFile);
        }
        // List.copyOf gives an unmodifiable list, so callers cannot change the shared cache.
        cached = List.copyOf(out);
        cachedProfessionEventHookRules = cached;
        return cached;
    }

    // ---- Per-profession values ----

    /** Highest level of the profession; Integer.MAX_VALUE when uncapped (level_cap 0). */
    public static int professionLevelCap(Profession profession) {
        @Nullable Integer configured = profile(profession).levelCap();
        int cap = configured != null ? configured : ProfessionModuleDefaults.levelCap(profession);
        // Any value of 0 or below means uncapped. For example, level_cap 0 returns
        // Integer.MAX_VALUE, and a cap of 5 returns 5.
        return cap <= 0 ? Integer.MAX_VALUE : cap;
    }

    /** Action pool size at a level (1-based): base + (level - 1) * per_level. */
    public static int professionMaxPoolSize(Profession profession, int level) {
        var profile = profile(profession);
        int base = profile.poolBase() != null ? profile.poolBase() : ProfessionModuleDefaults.poolBase(profession);
        int perLevel = profile.poolPerLevel() != null ? profile.poolPerLevel() : ProfessionModuleDefaults.poolPerLevel(profession);
        // For example, base 10 and per_level 5 at level 3 give 10 + 5 × 2 = 20. Levels of 0 or
        // below count as 1. The long arithmetic is clamped to Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, base + (long) perLevel * (Math.max(1, level) - 1));
    }

    /**
     * Milliseconds to refill the whole pool from empty at a level (1-based), by recharge_mode:
     * linear {@code seconds + (level - 1) * per_level}, multiplier {@code seconds * multiplier^(level - 1)},
     * levels {@code recharge_levels[level - 1]} (the last entry past its end).
     */
    public static long professionPoolFullRechargeMillis(Profession profession, int level) {
        var profile = profile(profession);
        // steps counts levels past the first, so level 1 always uses the base seconds.
        int steps = Math.max(1, level) - 1;
        long seconds = profile.poolRechargeSeconds() != null
                ? profile.poolRechargeSeconds() : ProfessionModuleDefaults.poolFullRechargeSeconds(profession);
        // A profile without a recharge mode uses LINEAR.
        ProfessionGameplayFileLoader.PoolRechargeMode mode = profile.poolRechargeMode() != null
                ? profile.poolRechargeMode() : ProfessionGameplayFileLoader.PoolRechargeMode.LINEAR;
        double total = switch (mode) {
            // For example, 600 s with a per-level value of 60 at level 4 gives 600 + 3 × 60 = 780
            // s.
            case LINEAR -> seconds + (double) steps * (profile.poolRechargePerLevel() != null
                    ? profile.poolRechargePerLevel() : ProfessionModuleDefaults.poolFullRechargePerLevel(profession));
            // A missing multiplier counts as 1.0, which keeps the time at the base. For example,
            // 600 × 0.9² = 486 s at level 3.
            case MULTIPLIER -> seconds * Math.pow(profile.poolRechargeMultiplier() != null
                    ? profile.poolRechargeMultiplier() : 1.0D, steps);
            // atLevel gets the 1-based level, not steps. With levels [900, 600, 300], level 5
            // clamps to index 2, giving 300 s. An empty list uses the base seconds.
            case LEVELS -> profile.poolRechargeLevels().isEmpty() ? seconds : atLevel(profile.poolRechargeLevels(), level);
        };
        // The product is clamped below Long.MAX_VALUE before rounding, so very large values cannot
        // overflow. For example, 780 s gives 780000 ms.
        return Math.round(Math.min(total * 1000.0D, (double) Long.MAX_VALUE));
    }

    /** The {@code [carry_cap] multiplier} of the profession's rule file, else its default (1.0). */
    public static double carryCapMultiplier(Profession profession) {
        // The default is computed even when the file has an entry, because getOrDefault takes a
        // value, not a supplier.
        return gameplayRules().carryCapMultipliers().getOrDefault(profession, ProfessionModuleDefaults.carryCapMultiplier(profession));
    }

    public static boolean specializationSingleProfessionLockEnabled() {
        return SPECIALIZATION_SINGLE_PROFESSION_LOCK.get();
    }

    /** Crafter per-window cap of an item at a level; 0 = no cap. */
    public static int crafterItemActionCapForLevel(ResourceLocation itemId, int level) {
        return capAtLevel(profile(Profession.CRAFTER).itemWindowCaps(),
                ProfessionModuleDefaults.itemWindowCaps(Profession.CRAFTER), itemId, level);
    }

    /** Crafter daily cap of an item at a level; 0 = no cap. */
    public static int crafterDailyItemActionCapForLevel(ResourceLocation itemId, int level) {
        return capAtLevel(profile(Profession.CRAFTER).itemDailyCaps(),
                ProfessionModuleDefaults.itemDailyCaps(Profession.CRAFTER), itemId, level);
    }

    private static int capAtLevel(Map<ResourceLocation, List<Integer>> configured,
            Map<ResourceLocation, List<Integer>> defaults, ResourceLocation id, int level) {
        // The whole default map is used only when the file defines no item caps at all. Once the
        // file lists any item, an item it omits has no cap and returns 0.
        List<Integer> caps = configured.isEmpty() ? defaults.get(id) : configured.get(id);
        // A missing or empty list means no cap. atLevel is only reached with a non-empty list.
        return caps == null || caps.isEmpty() ? 0 : atLevel(caps, level);
    }

    /** Entry for a 1-based level, clamped to the list's ends. */
    private static int atLevel(List<Integer> values, int level) {
        // The list must not be empty; both callers check this first. For example, with three
        // entries, level 7 maps to index 2 and level 0 maps to index 0.
        return values.get(Math.max(0, Math.min(values.size() - 1, level - 1)));
    }

    // ---- Plain settings ----

    public static String defaultCivilizationId() {
        String id = DEFAULT_CIVILIZATION_ID.get();
        // A null or blank setting falls back to "default"; any other value is trimmed.
        return id == null || id.isBlank() ? "default" : id.trim();
    }

    public static long upkeepIntervalTicks() {
        // The int setting is widened to long for tick arithmetic.
        return UPKEEP_INTERVAL_TICKS.get();
    }

    public static boolean allowAllyCivBuildBreak() {
        return ALLOW_ALLY_CIV_BUILD_BREAK.get();
    }

    public static boolean allowNeutralCivBuildBreak() {
        return ALLOW_NEUTRAL_CIV_BUILD_BREAK.get();
    }

    public static boolean allowWarCivBuildBreak() {
        return ALLOW_WAR_CIV_BUILD_BREAK.get();
    }

    public static boolean npcVillageEnabled() {
        return NPC_VILLAGE_ENABLED.get();
    }

    public static int npcVillageClaimRadius() {
        return NPC_VILLAGE_CLAIM_RADIUS.get();
    }

    public static int npcVillageBuyoutBasePrice() {
        return NPC_VILLAGE_BUYOUT_BASE_PRICE.get();
    }

    /**
     * The range starts at 1.0, so later buyouts never cost less than earlier ones.
     */
    public static double npcVillageBuyoutMultiplier() {
        return NPC_VILLAGE_BUYOUT_MULTIPLIER.get();
    }

    public static int npcVillageRefreshIntervalTicks() {
        return NPC_VILLAGE_REFRESH_INTERVAL_TICKS.get();
    }

    public static long governanceElectionDurationMillis() {
        // Multiplying by a long literal keeps the arithmetic in long. The maximum, 525,600 ×
        // 60,000 = 31,536,000,000 ms, would overflow an int.
        return ELECTION_DURATION_MINUTES.get() * 60_000L;
    }

    public static long governanceCoupDurationMillis() {
        return COUP_DURATION_MINUTES.get() * 60_000L;
    }

    public static long governanceCoupCooldownMillis() {
        // A setting of 0 gives 0 ms, which the config describes as no cooldown.
        return COUP_COOLDOWN_MINUTES.get() * 60_000L;
    }

    public static long governanceCivilWarDurationMillis() {
        return CIVIL_WAR_DURATION_MINUTES.get() * 60_000L;
    }

    public static int governanceCivilWarKillThreshold() {
        return CIVIL_WAR_KILL_THRESHOLD.get();
    }

    public static int governanceCoupMinMembers() {
        return COUP_MIN_MEMBERS.get();
    }

    public static long governanceElectionHonourCost() {
        return ELECTION_HONOUR_COST.get();
    }

    public static long governanceCoupHonourCost() {
        return COUP_HONOUR_COST.get();
    }

    public static long governanceCounterCoupHonourCost() {
        return COUNTER_COUP_HONOUR_COST.get();
    }

    public static String governanceDemandDefaultPassModeRaw() {
        // The raw string is returned as set; it is not checked against fptp or yes_percent here.
        return DEMAND_DEFAULT_PASS_MODE.get();
    }

    public static double governanceDemandDefaultRequiredYesPercent() {
        return DEMAND_DEFAULT_REQUIRED_YES_PERCENT.get();
    }

    public static int governanceDemandDefaultMinTurnout() {
        return DEMAND_DEFAULT_MIN_TURNOUT.get();
    }

    public static int defaultWarPvpKillTarget() {
        return WAR_DEFAULT_PVP_KILL_TARGET.get();
    }

    // ---- Parsing helpers ----

    @Nullable
    public static Integer tryParseInt(@Nullable String raw) {
        if (raw == null) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Out-of-range input such as
            // "3000000000" throws NumberFormatException and returns null.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /** Null for non-numbers, NaN and infinities. */
    @Nullable
    public static Double tryParseDouble(@Nullable String raw) {
        if (raw == null) {
            return null;
        }
        try {
            double value = Double.parseDouble(raw.trim());
            // Double.parseDouble accepts "NaN" and "Infinity", so they are filtered here after
            // parsing. Input such as "1e3" gives 1000.0.
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
