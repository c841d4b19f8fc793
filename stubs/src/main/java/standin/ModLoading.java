// Stand-in (stubs/) host start: finds the mod, constructs it and fires the loader's mod-bus events; see README.md.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Steps 2 to 4 of the start: the mod, its subscribers, the mod-bus events and the config. */
final class ModLoading {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /** Packages of the stand-in host and the served libraries: never the mod's. */
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/neoforged/", "com/mojang/",
            "io/github/manasmods/", "dev/architectury/", "com/trrebirth/", "standin/", "com/google/", "it/unimi/",
            "org/", "net/jodah/", "com/llamalad7/", "javax/", "META-INF/");

    private final IEventBus modBus;
    private final Dist dist;
    private final List<ModContainer> containers = new ArrayList<>();

    ModLoading(IEventBus modBus, Dist dist) {
        this.modBus = modBus;
        this.dist = dist;
    }

    /** Finds and constructs the @Mod classes, then registers the @EventBusSubscriber classes. */
    void constructMods() throws Exception {
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        scanClassPath(mods, subscribers);
        if (mods.isEmpty())
            System.out.println("[host] No @Mod class found on the class path; going on without a mod.");
        for (String name : mods) {
            Class<?> modClass = Class.forName(name, true, loader());
            if (!modClass.isAnnotationPresent(Mod.class))
                continue;
            String modId = modClass.getAnnotation(Mod.class).value();
            ModContainer container = new ModContainer(modId);
            ModList.get().addMod(modId);
            System.out.println("[host] Constructing mod " + modId + " (" + name + ")");
            // Only the (IEventBus, ModContainer) constructor is tried. FML also accepts a mod
            // constructor taking any mix of IEventBus, ModContainer and Dist, or none at all, so a
            // mod with another shape fails here with NoSuchMethodException.
            modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            containers.add(container);
        }
        for (String name : subscribers)
            registerSubscriber(name);
    }

    /** The mod-bus events the real loader fires after construction, then the config load. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void fireModEvents() {
        // The game's registries in the game's order, then any other registry a deferred register fills.
        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>();
        keys.addAll(List.of(Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.BLOCK, Registries.ENTITY_TYPE,
                Registries.ITEM));
        keys.addAll(DeferredRegister.registryKeys());
        // NeoForge posts a RegisterEvent for every registry. Here only these five and those a
        // deferred register targets get one, so a listener waiting on any other registry never
        // runs.
        for (ResourceKey<? extends Registry<?>> key : keys)
            modBus.post(new RegisterEvent(key, BuiltInRegistries.registry((ResourceKey) key)));
        BuiltInRegistries.bindTagFiles();
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ResourceKey<CreativeModeTab> tab : creativeTabs())
            modBus.post(new BuildCreativeModeTabContentsEvent(tab));
        for (ModContainer container : containers)
            for (ModConfig config : container.getConfigs()) {
                config.load();
                System.out.println("[host] Loaded config/" + config.getFileName());
            }
    }

    /** The tab keys CreativeModeTabs declares. */
    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> creativeTabs() {
        List<ResourceKey<CreativeModeTab>> tabs = new ArrayList<>();
        for (Field field : CreativeModeTabs.class.getFields())
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == ResourceKey.class)
                try {
                    tabs.add((ResourceKey<CreativeModeTab>) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
        return tabs;
    }

    private void registerSubscriber(String name) {
        try {
            Class<?> type = Class.forName(name, false, loader());
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(dist))
                return;
            type = Class.forName(name, true, loader());
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null)
                    continue;
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    System.out.println("[host] Skipping " + name + "." + method.getName() + ": not a static one-event handler");
                    continue;
                }
                method.setAccessible(true);
                addListener(subscribe, method.getParameterTypes()[0].asSubclass(Event.class),
                        MethodHandles.lookup().unreflect(method));
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            System.out.println("[host] Could not register subscriber " + name + ": " + e);
        }
    }

    private <T extends Event> void addListener(SubscribeEvent subscribe, Class<T> eventType, MethodHandle handler) {
        IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
            try {
                handler.invoke(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static ClassLoader loader() {
        return ModLoading.class.getClassLoader();
    }

    /** Lists the classes of the class path that carry @Mod or @EventBusSubscriber (by their bytes). */
    private static void scanClassPath(List<String> mods, List<String> subscribers) throws IOException {
        // Mods are found by searching each class file's raw bytes for the annotation descriptors,
        // not by reading the mod metadata file as FML does. A class that merely mentions @Mod is
        // therefore listed too, and is dropped later by the annotation check in constructMods.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        String name = path.relativize(file).toString().replace(File.separatorChar, '/');
                        if (isModClass(name))
                            try (InputStream in = Files.newInputStream(file)) {
                                sort(name, in, mods, subscribers);
                            }
                    }
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry jarEntry = entries.nextElement();
                        if (jarEntry.getName().endsWith(".class") && isModClass(jarEntry.getName()))
                            try (InputStream in = jar.getInputStream(jarEntry)) {
                                sort(jarEntry.getName(), in, mods, subscribers);
                            }
                    }
                }
            }
        }
    }

    private static boolean isModClass(String name) {
        // Classes under any of these prefixes are never scanned, so a mod whose package starts
        // with one of them, such as org/, is not found.
        return HOST_PACKAGES.stream().noneMatch(name::startsWith) && !name.endsWith("module-info.class");
    }

    private static void sort(String file, InputStream in, List<String> mods, List<String> subscribers) throws IOException {
        String bytes = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        String name = file.substring(0, file.length() - ".class".length()).replace('/', '.');
        if (bytes.contains(MOD))
            mods.add(name);
        if (bytes.contains(SUBSCRIBER))
            subscribers.add(name);
    }
}
