package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.belnonor.apps.uninstall.UninstallAppListActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import app.ui.util.MiuiJumpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * 清理中心 > 软件卸载: with usage access the screen lists the installed user apps and a tap on a row
 * selects it for uninstalling; the server's rating of an app marks its row with a star.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SoftUninstallTest {

    @Test
    public void listsInstalledAppAndSelectsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(app.getPackageName()).setFirstTimeStamp(now - 86400000L)
                        .setLastTimeStamp(now - 1000).setLastTimeUsed(now - 2000).build());
        // 时钟 is an app the server's catalog doesn't have; the list asks for its rating first.
        for (String[] installed : new String[][] {{"com.example.clock", "时钟"}, {"com.example.diary", "日记"}}) {
            PackageInfo notes = new PackageInfo();
            notes.packageName = installed[0];
            notes.applicationInfo = new ApplicationInfo();
            notes.applicationInfo.packageName = notes.packageName;
            notes.applicationInfo.nonLocalizedLabel = installed[1];
            shadowOf(app.getPackageManager()).installPackage(notes);
            shadowOf(app.getPackageManager()).setApplicationIcon(notes.packageName, new ColorDrawable(0xff4a90d9));
            ComponentName main = new ComponentName(notes.packageName, notes.packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
        AppHost host = new AppHost();
        try {
            // The server rates the app: the list stars it.
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "apps.json").toPath(), ("[{\"name\":\"日记\",\"package\":\"com.example.diary\",\"version\":\"1.0\","
                    + "\"rating\":2,\"url\":\"http://apps.example/diary.apk\"}]").getBytes(StandardCharsets.UTF_8));
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
                host.back(1000);
            }
            Activity home = host.top();
            click(home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            click(home.getWindow().getDecorView(), "清理中心");
            host.run(2000);
            host.click(R.id.btn_soft_uninstall, 5000);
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
            for (int i = 0; i < 100 && star(list, "日记").getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(View.VISIBLE, star(list, "日记").getVisibility());
            assertEquals(View.GONE, star(list, "时钟").getVisibility());
            // Updating an app sends its removal flagged as replacing: the app stays in the list.
            Intent update = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.diary"));
            update.putExtra(Intent.EXTRA_REPLACING, true);
            app.sendBroadcast(update);
            host.run(500);
            assertNotNull(find(list.getWindow().getDecorView(), "共 2 款软件"));
            CheckBox check = list.findViewById(R.id.cb_uninstall_check);
            AppHost.tap((View) check.getParent());
            host.run(500);
            assertTrue(check.isChecked());
        } finally {
            host.close();
        }
    }

    private static View star(Activity list, String name) {
        return ((View) find(list.getWindow().getDecorView(), name).getParent()).findViewById(R.id.tv_app_star);
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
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
