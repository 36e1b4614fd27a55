package com.selneto.selneto.logic;

import com.selneto.selneto.config.SelneToConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds item catalog lines from all items registered in the game. Each item is
 * categorised into the professions whose cooldowns it reduces, and grouped in the
 * output under its primary (first matched) profession.
 */
final class ItemCatalogBootstrapper {
    private ItemCatalogBootstrapper() {}

    // ---- Time reduction helper ----

    /** Cooldown seconds restored per item, scaled by the per-profession max pool size. */
    private static long cooldownSeconds(Profession profession) {
        // A non-positive pool size is clamped to 1 below, which avoids division by zero.
        int poolBase = SelneToConfig.professionMaxPoolSize(profession, 1);
        double fraction = SelneToConfig.HUB_CATALOG_RESTORE_FRACTION.get();
        // 900s base; scale seconds per item by the inverse of the pool size so
        // larger max pools need fewer seconds per item.
        return Math.max(1, Math.round(fraction * 900.0 / Math.max(1, poolBase)));
    }

    private static long cents(double credits) {
        return SelneToUtil.creditsToCents(credits);
    }

    // ---- Constants ----

    private static final long STANDARD_HONOUR = cents(0.1);

    // ---- Contribution tags ----

    private static TagKey<Item> contributionTag(String name) {
        // Every tag lives in the "selneto" namespace with a "_contributions" suffix. For example,
        // "miner" becomes selneto:miner_contributions.
        return TagKey.create(Registries.ITEM,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("selneto", name + "_contributions"));
    }

    private static final TagKey<Item> FARMER_CONTRIBUTIONS = contributionTag("farmer");
    private static final TagKey<Item> MINER_CONTRIBUTIONS = contributionTag("miner");
    private static final TagKey<Item> TERRAFORMER_CONTRIBUTIONS = contributionTag("terraformer");
    private static final TagKey<Item> LUMBERJACK_CONTRIBUTIONS = contributionTag("lumberjack");
    private static final TagKey<Item> FISHER_CONTRIBUTIONS = contributionTag("fisher");
    private static final TagKey<Item> HUNTER_CONTRIBUTIONS = contributionTag("hunter");
    private static final TagKey<Item> CRAFTER_CONTRIBUTIONS = contributionTag("crafter");
    private static final TagKey<Item> ENCHANTER_CONTRIBUTIONS = contributionTag("enchanter");
    private static final TagKey<Item> BREWER_CONTRIBUTIONS = contributionTag("brewer");
    private static final TagKey<Item> TRADER_CONTRIBUTIONS = contributionTag("trader");
    private static final TagKey<Item> SHEPHERD_CONTRIBUTIONS = contributionTag("shepherd");
    private static final TagKey<Item> BREEDER_CONTRIBUTIONS = contributionTag("breeder");
    private static final TagKey<Item> SMITHY_CONTRIBUTIONS = contributionTag("smithy");
    private static final TagKey<Item> SMELTER_CONTRIBUTIONS = contributionTag("smelter");

    // ---- Internal records ----

    private record CatalogItem(String id, long honourCents, List<ProfTime> reductions) {}
    private record ProfTime(Profession profession, long seconds) {}

    // ---- Public API ----

    static void generate(StringBuilder sb) {
        // Collect all items sorted by profession, then by id within each profession.
        Map<Profession, List<CatalogItem>> byProfession = new TreeMap<>(Comparator.comparingInt(Enum::ordinal));
        // Keyed by item id, so uncategorised items come out sorted by id without any extra sort
        // step.
        Map<String, CatalogItem> noProfession = new TreeMap<>();

        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // Guards against an item with no registry key, which would have no id to write.
            if (id == null) continue;
            String idStr = id.toString();
            // The block is looked up under the item's own id. Block-tag rules therefore apply only
            // where a block shares that id.
            Block block = BuiltInRegistries.BLOCK.get(id);
            // The registry answers AIR, not null, for an id with no block; AIR counts as no block.
            if (block == Blocks.AIR) block = null;
            ItemStack stack = new ItemStack(item);

            // Categorise. When no profession rule fires, the item lands in the
            // UNCATEGORISED section with no reductions — visible for audit so newly
            // added items / oversights aren't silently dropped. Honour still pays out.
            List<ProfTime> reductions = categorise(id, block, stack);
            long honour = honourValue();

            // Skips an item only when it has neither honour nor reductions.
            // buildCatalogLineForItem applies the same test, so both paths include exactly the
            // same items.
            if (honour <= 0L && reductions.isEmpty()) {
                continue;
            }

            // Primary profession = first reduction, or NONE if uncategorised.
            Profession primaryProf = reductions.isEmpty() ? Profession.NONE : reductions.get(0).profession();
            CatalogItem ci = new CatalogItem(idStr, honour, reductions);

            if (primaryProf == Profession.NONE) {
                noProfession.put(idStr, ci);
            } else {
                byProfession.computeIfAbsent(primaryProf, k -> new ArrayList<>()).add(ci);
            }
        }

