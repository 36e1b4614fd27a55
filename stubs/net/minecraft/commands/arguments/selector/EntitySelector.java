// Stand-in for Minecraft: a parsed player name or @-selector (@s, @p, @r, @a). Written from the mod's calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));

    private final String text;

    public EntitySelector(String text) { this.text = text; }

    public boolean isSinglePlayer() { return !text.equals("@a"); }

    /**
     * Minecraft refuses @-selectors to a source below permission level 2; this stub makes no
     * permission check.
     */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> result = new ArrayList<>();
        switch (text) {
            case "@s" -> { if (source.getPlayer() != null) result.add(source.getPlayer()); }
            case "@a" -> result.addAll(online);
            case "@r" -> { if (!online.isEmpty()) result.add(online.get((int) (Math.random() * online.size()))); }
            case "@p" -> online.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                    .ifPresent(result::add);
            default -> {
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(text);
                if (player != null) result.add(player);
            }
        }
        return result;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        if (players.size() > 1) throw ERROR_NOT_SINGLE_PLAYER.create();
        return players.get(0);
    }
}
