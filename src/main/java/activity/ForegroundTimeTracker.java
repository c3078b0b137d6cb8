/*
 * Measures how long each activity stays in the foreground and hands each qualifying interval to a
 * UsageReporter. One shared instance owns an ActivityLifecycleCallbacks object. Its resume handler
 * stamps the current time, and its pause handler turns the elapsed time into whole seconds and
 * calls report. report drops intervals outside the allowed range, picks a page key and sends one
 * entry string with a fixed event type. Nothing is tracked until register attaches the callbacks
 * to the Application, and the resume timestamp is state shared by the two handlers.
 */
package activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import report.UsageReporter;

/**
 * 前台使用时长追踪器。
 * 通过注册 ActivityLifecycleCallbacks 监听 Activity 的 resume/pause，
 * 计算每次前台停留时长，并通过 UsageReporter 回调上报。
 *
 * 使用方法：
 *   ForegroundTimeTracker tracker = ForegroundTimeTracker.getInstance(context, reporter);
 *   tracker.register();
 */
public class ForegroundTimeTracker {

    /**
     * Process-wide singleton, set by the first getInstance call whose constructor completes.
     */
    private static ForegroundTimeTracker instance;
    /**
     * Static, so a limit set through setMaxDurationSeconds applies to every later report.
     */
    private static long maxDurationSeconds = 3600; // 单次最大时长，默认1小时

    private Context context;
    private UsageReporter reporter;
    private ActivityIdProvider activityIdProvider;

    /**
     * Epoch milliseconds of the last resume; 0 means no open interval, which makes the pause
     * handler skip reporting.
     */
    private long resumedAtMillis;
    private SoftReference<Activity> resumedActivity = null;
    private String lastActivityName = null;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private ForegroundTimeTracker(Context context, UsageReporter reporter) {
        this.context = context;
        this.reporter = reporter;
        // The check runs before the callbacks are built, so a null reporter throws out of
        // getInstance and leaves instance null for a later call.
        if (reporter == null) {
            throw new RuntimeException("Reporter can't be null");
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = new SoftReference<>(activity);
                resumedAtMillis = System.currentTimeMillis();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A pause with no recorded resume, such as one whose resume happened before
                // register, is ignored.
                if (resumedAtMillis > 0) {
                    long durationMillis = System.currentTimeMillis() - resumedAtMillis;
                    // Reset before reporting so a repeated pause cannot report the same interval
                    // twice.
                    resumedAtMillis = 0;
                    // Integer division truncates: 61,500 ms becomes 61 s, while anything under
                    // 1,000 ms becomes 0 and is dropped by report.
                    long durationSeconds = durationMillis / 1000;
                    ForegroundTimeTracker.this.report(activity, durationSeconds, lastActivityName);
                    lastActivityName = null;
                }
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
        };
    }

    /**
     * Later calls return the existing instance and ignore their arguments.
     */
    public static synchronized ForegroundTimeTracker getInstance(Context context, UsageReporter reporter) {
        if (instance == null) {
            instance = new ForegroundTimeTracker(context, reporter);
        }
        return instance;
    }


    /**
     * 设置单次前台时长的最大有效值（秒），超出此值的记录将被丢弃。
     * 仅接受大于 60 的值，默认为 3600 秒（1小时）。
     */
    public static void setMaxDurationSeconds(int max) {
        // Values of 60 or less are ignored without error, leaving the previous limit in place.
        if (max > 60) {
            ForegroundTimeTracker.maxDurationSeconds = max;
        }
    }

    /**
     * 注册 ActivityLifecycleCallbacks。
     */
    public void register() {
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 处理一次前台时长上报。
     * 通过 reporter 回调将结果交给上层处理。
     *
     * @param activity        当前 Activity
     * @param durationSeconds 前台停留时长（秒）
     * @param activityName    页面名称（如为空则尝试从 activity 获取类名）
     */
    private void report(Activity activity, long durationSeconds, String activityName) {
        // With the default limit of 3600, an interval of 61 s passes, while 0 s or 3,601 s returns
        // without calling the reporter.
        if (durationSeconds <= 0 || durationSeconds > maxDurationSeconds) {
            return;
        }

        // 确定 activity 标识：优先使用传入的 activityName，若为空则尝试从 activity 获取
        String key = activityName;
        if (TextUtils.isEmpty(key)) {
            if (activity != null) {
                // Fallback key is the activity's fully qualified class name taken from its
                // ComponentName.
                key = activity.getComponentName().getClassName();
                ActivityIdProvider idProvider = this.activityIdProvider;
                if (idProvider != null) {
                    int id = idProvider.getActivityId(activity);
                    // -9999 is the provider's "no ID" value, so the class name stays as the key;
                    // any other id replaces it as a string, e.g. 42 becomes "42".
                    if (id != -9999) {
                        key = String.valueOf(id);
                    }
                }
            } else {
                // With neither a name nor an activity there is nothing to key the entry by.
                return;
            }
        }
        // Catches an empty key from either source.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // 构造数据条目：格式 "1;时长;页面标识"
        ArrayList<String> entries = new ArrayList<>();
        // For a 61 s stay this yields "1;61;" followed by the key.
        entries.add("1;" + durationSeconds + ";" + key);

        // 通过回调交给上层处理
        reporter.onReport(265197, entries);
    }
}
