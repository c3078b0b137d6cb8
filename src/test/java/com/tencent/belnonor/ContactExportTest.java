package com.tencent.belnonor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.transfer.BackupItem;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.apps.importandexport.MyCouponActivity;
import com.tencent.belnonor.apps.importandexport.contactexport.ContactExporter;
import com.tencent.belnonor.apps.importandexport.contactexport.ExportTypeSelectActivity;
import com.tencent.belnonor.apps.importandexport.contactexport.ExportingActivity;
import com.tencent.belnonor.ui.packcontact.PimLocalProtocolHelper;
import com.tencent.qqpim.apps.importandexport.contactexport.ContactExportActivity;
import com.tencent.qqpim.apps.importandexport.contactexport.ExportSuccActivity;

import contact.vcard.ContactHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import account.AccountInfo2;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Contact export (通讯录 › 联系人 › 导出联系人), signed in: the page comes up showing its loading
 * while the contacts are read; the chosen contacts are written to an Excel file, then to a vCard file;
 * 我的优惠券 lists the account's coupons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ContactExportTest {

    @Test
    public void chosenContactsAreWrittenAsExcelAndAsVcard() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // QQ's 发送给好友 page takes a file of any type sent to it.
        ActivityInfo qq = new ActivityInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.name = "com.tencent.mobileqq.activity.JumpActivity";
        qq.nonLocalizedLabel = "发送给好友";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(qq);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName(qq.packageName, qq.name), send);
        AppHost host = new AppHost();
        try {
            ContactTools.add("王五", null, "13800000011");
            ContactTools.add("钱七", null, "13800000031");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138014");
            ContactTools.openContactTools(host, home);
            host.click(R.id.btn_pack_contacts, 2000);
            // As the page comes up the contacts are still being read: it shows its loading picture.
            List<Object> loading = new ArrayList<>();
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    ImageView image = activity.findViewById(R.id.loadingimg);
                    if (image != null && loading.isEmpty()) {
                        loading.add(image.getVisibility() == View.VISIBLE ? image.getDrawable() : null);
                    }
                }

                public void onActivityCreated(Activity activity, Bundle state) {}
                public void onActivityStarted(Activity activity) {}
                public void onActivityPaused(Activity activity) {}
                public void onActivityStopped(Activity activity) {}
                public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
                public void onActivityDestroyed(Activity activity) {}
            });
            host.click(R.id.rl_contact_export, 2000);
            assertEquals(ContactExportActivity.class, host.top().getClass());
            assertTrue(loading.toString(), loading.size() == 1 && loading.get(0) != null);
            // The contacts are read on a background thread; the user chooses them all.
            ContactTools.waitUntil(host, () -> host.texts().contains("钱七"));
            host.click(R.id.selectall, 500);

            File excel = export(host, "Excel");
            TreeSet<String> rows = new TreeSet<>();
            Sheet sheet = Workbook.getWorkbook(excel).getSheet(0);
            // Under the header: 名 in the second column, 家庭手机 in the fifth.
            assertEquals("名", sheet.getCell(1, 0).getContents());
            for (int row = 1; row < sheet.getRows(); row++) {
                rows.add(sheet.getCell(1, row).getContents() + " " + sheet.getCell(4, row).getContents());
            }
            assertEquals(new TreeSet<>(Arrays.asList("王五 13800000011", "钱七 13800000031")), rows);
            host.back(1000);

            File vcard = export(host, "vCard");
            PimLocalProtocolHelper reader = new PimLocalProtocolHelper(RuntimeEnvironment.getApplication());
            List<BackupItem> read = new ArrayList<>((List<BackupItem>) reader.readFromPath(vcard.getPath()).obj);
            TreeSet<String> contacts = new TreeSet<>();
            for (BackupItem contact : read) {
                contacts.add(ContactHelper.getDisplayName(contact) + " " + ContactHelper.getFirstPhone(contact));
            }
            assertEquals(new TreeSet<>(Arrays.asList("王五 13800000011", "钱七 13800000031")), contacts);
            // Once written, the pack is sent to WeChat from the page's share entries.
            ContactTools.waitUntil(host, () -> host.top().findViewById(R.id.layout_share).isShown()
                    && host.top().findViewById(R.id.layout_share).getAlpha() == 1f);
            // 邮件 sends it to QQ's 发送给好友 page; 其他 offers the share pages that take its type.
            host.click(R.id.expshare_email, 1000);
            Intent mail = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(qq.name, mail.getComponent().getClassName());
            host.click(R.id.expshare_other, 1000);
            Intent other = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(other.toString(), host.top().getPackageManager().queryIntentActivities(other, 0).stream().anyMatch(page -> qq.name.equals(page.activityInfo.name)));
            host.click(R.id.expshare_wechat, 2000);
            File sent = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download/" + vcard.getName());
            ContactTools.waitUntil(host, () -> host.top() instanceof ExportSuccActivity);
            assertArrayEquals(Files.readAllBytes(vcard.toPath()), Files.readAllBytes(sent.toPath()));
            assertEquals(ExportSuccActivity.class, host.top().getClass());

            // 我的优惠券 lists the account's coupons that the server's store holds, not another's.
            File coupons = new File(host.server.getDataDir(), "store/coupons.json");
            coupons.getParentFile().mkdirs();
            Files.write(coupons.toPath(), ("[{\"account\":\"" + AccountInfo2.getInstance().getAccount() + "\",\"couponKind\":1,\"scope\":2,\"expireTime\":3},"
                    + "{\"account\":\"+8613800138015\",\"couponKind\":1,\"scope\":2,\"expireTime\":5}]").getBytes(StandardCharsets.UTF_8));
            while (host.top().getClass() != ImportAndExportActivity.class) {
                host.back(1000);
            }
            host.click(R.id.iv_my_coupon_entry, 2000);
            assertEquals(MyCouponActivity.class, host.top().getClass());
            RecyclerView list = host.top().findViewById(R.id.my_coupon_list);
            ContactTools.waitUntil(host, () -> list.getChildCount() > 0);
            assertEquals(host.texts().toString(), 1, list.getChildCount());
            // The coupon's uses left (its expireTime in scope 2), on its row.
            assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_days_num)).getText().toString());
            assertEquals("次", ((TextView) list.getChildAt(0).findViewById(R.id.tv_days_end)).getText().toString());
            assertTrue(host.texts().contains("我的导入券"));
            host.click(R.id.iv_contact_coupon_back, 1000);
            assertEquals(ImportAndExportActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** 下一步 on the contact list and on the field page, the format, then the export's file. */
    private static File export(AppHost host, String format) throws InterruptedException {
        host.click(R.id.next, 1000);
        assertEquals(ExportTypeSelectActivity.class, host.top().getClass());
        host.click(R.id.next, 1000);
        ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), format);
        host.run(1000);
        assertEquals(ExportingActivity.class, host.top().getClass());
        ContactTools.waitUntil(host, () -> ContactExporter.getExportPath() != null && new File(ContactExporter.getExportPath()).length() > 0);
        File file = new File(ContactExporter.getExportPath());
        assertTrue(file.getPath(), file.length() > 0);
        return file;
    }
}
