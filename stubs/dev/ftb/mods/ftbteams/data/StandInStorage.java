// Stand-in for FTB Teams: where the stand-in keeps team and claim files (run/world/...). Written from the mod's calls.
package dev.ftb.mods.ftbteams.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import net.neoforged.fml.loading.FMLPaths;
import org.slf4j.LoggerFactory;

public final class StandInStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private StandInStorage() {}

    /** A file under the current world folder (game folder/world). */
    public static Path worldFile(String folder, String name) {
        return FMLPaths.GAMEDIR.get().resolve("world").resolve(folder).resolve(name);
    }

    public static JsonObject read(Path file) {
        if (!Files.isRegularFile(file)) return new JsonObject();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            return json != null ? json : new JsonObject();
        } catch (IOException | RuntimeException e) {
            LoggerFactory.getLogger("FTB Teams").error("Cannot read {}", file, e);
            return new JsonObject();
        }
    }

    /** Writes through a temporary file, so a crash never leaves half a file. */
    public static void write(Path file, JsonObject json) {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LoggerFactory.getLogger("FTB Teams").error("Cannot write {}", file, e);
        }
    }
}
