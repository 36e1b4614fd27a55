// Stand-in for Minecraft: the server (one overworld, players, commands, ticks, saving). Written from the mod's calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer implements CommandSource {
    public static final String[] VILLAGE_TYPES = {"plains", "desert", "savanna", "taiga", "snowy"};

    private final Path serverDirectory;
    private final Path worldDirectory;
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.BUILTIN;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private int tickCount;

    /**
     * Sets up the server with its world in {@code worldDirectory} (e.g. run/world; ops.txt goes beside it) and reads
     * the saved world. Create it after the mod's blocks are registered, so saved blocks resolve.
     */
    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory.toAbsolutePath();
        this.serverDirectory = this.worldDirectory.getParent();
        Registry<Structure> structures = registryAccess.registryOrThrow(Registries.STRUCTURE);
        for (String type : VILLAGE_TYPES) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace("village_" + type);
            if (!structures.containsKey(id)) Registry.register(structures, id, new Structure(id.toString()));
        }
        PoiTypes.bootstrap();
        this.profileCache = new GameProfileCache(serverDirectory.resolve("usercache.txt"));
        this.playerList = new PlayerList(this);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDirectory));
    }

    public Path getServerDirectory() { return serverDirectory; }

    /** Non-vanilla: run/world. */
    public Path getWorldDirectory() { return worldDirectory; }

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    /** Players seen before (name by UUID even when offline). */
    public GameProfileCache getProfileCache() { return profileCache; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public int getTickCount() { return tickCount; }

    /** One server tick: the counter and every level's game time advance. The caller posts the tick events. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored here, while Minecraft hands it on to each level's tick.
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
    }

    /**
     * Every op gets level 4 here; Minecraft uses the level stored for that op in ops.json.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    /** The console as a command source: permission 4, feedback printed plain. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, 4, "Server", this, null);
    }

    /** Saves players, every level's saved data and its blocks/block entities. */
    public boolean saveEverything(boolean suppressLog, boolean flush, boolean force) {
        // flush and force are ignored in this stub, unlike Minecraft, which passes them on to
        // chunk saving.
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.save();
        if (!suppressLog) System.out.println("Saved the game");
        return true;
    }

    @Override
    public void sendSystemMessage(Component message) { System.out.println(message.getString()); }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }
}
