// Stand-in host part: loads the target class of every mixin in the mod's mixin configs and reports which
// mixins the real Mixin library applied, which were skipped (@Pseudo, absent target) and which failed.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.AnnotatedElement;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

public final class MixinCheck {
    public final List<String> applied = new ArrayList<>();
    public final List<String> skipped = new ArrayList<>();
    public final List<String> failed = new ArrayList<>();

    private record Declared(List<String> targets, boolean pseudo, boolean isInterface) {
    }

    public static MixinCheck run(List<String> configs) throws IOException, ClassNotFoundException {
        MixinCheck check = new MixinCheck();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String config : configs) {
            JsonObject json;
            try (InputStream in = loader.getResourceAsStream(config)) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String pkg = json.get("package").getAsString();
            // Only the "mixins" and "client" arrays of each config are read. Mixin configs can
            // also list a "server" array, and the mixins in that array are never checked here.
            for (String section : new String[] {"mixins", "client"}) {
                if (json.has(section)) {
                    for (JsonElement name : json.getAsJsonArray(section)) {
                        check.check(loader, pkg + "." + name.getAsString());
                    }
                }
            }
        }
        return check;
    }

    private void check(ClassLoader loader, String mixin) throws IOException, ClassNotFoundException {
        Declared declared = declared(loader, mixin);
        for (String target : declared.targets()) {
            try {
                Class.forName(target, true, loader);
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                if (declared.pseudo()) {
                    skipped.add(mixin + " (target " + target + " absent)");
                } else {
                    failed.add(mixin + ": " + e);
                }
                return;
            } catch (Throwable e) {
                failed.add(mixin + ": " + e);
                return;
            }
            if (!applied(loader, mixin, declared.isInterface(), target)) {
                failed.add(mixin + ": not applied to " + target);
                return;
            }
        }
        applied.add(mixin);
    }

    /** Merged members carry @MixinMerged naming their mixin; an accessor mixin is an interface the target implements. */
    private static boolean applied(ClassLoader loader, String mixin, boolean isInterface, String target)
            throws ClassNotFoundException {
        Class<?> type = Class.forName(target, false, loader);
        if (isInterface) {
            for (Class<?> implemented : type.getInterfaces()) {
                if (implemented.getName().equals(mixin)) {
                    return true;
                }
            }
            return false;
        }
        List<AnnotatedElement> members = new ArrayList<>();
        members.addAll(List.of(type.getDeclaredMethods()));
        members.addAll(List.of(type.getDeclaredFields()));
        members.addAll(List.of(type.getDeclaredConstructors()));
        for (AnnotatedElement member : members) {
            MixinMerged merged = member.getAnnotation(MixinMerged.class);
            if (merged != null && merged.mixin().equals(mixin)) {
                return true;
            }
        }
        return false;
    }

    /** The mixin's targets (from @Mixin value and targets) and whether it is @Pseudo, read from its class file. */
    private static Declared declared(ClassLoader loader, String mixin) throws IOException {
        List<String> targets = new ArrayList<>();
        boolean[] pseudo = new boolean[1];
        boolean isInterface;
        try (InputStream in = loader.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
            ClassReader reader = new ClassReader(in);
            isInterface = (reader.getAccess() & Opcodes.ACC_INTERFACE) != 0;
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    pseudo[0] |= descriptor.equals("Lorg/spongepowered/asm/mixin/Pseudo;");
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String ignored, Object value) {
                                    if (value instanceof Type type) {
                                        targets.add(type.getClassName());
                                    } else if ("targets".equals(name)) {
                                        targets.add(((String) value).replace('/', '.'));
                                    }
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return new Declared(targets, pseudo[0], isInterface);
    }
}
