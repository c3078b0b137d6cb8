/*
 * Sets up FlutterBoost for the app and ties native code to the Flutter engine it starts. The
 * router turns each Flutter request to open a container into a native page open through
 * PageRouter. The lifecycle listener binds GlobalChannel to the engine's Dart executor once the
 * engine exists. An activity callback applies ActivityHelper to every resumed
 * BoostFlutterActivity. Because the engine is built during initFlutter, that call has to come
 * before any Flutter page or GlobalChannel message is used. desFlutterBoost destroys the engine
 * and empties CacheManager.
 */
package com.tencent.flutter;

import activity.ActivityHelper;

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
import com.tencent.flutter.channel.GlobalChannel;
import com.tencent.flutter.router.PageRouter;

import io.flutter.embedding.android.FlutterView;

import java.util.Map;

import cache.CacheManager;

public class FlutterModule {

    private static final String TAG = "FlutterModule";

    /**
     * Any exception from building or initializing the platform is printed and swallowed, so the
     * activity callback below is still registered even when FlutterBoost fails to start.
     */
    public static void initFlutter(Application application) {
        Log.i(TAG, "initFlutter: ");
        INativeRouter router = new INativeRouter() {
            @Override
            public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {
                // The query parameters are folded into the URL, and PageRouter gets both that URL
                // and the raw map. requestCode is passed through, but exts is not forwarded.
                String assembleUrl = Utils.assembleUrl(url, urlParams);
                PageRouter.openPageByUrl(context, assembleUrl, urlParams, requestCode);
            }
        };
        FlutterBoost.BoostLifecycleListener lifecycleListener = new FlutterBoost.BoostLifecycleListener() {
            @Override
            public void beforeCreateEngine() {

            }

            @Override
            public void onEngineCreated() {
                // This is the first point at which the engine's Dart executor exists, so
                // GlobalChannel's message and log channels can only be bound here.
                GlobalChannel.getInstance().init(FlutterBoost.instance().engineProvider().getDartExecutor());
                FlutterBoost.instance().engineProvider().getPlatformViewsController();
            }

            @Override
            public void onPluginsRegistered() {

            }

            @Override
            public void onEngineDestroy() {

            }
        };
        try {
            // With IMMEDIATELY the engine starts inside init, so onEngineCreated, and with it the
            // channel setup, runs before the first Flutter page is shown.
            Platform platform = new FlutterBoost
                    .ConfigBuilder(application, router)//设置路由信息，用于跳转
                    .isDebug(false)
                    .whenEngineStart(FlutterBoost.ConfigBuilder.IMMEDIATELY)//配置启动引擎的时机
                    .renderMode(FlutterView.RenderMode.texture)//配置FlutterView渲染模式，TextureView/SurfaceView
                    .lifecycleListener(lifecycleListener)//边界事件回调
                    .build();
            FlutterBoost.instance().init(platform);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
                // Only Flutter container activities get ActivityHelper.apply with true; every
                // other resumed activity is just logged.
                if (activity instanceof BoostFlutterActivity) {
                    ActivityHelper.apply(activity, true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Counterpart of initFlutter: the engine is destroyed first and the cache cleared after. The
     * activity lifecycle callback registered in initFlutter is left in place.
     */
    public static void desFlutterBoost() {
        FlutterBoost.instance().boostDestroy();
        CacheManager.getInstance().clear();
    }
}
