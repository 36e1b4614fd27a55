package com.selneto.selneto.integration;

/**
 * Marks FTB Chunks/Teams changes that the mod makes itself (village claims, plot mirroring), so
 * code reacting to FTB claim changes can tell them from a player's own claims and does not mirror
 * them back into plots.
 */
public final class SelneToFTBChunksBridge {
    /** Nesting depth of runInternalSync on this thread; above zero while the mod drives FTB. */
    private static final ThreadLocal<int[]> INTERNAL_DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private SelneToFTBChunksBridge() {}

    /**
     * Runs the action with the internal flag set. Calls may nest; the flag clears when the
     * outermost call ends, also if the action throws.
     */
    public static void runInternalSync(Runnable action) {
        int[] depth = INTERNAL_DEPTH.get();
        // The depth is per thread, so a call running on another thread is not seen as internal.
        depth[0]++;
        try {
            action.run();
        } finally {
            // The decrement is in finally, so an action that throws cannot leave the flag stuck
            // on.
            depth[0]--;
        }
    }

    /** True while a change made through runInternalSync is running on this thread. */
    public static boolean isInternalSync() {
        return INTERNAL_DEPTH.get()[0] > 0;
    }
}
