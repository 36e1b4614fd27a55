// Stand-in for Minecraft: a boss bar (name, progress, colour, style). Written from the mod's calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    protected Component name;
    protected float progress = 1.0F;

    /**
     * Takes only a name, whereas Minecraft's constructor also sets the id, colour and style.
     */
    public BossEvent(Component name) { this.name = name; }

    public void setName(Component name) { this.name = name; }

    public void setProgress(float progress) { this.progress = progress; }
}
