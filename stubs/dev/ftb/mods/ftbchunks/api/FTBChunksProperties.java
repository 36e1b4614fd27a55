// Stand-in for FTB Chunks: the team properties FTB Chunks adds. Written from the mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import net.minecraft.resources.ResourceLocation;

public final class FTBChunksProperties {
    public static final TeamProperty<PrivacyMode> BLOCK_EDIT_MODE = privacy("block_edit_mode");
    public static final TeamProperty<PrivacyMode> BLOCK_INTERACT_MODE = privacy("block_interact_mode");
    public static final TeamProperty<PrivacyMode> ENTITY_INTERACT_MODE = privacy("entity_interact_mode");

    private FTBChunksProperties() {}

    private static TeamProperty<PrivacyMode> privacy(String path) {
        return TeamProperty.ofPrivacy(ResourceLocation.fromNamespaceAndPath("ftbchunks", path), PrivacyMode.ALLIES);
    }
}
