/*
 * Reads per-profession gameplay rules from TOML files, one file per profession except NONE and
 * OUTLANDER, and caches the combined result behind a lock. loadFromConfiguredFiles returns the
 * cache or calls loadInternal, which writes missing rule templates, resolves the directory and
 * parses each file into a ProfessionGameplayProfile. It also gathers every profile's hook and
 * break rules into one LoadedGameplayRules. Parsing is lenient: a missing or unreadable file gives
 * an empty profile, malformed entries are skipped, and numbers are clamped to zero or above. A
 * null profile field means the setting was not configured, and invalidateCache makes the next load
 * reread the files.
 */
package com.selneto.selneto.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.logic.Profession;
import com.selneto.selneto.logic.ProfessionEventHook;
import com.selneto.selneto.logic.ProfessionEventHookRule;
import com.selneto.selneto.logic.SelneToUtil;
import com.selneto.selneto.logic.TagRewardRule;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

final class ProfessionGameplayFileLoader {
    /**
     * Guards cachedRules. Loading and invalidation both synchronize on it, so concurrent first
     * calls parse the files only once, and a clear cannot interleave with a load.
     */
    private static final Object LOCK = new Object();
    @Nullable
    private static LoadedGameplayRules cachedRules = null;

    private static final TomlParser TOML_PARSER = new TomlParser();
    /**
     * Professions that get a file and a profile. NONE and OUTLANDER are left out, so they never
     * appear in the profiles map, and profileFor falls back to an empty profile for them.
     */
    private static final List<Profession> PROFESSIONS = Arrays.stream(Profession.values())
            .filter(profession -> profession != Profession.NONE && profession != Profession.OUTLANDER)
            .toList();

    private ProfessionGameplayFileLoader() {
    }

    /**
     * Only drops the cached result; nothing is reread until the next loadFromConfiguredFiles call.
     */
    static void invalidateCache() {
        synchronized (LOCK) {
            cachedRules = null;
        }
    }

    /**
     * The cache ignores configuredDir once it is filled. A later call with a different directory
     * still returns the rules from the first directory until invalidateCache runs.
     */
    static LoadedGameplayRules loadFromConfiguredFiles(String configuredDir) {
        synchronized (LOCK) {
            if (cachedRules != null) {
                return cachedRules;
            }
            // File reading and parsing happen while LOCK is held, so other callers block until the
            // whole load finishes.
            cachedRules = loadInternal(configuredDir);
            return cachedRules;
        }
    }

    /**
     * Builds one profile per entry in PROFESSIONS, in enum order, and flattens their hook and
     * break rules into shared lists.
     */
    private static LoadedGameplayRules loadInternal(String configuredDir) {
        // Missing rule-file templates are written first into the same directory, so both loaders
        // see the same configured location in one pass.
        ProfessionRuleFileLoader.writeMissingTemplates(configuredDir);

        Path baseDir = resolveDirectory(configuredDir);
        Map<Profession, ProfessionGameplayProfile> profiles = new LinkedHashMap<>();
        List<ProfessionEventHookRule> hooks = new ArrayList<>();
        List<ParsedBreakRule> breakRules = new ArrayList<>();

        for (Profession profession : PROFESSIONS) {
            // The file name is the enum constant's name lower-cased plus ".toml", so a constant
            // named X_Y is read from x_y.toml.
            Path file = baseDir.resolve(fileStem(profession) + ".toml");
            ProfessionGameplayProfile profile = parseProfile(file, profession);
            profiles.put(profession, profile);
            // Hook and break rules already carry their profession, so the flattened lists can be
            // searched without going back to the profile map.
            hooks.addAll(profile.hookRules());
            breakRules.addAll(profile.breakRules());
        }

        // Returns unmodifiable copies. Map.copyOf does not keep the LinkedHashMap's insertion
        // order, so iteration over profiles has no guaranteed order.
        return new LoadedGameplayRules(
                Map.copyOf(profiles),
                List.copyOf(hooks),
                List.copyOf(breakRules)
        );
    }

