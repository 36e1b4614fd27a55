// Stand-in for FTB Teams: a team owned by the server, not by a player. Written from the mod's calls.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.TeamManager;
import java.util.UUID;

public class ServerTeam extends AbstractTeamBase {
    public ServerTeam(TeamManager manager, UUID id) {
        super(manager, id);
    }
}
