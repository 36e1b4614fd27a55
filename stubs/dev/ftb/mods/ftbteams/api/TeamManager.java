// Stand-in for FTB Teams: team manager keeping all teams in memory by id. Written from the mod's calls.
package dev.ftb.mods.ftbteams.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.AbstractTeamBase;
import dev.ftb.mods.ftbteams.data.ServerTeam;
import dev.ftb.mods.ftbteams.data.StandInStorage;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("FTB Teams");
    private final Map<UUID, Team> teams = new LinkedHashMap<>();
    @Nullable
    private Path file;
    private boolean loading;

    public Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    public Team createServerTeam(CommandSourceStack source, String name, @Nullable String description,
                                 @Nullable Color4I color, UUID teamId) throws CommandSyntaxException {
        if (name == null || name.isBlank()) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Team name can't be empty")).create();
        }
        if (teams.containsKey(teamId)) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Team with ID " + teamId + " already exists")).create();
        }
        ServerTeam team = new ServerTeam(this, teamId);
        team.setProperty(TeamProperties.DISPLAY_NAME, name);
        if (description != null) team.setProperty(TeamProperties.DESCRIPTION, description);
        if (color != null) team.setProperty(TeamProperties.COLOR, color);
        teams.put(teamId, team);
        markDirty();
        LOGGER.info("{} created server team {} ({})", source.getTextName(), name, teamId);
        return team;
    }

    /** Saves at once (the stand-in has no autosave tick); a no-op while loading. */
    public void markDirty() {
        if (loading || file == null) return;
        JsonArray list = new JsonArray();
        for (Team team : teams.values()) {
            if (team instanceof AbstractTeamBase base) list.add(base.serialize());
        }
        JsonObject json = new JsonObject();
        json.add("server_teams", list);
        StandInStorage.write(file, json);
    }

    @Nullable
    public Path getFile() {
        return file;
    }

    /** Replaces all teams with those saved in the file (none if it does not exist). */
    public void load(Path file) {
        loading = true;
        try {
            this.file = file;
            teams.clear();
            JsonObject json = StandInStorage.read(file);
            // Only server teams are kept here; FTB Teams also saves player and party teams.
            if (json.has("server_teams")) {
                for (JsonElement element : json.getAsJsonArray("server_teams")) {
                    JsonObject teamJson = element.getAsJsonObject();
                    ServerTeam team = new ServerTeam(this, UUID.fromString(teamJson.get("id").getAsString()));
                    team.deserialize(teamJson);
                    teams.put(team.getId(), team);
                }
            }
        } finally {
            loading = false;
        }
        if (!teams.isEmpty()) LOGGER.info("Loaded {} teams from {}", teams.size(), file);
    }
}