    /**
     * Returns ProfessionGameplayProfile.empty() when the file is absent or cannot be parsed. Every
     * section is optional, and a key whose value has the wrong type is treated as absent.
     */
    private static ProfessionGameplayProfile parseProfile(Path file, Profession profession) {
        ProfessionGameplayProfile defaults = ProfessionGameplayProfile.empty();
        if (Files.notExists(file)) {
            return defaults;
        }

        Config config;
        // try-with-resources closes the stream on both success and failure.
        try (InputStream in = Files.newInputStream(file)) {
            config = TOML_PARSER.parse(in);
        } catch (Exception ex) {
            SelneToMod.LOGGER.warn("Failed parsing profession gameplay file '{}': {}", file, ex.toString());
            return defaults;
        }

        // These stay null unless the matching key holds a number or a numeric string, so callers
        // can tell "not configured" from an explicit 0.
        @Nullable Integer limitBase = null;
        @Nullable Integer limitPerLevel = null;
        @Nullable Integer levelCap = null;
        List<Integer> levelLimits = List.of();
        List<Integer> dailyCaps = List.of();

        @Nullable Double carryCapMultiplier = null;

        @Nullable Integer poolBase = null;
        @Nullable Integer poolPerLevel = null;
        @Nullable PoolRechargeMode poolRechargeMode = null;
        @Nullable Integer poolRechargeSeconds = null;
        @Nullable Integer poolRechargePerLevel = null;
        @Nullable Double poolRechargeMultiplier = null;
        List<Integer> poolRechargeLevels = List.of();

        Map<ResourceLocation, List<Integer>> blockWindowCaps = new LinkedHashMap<>();
        Map<ResourceLocation, List<Integer>> blockDailyCaps = new LinkedHashMap<>();
        Map<ResourceLocation, List<Integer>> itemWindowCaps = new LinkedHashMap<>();
        Map<ResourceLocation, List<Integer>> itemDailyCaps = new LinkedHashMap<>();
        Map<ResourceLocation, Integer> mobMinLevels = new LinkedHashMap<>();
        Map<ResourceLocation, List<Integer>> mobActionCaps = new LinkedHashMap<>();
        Map<SelneToUtil.ToolTier, Integer> toolTiers = new LinkedHashMap<>();
        List<ProfessionEventHookRule> hookRules = new ArrayList<>();
        List<ParsedBreakRule> breakRules = new ArrayList<>();

        Object limitsRaw = config.get("limits");
        // A "limits" key that is not a table, such as a plain number, is ignored entirely.
        if (limitsRaw instanceof Config limits) {
            limitBase = nonNegativeInt(limits.get("base"));
            limitPerLevel = nonNegativeInt(limits.get("per_level"));
            levelCap = nonNegativeInt(limits.get("level_cap"));
            levelLimits = intList(limits.get("levels"));
            dailyCaps = intList(limits.get("daily_caps"));
        }

        Object carryRaw = config.get("carry_cap");
        if (carryRaw instanceof Config carryCap) {
            carryCapMultiplier = nonNegativeDouble(carryCap.get("multiplier"));
        }

        @Nullable Double xpPerAction = null;
        Object poolRaw = config.get("pool");
        if (poolRaw instanceof Config pool) {
            poolBase = nonNegativeInt(pool.get("base"));
            poolPerLevel = nonNegativeInt(pool.get("per_level"));
            // An unrecognised recharge_mode string gives null here, just like an omitted one, so
            // the auto-detection below also runs for misspelled modes.
            poolRechargeMode = parsePoolRechargeMode(stringValue(pool.get("recharge_mode")));
            poolRechargeSeconds = nonNegativeInt(pool.get("recharge_seconds"));
            poolRechargePerLevel = nonNegativeInt(pool.get("recharge_seconds_per_level"));
            poolRechargeMultiplier = nonNegativeDouble(pool.get("recharge_multiplier"));
            poolRechargeLevels = intList(pool.get("recharge_levels"));
            // xp_per_action is read only from the pool table, so it stays null in files that have
            // no [pool] section.
            xpPerAction = nonNegativeDouble(pool.get("xp_per_action"));

            // Optional auto-detection when recharge_mode is omitted.
            if (poolRechargeMode == null) {
                // recharge_levels takes priority over recharge_multiplier. If neither is set, the
                // mode stays null even when recharge_seconds is present; for example, pool with
                // only recharge_seconds = 30 keeps poolRechargeMode null.
                if (!poolRechargeLevels.isEmpty()) {
                    poolRechargeMode = PoolRechargeMode.LEVELS;
                } else if (poolRechargeMultiplier != null) {
                    poolRechargeMode = PoolRechargeMode.MULTIPLIER;
                }
            }
        }

        Object toolTiersRaw = config.get("tool_tiers");
        if (toolTiersRaw instanceof Config tiers) {
            // Each key is an alias for a tier, and its value is the required level. If two keys
            // resolve to the same tier, such as WOOD and WOODEN, the one visited later replaces
            // the earlier one.
            for (Map.Entry<String, Object> entry : tiers.valueMap().entrySet()) {
                SelneToUtil.@Nullable ToolTier tier = parseToolTierKey(entry.getKey());
                @Nullable Integer required = nonNegativeInt(entry.getValue());
                // Skips unknown tier names, values that are not numeric and the NONE tier.
                if (tier == null || required == null || tier == SelneToUtil.ToolTier.NONE) {
                    continue;
                }
                toolTiers.put(tier, required);
            }
        }

        // These sections are read as arrays of tables. Each helper fills the maps or lists passed
        // in and ignores the section if it is not a list.
        parseBlockCaps(config.get("block_action_cap"), blockWindowCaps, blockDailyCaps);
        parseItemCaps(config.get("item_action_cap"), itemWindowCaps, itemDailyCaps);
        parseMobCaps(config.get("mob_action_cap"), mobMinLevels, mobActionCaps);
        parseHooks(config.get("event_hook"), profession, hookRules);
        parseBreakRules(config.get("break_rule"), profession, breakRules);

        // These stay null when the regulated table or its list is missing, or when the list holds
        // no valid ids. The record accessors turn null into an empty set.
        @Nullable Set<ResourceLocation> regulatedBlocks = null;
        @Nullable Set<ResourceLocation> regulatedItems = null;
        Object regulatedRaw = config.get("regulated");
        if (regulatedRaw instanceof Config regulated) {
            regulatedBlocks = parseRegulatedResourceSet(regulated.get("blocks"));
            regulatedItems = parseRegulatedResourceSet(regulated.get("items"));
        }

        @Nullable List<String> smithyItemTierPatterns = null;
        @Nullable Map<String, Integer> smithyTierLevels = null;
        Object smithyRaw = config.get("smithy_repair");
        if (smithyRaw instanceof Config smithy) {
            Object patternsRaw = smithy.get("item_tier_patterns");
            // Patterns are kept as trimmed strings. Blank entries are dropped, and an all-blank
            // list leaves smithyItemTierPatterns null instead of empty.
            if (patternsRaw instanceof List<?> patternsList) {
                ArrayList<String> patterns = new ArrayList<>();
                for (Object entry : patternsList) {
                    String text = stringValue(entry).trim();
                    if (!text.isBlank()) {
                        patterns.add(text);
                    }
                }
                if (!patterns.isEmpty()) {
                    smithyItemTierPatterns = List.copyOf(patterns);
                }
            }

            Object tierLevelsRaw = smithy.get("tier_levels");
            if (tierLevelsRaw instanceof Config tierLevelsConfig) {
                LinkedHashMap<String, Integer> levels = new LinkedHashMap<>();
                for (String key : tierLevelsConfig.valueMap().keySet()) {
                    // Keys are normalised to trimmed upper case, so "iron" and " IRON " collide
                    // and the later one wins. The raw key is still used for the lookup below.
                    String normalized = key == null ? "" : key.trim().toUpperCase(Locale.ROOT);
                    if (normalized.isBlank()) {
                        continue;
                    }
                    @Nullable Integer parsed = nonNegativeInt(tierLevelsConfig.get(key));
                    if (parsed == null) {
                        continue;
                    }
                    levels.put(normalized, parsed);
                }
                if (!levels.isEmpty()) {
                    smithyTierLevels = Map.copyOf(levels);
                }
            }
        }

        // Every collection is passed as an unmodifiable copy, so the cached profile cannot be
        // changed by its callers.
        return new ProfessionGameplayProfile(
                limitBase,
                limitPerLevel,
                List.copyOf(levelLimits),
                List.copyOf(dailyCaps),
                levelCap,
                carryCapMultiplier,
                poolBase,
                poolPerLevel,
                poolRechargeMode,
                poolRechargeSeconds,
                poolRechargePerLevel,
                poolRechargeMultiplier,
                List.copyOf(poolRechargeLevels),
                xpPerAction,
                Map.copyOf(blockWindowCaps),
                Map.copyOf(blockDailyCaps),
                Map.copyOf(itemWindowCaps),
                Map.copyOf(itemDailyCaps),
                Map.copyOf(mobMinLevels),
                Map.copyOf(mobActionCaps),
                Map.copyOf(toolTiers),
                List.copyOf(hookRules),
                List.copyOf(breakRules),
                regulatedBlocks,
                regulatedItems,
                smithyItemTierPatterns,
                smithyTierLevels
        );
    }

