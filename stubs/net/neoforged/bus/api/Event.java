// Stand-in for NeoForge: base event. Written from the mod's calls.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;

    protected Event() {}
}
