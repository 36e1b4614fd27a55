// Stand-in for Minecraft: tag contents as data (a built-in table plus data/<ns>/tags/<registry>/<path>.json on the class path). Written from the mod's calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** Non-vanilla: tag id -> member ids. Entries are ids or "#tag" references. */
public final class TagTable {
    private TagTable() {}

    private static final Map<String, List<String>> DEFS = new HashMap<>();
    private static final Map<String, Set<ResourceLocation>> RESOLVED = new HashMap<>();
    private static final String WOODS = "oak spruce birch jungle acacia dark_oak mangrove cherry";
    private static final String COLOURS = "white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue brown green red black";

    static {
        block("logs_that_burn", each(WOODS, "%s_log") + " " + each(WOODS, "stripped_%s_log") + " oak_wood");
        block("logs", "#logs_that_burn crimson_stem warped_stem");
        block("planks", each(WOODS, "%s_planks") + " bamboo_planks crimson_planks warped_planks");
        block("bamboo_blocks", "bamboo_block stripped_bamboo_block");
        block("leaves", each(WOODS, "%s_leaves") + " azalea_leaves");
        block("crops", "wheat carrots potatoes beetroots melon_stem pumpkin_stem");
        block("dirt", "dirt grass_block podzol coarse_dirt mycelium rooted_dirt moss_block mud");
        block("sand", "sand red_sand suspicious_sand");
        block("wool", each(COLOURS, "%s_wool"));
        block("flowers", "dandelion poppy blue_orchid allium azure_bluet red_tulip oxeye_daisy cornflower lily_of_the_valley sunflower lilac rose_bush peony");
        block("ice", "ice packed_ice blue_ice");
        block("coal_ores", "coal_ore deepslate_coal_ore");
        block("copper_ores", "copper_ore deepslate_copper_ore");
        block("iron_ores", "iron_ore deepslate_iron_ore");
        block("gold_ores", "gold_ore deepslate_gold_ore nether_gold_ore");
        block("diamond_ores", "diamond_ore deepslate_diamond_ore");
        block("emerald_ores", "emerald_ore deepslate_emerald_ore");
        block("lapis_ores", "lapis_ore deepslate_lapis_ore");
        block("redstone_ores", "redstone_ore deepslate_redstone_ore");
        block("mineable/pickaxe", "#coal_ores #copper_ores #iron_ores #gold_ores #diamond_ores #emerald_ores #lapis_ores #redstone_ores"
            + " stone cobblestone mossy_cobblestone deepslate cobbled_deepslate granite diorite andesite polished_granite"
            + " stone_bricks bricks sandstone red_sandstone smooth_stone terracotta obsidian netherrack nether_bricks quartz_block"
            + " iron_block gold_block diamond_block emerald_block coal_block redstone_block lapis_block copper_block ancient_debris"
            + " furnace blast_furnace smoker dispenser dropper observer hopper piston sticky_piston crafter copper_bulb"
            + " respawn_anchor ice packed_ice blue_ice end_stone basalt blackstone amethyst_block");
        block("mineable/axe", "#logs #planks #bamboo_blocks chest barrel crafting_table bookshelf note_block jukebox"
            + " pumpkin melon composter ladder");
        block("mineable/shovel", "dirt grass_block podzol coarse_dirt mycelium rooted_dirt mud sand red_sand suspicious_sand"
            + " gravel clay farmland soul_sand snow_block");
        block("mineable/hoe", "#leaves hay_block sponge moss_block target dried_kelp_block nether_wart_block");
        for (String copied : List.of("logs", "logs_that_burn", "planks", "bamboo_blocks", "leaves", "sand", "wool", "dirt",
            "flowers", "coal_ores", "copper_ores", "iron_ores", "gold_ores", "diamond_ores", "emerald_ores", "lapis_ores", "redstone_ores")) {
            // The game ships these item tags as lists of their own; here each is a single
            // reference to the same-named tag plus an empty "|copy" marker, so resolve follows the
            // reference in the block registry. For example, item minecraft:logs resolves to the
            // ids of block minecraft:logs, which are the logs_that_burn ids plus crimson_stem and
            // warped_stem.
            DEFS.put("item|minecraft:" + copied, List.of("#" + copied));
            DEFS.put("item|minecraft:" + copied + "|copy", List.of());
        }
        item("minecraft:fishes", "cod cooked_cod salmon cooked_salmon pufferfish tropical_fish");
        item("minecraft:meat", "beef cooked_beef chicken cooked_chicken porkchop cooked_porkchop mutton cooked_mutton rabbit cooked_rabbit rotten_flesh");
        item("minecraft:coals", "coal charcoal");
        for (String tool : List.of("sword", "pickaxe", "axe", "shovel", "hoe")) {
            item("minecraft:" + tool + "s", each("wooden stone iron golden diamond netherite", "%s_" + tool));
        }
        item("c:ingots", "iron_ingot gold_ingot copper_ingot netherite_ingot");
        item("c:nuggets", "iron_nugget gold_nugget");
        item("c:gems", "diamond emerald lapis_lazuli quartz amethyst_shard");
        item("c:crops", "wheat carrot potato beetroot");
        tag("point_of_interest_type", "acquirable_job_site", "armorer butcher cartographer cleric farmer fisherman fletcher"
            + " leatherworker librarian mason shepherd toolsmith weaponsmith");
        block("c:ores", "#coal_ores #copper_ores #iron_ores #gold_ores #diamond_ores #emerald_ores #lapis_ores #redstone_ores");
        item("c:ores", "#minecraft:coal_ores #minecraft:copper_ores #minecraft:iron_ores #minecraft:gold_ores"
            + " #minecraft:diamond_ores #minecraft:emerald_ores #minecraft:lapis_ores #minecraft:redstone_ores");
    }