    /**
     * Each entry must be a table with an id under "block", or "id" as a fallback. Empty cap lists
     * are not stored, so two entries for the same block merge: one with window_caps [5, 10] and a
     * later one with only daily_caps [20] leave window [5, 10] and daily [20].
     */
    private static void parseBlockCaps(
            @Nullable Object raw,
            Map<ResourceLocation, List<Integer>> windowCapsOut,
            Map<ResourceLocation, List<Integer>> dailyCapsOut
    ) {
        if (!(raw instanceof List<?> list)) {
            return;
        }
        for (Object entryRaw : list) {
            if (!(entryRaw instanceof Config entry)) {
                continue;
            }
            @Nullable ResourceLocation id = parseResourceLocation(firstNonBlankString(entry.get("block"), entry.get("id")));
            if (id == null) {
                continue;
            }
            List<Integer> windowCaps = intList(entry.get("window_caps"));
            List<Integer> dailyCaps = intList(entry.get("daily_caps"));
            if (!windowCaps.isEmpty()) {
                windowCapsOut.put(id, windowCaps);
            }
            if (!dailyCaps.isEmpty()) {
                dailyCapsOut.put(id, dailyCaps);
            }
        }
    }

    /**
     * Same rules as parseBlockCaps, except the id comes from "item" first and then "id".
     */
    private static void parseItemCaps(
            @Nullable Object raw,
            Map<ResourceLocation, List<Integer>> windowCapsOut,
            Map<ResourceLocation, List<Integer>> dailyCapsOut
    ) {
        if (!(raw instanceof List<?> list)) {
            return;
        }
        for (Object entryRaw : list) {
            if (!(entryRaw instanceof Config entry)) {
                continue;
            }
            @Nullable ResourceLocation id = parseResourceLocation(firstNonBlankString(entry.get("item"), entry.get("id")));
            if (id == null) {
                continue;
            }
            List<Integer> windowCaps = intList(entry.get("window_caps"));
            List<Integer> dailyCaps = intList(entry.get("daily_caps"));
            if (!windowCaps.isEmpty()) {
                windowCapsOut.put(id, windowCaps);
            }
            if (!dailyCaps.isEmpty()) {
                dailyCapsOut.put(id, dailyCaps);
            }
        }
    }

