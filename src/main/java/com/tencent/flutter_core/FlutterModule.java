/*
 * Sets up FlutterBoost for the application and tears it down again. initFlutter builds a router
 * that hands Flutter's requests for native pages to the CornerAdView service located through
 * ServiceLocator. It also builds a lifecycle listener that binds GlobalChannel to the engine's
 * Dart executor once the engine exists. It configures the engine to start at init time, then
 * registers activity callbacks that make each resumed BoostFlutterActivity immersive.
 * desFlutterBoost destroys the Boost engine and then the RCMDSdkUtil instance.
 */
package com.tencent.flutter_core;

import ad.CornerAdView;

import ui.ImmersiveHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.Platform;
import com.idlefish.flutterboost.Utils;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.idlefish.flutterboost.interfaces.INativeRouter;
import com.tencent.flutter_core.channel.GlobalChannel;
import com.tencent.flutter_core.out.RCMDSdkUtil;
import proxy.core.ServiceLocator;

import java.util.Map;

public class FlutterModule {
    private static final String TAG = "FlutterModule";

    public static void initFlutter(Application application) {
        Log.i(TAG, "initFlutter: ");
        INativeRouter router = new INativeRouter() {
            @Override
            public void openContainer(
                    Context context,
                    String url,
                    Map<String, Object> urlParams,
                    int requestCode,
                    Map<String, Object> exts) {
                // The params are merged into the URL, but the raw urlParams map is still passed
                // alongside the assembled URL.
                String assembleUrl = Utils.assembleUrl(url, urlParams);

                ServiceLocator.getInstance().get(CornerAdView.class).openUrl(context, assembleUrl, urlParams, requestCode);
            }
        };

        FlutterBoost.BoostLifecycleListener boostLifecycleListener = new FlutterBoost.BoostLifecycleListener() {
            @Override
            public void beforeCreateEngine() {

            }
            @Override
            public void onEngineCreated() {
                // Binding happens here because GlobalChannel's channels need the engine's Dart
                // executor as their messenger; until this runs, GlobalChannel.sendMessage drops
                // messages.
                GlobalChannel.getInstance().init(FlutterBoost.instance().engineProvider().getDartExecutor());
                FlutterBoost.instance()
                        .engineProvider()
                        .getPlatformViewsController();
            }

            @Override
            public void onPluginsRegistered() {

            }

            @Override
            public void onEngineDestroy() {

            }
        };

        // Any exception while building or initializing the config is only printed, so initFlutter
        // still returns normally and the activity callbacks below are still registered.
        try {
            // With IMMEDIATELY the engine is started during init rather than when the first
            // Flutter page opens, so onEngineCreated can bind the channel before any Flutter
            // screen is shown.
            Platform config = new FlutterBoost.ConfigBuilder(application, router)
                    .isDebug(false)
                    .whenEngineStart(FlutterBoost.ConfigBuilder.IMMEDIATELY)
                    .lifecycleListener(boostLifecycleListener)
                    .build();
            FlutterBoost.instance().init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each call to initFlutter registers one more set of callbacks, and nothing in this class
        // unregisters them.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed: " + activity.getClass().getCanonicalName());
                // Only Boost Flutter activities are made immersive; every other resumed activity
                // is just logged.
                if(activity instanceof BoostFlutterActivity){
                    ImmersiveHelper.setImmersive(activity, true);
                }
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

            }
        });
    }

    /**
     * Undoes the Boost side of initFlutter but leaves the activity callbacks registered.
     */
    public static void desFlutterBoost() {
        FlutterBoost.instance().boostDestroy();
        RCMDSdkUtil.getInstance().destroy();
    }
}
