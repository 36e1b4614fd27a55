// Stand-in for Minecraft: language table read from assets/<ns>/lang/en_us.json on the class path (gson). Written from the mod's calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;

public final class Language {
    private static volatile Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                l = instance;
            }
        }
        return l;
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    /**
     * Always English, unlike the game's selectable language: reads en_us.json from each namespace
     * found plus the two fixed ones, in sorted order, so a later namespace wins a duplicate key.
     */
    private static Language load() {
        Map<String, String> table = new HashMap<>();
        ClassLoader cl = Language.class.getClassLoader();
        TreeSet<String> namespaces = new TreeSet<>();
        namespaces.add("minecraft");
        namespaces.add("selneto");
        try {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] dirs = new File(url.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File d : dirs) namespaces.add(d.getName());
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    JarFile file = jar.getJarFile();
                    file.stream().map(e -> e.getName())
                            .filter(n -> n.startsWith("assets/") && n.endsWith("/lang/en_us.json"))
                            .forEach(n -> namespaces.add(n.split("/")[1]));
                }
            }
            for (String ns : namespaces) {
                Enumeration<URL> files = cl.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        // Values are stored as written; the game also rewrites %d and %f style
                        // placeholders to %s.
                        for (Map.Entry<String, JsonElement> e : obj.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[Language] could not read language files: " + e);
        }
        return new Language(table);
    }
}
