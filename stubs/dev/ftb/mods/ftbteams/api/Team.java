// Stand-in for FTB Teams: a team (id, name, properties, members). Written from the mod's calls.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import java.util.Set;
import java.util.UUID;

public interface Team {
    UUID getId();

    /** The team's effective id; the same as getId() for server and party teams. */
    UUID getTeamId();

    String getShortName();

    <T> T getProperty(TeamProperty<T> property);

    <T> void setProperty(TeamProperty<T> property, T value);

    Set<UUID> getMembers();

    void markDirty();
}
