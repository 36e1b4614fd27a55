// Stand-in for Minecraft: the single in-process client (player, open screen, font, window). Written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.ConsoleClient;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    public final Font font = new Font();
    private final Window window = new Window(640, 400);
    private int setScreenDepth;

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        setScreenDepth++;
        try {
            if (old != null && old != newScreen) old.removed();
            // A null screen stays null here, whereas Minecraft opens the title screen in its place
            // when no world is loaded.
            screen = newScreen;
            if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } finally {
            setScreenDepth--;
        }
        if (setScreenDepth == 0 && screen != old) ConsoleClient.screenChanged(screen);
    }
}
