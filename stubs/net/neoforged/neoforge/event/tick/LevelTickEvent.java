// Stand-in for NeoForge: level tick events. Written from the mod's calls.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class LevelTickEvent extends Event {
    public static class Pre extends LevelTickEvent {}

    public static class Post extends LevelTickEvent {}
}
