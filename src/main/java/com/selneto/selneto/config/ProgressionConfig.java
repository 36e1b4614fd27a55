package com.selneto.selneto.config;

/**
 * Profession level thresholds: a flat {@value #XP_PER_LEVEL} XP per level, levels counted from 1.
 */
public final class ProgressionConfig {
    public static final int XP_PER_LEVEL = 100;

    private ProgressionConfig() {}

    /** XP at which the level starts: 0 for level 1 (and below), 100 for level 2, 200 for level 3. */
    public static int cumulativeXpForProfessionLevel(int level) {
        // The long product avoids int overflow and is clamped to Integer.MAX_VALUE. Levels of 0 or
        // below count as level 1.
        return (int) Math.min(Integer.MAX_VALUE, (long) XP_PER_LEVEL * (Math.max(1, level) - 1));
    }

    /** The level reached with this much XP; the inverse of cumulativeXpForProfessionLevel. */
    public static int professionLevelForXp(int xp) {
        // Negative XP counts as 0. For example, 250 XP gives 1 + 2 = level 3. It is the exact
        // inverse only below the clamp in cumulativeXpForProfessionLevel.
        return 1 + Math.max(0, xp) / XP_PER_LEVEL;
    }
}
