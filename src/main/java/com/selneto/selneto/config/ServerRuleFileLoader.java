/*
 * Loads the server administration rules from a TOML file, caches the result, and falls back to
 * built-in defaults wherever the file is absent, unreadable or yields nothing usable.
 * loadFromConfiguredFile resolves the path, writes a template file if none exists, parses it with
 * night-config, and then runs one parser per section; each parser skips malformed entries rather
 * than failing. Sections that come back empty are replaced by the matching DEFAULT_ constant, and
 * everything is packed into one LoadedServerRules record. invalidateCache clears the cache so the
 * next load rereads the disk.
 */
package com.selneto.selneto.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.logic.ProfessionEventHook;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * File-backed loader for central server administration rules.
 *
 * <p>The on-disk file intentionally groups related settings with blank-line separation so server owners can
 * adjust values without guessing how unrelated settings fit together.
 */
final class ServerRuleFileLoader {
    /**
     * Guards cachedRules; both invalidateCache and loadFromConfiguredFile take it, so a clear
     * cannot interleave with a load in progress.
     */
    private static final Object LOCK = new Object();
    /**
     * A single shared parser instance; it is only reached through loadInternal, which runs while
     * LOCK is held.
     */
    private static final TomlParser TOML_PARSER = new TomlParser();

    /**
     * Null means never loaded or invalidated; once set, it is returned without touching the disk.
     */
    @Nullable
    private static LoadedServerRules cachedRules;

    /**
     * Used when the file cannot be read or when role_permissions yields no usable entry; the
     * generated template lists the same keys and labels in the same order.
     */
    private static final List<ParsedRolePermissionNode> DEFAULT_ROLE_PERMISSIONS = List.of(
            new ParsedRolePermissionNode("diplomat", "Diplomat"),
            new ParsedRolePermissionNode("commander", "Commander"),
            new ParsedRolePermissionNode("community_land_manager", "Community land manager"),
            new ParsedRolePermissionNode("civic_land_manager", "Civic land manager"),
            new ParsedRolePermissionNode("private_land_manager", "Private land manager"),
            new ParsedRolePermissionNode("civilisation_land_manager", "Civilisation land manager"),
            new ParsedRolePermissionNode("immigration_officer", "Immigration officer"),
            new ParsedRolePermissionNode("enforcement_officer", "Enforcement officer"),
            new ParsedRolePermissionNode("tax_officer", "Tax officer"),
            new ParsedRolePermissionNode("distribution_manager", "Distribution manager"),
            new ParsedRolePermissionNode("redstoner", "Redstoner"),
            new ParsedRolePermissionNode("explosives_expert", "Explosives expert"),
            new ParsedRolePermissionNode("co_leader", "Co-Leader"),
            new ParsedRolePermissionNode("civic_builder", "Civic Builder"));

    /**
     * Entries whose key, as returned by CivConfig.normalizeRolePermissionKey, is in this set are
     * dropped silently while parsing, so older files still load.
     */
    private static final Set<String> DEPRECATED_ROLE_PERMISSION_KEYS = Set.of(
            "manage_diplomacy", "manage_friendly_fire", "manage_profession_focus",
            "manage_explosives", "manage_redstoners", "manage_town_claims",
            "manage_land_zoning", "manage_land_managers",
            "manage_ftb_mode", "manage_census", "police_members", "manage_census_roles",
            "manage_leadership", "manage_withdraw_rates", "manage_hub_distribution",
            "manage_hub_withdrawals", "view_hub_logs", "view_hub_quotas", "manage_upkeep",
            "manage_civic_demands", "manage_offices", "manage_tax_policy", "manage_diplomacy_policy",
            "open_land_manager", "paid_access_land_manager");

    /**
     * The first element doubles as the default tax item whenever tax.default_item_id is missing or
     * cannot be parsed.
     */
    private static final List<ResourceLocation> DEFAULT_TAX_CYCLE = List.of(
            ResourceLocation.parse("minecraft:gold_nugget"),
            ResourceLocation.parse("minecraft:iron_ingot"),
            ResourceLocation.parse("minecraft:emerald"));

