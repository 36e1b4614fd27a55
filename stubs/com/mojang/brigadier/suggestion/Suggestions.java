// Stand-in for Brigadier: a list of tab-completion texts. Written from the mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
    public boolean isEmpty() { return getList.isEmpty(); }
}
