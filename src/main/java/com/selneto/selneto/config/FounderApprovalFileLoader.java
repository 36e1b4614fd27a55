/*
 * Loads a username allowlist from a text file and caches the parsed result by resolved path and
 * last-modified time. loadFromConfiguredFile resolves the path, writes a commented template if the
 * file is absent, then checks the shared cache under LOCK and reparses only when the path or
 * timestamp differs. Parsing drops comment and blank lines, normalizes each name to trimmed
 * lowercase, and keeps the first spelling seen for each normalized name. invalidateCache resets
 * the shared state so the next load reparses.
 */
package com.selneto.selneto.config;

import com.selneto.selneto.SelneToMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

final class FounderApprovalFileLoader {
    private static final Object LOCK = new Object();
    private static final LoadedFounderApprovals EMPTY = new LoadedFounderApprovals(List.of(), Set.of());

    @Nullable private static Path cachedPath;
    /**
     * Long.MIN_VALUE is also what fileLastModifiedMillis reports for a missing or unreadable file,
     * so a still-missing file hits the cache after its first parse.
     */
    private static long cachedLastModifiedMillis = Long.MIN_VALUE;
    private static LoadedFounderApprovals cachedApprovals = EMPTY;

    private FounderApprovalFileLoader() {}

    static void invalidateCache() {
        synchronized (LOCK) {
            cachedPath = null;
            cachedLastModifiedMillis = Long.MIN_VALUE;
            cachedApprovals = EMPTY;
        }
    }

    static LoadedFounderApprovals loadFromConfiguredFile(String configuredPath) {
        Path path = resolveFilePath(configuredPath);
        // Bootstrapping before reading the timestamp means a newly created template is cached
        // under its real modification time.
        bootstrapIfMissing(path);

        long lastModified = fileLastModifiedMillis(path);
        synchronized (LOCK) {
            // A hit needs the same normalized path and the exact same millisecond timestamp, so
            // editing the file or changing the configured path forces a reparse.
            if (path.equals(cachedPath) && cachedLastModifiedMillis == lastModified) {
                return cachedApprovals;
            }
            LoadedFounderApprovals loaded = parseApprovals(path);
            cachedPath = path;
            cachedLastModifiedMillis = lastModified;
            cachedApprovals = loaded;
            return loaded;
        }
    }

    /**
     * Returns null for null, blank, longer than 64 characters after trimming, or containing inner
     * whitespace; otherwise lowercases with Locale.ROOT so matching ignores the host locale, e.g.
     * "  Alex " gives "alex" and "Alex Two" gives null.
     */
    @Nullable
    static String normalizePlayerName(@Nullable String rawName) {
        if (rawName == null) {
            return null;
        }
        String trimmed = rawName.trim();
        if (trimmed.isEmpty() || trimmed.length() > 64) {
            return null;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            if (Character.isWhitespace(trimmed.charAt(i))) {
                return null;
            }
        }
        return trimmed.toLowerCase(Locale.ROOT);
    }

    private static long fileLastModifiedMillis(Path path) {
        try {
            if (Files.notExists(path)) {
                return Long.MIN_VALUE;
            }
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ex) {
            return Long.MIN_VALUE;
        }
    }

    private static LoadedFounderApprovals parseApprovals(Path path) {
        if (Files.notExists(path)) {
            return EMPTY;
        }
        // Keyed by normalized name in file order; putIfAbsent keeps the first spelling, so lines
        // "Alex" then "ALEX" yield names ["Alex"] and normalizedNames {"alex"}.
        LinkedHashMap<String, String> byNormalized = new LinkedHashMap<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // The empty result is cached with the current timestamp, so the read is not retried
            // until the file changes or the cache is invalidated.
            SelneToMod.LOGGER.warn("Failed reading founder approval file '{}': {}", path, ex.toString());
            return EMPTY;
        }
        for (String rawLine : lines) {
            @Nullable String candidate = parseCandidateLine(rawLine);
            @Nullable String normalized = normalizePlayerName(candidate);
            if (normalized == null || candidate == null) {
                continue;
            }
            byNormalized.putIfAbsent(normalized, candidate);
        }
        if (byNormalized.isEmpty()) {
            return EMPTY;
        }
        return new LoadedFounderApprovals(List.copyOf(byNormalized.values()), Set.copyOf(byNormalized.keySet()));
    }

    @Nullable
    private static String parseCandidateLine(@Nullable String rawLine) {
        if (rawLine == null) {
            return null;
        }
        String line = rawLine.trim();
        // "//" is only recognized at the start of a line, while "#" also cuts off a trailing
        // comment below, e.g. "Alex # admin" becomes "Alex".
        if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) {
            return null;
        }
        int hashComment = line.indexOf('#');
        if (hashComment >= 0) {
            line = line.substring(0, hashComment).trim();
        }
        if (line.isEmpty()) {
            return null;
        }
        return line;
    }

    private static Path resolveFilePath(String configuredPath) {
        // A null or blank setting falls back to a path relative to the config directory.
        String raw = configuredPath == null ? "" : configuredPath.trim();
        if (raw.isEmpty()) {
            raw = "selneto/founder_approvals.txt";
        }
        Path configured = Path.of(raw);
        if (configured.isAbsolute()) {
            return configured.normalize();
        }
        // Normalizing collapses "." and ".." segments so equivalent spellings of one path share a
        // cache entry.
        return FMLPaths.CONFIGDIR.get().resolve(configured).normalize();
    }

    private static void bootstrapIfMissing(Path path) {
        if (Files.exists(path)) {
            return;
        }
        try {
            Path parent = path.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // CREATE_NEW fails if the file appeared after the exists check; that failure is only
            // logged, so an existing file is never overwritten.
            Files.writeString(
                    path,
                    defaultFileContents(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE
            );
            SelneToMod.LOGGER.info("Created founder approval template: {}", path);
        } catch (IOException ex) {
            SelneToMod.LOGGER.warn("Failed writing founder approval template '{}': {}", path, ex.toString());
        }
    }

    private static String defaultFileContents() {
        return """
                # SelneTo founder approval allowlist
                # One Minecraft username per line. Matching is case-insensitive.
                # Lines starting with # or // are ignored.

                # Add your username below (one per line):
                """;
    }

    /**
     * names keeps original spellings in file order; normalizedNames holds the lowercase forms for
     * lookups.
     */
    record LoadedFounderApprovals(List<String> names, Set<String> normalizedNames) {}
}
