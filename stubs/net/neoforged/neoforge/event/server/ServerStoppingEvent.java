// Stand-in for NeoForge: server lifecycle event. Written from the mod's calls.
package net.neoforged.neoforge.event.server;

public class ServerStoppingEvent extends ServerLifecycleEvent {}
