package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Local files picked in the file tab's list are deleted from the selection page's 删除 entry, after
 * the app's confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class LocalFileDeleteTest {

    @Test
    public void twoPickedFilesAreDeletedAfterConfirmation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"plan.docx", "budget.pdf"}) {
            File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[2048]);
            }
            files.add(file);
        }
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            AppHost.tap(clickable(find(home.getWindow().getDecorView(), "文件管理")));
            host.run(3000);
            host.click(R.id.search_icon, 2000);
            // The files are scanned on their own threads in real time.
            for (int i = 0; i < 100 && !host.texts().contains("共2个文件"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("共2个文件"));
            // Picking the first file opens the selection page; the second is picked there.
            AppHost.tap(byId(host.top().getWindow().getDecorView(), R.id.file_checkbox).get(0));
            host.run(1000);
            List<View> boxes = byId(host.top().getWindow().getDecorView(), R.id.file_checkbox);
            assertEquals(2, boxes.size());
            AppHost.tap(boxes.get(1));
            host.run(500);
            assertNotNull(host.texts().toString(), find(host.top().getWindow().getDecorView(), "已选择 2 项"));
            AppHost.tap(clickable(find(host.top().getWindow().getDecorView(), "删除")));
            host.run(500);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            AppHost.tap(clickable(find(confirm.getWindow().getDecorView(), "确定删除")));
            for (int i = 0; i < 100 && (files.get(0).exists() || files.get(1).exists()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertFalse(files.get(0).exists());
            assertFalse(files.get(1).exists());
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
            host.back(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    private static List<View> byId(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getId() == id) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(byId(((ViewGroup) view).getChildAt(i), id));
                }
            }
        }
        return found;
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
