// Stand-in for Minecraft: the vanilla items this stand-in knows (a representative spread). Written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Registers each item lazily under a minecraft: id as a plain Item or BlockItem, setting only
 * durability and stack size, so unlike Minecraft's items, foods carry no food properties and
 * tools, weapons and armour carry no attack, mining or armour values.
 */
public final class Items {
    private Items() {}

    // Compile-time constants only: bootstrap() may run while this class is still initialising.
    private static final String TIERS = "wooden:59 stone:131 iron:250 golden:32 diamond:1561 netherite:2031";
    private static final String TOOLS = "sword shovel pickaxe axe hoe";
    private static final String ARMOUR = "leather:5 chainmail:15 iron:15 golden:7 diamond:33 netherite:37";
    private static final String PIECES = "helmet:11 chestplate:16 leggings:15 boots:13";
    /** item=block pairs where the item places a block of another id. */
    private static final String ALIASES = "redstone=redstone_wire wheat_seeds=wheat carrot=carrots potato=potatoes"
        + " beetroot_seeds=beetroots melon_seeds=melon_stem pumpkin_seeds=pumpkin_stem string=tripwire"
        + " sweet_berries=sweet_berry_bush";
    private static final String DAMAGEABLE = "turtle_helmet:275 elytra:432 shield:336 shears:238 flint_and_steel:64"
        + " fishing_rod:64 bow:384 crossbow:465 trident:250 mace:500 brush:64 wolf_armor:64";
    /**
     * written_book is listed here, so it stacks to 1, while Minecraft stacks written books to 16.
     */
    private static final String SINGLE = "potion splash_potion lingering_potion mushroom_stew beetroot_soup rabbit_stew"
        + " water_bucket lava_bucket milk_bucket oak_boat oak_chest_boat bamboo_raft minecart tnt_minecart saddle"
        + " enchanted_book writable_book written_book music_disc_cat music_disc_13 totem_of_undying spyglass"
        + " iron_horse_armor golden_horse_armor diamond_horse_armor leather_horse_armor";
    private static final String STACK16 = "ender_pearl snowball egg bucket honey_bottle";
    private static final String PLAIN = "air diamond emerald coal charcoal iron_ingot gold_ingot copper_ingot netherite_ingot"
        + " netherite_scrap iron_nugget gold_nugget raw_iron raw_gold raw_copper lapis_lazuli quartz amethyst_shard"
        + " glowstone_dust stick feather flint leather rabbit_hide bone bone_meal gunpowder slime_ball blaze_rod"
        + " blaze_powder ghast_tear spider_eye fermented_spider_eye magma_cream sugar rabbit_foot glistering_melon_slice"
        + " golden_carrot paper book ink_sac glow_ink_sac white_dye red_dye blue_dye black_dye turtle_scute"
        + " armadillo_scute honeycomb echo_shard heart_of_the_sea nautilus_shell name_tag trial_key breeze_rod"
        + " wind_charge dragon_breath nether_star experience_bottle firework_rocket map compass clock arrow end_crystal"
        + " apple golden_apple bread cookie pumpkin_pie wheat beetroot baked_potato melon_slice cod cooked_cod salmon"
        + " cooked_salmon pufferfish tropical_fish beef cooked_beef chicken cooked_chicken porkchop cooked_porkchop"
        + " mutton cooked_mutton rabbit cooked_rabbit rotten_flesh glass_bottle villager_spawn_egg zombie_spawn_egg";

    private static boolean bootstrapped;

