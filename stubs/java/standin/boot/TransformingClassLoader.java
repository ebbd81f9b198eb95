// Stand-in host part: the class loader that runs the game, the mod and its tests with the mod's mixins woven in.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.mixinextras.",
        "org.objectweb.asm.", "com.google.", "org.apache.logging.", "net.neoforged.bus.", "net.jodah.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire.", "org.slf4j.",
        "io.netty.", "org.lwjgl.", "org.jetbrains.annotations.", "javax.annotation.", "lombok.", "standin.boot."
    };

    static {
        registerAsParallelCapable();
    }

    private final ClassLoader parent;
    private volatile IMixinTransformer transformer;

    public TransformingClassLoader(ClassLoader parent) {
        super("standin-transforming", parent);
        this.parent = parent;
    }

    public void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    private static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Unlike ClassLoader's default, which asks the parent first for every name, only names
        // with a PARENT_FIRST prefix reach the parent here, and they skip resolveClass even when
        // resolve is true. Any other class is defined by this loader from the parent's bytes, so
        // it gets woven.
        if (parentFirst(name)) {
            return parent.loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = rawBytes(name);
        IMixinTransformer t = transformer;
        if (t != null) {
            bytes = bytes != null ? t.transformClassBytes(name, name, bytes)
                    : t.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The class file as the parent loader holds it, before any transformation; null when absent. */
    public byte[] rawBytes(String name) {
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        return parent.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return parent.getResources(name);
    }
}
