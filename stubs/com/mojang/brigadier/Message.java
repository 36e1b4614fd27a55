// Stand-in for Brigadier: a message text. Written from the mod's calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
