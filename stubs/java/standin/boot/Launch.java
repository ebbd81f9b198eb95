// Stand-in host part: the entry point; runs the host's console inside the transforming loader.
package standin.boot;

public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        ClassLoader loader = Boot.loader();
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName("standin.Console", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
