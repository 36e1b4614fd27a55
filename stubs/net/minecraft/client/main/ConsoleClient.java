// Stand-in for Minecraft: the console's client side (one in-process client: screen, click, type, slot, close). Written from the mod's calls.
package net.minecraft.client.main;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Widget;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class ConsoleClient {
    /** Player chosen with `client <name>`; null means the last player to log in. */
    @Nullable private static String chosenName;
    @Nullable private static String lastLogin;
    private static int mouseX, mouseY;

    private ConsoleClient() {}

    // ---- hooks for the server side and the console ----

    /** The console's client line; false if the line is not a client line. */
    public static boolean handle(String line) {
        String[] parts = line.trim().split("\\s+", 2);
        String cmd = parts[0];
        String rest = parts.length > 1 ? parts[1].trim() : "";
        if (!List.of("client", "screen", "click", "clickat", "hover", "scroll", "type", "clear", "enter", "slot", "close").contains(cmd)) {
            return false;
        }
        try {
            serverPlayer();
            switch (cmd) {
                case "client" -> client(rest);
                case "screen" -> printScreen();
                case "click" -> click(rest);
                case "clickat", "hover" -> clickAt(cmd, rest);
                case "scroll" -> scroll(rest);
                case "type", "clear" -> type(cmd.equals("clear") ? null : rest);
                case "enter" -> enter();
                case "slot" -> slot(rest);
                default -> close();
            }
        } catch (NumberFormatException e) {
            say("not a number: " + e.getMessage());
        } catch (RuntimeException e) {
            say("error: " + e);
            e.printStackTrace();
        }
        return true;
    }

    /** Console `login`: the client plays the last player to log in unless one was chosen. */
    public static void playerLoggedIn(ServerPlayer player) {
        lastLogin = player.getGameProfile().getName();
        serverPlayer();
    }

    /** Console `logout`, called while the player is still in the player list. */
    public static void playerLoggedOut(ServerPlayer player) {
        if (player.getGameProfile().getName().equals(lastLogin)) lastLogin = null;
        sync(player);
    }

    /** True if this server player is the one the client plays. */
    public static boolean isClient(ServerPlayer player) {
        return player != null && serverPlayer() == player;
    }

    /**
     * The server player the client plays (chosen, else the last to log in, else the last in the player
     * list); keeps Minecraft.player in step with it.
     */
    @Nullable
    public static ServerPlayer serverPlayer() { return sync(null); }

    @Nullable
    private static ServerPlayer sync(@Nullable ServerPlayer leaving) {
        MinecraftServer server = net.minecraft.server.Main.server();
        ServerPlayer found = null;
        if (server != null) {
            String name = chosenName != null ? chosenName : lastLogin;
            if (name != null) found = server.getPlayerList().getPlayerByName(name);
            List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
            players.remove(leaving);
            if (found == leaving) found = null;
            if (found == null && chosenName == null && !players.isEmpty()) found = players.get(players.size() - 1);
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer current = mc.player;
        if (current == null ? found != null : current.serverPlayer() != found) {
            if (mc.screen != null) {
                if (mc.screen instanceof AbstractContainerScreen<?> && current != null) current.closeContainer();
                mc.setScreen(null);
            }
            mc.player = found == null ? null : new LocalPlayer(found);
        }
        return found;
    }

    /** Called by ServerPlayer.openMenu: the client's player gets the registered screen of the menu. */
    public static void onMenuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        if (!isClient(player)) return;
        LocalPlayer local = Minecraft.getInstance().player;
        Screen screen = MenuScreens.create(menu, local.getInventory(), title);
        if (screen == null) {
            say("no screen registered for the menu " + menu.getClass().getSimpleName() + " (" + title.getString() + ")");
            return;
        }
        local.containerMenu = menu;
        Minecraft.getInstance().setScreen(screen);
    }

    /** Called when the server closes the player's container: the client's container screen closes too. */
    public static void onMenuClosed(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.serverPlayer() == player && mc.screen instanceof AbstractContainerScreen<?>) {
            mc.player.containerMenu = mc.player.inventoryMenu;
            mc.setScreen(null);
        }
    }

    /** A slot click from a container screen, run on the shared menu for the server player. */
    public static void clickMenu(AbstractContainerMenu menu, int slotId, int button, ClickType type) {
        ServerPlayer player = serverPlayer();
        if (player == null || player.containerMenu != menu) {
            say("the server has no such menu open for the client's player");
            return;
        }
        menu.clicked(slotId, button, type, player);
    }

    /** Minecraft.setScreen reports each change of the open screen here. */
    public static void screenChanged(@Nullable Screen screen) {
        say(screen == null ? "screen closed" : "screen: " + describe(screen));
    }

    // ---- console lines ----

    private static void say(String message) { System.out.println("[client] " + message); }

    private static void client(String name) {
        if (!name.isEmpty()) chosenName = name;
        ServerPlayer player = serverPlayer();
        say(player == null ? "no player" + (chosenName != null ? " named " + chosenName + " is online" : " online")
                : "playing as " + player.getGameProfile().getName());
    }

    @Nullable
    private static Screen screenOrSay() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) say("no screen open");
        return screen;
    }

    private static GuiGraphics render(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    private static String describe(Screen screen) {
        Object shown = screen instanceof ScreenWrapper w ? w.getGui() : screen;
        String cls = shown.getClass().getSimpleName();
        if (cls.isEmpty()) cls = shown.getClass().getName();
        return screen.getTitle().getString() + " (" + cls + ")";
    }

    private static String itemText(ItemStack stack) {
        return stack.getHoverName().getString() + " x" + stack.getCount() + " [" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "]";
    }

    /** A widget the mouse can press, as listed by `screen` and found by `click`. */
    private record Clickable(String kind, String label, int x, int y, int w, int h) {
        int cx() { return x + w / 2; }

        int cy() { return y + h / 2; }
    }

    private static List<Clickable> clickables(GuiGraphics graphics) {
        List<Clickable> list = new ArrayList<>();
        for (GuiGraphics.DrawnWidget dw : graphics.widgets) {
            if (!(dw.widget() instanceof Widget widget) || !widget.isEnabled()) continue;
            String kind;
            String label;
            if (widget instanceof Button button) {
                kind = "button";
                label = button.getTitle().getString();
            } else if (widget instanceof TextBox box) {
                kind = box.isFocused() ? "textbox*" : "textbox";
                label = box.getText().isEmpty() ? box.ghostText : box.getText();
            } else if (overridesMousePressed(widget)) {
                kind = widget instanceof Panel ? "panel" : "widget";
                label = widget instanceof Panel ? className(widget) : "";
            } else {
                continue;
            }
            if (label.isBlank()) label = firstText(graphics, widget);
            list.add(new Clickable(kind, label, dw.x(), dw.y(), dw.w(), dw.h()));
        }
        return list;
    }

    private static boolean overridesMousePressed(Widget widget) {
        for (Class<?> c = widget.getClass(); c != Widget.class && c != Panel.class && c != BaseScreen.class; c = c.getSuperclass()) {
            if (Arrays.stream(c.getDeclaredMethods()).anyMatch(m -> m.getName().equals("mousePressed") && m.getParameterCount() == 1)) return true;
        }
        return false;
    }

    private static String firstText(GuiGraphics graphics, Widget widget) {
        for (GuiGraphics.Drawn d : graphics.drawn) {
            if (d.owner() == widget && d.kind().equals("text")) return d.text();
        }
        return className(widget);
    }

    private static String className(Object o) {
        String name = o.getClass().getSimpleName();
        return name.isEmpty() ? o.getClass().getSuperclass().getSimpleName() : name;
    }

    private static void printScreen() {
        Screen screen = screenOrSay();
        if (screen == null) return;
        GuiGraphics graphics = render(screen);
        System.out.println("== " + describe(screen) + " " + screen.width + "x" + screen.height + ", mouse " + mouseX + "," + mouseY + " ==");
        List<GuiGraphics.Drawn> drawn = new ArrayList<>();
        for (GuiGraphics.Drawn d : graphics.drawn) {
            if (!d.kind().equals("tooltip") && !(d.owner() instanceof Slot)) drawn.add(d);
        }
        drawn.sort(Comparator.comparingInt(GuiGraphics.Drawn::y).thenComparingInt(GuiGraphics.Drawn::x));
        for (GuiGraphics.Drawn d : drawn) {
            String what = d.item() != null ? "item " + itemText(d.item()) : "\"" + d.text() + "\"";
            System.out.println("  " + what + " @ " + d.x() + "," + d.y());
        }
        for (Clickable c : clickables(graphics)) {
            System.out.println("  [" + c.kind() + "] " + c.label() + " @ " + c.x() + "," + c.y() + " " + c.w() + "x" + c.h());
        }
        if (screen instanceof AbstractContainerScreen<?> container) {
            AbstractContainerMenu menu = container.getMenu();
            for (int i = 0; i < menu.slots.size(); i++) {
                Slot slot = menu.slots.get(i);
                int[] pos = graphics.slotPositions.get(slot);
                String at = pos == null ? "(not shown)" : "@ " + pos[0] + "," + pos[1];
                System.out.println("  slot " + i + " " + at + ": " + (slot.hasItem() ? itemText(slot.getItem()) : "empty"));
            }
            if (!menu.getCarried().isEmpty()) System.out.println("  carried: " + itemText(menu.getCarried()));
        }
        for (GuiGraphics.Drawn d : graphics.drawn) {
            if (d.kind().equals("tooltip")) System.out.println("  tooltip: " + d.text());
        }
    }

    private static void click(String args) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        List<String> words = new ArrayList<>(List.of(args.split("\\s+")));
        boolean right = false, shift = false;
        while (words.size() > 1 && List.of("right", "shift").contains(words.get(words.size() - 1).toLowerCase(Locale.ROOT))) {
            String mod = words.remove(words.size() - 1).toLowerCase(Locale.ROOT);
            if (mod.equals("right")) right = true; else shift = true;
        }
        String label = String.join(" ", words);
        if (label.isEmpty()) {
            say("usage: click <label> [right|shift]");
            return;
        }
        GuiGraphics graphics = render(screen);
        List<Clickable> texts = new ArrayList<>();
        for (GuiGraphics.Drawn d : graphics.drawn) {
            if (d.kind().equals("text") && !(d.owner() instanceof Widget)) {
                texts.add(new Clickable("text", d.text(), d.x(), d.y(), Minecraft.getInstance().font.width(d.text()), 9));
            }
        }
        List<BiPredicate<String, String>> levels = List.of(String::equals, String::equalsIgnoreCase,
                (l, q) -> l.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)));
        // Widgets first (exact, any case, part of the label), then text drawn outside widgets.
        for (List<Clickable> targets : List.of(clickables(graphics), texts)) {
            for (BiPredicate<String, String> level : levels) {
                List<Clickable> matches = targets.stream().filter(c -> level.test(c.label(), label)).toList();
                if (matches.isEmpty()) continue;
                Clickable target = matches.get(0);
                if (matches.size() > 1) {
                    say(matches.size() + " matches for \"" + label + "\"; pressing the first, " + target.label() + " @ " + target.x() + "," + target.y());
                }
                press(screen, target.cx(), target.cy(), right ? 1 : 0, shift);
                return;
            }
        }
        say("nothing labelled \"" + label + "\" on screen");
    }

    private static void clickAt(String cmd, String args) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        String[] a = args.split("\\s+");
        if (a.length < 2) {
            say("usage: " + cmd + " <x> <y>" + (cmd.equals("clickat") ? " [right]" : ""));
            return;
        }
        int x = Integer.parseInt(a[0]), y = Integer.parseInt(a[1]);
        if (cmd.equals("hover")) {
            mouseX = x;
            mouseY = y;
            return;
        }
        press(screen, x, y, a.length > 2 && a[2].equalsIgnoreCase("right") ? 1 : 0, a.length > 2 && a[2].equalsIgnoreCase("shift"));
    }

    /** Moves the mouse there, lets the screen draw a frame, then presses and releases the button. */
    private static void press(Screen screen, int x, int y, int button, boolean shift) {
        mouseX = x;
        mouseY = y;
        render(screen);
        Minecraft mc = Minecraft.getInstance();
        mc.getWindow().shiftDown = shift;
        try {
            boolean taken = screen.mouseClicked(x, y, button);
            if (mc.screen == screen) screen.mouseReleased(x, y, button);
            if (!taken) say("the click at " + x + "," + y + " was not taken");
        } finally {
            mc.getWindow().shiftDown = false;
        }
    }

    private static void scroll(String args) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        String[] a = args.split("\\s+");
        double amount = a[0].isEmpty() ? -1 : Double.parseDouble(a[0]);
        if (a.length >= 3) {
            mouseX = Integer.parseInt(a[1]);
            mouseY = Integer.parseInt(a[2]);
        }
        render(screen);
        if (!screen.mouseScrolled(mouseX, mouseY, 0, amount)) say("nothing scrolled at " + mouseX + "," + mouseY);
    }

    @Nullable
    private static TextBox focusedBox(Screen screen) {
        if (!(screen instanceof ScreenWrapper wrapper)) return null;
        Deque<Panel> todo = new ArrayDeque<>();
        todo.push(wrapper.getGui());
        while (!todo.isEmpty()) {
            for (Widget w : todo.pop().getWidgets()) {
                if (w instanceof TextBox box && box.isFocused()) return box;
                if (w instanceof Panel p) todo.push(p);
            }
        }
        return null;
    }

    /** Types text into the focused box in one go (like a paste); null clears the box. */
    private static void type(@Nullable String text) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        TextBox box = focusedBox(screen);
        if (box == null) {
            say("no text box has focus (click one first)");
            return;
        }
        if (text == null) {
            if (!box.getText().isEmpty() && box.isValid("")) {
                box.setText("");
                box.onTextChanged();
            }
        } else {
            box.insertText(text);
        }
    }

    private static void enter() {
        Screen screen = screenOrSay();
        if (screen == null) return;
        if (screen instanceof ScreenWrapper && focusedBox(screen) == null) say("no text box has focus");
        screen.keyPressed(257, 28, 0);
    }

    private static void slot(String args) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        if (!(screen instanceof AbstractContainerScreen<?> container)) {
            say("the open screen has no slots");
            return;
        }
        String[] a = args.split("\\s+");
        int index = Integer.parseInt(a[0]);
        AbstractContainerMenu menu = container.getMenu();
        if (index < 0 || index >= menu.slots.size()) {
            say("no slot " + index + " (0.." + (menu.slots.size() - 1) + ")");
            return;
        }
        List<String> mods = Arrays.stream(a).skip(1).map(s -> s.toLowerCase(Locale.ROOT)).toList();
        clickMenu(menu, index, mods.contains("right") ? 1 : 0, mods.contains("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP);
    }

    private static void close() {
        Screen screen = screenOrSay();
        if (screen == null) return;
        if (screen instanceof ScreenWrapper wrapper) {
            wrapper.getGui().closeGui(true);
        } else {
            screen.onClose();
        }
        if (Minecraft.getInstance().screen == screen) Minecraft.getInstance().setScreen(null);
    }
}
