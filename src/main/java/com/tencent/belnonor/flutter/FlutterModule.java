/*
 * Sets up the FlutterBoost runtime once at application start and tears it down on request.
 * initFlutter builds a native router that turns Flutter page requests into PageRouter calls, and a
 * lifecycle listener that connects GlobalChannel to the engine's Dart executor as soon as the
 * engine exists. The engine is configured to start immediately, so GlobalChannel is ready before
 * any Flutter page opens. Activity callbacks are also registered so the status bar mode is applied
 * again whenever a Flutter container activity resumes. desFlutterBoost is the counterpart that
 * destroys the engine and stops the shared TaskScheduler.
 */
package com.tencent.belnonor.flutter;

import app.ui.util.StatusBarUtil;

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
import com.tencent.belnonor.flutter.channel.GlobalChannel;
import com.tencent.belnonor.flutter.router.PageRouter;

import io.flutter.embedding.android.FlutterView;

import java.util.Map;

import app.bridge.TaskScheduler;

public class FlutterModule {

    private static final String TAG = "FlutterModule";

    /**
     * 在 Application 中进行初始化
     *
     * @param application 在 Application 中初始化
     */
    public static void initFlutter(Application application) {
        Log.i(TAG, "initFlutter: ");
        // Every Flutter-side request to open a page lands here; the parameters are appended to the
        // url and also passed separately, along with the request code, to PageRouter.
        INativeRouter router = new INativeRouter() {
            @Override
            public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {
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
                // The message and log channels need the Dart executor, which exists only once the
                // engine is created, so GlobalChannel is initialised here rather than directly in
                // initFlutter.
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
        Platform platform;
        try {
            // IMMEDIATELY starts the engine up front rather than waiting for the first Flutter
            // page, so onEngineCreated runs early.
            platform = new FlutterBoost
                    .ConfigBuilder(application, router)
                    .isDebug(false) // 是否是调试模式
                    .whenEngineStart(FlutterBoost
                            .ConfigBuilder.IMMEDIATELY)
                    .renderMode(FlutterView.RenderMode.texture)
                    .lifecycleListener(lifecycleListener).build();
            FlutterBoost.instance().init(platform);
        } catch (Exception e) {
            // A failure while building or initialising is only printed, and the activity callbacks
            // below are still registered.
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
                // Only Flutter container activities are touched, and on every resume, so the mode
                // is applied again each time the user comes back to such a page.
                if (activity instanceof BoostFlutterActivity) {
                    StatusBarUtil.setStatusBarMode(activity, true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
    }

    /**
     * Destroys the FlutterBoost engine and then stops the shared TaskScheduler singleton.
     */
    public static void desFlutterBoost() {
        FlutterBoost.instance().boostDestroy();
        TaskScheduler.getInstance().stop();
    }

}