    /**
     * The id is taken from "mob", then "entity", then "id". min_level and caps are stored
     * independently, so an entry may set just one of them.
     */
    private static void parseMobCaps(
            @Nullable Object raw,
            Map<ResourceLocation, Integer> minLevelsOut,
            Map<ResourceLocation, List<Integer>> capsOut
    ) {
        if (!(raw instanceof List<?> list)) {
            return;
        }
        for (Object entryRaw : list) {
            if (!(entryRaw instanceof Config entry)) {
                continue;
            }
            @Nullable ResourceLocation id = parseResourceLocation(firstNonBlankString(entry.get("mob"), entry.get("entity"), entry.get("id")));
            if (id == null) {
                continue;
            }
            @Nullable Integer minLevel = nonNegativeInt(entry.get("min_level"));
            if (minLevel != null) {
                minLevelsOut.put(id, minLevel);
            }
            List<Integer> caps = intList(entry.get("caps"));
            if (!caps.isEmpty()) {
                capsOut.put(id, caps);
            }
        }
    }

    /**
     * An entry is kept only when its hook name resolves and it has an action count. All other
     * fields default to zero or null.
     */
    private static void parseHooks(@Nullable Object raw, Profession profession, List<ProfessionEventHookRule> out) {
        if (!(raw instanceof List<?> list)) {
            return;
        }
        for (Object entryRaw : list) {
            if (!(entryRaw instanceof Config entry)) {
                continue;
            }
            String hookRaw = stringValue(entry.get("hook"));
            ProfessionEventHook hook = ProfessionEventHook.fromConfigName(hookRaw);
            if (hook == null) {
                continue;
            }

            // firstNonNull picks actions_per_trigger whenever that key exists, even if it is not
            // numeric. In that case "actions" is never consulted and the entry is dropped.
            @Nullable Integer actions = nonNegativeInt(firstNonNull(entry.get("actions_per_trigger"), entry.get("actions")));
            if (actions == null) {
                continue;
            }

            int minProfessionLevel = nonNegativeIntOrZero(entry.get("min_profession_level"));
            int minGeneralLevel = nonNegativeIntOrZero(entry.get("min_general_level"));
            long minMembershipMillis = 0L;
            @Nullable Double minMembershipHours = nonNegativeDouble(entry.get("min_membership_hours"));
            if (minMembershipHours != null) {
                // Hours become milliseconds with rounding: 1.5 gives 5,400,000 and 0.0001 gives
                // 360. Math.round saturates at Long.MAX_VALUE for very large inputs.
                minMembershipMillis = Math.max(0L, Math.round(minMembershipHours * 3_600_000.0D));
            }

            // Precedence is window_seconds, then window_minutes, then window_hours. With none of
            // them the window is 0.
            int windowSeconds = 0;
            @Nullable Integer configuredSeconds = nonNegativeInt(entry.get("window_seconds"));
            if (configuredSeconds != null) {
                windowSeconds = configuredSeconds;
            } else {
                @Nullable Integer minutes = nonNegativeInt(entry.get("window_minutes"));
                if (minutes != null) {
                    // 35,791,394 × 60 = 2,147,483,640 still fits in an int, and one more minute
                    // would overflow, so larger values saturate at Integer.MAX_VALUE. For example,
                    // 90 minutes gives 5,400 seconds.
                    windowSeconds = minutes > 35_791_394 ? Integer.MAX_VALUE : Math.max(0, minutes * 60);
                } else {
                    @Nullable Integer hours = nonNegativeInt(entry.get("window_hours"));
                    if (hours != null) {
                        // 596,523 × 3,600 = 2,147,482,800 is the largest hour count that fits in
                        // an int, and anything above saturates. For example, 2 hours gives 7,200
                        // seconds.
                        windowSeconds = hours > 596_523 ? Integer.MAX_VALUE : Math.max(0, hours * 3600);
                    }
                }
            }

            // The first of the three alias keys that is present decides the value. A present but
            // non-numeric value gives 0 rather than falling through to the next alias.
            int maxTriggers = nonNegativeIntOrZero(firstNonNull(entry.get("max_triggers"), entry.get("window_max_triggers"), entry.get("window_budget")));

            int professionXp = nonNegativeIntOrZero(firstNonNull(entry.get("profession_xp"), entry.get("profession_xp_per_trigger")));
            int generalXp = nonNegativeIntOrZero(firstNonNull(entry.get("general_xp"), entry.get("general_xp_per_trigger")));

            @Nullable String statPrefix = nullIfBlank(stringValue(entry.get("stat_prefix")));
            // Unlike the numeric aliases, the deny text falls through to "deny" when deny_message
            // is present but blank.
            @Nullable String denyMessage = nullIfBlank(firstNonBlankString(entry.get("deny_message"), entry.get("deny")));

            out.add(new ProfessionEventHookRule(
                    hook,
                    profession,
                    actions,
                    minProfessionLevel,
                    minGeneralLevel,
                    minMembershipMillis,
                    windowSeconds,
                    maxTriggers,
                    professionXp,
                    generalXp,
                    statPrefix,
                    denyMessage
            ));
        }
    }

