// Stand-in for Minecraft: NBT read size accounting (limits are not enforced here). Written from the mod's calls.
package net.minecraft.nbt;

public final class NbtAccounter {
    private final long quota;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public long getQuota() {
        return quota;
    }
}
