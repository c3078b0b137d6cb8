package app.tinker.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * Installs Tinker for the application delegate. The delegate is handed over first, then the crash
 * handler, the enabled switch and install run in that order (see BelnoNorApplicationLike).
 */
public class TinkerManager {
    private static final String TAG = "Tinker.TinkerManager";

    private static final String SP_NAME = "tinker_crash_protect";
    private static final String KEY_FAST_CRASH_COUNT = "fast_crash_count";
    // A crash this soon after the crash handler was installed counts as a start-up crash.
    private static final long FAST_CRASH_TIME_MS = 10 * 1000L;
    // After this many start-up crashes in a row with a patch loaded, the patch is cleaned.
    private static final int MAX_FAST_CRASH_COUNT = 3;

    private static ApplicationLike applicationLike;
    private static boolean tinkerEnabled = true;
    private static boolean installed = false;
    private static PatchCrashHandler crashHandler;

    public static void setApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    /**
     * Installs the handler once; it passes every crash on to the handler that was there before.
     */
    public static void installCrashHandler() {
        if (crashHandler != null) {
            return;
        }
        crashHandler = new PatchCrashHandler(Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static void setTinkerEnabled(boolean enabled) {
        tinkerEnabled = enabled;
    }

    /**
     * Installs Tinker once per process; does nothing while Tinker is switched off.
     */
    public static void install(ApplicationLike appLike) {
        if (installed) {
            Log.w(TAG, "install tinker, but has installed, ignore");
            return;
        }
        if (!tinkerEnabled) {
            Log.w(TAG, "install tinker, but tinker is disabled, ignore");
            return;
        }
        TinkerInstaller.install(appLike);
        installed = true;
    }

    /**
     * Counts crashes that happen right after start while a patch is loaded; at the limit the
     * patch is cleaned so the next start runs without it. A slower crash resets the count.
     */
    private static class PatchCrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previousHandler;
        private final long installTime;

        PatchCrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
            this.previousHandler = previousHandler;
            this.installTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e(TAG, "uncaughtException: " + Log.getStackTraceString(e));
            try {
                checkFastCrash();
            } catch (Throwable th) {
                Log.e(TAG, "checkFastCrash error: " + th);
            }
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            }
        }

        private void checkFastCrash() {
            if (applicationLike == null || applicationLike.getApplication() == null) {
                return;
            }
            Context context = applicationLike.getApplication();
            Tinker tinker = Tinker.with(context);
            if (!tinker.isTinkerLoaded()) {
                return;
            }
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (SystemClock.elapsedRealtime() - installTime > FAST_CRASH_TIME_MS) {
                sp.edit().putInt(KEY_FAST_CRASH_COUNT, 0).commit();
                return;
            }
            int count = sp.getInt(KEY_FAST_CRASH_COUNT, 0) + 1;
            if (count >= MAX_FAST_CRASH_COUNT) {
                Log.e(TAG, "fast crash " + count + " times with a patch loaded, clean patch");
                tinker.cleanPatch();
                count = 0;
            }
            sp.edit().putInt(KEY_FAST_CRASH_COUNT, count).commit();
        }
    }
}
