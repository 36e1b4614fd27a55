// Stand-in for Minecraft: item tag ids (contents live in TagTable). Written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Holds only some of the game's item tag keys, and TagTable, not the loaded data packs, supplies
 * their members.
 */
public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> LOGS = create("logs");
    public static final TagKey<Item> LOGS_THAT_BURN = create("logs_that_burn");
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> WOOL = create("wool");
    public static final TagKey<Item> LEAVES = create("leaves");
    public static final TagKey<Item> SAND = create("sand");
    public static final TagKey<Item> FISHES = create("fishes");
    public static final TagKey<Item> MEAT = create("meat");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> HOES = create("hoes");
    public static final TagKey<Item> COALS = create("coals");

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
