// Stand-in host part: loads the mod the way FML does: reads neoforge.mods.toml, finds the @Mod class and the
// @EventBusSubscriber classes, builds the mod bus and constructs the mod with it.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

public final class ModLoader {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    public final List<String> modIds = new ArrayList<>();
    public final List<String> mixinConfigs = new ArrayList<>();
    public final List<Class<?>> subscribers = new ArrayList<>();
    public Object mod;
    public Class<?> modClass;
    public final IEventBus modBus = BusBuilder.builder().build();

    /** Reads the mods.toml, scans the classes beside it and constructs the mod. */
    public void load() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL toml = loader.getResource(MODS_TOML);
        if (toml == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Mod ids come from a line pattern over the text before the first [[dependencies table,
        // not from a full TOML parse as in FML.
        Matcher ids = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text.split("\\[\\[dependencies")[0]);
        while (ids.find()) {
            modIds.add(ids.group(1));
        }
        Matcher mixins = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(text);
        while (mixins.find()) {
            mixinConfigs.add(mixins.group(1));
        }
        List<String> modClasses = new ArrayList<>();
        List<String> subscriberClasses = new ArrayList<>();
        for (Path classFile : classFiles(root(toml))) {
            String[] found = annotations(classFile);
            if (found[0] != null) {
                modClasses.add(found[0]);
            }
            if (found[1] != null) {
                subscriberClasses.add(found[1]);
            }
        }
        for (String name : subscriberClasses) {
            Class<?> type = Class.forName(name, true, loader);
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (!modIds.contains(sub.modid()) || !List.of(sub.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            subscribers.add(type);
            for (Method m : type.getDeclaredMethods()) {
                SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
                if (se == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<Event> eventType = (Class<Event>) m.getParameterTypes()[0];
                // A subscriber's events go to the bus they belong to: mod-bus events to the mod bus.
                boolean toModBus = sub.bus() == EventBusSubscriber.Bus.MOD || IModBusEvent.class.isAssignableFrom(eventType);
                IEventBus bus = toModBus ? modBus : NeoForge.EVENT_BUS;
                m.setAccessible(true);
                bus.addListener(se.priority(), se.receiveCanceled(), eventType, event -> {
                    try {
                        m.invoke(null, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Subscriber " + m + " failed", e.getCause() != null ? e.getCause() : e);
                    }
                });
            }
        }
        // Exactly one @Mod class is allowed, where FML constructs one for each mod that the
        // mods.toml lists.
        if (modClasses.size() != 1) {
            throw new IllegalStateException("Expected one @Mod class, found " + modClasses);
        }
        modClass = Class.forName(modClasses.getFirst(), true, loader);
        // The constructor must take just an IEventBus; FML also accepts constructors that take a
        // ModContainer or a Dist.
        mod = modClass.getConstructor(IEventBus.class).newInstance(modBus);
    }

    private static Path root(URL toml) throws URISyntaxException, IOException {
        // Only a classes folder on disk is accepted; FML also loads mods packed in jar files.
        if (!"file".equals(toml.getProtocol())) {
            throw new IllegalStateException("The mod must be loaded from a classes folder: " + toml);
        }
        return Path.of(toml.toURI()).getParent().getParent();
    }

    private static List<Path> classFiles(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
    }

    /** [@Mod class name or null, @EventBusSubscriber class name or null], read without loading the class. */
    private static String[] annotations(Path classFile) throws IOException {
        String[] found = new String[2];
        ClassReader reader = new ClassReader(Files.readAllBytes(classFile));
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if ("Lnet/neoforged/fml/common/Mod;".equals(descriptor)) {
                    found[0] = name;
                } else if ("Lnet/neoforged/fml/common/EventBusSubscriber;".equals(descriptor)) {
                    found[1] = name;
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found;
    }
}