    /**
     * Several abilities may share one hook; for example, all three shears abilities map to
     * SHEAR_BLOCK.
     */
    private static final Map<String, ProfessionEventHook> DEFAULT_TOOL_HOOK_RULES = Map.ofEntries(
            Map.entry("axe_strip", ProfessionEventHook.TOOL_STRIP_LOG),
            Map.entry("shears_harvest", ProfessionEventHook.SHEAR_BLOCK),
            Map.entry("shears_carve", ProfessionEventHook.SHEAR_BLOCK),
            Map.entry("shears_trim", ProfessionEventHook.SHEAR_BLOCK),
            Map.entry("till", ProfessionEventHook.TOOL_TILL_SOIL),
            Map.entry("shovel_flatten", ProfessionEventHook.TOOL_FLATTEN_PATH),
            Map.entry("shovel_douse", ProfessionEventHook.TOOL_DOUSE_CAMPFIRE),
            Map.entry("axe_scrape", ProfessionEventHook.TOOL_SCRAPE_COPPER),
            Map.entry("axe_wax_off", ProfessionEventHook.TOOL_WAX_OFF));

    /**
     * Applies only when smithy_repair_item_tiers is absent or yields no entries. Patterns here use
     * '*', while the generated template writes plain prefixes such as "minecraft:iron_", so a
     * bootstrapped file does not reproduce these rules.
     */
    static final List<ParsedSmithyItemTierRule> DEFAULT_SMITHY_ITEM_TIER_RULES = List.of(
            new ParsedSmithyItemTierRule("minecraft:leather_*", "LEATHER"),
            new ParsedSmithyItemTierRule("minecraft:chainmail_*", "CHAINMAIL"),
            new ParsedSmithyItemTierRule("minecraft:turtle_*", "TURTLE"),
            new ParsedSmithyItemTierRule("minecraft:iron_*", "IRON"),
            new ParsedSmithyItemTierRule("minecraft:golden_*", "GOLD"),
            new ParsedSmithyItemTierRule("minecraft:gold_*", "GOLD"),
            new ParsedSmithyItemTierRule("minecraft:diamond_*", "DIAMOND"),
            new ParsedSmithyItemTierRule("minecraft:netherite_*", "NETHERITE"),
            new ParsedSmithyItemTierRule("minecraft:shears", "DEFAULT"),
            new ParsedSmithyItemTierRule("minecraft:shield", "DEFAULT"),
            new ParsedSmithyItemTierRule("minecraft:elytra", "DEFAULT"),
            new ParsedSmithyItemTierRule("minecraft:fishing_rod", "DEFAULT"),
            new ParsedSmithyItemTierRule("minecraft:flint_and_steel", "DEFAULT"),
            new ParsedSmithyItemTierRule("minecraft:*horse_armor", "DEFAULT"),
            new ParsedSmithyItemTierRule("minecraft:*wolf_armor", "DEFAULT"));

    /**
     * Keys are uppercase so they line up with the uppercased tier names in item tier rules. The
     * template's levels (IRON 1, DIAMOND 5, NETHERITE 10) differ from these, so a server running
     * on the bootstrapped file uses those values instead.
     */
    static final Map<String, Integer> DEFAULT_SMITHY_TIER_LEVELS = Map.ofEntries(
            Map.entry("WOOD", 0),
            Map.entry("STONE", 1),
            Map.entry("GOLD", 2),
            Map.entry("IRON", 2),
            Map.entry("DIAMOND", 4),
            Map.entry("NETHERITE", 6),
            Map.entry("LEATHER", 0),
            Map.entry("CHAINMAIL", 2),
            Map.entry("TURTLE", 2),
            Map.entry("DEFAULT", 1));

