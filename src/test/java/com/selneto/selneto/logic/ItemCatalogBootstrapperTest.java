package com.selneto.selneto.logic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A catalog line: the stone-or-brick Smelter rule needs a real block, which an item without one lacks. */
class ItemCatalogBootstrapperTest {
    @TempDir
    Path gameDir;

    @Test
    void onlyBlockItemsGetTheStoneSmelterRule() {
        FMLPaths.loadAbsolutePaths(gameDir);
        String redstone = ItemCatalogBootstrapper.buildCatalogLineForItem(Items.REDSTONE);
        String stone = ItemCatalogBootstrapper.buildCatalogLineForItem(Items.STONE);
        assertTrue(redstone.startsWith("\"minecraft:redstone\" = { honour = "), redstone);
        assertFalse(redstone.contains("SMELTER"), redstone);
        assertTrue(stone.contains("MINER = ") && stone.contains("SMELTER = "), stone);
    }
}
