/*
 * Tests the item catalog: the line generated for an item, and syncing of the catalog file. Each
 * test first points the loader's paths at a temporary game directory. The sync test builds the
 * catalog, appends invalid TOML, and checks that the sync returns null and leaves the file as it
 * was.
 */
package com.selneto.selneto.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The item catalog: its lines and its file. */
class ItemCatalogBootstrapperTest {
    @TempDir
    Path gameDir;

    @Test
    void onlyBlockItemsGetTheStoneSmelterRule() {
        // Sets the loader's paths to the temporary directory so nothing is read from or written to
        // a real install.
        FMLPaths.loadAbsolutePaths(gameDir);
        String redstone = ItemCatalogBootstrapper.buildCatalogLineForItem(Items.REDSTONE);
        String stone = ItemCatalogBootstrapper.buildCatalogLineForItem(Items.STONE);
        assertTrue(redstone.startsWith("\"minecraft:redstone\" = { honour = "), redstone);
        assertFalse(redstone.contains("SMELTER"), redstone);
        // Stone, a block item, gets both a MINER and a SMELTER entry; redstone is not a block item
        // and gets no SMELTER.
        assertTrue(stone.contains("MINER = ") && stone.contains("SMELTER = "), stone);
    }

    /** A catalog that does not parse reads as empty: a sync would list every item a second time. */
    @Test
    void syncLeavesACatalogThatDoesNotParseAsItIs() throws IOException {
        FMLPaths.loadAbsolutePaths(gameDir);
        // Writes a fresh catalog and takes its path.
        Path file = ItemCatalogLoader.rebuildCatalog().file();
        Files.writeString(file, "not = = toml\n", StandardOpenOption.APPEND);
        long size = Files.size(file);
        // With an unparsable catalog the sync returns null and writes nothing.
        assertNull(ItemCatalogLoader.syncMissingEntries(null));
        // An equal size shows no entries were appended to the broken file.
        assertEquals(size, Files.size(file));
    }
}
