// Stand-in for FTB Teams: shared team state (properties, members). Written from the mod's calls.
package dev.ftb.mods.ftbteams.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractTeamBase implements Team {
    protected final TeamManager manager;
    protected final UUID id;
    private final Map<TeamProperty<?>, Object> properties = new HashMap<>();
    /** Saved values by property id, turned into typed values when the property is first asked for. */
    private final Map<String, String> savedProperties = new HashMap<>();
    /**
     * A plain id set; FTB Teams keeps a rank for each player.
     */
    private final Set<UUID> members = new LinkedHashSet<>();

    protected AbstractTeamBase(TeamManager manager, UUID id) {
        this.manager = manager;
        this.id = id;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public UUID getTeamId() {
        return id;
    }

    @Override
    public String getShortName() {
        return getProperty(TeamProperties.DISPLAY_NAME);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(TeamProperty<T> property) {
        Object value = properties.get(property);
        if (value == null) {
            String text = savedProperties.remove(property.getId().toString());
            if (text == null) return property.getDefaultValue();
            value = property.fromText(text);
            properties.put(property, value);
        }
        return (T) value;
    }

    @Override
    public <T> void setProperty(TeamProperty<T> property, T value) {
        savedProperties.remove(property.getId().toString());
        properties.put(property, value);
        markDirty();
    }

    @Override
    public Set<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    public boolean removeMember(UUID playerId) {
        boolean removed = members.remove(playerId);
        if (removed) markDirty();
        return removed;
    }

    @Override
    public void markDirty() {
        manager.markDirty();
    }

    @SuppressWarnings("unchecked")
    public JsonObject serialize() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        JsonArray memberList = new JsonArray();
        members.forEach(m -> memberList.add(m.toString()));
        json.add("members", memberList);
        JsonObject props = new JsonObject();
        savedProperties.forEach(props::addProperty);
        properties.forEach((p, v) -> props.addProperty(p.getId().toString(), ((TeamProperty<Object>) p).toText(v)));
        json.add("properties", props);
        return json;
    }

    public void deserialize(JsonObject json) {
        for (JsonElement m : json.getAsJsonArray("members")) members.add(UUID.fromString(m.getAsString()));
        json.getAsJsonObject("properties").entrySet().forEach(e -> savedProperties.put(e.getKey(), e.getValue().getAsString()));
    }

    @Override
    public String toString() {
        return getShortName() + "#" + id;
    }
}
