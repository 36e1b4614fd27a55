/*
 * Keeps an in-memory map from item id to ItemCatalogEntry, read from item_catalog.toml under the
 * configured hub rule directory. load parses the file once, writing generated defaults first if it
 * is absent, and caches the result until invalidateCache, rebuildCatalog or a successful
 * syncMissingEntries clears it. rebuildCatalog overwrites the whole file from
 * ItemCatalogBootstrapper. syncMissingEntries appends lines only for registry items the file
 * lacks. Every method that reads the file or touches the cache holds the same lock, so these calls
 * never interleave.
 */
package com.selneto.selneto.logic;

import com.electronwill.nightconfig.toml.TomlParser;
import com.selneto.selneto.SelneToMod;
import com.selneto.selneto.config.SelneToConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and maintains item_catalog.toml in the configured hub rule directory.
 *
 * Each top-level table is keyed by an item id and may hold:
 *   honour  - credits per item donated at a hub
 *   reduces - a table of profession name to seconds of cooldown reduction
 *
 * If the file is missing it is bootstrapped from ItemCatalogBootstrapper.
 */
public final class ItemCatalogLoader {

    /**
     * Guards cachedCatalog and every read or write of the catalog file, so load, rebuild and sync
     * run one at a time.
     */
    private static final Object LOCK = new Object();
    /**
     * Shared by all parses; each use happens while LOCK is held.
     */
    private static final TomlParser TOML_PARSER = new TomlParser();

    /**
     * Null means not loaded yet or invalidated; otherwise it holds the immutable map built by
     * parseCatalog.
     */
    @Nullable
    private static java.util.Map<ResourceLocation, ItemCatalogEntry> cachedCatalog;

    private ItemCatalogLoader() {}

    /** Loads and caches the catalog. Thread-safe. Bootstraps defaults on first run. */
    public static java.util.Map<ResourceLocation, ItemCatalogEntry> load() {
        // A hit returns without touching disk. Because a failed parse yields an empty map rather
        // than null, that empty map stays cached until the cache is invalidated.
        synchronized (LOCK) {
            if (cachedCatalog != null) {
                return cachedCatalog;
            }
            Path file = resolveCatalogFile();
            bootstrapIfMissing(file);
            cachedCatalog = parseCatalog(file);
            return cachedCatalog;
        }
    }

    /** Invalidates the cache so the next load() call re-reads from disk. */
    public static void invalidateCache() {
        // No disk work happens here; the next load re-reads the directory setting, so a changed
        // directory takes effect then.
        synchronized (LOCK) {
            cachedCatalog = null;
        }
    }

