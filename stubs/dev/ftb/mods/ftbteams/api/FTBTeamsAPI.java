// Stand-in for FTB Teams: API entry point holding the in-memory team manager. Written from the mod's calls.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.data.StandInStorage;
import java.nio.file.Path;

public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {}

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final TeamManager manager = new TeamManager();

        private API() {}

        public boolean isManagerLoaded() {
            return true;
        }

        /** The manager of the current world; (re)loads the world's teams when the world folder changed. */
        public TeamManager getManager() {
            // Always true, unlike FTB Teams before server start.
            Path file = StandInStorage.worldFile("ftbteams", "teams.json");
            if (!file.equals(manager.getFile())) manager.load(file);
            return manager;
        }
    }
}
