package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.qqpimsecure.wechatclean.WechatCleanActivity;

import app.ui.util.MiuiJumpUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 清理中心 > 微信清理 with WeChat installed: the scan lists what it finds in WeChat's folders (its
 * log, chat pictures, a received file); one-key clean deletes what is suggested (the log) and
 * keeps the pictures and the received file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class WechatCleanTest {

    @Test
    public void scanListsWechatRubbishAndCleanDeletesTheSuggested() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        File microMsg = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
        File log = write(new File(microMsg, "xlog/MM_20261201.xlog"), 2048);
        File picture = write(new File(microMsg, "0123456789abcdef0123456789abcdef/image2/ab/cd/th_1.jpg"), 1024);
        File received = write(new File(microMsg, "Download/plan.pdf"), 512);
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
            host.click(R.id.btn_wechat_clean, 2000);
            assertEquals(WechatCleanActivity.class, host.top().getClass());
            // WeChat's folders are scanned on a background thread.
            for (int i = 0; i < 100 && !startsWith(host, "发现"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), startsWith(host, "运行日志"));
            assertTrue(host.texts().toString(), startsWith(host, "聊天图片"));
            assertTrue(host.texts().toString(), startsWith(host, "聊天文件"));
            click(host.top().getWindow().getDecorView(), "一键清理");
            for (int i = 0; i < 100 && !startsWith(host, "已清理"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), startsWith(host, "已清理"));
            assertFalse(log.exists());
            assertTrue(picture.exists() && received.exists());
        } finally {
            for (File file : new File[]{log, picture, received}) {
                file.delete();
            }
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

    private static boolean startsWith(AppHost host, String prefix) {
        for (String text : host.texts()) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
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
