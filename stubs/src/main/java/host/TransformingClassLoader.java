// Part of the stand-in launcher (host: Forge's ModLauncher): loads the mod, the stand-ins and the
// listed stand-in mods child-first and passes every class through the Mixin transformer; the JDK,
// the libraries and this launcher come from the parent.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads child-first for every name outside the listed prefixes, the reverse of the JDK's default
 * parent-first delegation.
 */
public final class TransformingClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.", "org.lwjgl.", "org.joml.", "org.slf4j.", "com.google.", "com.electronwill.", "net.jodah.",
            "org.apache.", "host."};

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private IMixinTransformer transformer;

    public TransformingClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    private static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) loaded = parentFirst(name) ? getParent().loadClass(name) : findClass(name);
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = ownClassBytes(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The untransformed bytes of a class this loader owns, or null. */
    byte[] ownClassBytes(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream input = url.openStream()) {
            return input.readAllBytes();
        } catch (IOException unreadable) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        // Only this loader's URLs are searched, where ClassLoader.getResources would also list the
        // parent's matches.
        return findResources(name);
    }
}
