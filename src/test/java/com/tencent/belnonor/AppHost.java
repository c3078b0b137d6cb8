package com.tencent.belnonor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import androidx.test.platform.app.InstrumentationRegistry;

import localserver.LocalServer;
import localserver.SyncServer;

import prefs.SharedPrefsSettings;

import app.contacts2.ContactCache;
import app.task.TaskManager;

import com.tencent.belnonor.common.software.AppListCache;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;

import doctor.logic.DoctorLogic;
import download.listener2.DownloadStateListener;
import download2.BigFileDownloadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageParser;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Does the host's part of a run under Robolectric and no more: starts the launcher activity that
 * the manifest names, opens each activity the app starts after it, hands finished activities'
 * results back to their callers, and lets the main looper run (delayed messages included).
 */
final class AppHost {

    private static final long STEP_MS = 250;
    private static final Set<String> BUSY_WAITS = Set.of("com.tencent.belnonor.ui.newsync.synclogic.SyncDispatcher$1",
            "com.tencent.transfer.apps.transfer.TransferProgressVirtual$VirtualProgressThread");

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
    /**
     * Whether a start honours the launch mode the manifest names (and the intent's CLEAR_TOP and
     * SINGLE_TOP): off, every start opens a new instance, as the tests written before it expect.
     */
    boolean launchModes;
    /**
     * Whether the services the app starts (and the jobs it schedules) are run, as a phone runs
     * them; off, they are only recorded, as the tests written before it expect.
     */
    boolean services;
    private int serviceStarts;
    /** The services running, by class: a phone starts one instance and hands it each later start. */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Whether each window opened is shown, as a phone's window manager shows it: Robolectric
     * leaves it hidden, so nothing is drawn and what plays only while shown (the app's animations)
     * never ends; off, as the tests written before it expect.
     */
    boolean windows;
    /**
     * Whether a package the app hands over to be installed goes to the system's package installer
     * (the user picks it over the app's own entry for package archives), which installs it on the
     * user's yes (answerSystem); off, as the tests written before it expect.
     */
    boolean installer;
    /** Every activity class that was shown, in order. */
    final List<String> history = new ArrayList<>();
    /** The intents the app started for other apps (the dialer, a browser), in order. */
    final List<Intent> outside = new ArrayList<>();
    /** The last of them started for a result (a gallery's pick, a photo), with its caller, until the other app answers. */
    private Shown waiting;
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
        // It gives the app no usage access until the user turns it on on the system's page (the op
        // at its default).
        usageAccess(AppOpsManager.MODE_DEFAULT);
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
        setStatic(com.tencent.belnonor.service.background.SoftBackupManager.class, "instance", null);
        setStatic(account.AccountInfo2.class, "instance", null);
        setStatic(com.tencent.belnonor.sdk.apps.account.AccountInfoImpl.class, "instance", null);
        setStatic(com.tencent.securedownload.sdk.util.PreferenceStore.class, "instance", null);
        // Nor the code countdown, whose ticks go to the previous test's looper, nor its last code's time.
        setStatic(com.tencent.belnonor.ui.account.VerifyCountdown.class, "instance", null);
        setStatic(app.security.SecurityProtectVerifyCodeModel.class, "lastVerifyTime", 0L);
        // Nor the folder of its cloud config files, taken from the previous test's phone (each has
        // its own files folder), nor the config file ids its requests asked for.
        setStatic(app.config.ConfigFileStorage.class, "storageDir", app.getFilesDir() + "/belnonor/config_file/");
        setStatic(configfile.pull.CloudConfigFileManager.class, "instance", null);
        // Nor the contact monitor's stores (its mirror of the phone's contacts, its log of those
        // deleted), which the process places once in the external files folder of the test that
        // loaded them.
        setStatic(contactcache.ContactMirrorStore.class, "dbPath", new File(app.getExternalFilesDir(""), "belnonor_contact_mirror.db").getPath());
        setStatic(contactcache.ContactLogStore.class, "dbPath", new File(app.getExternalFilesDir(""), "belnonor_contact_del.db").getPath());
        // Nor the pages and services an earlier run started that no one ran (a run without services,
        // or its threads after it ended): the host's Instrumentation keeps them, but they are not this run's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            System.out.println("[host] drops a page or service an earlier run started");
        }
        // Its download manager observes the system's downloads anew (the app registers the observer
        // once per process, with the listener DownloadCenter's class init gives it); Robolectric
        // drops the previous test's content observers.
        renewDownloads();
        // The phone's own stores, empty, at their system authorities (Robolectric has none).
        Robolectric.setupContentProvider(phonestore.ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(phonestore.TelephonyProvider.class, "sms;mms;mms-sms");
        Robolectric.setupContentProvider(phonestore.CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(phonestore.MediaProvider.class, "media");
        Robolectric.setupContentProvider(phonestore.IccProvider.class, "icc");
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // In native graphics a shown window draws its frames, as a phone's does (Robolectric draws
        // none before API 37, so the app's animations, which move as the window draws, never end).
        if (ShadowView.useRealGraphics()) {
            ShadowView.setUseRealDrawTraversals(true);
        }
        // The sync server's replacement; the app's sync engine finds it through its acclist file.
        SyncServer.start();
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        app.registerReceiver(mediaScanner, scan);
    }

    /** The system's media scanner: a file the app asks it to scan comes into the media store. */
    private final BroadcastReceiver mediaScanner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getData().getPath();
            Uri files = MediaStore.Files.getContentUri("external");
            try (Cursor known = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
                if (new File(path).isFile() && known != null && known.getCount() == 0) {
                    ContentValues file = new ContentValues();
                    file.put(MediaStore.MediaColumns.DATA, path);
                    context.getContentResolver().insert(files, file);
                }
            }
        }
    };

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

    /**
     * Starts the app again on the same phone, as after its process ended: the activities close,
     * what the process held in memory (the settings, the login, the sync keys) is read afresh,
     * and the launcher starts it; the phone's stores, files and servers stay.
     */
    Activity restart(long runMs) {
        for (Shown s : shown) {
            s.controller.get().finish();
        }
        follow();
        SharedPrefsSettings.reset();
        setStatic(account.AccountInfo2.class, "instance", null);
        setStatic(AppListCache.class, "instance", null);
        setStatic(com.tencent.belnonor.service.background.SoftBackupManager.class, "instance", null);
        account.login2.UserIdentityProcessor.getInstance().reset();
        setStatic(crypto.DynamicKey.class, "keyR1", null);
        setStatic(crypto.DynamicKey.class, "keyR2", null);
        setStatic(crypto.DynamicKey.class, "t3", null);
        // Nor the counts of the phone's contacts it kept (a count may be served again for 2 s).
        TaskManager.getInstance().clear();
        setStatic(ContactCache.class, "instance", null);
        return start(runMs);
    }

    /** Starts one entry of the app as its own launcher or its host app would, and lets it run for runMs. */
    Activity start(Intent entry, long runMs) {
        open(entry, null, -1);
        run(runMs);
        return top();
    }

    /**
     * Opens the app as an outside link does (a web page, a message): the app's belnonor://activity
     * link with its parameters (the page's name and extras), encoded as the app's links are.
     */
    Activity link(String params, long runMs) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://activity?p=" + JumpUriBuilder.encodeParam(params))), runMs);
    }

    /** The other app the user opened (the app's screens stay behind it), or null. */
    private String otherApp;

    /**
     * The user opens another app of the phone: the app's screen leaves the front (paused and
     * stopped, unless another app already covers it), and the phone's usage statistics name the
     * other app as the one used last.
     */
    void openOtherApp(String packageName, long runMs) {
        Shown top = shown.get(shown.size() - 1);
        if (top.resumed) {
            top.controller.pause();
        }
        if (top.started) {
            top.controller.stop();
        }
        top.resumed = false;
        top.started = false;
        otherApp = packageName;
        used(packageName);
        run(runMs);
    }

    /** When an app was last used: each use comes later than the one before, as a user's taps do. */
    private long lastUsed;

    /** The phone's usage statistics name the app as the one used last (the day's to the year's). */
    private void used(String packageName) {
        long now = lastUsed = Math.max(System.currentTimeMillis(), lastUsed + 1);
        ShadowUsageStatsManager usage = Shadow.extract(app.getSystemService(UsageStatsManager.class));
        // The app's monitor queries them from its own thread (ShadowPhoneUsageStats holds this lock).
        synchronized (usage) {
            for (int interval = UsageStatsManager.INTERVAL_DAILY; interval <= UsageStatsManager.INTERVAL_YEARLY; interval++) {
                usage.addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
            }
        }
    }

    /**
     * The system's dialog or page the app opened last (to change the default SMS app, the usage
     * access page, the package installer), until the user answers; the app's screen is paused behind it.
     */
    private Shown asked;

    /**
     * The user answers the system's dialog that the app opened, as the system does: yes makes the app
     * it names the default SMS app, on the usage access page turns the app's access on, or in the
     * package installer installs the package; the caller
     * gets the answer (the page sets none) and comes to the front again. The app may open it from a
     * background thread: the user waits until it is up.
     */
    void answerSystem(boolean yes, long runMs) throws InterruptedException {
        for (int i = 0; i < 120 && asked == null; i++) {
            Thread.sleep(100);
            run(250);
        }
        if (asked == null) {
            throw new IllegalStateException("no system dialog or page is up");
        }
        boolean usage = Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(asked.intent.getAction());
        if (yes && INSTALL_TYPE.equals(asked.intent.getType())) {
            install(asked.intent.getData());
        } else if (yes && usage) {
            usageAccess(AppOpsManager.MODE_ALLOWED);
            used("com.android.settings");
        } else if (yes) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(asked.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        }
        if (asked.requestCode >= 0 && asked.caller != null) {
            shadowOf(asked.caller).receiveResult(asked.intent, yes && !usage ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        asked = null;
        run(runMs);
    }

    /**
     * The other app that the app opened for a result (the gallery, the camera, a file picker) answers
     * once it is up: the caller, behind it until then, gets the answer (the intent as it was started,
     * resultCode, data) and comes to the front again.
     */
    void answerOutside(int resultCode, Intent data, long runMs) {
        follow();
        Shown answered = waiting;
        if (answered == null) {
            throw new IllegalStateException("no other app was opened for a result");
        }
        waiting = null;
        for (Shown s : shown) {
            if (s.controller.get() == answered.caller && s.resumed) {
                s.controller.pause();
                s.resumed = false;
            }
        }
        shadowOf(answered.caller).receiveResult(answered.intent, resultCode, data);
        run(runMs);
    }

    /** The type of an app's package (an .apk), which the system's package installer opens. */
    private static final String INSTALL_TYPE = "application/vnd.android.package-archive";

    /**
     * The system's package installer installs the package the app hands it, with the activities and
     * intent filters its manifest declares, at the copy it installs: the phone's package
     * manager has it from then on, and the system tells the apps (ACTION_PACKAGE_ADDED; over an
     * installed version, ACTION_PACKAGE_REMOVED and ACTION_PACKAGE_ADDED with EXTRA_REPLACING, then
     * ACTION_PACKAGE_REPLACED).
     */
    private void install(Uri apk) {
        File copy;
        try (InputStream in = app.getContentResolver().openInputStream(apk)) {
            copy = File.createTempFile("installer", ".apk", app.getCacheDir());
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("the installer cannot read " + apk, e);
        }
        PackageParser.Package info = ShadowPackageParser.callParsePackage(copy.toPath());
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = copy.getPath();
        boolean replacing = app.getPackageManager().getInstalledPackages(0).stream().anyMatch(p -> p.packageName.equals(info.packageName));
        shadowOf(app.getPackageManager()).addPackageInternal(info);
        Uri data = Uri.parse("package:" + info.packageName);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, data);
        if (replacing) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, data).putExtra(Intent.EXTRA_REPLACING, true));
            added.putExtra(Intent.EXTRA_REPLACING, true);
        }
        app.sendBroadcast(added);
        if (replacing) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, data));
        }
    }

    /** The app's usage access as the phone's app ops hold it (what ShadowPhoneUsageStats checks). */
    private void usageAccess(int mode) {
        ShadowAppOpsManager ops = Shadow.extract(app.getSystemService(AppOpsManager.class));
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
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
            background();
            follow();
        }
    }

    /**
     * On a phone the app's own threads keep time with its main one: each background looper runs
     * what is due (the page monitor's poll) before the clock moves on, however slow the machine
     * is, while it runs (2 s at most); one held in a wait, or ended, is not waited for.
     */
    private static void background() {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            CountDownLatch mark = new CountDownLatch(1);
            try {
                if (looper == Looper.getMainLooper() || shadowOf(looper).isIdle() || !runs(looper) || !new Handler(looper).post(mark::countDown)) {
                    continue;
                }
            } catch (NullPointerException e) {
                // A looper still being made (its thread in Looper.prepare) has nothing due yet.
                continue;
            }
            try {
                while (!mark.await(1, TimeUnit.MILLISECONDS) && runs(looper) && System.nanoTime() < end) {
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether the looper's thread runs (or waits for a core or a lock), or is woken for its next message. */
    private static boolean runs(Looper looper) {
        Thread.State state = looper.getThread().getState();
        return looper.getQueue().isPolling() || state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED;
    }

    /** Clicks the view with the given id on the top activity, then lets the app run for runMs. */
    void click(int viewId, long runMs) {
        View view = top().findViewById(viewId);
        if (view == null) {
            throw new IllegalStateException("no view " + viewId + " on " + top().getClass().getName());
        }
        tap(view);
        run(runMs);
    }

    /** The user presses the phone's back key on the page on top, then lets the app run for runMs. */
    void back(long runMs) {
        Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(runMs);
    }

    /**
     * Taps the view as a finger does: only one that is shown, enabled and inside its window as laid
     * out, at least 8 dp long (the host's graphics measure a text one pixel a character wide); a
     * scroll view around it first scrolls it in, as a user scrolls.
     */
    static boolean tap(View view) {
        return touch(view, 0);
    }

    /** Presses the view long as a finger does: touched as tap touches it, held past the long-press timeout. */
    static boolean longPress(View view) {
        return touch(view, android.view.ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static boolean touch(View view, long holdMs) {
        // The finger taps what the display shows: a page still to be laid out is, at the next frame,
        // and the window is drawn (what moves only while drawn, a pager turning to its page, has moved).
        View root = view.getRootView();
        if (root.isLayoutRequested()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888)));
        if (view.isShown() && inWindow(view).isEmpty()) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        }
        Rect seen = inWindow(view);
        float least = 8 * view.getResources().getDisplayMetrics().density;
        if (!view.isShown() || !view.isEnabled() || seen.isEmpty() || Math.max(seen.width(), seen.height()) < least) {
            throw new AssertionError("a finger cannot tap " + view + (view instanceof TextView ? " \"" + ((TextView) view).getText()
                    + "\"" : "") + ": shown " + view.isShown() + ", enabled " + view.isEnabled() + ", in the window at " + seen);
        }
        if (holdMs > 0 || !view.isClickable() && inList(view)) {
            // A view of a list's row that takes no clicks passes the finger's touch to the list
            // (its item click), as on a phone; a press held down is a touch the same way.
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // A finger held down stays while the display draws its frames.
            for (long t = 0; t < holdMs; t += 16) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            return root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        return view.performClick();
    }

    private static boolean inList(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AbsListView) {
                return true;
            }
        }
        return false;
    }

    /**
     * The web engine's part: the page's script in the WebView calls confirm(message), which a phone's
     * engine hands to the app's chrome client (the host runs no script); gives whether the app took it.
     */
    static boolean pageConfirm(WebView web, String message) {
        return shadowOf(web).getWebChromeClient().onJsConfirm(web, web.getUrl(), message, null);
    }

    /** The part of the view inside its window as laid out and scrolled (not as animated), or an empty rect. */
    private static Rect inWindow(View view) {
        Rect seen = new Rect(0, 0, view.getWidth(), view.getHeight());
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            seen.offset(child.getLeft() - parent.getScrollX(), child.getTop() - parent.getScrollY());
            if (!seen.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                return new Rect();
            }
        }
        return seen;
    }

    private void follow() {
        handOnReceivers();
        Intent service;
        while (services && (service = shadowOf(app).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            try {
                if (!running.containsKey(name)) {
                    running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
                }
                running.get(name).withIntent(service).startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("the app starts " + service.getComponent() + ", which is not in the build", e);
            }
        }
        // The system runs the jobs the app schedules once (a periodic one waits its period, hours).
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        for (JobInfo job : services ? jobs.getAllPendingJobs() : new ArrayList<JobInfo>()) {
            if (!job.isPeriodic()) {
                jobs.cancel(job.getId());
                try {
                    ServiceController<? extends JobService> run = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create();
                    run.get().onStartJob(null);
                    run.destroy();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("the app schedules " + job.getService() + ", which is not in the build", e);
                }
            }
        }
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
            // Pages close once what they started has come up (a pass that opens nothing).
            for (Shown s : new ArrayList<>(shown)) {
                if (started.isEmpty() && s.controller.get().isFinishing()) {
                    close(s);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        Shown last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        if (last != null && !last.resumed && otherApp == null && asked == null) {
            last.controller.restart().resume();
            last.resumed = true;
        }
    }

    private static void showWindow(Activity activity) {
        try {
            Method show = ViewRootImpl.class.getDeclaredMethod("handleAppVisibility", boolean.class);
            show.setAccessible(true);
            show.invoke(activity.getWindow().getDecorView().getViewRootImpl(), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void renewDownloads() {
        try {
            Field instance = BigFileDownloadManager.class.getDeclaredField("instance");
            Field listeners = BigFileDownloadManager.class.getDeclaredField("listeners");
            instance.setAccessible(true);
            listeners.setAccessible(true);
            Object old = instance.get(null);
            instance.set(null, null);
            for (DownloadStateListener listener : old == null ? new ArrayList<DownloadStateListener>() : (List<DownloadStateListener>) listeners.get(old)) {
                BigFileDownloadManager.getInstance().addListener(listener);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The modules that wait for the privacy consent (the call watch, the makers' push among them)
     * start again once it is given, as in a new process. The tests of this JVM share the flag that
     * starts them once: started in every test, they would put the app's process-ending crash
     * handler and its start-up pushes into every test; a test whose job rests on them asks first.
     * The phone's maker is told afresh too (the test may have made the phone another maker's).
     */
    static void privacyModulesAnew() {
        setStatic(com.tencent.qqpim.AppInitializer.class, "privacyInitialized", false);
        try {
            java.lang.reflect.Constructor<com.tencent.tmf.push.impl.ManuTypeDetector> detector =
                    com.tencent.tmf.push.impl.ManuTypeDetector.class.getDeclaredConstructor();
            detector.setAccessible(true);
            setStatic(Class.forName("com.tencent.tmf.push.impl.ManuTypeDetector$InstanceHolder"), "instance", detector.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sync map's folders, as the app resolved them when it first ran in this JVM: on a phone
     * each process resolves them again to the same folders, here each test's files folder is
     * another, so another phone's empty files leave them to be emptied too.
     */
    static List<File> syncMapFolders() {
        List<File> folders = new ArrayList<>();
        for (String name : new String[]{"externalMapDir", "internalMapDir"}) {
            try {
                Field field = app.sync.pack.MapModel.class.getDeclaredField(name);
                field.setAccessible(true);
                folders.add(new File((String) field.get(null)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return folders;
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
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(intent.getAction())
                || Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(intent.getAction()) || (installer && INSTALL_TYPE.equals(intent.getType()))) {
            System.out.println("[host] the system asks the user: " + intent);
            asked = new Shown(null, intent, caller, requestCode);
            Shown below = shown.isEmpty() ? null : shown.get(shown.size() - 1);
            if (below != null && below.resumed) {
                below.controller.pause();
                below.resumed = false;
            }
            return;
        }
        // An intent for another app's activity (named, or resolved to it) opens that app, not one of the app's pages.
        if (name == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("[host] not an activity of the app, not opened: " + intent);
                outside.add(intent);
                if (requestCode >= 0 && caller != null) {
                    waiting = new Shown(null, intent, caller, requestCode);
                }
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
        Shown open = launchModes ? reused(type, intent) : null;
        if (open != null) {
            history.add(name);
            System.out.println("[host] hands the intent to " + name);
            open.controller.newIntent(new Intent(intent));
            return;
        }
        Shown below = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        // A copy: the controller names the component in the intent it gets, and a result must find the
        // caller's request by the intent as it was started.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent));
        if (requestCode >= 0 && caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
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
                if (windows) {
                    showWindow(controller.get());
                }
            }
            s.started = true;
            s.resumed = true;
        }
        // The pages it covers stop once it shows (one that closes at once, a trampoline, covers none).
        for (Shown other : shown) {
            if (s.started && other != s && other.started && !other.controller.get().isFinishing()) {
                other.controller.stop();
            }
        }
    }

    /**
     * As the system does with an intent for an activity that is open: a singleTask one (or any,
     * with FLAG_ACTIVITY_CLEAR_TOP) closes those above it and takes the intent itself, a singleTop
     * one on top takes it; a standard one cleared from the top closes too, and a new one opens.
     * Gives the instance that takes the intent, or null when a new one opens.
     */
    private Shown reused(Class<? extends Activity> type, Intent intent) {
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (int i = shown.size() - 1; i >= 0; i--) {
            Shown s = shown.get(i);
            if (s.controller.get().getClass() != type || s.controller.get().isFinishing()) {
                continue;
            }
            boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (!clearTop) {
                return singleTop && i == shown.size() - 1 ? s : null;
            }
            for (Shown above : shown.subList(i + 1, shown.size())) {
                above.controller.get().finish();
            }
            if (mode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
                s.controller.get().finish();
                return null;
            }
            return s;
        }
        return null;
    }

    private void close(Shown s) {
        shown.remove(s);
        Activity activity = s.controller.get();
        System.out.println("[host] closes " + activity.getClass().getName());
        if (s.resumed) {
            s.controller.pause();
        }
        if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed()) {
            shadowOf(s.caller).receiveResult(s.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        // As on a phone, the page below comes back before the closing one stops: the app stays in
        // front (its background step, a login key refresh, would race the page's own requests).
        Shown below = null;
        for (Shown open : shown) {
            below = open.controller.get().isFinishing() ? below : open;
        }
        if (below != null && !below.resumed && otherApp == null && asked == null) {
            below.controller.restart().resume();
            below.resumed = true;
        }
        if (s.started) {
            s.controller.stop();
        }
        s.controller.destroy();
    }

    /**
     * Ends the run: the app's page monitor puts its own Instrumentation in the process's place,
     * and the host's teardown needs its own back.
     */
    void close() throws ReflectiveOperationException {
        // The process ends: its services end (an IntentService's thread with them), letting go of
        // the receivers they registered while the app's Instrumentation still holds them.
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        // The app's Instrumentation outlives the test: the receivers it holds (those handed on to it
        // and those the app registered) leave with the app.
        for (BroadcastReceiver receiver : shadowOf(app).getRegisteredReceivers().stream()
                .map(w -> w.broadcastReceiver).distinct().collect(Collectors.toList())) {
            app.unregisterReceiver(receiver);
        }
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object current = activityThread.getMethod("currentActivityThread").invoke(null);
        Field instrumentation = activityThread.getDeclaredField("mInstrumentation");
        instrumentation.setAccessible(true);
        // The phone keeps what the user granted: the grants held by the app's Instrumentation
        // stay with the host's, for the next start on this phone.
        Field grants = ShadowInstrumentation.class.getDeclaredField("grantedPermissionsMap");
        grants.setAccessible(true);
        Map<?, Set<String>> granted = new HashMap<>((Map<?, Set<String>>) grants.get(Shadow.extract(instrumentation.get(current))));
        instrumentation.set(current, InstrumentationRegistry.getInstrumentation());
        for (Set<String> permissions : granted.values()) {
            shadowOf(app).grantPermissions(permissions.toArray(new String[0]));
        }
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        // So do its threads. Two wait busily for what only its pages or its transfer would give
        // (the sync dispatcher for a ready sync page, the virtual progress for the transfer's end)
        // and would take a core from every later run in this JVM: they end here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (BUSY_WAITS.contains(frame.getClassName())) {
                    end(thread);
                    break;
                }
            }
        }
        server.stop();
    }

    /**
     * Ends a busy thread where it holds no lock of java.util.concurrent (the sync dispatcher polls a
     * PriorityBlockingQueue): ended inside one, it would leave the lock held for good, and the next
     * page to use that queue would wait forever. The thread is held still while its stack is read.
     */
    @SuppressWarnings("removal")
    private static void end(Thread thread) {
        for (int i = 0; i < 1000 && thread.isAlive(); i++) {
            thread.suspend();
            boolean inLock = false;
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (BUSY_WAITS.contains(frame.getClassName())) {
                    break;
                }
                inLock |= frame.getClassName().startsWith("java.util.concurrent.");
            }
            if (!inLock) {
                thread.stop();
            }
            thread.resume();
            if (!inLock) {
                return;
            }
            Thread.yield();
        }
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
        // As the display does, the next frame lays out what changed before it is drawn.
        if (decor.isLayoutRequested()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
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