    public static final Item AIR = get("air");
    public static final Item DIAMOND = get("diamond");
    public static final Item EMERALD = get("emerald");
    public static final Item COAL = get("coal");
    public static final Item IRON_INGOT = get("iron_ingot");
    public static final Item GOLD_INGOT = get("gold_ingot");
    public static final Item GOLD_NUGGET = get("gold_nugget");
    public static final Item IRON_NUGGET = get("iron_nugget");
    public static final Item QUARTZ = get("quartz");
    public static final Item GLOWSTONE_DUST = get("glowstone_dust");
    public static final Item REDSTONE = get("redstone");
    public static final Item STICK = get("stick");
    public static final Item STRING = get("string");
    public static final Item LEATHER = get("leather");
    public static final Item PAPER = get("paper");
    public static final Item BOOK = get("book");
    public static final Item ENCHANTED_BOOK = get("enchanted_book");
    public static final Item BREAD = get("bread");
    public static final Item APPLE = get("apple");
    public static final Item WHEAT = get("wheat");
    public static final Item WHEAT_SEEDS = get("wheat_seeds");
    public static final Item CARROT = get("carrot");
    public static final Item POTATO = get("potato");
    public static final Item COD = get("cod");
    public static final Item BEEF = get("beef");
    public static final Item COOKED_BEEF = get("cooked_beef");
    public static final Item POTION = get("potion");
    public static final Item GLASS_BOTTLE = get("glass_bottle");
    public static final Item SPYGLASS = get("spyglass");
    public static final Item ENDER_PEARL = get("ender_pearl");
    public static final Item WOODEN_SWORD = get("wooden_sword");
    public static final Item STONE_PICKAXE = get("stone_pickaxe");
    public static final Item IRON_SWORD = get("iron_sword");
    public static final Item IRON_PICKAXE = get("iron_pickaxe");
    public static final Item IRON_AXE = get("iron_axe");
    public static final Item DIAMOND_SWORD = get("diamond_sword");
    public static final Item DIAMOND_PICKAXE = get("diamond_pickaxe");
    public static final Item DIAMOND_AXE = get("diamond_axe");
    public static final Item DIAMOND_SHOVEL = get("diamond_shovel");
    public static final Item NETHERITE_SWORD = get("netherite_sword");
    public static final Item IRON_HELMET = get("iron_helmet");
    public static final Item IRON_CHESTPLATE = get("iron_chestplate");
    public static final Item DIAMOND_CHESTPLATE = get("diamond_chestplate");
    public static final Item SHEARS = get("shears");
    public static final Item SHIELD = get("shield");
    public static final Item ELYTRA = get("elytra");
    public static final Item FISHING_ROD = get("fishing_rod");
    public static final Item FLINT_AND_STEEL = get("flint_and_steel");
    public static final Item BOW = get("bow");
    public static final Item BUCKET = get("bucket");
    public static final Item END_CRYSTAL = get("end_crystal");
    public static final Item TNT_MINECART = get("tnt_minecart");
    public static final Item STONE = get("stone");
    public static final Item COBBLESTONE = get("cobblestone");
    public static final Item DIRT = get("dirt");
    public static final Item GRASS_BLOCK = get("grass_block");
    public static final Item SAND = get("sand");
    public static final Item GRAVEL = get("gravel");
    public static final Item OAK_LOG = get("oak_log");
    public static final Item OAK_PLANKS = get("oak_planks");
    public static final Item WHITE_WOOL = get("white_wool");
    public static final Item GLASS = get("glass");
    public static final Item CHEST = get("chest");
    public static final Item CRAFTING_TABLE = get("crafting_table");
    public static final Item FURNACE = get("furnace");
    public static final Item TORCH = get("torch");
    public static final Item TNT = get("tnt");
    public static final Item DIAMOND_ORE = get("diamond_ore");
    public static final Item IRON_ORE = get("iron_ore");
    public static final Item COAL_ORE = get("coal_ore");
    public static final Item IRON_BLOCK = get("iron_block");
    public static final Item GOLD_BLOCK = get("gold_block");
    public static final Item DIAMOND_BLOCK = get("diamond_block");
    public static final Item EMERALD_BLOCK = get("emerald_block");
    public static final Item REPEATER = get("repeater");
    public static final Item COMPARATOR = get("comparator");
    public static final Item PISTON = get("piston");
    public static final Item HOPPER = get("hopper");
    public static final Item WITHER_SKELETON_SKULL = get("wither_skeleton_skull");
    public static final Item RESPAWN_ANCHOR = get("respawn_anchor");
    public static final Item BELL = get("bell");
    public static final Item WHITE_BED = get("white_bed");

    /** Registers every known item (block items for the registered blocks, then the item lists). */
    public static void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!net.minecraft.world.level.block.Blocks.hasNoItem(id.getPath())) get(id.getPath());
        }
        for (String pair : ALIASES.split(" ")) get(pair.split("=")[0]);
        for (String list : new String[] {DAMAGEABLE, SINGLE, STACK16, PLAIN}) {
            for (String name : list.split(" ")) get(name.split(":")[0]);
        }
        for (String tier : TIERS.split(" ")) {
            for (String tool : TOOLS.split(" ")) get(tier.split(":")[0] + "_" + tool);
        }
        for (String material : ARMOUR.split(" ")) {
            for (String piece : PIECES.split(" ")) get(material.split(":")[0] + "_" + piece.split(":")[0]);
        }
    }

    /** The registered item with this minecraft: path, created and registered on first use. */
    private static Item get(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        if (BuiltInRegistries.ITEM.containsKey(id)) return BuiltInRegistries.ITEM.get(id);
        return Registry.register(BuiltInRegistries.ITEM, id, create(path));
    }

    private static Item create(String path) {
        Item.Properties p = new Item.Properties();
        for (String pair : ALIASES.split(" ")) {
            String[] kv = pair.split("=");
            if (kv[0].equals(path)) return new BlockItem(block(kv[1]), p);
        }
        int damage = lookup(DAMAGEABLE, path);
        for (String tier : TIERS.split(" ")) {
            for (String tool : TOOLS.split(" ")) {
                if (path.equals(tier.split(":")[0] + "_" + tool)) damage = Integer.parseInt(tier.split(":")[1]);
            }
        }
        for (String material : ARMOUR.split(" ")) {
            for (String piece : PIECES.split(" ")) {
                if (path.equals(material.split(":")[0] + "_" + piece.split(":")[0])) {
                    damage = Integer.parseInt(material.split(":")[1]) * Integer.parseInt(piece.split(":")[1]);
                }
            }
        }
        if (damage > 0) p.durability(damage);
        if ((" " + SINGLE + " ").contains(" " + path + " ") || path.endsWith("_bed") || path.equals("cake")) p.stacksTo(1);
        if ((" " + STACK16 + " ").contains(" " + path + " ")) p.stacksTo(16);
        if (path.equals("book")) {
            return new Item(p) {
                @Override
                public boolean isEnchantable(ItemStack stack) {
                    return stack.getCount() == 1;
                }
            };
        }
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        if (!path.equals("air") && BuiltInRegistries.BLOCK.containsKey(id)
            && !net.minecraft.world.level.block.Blocks.hasNoItem(path)) {
            return new BlockItem(block(path), p);
        }
        return new Item(p);
    }

    private static Block block(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(path));
    }

    private static int lookup(String list, String path) {
        for (String entry : list.split(" ")) {
            String[] kv = entry.split(":");
            if (kv[0].equals(path)) return Integer.parseInt(kv[1]);
        }
        return 0;
    }
}
