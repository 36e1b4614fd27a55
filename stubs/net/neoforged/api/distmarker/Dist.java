// Stand-in for NeoForge: physical side. Written from the mod's calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
