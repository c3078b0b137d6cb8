package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.cleancenter.CleanCenterActivity;
import com.tencent.belnonor.apps.rubbishclean.ui.RubbishCleanActivity;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.apps.uninstall.UninstallAppListActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * 清理中心: its four entries are labelled rows of their own, each opening what the code starts; the
 * uninstall list it opens keeps the apps still installed after one is removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class CleanCenterTest {

    @Test
    public void entriesAreLabelledRowsThatOpenTheirPages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity center = openCleanCenter(host);
            String[] labels = {"垃圾清理", "微信清理", "短信清理", "软件卸载"};
            List<Rect> rows = new ArrayList<>();
            for (String label : labels) {
                View row = clickable(find(center.getWindow().getDecorView(), label));
                Rect rect = new Rect();
                assertTrue(label, row.getGlobalVisibleRect(rect) && rect.height() > 0);
                for (Rect other : rows) {
                    assertFalse(label + " overlaps another entry", Rect.intersects(rect, other));
                }
                rows.add(rect);
            }
            // WeChat cleaning goes to the cleaning SDK (not on this phone) and clears the entry's
            // new-feature dot, which the page reads again when it shows next.
            assertEquals(View.VISIBLE, center.findViewById(R.id.iv_wechat_clean_reddot).getVisibility());
            AppHost.tap(clickable(find(center.getWindow().getDecorView(), "微信清理")));
            host.run(1000);
            AppHost.tap(clickable(find(center.getWindow().getDecorView(), "垃圾清理")));
            host.run(2000);
            assertEquals(RubbishCleanActivity.class, host.top().getClass());
            back(host, center);
            assertEquals(View.GONE, center.findViewById(R.id.iv_wechat_clean_reddot).getVisibility());
            AppHost.tap(clickable(find(center.getWindow().getDecorView(), "短信清理")));
            host.run(2000);
            assertEquals(SmsCleanupFragmentActivity.class, host.top().getClass());
            back(host, center);
            AppHost.tap(clickable(find(center.getWindow().getDecorView(), "软件卸载")));
            host.run(2000);
            assertEquals(UninstallAppListActivity.class, host.top().getClass());
        } finally {
            host.close();
        }
    }

    @Test
    public void uninstallListKeepsTheAppStillInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(app.getPackageName()).setFirstTimeStamp(now - 86400000L)
                        .setLastTimeStamp(now - 1000).setLastTimeUsed(now - 2000).build());
        install(app, "com.example.notes");
        install(app, "com.example.maps");
        AppHost host = new AppHost();
        try {
            // The store rates one of the apps, so its star shows once the list has the server's ratings.
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "apps.json").toPath(), "[{\"package\":\"com.example.maps\",\"rating\":1}]".getBytes(StandardCharsets.UTF_8));
            Activity center = openCleanCenter(host);
            AppHost.tap(clickable(find(center.getWindow().getDecorView(), "软件卸载")));
            host.run(5000);
            Activity list = host.top();
            assertEquals(UninstallAppListActivity.class, list.getClass());
            // The list needs usage access: the page says so and opens the system's page, where the user allows it.
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
            host.run(1000);
            host.answerSystem(true, 1000);
            // The app list loads on a background thread.
            for (int i = 0; i < 100 && find(list.getWindow().getDecorView(), "共 2 款软件") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(find(list.getWindow().getDecorView(), "共 2 款软件"));
            // The ratings come after the list (each of its two loads asks for them): the user waits for
            // the star; a reply that came after the removal would bring the removed app back.
            RecyclerView apps = list.findViewById(R.id.rv_package_list);
            for (int i = 0; i < 100 && !starShown(apps); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(starShown(apps));
            host.run(1000);
            // The system removes one of the two apps and tells the apps so.
            shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
            host.run(1000);
            assertEquals(View.VISIBLE, apps.getVisibility());
            // The header row and the app still installed.
            assertEquals(2, apps.getAdapter().getItemCount());
        } finally {
            host.close();
        }
    }

    private static boolean starShown(RecyclerView apps) {
        for (int i = 0; i < apps.getChildCount(); i++) {
            View star = apps.getChildAt(i).findViewById(R.id.tv_app_star);
            if (star != null && star.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static Activity openCleanCenter(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
            host.back(1000);
        }
        Activity home = host.top();
        AppHost.tap(clickable(find(home.getWindow().getDecorView(), "数据管理")));
        host.run(1000);
        AppHost.tap(clickable(find(home.getWindow().getDecorView(), "清理中心")));
        host.run(2000);
        assertEquals(CleanCenterActivity.class, host.top().getClass());
        return host.top();
    }

    private static void back(AppHost host, Activity to) {
        while (host.top() != to) {
            host.back(500);
        }
    }

    private static View clickable(View view) {
        assertNotNull(view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