    /**
     * A blank or missing selector defaults to BLOCK_TAG. An unrecognised selector name or an
     * invalid tag id skips the entry.
     */
    private static void parseBreakRules(@Nullable Object raw, Profession profession, List<ParsedBreakRule> out) {
        if (!(raw instanceof List<?> list)) {
            return;
        }
        for (Object entryRaw : list) {
            if (!(entryRaw instanceof Config entry)) {
                continue;
            }
            String selectorRaw = stringValue(entry.get("selector"));
            TagRewardRule.SelectorType selector = selectorRaw.isBlank()
                    ? TagRewardRule.SelectorType.BLOCK_TAG
                    : TagRewardRule.SelectorType.fromConfig(selectorRaw);
            if (selector == null) {
                continue;
            }
            @Nullable ResourceLocation tag = parseResourceLocation(stringValue(entry.get("tag")));
            if (tag == null) {
                continue;
            }
            out.add(new ParsedBreakRule(profession, selector, tag));
        }
    }

    private static Path resolveDirectory(String configuredDir) {
        // A null or blank directory falls back to "selneto/hub"; relative paths resolve under the
        // FML config directory.
        String raw = configuredDir == null ? "" : configuredDir.trim();
        if (raw.isEmpty()) {
            raw = "selneto/hub";
        }
        // For example, "selneto/hub" becomes the FML config directory plus selneto/hub.
        // normalize() also collapses segments such as "a/../b" to "b".
        Path configuredPath = Path.of(raw);
        if (configuredPath.isAbsolute()) {
            return configuredPath.normalize();
        }
        return FMLPaths.CONFIGDIR.get().resolve(configuredPath).normalize();
    }

