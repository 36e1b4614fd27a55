// Stand-in for NeoForge: config load/reload events (mod bus). Written from the mod's calls.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModConfigEvent extends Event implements IModBusEvent {
    public static class Loading extends ModConfigEvent {}
}
