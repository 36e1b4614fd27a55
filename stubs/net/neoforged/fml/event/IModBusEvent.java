// Stand-in for NeoForge: marker of mod-bus events. Written from the mod's calls.
package net.neoforged.fml.event;

public interface IModBusEvent {}
