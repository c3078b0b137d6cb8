package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.apps.obterel.v3.advbk.AdvBackupAdapter;
import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.transfercenter.AdvancedBackupVipGuideDialog;
import com.tencent.protocol.CloudFileInfo;

import account.AccountInfo2;
import app.cloud.model.TripleTextRecord;
import download.DownloadItem2;
import login.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Advanced backup from the data-management tab: a user who is not logged in is asked to log in
 * first; leaving the login keeps the advanced backup screen without its backup lists. Signed in
 * (全部工具 › 高级备份), an app's 备份 goes on to its backup and the 已备份 tab shows its bars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class AdvancedBackupTest {

    @Test
    public void advancedBackupAsksForLoginFirst() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            host.back(1000);
            Activity home = host.top();
            clickText(home, "数据管理");
            host.run(1000);
            clickText(home, "高级备份");
            host.run(2000);
            assertEquals(LoginActivity.class, host.top().getClass());
            assertTrue(host.isShowing(AdvancedBackupActivity.class.getName()));
            host.back(1000);
            assertEquals(AdvancedBackupActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), !host.texts().contains("待备份"));
        } finally {
            host.close();
        }
    }

    @Test
    public void appBackupAndCloudTabTakeTheFinger() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        SoftwareBackupTest.install("com.example.notes", "Notes", 41);
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138047");
            ContactTools.openAllTools(host, 2000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "高级备份");
            ContactTools.waitUntil(host, () -> host.texts().contains("Notes"));
            // A finger on the app's 备份: without VIP storage the backup offers it first.
            touch(host.top().findViewById(R.id.btn_transfer_state));
            ContactTools.waitUntil(host, () -> ShadowDialog.getLatestDialog() instanceof AdvancedBackupVipGuideDialog);
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide instanceof AdvancedBackupVipGuideDialog && guide.isShowing());
            guide.onBackPressed();
            assertTrue(!guide.isShowing());
            // 已备份 has none yet: its bar shows the storage (no 删除 until 管理), its 备份 goes back to the apps.
            clickText(host.top(), "已备份");
            host.run(3000);
            TextView storage = host.top().findViewById(R.id.tv_header_storage);
            int[] at = new int[2];
            storage.getLocationInWindow(at);
            assertTrue(storage.getText().toString(), storage.isShown() && storage.getText().toString().startsWith("我的空间")
                    && at[1] + storage.getHeight() <= storage.getRootView().getHeight());
            assertTrue(!host.top().findViewById(R.id.btn_delete).isShown());
            host.click(R.id.btn_goto_backup, 1000);
            assertEquals(0, ((ViewPager) host.top().findViewById(R.id.cvp_advanced_backup_fragment_container)).getCurrentItem());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * 已备份's 管理: the app ticked stays the one chosen for deletion when an app above it leaves
     * the list (installed on the phone meanwhile).
     */
    @Test
    public void tickedBackupStaysChosenWhenARowAboveLeaves() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ArrayList<DownloadItem2> items = new ArrayList<>();
            for (String app : List.of("com.example.notes", "com.example.maps", "com.example.weather")) {
                CloudFileInfo file = new CloudFileInfo();
                file.apkExt = new TripleTextRecord();
                file.apkExt.token = app;
                file.apkExt.label = app;
                file.uploadTime = 3 - items.size();
                items.add(new DownloadItem2(file));
            }
            AdvBackupAdapter adapter = new AdvBackupAdapter(activity, items, null, null);
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(adapter);
            activity.setContentView(list);
            adapter.setEditMode(true);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            ((AdvBackupAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(2)).checkBox.performClick();
            adapter.removeItemByKey("com.example.notes", "");
            shadowOf(Looper.getMainLooper()).idle();
            List<DownloadItem2> chosen = adapter.getSelectedItems();
            assertEquals(1, chosen.size());
            assertSame(items.get(2), chosen.get(0));
        } finally {
            host.close();
        }
    }

    /** A finger's tap where the view is drawn: the window gives it to the view there that takes it. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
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
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
