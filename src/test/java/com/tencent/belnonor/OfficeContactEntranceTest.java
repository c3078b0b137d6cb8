package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.officecontact.contactdetail.ui.ContactDetailActivity;
import com.tencent.belnonor.officecontact.contactedit.ContactEditActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.OfficeContactMainActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.ShortCutsGuideActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.componet.LabelView;
import com.tencent.belnonor.officecontact.mainpage.ui.guide.OfficeContactGuideActivity;
import com.tencent.belnonor.officecontact.tagedit.ui.TagEditActivity;
import com.tencent.qqpim.officecontact.cloudimport.CloudImportActivity;

import account.AccountInfo2;
import contacts2.Contact;
import contacts2.ContactCache;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The office contacts entrance at the foot of the home screen's sync page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class OfficeContactEntranceTest {

    /**
     * Signed in, with the phone's two contacts in the cloud, the first tap on the entrance opens the
     * office contacts guide, whose 导入 lists the cloud contacts; all picked and imported, the
     * office contacts page lists both by name, opens one's detail, and deletes one from the server.
     */
    @Test
    public void entranceOpensGuideWhoseButtonImportsTheCloudContacts() throws Exception {
        String number = "13800138074";
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            ContactTools.add("张三", null, "13800000001");
            ContactTools.add("李四", null, "13800000002");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, number);
            ContactCloudSyncTest.firstSync(host, home);
            ContactTools.waitUntil(host, () -> serverContacts(number).size() == 2);
            while (host.top() != home) {
                host.back(1000);
            }
            View entry = findText(home.getWindow().getDecorView(), home.getString(R.string.office_contact_bolck));
            assertNotNull(entry);
            while (!entry.hasOnClickListeners()) {
                entry = (View) entry.getParent();
            }
            AppHost.tap(entry);
            host.run(2000);
            assertEquals(OfficeContactGuideActivity.class, host.top().getClass());
            View start = findText(host.top().getWindow().getDecorView(), "导入");
            assertNotNull(host.texts().toString(), start);
            AppHost.tap(start);
            host.run(2000);
            assertEquals(CloudImportActivity.class, host.top().getClass());
            ContactTools.waitUntil(host, () -> host.texts().contains("全选"));
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "全选");
            host.click(R.id.btn_import, 500);
            ContactTools.waitUntil(host, () -> ShadowDialog.getLatestDialog() != null
                    && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功 2 个，失败 0 个") != null);
            assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功 2 个，失败 0 个"));
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "完成");
            // The office contacts page counts what the server now holds for the account.
            ContactTools.waitUntil(host, () -> host.top() instanceof OfficeContactMainActivity && host.texts().contains("全部（2）"));
            assertTrue(host.texts().toString(), host.texts().contains("全部（2）"));
            // It lists both by name; 张三's row opens its detail with its number.
            ContactTools.waitUntil(host, () -> host.texts().contains("张三") && host.texts().contains("李四"));
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "张三");
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactDetailActivity && host.texts().contains("13800000001"));
            host.back(1000);
            // In selection mode 删除 with nothing ticked asks for a pick; 张三 ticked and deleted
            // leaves the page and the server with 李四 alone.
            host.click(R.id.select_icon, 500);
            host.click(R.id.batch_action_button, 500);
            assertEquals(host.top().getString(R.string.no_contact_selected), ShadowToast.getTextOfLatestToast());
            View row = findText(host.top().getWindow().getDecorView(), "张三");
            while (row.findViewById(R.id.selectArea) == null) {
                row = (View) row.getParent();
            }
            AppHost.tap(row.findViewById(R.id.selectArea));
            host.click(R.id.batch_action_button, 500);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
            ContactTools.waitUntil(host, () -> host.texts().contains("全部（1）") && !host.texts().contains("张三"));
            assertTrue(host.texts().toString(), host.texts().contains("李四"));
            // Opened again, the page lists what the server holds.
            host.back(1000);
            AppHost.tap(entry);
            ContactTools.waitUntil(host, () -> host.top() instanceof OfficeContactMainActivity && host.texts().contains("李四"));
            assertTrue(host.texts().toString(), host.texts().contains("全部（1）") && !host.texts().contains("张三"));
            // 更多 › 添加到桌面 hands the shortcut's package to the system's installer; installed, the
            // page says so, and 添加到桌面 then opens the shortcut's guide.
            host.installer = true;
            host.click(R.id.more_button, 500);
            ContactTools.clickText(host, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "添加到桌面");
            host.answerSystem(true, 2000);
            ContactTools.waitUntil(host, () -> ShadowDialog.getLatestDialog() != null
                    && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.top().getString(R.string.office_installed_message)) != null);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了");
            host.click(R.id.more_button, 500);
            ContactTools.clickText(host, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "添加到桌面");
            host.run(1000);
            assertEquals(ShortCutsGuideActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * With nothing in the cloud, the import's 添加 opens the contact editor, whose 保存 with nothing
     * typed asks for an entry and whose back arrow leaves; from 添加 › 手动添加 a name saved by 保存
     * opens its detail, whose 添加标签 page saves 客户 and 15 typed tags by 保存; the office contacts
     * page's label panel then filters by the last of them and closes by its close button.
     */
    @Test
    public void contactAddedByHandIsTaggedBySave() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a7");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138075");
            View entry = findText(home.getWindow().getDecorView(), home.getString(R.string.office_contact_bolck));
            while (!entry.hasOnClickListeners()) {
                entry = (View) entry.getParent();
            }
            AppHost.tap(entry);
            host.run(2000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "导入");
            ContactTools.waitUntil(host, () -> host.top() instanceof CloudImportActivity && host.top().findViewById(R.id.btn_add_contact).isShown());
            host.click(R.id.btn_add_contact, 1000);
            assertEquals(ContactEditActivity.class, host.top().getClass());
            host.click(R.id.save_text, 500);
            assertEquals("请至少输入一条内容完成保存", ShadowToast.getTextOfLatestToast());
            // With nothing typed the back arrow leaves, for the office contacts page, whose 添加 ›
            // 手动添加 opens the editor again: a name saved there opens its detail.
            host.click(R.id.back_button, 500);
            assertEquals(OfficeContactMainActivity.class, host.top().getClass());
            host.click(R.id.add_button, 500);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手动添加");
            host.run(1000);
            assertEquals(ContactEditActivity.class, host.top().getClass());
            AppHost.tap(host.top().findViewById(R.id.name_edit));
            ((EditText) host.top().findViewById(R.id.name_edit)).setText("王五");
            host.click(R.id.save_text, 500);
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactDetailActivity && host.texts().contains("王五"));
            host.click(R.id.tag_layout, 1000);
            assertEquals(TagEditActivity.class, host.top().getClass());
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "客户");
            // With 16 tags the page scrolls to its input, and 保存 stays in the window.
            EditText input = host.top().findViewById(R.id.tag_input);
            for (int i = 1; i <= 15; i++) {
                AppHost.tap(input);
                input.setText("重点合作客户" + i);
                input.onEditorAction(EditorInfo.IME_ACTION_DONE);
                host.run(100);
            }
            host.click(R.id.save_button, 500);
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactDetailActivity && host.texts().contains("客户"));
            assertTrue(host.texts().toString(), host.texts().contains("重点合作客户15"));
            // Opened again, the office contacts page's label panel lists the 16 tags, whose last row
            // filters the list, and its close button hides the panel.
            while (host.top() != home) {
                host.back(1000);
            }
            AppHost.tap(entry);
            ContactTools.waitUntil(host, () -> host.top() instanceof OfficeContactMainActivity && host.texts().contains("王五"));
            host.click(R.id.label_toggle, 1000);
            ContactTools.clickText(host, host.top().findViewById(R.id.label_view), "重点合作客户15");
            ContactTools.waitUntil(host, () -> host.texts().contains("重点合作客户15（1）"));
            assertTrue(host.texts().toString(), host.texts().contains("重点合作客户15（1）"));
            host.click(R.id.label_toggle, 1000);
            host.click(R.id.label_close, 1000);
            assertFalse(((LabelView) host.top().findViewById(R.id.label_view)).isShowing());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A new contact saved with one number twice is refused; with the second number cleared, 保存
     * adds it, and the office contacts page lists it.
     */
    @Test
    public void newContactRefusedForTwinNumbersIsAddedOnceFixed() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5b0");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138078");
            View entry = findText(home.getWindow().getDecorView(), home.getString(R.string.office_contact_bolck));
            while (!entry.hasOnClickListeners()) {
                entry = (View) entry.getParent();
            }
            AppHost.tap(entry);
            host.run(2000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "导入");
            ContactTools.waitUntil(host, () -> host.top() instanceof CloudImportActivity && host.top().findViewById(R.id.btn_add_contact).isShown());
            host.click(R.id.btn_add_contact, 1000);
            assertEquals(ContactEditActivity.class, host.top().getClass());
            ((EditText) host.top().findViewById(R.id.name_edit)).setText("赵六");
            ViewGroup numbers = host.top().findViewById(R.id.tel_num_edit);
            ContactTools.clickText(host, numbers, "添加号码");
            host.run(500);
            List<EditText> rows = new java.util.ArrayList<>();
            collectEdits(numbers, rows);
            rows.get(0).setText("13900000001");
            rows.get(1).setText("13900000001");
            host.click(R.id.save_text, 500);
            assertEquals("联系人不允许有重复电话哦", ShadowToast.getTextOfLatestToast());
            rows.get(1).setText("");
            host.click(R.id.save_text, 500);
            ContactTools.waitUntil(host, () -> host.top() instanceof OfficeContactMainActivity && host.texts().contains("赵六"));
            assertTrue(host.texts().toString(), host.top() instanceof OfficeContactMainActivity && host.texts().contains("赵六"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * With the phone offline, 删除 confirmed on an office contact's detail says the delete failed
     * and closes the 删除中 dialog, which the back key cannot close.
     */
    @Test
    public void deleteWhileOfflineSaysItFailed() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5b2");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138080");
            View entry = findText(home.getWindow().getDecorView(), home.getString(R.string.office_contact_bolck));
            while (!entry.hasOnClickListeners()) {
                entry = (View) entry.getParent();
            }
            AppHost.tap(entry);
            host.run(2000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "导入");
            ContactTools.waitUntil(host, () -> host.top() instanceof CloudImportActivity && host.top().findViewById(R.id.btn_add_contact).isShown());
            host.click(R.id.btn_add_contact, 1000);
            host.click(R.id.back_button, 500);
            host.click(R.id.add_button, 500);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手动添加");
            host.run(1000);
            AppHost.tap(host.top().findViewById(R.id.name_edit));
            ((EditText) host.top().findViewById(R.id.name_edit)).setText("王五");
            host.click(R.id.save_text, 500);
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactDetailActivity && host.texts().contains("王五"));
            shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            host.click(R.id.delete, 500);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
            host.run(1000);
            assertEquals("删除联系人失败，请重试", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(ContactDetailActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static void collectEdits(View view, List<EditText> edits) {
        if (view instanceof EditText) {
            edits.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEdits(((ViewGroup) view).getChildAt(i), edits);
            }
        }
    }

    /**
     * Two imported office contacts, 张三 tagged 客户 on its own, then both picked and tagged 客户
     * together: 张三's detail lists 客户 once, and 李四's too.
     */
    @Test
    public void batchTagKeepsEachTagOnce() throws Exception {
        String number = "13800138076";
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a8");
        AppHost host = new AppHost();
        try {
            ContactTools.add("张三", null, "13800000001");
            ContactTools.add("李四", null, "13800000002");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, number);
            ContactCloudSyncTest.firstSync(host, home);
            ContactTools.waitUntil(host, () -> serverContacts(number).size() == 2);
            while (host.top() != home) {
                host.back(1000);
            }
            View entry = findText(home.getWindow().getDecorView(), home.getString(R.string.office_contact_bolck));
            while (!entry.hasOnClickListeners()) {
                entry = (View) entry.getParent();
            }
            AppHost.tap(entry);
            host.run(2000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "导入");
            ContactTools.waitUntil(host, () -> host.texts().contains("全选"));
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "全选");
            host.click(R.id.btn_import, 500);
            ContactTools.waitUntil(host, () -> ShadowDialog.getLatestDialog() != null
                    && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功 2 个，失败 0 个") != null);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "完成");
            ContactTools.waitUntil(host, () -> host.top() instanceof OfficeContactMainActivity
                    && host.texts().contains("张三") && host.texts().contains("李四"));
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "张三");
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactDetailActivity);
            host.click(R.id.tag_layout, 1000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "客户");
            host.click(R.id.save_button, 500);
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactDetailActivity && host.texts().contains("客户"));
            host.back(1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof OfficeContactMainActivity);
            host.click(R.id.select_icon, 500);
            for (String name : new String[] {"张三", "李四"}) {
                View row = findText(host.top().getWindow().getDecorView(), name);
                while (row.findViewById(R.id.selectArea) == null) {
                    row = (View) row.getParent();
                }
                AppHost.tap(row.findViewById(R.id.selectArea));
            }
            host.click(R.id.tag_button, 1000);
            assertEquals(TagEditActivity.class, host.top().getClass());
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "客户");
            host.click(R.id.save_button, 500);
            ContactTools.waitUntil(host, () -> host.top() instanceof OfficeContactMainActivity);
            for (String name : new String[] {"张三", "李四"}) {
                while (host.top() != home) {
                    host.back(1000);
                }
                AppHost.tap(entry);
                ContactTools.waitUntil(host, () -> host.top() instanceof OfficeContactMainActivity && host.texts().contains(name));
                ContactTools.clickText(host, host.top().getWindow().getDecorView(), name);
                ContactTools.waitUntil(host, () -> host.top() instanceof ContactDetailActivity && host.texts().contains("客户"));
                assertEquals(name + " " + host.texts(), 1, host.texts().stream().filter("客户"::equals).count());
            }
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * Two office contacts picked for tagging, the first of which has left the list meanwhile: the
     * tag page opens and names the pick by the unnamed-contact text.
     */
    @Test
    public void batchTagPageOpensWhenFirstPickedContactIsGone() throws Exception {
        AppHost host = new AppHost();
        try {
            Contact kept = new Contact();
            kept.contactId = "office-kept";
            kept.name = "李四";
            ContactCache.getInstance().putContact(kept);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagEditActivity.class);
            intent.putExtra(TagEditActivity.EXTRA_DATA_LIST, new String[] {"office-gone", "office-kept"});
            host.start(intent, 1000);
            assertEquals(TagEditActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("未命名联系人 等 2 位联系人"));
        } finally {
            ContactCache.getInstance().clear();
            host.close();
        }
    }

    /**
     * The office contacts guide turns its three pages by itself and, past the third, begins again
     * at the first, whose dot is marked once more.
     */
    @Test
    public void guideTurnsPastItsLastPageToTheFirst() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5b1");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138079");
            View entry = findText(home.getWindow().getDecorView(), home.getString(R.string.office_contact_bolck));
            while (!entry.hasOnClickListeners()) {
                entry = (View) entry.getParent();
            }
            AppHost.tap(entry);
            host.run(1000);
            assertEquals(OfficeContactGuideActivity.class, host.top().getClass());
            ViewGroup dots = host.top().findViewById(R.id.guide_indicator_container);
            ContactTools.waitUntil(host, () -> marked(dots, 2));
            assertTrue(marked(dots, 2));
            ContactTools.waitUntil(host, () -> marked(dots, 0));
            assertTrue(marked(dots, 0));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static boolean marked(ViewGroup dots, int index) {
        return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId() == R.drawable.guide_indicator_selected;
    }

    private static List<String> serverContacts(String number) {
        try {
            return ContactCloudSyncTest.serverContacts(number);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