    /**
     * The generated template omits redstone_torch, crafter and copper_bulb, so this full set
     * applies only when the file's list is missing or empty.
     */
    static final Set<ResourceLocation> DEFAULT_REDSTONE_BLOCKS = Set.of(
            ResourceLocation.parse("minecraft:redstone_wire"),
            ResourceLocation.parse("minecraft:redstone_torch"),
            ResourceLocation.parse("minecraft:repeater"),
            ResourceLocation.parse("minecraft:comparator"),
            ResourceLocation.parse("minecraft:observer"),
            ResourceLocation.parse("minecraft:piston"),
            ResourceLocation.parse("minecraft:sticky_piston"),
            ResourceLocation.parse("minecraft:dispenser"),
            ResourceLocation.parse("minecraft:dropper"),
            ResourceLocation.parse("minecraft:hopper"),
            ResourceLocation.parse("minecraft:crafter"),
            ResourceLocation.parse("minecraft:copper_bulb"));

    /**
     * Likewise, the template lists only tnt, so a bootstrapped file regulates fewer explosive
     * items than this default set.
     */
    static final Set<ResourceLocation> DEFAULT_EXPLOSIVE_ITEMS = Set.of(
            ResourceLocation.parse("minecraft:tnt"),
            ResourceLocation.parse("minecraft:end_crystal"),
            ResourceLocation.parse("minecraft:tnt_minecart"),
            ResourceLocation.parse("minecraft:wither_skeleton_skull"),
            ResourceLocation.parse("minecraft:respawn_anchor"));

    /**
     * Static holder only; never instantiated.
     */
    private ServerRuleFileLoader() {
    }

    /**
     * The next loadFromConfiguredFile call rereads the disk, possibly from a different path than
     * before.
     */
    static void invalidateCache() {
        synchronized (LOCK) {
            cachedRules = null;
        }
    }

    /**
     * Once a result is cached, configuredPath is ignored; a changed path takes effect only after
     * invalidateCache. Disk I/O runs while LOCK is held, so concurrent callers wait for the first
     * load.
     */
    static LoadedServerRules loadFromConfiguredFile(String configuredPath) {
        synchronized (LOCK) {
            if (cachedRules != null) {
                return cachedRules;
            }
            // loadInternal never returns null, so even a default result from a parse failure is
            // cached; correcting the file needs invalidateCache before it is read again.
            cachedRules = loadInternal(configuredPath);
            return cachedRules;
        }
    }

    private static LoadedServerRules loadInternal(String configuredPath) {
        Path path = resolveFilePath(configuredPath);
        // Runs before the existence check so that a first start writes the template and then
        // parses it; if the write failed, the check below returns defaults.
        bootstrapIfMissing(path);
        if (Files.notExists(path)) {
            return defaultRules();
        }
        Config config;
        // Any exception, including malformed TOML, discards the whole file in favour of defaults
        // rather than keeping the sections that might have parsed.
        try (InputStream in = Files.newInputStream(path)) {
            config = TOML_PARSER.parse(in);
        } catch (Exception ex) {
            SelneToMod.LOGGER.warn("Failed parsing server rule file '{}': {}", path, ex.toString());
            return defaultRules();
        }

        List<ParsedRolePermissionNode> rolePermissions = parseRolePermissions(config);
        // Parsed before the cycle because the cycle list always starts with this item.
        ResourceLocation taxDefault = parseTaxDefaultItem(config);
        List<ResourceLocation> taxCycle = parseTaxCycle(config, taxDefault);
        Map<String, ProfessionEventHook> toolHooks = parseToolHooks(config);
        List<ParsedSmithyItemTierRule> smithyItemTierRules = parseSmithyItemTierRules(config);
        Map<String, Integer> smithyTierLevels = parseSmithyTierLevels(config);
        Set<ResourceLocation> redstoneBlocks = parseRegulatedList(config, "regulated.redstone_blocks");
        Set<ResourceLocation> explosiveItems = parseRegulatedList(config, "regulated.explosive_items");

        // An empty result means the key was missing, had the wrong type, or every entry was
        // skipped, so an explicitly empty list cannot switch a category off: explosive_items = []
        // still yields DEFAULT_EXPLOSIVE_ITEMS. The tax cycle needs no such fallback because it
        // always holds at least the default item.
        if (rolePermissions.isEmpty()) {
            rolePermissions = DEFAULT_ROLE_PERMISSIONS;
        }
        if (toolHooks.isEmpty()) {
            toolHooks = DEFAULT_TOOL_HOOK_RULES;
        }
        if (smithyItemTierRules.isEmpty()) {
            smithyItemTierRules = DEFAULT_SMITHY_ITEM_TIER_RULES;
        }
        if (smithyTierLevels.isEmpty()) {
            smithyTierLevels = DEFAULT_SMITHY_TIER_LEVELS;
        }
        if (redstoneBlocks.isEmpty()) {
            redstoneBlocks = DEFAULT_REDSTONE_BLOCKS;
        }
        if (explosiveItems.isEmpty()) {
            explosiveItems = DEFAULT_EXPLOSIVE_ITEMS;
        }

        // List.copyOf keeps file order for role permissions and smithy rules, but Map.copyOf and
        // Set.copyOf give no iteration-order guarantee, so the insertion order built by the
        // parsers is not relied on for hooks, tier levels or the regulated sets.
        return new LoadedServerRules(List.copyOf(rolePermissions), taxDefault, List.copyOf(taxCycle),
                Map.copyOf(toolHooks), List.copyOf(smithyItemTierRules), Map.copyOf(smithyTierLevels),
                Set.copyOf(redstoneBlocks), Set.copyOf(explosiveItems));
    }

