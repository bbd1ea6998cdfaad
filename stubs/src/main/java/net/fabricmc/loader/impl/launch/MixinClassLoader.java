// Stand-in for Fabric Loader's class loading, the loader's part and not the game's: the stand-in game,
// the mods and the tests load through sponge-mixin's transformer, so the mixin configs that each
// fabric.mod.json names apply, strict, on the client side (the launcher runs the client with its
// server in one process, so the common and the client lists both apply).
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.ext.Extensions;
import org.spongepowered.asm.mixin.transformer.ext.IExtension;
import org.spongepowered.asm.mixin.transformer.ext.ITargetClassContext;

public final class MixinClassLoader extends ClassLoader {
    /** Loaded by the parent: the JDK, sponge-mixin with ASM and MixinExtras, this service, the test framework and plain libraries. */
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.llamalad7.mixinextras.", "net.fabricmc.loader.impl.launch.", "org.junit.", "org.opentest4j.",
            "org.apiguardian.", "org.apache.maven.", "com.google.", "org.joml.", "org.slf4j.", "io.netty.");
    private static MixinClassLoader instance;
    private static List<Config> configs;
    /** Each mixin merged into a loaded class: Mixin marks every member it merges with @MixinMerged. */
    private static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();

    static {
        registerAsParallelCapable();
    }

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();

    private MixinClassLoader(ClassLoader parent) {
        super("mixin", parent);
    }

    /** The one loader of this process; the first call boots Mixin and adds the configs every fabric.mod.json names. */
    public static synchronized MixinClassLoader get() {
        if (instance == null) {
            ClassLoader parent = MixinClassLoader.class.getClassLoader();
            // sponge-mixin carries services of its own for other launchers: name this one.
            System.setProperty("mixin.service", StandInMixinService.class.getName());
            System.setProperty("mixin.bootstrapService", StandInMixinService.class.getName());
            MixinBootstrap.init();
            MixinExtrasBootstrap.init();
            try {
                for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
                    try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        var mod = JsonParser.parseReader(in).getAsJsonObject();
                        if (!mod.has("mixins")) continue;
                        for (JsonElement config : mod.getAsJsonArray("mixins")) {
                            Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                        }
                    }
                }
                configs = List.copyOf(Mixins.getConfigs());
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("mixin bootstrap", e);
            }
            ((Extensions) StandInMixinService.transformer.getExtensions()).add(new AppliedMixins());
            instance = new MixinClassLoader(parent);
        }
        return instance;
    }

    /** The mixin configs the mods name (Mixin lets go of them once it has selected them). */
    public static List<Config> configs() {
        get();
        return configs;
    }

    /** The class names of the mixins applied so far. */
    public static Set<String> applied() {
        return Set.copyOf(APPLIED);
    }

    private static final class AppliedMixins implements IExtension {
        @Override public boolean checkActive(MixinEnvironment environment) { return true; }
        @Override public void preApply(ITargetClassContext context) {}
        @Override public void export(MixinEnvironment environment, String name, boolean force, ClassNode node) {}
        @Override public void postApply(ITargetClassContext context) {
            ClassNode node = context.getClassNode();
            node.methods.forEach(m -> merged(m.visibleAnnotations));
            node.fields.forEach(f -> merged(f.visibleAnnotations));
        }

        private static void merged(List<AnnotationNode> annotations) {
            if (annotations == null) return;
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")) {
                    APPLIED.add((String) annotation.values.get(annotation.values.indexOf("mixin") + 1));
                }
            }
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (PARENT_FIRST.stream().anyMatch(name::startsWith)) return getParent().loadClass(name);
                c = findClass(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        byte[] bytes = null;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        var environment = MixinEnvironment.getCurrentEnvironment();
        bytes = bytes == null ? StandInMixinService.transformer.generateClass(environment, name)
                : StandInMixinService.transformer.transformClass(environment, name, bytes);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length, url == null ? null : domain(url.toString(), path));
    }

    /** The jar or folder a class comes from, as the loader gives its classes. */
    private ProtectionDomain domain(String url, String path) {
        String location = url.substring(0, url.length() - path.length());
        if (location.startsWith("jar:")) location = location.substring("jar:".length(), location.length() - "!/".length());
        return domains.computeIfAbsent(location, l -> {
            try {
                return new ProtectionDomain(new CodeSource(java.net.URI.create(l).toURL(), (Certificate[]) null), null, this, null);
            } catch (java.net.MalformedURLException e) {
                throw new IllegalArgumentException(l, e);
            }
        });
    }

    /** Starts the stand-in game's launcher inside this loader, as the loader starts the game. */
    public static void main(String[] args) throws Throwable {
        Thread.currentThread().setContextClassLoader(get());
        try {
            Class.forName("net.fabricmc.loader.impl.StandInLauncher", true, get()).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
