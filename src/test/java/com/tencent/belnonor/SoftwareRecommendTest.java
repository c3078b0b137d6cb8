package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelUpdateActivity;
import com.tencent.belnonor.apps.obterel.install.ui.InstallDialogActivity;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * 软件管理 › 软件更新 on the local replacement of the app's server: the phone's app that the server
 * has a newer version of is listed as an update, and the other apps the server publishes as
 * recommendations below it, each with the size the server gives; two updates and a recommended
 * app started together, and another from its detail page, download from the server and each goes
 * to the phone's installer with its own package, which installs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SoftwareRecommendTest {

    @Test
    public void updatesAndRecommendationsComeFromTheServer() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        // An app the user installed, an older version of one the server has.
        PackageInfo ledger = new PackageInfo();
        ledger.packageName = "com.example.ledger";
        ledger.versionName = "1.0";
        ledger.versionCode = 10;
        ledger.applicationInfo = new ApplicationInfo();
        ledger.applicationInfo.packageName = ledger.packageName;
        ledger.applicationInfo.nonLocalizedLabel = "记账本";
        ledger.applicationInfo.sourceDir = "/data/app/ledger.apk";
        ledger.applicationInfo.publicSourceDir = ledger.applicationInfo.sourceDir;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(ledger);
        packages.setApplicationIcon(ledger.packageName, new ColorDrawable(0xff336699));
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.versionName = "3.0";
        maps.versionCode = 30;
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        maps.applicationInfo.nonLocalizedLabel = "地图";
        maps.applicationInfo.sourceDir = "/data/app/maps.apk";
        maps.applicationInfo.publicSourceDir = maps.applicationInfo.sourceDir;
        packages.installPackage(maps);
        // Room on the phone's storage for the downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppHost host = new AppHost();
        try {
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            // The installers on the server, where the store's entries point.
            File apks = new File(host.server.getDataDir(), "apks");
            apks.mkdirs();
            ContactTools.apk(new File(apks, "ledger.apk"), "com.example.ledger", 21, "2.1", 3145728);
            ContactTools.apk(new File(apks, "notes.apk"), "com.example.notes", 15, "1.5", 1048576);
            ContactTools.apk(new File(apks, "maps.apk"), "com.example.maps", 35, "3.5", 2097152);
            ContactTools.apk(new File(apks, "weather.apk"), "com.example.weather", 50, "5.0", 4194304);
            try (FileOutputStream out = new FileOutputStream(new File(apks, "notes.png"))) {
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String url = "http://" + host.server.getAddress() + "/apks/";
            Files.write(new File(store, "apps.json").toPath(), ("["
                    + "{\"name\":\"记账本\",\"package\":\"com.example.ledger\",\"version\":\"2.1\",\"versionCode\":21,\"size\":3145728,\"icon\":\"" + url + "notes.png\",\"url\":\"" + url + "ledger.apk\"},"
                    + "{\"name\":\"地图\",\"package\":\"com.example.maps\",\"version\":\"3.5\",\"versionCode\":35,\"size\":2097152,\"icon\":\"" + url + "notes.png\",\"url\":\"" + url + "maps.apk\"},"
                    + "{\"name\":\"天气通\",\"package\":\"com.example.weather\",\"version\":\"5.0\",\"versionCode\":50,\"size\":4194304,\"icon\":\"" + url + "notes.png\",\"url\":\"" + url + "weather.apk\"},"
                    + "{\"name\":\"便签\",\"package\":\"com.example.notes\",\"version\":\"1.5\",\"versionCode\":15,\"updated\":\"2024-05-20\",\"size\":1048576,\"summary\":\"随手记\",\"icon\":\"" + url + "notes.png\",\"url\":\"" + url + "notes.apk\"}]")
                    .getBytes(StandardCharsets.UTF_8));
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138036");
            host.click(R.id.sync_software_block, 4000);
            assertEquals(SoftwareBoxActivityV3.class, host.top().getClass());
            View update = host.top().findViewById(R.id.tv_obterel_section_update_button);
            assertEquals("更新", String.valueOf(((TextView) update).getText()));
            while (!update.hasOnClickListeners()) {
                update = (View) update.getParent();
            }
            AppHost.tap(update);
            host.run(1000);
            Activity page = host.top();
            assertEquals(ObterelUpdateActivity.class, page.getClass());
            // Each app shows by its name: the phone's for the updates, the server's for the others.
            for (int i = 0; i < 100 && findText(page.getWindow().getDecorView(), "天气通") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(findText(page.getWindow().getDecorView(), "记账本"));
            assertNotNull(findText(page.getWindow().getDecorView(), "便签"));
            assertTrue(host.texts().toString(), host.texts().indexOf("记账本") < host.texts().indexOf("便签"));
            // The sizes the server gives: the recommendations' rows, and the update's off Wi-Fi.
            assertTrue(host.texts().toString(), host.texts().containsAll(List.of("1.0MB", "4.0MB")));
            // An update's and a recommended app's detail pages, opened and left, leave their
            // rows' buttons working: both are started from their rows below.
            for (String name : List.of("地图", "天气通")) {
                Thread.sleep(250);
                ContactTools.clickText(host, page.getWindow().getDecorView(), name);
                host.run(1000);
                ContactTools.waitUntil(host, () -> !ShadowDialog.getLatestDialog().isShowing());
                assertEquals(ObterelSoftwareDetailActivity.class, host.top().getClass());
                host.back(1000);
            }
            // An update's row opens the app's detail page, which gets the app from the server (its
            // 请稍候… goes) and shows the app's name and, at 包名, its package; its update starts there.
            Thread.sleep(250);
            ContactTools.clickText(host, page.getWindow().getDecorView(), "记账本");
            host.run(1000);
            ContactTools.waitUntil(host, () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(ObterelSoftwareDetailActivity.class, host.top().getClass());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("记账本", String.valueOf(((TextView) host.top().findViewById(R.id.tv_soft_name)).getText()));
            assertTrue(host.texts().toString(), host.texts().contains("包名：com.example.ledger"));
            host.click(R.id.app_install_downloadbutton, 2000);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即下载（3.0MB）");
            host.back(1000);
            // Both updates and a recommended app, started one after another; the user leaves the
            // guide to automatic installs and the installers handed on as each download ends.
            host.installer = true;
            String[][] started = {{"com.example.ledger", "立即下载（3.0MB）", "2.1", "记账本"},
                    {"com.example.maps", "立即下载（2.0MB）", "3.5", "地图"}, {"com.example.weather", "立即下载（4.0MB）", "5.0", "天气通"}};
            String prompt = "";
            for (String[] app : started) {
                if (app[0].endsWith("ledger")) continue;
                prompt = toPage(host, page, prompt);
                Thread.sleep(250);
                ContactTools.clickText(host, (View) findText(page.getWindow().getDecorView(), app[3]).getParent(), app[0].endsWith("weather") ? "下载" : "更新");
                host.run(1000);
                ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), app[1]);
                host.run(2000);
            }
            for (int i = 0; i < 80 && Collections.frequency(host.texts(), "安装") < 3; i++) {
                Thread.sleep(100);
                prompt = toPage(host, page, prompt);
                host.run(250);
            }
            toPage(host, page, prompt);
            // The download centre (传输列表 › 软件) lists each of the three as one the user started.
            assertEquals(3, DownloadCenter.getInstance().getVisibleTasks().size());
            // Each row's 安装 hands the phone's installer its own package: on the user's yes the
            // phone has it at the version the server publishes.
            for (String[] app : started) {
                Thread.sleep(250);
                ContactTools.clickText(host, (View) findText(page.getWindow().getDecorView(), app[3]).getParent(), "安装");
                host.answerSystem(true, 1000);
                assertEquals(app[0], app[2], RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(app[0], 0).versionName);
                while (host.top() != page) {
                    host.back(1000);
                }
            }
            // A recommended app's row (first in the grid now that weather, above it, has left)
            // opens its detail page, which downloads it from the server.
            ContactTools.clickText(host, page.getWindow().getDecorView(), "便签");
            host.run(2000);
            assertEquals(ObterelSoftwareDetailActivity.class, host.top().getClass());
            // The page gets what it asks the server for: its 请稍候… goes.
            ContactTools.waitUntil(host, () -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Its icon slot shows the icon the server gives (it was handed the app's summary).
            ImageView logo = host.top().findViewById(R.id.iv_logo);
            ContactTools.waitUntil(host, () -> logo.getDrawable() != null);
            assertNotNull(logo.getDrawable());
            // The page reads the version the server gives (not its download address).
            assertTrue(host.texts().toString(), host.texts().contains("版本：1.5"));
            assertEquals(host.texts().toString(), 1, Collections.frequency(host.texts(), "隐私政策"));
            // Its update time and package too (both showed the download address).
            assertTrue(host.texts().toString(), host.texts().containsAll(List.of("更新时间：2024-05-20", "包名：com.example.notes")));
            host.click(R.id.app_install_downloadbutton, 2000);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即下载（1.0MB）");
            host.answerSystem(true, 1000);
            assertEquals("1.5", RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.notes", 0).versionName);
            while (host.top() != home) {
                host.back(1000);
            }
            // A link by package alone opens the app's page, named as the server names it.
            host.link("activityname=softdetails&PACKAGENAME=com.example.notes", 2000);
            ContactTools.waitUntil(host, () -> !ShadowDialog.getLatestDialog().isShowing() && host.top() instanceof ObterelSoftwareDetailActivity);
            assertEquals("便签", String.valueOf(((TextView) host.top().findViewById(R.id.tv_soft_name)).getText()));
            assertTrue(host.texts().toString(), host.texts().contains("包名：com.example.notes"));
            host.back(1000);
            // The box, opened again (it reads its blocks as it opens), finds no update left: the
            // phone has both at the versions the server publishes.
            host.click(R.id.sync_software_block, 4000);
            ContactTools.waitUntil(host, () -> host.top().findViewById(R.id.obterel_section_update_desc) != null);
            assertEquals("所有软件都已是最新版本", String.valueOf(((TextView) host.top().findViewById(R.id.obterel_section_update_desc)).getText()));
            // Its update list, opened from there, says so too (it was blank).
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "所有软件都已是最新版本");
            ContactTools.waitUntil(host, () -> host.top() instanceof ObterelUpdateActivity && findText(host.top().getWindow().getDecorView(), "所有软件都已是最新版本") != null);
            View latest = findText(host.top().getWindow().getDecorView(), "所有软件都已是最新版本");
            assertTrue(host.texts().toString(), latest != null && latest.getHeight() > 0);
            // The app, started again, lists the phone's apps for the box (the installed ones too):
            // every block comes in and its 加载中 goes.
            host.restart(5000);
            host.click(R.id.sync_software_block, 4000);
            ContactTools.waitUntil(host, () -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** Back to the page past the app's pages above it and the system's installer; gives the last install prompt read. */
    private static String toPage(AppHost host, Activity page, String prompt) throws InterruptedException {
        while (host.top() != page || !page.isResumed()) {
            if (host.top() != page) {
                prompt = host.top() instanceof InstallDialogActivity ? host.texts().get(0) : prompt;
                if (host.top() instanceof InstallDialogActivity) {
                    // One icon slot per app the prompt names.
                    ViewGroup slots = (ViewGroup) host.top().findViewById(R.id.waiting_install_img1).getParent();
                    int shown = 0;
                    for (int i = 0; i < slots.getChildCount(); i++) {
                        shown += slots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
                    }
                    assertEquals(prompt, prompt.contains(" 款") ? Integer.parseInt(prompt.replaceAll(".* 等 (\\d+) 款.*", "$1")) : 1, shown);
                }
                host.back(1000);
            } else {
                host.answerSystem(false, 500);
            }
        }
        return prompt;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
