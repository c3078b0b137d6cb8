package com.tencent.belnonor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import localserver.LocalServer;
import localserver.SyncServer;

import prefs.SharedPrefsSettings;

import com.tencent.belnonor.common.software.AppListCache;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;

import doctor.logic.DoctorLogic;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Does the host's part of a run under Robolectric and no more: starts the launcher activity that
 * the manifest names, opens each activity the app starts after it, hands finished activities'
 * results back to their callers, and lets the main looper run (delayed messages included).
 */
final class AppHost {

    private static final long STEP_MS = 250;

    /** A live activity, with the activity that started it for a result. */
    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;
        final int requestCode;
        boolean started;
        boolean resumed;

        Shown(ActivityController<? extends Activity> controller, Intent intent, Activity caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** Any activity of the run: its shadow reads the app's started activities. */
    private Activity first;
    private final List<Shown> shown = new ArrayList<>();
    /** The app puts a process-ending crash handler in place; this JVM's own comes back at close. */
    private final Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();
    /** Whether the receivers were handed on to the app's own Instrumentation. */
    private boolean receiversHandedOn;
    private final List<BroadcastReceiver> handedOn = new ArrayList<>();
    /** Every activity class that was shown, in order. */
    final List<String> history = new ArrayList<>();
    /** The local replacement of the app's server, started before the app: it points the app at itself. */
    final LocalServer server = startServer();

    /**
     * Frames come every 16 ms of the clock that run() moves on, as from a display, so endless
     * animations do not hold the looper.
     */
    AppHost() {
        // A launch reads the settings afresh, as a new process does; the settings singleton
        // would otherwise keep the previous run's values in this test JVM.
        SharedPrefsSettings.reset();
        // A phone has a default SMS app (Robolectric's has none, which the app reads as itself).
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        // A new process has no phone check running (the previous test's check may have had its
        // end message dropped with that test's looper, which would leave it running for good) and
        // no contact permission result cached from the previous test's phone.
        setStatic(DoctorLogic.class, "instance", null);
        setStatic(ContactPermissionCheckUtil.class, "isContactDeny", false);
        setStatic(ContactPermissionCheckUtil.class, "canRead", true);
        setStatic(ContactPermissionCheckUtil.class, "canWrite", true);
        setStatic(ContactPermissionCheckUtil.class, "canDelete", true);
        // Nor the app list that the previous test's phone cached, nor its login in memory.
        setStatic(AppListCache.class, "instance", null);
        setStatic(account.AccountInfo2.class, "instance", null);
        // The phone's own stores, empty, at their system authorities (Robolectric has none).
        Robolectric.setupContentProvider(phonestore.ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(phonestore.TelephonyProvider.class, "sms;mms;mms-sms");
        Robolectric.setupContentProvider(phonestore.CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(phonestore.MediaProvider.class, "media");
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The sync server's replacement; the app's sync engine finds it through its acclist file.
        SyncServer.start();
    }

    /** Starts the app the way a launcher does and lets it run for runMs. */
    Activity start(long runMs) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        open(launch, null, -1);
        run(runMs);
        return top();
    }

    /** The activity on top, or null when none is left. */
    Activity top() {
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).controller.get();
    }

    /** Whether an activity of the given class is open and not finishing. */
    boolean isShowing(String name) {
        for (Shown s : shown) {
            Activity activity = s.controller.get();
            if (activity.getClass().getName().equals(name) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** Lets the app run for ms of clock time, following the activities it starts and finishes. */
    void run(long ms) {
        for (long t = 0; t <= ms; t += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            follow();
        }
    }

    /** Clicks the view with the given id on the top activity, then lets the app run for runMs. */
    void click(int viewId, long runMs) {
        View view = top().findViewById(viewId);
        if (view == null) {
            throw new IllegalStateException("no view " + viewId + " on " + top().getClass().getName());
        }
        view.performClick();
        run(runMs);
    }

    private void follow() {
        handOnReceivers();
        boolean changed = true;
        while (changed) {
            changed = false;
            // The shadow hands out the most recent start first; they open in the order started.
            List<IntentForResult> started = new ArrayList<>();
            IntentForResult next;
            while ((next = shadowOf(first).getNextStartedActivityForResult()) != null) {
                started.add(0, next);
            }
            Activity caller = top();
            for (IntentForResult start : started) {
                open(start.intent, caller, start.requestCode);
                changed = true;
            }
            for (Shown s : new ArrayList<>(shown)) {
                if (s.controller.get().isFinishing()) {
                    close(s);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        Shown last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        if (last != null && !last.resumed) {
            last.controller.restart().resume();
            last.resumed = true;
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * On a phone a broadcast reaches every receiver of the process. Here it goes through the
     * shadow of the process's Instrumentation, which the app's page monitor replaces with its own:
     * the receivers registered before that (the manifest's among them) are handed on to it.
     */
    private void handOnReceivers() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object current = activityThread.getMethod("currentActivityThread").invoke(null);
            Field field = activityThread.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Object now = field.get(current);
            if (receiversHandedOn || now == InstrumentationRegistry.getInstrumentation()) {
                return;
            }
            receiversHandedOn = true;
            field.set(current, InstrumentationRegistry.getInstrumentation());
            List<ShadowApplication.Wrapper> before = shadowOf(app).getRegisteredReceivers();
            field.set(current, now);
            for (ShadowApplication.Wrapper receiver : before) {
                app.registerReceiver(receiver.broadcastReceiver, receiver.intentFilter, receiver.flags);
                handedOn.add(receiver.broadcastReceiver);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("[host] not an activity of the app, not opened: " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app starts " + name + ", which is not in the build", e);
        }
        Shown below = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        // A copy: the controller names the component in the intent it gets, and a result must find the
        // caller's request by the intent as it was started.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent));
        if (first == null) {
            first = controller.get();
        }
        Shown s = new Shown(controller, intent, caller, requestCode);
        shown.add(s);
        history.add(name);
        System.out.println("[host] opens " + name);
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            // The window is attached at the next frame; then it takes the focus.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (controller.get().getWindow().getDecorView().getViewRootImpl() != null) {
                controller.windowFocusChanged(true);
            }
            s.started = true;
            s.resumed = true;
        }
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private void close(Shown s) {
        shown.remove(s);
        Activity activity = s.controller.get();
        System.out.println("[host] closes " + activity.getClass().getName());
        if (s.resumed) {
            s.controller.pause();
        }
        if (s.started) {
            s.controller.stop();
        }
        s.controller.destroy();
        if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed()) {
            shadowOf(s.caller).receiveResult(s.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }

    /**
     * Ends the run: the app's page monitor puts its own Instrumentation in the process's place,
     * and the host's teardown needs its own back.
     */
    void close() throws ReflectiveOperationException {
        // The app's Instrumentation outlives the test: receivers handed on to it leave with the app.
        for (BroadcastReceiver receiver : handedOn) {
            app.unregisterReceiver(receiver);
        }
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object current = activityThread.getMethod("currentActivityThread").invoke(null);
        Field instrumentation = activityThread.getDeclaredField("mInstrumentation");
        instrumentation.setAccessible(true);
        instrumentation.set(current, InstrumentationRegistry.getInstrumentation());
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        server.stop();
    }

    /** The server started before the app's process (see NewProcess), until a host takes it. */
    private static LocalServer beforeApp;

    /**
     * The app's server is up before the app's process starts, as on a phone: the process asks it
     * for things at its start (the storage quotas). One a test left untaken is stopped.
     */
    static void startServerBeforeApp() {
        if (beforeApp != null) {
            beforeApp.stop();
            beforeApp = null;
        }
        beforeApp = startServer();
    }

    private static LocalServer startServer() {
        if (beforeApp != null) {
            LocalServer started = beforeApp;
            beforeApp = null;
            return started;
        }
        try {
            return LocalServer.start();
        } catch (IOException e) {
            throw new IllegalStateException("the local server does not start", e);
        }
    }

    /** The texts of the visible text views of the top activity, in layout order. */
    List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the top activity's window into a PNG file. */
    void screenshot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