    /** Rebuilds catalog file from current registries and returns basic summary data. */
    public static CatalogRebuildResult rebuildCatalog() {
        synchronized (LOCK) {
            Path file = resolveCatalogFile();

            // Delete any legacy .txt catalog before overwriting
            Path oldFile = file.resolveSibling("item_catalog.txt");
            // A failed delete is ignored and the rebuild continues.
            if (java.nio.file.Files.exists(oldFile)) {
                try { java.nio.file.Files.delete(oldFile); SelneToMod.LOGGER.info("Removed old {}", oldFile); }
                catch (IOException ignored) {}
            }

            try {
                // The size is only a capacity hint for the generated text.
                StringBuilder sb = new StringBuilder(200_000);
                sb.append("# SelneTo Item Catalog\n");
                sb.append("# Generated file — edit to fine-tune your server economy.\n");
                sb.append("# Fields:\n");
                sb.append("#   honour  – credits earned per item donated\n");
                sb.append("#   reduces – cooldown reduction in seconds, per profession\n\n");
                ItemCatalogBootstrapper.generate(sb);

                // CREATE with TRUNCATE_EXISTING replaces the whole file, so any hand edits are
                // lost.
                Files.writeString(
                    file,
                    sb.toString(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
                );

                // Clearing the cache makes the next load read the new file. The count comes from
                // parsing the file back, so it reflects entries that actually parse, not lines
                // generated.
                cachedCatalog = null;
                int writtenEntries = parseCatalog(file).size();
                SelneToMod.LOGGER.info("Rebuilt item catalog: {} ({} entries)", file, writtenEntries);
                return new CatalogRebuildResult(file, writtenEntries, null);
            } catch (IOException ex) {
                // On failure the cache is left as it was and the result carries zero entries plus
                // the error text.
                SelneToMod.LOGGER.warn("Failed rebuilding item catalog '{}': {}", file, ex.toString());
                return new CatalogRebuildResult(file, 0, ex.toString());
            }
        }
    }

    /**
     * Safely appends missing registry item entries into the existing catalog without overwriting user edits.
     * Returns null, appending nothing, when the catalog file does not parse.
     *
     * @param namespaceFilter optional namespace (e.g., `minecraft` or `mekanism`), or null for all namespaces.
     */
    @Nullable
    public static CatalogSyncResult syncMissingEntries(@Nullable String namespaceFilter) {
        synchronized (LOCK) {
            Path file = resolveCatalogFile();
            // Makes sure a file exists before it is parsed and appended to.
            bootstrapIfMissing(file);

            // Only the key set is used, to decide which registry items are already present.
            java.util.Map<ResourceLocation, ItemCatalogEntry> existingCatalog = parseCatalog(file);
            // A file that does not parse reads as empty; appending to it would list every item twice.
            try (InputStream in = Files.newInputStream(file)) {
                TOML_PARSER.parse(in);
            } catch (Exception ex) {
                return null;
            }

            int scannedItems = 0;
            int existingEntries = 0;
            int uncategorisedSkipped = 0;
            // Keyed by the id string, so each id is appended once and the block comes out in
            // sorted id order.
            java.util.Map<String, String> missingLines = new java.util.TreeMap<>();

            for (Item item : BuiltInRegistries.ITEM) {
                // Air is skipped and is not counted in scannedItems.
                if (item == Items.AIR) {
                    continue;
                }

                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
                if (itemId == null) {
                    continue;
                }
                // The match is exact and case-sensitive: "minecraft" keeps minecraft:stone, while
                // "Minecraft" keeps nothing.
                if (namespaceFilter != null && !namespaceFilter.equals(itemId.getNamespace())) {
                    continue;
                }

                // Each scanned item ends up counted as existing, skipped, or queued, so
                // scannedItems equals existingEntries + uncategorisedSkipped + queued lines.
                scannedItems++;
                if (existingCatalog.containsKey(itemId)) {
                    existingEntries++;
                    continue;
                }

                String line = ItemCatalogBootstrapper.buildCatalogLineForItem(item);
                // The bootstrapper gives no usable line for this item, so it is counted as skipped
                // rather than written.
                if (line == null || line.isBlank()) {
                    uncategorisedSkipped++;
                    continue;
                }
                missingLines.put(itemId.toString(), line);
            }

            int addedEntries = 0;
            if (!missingLines.isEmpty()) {
                String scope = namespaceFilter == null ? "all_namespaces" : namespaceFilter;
                StringBuilder append = new StringBuilder(missingLines.size() * 96);
                // The block starts with a newline so its marker cannot merge with a last line that
                // has no line ending. The marker records when the sync ran and which namespace it
                // covered.
                append.append("\n# --- AUTO-SYNC ").append(java.time.Instant.now()).append(" scope=").append(scope).append(" ---");
                append.append('\n');
                // Lines are joined with no separator, so the layout depends on the line endings
                // the bootstrapper puts in each line.
                for (String line : missingLines.values()) {
                    append.append(line);
                }

                try {
                    // APPEND leaves existing text, including hand edits, untouched.
                    Files.writeString(
                            file,
                            append.toString(),
                            StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE,
                            StandardOpenOption.APPEND,
                            StandardOpenOption.WRITE
                    );
                    // These run only after a successful write. On failure addedEntries stays 0 and
                    // the cache is kept.
                    addedEntries = missingLines.size();
                    cachedCatalog = null;
                } catch (IOException ex) {
                    SelneToMod.LOGGER.warn("Failed syncing item catalog '{}': {}", file, ex.toString());
                }
            }

            // A result is returned even when nothing was added.
            return new CatalogSyncResult(
                    file,
                    scannedItems,
                    existingEntries,
                    addedEntries,
                    uncategorisedSkipped
            );
        }
    }

    /**
     * Counts from one syncMissingEntries run. addedEntries is zero when nothing was missing or the
     * append failed.
     */
    public record CatalogSyncResult(
            Path file,
            int scannedItems,
            int existingEntries,
            int addedEntries,
            int uncategorisedSkipped
    ) {}

    /**
     * error is null on success. On failure it holds the exception text and writtenEntries is 0.
     */
    public record CatalogRebuildResult(Path file, int writtenEntries, @Nullable String error) {}

    // ── File helpers ──────────────────────────────────────────────────────────

    private static Path resolveCatalogFile() {
        // The setting is read on every call instead of being cached.
        String dir = SelneToConfig.HUB_PROFESSION_RULE_DIRECTORY.get();
        // A null or blank setting falls back to selneto/hub under the config directory.
        if (dir == null || dir.isBlank()) {
            dir = "selneto/hub";
        }
        // The setting is trimmed and resolved under the FML config directory, so " selneto/hub "
        // gives <config>/selneto/hub/item_catalog.toml. If the directories cannot be created, the
        // error surfaces later when the file itself is read or written.
        Path baseDir = FMLPaths.CONFIGDIR.get().resolve(dir.trim());
        try { java.nio.file.Files.createDirectories(baseDir); } catch (IOException ignored) {}
        return baseDir.resolve("item_catalog.toml");
    }

    private static void bootstrapIfMissing(Path file) {
        // Delete any legacy .txt catalog
        Path oldFile = file.resolveSibling("item_catalog.txt");
        if (java.nio.file.Files.exists(oldFile)) {
            try { java.nio.file.Files.delete(oldFile); SelneToMod.LOGGER.info("Removed old {}", oldFile); }
            catch (IOException ignored) {}
        }
        // An existing file is never overwritten here, so user edits survive.
        if (Files.exists(file)) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder(200_000);
            sb.append("# SelneTo Item Catalog\n");
            sb.append("# Generated file — edit to fine-tune your server economy.\n");
            sb.append("# Fields:\n");
            sb.append("#   honour  – credits earned per item donated\n");
            sb.append("#   reduces – cooldown reduction in seconds, per profession\n");
            // These header lines only describe the formula; nothing in this class computes it.
            sb.append("#              Calibrated per profession: reduces = fraction × 900 / poolBase(prof)\n");
            sb.append("#              Default fraction = 0.85 (config: hub.catalogRestoreFraction)\n\n");
            ItemCatalogBootstrapper.generate(sb);

            Files.writeString(
                    file,
                    sb.toString(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING
            );
            SelneToMod.LOGGER.info("Bootstrapped item catalog: {}", file);
        } catch (IOException ex) {
            // After a failure the file may still be missing. In that case parseCatalog logs the
            // error and load caches an empty map.
            SelneToMod.LOGGER.warn("Failed bootstrapping item catalog: {}", ex.toString());
        }
    }

    // ── TOML parser ───────────────────────────────────────────────────────────

    private static java.util.Map<ResourceLocation, ItemCatalogEntry> parseCatalog(Path file) {
        java.util.Map<ResourceLocation, ItemCatalogEntry> result = new java.util.HashMap<>();

        // [item_id] → honour (else 0); it is NOT a cooldown-restore amount.
        // [item_id.reduces] → { PROF → seconds }; per-profession cooldown reduction.
        try (InputStream in = Files.newInputStream(file)) {
            // Root table maps item ids (or sub-tables) → nested config.
            com.electronwill.nightconfig.core.Config root = TOML_PARSER.parse(in);
            // The whole document is parsed before this loop, so a syntax error skips the loop
            // entirely and yields an empty map.
            for (java.util.Map.Entry<String, Object> entry : root.valueMap().entrySet()) {
                String key = entry.getKey();
                Object raw = entry.getValue();
                // Only top-level tables count as item entries.
                if (!(raw instanceof com.electronwill.nightconfig.core.Config section)) {
                    continue; // skip scalar values at root level
                }

                // Keys that are not valid resource locations are logged and dropped. A key without
                // a namespace such as "stone" parses as minecraft:stone.
                ResourceLocation itemId = ResourceLocation.tryParse(key);
                if (itemId == null) {
                    SelneToMod.LOGGER.warn("Invalid item id in catalog '{}': {}", file, key);
                    continue;
                }

                // NightConfig treats scalars and tables as values; access via get()
                long honourCents = 0L;
                // A missing or non-numeric honour leaves the value at 0. A numeric one is
                // converted with SelneToUtil.creditsToCents.
                Object honourRaw = section.get("honour");
                if (honourRaw instanceof Number n) {
                    honourCents = SelneToUtil.creditsToCents(n.doubleValue());
                }

                List<ItemCatalogEntry.ProfessionTimeReduction> reductions = new ArrayList<>();
                Object reducesRaw = section.get("reduces");
                if (reducesRaw instanceof com.electronwill.nightconfig.core.Config reduces) {
                    // Unknown profession names and NONE are skipped, as are non-numeric values.
                    // Seconds are truncated by longValue, so 12.9 becomes 12, and results of zero
                    // or less are dropped.
                    for (java.util.Map.Entry<String, Object> re : reduces.valueMap().entrySet()) {
                        Profession prof = Profession.fromConfigName(re.getKey());
                        if (prof == null || prof == Profession.NONE) continue;
                        Object secRaw = re.getValue();
                        if (secRaw instanceof Number secNum) {
                            long seconds = secNum.longValue();
                            if (seconds > 0) reductions.add(new ItemCatalogEntry.ProfessionTimeReduction(prof, seconds));
                        }
                    }
                }

                // The primary profession is the first reduction kept in the reduces table's
                // iteration order, or NONE when none survive.
                Profession primaryProf = reductions.isEmpty() ? Profession.NONE : reductions.get(0).profession();
                // If two keys parse to the same id, such as "stone" and "minecraft:stone", the one
                // visited later replaces the earlier.
                result.put(itemId, new ItemCatalogEntry(
                    itemId,
                    primaryProf,
                    honourCents,
                    List.copyOf(reductions)
                ));
            }
        } catch (Exception ex) {
            // Any failure is logged rather than thrown, and entries already collected are still
            // returned.
            SelneToMod.LOGGER.warn("Failed reading item catalog '{}': {}", file, ex.toString());
        }
        // The copy is immutable, so callers sharing the cached map cannot modify it.
        return java.util.Map.copyOf(result);
    }
}
