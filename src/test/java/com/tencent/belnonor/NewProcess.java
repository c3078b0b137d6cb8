package com.tencent.belnonor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;

import android.os.Environment;

import org.robolectric.annotation.Config;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each test starts the app as a new process on the same phone: Robolectric calls this before it
 * creates the application, in the one JVM that runs every test.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    /** The phone's storage stays at one path (the app keeps folders under it in static fields). */
    private static final Path STORAGE = Paths.get(System.getProperty("java.io.tmpdir"), "sdcard");

    @Override
    public void onSetupApplicationState() {
        // Emptied, as Robolectric gives each test empty storage.
        delete(STORAGE.toFile());
        STORAGE.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // Mounted, as a phone's is (Robolectric's reads as removed; paths built on it were "null").
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // No thread pools of the previous test: tasks it left waiting for good hold their
            // threads, and on a machine with few cores the next test's tasks would never start.
            setStatic("executor.BackgroundExecutor", "instance", null);
            setStatic("com.tencent.qqpim.thread.ThreadPoolManager", "instance", null);
            // Nor the background tasks it left queued or marked running, nor their listeners.
            setStatic("com.tencent.belnonor.apps.startreceiver.engine.TaskQueue", "instance", null);
            setStatic("app.taskcallback.TaskNotifier", "instance", null);
            // Nor the SMS checker it loaded with its phone's rules.
            setStatic("pelmelix.common.module.bumblebee.Bumblebee", "sInstance", null);
            // Nor its watch of the app in front (its thread ended with the process) and app lock.
            setStatic("app.defaults.TopAppMonitor", "instance", null);
            setStatic("com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic", "instance", null);
            // Nor its permission requests: its executor still waits for the answer of a request the
            // previous test left open, and would never take the next.
            setStatic("com.tencent.belnonor.permission.bridgerequest.BridgeRequestManager", "sInstance", null);
            // Nor its rubbish scan's findings, nor the time of its last throttled tap.
            setStatic("clean.RubbishCleaner", "instance", null);
            // Nor the uninstall list it loaded from the previous test's apps.
            setStatic("com.tencent.belnonor.apps.uninstall.UninstallAppCache", "instance", null);
            // Nor the game login it held for gift packages.
            setStatic("com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager", "instance", null);
            // Nor its download centre's tasks (one that failed in the previous test held back the
            // install of the next test's finished download), which a new process loads from its store.
            setStatic("com.tencent.belnonor.apps.obterel.download.DownloadCenter", "instance", null);
            // The scanner's list too: the data tab's file check took the previous test's rubbish
            // from it, and this test's rubbish scan emptied it before the card read its title.
            com.tencent.belnonor.filescanner.RubbishScanner.getRubbishFiles().clear();
            setStatic("app.ui.util.ClickThrottle", "lastCallTime", 0L);
            // Nor the file lists its scans kept (the data tab's file check reads them first).
            filecache.FileListCache.setRubbishFiles(null);
            filecache.FileListCache.setPendingFiles(null);
            filecache.FileListCache.setUnusedFiles(null);
            filecache.FileListCache.setRecentFiles(null);
            // Nor the counts of its phone's contacts (a count may be served again for 2 s).
            app.task.TaskManager.getInstance().clear();
            setStatic("app.contacts2.ContactCache", "instance", null);
            // Nor its event bus: the previous test's pages stay registered there (a new process has
            // none), and each of its file pages runs a scan of seconds on every cloud list reload,
            // on the thread that posts it (the shark callbacks: a later file upload waited behind).
            setStatic("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
            // Nor its page monitor, to which each test's start adds its page listener: every page
            // shown and hidden was reported (and its report services started) once per earlier test.
            setStatic("app.nordebex.NordeBex", "instance", null);
            // Nor the file provider's roots, the previous test's folders (each test has its own).
            setStatic("androidx.core.content.FileProvider", "sCache", new java.util.HashMap<>());
            // Nor its bindings to the app's background service (whose servers keep what they loaded).
            setStatic("service.manager.ServiceManager", "instance", null);
            setStatic("com.tencent.belnonor.service.background.BackgroundServiceClient", "instance", null);
            // Nor the transfer module's logic, Wi-Fi controller and saved Wi-Fi state of its last run.
            setStatic("com.tencent.transfer.logic.LogicFactory", "sInstance", null);
            setStatic("com.tencent.wifi.WifiController2", "instance", null);
            setStatic("com.tencent.transfer.ui.ChooseActivity", "wifiStateSaved", false);
            // Nor its cloud command channel, which keeps the first listener of each command (the
            // update check's answer went to the previous test's).
            setStatic("galrodor.server.GalroDorBusinessManager", "instance", null);
            // Nor its settings object, bound to the previous test's application (the new process
            // writes settings while it starts).
            setStatic("prefs.SharedPrefsSettings", "instance", null);
            // Nor the news page's mark that it loaded, which its news service waits on.
            setStatic("com.tencent.belnonor.flutter.service.news.LockHelper", "isLoaded", false);
            // Nor its call watch (see AppHost.privacyModulesAnew).
            setStatic("com.tencent.qqpim.apps.nummark.NewMarkHelper", "instance", null);
            // Nor its upload monitor, whose screen receiver was registered on the previous test's
            // application (the new process registers its own when it starts).
            setStatic("app.monitor3.UploadMonitor", "instance", null);
            // Nor the screen it measured (a test may name another screen): it is read afresh.
            for (String metric : new String[]{"screenWidth", "screenHeight", "realHeight", "densityDpi"}) {
                setStatic("common.display.ScreenUtil", metric, 0);
            }
            for (String metric : new String[]{"density", "widthScale", "scaledDensity"}) {
                setStatic("common.display.ScreenUtil", metric, 0f);
            }
            setStatic("common.display.ScreenUtil", "navigationBarHeight", -1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The app's server runs before the app's process starts (AppHost takes it).
        if (ConfigurationRegistry.get(Config.class).application().getName().equals(BelnoNorApplication.class.getName())) {
            AppHost.startServerBeforeApp();
        }
    }

    /** What a new process builds again: the singleton that the type keeps in its field instance. */
    public static void dropSingleton(Class<?> type) throws ReflectiveOperationException {
        setStatic(type.getName(), "instance", null);
    }

    private static void setStatic(String type, String name, Object value) throws ReflectiveOperationException {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
