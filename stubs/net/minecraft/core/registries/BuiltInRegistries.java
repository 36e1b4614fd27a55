// Stand-in for Minecraft: the built-in registries (items, blocks, block entity types, menus, POI types). Written from the mod's calls.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** All registries are MappedRegistry instances: add entries with Registry.register(registry, id, value). */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final MappedRegistry<Registry<?>> REGISTRY =
        new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedMappedRegistry<>("minecraft:air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = add(new MappedRegistry<>(Registries.POINT_OF_INTEREST_TYPE));

    static {
        // Fills BLOCK and ITEM with the vanilla entries (the game's Bootstrap does the same).
        Blocks.bootstrap();
        Items.bootstrap();
    }

    private static <R extends Registry<?>> R add(R registry) {
        REGISTRY.register(registry.key().location(), registry);
        return registry;
    }

    /** Non-vanilla: the built-in registries plus extra ones, for a RegistryAccess. */
    public static List<Registry<?>> builtinWith(Registry<?>... extra) {
        List<Registry<?>> list = new ArrayList<>();
        REGISTRY.forEach(list::add);
        list.addAll(List.of(extra));
        return list;
    }
}
