// Stand-in for Minecraft: NBT read size accounting (limits are not enforced here). Written from the mod's calls.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
