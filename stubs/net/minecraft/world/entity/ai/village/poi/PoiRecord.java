// Stand-in for Minecraft: one point of interest (position, kind, free tickets). Written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> poiType;
    /**
     * Never changes here; the game takes and frees tickets.
     */
    private final int freeTickets;

    public PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
        this.pos = pos.immutable();
        this.poiType = poiType;
        this.freeTickets = poiType.value().maxTickets();
    }

    public BlockPos getPos() { return pos; }

    public Holder<PoiType> getPoiType() { return poiType; }

    public boolean hasSpace() { return freeTickets > 0; }

    public boolean isOccupied() { return freeTickets != poiType.value().maxTickets(); }
}
