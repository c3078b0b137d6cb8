package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Photo backup from the home screen, with the storage permissions granted: the backup button asks
 * whether to wait for Wi-Fi on a mobile network; downloading now starts the gallery app's
 * download, and a second tap pauses it, which the page shows as "continue".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class PhotoBackupTest {

    @Test
    public void backupStartsTheGalleryDownload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            clickText(home, "数据管理");
            host.run(1000);
            clickText(home, "照片备份");
            host.run(3000);
            Activity gallery = host.top();
            assertEquals(GalleryRcmdActivity.class, gallery.getClass());
            host.click(R.id.gallery_rcmd_btn, 3000);
            Dialog ask = ShadowDialog.getLatestDialog();
            // The download is prepared on a background thread, which then asks.
            for (int i = 0; i < 100 && !(ask.isShowing() && findText(ask.getWindow().getDecorView(), "当前为移动网络，是否等待WiFi再下载？") != null); i++) {
                Thread.sleep(100);
                host.run(250);
                ask = ShadowDialog.getLatestDialog();
            }
            assertTrue(ask.isShowing());
            assertNotNull(findText(ask.getWindow().getDecorView(), "当前为移动网络，是否等待WiFi再下载？"));
            clickText(ask.getWindow().getDecorView(), "立即下载");
            host.run(2000);
            while (host.top() != gallery) {
                host.top().finish();
                host.run(500);
            }
            // A second tap pauses the download, which runs on its own threads in real time.
            host.click(R.id.gallery_rcmd_btn_layout, 1000);
            for (int i = 0; i < 100 && findText(gallery.getWindow().getDecorView(), "继续下载") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(host.texts().toString(), findText(gallery.getWindow().getDecorView(), "继续下载"));
        } finally {
            host.close();
        }
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.top().onBackPressed();
            host.run(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    private static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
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
