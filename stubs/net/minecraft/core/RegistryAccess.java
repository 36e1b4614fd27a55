// Stand-in for Minecraft: access to all registries by registry key. Written from the mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * Non-vanilla: the one registry access of this stand-in game. It holds every built-in registry plus an
     * initially empty, writable STRUCTURE registry (filled by the server side).
     */
    Frozen BUILTIN = new ImmutableRegistryAccess(BuiltInRegistries.builtinWith(new MappedRegistry<>(Registries.STRUCTURE)));

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>registry(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    interface Frozen extends RegistryAccess {
    }

    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> r : new ArrayList<>(registries)) this.registries.put(r.key(), r);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey) {
            return Optional.ofNullable((Registry<E>) registries.get(registryKey));
        }
    }
}
