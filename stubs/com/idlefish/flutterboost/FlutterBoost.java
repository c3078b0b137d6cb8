// Stand-in for com.idlefish.flutterboost.FlutterBoost (Flutter Boost, not served by any registry):
// a plain host for the stand-in engine. It creates the engine (no Dart code runs), calls the app's
// lifecycle listener and keeps track of the current activity.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterBoost {

    private static FlutterBoost sInstance;

    private Platform platform;
    private FlutterEngine engine;
    private FlutterBoostPlugin plugin;
    private Activity currentActivity;
    private boolean callbacksRegistered;

    public static synchronized FlutterBoost instance() {
        if (sInstance == null) {
            sInstance = new FlutterBoost();
        }
        return sInstance;
    }

    public void init(Platform platform) {
        this.platform = platform;
        if (!callbacksRegistered) {
            callbacksRegistered = true;
            platform.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    currentActivity = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                }
            });
        }
        if (platform.whenEngineStart == ConfigBuilder.IMMEDIATELY) {
            createEngine();
        }
    }

    private void createEngine() {
        if (engine != null || platform == null) {
            return;
        }
        BoostLifecycleListener listener = platform.lifecycleListener;
        if (listener != null) {
            listener.beforeCreateEngine();
        }
        engine = new FlutterEngine();
        if (listener != null) {
            listener.onPluginsRegistered();
            listener.onEngineCreated();
        }
    }

    /** The engine, created on first use after init; null before init. */
    public FlutterEngine engineProvider() {
        createEngine();
        return engine;
    }

    public FlutterBoostPlugin channel() {
        if (plugin == null) {
            FlutterEngine flutterEngine = engineProvider();
            if (flutterEngine == null) {
                throw new IllegalStateException("FlutterBoost is not initialized");
            }
            plugin = new FlutterBoostPlugin(flutterEngine.getDartExecutor());
        }
        return plugin;
    }

    /** The most recently created or resumed activity that is not destroyed; null if none. */
    public Activity currentActivity() {
        return currentActivity;
    }

    public void boostDestroy() {
        if (engine != null && platform != null && platform.lifecycleListener != null) {
            platform.lifecycleListener.onEngineDestroy();
        }
        engine = null;
        plugin = null;
        currentActivity = null;
    }

    public interface BoostLifecycleListener {
        void beforeCreateEngine();

        void onEngineCreated();

        void onPluginsRegistered();

        void onEngineDestroy();
    }

    public static class ConfigBuilder {

        /** Creates the engine during init. */
        public static final int IMMEDIATELY = 0;

        private final Application application;
        private final INativeRouter router;
        private boolean isDebug;
        private int whenEngineStart = IMMEDIATELY;
        private FlutterView.RenderMode renderMode = FlutterView.RenderMode.texture;
        private BoostLifecycleListener lifecycleListener;

        public ConfigBuilder(Application application, INativeRouter router) {
            this.application = application;
            this.router = router;
        }

        public ConfigBuilder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public ConfigBuilder whenEngineStart(int whenEngineStart) {
            this.whenEngineStart = whenEngineStart;
            return this;
        }

        public ConfigBuilder renderMode(FlutterView.RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public ConfigBuilder lifecycleListener(BoostLifecycleListener lifecycleListener) {
            this.lifecycleListener = lifecycleListener;
            return this;
        }

        public Platform build() {
            return new Platform(application, router, isDebug, whenEngineStart, renderMode, lifecycleListener);
        }
    }
}
