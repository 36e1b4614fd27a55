// Stand-in for Minecraft: a boss bar shown to players; the console prints what they would see. Written from the mod's calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private final Map<ServerPlayer, String> shown = new HashMap<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        // Colour and overlay are dropped here; Minecraft's boss bar keeps both.
        super(name);
    }

    @Override
    public void setName(Component name) {
        super.setName(name);
        showAll();
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(Math.max(0.0F, Math.min(1.0F, progress)));
        showAll();
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) show(player);
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) hide(player);
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        if (visible) {
            showAll();
        } else {
            for (ServerPlayer player : players) hide(player);
        }
    }

    private void showAll() {
        for (ServerPlayer player : players) show(player);
    }

    /** Prints the bar as the player now sees it, only when that differs from what was printed last. */
    private void show(ServerPlayer player) {
        if (!visible) return;
        String line = name.getString() + " (" + Math.round(progress * 100.0F) + "%)";
        if (line.equals(shown.put(player, line))) return;
        System.out.println("[bossbar " + player.getScoreboardName() + "] " + line);
    }

    private void hide(ServerPlayer player) {
        if (shown.remove(player) != null) System.out.println("[bossbar " + player.getScoreboardName() + "] hidden");
    }
}
