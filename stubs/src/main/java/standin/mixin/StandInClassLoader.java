// Stand-in (stubs/) host start: the class loader that applies the mods' mixin configs, as the real loader does; see README.md.
package standin.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the host's and the mods' classes itself (the libraries stay with the parent), passing
 * each through the mixin transformer, after the mixin configs named by the mods'
 * META-INF/neoforge.mods.toml are added.
 */
public final class StandInClassLoader extends URLClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.mixinextras.", "net.neoforged.bus.",
            "net.jodah.", "org.apache.logging.", "org.slf4j.", "com.google.", "it.unimi.", "org.joml.", "org.lwjgl.",
            "org.jetbrains.", "org.intellij.", "org.junit.", "standin.mixin.");
    /**
     * Any line beginning with config = "..." in a mods.toml counts, in whatever table it stands,
     * where NeoForge takes the configs from its [[mixins]] entries.
     */
    private static final Pattern MIXIN_CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    private IMixinTransformer transformer;

    static {
        registerAsParallelCapable();
    }

    private StandInClassLoader(URL[] urls, ClassLoader parent) {
        super("standin", urls, parent);
    }

    /** Starts mainClass's main(args) inside this loader with the mixins of the given side applied. */
    public static void launch(String mainClass, String[] args, boolean client) throws Throwable {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(new File(entry).toURI().toURL());
        StandInClassLoader loader = new StandInClassLoader(urls.toArray(URL[]::new), StandInClassLoader.class.getClassLoader());
        StandInMixinService.loader = loader;
        StandInMixinService.side = client ? "CLIENT" : "SERVER";
        MixinBootstrap.init();
        Set<String> configs = new LinkedHashSet<>();
        for (Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml"); tomls.hasMoreElements(); ) {
            try (InputStream in = tomls.nextElement().openStream()) {
                Matcher matcher = MIXIN_CONFIG.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find())
                    configs.add(matcher.group(1));
            }
        }
        for (String config : configs) {
            System.out.println("[host] Applying mixin config " + config);
            Mixins.addConfiguration(config);
        }
        // The environment is pushed through INIT to DEFAULT at once by reflection, before any mod
        // class is loaded, where a launcher steps through these phases as it starts.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = StandInMixinService.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName(mainClass, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The class file as it is on the class path, untransformed; null if absent. */
    byte[] classBytes(String name) throws IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null)
            return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_FIRST.stream().anyMatch(name::startsWith))
            return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes;
                try {
                    bytes = classBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null)
                    return super.loadClass(name, resolve);
                if (transformer != null)
                    bytes = transformer.transformClassBytes(name, name, bytes);
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve)
                resolveClass(type);
            return type;
        }
    }
}
