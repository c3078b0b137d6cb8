package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.tencent.belnonor.file.ui.cloud.CloudFileListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A cloud folder made inside a folder: on the folder's page, 新建文件夹 creates it under the folder
 * on the server (cmd 7195), opens it on its own page, and the folder's page lists it with the
 * day the server made it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class CloudFolderTest {

    @Test
    public void folderMadeInAFolderIsListedThereWithItsDay() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138049");
            clickText(host.top().getWindow().getDecorView(), "文件管理");
            host.run(2000);
            clickText(host.top().getWindow().getDecorView(), "云端");
            host.run(2000);
            host.click(R.id.addIcon, 1000);
            newFolder(host, "报告");
            ContactTools.waitUntil(host, () -> host.top() instanceof CloudFileListActivity);
            Activity folder = host.top();
            assertEquals(CloudFileListActivity.class, folder.getClass());
            // The empty folder's own add button offers a new folder inside it.
            host.click(R.id.bK, 1000);
            newFolder(host, "季度");
            ContactTools.waitUntil(host, () -> host.top() != folder && host.top() instanceof CloudFileListActivity);
            assertEquals(CloudFileListActivity.class, host.top().getClass());
            host.back(1000);
            assertEquals(folder, host.top());
            String day = "0项目  " + new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
            ContactTools.waitUntil(host, () -> ContactTools.findText(folder.getWindow().getDecorView(), day) != null);
            assertNotNull(host.texts().toString(), ContactTools.findText(folder.getWindow().getDecorView(), "季度"));
            assertNotNull(host.texts().toString(), ContactTools.findText(folder.getWindow().getDecorView(), day));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The add sheet's 新建文件夹, the name typed into the input dialog, then 确定. */
    private static void newFolder(AppHost host, String name) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新建文件夹");
        host.run(1000);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputText)).setText(name);
        clickText(input.getWindow().getDecorView(), "确定");
        host.run(1000);
    }

    /** Taps the text where a user sees it: the view that takes the tap for it (a tab takes it itself). */
    private static void clickText(View root, String text) {
        View view = ContactTools.findText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }
}
