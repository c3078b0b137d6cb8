package shark;

import android.content.Context;

/**
 * What the Shark network layer is set up with: the context it works in and the provider of the
 * client identity (see SharkNetworkImpl.init6).
 */
public final class SharkConfig {

    private static volatile Context context;

    private static volatile DeviceIdProvider instance;

    private SharkConfig() {
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /** The context given to setContext, null before. */
    public static Context getContext() {
        return context;
    }

    public static void setInstance(DeviceIdProvider provider) {
        instance = provider;
    }

    /** The identity provider given to setInstance; a new one when none was set. */
    public static DeviceIdProvider getInstance() {
        if (instance == null) {
            synchronized (SharkConfig.class) {
                if (instance == null) {
                    instance = new DeviceIdProvider();
                }
            }
        }
        return instance;
    }
}
