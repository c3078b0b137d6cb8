package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocGuideActivity;
import com.tencent.belnonor.file.ui.fileconversion.vipdialog.FileConversionLimitVipDialog;
import com.tencent.belnonor.file.ui.wrapper.FilePageWrapperActivity;

import java.util.ArrayList;
import java.util.List;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The file tab's tools page lists its tools as labelled entries, and its image-to-document entry
 * opens that screen; the file conversion's membership offer has a title, a text and a close.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class FileToolsTest {

    @Test
    public void toolsAreLabelledAndImageToDocumentOpens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            AppHost.tap(clickable(find(home.getWindow().getDecorView(), "文件管理")));
            host.run(3000);
            host.click(R.id.type_four_entry, 2000);
            Activity tools = host.top();
            assertEquals(FilePageWrapperActivity.class, tools.getClass());
            List<Rect> rows = new ArrayList<>();
            for (String label : new String[]{"文件整理", "扫描文档", "图片转文档", "功能介绍", "Word工具", "Excel导入",
                    "PDF工具", "PDF转文本", "PDF转图片", "PPT工具"}) {
                View row = clickable(find(tools.getWindow().getDecorView(), label));
                int[] at = new int[2];
                row.getLocationInWindow(at);
                Rect rect = new Rect(at[0], at[1], at[0] + row.getWidth(), at[1] + row.getHeight());
                assertTrue(label, rect.height() > 0);
                for (Rect other : rows) {
                    assertFalse(label + " overlaps another entry", Rect.intersects(rect, other));
                }
                rows.add(rect);
            }
            AppHost.tap(clickable(find(tools.getWindow().getDecorView(), "图片转文档")));
            host.run(2000);
            assertTrue(host.history.toString(), host.history.contains(Image2DocGuideActivity.class.getName()));
        } finally {
            host.close();
        }
    }

    @Test
    public void conversionOfferHasTitleTextAndClose() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            ContactCloudSyncTest.logIn(host, ContactCloudSyncTest.openHome(host), "13800138062");
            ContactTools.openAllTools(host, 3000);
            AppHost.tap(clickable(find(host.top().getWindow().getDecorView(), "PDF转Word")));
            host.run(2000);
            host.click(com.tencent.belnonor.file.R.id.actionButton, 2000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(FileConversionLimitVipDialog.class, dialog.getClass());
            assertNotNull(find(dialog.getWindow().getDecorView(), "文件转换"));
            assertNotNull(find(dialog.getWindow().getDecorView(), "会员可无限次转换文件格式"));
            View close = dialog.findViewById(R.id.ivVipTipsClose);
            assertTrue(close.getWidth() > 0 && close.getHeight() > 0);
            AppHost.tap(close);
            host.run(500);
            assertFalse(dialog.isShowing());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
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
