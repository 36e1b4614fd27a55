// Stand-in for NeoForge: listener priority. Written from the mod's calls.
package net.neoforged.bus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
