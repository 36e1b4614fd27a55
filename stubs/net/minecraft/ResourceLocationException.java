// Stand-in for Minecraft: invalid resource location error. Written from the mod's calls.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
