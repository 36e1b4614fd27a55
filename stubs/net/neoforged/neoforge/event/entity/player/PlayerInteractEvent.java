// Stand-in for NeoForge: player right-click events. Written from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    /**
     * No hand or face is stored, so NeoForge's getHand, getFace and getItemStack are absent here.
     */
    protected PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }

    public Level getLevel() { return getEntity().level(); }

    public InteractionResult getCancellationResult() { return cancellationResult; }

    public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player, BlockPos pos) { super(player, pos); }
    }

    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Player player, Entity target) {
            super(player, target.blockPosition());
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }
}
