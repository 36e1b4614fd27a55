// Stand-in for Minecraft: point-of-interest tag ids (contents live in TagTable). Written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.village.poi.PoiType;

public final class PoiTypeTags {
    private PoiTypeTags() {}

    public static final TagKey<PoiType> ACQUIRABLE_JOB_SITE =
        TagKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace("acquirable_job_site"));
}
