// Stand-in for Minecraft: something whose content can be cleared. Written from the mod's calls.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
