// Stand-in for Brigadier: the command tree, its parser and its runner. Written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    public static final SimpleCommandExceptionType TRAILING_DATA =
            new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    /** Parses the whole input along the tree (nodes the source may not use are invisible) and runs the command found. */
    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Parsed<S> parsed = parse(root, new StringReader(input), source, new LinkedHashMap<>(), failure);
        if (parsed == null) {
            // Throws the error recorded furthest into the input, whereas Brigadier's execute
            // rethrows a parse error only when there was exactly one and otherwise throws its
            // unknown command or unknown argument error.
            if (failure.error != null) throw failure.error;
            throw new CommandSyntaxException(UNKNOWN_COMMAND, new LiteralMessage("Unknown or incomplete command, see below for error"),
                    input.getString(), failure.cursor);
        }
        return parsed.command.run(new CommandContext<>(source, parsed.arguments));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments) {}

    private static final class Failure {
        int cursor;
        CommandSyntaxException error;

        void at(int position, CommandSyntaxException e) {
            if (position > cursor || (position == cursor && error == null)) {
                cursor = position;
                error = e;
            }
        }
    }

    /**
     * Returns the first candidate branch that ends on a command, trying a matching literal before
     * any argument; Brigadier instead parses every candidate, ranks the results and can follow
     * redirects, which this stub lacks.
     */
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, Failure failure) {
        int start = reader.getCursor();
        failure.at(start, null);
        String word = reader.getRemaining().split(" ", -1)[0];
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word)) candidates.add(child);
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode) candidates.add(child);
            }
        }
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    r.setCursor(start + literal.getLiteral().length());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    a.put(argument.getName(), argument.getType().parse(r));
                    if (r.canRead() && r.peek() != ' ') throw TRAILING_DATA.createWithContext(r);
                }
            } catch (CommandSyntaxException e) {
                failure.at(e.getCursor() >= 0 ? Math.max(e.getCursor(), start) : start, e);
                continue;
            }
            if (!r.canRead()) {
                if (child.getCommand() != null) return new Parsed<>(child.getCommand(), a);
                failure.at(r.getCursor(), null);
                continue;
            }
            r.skip();
            if (!r.canRead()) {
                failure.at(r.getCursor(), null);
                continue;
            }
            Parsed<S> parsed = parse(child, r, source, a, failure);
            if (parsed != null) return parsed;
        }
        return null;
    }
}