        // Emit each section in Profession ordinal order, items sorted by id.
        for (Map.Entry<Profession, List<CatalogItem>> entry : byProfession.entrySet()) {
            // Lists are filled in registry iteration order, so they are sorted here to make output
            // stable by id.
            entry.getValue().sort(Comparator.comparing(CatalogItem::id));
            sb.append("\n# --- ").append(entry.getKey().name()).append(" ---\n");
            for (CatalogItem ci : entry.getValue()) {
                writeItemLine(sb, ci);
            }
        }

        // Emit uncategorised items at the end for manual review.
        if (!noProfession.isEmpty()) {
            sb.append("\n# --- UNCATEGORISED ---\n");
            for (CatalogItem ci : noProfession.values()) {
                writeItemLine(sb, ci);
            }
        }
    }

    /**
     * Builds a single catalog line for one item, in exactly the same format as
     * {@link #writeItemLine}, or returns null when the item has no catalog entry.
     */
    static String buildCatalogLineForItem(Item item) {
        // Mirrors the skip conditions in generate, so a single-item lookup agrees with the full
        // catalog. A null return means the item would not appear there either.
        if (item == null || item == Items.AIR) {
            return null;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) {
            return null;
        }
        String idStr = id.toString();
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == Blocks.AIR) block = null;
        ItemStack stack = new ItemStack(item);
        List<ProfTime> reductions = categorise(id, block, stack);
        long honour = honourValue();
        if (honour <= 0L && reductions.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder(128);
        writeItemLine(sb, new CatalogItem(idStr, honour, reductions));
        return sb.toString();
    }

    // ---- Formatting ----

    private static void writeItemLine(StringBuilder sb, CatalogItem ci) {
        // The id is quoted because it contains ':' as the namespace separator.
        sb.append("\"").append(ci.id()).append("\" = { honour = ");
        sb.append(formatCredits(ci.honourCents()));
        if (!ci.reductions().isEmpty()) {
            sb.append(", reduces = { ");
            boolean first = true;
            for (ProfTime pt : ci.reductions()) {
                if (!first) sb.append(", ");
                // Professions are written by enum name, in the list's match order. The first one
                // written is the primary profession.
                sb.append(pt.profession().name()).append(" = ").append(pt.seconds);
                first = false;
            }
            sb.append(" }");
        }
        sb.append(" }\n");
    }

    // ---- Categorisation ----

    /**
     * Returns the professions whose cooldowns the item reduces, in match order.
     * The first entry is the item's primary profession.
     *
     * <p>Guards:
     * <ul>
     *   <li>{@link #isSpawnEgg} — spawn eggs get no reductions.
     *   <li>{@link #addIfNew} dedupes so duplicate hits across rules collapse to one entry,
     *       and refuses {@code Profession.OUTLANDER}.
     * </ul>
     */
    private static List<ProfTime> categorise(ResourceLocation id, Block block, ItemStack stack) {
        List<ProfTime> list = new ArrayList<>();
        String path = id.getPath();

        // Spawn eggs return before any rule runs. This also keeps the later "egg" token rule from
        // giving them Breeder and Farmer. They can still be emitted under UNCATEGORISED because
        // honour alone is enough to keep an item.
        if (isSpawnEgg(path)) return list;

        // § 1. Contribution tags run first.
        addFromContributionTags(list, stack);

        // § 2. Block-type rules: block tags (when a block shares the item's id).
        if (block != null) {
            var state = block.defaultBlockState();

            // Farming / wildlife
            if (state.is(BlockTags.CROPS)) addIfNew(list, Profession.FARMER);
            if (state.is(BlockTags.LOGS) || state.is(BlockTags.LOGS_THAT_BURN))
                { addIfNew(list, Profession.LUMBERJACK); addIfNew(list, Profession.CRAFTER); }
            if (state.is(BlockTags.PLANKS)) { addIfNew(list, Profession.CRAFTER); addIfNew(list, Profession.LUMBERJACK); }

            // Mining
            if (isOre(state, path)) { addIfNew(list, Profession.MINER); addIfNew(list, Profession.SMELTER); }
            // Crops and leaves are excluded so that breaking-tool tags alone don't pull them into
            // Miner. They are handled by the Farmer and Lumberjack rules instead.
            if (state.is(BlockTags.MINEABLE_WITH_PICKAXE) && !state.is(BlockTags.CROPS) && !state.is(BlockTags.LEAVES))
                addIfNew(list, Profession.MINER);
            if (state.is(BlockTags.MINEABLE_WITH_AXE) && !state.is(BlockTags.CROPS) && !state.is(BlockTags.LEAVES))
                addIfNew(list, Profession.LUMBERJACK);
            if (state.is(BlockTags.MINEABLE_WITH_SHOVEL)) addIfNew(list, Profession.TERRAFORMER);
            if (state.is(BlockTags.MINEABLE_WITH_HOE) && !state.is(BlockTags.CROPS))
                addIfNew(list, Profession.FARMER);

            // Landscaping
            if (state.is(BlockTags.LEAVES)) addIfNew(list, Profession.LUMBERJACK);
            // Matches by path token rather than by block tag, so any block with a "sapling" token
            // counts for Lumberjack.
            if (hasToken(path, "sapling"))   addIfNew(list, Profession.LUMBERJACK);
            if (state.is(BlockTags.DIRT)) addIfNew(list, Profession.TERRAFORMER);
            if (state.is(BlockTags.SAND)) addIfNew(list, Profession.TERRAFORMER);
            if (state.is(BlockTags.WOOL) || hasToken(path, "wool") || hasToken(path, "carpet"))
                addIfNew(list, Profession.SHEPHERD);
            if (state.is(BlockTags.FLOWERS)) addIfNew(list, Profession.FARMER);
            if (state.is(BlockTags.ICE)) addIfNew(list, Profession.TERRAFORMER);
            // Paths with a "cobble" token, such as mossy cobblestone, are left out of Terraformer.
            if (hasToken(path, "moss") && !hasToken(path, "cobble"))
                addIfNew(list, Profession.TERRAFORMER);
        }

        // § 3. Item-specific rules.
        if (stack.is(ItemTags.FISHES)) addIfNew(list, Profession.FISHER);
        if (stack.is(ItemTags.MEAT) || isMeat(path)) addIfNew(list, Profession.HUNTER);

        // Smithing / metalwork — exact weapon/tool ids + generic material symbols.
        if (path.endsWith("_sword") || path.endsWith("_axe") || path.equals("bow")
            || path.equals("crossbow") || path.equals("trident") || path.equals("mace")) {
            addIfNew(list, Profession.SMITHY);
        }
        if (path.equals("wind_charge")) {
            addIfNew(list, Profession.EXPLOSIVES_EXPERT);
        }
        if (path.equals("breeze_rod") || path.equals("heavy_core")) {
            addIfNew(list, Profession.SMITHY);
        }
        if (path.equals("heavy_core")) {
            addIfNew(list, Profession.TREASURE_HUNTER);
        }
        if (path.endsWith("_pickaxe") || path.endsWith("_shovel") || path.endsWith("_hoe")) {
            addIfNew(list, Profession.SMITHY);
        }
        if (path.endsWith("_helmet") || path.endsWith("_chestplate")
            || path.endsWith("_leggings") || path.endsWith("_boots")
            || path.endsWith("_horse_armor")) {
            addIfNew(list, Profession.SMITHY);
        }
        if (stack.isEnchantable() || path.equals("enchanted_book")) addIfNew(list, Profession.ENCHANTER);
        // Requires a block, so non-block items whose paths contain "stone", "glass" and similar
        // never count for Smelter through this rule.
        if (isStoneOrBrick(path) && block != null) addIfNew(list, Profession.SMELTER);
        if (path.endsWith("_ingot") || path.endsWith("_nugget")) {
            addIfNew(list, Profession.SMITHY);
            addIfNew(list, Profession.SMELTER);
        }
        if (path.startsWith("raw_") || path.endsWith("_raw")) {
            addIfNew(list, Profession.MINER);
            addIfNew(list, Profession.SMELTER);
        }
        if (path.equals("coal") || path.equals("charcoal")) {
            addIfNew(list, Profession.SMELTER);
            addIfNew(list, Profession.MINER);
        }

        // Farmer
        if (path.endsWith("_seeds") || path.equals("wheat") || path.equals("carrot")
            || path.equals("potato") || path.equals("beetroot")) {
            addIfNew(list, Profession.FARMER);
            // Nested inside the seeds/crops check, so "beetroot_seeds" reaches this test while
            // plain "beetroot" gets Farmer only.
            if (path.equals("wheat") || path.equals("carrot") || path.equals("potato")
                || path.equals("beetroot_seeds")) {
                addIfNew(list, Profession.BREEDER);
            }
        }
        if (path.endsWith("_stew") || path.endsWith("_soup") || path.equals("bread")
            || path.endsWith("_pie") || path.equals("cookie") || path.equals("cake")) {
            // Prepared foods count for both Farmer and Brewer. Farmer is added first, so it is
            // primary unless an earlier rule has already matched.
            addIfNew(list, Profession.FARMER);
            addIfNew(list, Profession.BREWER);
        }

        // Brewer
        if (hasToken(path, "potion") || path.equals("glass_bottle")
            || path.endsWith("_bottle")) addIfNew(list, Profession.BREWER);
        // Brewing ingredients.
        if (path.equals("nether_wart") || path.equals("blaze_powder")
            || path.equals("blaze_rod") || path.equals("ghast_tear")
            || path.equals("spider_eye") || path.equals("fermented_spider_eye")
            || path.equals("glowstone_dust") || path.equals("redstone") || path.equals("gunpowder")
            || path.equals("sugar") || path.equals("rabbit_foot") || path.equals("glistering_melon_slice")
            || path.equals("golden_carrot") || path.equals("magma_cream")
            || path.equals("dragon_breath")) addIfNew(list, Profession.BREWER);

        // Shepherd
        if (path.endsWith("_dye") || path.equals("ink_sac")
            || path.equals("glow_ink_sac")) addIfNew(list, Profession.SHEPHERD);

        // Hunter — mob drops
        if (path.equals("bone") || path.equals("rotten_flesh") || path.equals("string")
            || path.equals("spider_eye") || path.equals("gunpowder")
            || path.equals("ender_pearl") || path.equals("slime_ball")
            || path.equals("arrow") || path.equals("bone_meal") || path.equals("feather")
            || path.equals("leather") || path.equals("rabbit_hide")) addIfNew(list, Profession.HUNTER);
        // Leather and rabbit hide also count for Smithy.
        if (path.equals("leather") || path.equals("rabbit_hide")) {
            addIfNew(list, Profession.SMITHY);
        }

        // Explorer — navigation / travel
        if (path.equals("map") || path.equals("filled_map") || path.equals("compass")
            || path.equals("clock") || path.equals("elytra")
            || path.endsWith("_firework_rocket") || path.equals("firework_rocket"))
            addIfNew(list, Profession.EXPLORER);

        // Trader / treasure and other secondary reducers.
        if (hasToken(path, "emerald")) addIfNew(list, Profession.TRADER);
        // Ore paths are excluded here because ores are already routed to Miner and Smelter by
        // isOre in the block rules.
        if (hasToken(path, "diamond") && !hasToken(path, "ore")) addIfNew(list, Profession.SMITHY);
        if (hasToken(path, "netherite")) addIfNew(list, Profession.SMITHY);
        if (isTreasureLootItem(path)) addIfNew(list, Profession.TREASURE_HUNTER);
        if (hasToken(path, "scute") || hasToken(path, "turtle") || hasToken(path, "armadillo")) {
            addIfNew(list, Profession.BREEDER);
        }

        // Eggs, except the dragon egg.
        if (hasToken(path, "egg") && !path.equals("dragon_egg")) {
            addIfNew(list, Profession.BREEDER);
            addIfNew(list, Profession.FARMER);
        }

        // Bee products.
        if (path.equals("honeycomb") || path.equals("honey_bottle") || hasToken(path, "bee")) {
            addIfNew(list, Profession.FARMER);
            addIfNew(list, Profession.BREWER);
        }

        if (path.equals("shears")) addIfNew(list, Profession.SHEPHERD);

        // Boats / rafts count for Crafter and Explorer.
        if (path.endsWith("_boat") || path.endsWith("_chest_boat")
            || path.endsWith("_raft") || path.endsWith("_chest_raft")) {
            addIfNew(list, Profession.CRAFTER);
            addIfNew(list, Profession.EXPLORER);
        }

        if (path.equals("fishing_rod")) addIfNew(list, Profession.FISHER);

        if (path.equals("stick")) addIfNew(list, Profession.CRAFTER);

        // § 4. Paper and books feed the enchanting loop.
        if (path.equals("paper") || hasToken(path, "book")) {
            addIfNew(list, Profession.ENCHANTER);
            addIfNew(list, Profession.CRAFTER);
        }

        return list;
    }

    /**
     * One check per contribution tag, evaluated in this fixed order. When an item carries several
     * tags, the first matching line here becomes its primary profession.
     */
    private static void addFromContributionTags(List<ProfTime> list, ItemStack stack) {
        if (stack.is(MINER_CONTRIBUTIONS))        addIfNew(list, Profession.MINER);
        if (stack.is(TERRAFORMER_CONTRIBUTIONS))  addIfNew(list, Profession.TERRAFORMER);
        if (stack.is(LUMBERJACK_CONTRIBUTIONS))   addIfNew(list, Profession.LUMBERJACK);
        if (stack.is(FARMER_CONTRIBUTIONS))        addIfNew(list, Profession.FARMER);
        if (stack.is(FISHER_CONTRIBUTIONS))        addIfNew(list, Profession.FISHER);
        if (stack.is(HUNTER_CONTRIBUTIONS))        addIfNew(list, Profession.HUNTER);
        if (stack.is(BREEDER_CONTRIBUTIONS))       addIfNew(list, Profession.BREEDER);
        if (stack.is(CRAFTER_CONTRIBUTIONS))      addIfNew(list, Profession.CRAFTER);
        if (stack.is(ENCHANTER_CONTRIBUTIONS))    addIfNew(list, Profession.ENCHANTER);
        if (stack.is(BREWER_CONTRIBUTIONS))        addIfNew(list, Profession.BREWER);
        if (stack.is(TRADER_CONTRIBUTIONS))        addIfNew(list, Profession.TRADER);
        if (stack.is(SHEPHERD_CONTRIBUTIONS))      addIfNew(list, Profession.SHEPHERD);
        if (stack.is(SMITHY_CONTRIBUTIONS))        addIfNew(list, Profession.SMITHY);
        if (stack.is(SMELTER_CONTRIBUTIONS))       addIfNew(list, Profession.SMELTER);
    }

    private static boolean isSpawnEgg(String path) {
        return path.endsWith("_spawn_egg");
    }

    /**
     * True when {@code path} contains {@code token} as a whole underscore-delimited
     * token, rather than as a plain substring.
     */
    private static boolean hasToken(String path, String token) {
        // Scans every occurrence of the token rather than only the first, so a non-delimited hit
        // earlier in the path doesn't hide a delimited one later. For example, "egg" in
        // "diamond_leggings" is preceded by 'l', so it is rejected; "egg" in "turtle_egg" matches.
        int from = 0;
        while (true) {
            int idx = path.indexOf(token, from);
            if (idx < 0) return false;
            int end = idx + token.length();
            boolean leftOk = (idx == 0) || path.charAt(idx - 1) == '_';
            boolean rightOk = (end == path.length()) || path.charAt(end) == '_';
            if (leftOk && rightOk) return true;
            // Advances by one character, not by the token length, so overlapping candidates are
            // still checked. The loop ends because indexOf eventually returns -1.
            from = idx + 1;
        }
    }

    /**
     * Rare loot items for the Treasure Hunter: music discs, saddle, name tag, horse
     * armor, heart of the sea, nautilus shell, echo shard, sniffer egg and trial keys.
     */
    private static boolean isTreasureLootItem(String path) {
        return path.startsWith("music_disc_")
            || path.equals("saddle")
            || path.equals("name_tag")
            || path.endsWith("_horse_armor")
            || path.equals("heart_of_the_sea")
            || path.equals("nautilus_shell")
            || path.equals("echo_shard")
            || path.equals("sniffer_egg")
            || path.equals("trial_key")
            || path.equals("ominous_trial_key");
    }

    private static boolean isOre(BlockState state, String path) {
        // Mixes substring checks with the vanilla ore block tags, so modded ores are caught either
        // by the "_ore" path fragment or by being added to those tags.
        return path.contains("_ore")
            || state.is(BlockTags.COAL_ORES) || state.is(BlockTags.COPPER_ORES)
            || state.is(BlockTags.IRON_ORES) || state.is(BlockTags.GOLD_ORES)
            || state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES)
            || state.is(BlockTags.LAPIS_ORES) || state.is(BlockTags.REDSTONE_ORES)
            || path.contains("ancient_debris");
    }

    private static boolean isMeat(String path) {
        return path.contains("beef") || path.contains("porkchop") || path.contains("chicken")
            || path.contains("mutton") || path.contains("rabbit") && !path.contains("foot") && !path.contains("hide")
            || path.equals("rotten_flesh");
    }

    /** Stone, brick, glass and similar building blocks that count for the Smelter. */
    private static boolean isStoneOrBrick(String path) {
        // Matching here is by plain substring, not by token. The exclusions then remove
        // cobblestone, ores, sandstone and deepslate variants even though their paths contain
        // "stone".
        return (path.contains("stone") || path.contains("brick") || path.contains("terracotta")
                || path.contains("glass") || path.contains("quartz")
                || path.contains("nether_brick") || path.contains("smooth_")
                || path.contains("polished_"))
            && !path.contains("cobblestone")
            && !path.contains("_ore")
            && !path.contains("sandstone")
            && !path.contains("red_sandstone")
            && !path.contains("deepslate");
    }

    /** Honour value in cents; the same standard value for every item. */
    private static long honourValue() {
        // Every item gets the same honour, so whether an item is skipped depends on this constant
        // being positive.
        return STANDARD_HONOUR;
    }

    /** Add a ProfTime entry only if the profession isn't already present. Never
     *  add {@link Profession#NONE} or {@link Profession#OUTLANDER} — they aren't valid
     *  reducers and shouldn't appear in {@code reduces = {...}}. */
    private static void addIfNew(List<ProfTime> list, Profession profession) {
        // This is the single gate for every reduction. Null, NONE and OUTLANDER are dropped here,
        // so no caller needs to filter them.
        if (profession == null || profession == Profession.NONE
            || profession == Profession.OUTLANDER) {
            return;
        }
        // A linear scan is enough because a list holds at most one entry per profession.
        for (ProfTime pt : list) {
            if (pt.profession == profession) return;
        }
        // Seconds are computed when the entry is added, so they reflect the config values at
        // catalog-generation time.
        list.add(new ProfTime(profession, cooldownSeconds(profession)));
    }

    /** Format credits for the catalog file. Integers stay as whole numbers
     *  ("1"); fractions show two decimals ("0.25"). The input is in cents. */
    private static String formatCredits(long cents) {
        double credits = cents / 100.0;
        // Whole-credit values print without decimals. For example, 100 cents prints "1", while 10
        // cents gives 0.1, which fails this check and prints "0.10".
        if (credits == (long) credits) {
            // Locale.ROOT forces '.' as the decimal separator, so the catalog reads the same in
            // every default locale.
            return String.format(java.util.Locale.ROOT, "%.0f", credits);
        }
        return String.format(java.util.Locale.ROOT, "%.2f", credits);
    }
}
