// Stand-in for FTB Teams: the built-in team properties. Written from the mod's calls.
package dev.ftb.mods.ftbteams.api.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import net.minecraft.resources.ResourceLocation;

public final class TeamProperties {
    /**
     * Only three of FTB Teams' properties.
     */
    public static final TeamProperty<String> DISPLAY_NAME = TeamProperty.ofString(id("display_name"), "Unknown");
    public static final TeamProperty<String> DESCRIPTION = TeamProperty.ofString(id("description"), "");
    public static final TeamProperty<Color4I> COLOR = TeamProperty.ofColor(id("color"), Color4I.WHITE);

    private TeamProperties() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("ftbteams", path);
    }
}