    /**
     * A null or blank path falls back to selneto/server_rules.toml. Relative paths resolve under
     * the loader config directory, so "selneto/server_rules.toml" becomes
     * <configdir>/selneto/server_rules.toml. Absolute paths are used as given after normalization.
     */
    private static Path resolveFilePath(String configuredPath) {
        // Null and whitespace-only values are treated alike.
        String raw = configuredPath == null ? "" : configuredPath.trim();
        if (raw.isEmpty()) {
            raw = "selneto/server_rules.toml";
        }
        Path configured = Path.of(raw);
        if (configured.isAbsolute()) {
            return configured.normalize();
        }
        // normalize folds "." and ".." segments after resolving, so a relative path like
        // "a/../b.toml" becomes <configdir>/b.toml.
        return FMLPaths.CONFIGDIR.get().resolve(configured).normalize();
    }

    /**
     * Failures are logged and swallowed; the caller's notExists check decides what happens next.
     */
    private static void bootstrapIfMissing(Path path) {
        if (Files.exists(path)) {
            return;
        }
        try {
            Path parent = path.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // CREATE_NEW makes the write fail with an IOException if the file appeared after the
            // exists check, which leaves that file untouched and only logs a warning.
            Files.writeString(path, defaultFileContents(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            SelneToMod.LOGGER.info("Created server rule template: {}", path);
        } catch (IOException ex) {
            SelneToMod.LOGGER.warn("Failed writing server rule template '{}': {}", path, ex.toString());
        }
    }

    /**
     * The tax default is the first cycle entry, gold nugget, which keeps it equal to the first
     * element of the cycle, as on the parsed path.
     */
    private static LoadedServerRules defaultRules() {
        return new LoadedServerRules(
                DEFAULT_ROLE_PERMISSIONS,
                DEFAULT_TAX_CYCLE.get(0),
                DEFAULT_TAX_CYCLE,
                DEFAULT_TOOL_HOOK_RULES,
                DEFAULT_SMITHY_ITEM_TIER_RULES,
                DEFAULT_SMITHY_TIER_LEVELS,
                DEFAULT_REDSTONE_BLOCKS,
                DEFAULT_EXPLOSIVE_ITEMS);
    }

    /**
     * Reads an array of tables. A missing key or a non-list value returns an empty list, which
     * loadInternal replaces with defaults. Non-table entries, unusable keys and deprecated keys
     * are skipped, and the first entry for a key wins: two "diplomat" entries labelled "A" then
     * "B" keep only "A".
     */
    private static List<ParsedRolePermissionNode> parseRolePermissions(Config config) {
        Object rawObject = config.get("role_permissions");
        if (!(rawObject instanceof List<?> raw)) {
            return List.of();
        }
        LinkedHashMap<String, ParsedRolePermissionNode> deduped = new LinkedHashMap<>();
        for (Object entry : raw) {
            if (!(entry instanceof Config node)) {
                continue;
            }
            // A null result marks the key as unusable, and the entry is skipped.
            @Nullable String key = CivConfig.normalizeRolePermissionKey(node.get("key"));
            if (key == null || DEPRECATED_ROLE_PERMISSION_KEYS.contains(key)) {
                continue;
            }
            String labelRaw = stringValue(node.get("label"));
            // A missing or blank label is derived from the key, so key "tax_officer" with no label
            // shows as "Tax Officer".
            String label = labelRaw.isBlank() ? humanizePermissionKey(key) : labelRaw;
            deduped.putIfAbsent(key, new ParsedRolePermissionNode(key, label));
        }
        return List.copyOf(deduped.values());
    }

    /**
     * Blank, missing or unparsable ids fall back to gold nugget; tryParse returns null instead of
     * throwing on bad input.
     */
    private static ResourceLocation parseTaxDefaultItem(Config config) {
        String raw = stringValue(config.get("tax.default_item_id"));
        if (!raw.isBlank()) {
            @Nullable ResourceLocation parsed = ResourceLocation.tryParse(raw.trim());
            if (parsed != null) {
                return parsed;
            }
        }
        return DEFAULT_TAX_CYCLE.get(0);
    }

    /**
     * Builds an ordered, duplicate-free list that always begins with the fallback. For example,
     * default "minecraft:emerald" with cycle_items [gold_nugget, emerald] gives [emerald,
     * gold_nugget]. A missing or non-list cycle_items yields just [fallback].
     */
    private static List<ResourceLocation> parseTaxCycle(Config config, ResourceLocation fallback) {
        List<ResourceLocation> options = new ArrayList<>();
        options.add(fallback);
        Object rawObject = config.get("tax.cycle_items");
        if (!(rawObject instanceof List<?> raw)) {
            return List.copyOf(options);
        }
        for (Object value : raw) {
            String text = stringValue(value);
            if (text.isBlank()) {
                continue;
            }
            @Nullable ResourceLocation parsed = ResourceLocation.tryParse(text.trim());
            if (parsed == null || options.contains(parsed)) {
                continue;
            }
            options.add(parsed);
        }
        return List.copyOf(options);
    }

    /**
     * Ability names are trimmed and lowercased; hook names go through
     * ProfessionEventHook.fromConfigName, and entries it cannot resolve are dropped. The first
     * mapping for an ability wins, so a later duplicate cannot override it.
     */
    private static Map<String, ProfessionEventHook> parseToolHooks(Config config) {
        Object rawObject = config.get("tool_ability_hooks");
        if (!(rawObject instanceof List<?> raw)) {
            return Map.of();
        }
        LinkedHashMap<String, ProfessionEventHook> out = new LinkedHashMap<>();
        for (Object entry : raw) {
            if (!(entry instanceof Config hookConfig)) {
                continue;
            }
            String ability = stringValue(hookConfig.get("ability")).trim().toLowerCase(Locale.ROOT);
            if (ability.isBlank()) {
                continue;
            }
            ProfessionEventHook hook = ProfessionEventHook.fromConfigName(stringValue(hookConfig.get("hook")));
            if (hook == null) {
                continue;
            }
            out.putIfAbsent(ability, hook);
        }
        return Map.copyOf(out);
    }

    /**
     * Patterns are lowercased and tiers uppercased so they compare consistently with the tier
     * level keys. Entries with either field blank are skipped, and duplicates are kept in file
     * order.
     */
    private static List<ParsedSmithyItemTierRule> parseSmithyItemTierRules(Config config) {
        Object rawObject = config.get("smithy_repair_item_tiers");
        if (!(rawObject instanceof List<?> raw)) {
            return List.of();
        }
        ArrayList<ParsedSmithyItemTierRule> out = new ArrayList<>();
        for (Object entry : raw) {
            if (!(entry instanceof Config node)) {
                continue;
            }
            String pattern = stringValue(node.get("pattern")).trim().toLowerCase(Locale.ROOT);
            String tier = stringValue(node.get("tier")).trim().toUpperCase(Locale.ROOT);
            if (pattern.isBlank() || tier.isBlank()) {
                continue;
            }
            out.add(new ParsedSmithyItemTierRule(pattern, tier));
        }
        return List.copyOf(out);
    }

    /**
     * Expects a table rather than an array. Keys are uppercased, and values may be numbers or
     * numeric strings. Negative levels clamp to 0, so IRON = -3 stores 0. Unlike the other parsers
     * this uses put, so when two keys normalize alike (iron and IRON), whichever is visited last
     * wins.
     */
    private static Map<String, Integer> parseSmithyTierLevels(Config config) {
        Object sectionRaw = config.get("smithy_repair_tier_levels");
        if (!(sectionRaw instanceof Config section)) {
            return Map.of();
        }
        LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
        for (String key : section.valueMap().keySet()) {
            String normalized = key == null ? "" : key.trim().toUpperCase(Locale.ROOT);
            if (normalized.isBlank()) {
                continue;
            }
            Integer parsed = integerValue(section.get(key));
            if (parsed == null) {
                continue;
            }
            out.put(normalized, Math.max(0, parsed));
        }
        return Map.copyOf(out);
    }

    /**
     * Shared by both regulated lists. Unparsable ids are dropped, and duplicates collapse into one
     * entry.
     */
    private static Set<ResourceLocation> parseRegulatedList(Config config, String path) {
        Object rawObject = config.get(path);
        if (!(rawObject instanceof List<?> raw)) {
            return Set.of();
        }
        LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
        for (Object value : raw) {
            String text = stringValue(value).trim();
            if (text.isBlank()) {
                continue;
            }
            @Nullable ResourceLocation parsed = ResourceLocation.tryParse(text);
            if (parsed != null) {
                out.add(parsed);
            }
        }
        return Set.copyOf(out);
    }

    /**
     * Numbers are narrowed with intValue, so 4.7 becomes 4; strings are trimmed and handed to
     * SelneToConfig.tryParseInt; any other type yields null, and the caller skips it.
     */
    @Nullable
    private static Integer integerValue(@Nullable Object value) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value instanceof String text) {
            return SelneToConfig.tryParseInt(text.trim());
        }
        return null;
    }

