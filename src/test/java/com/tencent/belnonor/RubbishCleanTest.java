package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.rubbishclean.ui.RubbishBottomView;
import com.tencent.belnonor.apps.rubbishclean.ui.RubbishCleanActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.synccontact.AppDetailInstallActivity;

import app.ui.util.MiuiJumpUtil;
import util.unit.SizeFormatter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 清理中心 > 垃圾清理: the scan finds the rubbish put on the phone's storage (a temporary file, an
 * installer package, an app's cache, an empty folder) and lists it on the result page; one-key
 * clean deletes it and leaves the user's own file. The deep-clean entry hands over to the clean
 * center, which offers the cleaning app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class RubbishCleanTest {

    @Test
    public void scanListsRubbishCleanDeletesItAndDeepCleanOffersTheApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        File tmp = write(new File(root, "Download/old.tmp"), 4096);
        File apk = write(new File(root, "Download/setup.apk"), 8192);
        File cache = write(new File(root, "Android/data/com.example.app/cache/img.bin"), 16384);
        File empty = new File(root, "Download/Empty");
        empty.mkdirs();
        File own = write(new File(root, "Download/report.pdf"), 1000);
        AppHost host = new AppHost();
        try {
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
            host.click(R.id.btn_rubbish_clean, 3000);
            assertEquals(RubbishCleanActivity.class, host.top().getClass());
            // The storage is scanned on a background thread; 28 KB of it is suggested.
            String size = SizeFormatter.format2(4096 + 8192 + 16384);
            for (int i = 0; i < 100 && !host.texts().contains("一键清理（" + size + "）"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("一键清理（" + size + "）"));
            host.click(R.id.rubbish_onekay_clean, 1000);
            for (int i = 0; i < 100 && (tmp.exists() || !host.texts().contains("清理完成，共释放" + size)); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("清理完成，共释放" + size));
            assertFalse(tmp.exists() || apk.exists() || cache.exists() || empty.exists());
            assertTrue(own.exists());
            click(host.top().getWindow().getDecorView(), "深度清理 释放更多空间");
            host.run(2000);
            assertEquals(AppDetailInstallActivity.class, host.top().getClass());
        } finally {
            for (File file : new File[]{tmp, apk, cache, empty, own}) {
                file.delete();
            }
            host.close();
        }
    }

    @Test
    public void rubbishUnderOneKbReadsAsZeroKb() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File tmp = write(new File(Environment.getExternalStorageDirectory(), "Download/small.tmp"), 500);
        AppHost host = new AppHost();
        try {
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
            host.click(R.id.btn_rubbish_clean, 3000);
            for (int i = 0; i < 100 && !host.texts().contains("一键清理（0K）"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("一键清理（0K）"));
        } finally {
            tmp.delete();
            host.close();
        }
    }

    /** The result list, given the sizes again (as after a rescan), shows the new size. */
    @Test
    public void resultListRefreshedShowsTheNewSize() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File tmp = write(new File(Environment.getExternalStorageDirectory(), "Download/old.tmp"), 4096);
        AppHost host = new AppHost();
        try {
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
            host.click(R.id.btn_rubbish_clean, 3000);
            String size = SizeFormatter.format2(4096);
            for (int i = 0; i < 100 && !host.texts().contains("一键清理（" + size + "）"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("一键清理（" + size + "）"));
            View button = host.top().findViewById(R.id.rubbish_onekay_clean);
            while (!(button instanceof RubbishBottomView)) {
                button = (View) button.getParent();
            }
            ((RubbishBottomView) button).updateRubbishInfo(8192, 8192);
            host.run(250);
            assertTrue(host.texts().toString(), host.texts().contains("一键清理（" + SizeFormatter.format2(8192) + "）"));
            assertFalse(host.texts().toString(), host.texts().contains("一键清理（" + size + "）"));
        } finally {
            tmp.delete();
            host.close();
        }
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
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
