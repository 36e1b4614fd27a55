// Stand-in for Minecraft: registry that answers unknown ids with its default value. Written from the mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface DefaultedRegistry<T> extends Registry<T> {
    @Override
    ResourceLocation getKey(T value);

    @Override
    T get(@Nullable ResourceLocation id);
}
