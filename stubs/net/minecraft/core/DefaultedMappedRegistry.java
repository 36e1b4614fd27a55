// Stand-in for Minecraft: mapped registry with a default entry (air). Written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public T get(@Nullable ResourceLocation id) {
        T value = super.get(id);
        return value == null ? super.get(defaultKey) : value;
    }

    /** Unknown ids give empty here, not the default (as in the game). */
    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(super.get(id));
    }
}
