// Stand-in for NeoForge: finds and constructs the mod, registers its subscribers and runs the loading stages. Written from the mod's calls.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** One mod, loaded from the class path's directories: the @Mod class and the @EventBusSubscriber classes. */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<Object> INSTANCES = new ArrayList<>();
    private static final List<String> SUMMARY = new ArrayList<>();

    private ModLoader() {}

    public static List<Object> instances() { return INSTANCES; }

    /** Short results of the loading stages ("mod selneto", "3 blocks", "6 payloads", ...). */
    public static List<String> summary() { return SUMMARY; }

    private static void stage(String summary, String format, Object... args) {
        if (summary != null) SUMMARY.add(summary);
        LOGGER.info(format, args);
    }

    /** Runs construction, registration, config, setup, payloads and screens, logging each stage. */
    public static void load() {
        ((EventBus) NeoForge.EVENT_BUS).clear();
        PacketDistributor.reset();
        MODS.clear();
        INSTANCES.clear();
        SUMMARY.clear();
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames()) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, loader);
            } catch (Throwable t) {
                continue;
            }
            if (cls.isAnnotationPresent(Mod.class)) modClasses.add(cls);
            if (cls.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(cls);
        }
        if (modClasses.isEmpty()) throw new IllegalStateException("No @Mod class on the class path");
        EventBus modBus = new EventBus("mod", true);
        for (Class<?> cls : modClasses) {
            String modId = cls.getAnnotation(Mod.class).value();
            ModContainer container = new ModContainer(modId);
            MODS.add(container);
            INSTANCES.add(construct(cls, modBus, container));
            stage("mod " + modId, "Loaded mod {} ({})", modId, cls.getName());
        }
        for (Class<?> cls : subscribers) {
            EventBusSubscriber ann = cls.getAnnotation(EventBusSubscriber.class);
            if (!ann.modid().isEmpty() && MODS.stream().noneMatch(m -> m.getModId().equals(ann.modid()))) continue;
            // Both sides: the one client runs in this process. Mod-bus events reach the mod bus whatever ann.bus() says.
            try {
                NeoForge.EVENT_BUS.register(cls);
                LOGGER.info("Registered event subscriber {}", cls.getSimpleName());
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Skipped event subscriber {}: {}", cls.getName(), e.getMessage());
            }
        }
        register(modBus);
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                config.getSpec().load(config.getFullPath());
                // The event is built without arguments; FML's Loading event carries the ModConfig
                // that was loaded.
                modBus.post(new ModConfigEvent.Loading());
                stage("config " + config.getFileName(), "Loaded config {}", config.getFileName());
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        // Client setup is always posted here, as on a client; FML posts it only on the client
        // side.
        modBus.post(new FMLClientSetupEvent());
        LOGGER.info("Common and client setup done");
        modBus.post(new RegisterPayloadHandlersEvent());
        int payloads = PacketDistributor.registeredCount();
        stage(payloads + " payloads", "Registered {} payloads", payloads);
        modBus.post(new RegisterMenuScreensEvent());
        LOGGER.info("Registered menu screens");
    }

    private static Object construct(Class<?> cls, IEventBus modBus, ModContainer container) {
        for (Constructor<?> c : cls.getConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                // Dist is always CLIENT here; FML passes the side that is actually running.
                if (types[i] == IEventBus.class) args[i] = modBus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = Dist.CLIENT;
                else ok = false;
            }
            if (!ok) continue;
            try {
                return c.newInstance(args);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Failed to create mod instance " + cls.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalStateException(cls.getName() + " has no public constructor taking (IEventBus, ModContainer, Dist)");
    }

    /** Posts RegisterEvent for each built-in registry, blocks first and items second. */
    private static void register(IEventBus modBus) {
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        for (Registry<?> registry : registries) {
            int before = registry.size();
            modBus.post(new RegisterEvent(registry.key(), registry));
            int added = registry.size() - before;
            if (added > 0) {
                String what = added + " " + registry.key().location().getPath().replace('_', ' ') + (added == 1 ? "" : "s");
                stage(what, "Registered {}", what);
            }
        }
        for (var key : DeferredRegister.usedRegistries()) {
            if (!BuiltInRegistries.REGISTRY.containsKey(key.location())) {
                LOGGER.warn("No stand-in registry {}: its deferred entries stay unbound", key.location());
            }
        }
    }

    private static int rank(Registry<?> r) {
        return r.key() == Registries.BLOCK ? 0 : r.key() == Registries.ITEM ? 1 : 2;
    }

    /** Class names found in the directories of the class path (and of the loader's URLs, as under exec:java). */
    private static List<String> classNames() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath());
        }
        try {
            roots.add(Paths.get(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath());
        } catch (Exception ignored) {
            // no code source
        }
        for (ClassLoader cl : new ClassLoader[] {ModLoader.class.getClassLoader(), Thread.currentThread().getContextClassLoader()}) {
            if (cl instanceof URLClassLoader u) {
                for (URL url : u.getURLs()) {
                    try {
                        roots.add(Paths.get(url.toURI()).toAbsolutePath());
                    } catch (Exception ignored) {
                        // not a file URL
                    }
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().equals("module-info.class"))
                        .forEach(p -> {
                            String rel = root.relativize(p).toString();
                            names.add(rel.substring(0, rel.length() - 6).replace(java.io.File.separatorChar, '.'));
                        });
            } catch (IOException e) {
                LOGGER.warn("Cannot scan {}: {}", root, e.getMessage());
            }
        }
        return names;
    }
}
