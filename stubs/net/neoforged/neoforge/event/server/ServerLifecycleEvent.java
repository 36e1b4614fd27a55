// Stand-in for NeoForge: base of the server lifecycle events. Written from the mod's calls.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public abstract class ServerLifecycleEvent extends Event {}
