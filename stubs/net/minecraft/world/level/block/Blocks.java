// Stand-in for Minecraft: the vanilla blocks this stand-in knows (a representative spread). Written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {}

    // Compile-time constants only: bootstrap() may run while this class is still initialising.
    private static final String WOODS = "oak spruce birch jungle acacia dark_oak mangrove cherry";
    private static final String COLOURS = "white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue brown green red black";
    /** Blocks whose item has another id (or that have no item). */
    private static final String NO_ITEM = "air wheat carrots potatoes beetroots melon_stem pumpkin_stem tripwire redstone_wire sweet_berry_bush";
    private static final String IDS = "air stone granite polished_granite diorite andesite deepslate cobbled_deepslate cobblestone"
        + " mossy_cobblestone stone_bricks bricks smooth_stone sandstone red_sandstone terracotta obsidian netherrack"
        + " nether_bricks quartz_block end_stone basalt blackstone amethyst_block bedrock glass glowstone"
        + " dirt grass_block podzol coarse_dirt mycelium rooted_dirt mud moss_block sand red_sand suspicious_sand gravel"
        + " clay farmland soul_sand snow_block ice packed_ice blue_ice"
        + " oak_wood mangrove_propagule crimson_stem warped_stem crimson_planks warped_planks bamboo_block"
        + " stripped_bamboo_block bamboo_planks azalea_leaves"
        + " coal_ore deepslate_coal_ore copper_ore deepslate_copper_ore iron_ore deepslate_iron_ore gold_ore"
        + " deepslate_gold_ore nether_gold_ore diamond_ore deepslate_diamond_ore emerald_ore deepslate_emerald_ore"
        + " lapis_ore deepslate_lapis_ore redstone_ore deepslate_redstone_ore ancient_debris nether_quartz_ore"
        + " coal_block iron_block gold_block diamond_block emerald_block redstone_block lapis_block copper_block"
        + " netherite_block raw_iron_block white_carpet red_carpet"
        + " dandelion poppy blue_orchid allium azure_bluet red_tulip oxeye_daisy cornflower lily_of_the_valley"
        + " sunflower lilac rose_bush peony"
        + " wheat carrots potatoes beetroots melon_stem pumpkin_stem sweet_berry_bush nether_wart sugar_cane cactus bamboo"
        + " redstone_wire redstone_torch repeater comparator observer piston sticky_piston dispenser dropper hopper"
        + " crafter copper_bulb lever stone_button tnt target respawn_anchor note_block tripwire"
        + " chest barrel crafting_table furnace blast_furnace smoker bookshelf jukebox pumpkin melon composter ladder"
        + " hay_block sponge dried_kelp_block nether_wart_block torch bell white_bed red_bed lectern smithing_table"
        + " cartography_table fletching_table grindstone loom stonecutter brewing_stand cauldron enchanting_table anvil"
        + " beacon cake wither_skeleton_skull turtle_egg";

    private static boolean bootstrapped;

    public static final Block AIR = get("air");
    public static final Block STONE = get("stone");
    public static final Block COBBLESTONE = get("cobblestone");
    public static final Block BEDROCK = get("bedrock");
    public static final Block DIRT = get("dirt");
    public static final Block GRASS_BLOCK = get("grass_block");
    public static final Block SAND = get("sand");
    public static final Block GRAVEL = get("gravel");
    public static final Block OAK_LOG = get("oak_log");
    public static final Block OAK_PLANKS = get("oak_planks");
    public static final Block OAK_LEAVES = get("oak_leaves");
    public static final Block GLASS = get("glass");
    public static final Block WHITE_WOOL = get("white_wool");
    public static final Block DIAMOND_ORE = get("diamond_ore");
    public static final Block IRON_ORE = get("iron_ore");
    public static final Block COAL_ORE = get("coal_ore");
    public static final Block WHEAT = get("wheat");
    public static final Block REDSTONE_WIRE = get("redstone_wire");
    public static final Block TNT = get("tnt");
    public static final Block CHEST = get("chest");
    public static final Block CRAFTING_TABLE = get("crafting_table");
    public static final Block FURNACE = get("furnace");
    public static final Block TORCH = get("torch");
    public static final Block BELL = get("bell");
    public static final Block WHITE_BED = get("white_bed");
    public static final Block COMPOSTER = get("composter");
    public static final Block LECTERN = get("lectern");
    public static final Block IRON_BLOCK = get("iron_block");
    public static final Block DIAMOND_BLOCK = get("diamond_block");

    /** Registers every known block. */
    public static void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String id : IDS.split(" ")) get(id);
        for (String wood : WOODS.split(" ")) {
            for (String kind : new String[] {"%s_log", "stripped_%s_log", "%s_planks", "%s_leaves", "%s_sapling"}) {
                if (!kind.equals("%s_sapling") || !wood.equals("mangrove")) get(kind.replace("%s", wood));
            }
        }
        for (String colour : COLOURS.split(" ")) get(colour + "_wool");
    }

    /** True for blocks with no same-id item (crops, redstone wire, air...). */
    public static boolean hasNoItem(String path) {
        return (" " + NO_ITEM + " ").contains(" " + path + " ");
    }

    private static Block get(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        if (BuiltInRegistries.BLOCK.containsKey(id)) return BuiltInRegistries.BLOCK.get(id);
        BlockBehaviour.Properties p = BlockBehaviour.Properties.of();
        if (path.equals("air")) p.air();
        // Every block here is a plain Block whose only set property is air for air, so chests,
        // furnaces and other container blocks are not EntityBlocks and Level.setBlock creates no
        // block entity for them, unlike Minecraft.
        return Registry.register(BuiltInRegistries.BLOCK, id, new Block(p));
    }
}
