// Stand-in for Brigadier: a plain-text message. Written from the mod's calls.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() { return getString; }
}
