// Stand-in for Minecraft: numeric NBT tag base. Written from the mod's calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    /**
     * Bare number, where vanilla gives suffixed text like 5s.
     */
    @Override
    public String getAsString() {
        return getAsNumber().toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