    private static String each(String names, String pattern) {
        StringBuilder sb = new StringBuilder();
        for (String n : names.split(" ")) sb.append(sb.length() == 0 ? "" : " ").append(pattern.replace("%s", n));
        return sb.toString();
    }

    private static void block(String tag, String entries) {
        tag("block", tag, entries);
    }

    private static void item(String tag, String entries) {
        tag("item", tag, entries);
    }

    private static void tag(String registry, String tag, String entries) {
        DEFS.put(registry + "|" + ResourceLocation.parse(tag), List.of(entries.split(" ")));
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return members(tag).contains(id);
    }

    public static synchronized Set<ResourceLocation> members(TagKey<?> tag) {
        String registry = tag.registry().location().getPath();
        return resolve(registry, tag.location(), new LinkedHashSet<>());
    }

    private static Set<ResourceLocation> resolve(String registry, ResourceLocation tag, Set<String> visiting) {
        String key = registry + "|" + tag;
        Set<ResourceLocation> done = RESOLVED.get(key);
        if (done != null) return done;
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!visiting.add(key)) return out;
        List<String> entries = new ArrayList<>(DEFS.getOrDefault(key, List.of()));
        // An item tag copied from a block tag reads the block tag of the same name.
        String refRegistry = DEFS.containsKey(key + "|copy") ? "block" : registry;
        entries.addAll(readJson(registry, tag));
        for (String e : entries) {
            if (e.startsWith("#")) {
                out.addAll(resolve(refRegistry, ResourceLocation.parse(e.substring(1)), visiting));
            } else {
                out.add(ResourceLocation.parse(e));
            }
        }
        visiting.remove(key);
        // The result is kept for the rest of the run and never reloaded, unlike the game, which
        // rebuilds its tags whenever data packs reload.
        RESOLVED.put(key, out);
        return out;
    }

    private static List<String> readJson(String registry, ResourceLocation tag) {
        List<String> out = new ArrayList<>();
        String path = "data/" + tag.getNamespace() + "/tags/" + registry + "/" + tag.getPath() + ".json";
        try {
            Enumeration<URL> urls = TagTable.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    // Reads only the values list. A "replace" flag is ignored, so each JSON file
                    // found on the class path adds to the built-in entries, where the game lets
                    // replace true drop the earlier ones. Object entries keep their id whatever
                    // their "required" flag says.
                    for (JsonElement v : obj.getAsJsonArray("values")) {
                        out.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[Tags] could not read " + path + ": " + e);
        }
        return out;
    }
}
