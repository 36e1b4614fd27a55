// Stand-in for Minecraft: told when a simple container changes. Written from the mod's calls.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
