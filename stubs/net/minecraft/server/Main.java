// Stand-in for Minecraft: the dedicated server's console program (loads the mod as NeoForge would). Written from the mod's calls.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.main.ConsoleClient;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Start: {@code mvn -q compile exec:java} (working folder run/). Console lines: see {@link #USAGE}. */
public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final String USAGE = String.join("\n",
            "Console lines:",
            "  /<command>                      run a command as the console",
            "  as <player> /<command>          run a command as a player",
            "  login <player> | logout <player> | op <player>",
            "  tick [n]",
            "  give <player> <item> [n] | hold <player> <item> [n]",
            "  tp <player> <x> <y> <z> | sneak <player> on|off",
            "  place <player> <block> <x> <y> <z> | break <player> <x> <y> <z> | use <player> <x> <y> <z>",
            "  village <chunkX> <chunkZ> [type] | villager <player> <x> <y> <z>",
            "  craft <player> <item> [n] | kill <killer> <victim>",
            "  client <player> | screen | click <label> [right|shift] | clickat <x> <y> [right]",
            "  type <text> | clear | enter | hover <x> <y> | scroll ... | slot <n> [right|shift] | close",
            "  stop");
    private static @Nullable MinecraftServer server;

    private Main() {}

    /**
     * The game's main reads option flags and starts a dedicated server with its own console
     * thread; here the only argument is the run folder, and each standard-input line is handled on
     * this thread until stop or the end of input.
     */
    public static void main(String[] args) throws IOException {
        boot(Paths.get(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!runLine(line)) break;
        }
        shutdown();
        System.exit(0);
    }

    /** The running server, or null before boot / after shutdown. */
    public static @Nullable MinecraftServer server() { return server; }

    /** Loads the mod, builds the server in runDir (config in runDir/config, world in runDir/world) and starts it. */
    public static MinecraftServer boot(Path runDir) {
        Path dir = runDir.toAbsolutePath().normalize();
        FMLPaths.loadAbsolutePaths(dir);
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            Files.createDirectories(dir.resolve("world"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + dir, e);
        }
        LOGGER.info("Starting the stand-in server in {}", dir);
        ModLoader.load();
        MinecraftServer s = new MinecraftServer(dir.resolve("world"));
        server = s;
        int before = s.getCommands().getDispatcher().getRoot().getChildren().size();
        // In the game these events come from the server's own startup, with level loading in
        // between; here they are posted one after another before any tick.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(s.getCommands().getDispatcher()));
        int commands = s.getCommands().getDispatcher().getRoot().getChildren().size() - before;
        LOGGER.info("Registered commands ({} new)", commands);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        LOGGER.info("Done!");
        say("Started: " + String.join(", ", ModLoader.summary()) + ", " + commands + " commands. Type help for the console lines.");
        return s;
    }

    /** Logs everyone out, posts ServerStoppingEvent and saves. */
    public static void shutdown() {
        MinecraftServer s = server;
        if (s == null) return;
        for (ServerPlayer p : s.getPlayerList().getPlayers().toArray(new ServerPlayer[0])) logout(p);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        s.saveEverything(false, true, true);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        LOGGER.info("Stopped");
        server = null;
    }

    /** Runs one console line; false once the line was {@code stop}. Replies go to System.out. */
    public static boolean runLine(String raw) {
        String line = raw.strip();
        if (line.isEmpty()) return true;
        if (line.equals("stop")) return false;
        try {
            run(line);
        } catch (LineError e) {
            say(e.getMessage());
        } catch (NumberFormatException e) {
            say("Not a number: " + e.getMessage().replace("For input string: ", ""));
        } catch (RuntimeException e) {
            LOGGER.error("Line '{}' failed", line, e);
            System.out.println("Error: " + e);
        }
        return true;
    }

    private static void run(String line) {
        MinecraftServer s = server;
        if (s == null) throw new LineError("The server is not running");
        if (line.startsWith("/")) {
            s.getCommands().performPrefixedCommand(s.createCommandSourceStack(), line.substring(1));
            return;
        }
        if (ConsoleClient.handle(line)) return;
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "help" -> say(USAGE);
            case "as" -> {
                String[] parts = line.split("\\s+", 3);
                String cmd = parts.length < 3 ? "" : parts[2];
                if (!cmd.startsWith("/")) usage("as <player> /<command>");
                else s.getCommands().performPrefixedCommand(player(a[1]).createCommandSourceStack(), cmd.substring(1));
            }
            case "login" -> {
                if (a.length != 2) usage("login <player>");
                else login(s, a[1]);
            }
            case "logout" -> {
                if (a.length != 2) usage("logout <player>");
                else logout(player(a[1]));
            }
            case "op" -> {
                if (a.length != 2) usage("op <player>");
                else {
                    ServerPlayer p = player(a[1]);
                    s.getPlayerList().op(p.getGameProfile());
                    say("Made " + p.getScoreboardName() + " a server operator");
                }
            }
            case "tick" -> tick(s, a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "give", "hold", "craft" -> {
                if (a.length < 3) usage(a[0] + " <player> <item> [n]");
                else item(a[0], player(a[1]), a[2], a.length > 3 ? Integer.parseInt(a[3]) : 1);
            }
            case "tp" -> {
                if (a.length != 5) usage("tp <player> <x> <y> <z>");
                else {
                    ServerPlayer p = player(a[1]);
                    p.teleportTo(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                    say("Teleported " + p.getScoreboardName() + " to " + p.blockPosition().toShortString());
                }
            }
            case "sneak" -> {
                if (a.length != 3) usage("sneak <player> on|off");
                else {
                    ServerPlayer p = player(a[1]);
                    p.setShiftKeyDown(a[2].equalsIgnoreCase("on"));
                    say(p.getScoreboardName() + (p.isShiftKeyDown() ? " is sneaking" : " stopped sneaking"));
                }
            }
            case "place" -> {
                if (a.length != 6) usage("place <player> <block> <x> <y> <z>");
                else place(player(a[1]), a[2], pos(a, 3));
            }
            case "break" -> {
                if (a.length != 5) usage("break <player> <x> <y> <z>");
                else breakBlock(player(a[1]), pos(a, 2));
            }
            case "use" -> {
                if (a.length != 5) usage("use <player> <x> <y> <z>");
                else use(player(a[1]), pos(a, 2));
            }
            case "village" -> {
                if (a.length < 3) usage("village <chunkX> <chunkZ> [type]");
                else village(s, Integer.parseInt(a[1]), Integer.parseInt(a[2]), a.length > 3 ? a[3] : "plains");
            }
            case "villager" -> {
                if (a.length != 5) usage("villager <player> <x> <y> <z>");
                else villager(player(a[1]), pos(a, 2));
            }
            case "kill" -> {
                if (a.length != 3) usage("kill <killer> <victim>");
                else kill(player(a[1]), player(a[2]));
            }
            default -> say("Unknown line. Type help for the console lines.");
        }
    }

    /** A mistake in a console line: only its message is printed. */
    private static final class LineError extends RuntimeException {
        LineError(String message) { super(message); }
    }

    private static void say(String text) { System.out.println(text); }

    private static void usage(String form) { say("Usage: " + form); }

    private static ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new LineError("No player named " + name + " is logged in");
        return p;
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static ResourceLocation id(String text) {
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) throw new LineError("Bad id " + text);
        return id;
    }

    private static void login(MinecraftServer s, String name) {
        if (s.getPlayerList().getPlayerByName(name) != null) {
            say(name + " is already logged in");
            return;
        }
        ServerPlayer p = s.getPlayerList().login(name);
        if (p.blockPosition().equals(BlockPos.ZERO)) p.setPos(0, 64, 0); // first visit: world spawn
        ConsoleClient.playerLoggedIn(p); // the connection exists before the game posts the event
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        say(name + " joined the game");
    }

    private static void logout(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        ConsoleClient.playerLoggedOut(p);
        server.getPlayerList().remove(p);
        say(p.getScoreboardName() + " left the game");
    }

    private static void tick(MinecraftServer s, int n) {
        for (int i = 0; i < n; i++) {
            // The game posts each level's tick events around that level's own tick inside
            // tickServer; here every level's Pre comes first and every Post last, and the time
            // check always reports time left.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(s));
            for (ServerLevel level : s.getAllLevels()) {
                NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre());
            }
            s.tickServer(() -> true);
            for (ServerLevel level : s.getAllLevels()) {
                NeoForge.EVENT_BUS.post(new LevelTickEvent.Post());
            }
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(s));
        }
        say("Ticked " + n + (n == 1 ? " time" : " times") + "; game time " + s.overworld().getGameTime());
    }

    private static void item(String verb, ServerPlayer p, String itemId, int count) {
        ResourceLocation id = id(itemId);
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty() || !BuiltInRegistries.ITEM.containsKey(id)) {
            say("Unknown item " + id);
            return;
        }
        ItemStack stack = new ItemStack(item.get(), count);
        String what = count + " " + stack.getHoverName().getString();
        if (verb.equals("hold")) {
            stack.setCount(Math.min(count, stack.getMaxStackSize()));
            p.setItemInHand(InteractionHand.MAIN_HAND, stack);
            say(p.getScoreboardName() + " holds " + stack.getCount() + " " + stack.getHoverName().getString());
            return;
        }
        ItemStack result = stack.copy();
        boolean fits = true;
        for (int left = count; left > 0; ) {
            int n = Math.min(left, stack.getMaxStackSize());
            fits &= p.getInventory().add(new ItemStack(item.get(), n));
            left -= n;
        }
        String full = fits ? "" : " (inventory full: the rest is dropped)";
        if (verb.equals("give")) {
            say("Gave " + what + " to " + p.getScoreboardName() + full);
        } else {
            say(p.getScoreboardName() + " crafted " + what + full);
            // The game posts this when the player takes the result from a crafting slot; here no
            // recipe is checked and no ingredients are used up.
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(p, result));
        }
    }

    private static void place(ServerPlayer p, String blockId, BlockPos pos) {
        ResourceLocation id = id(blockId);
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            say("Unknown block " + id);
            return;
        }
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        ServerLevel level = p.serverLevel();
        if (!level.getBlockState(pos).isAir()) {
            say("There is already " + name(level.getBlockState(pos)) + " at " + pos.toShortString());
            return;
        }
        // In the game the place event fires after the block is set and a cancel rolls it back;
        // here it fires first, so a refusal leaves the world untouched.
        if (cancelled(NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(pos, p)))) {
            say("Placing " + id + " at " + pos.toShortString() + " was refused");
            return;
        }
        level.setBlock(pos, state, 3);
        if (block instanceof EntityBlock eb && level.getBlockEntity(pos) == null) {
            BlockEntity be = eb.newBlockEntity(pos, state);
            if (be != null) level.setBlockEntity(be);
        }
        ItemStack held = p.getMainHandItem();
        block.setPlacedBy(level, pos, state, p, held.is(block.asItem()) ? held : new ItemStack(block));
        say(p.getScoreboardName() + " placed " + id + " at " + pos.toShortString());
    }

    private static void breakBlock(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            say("There is no block at " + pos.toShortString());
            return;
        }
        if (cancelled(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, p)))) {
            say("Breaking " + name(state) + " at " + pos.toShortString() + " was refused");
            return;
        }
        // Unlike a survival break in the game, no drops are spawned and the held tool takes no
        // damage.
        state.getBlock().playerWillDestroy(level, pos, state, p);
        level.removeBlock(pos, false);
        say(p.getScoreboardName() + " broke " + name(state) + " at " + pos.toShortString());
    }

    private static void use(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(p, pos));
        if (event.isCanceled()) {
            say("Using " + name(state) + " at " + pos.toShortString() + " was refused (" + event.getCancellationResult() + ")");
            return;
        }
        // As the game does: sneaking with something in hand skips the block's own use.
        boolean skip = p.isShiftKeyDown() && (!p.getMainHandItem().isEmpty() || !p.getOffhandItem().isEmpty());
        // The game first tries the held item on the block and afterwards the item's own use; only
        // the block's use without an item is tried here.
        InteractionResult result = skip ? InteractionResult.PASS : state.useWithoutItem(level, p, hit);
        say(p.getScoreboardName() + " used " + name(state) + " at " + pos.toShortString() + ": " + result);
    }

    private static void village(MinecraftServer s, int cx, int cz, String type) {
        ServerLevel level = s.overworld();
        level.addVillage(new ChunkPos(cx, cz), type);
        // Posted on every village line, even for a chunk that is already loaded; the game posts it
        // once per load.
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunk(cx, cz), level));
        say("Village (" + type + ") added in chunk " + cx + " " + cz + "; chunk loaded");
    }

    private static void villager(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.serverLevel();
        Entity villager = level.villagerAt(pos);
        if (villager == null) {
            villager = level.spawnVillager(pos);
            say("A villager now stands at " + pos.toShortString());
        }
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(p, villager));
        // When the event is not cancelled the game goes on to the villager's own interaction; here
        // nothing follows the event.
        say(p.getScoreboardName() + " right-clicked the villager" + (event.isCanceled() ? " (handled: " + event.getCancellationResult() + ")" : ""));
    }

    private static void kill(ServerPlayer killer, ServerPlayer victim) {
        DamageSource source = DamageSource.playerAttack(killer);
        if (cancelled(NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, source)))) {
            say(victim.getScoreboardName() + " did not die");
            return;
        }
        victim.die(source);
        say(victim.getScoreboardName() + " was slain by " + killer.getScoreboardName() + " (and respawns)");
        // The game leaves a dead player dead until the respawn; here full health is restored at
        // once, with no respawn step.
        victim.setHealth(victim.getMaxHealth());
    }

    private static boolean cancelled(Object event) {
        return event instanceof ICancellableEvent c && c.isCanceled();
    }

    private static String name(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id == null ? state.toString() : id.toString();
    }
}
