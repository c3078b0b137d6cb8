package service;

import android.app.Application;
import android.content.Context;

import app.AppContext;
import app.util.AppInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of service objects, looked up by the interface they were registered
 * under. Registering again under the same interface replaces the earlier object.
 */
public class ServiceLocator {

    private static final ConcurrentHashMap<Class<?>, Object> services =
            new ConcurrentHashMap<Class<?>, Object>();

    /**
     * Registers the service object for the given interface; a null service removes the entry.
     */
    public static <T> void register(Class<T> type, T service) {
        if (type == null) {
            return;
        }
        if (service == null) {
            services.remove(type);
        } else {
            services.put(type, service);
        }
    }

    /**
     * @return the object registered for the interface, or null if none is registered
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        if (type == null) {
            return null;
        }
        return (T) services.get(type);
    }

    /**
     * The application, from the context the app keeps at start-up; null before that.
     */
    public static Application getApplication() {
        Context context = AppContext.context;
        return context == null ? null : (Application) context.getApplicationContext();
    }

    /**
     * The app's product id and build number as the SDK modules report them (those the shark
     * channel's device info carries).
     */
    public static SdkAppInfo getAppInfo() {
        SdkAppInfo info = new SdkAppInfo();
        info.productId = 3;
        info.buildNo = String.valueOf(AppInfo.getBuildNo());
        return info;
    }

    public static class SdkAppInfo {
        public int productId;
        public String buildNo;
    }
}