    private static String fileStem(Profession profession) {
        return profession.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Entries that are neither numbers nor numeric strings are dropped, not replaced, so later
     * values move up. For example, [5, true, -3] becomes [5, 0].
     */
    private static List<Integer> intList(@Nullable Object raw) {
        if (!(raw instanceof List<?> list)) {
            return List.of();
        }
        ArrayList<Integer> out = new ArrayList<>(list.size());
        for (Object entry : list) {
            @Nullable Integer value = nonNegativeInt(entry);
            if (value != null) {
                out.add(value);
            }
        }
        return List.copyOf(out);
    }

    @Nullable
    private static Integer nonNegativeInt(@Nullable Object raw) {
        if (raw instanceof Number number) {
            return Math.max(0, number.intValue());
        }
        if (raw instanceof String text) {
            Integer parsed = SelneToConfig.tryParseInt(text.trim());
            // A numeric string is trimmed first. A negative result is clamped to 0, and a failed
            // parse gives null, so "-4" becomes 0.
            return parsed == null ? null : Math.max(0, parsed);
        }
        return null;
    }

    /**
     * Used where a missing setting and an explicit 0 mean the same thing.
     */
    private static int nonNegativeIntOrZero(@Nullable Object raw) {
        @Nullable Integer value = nonNegativeInt(raw);
        return value == null ? 0 : value;
    }

    @Nullable
    private static Double nonNegativeDouble(@Nullable Object raw) {
        if (raw instanceof Number number) {
            return Math.max(0.0D, number.doubleValue());
        }
        if (raw instanceof String text) {
            Double parsed = SelneToConfig.tryParseDouble(text.trim());
            return parsed == null ? null : Math.max(0.0D, parsed);
        }
        return null;
    }

    @Nullable
    private static ResourceLocation parseResourceLocation(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return ResourceLocation.tryParse(raw.trim());
    }

    @Nullable
    private static Object firstNonNull(@Nullable Object... values) {
        for (Object value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Each value is stringified and trimmed, and the trimmed text is returned. The empty string
     * means that none was usable, which parseResourceLocation then maps to null.
     */
    private static String firstNonBlankString(@Nullable Object... values) {
        if (values == null) {
            return "";
        }
        for (Object value : values) {
            String asString = stringValue(value).trim();
            if (!asString.isBlank()) {
                return asString;
            }
        }
        return "";
    }

    /**
     * Non-string values are turned into their text form, so a number 5 becomes "5" and can still
     * match a name or id.
     */
    private static String stringValue(@Nullable Object raw) {
        if (raw == null) {
            return "";
        }
        if (raw instanceof String text) {
            return text;
        }
        return String.valueOf(raw);
    }

    @Nullable
    private static String nullIfBlank(@Nullable String raw) {
        return raw == null || raw.isBlank() ? null : raw;
    }

    @Nullable
    private static SelneToUtil.ToolTier parseToolTierKey(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "WOOD", "WOODEN" -> SelneToUtil.ToolTier.WOOD;
            case "GOLD", "GOLDEN" -> SelneToUtil.ToolTier.GOLD;
            case "STONE" -> SelneToUtil.ToolTier.STONE;
            case "IRON" -> SelneToUtil.ToolTier.IRON;
            case "DIAMOND" -> SelneToUtil.ToolTier.DIAMOND;
            case "NETHERITE" -> SelneToUtil.ToolTier.NETHERITE;
            case "ADVANCED", "UNKNOWN" -> SelneToUtil.ToolTier.UNKNOWN;
            default -> null;
        };
    }

    @Nullable
    private static PoolRechargeMode parsePoolRechargeMode(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "LINEAR" -> PoolRechargeMode.LINEAR;
            case "MULTIPLIER" -> PoolRechargeMode.MULTIPLIER;
            case "LEVELS" -> PoolRechargeMode.LEVELS;
            default -> null;
        };
    }

    @Nullable
    private static Set<ResourceLocation> parseRegulatedResourceSet(@Nullable Object raw) {
        if (!(raw instanceof List<?> list)) {
            return null;
        }
        LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
        for (Object value : list) {
            String text = stringValue(value).trim();
            if (text.isBlank()) {
                continue;
            }
            @Nullable ResourceLocation parsed = ResourceLocation.tryParse(text);
            if (parsed != null) {
                out.add(parsed);
            }
        }
        return out.isEmpty() ? null : Set.copyOf(out);
    }

    /**
     * The cached load result. hookRules and breakRules are the flattened rules of every profile,
     * in profession order.
     */
    record LoadedGameplayRules(
            Map<Profession, ProfessionGameplayProfile> profiles,
            List<ProfessionEventHookRule> hookRules,
            List<ParsedBreakRule> breakRules
    ) {
        /**
         * Falls back to an empty profile for professions with no entry, which covers NONE and
         * OUTLANDER.
         */
        ProfessionGameplayProfile profileFor(Profession profession) {
            ProfessionGameplayProfile profile = profiles.get(profession);
            return profile == null ? ProfessionGameplayProfile.empty() : profile;
        }

        /**
         * Includes only professions whose file set carry_cap.multiplier. Professions that leave it
         * out are absent from the map, not set to a default.
         */
        Map<Profession, Double> carryCapMultipliers() {
            LinkedHashMap<Profession, Double> out = new LinkedHashMap<>();
            for (Map.Entry<Profession, ProfessionGameplayProfile> entry : profiles.entrySet()) {
                @Nullable Double multiplier = entry.getValue().carryCapMultiplier();
                if (multiplier != null) {
                    out.put(entry.getKey(), Math.max(0.0D, multiplier));
                }
            }
            return Map.copyOf(out);
        }

        /**
         * Professions with no tool_tiers entries are left out, so a missing key means no override.
         */
        Map<Profession, Map<SelneToUtil.ToolTier, Integer>> toolTierOverrides() {
            LinkedHashMap<Profession, Map<SelneToUtil.ToolTier, Integer>> out = new LinkedHashMap<>();
            for (Map.Entry<Profession, ProfessionGameplayProfile> entry : profiles.entrySet()) {
                if (entry.getValue().toolTiers().isEmpty()) {
                    continue;
                }
                out.put(entry.getKey(), entry.getValue().toolTiers());
            }
            return Map.copyOf(out);
        }

        /**
         * Converts each parsed rule to CivConfig's rule type with the same profession, selector
         * and tag, keeping list order.
         */
        List<CivConfig.BreakProfessionTagRule> breakRulesAsCivRules() {
            if (breakRules.isEmpty()) {
                return List.of();
            }
            ArrayList<CivConfig.BreakProfessionTagRule> out = new ArrayList<>(breakRules.size());
            for (ParsedBreakRule rule : breakRules) {
                out.add(new CivConfig.BreakProfessionTagRule(
                        rule.profession(),
                        rule.selectorType(),
                        rule.tagId()
                ));
            }
            return List.copyOf(out);
        }
    }

    /**
     * One profession's parsed settings. Nullable components mean "not set in the file". Collection
     * components are never null, except the four whose accessors below replace null with an empty
     * collection.
     */
    record ProfessionGameplayProfile(
            @Nullable Integer limitBase,
            @Nullable Integer limitPerLevel,
            List<Integer> levelLimits,
            List<Integer> dailyCaps,
            @Nullable Integer levelCap,
            @Nullable Double carryCapMultiplier,
            @Nullable Integer poolBase,
            @Nullable Integer poolPerLevel,
            @Nullable PoolRechargeMode poolRechargeMode,
            @Nullable Integer poolRechargeSeconds,
            @Nullable Integer poolRechargePerLevel,
            @Nullable Double poolRechargeMultiplier,
            List<Integer> poolRechargeLevels,
            @Nullable Double xpPerAction,
            Map<ResourceLocation, List<Integer>> blockWindowCaps,
            Map<ResourceLocation, List<Integer>> blockDailyCaps,
            Map<ResourceLocation, List<Integer>> itemWindowCaps,
            Map<ResourceLocation, List<Integer>> itemDailyCaps,
            Map<ResourceLocation, Integer> mobMinLevels,
            Map<ResourceLocation, List<Integer>> mobActionCaps,
            Map<SelneToUtil.ToolTier, Integer> toolTiers,
            List<ProfessionEventHookRule> hookRules,
            List<ParsedBreakRule> breakRules,
            @Nullable Set<ResourceLocation> regulatedBlocks,
            @Nullable Set<ResourceLocation> regulatedItems,
            @Nullable List<String> smithyItemTierPatterns,
            @Nullable Map<String, Integer> smithyTierLevels
    ) {
        /**
         * Hides the null stored for an absent or empty regulated list, so callers always get a
         * set.
         */
        public Set<ResourceLocation> regulatedBlocks() {
            return regulatedBlocks != null ? regulatedBlocks : Set.of();
        }

        public Set<ResourceLocation> regulatedItems() {
            return regulatedItems != null ? regulatedItems : Set.of();
        }

        public List<String> smithyItemTierPatterns() {
            return smithyItemTierPatterns != null ? smithyItemTierPatterns : List.of();
        }

        public Map<String, Integer> smithyTierLevels() {
            return smithyTierLevels != null ? smithyTierLevels : Map.of();
        }

        /**
         * The profile used when a file is missing or unparsable, or when a profession has no
         * entry: every optional value is null and every collection is empty.
         */
        static ProfessionGameplayProfile empty() {
            return new ProfessionGameplayProfile(
                    null,
                    null,
                    List.of(),
                    List.of(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    List.of(),
                    null,
                    Map.of(),
                    Map.of(),
                    Map.of(),
                    Map.of(),
                    Map.of(),
                    Map.of(),
                    Map.of(),
                    List.of(),
                    List.of(),
                    null,
                    null,
                    null,
                    null
            );
        }
    }

    /**
     * Chosen from recharge_mode, or inferred from recharge_levels or recharge_multiplier when that
     * key is missing or unrecognised.
     */
    enum PoolRechargeMode {
        LINEAR,
        MULTIPLIER,
        LEVELS
    }

    /**
     * One break rule from a profession file: the owning profession, how the tag is matched, and
     * the tag id.
     */
    record ParsedBreakRule(
            Profession profession,
            TagRewardRule.SelectorType selectorType,
            ResourceLocation tagId
    ) {
    }

}
