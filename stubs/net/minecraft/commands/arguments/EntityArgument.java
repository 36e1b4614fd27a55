// Stand-in for Minecraft: an argument naming a player (name or @s/@p/@r/@a). Written from the mod's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED =
            new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));

    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument player() { return new EntityArgument(true); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.canRead() ? String.valueOf(reader.read()) : "";
            // Unlike Minecraft, this stub knows only @s, @p, @r and @a. It rejects @e, and it does
            // not parse any [options] after a selector.
            if (!List.of("s", "p", "r", "a").contains(kind)) {
                reader.setCursor(start);
                throw new CommandSyntaxException(null, new LiteralMessage("Unknown selector type '@" + kind + "'"), reader.getString(), start);
            }
            EntitySelector selector = new EntitySelector("@" + kind);
            if (single && !selector.isSinglePlayer()) {
                reader.setCursor(start);
                throw ERROR_SELECTORS_NOT_ALLOWED.createWithContext(reader);
            }
            return selector;
        }
        String name = reader.readUnquotedString();
        // A UUID is longer than 16 characters, so this stub rejects it, whereas Minecraft accepts
        // a UUID in place of a name.
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        return new EntitySelector(name);
    }
}
