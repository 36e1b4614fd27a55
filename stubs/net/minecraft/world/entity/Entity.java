// Stand-in for Minecraft: a thing in the world with an id and a position. Written from the mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private boolean shiftKeyDown;
    private boolean removed;

    protected Entity(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public @Nullable MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    /**
     * Uses the Java class name, where the game gives the custom name or the entity type's name.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; }

    /** Entities other than players ignore chat. */
    public void sendSystemMessage(Component message) {}

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "', x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
