// Stand-in for Minecraft: a world dimension holding blocks and block entities. Written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    protected final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public long getGameTime() { return gameTime; }

    public @Nullable MinecraftServer getServer() { return null; }

    public abstract List<? extends Player> players();

    public boolean isLoaded(BlockPos pos) { return true; }

    /**
     * Any unset position reads as plain air, even outside the build height, where Minecraft
     * returns void air.
     */
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets the block; a block entity is created for an EntityBlock and dropped when the block changes. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored and no position is rejected, so unlike Minecraft there are no
        // neighbour updates or client sync, and no false return outside the build height.
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        // isMoving is always false here, and the new state's onPlace is never called, unlike
        // Minecraft.
        if (old.getBlock() != state.getBlock()) old.onRemove(this, pos, state, false);
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && old.getBlock() != state.getBlock()) {
            removeBlockEntity(pos);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        return true;
    }

    /**
     * Always sets air and ignores isMoving, whereas Minecraft leaves a fluid at the position in
     * place.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Non-player entities of this level. */
    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return Collections.unmodifiableList(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        List<Entity> all = new ArrayList<>(getAllEntities());
        all.addAll(players());
        for (Entity entity : all) {
            // Tests the entity's position, whereas Minecraft tests whether its bounding box
            // intersects the box.
            if (type.isInstance(entity) && box.contains(entity.position()) && filter.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }
}
