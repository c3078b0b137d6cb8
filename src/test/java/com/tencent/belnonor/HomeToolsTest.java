package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.birthdayremind.BirthdayScanActivity;
import com.tencent.belnonor.apps.cleancenter.CleanCenterActivity;
import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocGuideActivity;
import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupActivity;
import com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange.MainUI4PreviewContactChangeActivity;
import com.tencent.belnonor.apps.softlock.ui.SoftLockMainActivity;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.ui.ContactArrangementActivity;
import com.tencent.belnonor.ui.rcmtransfer.RcmTransferFragmentActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentGuideActivity;

import account.AccountInfo2;
import app.answerassistant.AnswerAssistantActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 数据管理 › 全部工具 on a phone's screen, signed in: the page scrolls to every block, and a tap on
 * each of its entries opens that tool's page; the back key comes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class HomeToolsTest {

    @Test
    public void everyEntryOfAllToolsOpensItsPage() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppHost host = new AppHost();
        try {
            ContactCloudSyncTest.logIn(host, ContactCloudSyncTest.openHome(host), "13800138071");
            ContactTools.openAllTools(host, 2000);
            Activity tools = host.top();
            Map<String, Class<?>> pages = new LinkedHashMap<>();
            pages.put("通讯录", ContactArrangementActivity.class);
            pages.put("找回联系人", TimemachineAndRecycleFragmentActivity.class);
            pages.put("高级同步", MainUI4PreviewContactChangeActivity.class);
            pages.put("导入联系人", ImportAndExportActivity.class);
            pages.put("接听助手", AnswerAssistantActivity.class);
            pages.put("接听小助手", CallIdentGuideActivity.class);
            pages.put("微信名片", BelnoNorWebViewActivity.class);
            pages.put("图片转文档", Image2DocGuideActivity.class);
            pages.put("照片备份", GalleryRcmdActivity.class);
            pages.put("清理中心", CleanCenterActivity.class);
            pages.put("应用锁", SoftLockMainActivity.class);
            pages.put("高级备份", AdvancedBackupActivity.class);
            pages.put("手机迁移", RcmTransferFragmentActivity.class);
            pages.put("云端数据", BeginScanActivity.class);
            pages.put("生日提醒", BirthdayScanActivity.class);
            pages.put("游戏", GameCenterActivity.class);
            for (String pdf : new String[]{"PDF转Word", "PDF转Excel", "PDF转PPT", "PDF转图片", "Word转PDF", "PPT转PDF", "Excel转PDF"}) {
                pages.put(pdf, FileConversionIntroduceActivity.class);
            }
            List<String> entries = new ArrayList<>();
            names(tools.getWindow().getDecorView(), entries);
            assertEquals(new ArrayList<>(pages.keySet()), entries);

            for (Map.Entry<String, Class<?>> page : pages.entrySet()) {
                int before = host.history.size();
                ContactTools.clickText(host, tools.getWindow().getDecorView(), page.getKey());
                host.run(2000);
                List<String> opened = host.history.subList(before, host.history.size());
                assertTrue(page.getKey() + " opened " + opened, opened.contains(page.getValue().getName()));
                // A page busy with its first work (the birthday scan) refuses the back key a while.
                for (int i = 0; i < 30 && host.top() != tools; i++) {
                    Thread.sleep(100);
                    host.back(1000);
                }
                assertEquals(page.getKey(), tools, host.top());
            }
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The entries' names, block by block. */
    private static void names(View view, List<String> out) {
        if (view.getId() == R.id.more_data_v2_function_name) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
