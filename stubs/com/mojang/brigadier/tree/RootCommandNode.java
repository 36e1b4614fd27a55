// Stand-in for Brigadier: the root of the command tree. Written from the mod's calls.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }

    @Override
    public String getName() { return ""; }
}
