// Stand-in for Minecraft: block tag ids (contents live in TagTable). Written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Holds only some of the game's block tag keys, and their members come from TagTable rather than
 * from loaded data packs.
 */
public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> LOGS_THAT_BURN = create("logs_that_burn");
    public static final TagKey<Block> PLANKS = create("planks");
    public static final TagKey<Block> BAMBOO_BLOCKS = create("bamboo_blocks");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> CROPS = create("crops");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> WOOL = create("wool");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> ICE = create("ice");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = create("mineable/shovel");
    public static final TagKey<Block> MINEABLE_WITH_HOE = create("mineable/hoe");
    public static final TagKey<Block> COAL_ORES = create("coal_ores");
    public static final TagKey<Block> COPPER_ORES = create("copper_ores");
    public static final TagKey<Block> IRON_ORES = create("iron_ores");
    public static final TagKey<Block> GOLD_ORES = create("gold_ores");
    public static final TagKey<Block> DIAMOND_ORES = create("diamond_ores");
    public static final TagKey<Block> EMERALD_ORES = create("emerald_ores");
    public static final TagKey<Block> LAPIS_ORES = create("lapis_ores");
    public static final TagKey<Block> REDSTONE_ORES = create("redstone_ores");

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