    /**
     * Non-string values are stringified rather than rejected, so label = 5 becomes "5" and a null
     * or missing value becomes the empty string.
     */
    private static String stringValue(@Nullable Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String text) {
            return text;
        }
        return String.valueOf(value);
    }

    /**
     * Hyphens and dots count as word separators, and each word is capitalized with the rest
     * lowercased: "tax-officer.EXTRA" becomes "Tax Officer Extra". A key with no letters left,
     * such as "__", falls back to "Permission".
     */
    private static String humanizePermissionKey(String keyRaw) {
        String key = keyRaw == null ? "" : keyRaw.trim().replace('-', '_').replace('.', '_');
        if (key.isEmpty()) {
            return "Permission";
        }
        // A leading separator produces an empty first element ("_a" splits to "", "a"), which the
        // empty check below skips.
        String[] words = key.split("_+");
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                out.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return out.isEmpty() ? "Permission" : out.toString();
    }

    /**
     * Written only when no file exists. After that, the file's own values are what get loaded, and
     * the constants above apply only to sections left missing or empty.
     */
    private static String defaultFileContents() {
        return """
                # SelneTo Server Rules
                # This file is intentionally grouped and spaced for server-owner editing.
                # Keep identifiers lowercase where possible (item ids, tags, ability names).
                # Profession-specific gameplay lives in config/selneto/hub/*.toml.

                [tax]
                default_item_id = "minecraft:gold_nugget"
                cycle_items = [
                  "minecraft:gold_nugget",
                  "minecraft:iron_ingot",
                  "minecraft:emerald"
                ]

                [[role_permissions]]
                key = "diplomat"
                label = "Diplomat"

                [[role_permissions]]
                key = "commander"
                label = "Commander"

                [[role_permissions]]
                key = "community_land_manager"
                label = "Community land manager"

                [[role_permissions]]
                key = "civic_land_manager"
                label = "Civic land manager"

                [[role_permissions]]
                key = "private_land_manager"
                label = "Private land manager"

                [[role_permissions]]
                key = "civilisation_land_manager"
                label = "Civilisation land manager"

                [[role_permissions]]
                key = "immigration_officer"
                label = "Immigration officer"

                [[role_permissions]]
                key = "enforcement_officer"
                label = "Enforcement officer"

                [[role_permissions]]
                key = "tax_officer"
                label = "Tax officer"

                [[role_permissions]]
                key = "distribution_manager"
                label = "Distribution manager"

                [[role_permissions]]
                key = "redstoner"
                label = "Redstoner"

                [[role_permissions]]
                key = "explosives_expert"
                label = "Explosives expert"

                [[role_permissions]]
                key = "co_leader"
                label = "Co-Leader"

                [[role_permissions]]
                key = "civic_builder"
                label = "Civic Builder"

                [[tool_ability_hooks]]
                ability = "axe_strip"
                hook = "TOOL_STRIP_LOG"

                [[tool_ability_hooks]]
                ability = "shears_harvest"
                hook = "SHEAR_BLOCK"

                [[tool_ability_hooks]]
                ability = "shears_carve"
                hook = "SHEAR_BLOCK"

                [[tool_ability_hooks]]
                ability = "shears_trim"
                hook = "SHEAR_BLOCK"

                [[tool_ability_hooks]]
                ability = "till"
                hook = "TOOL_TILL_SOIL"

                [[tool_ability_hooks]]
                ability = "shovel_flatten"
                hook = "TOOL_FLATTEN_PATH"

                [[tool_ability_hooks]]
                ability = "shovel_douse"
                hook = "TOOL_DOUSE_CAMPFIRE"

                [[tool_ability_hooks]]
                ability = "axe_scrape"
                hook = "TOOL_SCRAPE_COPPER"

                [[tool_ability_hooks]]
                ability = "axe_wax_off"
                hook = "TOOL_WAX_OFF"

                # Tier pattern matching for smithy repairs.
                # pattern is a case-insensitive substring match against item registry ids.
                [[smithy_repair_item_tiers]]
                pattern = "minecraft:iron_"
                tier = "IRON"

                [[smithy_repair_item_tiers]]
                pattern = "minecraft:diamond_"
                tier = "DIAMOND"

                [[smithy_repair_item_tiers]]
                pattern = "minecraft:netherite_"
                tier = "NETHERITE"

                # Minimum Smithy level to repair items matching each tier.
                # Tier keys come from [smithy_repair_item_tiers] above.
                [smithy_repair_tier_levels]
                IRON = 1
                DIAMOND = 5
                NETHERITE = 10

                # Regulated items that require role permission or are disallowed.
                [regulated]
                redstone_blocks = [
                  "minecraft:redstone_wire",
                  "minecraft:repeater",
                  "minecraft:comparator",
                  "minecraft:observer",
                  "minecraft:piston",
                  "minecraft:sticky_piston",
                  "minecraft:dispenser",
                  "minecraft:dropper",
                  "minecraft:hopper"
                ]
                explosive_items = [
                  "minecraft:tnt"
                ]
                """;
    }

    /**
     * Keys parsed from the file are normalized and never deprecated; labels are never blank.
     */
    record ParsedRolePermissionNode(String key, String label) {
    }

    /**
     * When read from the file, pattern is lowercase and tier is uppercase, and neither is blank.
     */
    record ParsedSmithyItemTierRule(String pattern, String tier) {
    }

    /**
     * Result of one load. On both the parsed and default paths, taxDefaultItemId equals the first
     * element of taxItemCycleOptions, and every collection is unmodifiable.
     */
    record LoadedServerRules(List<ParsedRolePermissionNode> rolePermissionNodes,
                             ResourceLocation taxDefaultItemId,
                             List<ResourceLocation> taxItemCycleOptions,
                             Map<String, ProfessionEventHook> toolAbilityHookRules,
                             List<ParsedSmithyItemTierRule> smithyRepairItemTierRules,
                                               Map<String, Integer> smithyRepairTierLevels,
                             Set<ResourceLocation> regulatedRedstoneBlocks,
                             Set<ResourceLocation> regulatedExplosiveItems) {
    }
}
