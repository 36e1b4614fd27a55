/*
 * Creates a starter TOML rule file for each profession except NONE, in a directory taken from a
 * setting, and leaves any file that already exists untouched. writeMissingTemplates is the entry
 * point: it resolves the directory, then bootstrapFilesIfMissing creates it and writes one file
 * per profession. Each file's text is built in one StringBuilder by defaultFileContents, which
 * calls the section appenders in a fixed order. The default values come from
 * ProfessionModuleDefaults and from ServerRuleFileLoader's default sets. Shared helpers
 * (tomlIntArray, escapeToml, appendResourceLocationArray) keep arrays and strings in valid TOML
 * form. Errors from directory creation and file writes are logged as warnings, not thrown.
 */
package com.selneto.selneto.config;

import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.logic.Profession;
import com.selneto.selneto.logic.ProfessionEventHookRule;
import com.selneto.selneto.logic.SelneToUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

final class ProfessionRuleFileLoader {
    /**
     * Every Profession constant except NONE, in enum declaration order, fixed when the class
     * loads. This list decides which files are written and the order they are written in.
     */
    private static final List<Profession> PROFESSIONS = Arrays.stream(Profession.values())
            .filter(profession -> profession != Profession.NONE)
            .toList();

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ProfessionRuleFileLoader() {
    }

    static void invalidateCache() {
    }

    /**
     * Entry point. I/O failures are logged inside bootstrapFilesIfMissing and are not thrown to
     * the caller. A string that Path.of rejects still throws InvalidPathException, because
     * resolveDirectory does not catch it. Example: "custom/rules" becomes <config
     * dir>/custom/rules.
     */
    static void writeMissingTemplates(String configuredDir) {
        Path baseDir = resolveDirectory(configuredDir);
        bootstrapFilesIfMissing(baseDir);
    }

    private static Path resolveDirectory(String configuredDir) {
        // A null or blank setting falls back to "selneto/hub" under the config directory.
        String raw = configuredDir == null ? "" : configuredDir.trim();
        if (raw.isEmpty()) {
            raw = "selneto/hub";
        }

        // Relative settings are resolved against the loader's config directory; absolute ones are
        // used as given. Both are normalized, so "a/../b" becomes "b". Example: " selneto/hub " is
        // trimmed first and then resolves to <config dir>/selneto/hub.
        Path configuredPath = Path.of(raw);
        if (configuredPath.isAbsolute()) {
            return configuredPath.normalize();
        }
        return FMLPaths.CONFIGDIR.get().resolve(configuredPath).normalize();
    }

