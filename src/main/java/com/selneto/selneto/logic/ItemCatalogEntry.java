package com.selneto.selneto.logic;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Pure data view of one item catalog entry. No Minecraft-type deps beyond ResourceLocation. */
public record ItemCatalogEntry(
    ResourceLocation itemId,
    Profession profession,
    long honourCents,
    List<ProfessionTimeReduction> reductions
) {
    /** A single profession cooldown reduction, in seconds. */
    public record ProfessionTimeReduction(Profession profession, long seconds) {}
}
