package support;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads the push module's vendor dex, so that its receivers and services can be created by name.
 */
public final class DexLoader {

    private static volatile ClassLoader loader;

    private DexLoader() {
    }

    /**
     * 0 when the dex was loaded, -1 when the file is missing, -2 when it could not be loaded.
     */
    public static int load(Context context, File jar) {
        if (jar == null || !jar.isFile()) {
            return -1;
        }
        try {
            File optimized = context.getDir("push_dex", Context.MODE_PRIVATE);
            loader = new DexClassLoader(jar.getAbsolutePath(), optimized.getAbsolutePath(), null,
                    context.getClassLoader());
            return 0;
        } catch (Throwable e) {
            ErrorLogger.report(e);
            return -2;
        }
    }
}
