// Stand-in for FTB Library: lines of a mouse-over tooltip. Written from the mod's calls.
package dev.ftb.mods.ftblibrary.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class TooltipList {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component line) { lines.add(line); }

    public void string(String text) { add(Component.literal(text)); }

    public List<Component> getLines() { return lines; }

    public boolean isEmpty() { return lines.isEmpty(); }
}
