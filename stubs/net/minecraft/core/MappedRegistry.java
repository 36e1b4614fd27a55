// Stand-in for Minecraft: writable registry kept in registration order. Written from the mod's calls.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds a value; a duplicate id or value throws, as in the game. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Unlike the game, there is no frozen check here: the game's registry throws on any
        // registration after it is frozen.
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        byId.add(value);
        return ref;
    }

    /** Non-vanilla shortcut: register under an id (used by NeoForge's DeferredRegister stand-in). */
    public T register(ResourceLocation id, T value) {
        register(ResourceKey.create(key, id), value);
        return value;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byLocation.containsKey(entryKey.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        // This is a copy taken now, not the game's unmodifiable live view of the keys.
        return Collections.unmodifiableSet(new LinkedHashSet<>(byLocation.keySet()));
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // This is a modifiable copy, unlike the game's unmodifiable view of the entries.
        Set<Map.Entry<ResourceKey<T>, T>> set = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byLocation.values()) set.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return set;
    }

    @Override
    public int size() {
        return byLocation.size();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }

    @Override
    public Iterator<T> iterator() {
        // Walks a copy, so registering during iteration is allowed here; the game iterates its own
        // list directly.
        return List.copyOf(byId).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + size() + ")]";
    }
}
