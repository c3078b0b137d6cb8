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

import androidx.recyclerview.widget.RecyclerView;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Local files picked in the file tab's list, each by the check box of the row that shows its name,
 * are deleted from the selection page's 删除 entry, after the app's confirmation; the file not
 * picked stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class LocalFileDeleteTest {

    @Test
    public void twoPickedFilesAreDeletedAfterConfirmation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"plan.docx", "budget.pdf", "sheet.xlsx"}) {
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
            for (int i = 0; i < 100 && !host.texts().contains("共3个文件"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("共3个文件"));
            // Picking a file opens the selection page; another is picked there.
            AppHost.tap(rowCheckBox(host.top().getWindow().getDecorView(), "budget.pdf"));
            host.run(1000);
            AppHost.tap(rowCheckBox(host.top().getWindow().getDecorView(), "plan.docx"));
            host.run(500);
            assertNotNull(host.texts().toString(), find(host.top().getWindow().getDecorView(), "已选择 2 项"));
            host.screenshot(new File("target/files/local-selection.png"));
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
            assertTrue(files.get(2).exists());
        } finally {
            files.get(2).delete();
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

    /** The check box of the list row that shows the name. */
    private static View rowCheckBox(View root, String name) {
        View row = find(root, name);
        assertNotNull(name, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.file_checkbox);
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
