// Stand-in for FTB Chunks: API entry point holding the in-memory claim manager. Written from the mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.data.StandInStorage;
import java.nio.file.Path;

public final class FTBChunksAPI {
    private static final API INSTANCE = new API();

    private FTBChunksAPI() {}

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final ClaimedChunkManager manager = new ClaimedChunkManager();

        private API() {}

        /**
         * Always true in this stub; FTB Chunks reports whether a claim manager exists.
         */
        public boolean isManagerLoaded() {
            return true;
        }

        /** The manager of the current world; (re)loads the world's claims when the world folder changed. */
        public ClaimedChunkManager getManager() {
            Path file = StandInStorage.worldFile("ftbchunks", "claims.json");
            if (!file.equals(manager.getFile())) manager.load(file);
            return manager;
        }
    }
}
