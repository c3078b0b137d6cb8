package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.transfer.BackupItem;
import com.tencent.belnonor.apps.importandexport.ExcelContactLine;
import com.tencent.belnonor.apps.importandexport.ExcelReadUtils;
import com.tencent.belnonor.apps.importandexport.contactimport.ContactImportHelper;
import com.tencent.belnonor.apps.importandexport.contactimport.ContactImporter;
import com.tencent.belnonor.apps.importandexport.contactimport.ContactPreViewActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.ExcelContactConverter;
import com.tencent.belnonor.apps.importandexport.contactimport.IdentifyFileActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.ImportFromPcActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.ImportFromTemplateActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.LocalContactFileSelectActivity;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.ui.packcontact.PimLocalProtocolHelper;
import com.tencent.qqpim.apps.importandexport.contactexport.ContactExportAndImportVipDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import account.AccountInfo2;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Contact import from the phone (通讯录 › 导入联系人 › 从手机导入): the contacts file in the
 * phone's download folder is found, read, shown and its contacts are added to the phone. On the
 * way, 从电脑导入 shows its steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ContactImportTest {

    @Test
    public void contactsFileOnThePhoneIsFoundAndImported() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        File file = new File(Environment.getExternalStorageDirectory(), "Download/friends.vcf");
        file.getParentFile().mkdirs();
        // Two vCards in the contacts file format the app reads and writes (its export, its packs).
        List<BackupItem> contacts = new ArrayList<>();
        VCardCodec codec = VCardCodec.getVCard(1);
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei;;;\r\nFN:Li Lei\r\nTEL;CELL:13800000001\r\nEND:VCARD\r\n"));
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Han;Mei;;;\r\nFN:Han Mei\r\nTEL;CELL:13800000002\r\nEND:VCARD\r\n"));
        PimLocalProtocolHelper writer = new PimLocalProtocolHelper(RuntimeEnvironment.getApplication());
        assertEquals(25, writer.writeFile(contacts, file.getPath(), 2, 0).what);
        writer.closeOutput();
        AppHost host = new AppHost();
        try {
            ContactTools.add("钱七", null, "13800000031");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138024");
            ContactTools.openContactTools(host, home);
            host.click(R.id.btn_pack_contacts, 2000);
            host.click(R.id.rl_contact_import, 1000);
            host.click(R.id.rl_import_from_pc_entry, 1000);
            assertEquals(ImportFromPcActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains(host.top().getString(R.string.import_contact_import_pc_banner_des1)));
            host.click(R.id.iv_contact_import_from_pc_back, 1000);
            host.click(R.id.rl_contact_import, 1000);
            host.click(R.id.rl_import_from_phone_entry, 2000);
            assertEquals(LocalContactFileSelectActivity.class, host.top().getClass());
            // The phone's files are scanned in the background.
            ContactTools.waitUntil(host, () -> host.texts().contains("friends.vcf"));
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "friends.vcf");
            host.run(500);
            host.click(R.id.btn_contact_file_next_step, 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactPreViewActivity
                    && host.texts().containsAll(Arrays.asList("Li Lei", "Han Mei")));
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Li Lei", "Han Mei")));
            host.click(R.id.tv_contact_pre_view_next_step, 1000);
            ContactTools.waitUntil(host, () -> host.texts().contains("2个联系人导入成功"));
            assertTrue(host.texts().toString(), host.texts().contains("2个联系人导入成功"));
            assertEquals(Arrays.asList("Han Mei", "Li Lei", "钱七"), ContactCloudSyncTest.phoneContacts());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A sheet another app hands over, whose header row the importer does not know: its columns are
     * tagged (姓名, 手机) on the tagging page, the preview lists its contacts, and their import meets
     * the VIP gate (a non-VIP account imports no Excel contacts).
     */
    @Test
    public void sheetHandedOverIsTaggedAndMeetsTheVipGate() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/clients.xls");
        file.getParentFile().mkdirs();
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("Sheet1", 0);
        String[][] rows = {{"联系人", "号码"}, {"张三", "13800000051"}, {"李四", "13800000052"}};
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < 2; column++) {
                sheet.addCell(new Label(column, row, rows[row][column]));
            }
        }
        book.write();
        book.close();
        File csv = new File(file.getParentFile(), "clients.csv");
        Files.write(csv.toPath(), "联系人,号码\n张三,13800000051\n".getBytes(StandardCharsets.UTF_8));
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138034");
            // A .csv, which the importer cannot read, is turned away with words that say so.
            host.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/csv"), 1000);
            ContactTools.waitUntil(host, () -> "暂不支持读取该文件，请另存为xls格式后再导入".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("暂不支持读取该文件，请另存为xls格式后再导入", ShadowToast.getTextOfLatestToast());
            host.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel"), 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof IdentifyFileActivity);
            host.click(R.id.tv_guide_got_it, 500);
            RecyclerView grid = host.top().findViewById(R.id.rv_identify_list);
            View tags = host.top().findViewById(R.id.rl_identify_tag_list);
            AppHost.tap(grid.getChildAt(0));
            host.run(500);
            ContactTools.clickText(host, tags, "姓名");
            host.run(500);
            AppHost.tap(grid.getChildAt(1));
            host.run(500);
            ContactTools.clickText(host, tags, "手机");
            host.run(500);
            host.click(R.id.tv_mark_finish, 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactPreViewActivity
                    && host.texts().containsAll(Arrays.asList("张三", "李四")));
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("张三", "李四")));
            // The sheet's header row (联系人/号码), under the tags, is no contact.
            assertTrue(host.texts().toString(), host.texts().contains("共 2 个联系人"));
            host.click(R.id.tv_contact_pre_view_next_step, 1000);
            ContactTools.waitUntil(host, () -> ShadowDialog.getLatestDialog() instanceof ContactExportAndImportVipDialog);
            Dialog gate = ShadowDialog.getLatestDialog();
            assertTrue(gate instanceof ContactExportAndImportVipDialog && gate.isShowing());
            assertEquals("开通会员", ((TextView) gate.findViewById(R.id.vip_button_label)).getText().toString());
            AppHost.tap(gate.findViewById(R.id.tv_contact_vip_cancel));
            host.run(500);
            assertFalse(gate.isShowing());
            assertEquals(0, ContactTools.count());
        } finally {
            file.delete();
            csv.delete();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A sheet another app hands over opens the tagging page once: one page to tag and leave, not a
     * second one below it.
     */
    @Test
    public void sheetHandedOverOpensOnce() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/clients.xls");
        file.getParentFile().mkdirs();
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("Sheet1", 0);
        String[][] rows = {{"联系人", "号码"}, {"张三", "13800000051"}};
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < 2; column++) {
                sheet.addCell(new Label(column, row, rows[row][column]));
            }
        }
        book.write();
        book.close();
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138034");
            host.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel"), 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof IdentifyFileActivity);
            host.run(3000);
            assertEquals(host.history.toString(), 1, host.history.stream()
                    .filter(IdentifyFileActivity.class.getName()::equals).count());
        } finally {
            file.delete();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** A sheet row's QQ number becomes the contact's QQ line, as the phone's contacts write it. */
    @Test
    public void qqNumberOfASheetRowIsImportedAsQq() throws Exception {
        AppHost host = new AppHost();
        try {
            ExcelContactLine row = new ExcelContactLine();
            row.a = "张三";
            row.d = "10001";
            BackupItem contact = ExcelContactConverter.toVCardEntries(new ArrayList<>(Arrays.asList(row))).get(0);
            assertEquals("10001", ContactImporter.findValueByNameAndType(contact, "X-TC-IM", "QQ"));
        } finally {
            host.close();
        }
    }

    /**
     * 全部工具 › 导入联系人 › 导入 › Excel模板导入: 发送模板 writes the template, whose columns the import
     * reads, and sends it to WeChat.
     */
    @Test
    public void templateIsWrittenAndSentToWeChat() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AppHost host = new AppHost();
        try {
            ContactCloudSyncTest.openHome(host);
            ContactTools.openAllTools(host, 2000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "导入联系人");
            host.run(1000);
            host.click(R.id.rl_contact_import, 1000);
            host.click(R.id.rl_import_from_template, 2000);
            assertEquals(ImportFromTemplateActivity.class, host.top().getClass());
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "发送模板");
            host.run(1000);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续传输");
            File sent = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download/" + ImportFromTemplateActivity.TEMPLATE_NAME);
            ContactTools.waitUntil(host, sent::isFile);
            List<List<String>> columns = ExcelReadUtils.readExcel(sent.getPath(), host.top());
            assertEquals(0, ContactImportHelper.validateTemplate(columns));
        } finally {
            host.close();
        }
    }
}
