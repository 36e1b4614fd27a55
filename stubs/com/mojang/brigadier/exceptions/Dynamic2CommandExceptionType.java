// Stand-in for Brigadier: a command error whose message takes two values. Written from the mod's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class Dynamic2CommandExceptionType implements CommandExceptionType {
    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b);
    }

    private final Function function;

    public Dynamic2CommandExceptionType(Function function) { this.function = function; }

    public CommandSyntaxException create(Object a, Object b) { return new CommandSyntaxException(this, function.apply(a, b)); }
}
