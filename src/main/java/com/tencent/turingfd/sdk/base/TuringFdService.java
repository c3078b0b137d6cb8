/*
 * Static entry point for the SDK: init must run before the scene and DID methods, which call
 * ensureInit and otherwise throw IllegalStateException. init copies selected settings into a
 * ServiceConfig and decides whether to load the turingbase native library. On its first run it
 * then starts a background HandlerThread core through the Loquat singleton, before handing the
 * config to SceneManager.
 */
package com.tencent.turingfd.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

public final class TuringFdService {
    /**
     * Set at the very start of init, so it becomes true even when native loading later fails and
     * init returns early.
     */
    public static boolean initialized = false;

    public static void ensureInit() {
        if (!initialized) {
            throw new IllegalStateException("please init first");
        }
    }

    public static ITuringDID getTuringDID(Context context) {
        ensureInit();
        return new DidWrapper(DidRunner.getTuringDID(context));
    }

    public interface ITuringDID {

        int getErrorCode();

        long getExpiredTimestamp();

        String getOAID();

        String getAIDTicket();

        String getTAIDTicket();

        String getOpenIdTicket();
    }

    public static void init(TuringFdConfig turingConfig) {
        initialized = true;
        Context context = turingConfig.getContext();
        ServiceConfig.Builder builder = new ServiceConfig.Builder(context, null);
        builder.retryTime = turingConfig.getRetryTime();
        builder.uniqueId = turingConfig.getUniqueId();
        builder.appid = turingConfig.getAppid();
        builder.timeout = turingConfig.getTimeout();
        builder.hostUrl = turingConfig.getHostUrl();
        builder.ursaMajor = turingConfig.getUrsaMajor();
        SdkConfig serviceConfig = new ServiceConfig(builder, null);
        // The loop body runs at most once; break moves on to core start-up, while a failed load
        // hands the config to SceneManager and returns without starting the core or setting ready.
        if (!NativeLoader.libLoaded) {
            // Load the native library only when the config asks for it
            do {
                // With native support disabled, the library is treated as loaded, so later init
                // calls skip this block.
                if (!serviceConfig.nativeEnabled) {
                    NativeLoader.libLoaded = true;
                    break;
                }
                boolean loaded = false;
                try {
                    System.loadLibrary("turingbase");
                    loaded = true;
                } catch (Throwable ignore) {
                }
                // Records the outcome, so after a failed load the next init call tries loading
                // again.
                NativeLoader.libLoaded = loaded;
                if (loaded) {
                    break;
                }
                SceneManager.setup(turingConfig);
                return;
            } while (false);
        }
        Loquat m = Loquat.getInstance();
        m.config = serviceConfig;
        // Stops a repeated init from creating another thread and handler; a repeat call only
        // replaces the config above.
        if (!m.started) {
            m.started = true;
            DidRunner.prepare(serviceConfig.context);
            HandlerThread thread = new HandlerThread("TuringFdCore");
            thread.start();
            // Created before Mango, which receives this handler, and before Lichee starts.
            m.handler = m.new CoreHandler(thread.getLooper(), serviceConfig.context);
            m.mango = new Mango(m.handler);
            Context appContext = serviceConfig.context;
            // The Olive step runs only if an entry under the default key was registered
            // beforehand.
            if (Orange.registry.containsKey(Orange.defaultKey)) {
                Orange.Entry entry = Orange.registry.get(Orange.defaultKey);
                new Olive(entry, appContext).start();
            }
            new Lichee(m).start();
        }
        NativeLoader.ready = true;
        SceneManager.setup(turingConfig);
    }

    public static String getVersionInfo() {
        return NativeLoader.getVersionInfo();
    }

    /**
     * Synchronized on the class, so scene changes from different threads take effect one at a
     * time.
     */
    public static synchronized void setScene(Activity scene) {
        ensureInit();
        SceneManager.setScene(scene);
    }

    public static synchronized void removeScene(Activity scene) {
        ensureInit();
        SceneManager.removeScene(scene);
    }

    public static synchronized void setDefaultScene() {
        ensureInit();
        SceneManager.setDefaultScene();
    }
}