    /**
     * If the directory cannot be created, no profession file is attempted. After that, each file
     * is handled on its own, so one failed write does not stop the rest.
     */
    private static void bootstrapFilesIfMissing(Path baseDir) {
        try {
            // createDirectories also creates missing parents and does nothing when the directory
            // already exists, so repeated startups are harmless.
            Files.createDirectories(baseDir);
        } catch (IOException ex) {
            SelneToMod.LOGGER.warn("Failed to create SelneTo hub rule directory '{}': {}", baseDir, ex.toString());
            return;
        }

        for (Profession profession : PROFESSIONS) {
            Path file = professionFile(baseDir, profession);
            // Existing files are skipped, so a server owner's edits are never replaced by
            // defaults. Deleting a file makes the next call regenerate it.
            if (Files.exists(file)) {
                continue;
            }

            String defaultContents = defaultFileContents(profession);
            try {
                // CREATE_NEW makes the write fail if the file appeared after the exists check.
                // That case goes to the warning branch instead of overwriting the file.
                Files.writeString(file, defaultContents, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
                SelneToMod.LOGGER.info("Created default hub rule file: {}", file);
            } catch (IOException ex) {
                SelneToMod.LOGGER.warn("Failed writing default hub rule file '{}': {}", file, ex.toString());
            }
        }
    }

    /**
     * The header comment lines come before any table header, so TOML treats them as top-level
     * comments. The sections follow in a fixed order; the profession-specific sections go last.
     * The 4096 capacity is only an initial size, and the builder grows as needed.
     */
    private static String defaultFileContents(Profession profession) {
        StringBuilder out = new StringBuilder(4096);
        out.append("# SelneTo profession rules for ").append(profession.name()).append(".\n");
        out.append("# Server-owner first: edit this file to control gameplay loops for this profession.\n");
        out.append("# Fields in this file are the primary per-profession tuning surface.\n\n");

        appendPoolSection(out, profession);
        appendLimitSection(out, profession);
        appendCarryCapSection(out, profession);
        appendToolTierSection(out, profession);
        appendBreakRuleSection(out, profession);
        appendEventHookSection(out, profession);
        appendSpecialCapSections(out, profession);

        return out.toString();
    }

    /**
     * Writes the action-limit table. levels and daily_caps go through tomlIntArray, so any
     * negative default is written as 0.
     */
    private static void appendLimitSection(StringBuilder out, Profession profession) {
        out.append("[limits]\n");
        out.append("# ACTION LIMITS: max profession actions a player can perform per session.\n");
        out.append("# These are profession action limits (NOT inventory carry capacity — see [carry_cap] below).\n");
        out.append("# If 'levels' is populated it is used directly (level-indexed action limits).\n");
        out.append("# Clear 'levels' to derive action limits from base + per_level instead.\n");
        out.append("base = ").append(ProfessionModuleDefaults.limitBase(profession)).append("\n");
        out.append("per_level = ").append(ProfessionModuleDefaults.limitPerLevel(profession)).append("\n");
        out.append("levels = ").append(tomlIntArray(ProfessionModuleDefaults.limitLevels(profession))).append("\n");
        out.append("daily_caps = ").append(tomlIntArray(ProfessionModuleDefaults.dailyCaps(profession))).append("\n");
        out.append("level_cap = ").append(ProfessionModuleDefaults.levelCap(profession)).append("\n\n");
    }

    /**
     * Writes the action pool and its recharge settings. The comment text written here gives the
     * per-action recovery formulas a reader of the file is told to expect.
     */
    private static void appendPoolSection(StringBuilder out, Profession profession) {
        out.append("[pool]\n");
        out.append("# ACTION POOL: max actions a player can use for this profession.\n");
        out.append("# This is the number of profession actions available per session (NOT inventory slots — see [limits] below).\n");
        out.append("# Recharge replenishes actions over time. Override globally in selneto-common.toml.\n");
        out.append("base = ").append(ProfessionModuleDefaults.poolBase(profession)).append("\n");
        out.append("per_level = ").append(ProfessionModuleDefaults.poolPerLevel(profession)).append("\n");
        out.append("# XP awarded per action when depositing at the Community Hub.\n");
        out.append("# Fractional values are supported (e.g. 0.25 for professions with large pools).\n");
        // Locale.ROOT forces a dot as the decimal separator. Without it, a default locale such as
        // German would produce "0,25", which is not a valid TOML float. Example: 0.25 becomes
        // "0.25", and 1 becomes "1.00".
        out.append("xp_per_action = ").append(String.format(Locale.ROOT, "%.2f", ProfessionModuleDefaults.xpPerAction(profession))).append("\n");
        out.append("# Recharge modes (all values represent seconds to fully refill the entire pool from empty).\n");
        out.append("# Per-action recovery time = full_refill_seconds / max_actions_at_level.\n");
        out.append("#   linear:  (recharge_seconds + (level - 1) * recharge_seconds_per_level) / pool_size\n");
        out.append("#   multiplier: (recharge_seconds * recharge_multiplier ^ (level - 1)) / pool_size\n");
        out.append("#   levels: recharge_levels[level - 1] / pool_size\n");
        // The default file always starts in linear mode; the multiplier and levels settings are
        // written commented out as examples.
        out.append("recharge_mode = \"linear\"\n");
        // Written as raw values with no formatting, unlike the two-decimal floats above.
        out.append("recharge_seconds = ").append(ProfessionModuleDefaults.poolFullRechargeSeconds(profession)).append("\n");
        out.append("recharge_seconds_per_level = ").append(ProfessionModuleDefaults.poolFullRechargePerLevel(profession)).append("\n");
        out.append("#recharge_multiplier = 1.15\n");
        out.append("#recharge_levels = [180, 210, 240, 300]\n\n");
    }

    private static void appendCarryCapSection(StringBuilder out, Profession profession) {
        out.append("[carry_cap]\n");
        // Uses the same locale-fixed, two-decimal formatting. Example: 1.5 becomes "1.50".
        out.append("multiplier = ").append(String.format(Locale.ROOT, "%.2f", ProfessionModuleDefaults.carryCapMultiplier(profession))).append("\n\n");
    }

    private static void appendToolTierSection(StringBuilder out, Profession profession) {
        // Every tier key is always written, in this fixed order whatever the map's order. A tier
        // missing from the map is written as 0.
        Map<SelneToUtil.ToolTier, Integer> tiers = ProfessionModuleDefaults.toolTierRequirements(profession);
        out.append("[tool_tiers]\n");
        out.append("wood = ").append(tiers.getOrDefault(SelneToUtil.ToolTier.WOOD, 0)).append("\n");
        out.append("gold = ").append(tiers.getOrDefault(SelneToUtil.ToolTier.GOLD, 0)).append("\n");
        out.append("stone = ").append(tiers.getOrDefault(SelneToUtil.ToolTier.STONE, 0)).append("\n");
        out.append("iron = ").append(tiers.getOrDefault(SelneToUtil.ToolTier.IRON, 0)).append("\n");
        out.append("diamond = ").append(tiers.getOrDefault(SelneToUtil.ToolTier.DIAMOND, 0)).append("\n");
        out.append("netherite = ").append(tiers.getOrDefault(SelneToUtil.ToolTier.NETHERITE, 0)).append("\n");
        out.append("unknown = ").append(tiers.getOrDefault(SelneToUtil.ToolTier.UNKNOWN, 0)).append("\n\n");
    }

    private static void appendBreakRuleSection(StringBuilder out, Profession profession) {
        // Writes one [[break_rule]] table per default spec. The selector is the enum constant's
        // name, and an empty spec list writes nothing.
        for (ProfessionModuleDefaults.BreakRuleSpec rule : ProfessionModuleDefaults.breakRules(profession)) {
            out.append("[[break_rule]]\n");
            out.append("selector = \"").append(rule.selectorType().name()).append("\"\n");
            out.append("tag = \"").append(rule.tagId()).append("\"\n\n");
        }
    }

    /**
     * Writes one [[event_hook]] table per default rule. hook and actions_per_trigger are always
     * written. Every other key is written only when its value is positive or a non-blank string,
     * so a zero or empty value leaves that key out of the file.
     */
    private static void appendEventHookSection(StringBuilder out, Profession profession) {
        for (ProfessionEventHookRule rule : ProfessionModuleDefaults.eventHooks(profession)) {
            out.append("[[event_hook]]\n");
            out.append("hook = \"").append(rule.hook().name()).append("\"\n");
            out.append("actions_per_trigger = ").append(rule.actionCost()).append("\n");
            if (rule.minProfessionLevel() > 0) {
                out.append("min_profession_level = ").append(rule.minProfessionLevel()).append("\n");
            }
            if (rule.minGeneralLevel() > 0) {
                out.append("min_general_level = ").append(rule.minGeneralLevel()).append("\n");
            }
            if (rule.minMembershipMillis() > 0L) {
                // Converts milliseconds to hours. Example: 5,400,000 ms divided by 3,600,000 is
                // 1.5, written as "1.50".
                double hours = rule.minMembershipMillis() / 3_600_000.0d;
                out.append("min_membership_hours = ").append(String.format(Locale.ROOT, "%.2f", hours)).append("\n");
            }
            if (rule.windowSeconds() > 0) {
                out.append("window_seconds = ").append(rule.windowSeconds()).append("\n");
            }
            if (rule.maxTriggersPerWindow() > 0) {
                out.append("max_triggers = ").append(rule.maxTriggersPerWindow()).append("\n");
            }
            if (rule.professionXpPerTrigger() > 0) {
                out.append("profession_xp = ").append(rule.professionXpPerTrigger()).append("\n");
            }
            if (rule.generalXpPerTrigger() > 0) {
                out.append("general_xp = ").append(rule.generalXpPerTrigger()).append("\n");
            }
            // Free-text values pass through escapeToml so that quotes or backslashes inside them
            // do not end the TOML string early.
            if (rule.statPrefixFilter() != null && !rule.statPrefixFilter().isBlank()) {
                out.append("stat_prefix = \"").append(escapeToml(rule.statPrefixFilter())).append("\"\n");
            }
            if (rule.denyMessageOverride() != null && !rule.denyMessageOverride().isBlank()) {
                out.append("deny_message = \"").append(escapeToml(rule.denyMessageOverride())).append("\"\n");
            }
            out.append("\n");
        }
    }

    private static void appendSpecialCapSections(StringBuilder out, Profession profession) {
        // Adds sections that only some professions have. MINER, LUMBERJACK and TERRAFORMER share
        // the block-cap layout, CRAFTER uses item caps and HUNTER uses mob caps, each followed by
        // its own commented example. Any profession not listed falls to the empty default branch
        // and gets no extra section.
        switch (profession) {
            case MINER -> {
                appendBlockCapSections(
                        out,
                        ProfessionModuleDefaults.blockWindowCaps(profession),
                        ProfessionModuleDefaults.blockDailyCaps(profession)
                );
                appendCommentedBlockCapExample(
                        out,
                        "minecraft:diamond_ore",
                        List.of(4, 6, 8, 12, 16, 24),
                        List.of(10, 15, 20, 30, 40, 60)
                );
            }
            case LUMBERJACK -> {
                appendBlockCapSections(
                        out,
                        ProfessionModuleDefaults.blockWindowCaps(profession),
                        ProfessionModuleDefaults.blockDailyCaps(profession)
                );
                appendCommentedBlockCapExample(
                        out,
                        "minecraft:oak_log",
                        List.of(20, 30, 40, 50, 60, 80),
                        List.of(100, 150, 200, 250, 300, 400)
                );
            }
            case TERRAFORMER -> {
                appendBlockCapSections(
                        out,
                        ProfessionModuleDefaults.blockWindowCaps(profession),
                        ProfessionModuleDefaults.blockDailyCaps(profession)
                );
                appendCommentedBlockCapExample(
                        out,
                        "minecraft:dirt",
                        List.of(40, 60, 80, 100, 120, 160),
                        List.of(200, 300, 400, 500, 600, 800)
                );
            }
            case CRAFTER -> {
                appendItemCapSections(
                        out,
                        ProfessionModuleDefaults.itemWindowCaps(profession),
                        ProfessionModuleDefaults.itemDailyCaps(profession)
                );
                appendCommentedItemCapExample(
                        out,
                        "minecraft:diamond_sword",
                        List.of(2, 4, 6, 8, 10, 16),
                        List.of(10, 15, 20, 30, 40, 60)
                );
            }
            case HUNTER -> {
                appendMobCapSections(
                        out,
                        ProfessionModuleDefaults.mobMinLevels(profession),
                        ProfessionModuleDefaults.mobActionCaps(profession)
                );
                appendCommentedMobCapExample(
                        out,
                        "minecraft:skeleton",
                        1,
                        List.of(10, 15, 20, 30, 40, 60)
                );
            }
            case REDSTONER -> {
                out.append("[regulated]\n");
                out.append("blocks = ");
                // The block list comes from ServerRuleFileLoader's default set, so the template
                // matches those defaults.
                appendResourceLocationArray(out, ServerRuleFileLoader.DEFAULT_REDSTONE_BLOCKS);
                out.append("\n\n");
            }
            case EXPLOSIVES_EXPERT -> {
                out.append("[regulated]\n");
                out.append("items = ");
                appendResourceLocationArray(out, ServerRuleFileLoader.DEFAULT_EXPLOSIVE_ITEMS);
                out.append("\n\n");
            }
            case SMITHY -> {
                out.append("[smithy_repair]\n");
                out.append("item_tier_patterns = [\n");
                // Each rule is written as one "pattern|tier" string, with both parts escaped.
                // Example: pattern p and tier t become "p|t". TOML allows the trailing comma
                // before the closing bracket.
                for (ServerRuleFileLoader.ParsedSmithyItemTierRule rule : ServerRuleFileLoader.DEFAULT_SMITHY_ITEM_TIER_RULES) {
                    out.append("  \"").append(escapeToml(rule.pattern())).append("|").append(escapeToml(rule.tier())).append("\",\n");
                }
                out.append("]\n\n");

                // The dotted header opens a subtable of [smithy_repair]. Each tier name becomes a
                // bare key, in the map's iteration order.
                out.append("[smithy_repair.tier_levels]\n");
                for (Map.Entry<String, Integer> entry : ServerRuleFileLoader.DEFAULT_SMITHY_TIER_LEVELS.entrySet()) {
                    out.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
                }
                out.append("\n");
            }
            default -> {
            }
        }
    }

    private static void appendBlockCapSections(
            StringBuilder out,
            Map<ResourceLocation, List<Integer>> windowCaps,
            Map<ResourceLocation, List<Integer>> dailyCaps
    ) {
        // The LinkedHashSet takes the union of both maps' ids: window-cap ids first in map order,
        // then ids that appear only in the daily map. An id present in both maps yields a single
        // table. Example: window {a} and daily {a, b} give two tables, and b gets window_caps =
        // [].
        Set<ResourceLocation> keys = new LinkedHashSet<>();
        keys.addAll(windowCaps.keySet());
        keys.addAll(dailyCaps.keySet());

        for (ResourceLocation id : keys) {
            out.append("[[block_action_cap]]\n");
            out.append("block = \"").append(id).append("\"\n");
            out.append("window_caps = ").append(tomlIntArray(windowCaps.getOrDefault(id, List.of()))).append("\n");
            out.append("daily_caps = ").append(tomlIntArray(dailyCaps.getOrDefault(id, List.of()))).append("\n\n");
        }
    }

    private static void appendItemCapSections(
            StringBuilder out,
            Map<ResourceLocation, List<Integer>> windowCaps,
            Map<ResourceLocation, List<Integer>> dailyCaps
    ) {
        // Builds the same id union as the block case, but the tables are [[item_action_cap]] with
        // an item key.
        Set<ResourceLocation> keys = new LinkedHashSet<>();
        keys.addAll(windowCaps.keySet());
        keys.addAll(dailyCaps.keySet());

        for (ResourceLocation id : keys) {
            out.append("[[item_action_cap]]\n");
            out.append("item = \"").append(id).append("\"\n");
            out.append("window_caps = ").append(tomlIntArray(windowCaps.getOrDefault(id, List.of()))).append("\n");
            out.append("daily_caps = ").append(tomlIntArray(dailyCaps.getOrDefault(id, List.of()))).append("\n\n");
        }
    }

    private static void appendMobCapSections(
            StringBuilder out,
            Map<ResourceLocation, Integer> minLevels,
            Map<ResourceLocation, List<Integer>> caps
    ) {
        // The union runs over ids with a minimum level and ids with caps. An id with no minimum
        // level is written with min_level = 0, and one with no caps gets caps = [].
        Set<ResourceLocation> keys = new LinkedHashSet<>();
        keys.addAll(minLevels.keySet());
        keys.addAll(caps.keySet());

        for (ResourceLocation id : keys) {
            out.append("[[mob_action_cap]]\n");
            out.append("mob = \"").append(id).append("\"\n");
            out.append("min_level = ").append(minLevels.getOrDefault(id, 0)).append("\n");
            out.append("caps = ").append(tomlIntArray(caps.getOrDefault(id, List.of()))).append("\n\n");
        }
    }

    private static void appendCommentedBlockCapExample(
            StringBuilder out,
            String blockId,
            List<Integer> windowCaps,
            List<Integer> dailyCaps
    ) {
        // Every line of the example starts with '#', so a TOML parser ignores it. Removing the
        // leading '#' from each line yields a valid [[block_action_cap]] table.
        out.append("# Uncomment and edit the entry below to cap how many of a specific block can be gathered\n");
        out.append("# per hub-visit (window_caps) and per real-world day (daily_caps).\n");
        out.append("# Each integer in the array corresponds to profession level 1, 2, 3, etc.\n");
        out.append("#[[block_action_cap]]\n");
        out.append("#block = \"").append(blockId).append("\"\n");
        out.append("#window_caps = ").append(tomlIntArray(windowCaps)).append("\n");
        out.append("#daily_caps = ").append(tomlIntArray(dailyCaps)).append("\n\n");
    }

    private static void appendCommentedItemCapExample(
            StringBuilder out,
            String itemId,
            List<Integer> windowCaps,
            List<Integer> dailyCaps
    ) {
        // This commented-out example works the same way as the block example, but for crafted
        // items.
        out.append("# Uncomment and edit the entry below to cap how many of a specific item can be crafted\n");
        out.append("# per hub-visit (window_caps) and per real-world day (daily_caps).\n");
        out.append("# Each integer in the array corresponds to profession level 1, 2, 3, etc.\n");
        out.append("#[[item_action_cap]]\n");
        out.append("#item = \"").append(itemId).append("\"\n");
        out.append("#window_caps = ").append(tomlIntArray(windowCaps)).append("\n");
        out.append("#daily_caps = ").append(tomlIntArray(dailyCaps)).append("\n\n");
    }

    private static void appendCommentedMobCapExample(
            StringBuilder out,
            String mobId,
            int minLevel,
            List<Integer> caps
    ) {
        // The mob example's caps array follows the same per-level indexing as the mob_action_cap
        // tables written above it.
        out.append("# Uncomment and edit the mob below to set a minimum profession level and/or\n");
        out.append("# cap how many of a specific mob can be killed per hub-visit (caps).\n");
        out.append("# Each integer in the array corresponds to profession level 1, 2, 3, etc.\n");
        out.append("#[[mob_action_cap]]\n");
        out.append("#mob = \"").append(mobId).append("\"\n");
        out.append("#min_level = ").append(minLevel).append("\n");
        out.append("#caps = ").append(tomlIntArray(caps)).append("\n\n");
    }

    private static String escapeToml(String value) {
        // Backslashes are doubled before quotes are escaped. In the reverse order, the backslash
        // added in front of each quote would then be doubled as well. Example: a"b\c becomes
        // a\"b\\c. Only these two characters are handled.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * An empty set is written inline as []. Otherwise each id goes on its own quoted line with a
     * trailing comma, in the set's iteration order.
     */
    private static void appendResourceLocationArray(StringBuilder out, Set<ResourceLocation> values) {
        if (values.isEmpty()) {
            out.append("[]");
            return;
        }

        out.append("[\n");
        for (ResourceLocation id : values) {
            out.append("  \"").append(id).append("\",\n");
        }
        out.append("]");
    }

    /**
     * An empty list gives "[]". Each element is clamped at 0, so [3, -1, 5] is written as "[3, 0,
     * 5]".
     */
    private static String tomlIntArray(List<Integer> values) {
        if (values.isEmpty()) {
            return "[]";
        }
        StringBuilder out = new StringBuilder();
        out.append('[');
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                out.append(", ");
            }
            out.append(Math.max(0, values.get(i)));
        }
        out.append(']');
        return out.toString();
    }

    private static Path professionFile(Path baseDir, Profession profession) {
        // One file per profession, named after the enum constant. Example: MINER becomes
        // miner.toml in the base directory.
        return baseDir.resolve(fileStem(profession) + ".toml");
    }

    private static String fileStem(Profession profession) {
        return profession.name().toLowerCase(Locale.ROOT);
    }
}
