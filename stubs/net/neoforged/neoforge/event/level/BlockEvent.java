// Stand-in for NeoForge: block break/place events. Written from the mod's calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEvent extends Event {
    private final BlockPos pos;

    /**
     * Only the position is kept; NeoForge's BlockEvent also carries the level and the block state.
     */
    protected BlockEvent(BlockPos pos) { this.pos = pos; }

    public BlockPos getPos() { return pos; }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(BlockPos pos, Player player) {
            super(pos);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final @Nullable Entity entity;

        public EntityPlaceEvent(BlockPos pos, @Nullable Entity entity) {
            super(pos);
            this.entity = entity;
        }

        public @Nullable Entity getEntity() { return entity; }
    }
}
