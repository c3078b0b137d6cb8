package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.belnonor.apps.autobackup.AutoBackupOpenAffirmActivity;
import com.tencent.belnonor.apps.bradefen.BradeFenHandleActivity;
import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.softlock.ui.SoftLockMainActivity;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;

import java.time.Duration;
import java.util.Arrays;

import account.AccountInfo2;
import common.display.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone check of 数据管理 (its check card), signed in: it names the duplicate contacts and the
 * contact without a number, and its fixes merge the one and delete the other; its data protection
 * card opens the protection page, whose rows open their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class HealthCheckTest {

    @Test
    public void checkNamesDuplicatesAndEmptyContactAndItsFixesRemoveThem() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        // The app has been started once before: the startup's multi-number check (which waits for
        // the first run's contact-permission step) has run, so the check does not count on it.
        AppHost first = new AppHost();
        try {
            ContactCloudSyncTest.openHome(first);
        } finally {
            first.close();
        }
        AppHost host = new AppHost();
        // The findings show when the check's animation has played.
        host.windows = true;
        try {
            ContactTools.addDuplicates();
            ContactTools.add(null, "只有一条备注");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138054");
            ContactTools.clickText(host, home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            AppHost.tap(home.findViewById(R.id.data_management_view_foritem).findViewById(R.id.data_fragment_doctor_item));
            host.run(1000);
            Activity check = host.top();
            assertEquals(DoctorDetectNewActivity.class, check.getClass());
            // The checks run in the background; the findings show when the check's animation ends,
            // the contacts' below the first ones, where the user swipes the list up to them.
            ContactTools.waitUntil(host, () -> ((android.view.ViewGroup) check.findViewById(R.id.doctor_bottom_recycler_view)).getChildCount() > 0);
            // The findings' list fades in (its rows are bound again) before a finger reaches it.
            host.run(2000);
            // The score header has shrunk to its height; the findings stand right under it, down
            // to the foot of the page.
            View header = check.findViewById(R.id.score_relative);
            android.view.ViewGroup list = check.findViewById(R.id.doctor_bottom_recycler_view);
            assertEquals(top(header) + header.getHeight(), top(list.getChildAt(1)));
            assertEquals(check.getWindow().getDecorView().getHeight(), top(list) + list.getHeight());

            // 开启3项数据保护 opens the data protection page; its rows come up under the blue block as
            // it shrinks, and each opens its page.
            ContactTools.clickText(host, check.getWindow().getDecorView(), "去开启（+5分）");
            host.run(500);
            Activity protection = host.top();
            assertEquals(DataProtectionResultActivity.class, protection.getClass());
            View block = protection.findViewById(R.id.anim_blue_block);
            for (int i = 0; i < 500 && block.getHeight() != ScreenUtil.dpToPx(105); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            host.click(R.id.timing_backup_rlayout, 1000);
            assertEquals(AutoBackupOpenAffirmActivity.class, host.top().getClass());
            host.back(1000);
            host.click(R.id.privacy_protection_layout, 1000);
            assertEquals(SoftLockMainActivity.class, host.top().getClass());
            host.back(1000);
            host.click(R.id.data_restore_rlayout, 1000);
            assertEquals(TimemachineAndRecycleFragmentActivity.class, host.top().getClass());
            host.back(1000);
            host.back(1000);
            assertEquals(check, host.top());

            swipeTo(host, check, "去合并");
            assertTrue(host.texts().toString(), host.texts().contains("发现 2 个重复联系人"));
            // An open finding's card shows its face, not the done text it turns to once fixed.
            assertFalse(host.texts().toString(), String.join("|", host.texts()).contains("已完成"));
            ContactTools.clickText(host, check.getWindow().getDecorView(), "去合并");
            host.run(1000);
            assertEquals(MergeContactAutoActivity.class, host.top().getClass());
            ContactTools.waitUntil(host, () -> host.texts().contains("自动合并 (2)"));
            host.click(R.id.btn_merge_auto, 1000);
            ContactTools.waitUntil(host, () -> host.texts().contains("合并完成"));
            host.click(R.id.btn_merge_auto, 1000);
            assertEquals(check, host.top());

            swipeTo(host, check, "去处理");
            assertTrue(host.texts().toString(), host.texts().contains("发现 1 个异常联系人"));
            ContactTools.clickText(host, check.getWindow().getDecorView(), "去处理");
            host.run(1000);
            assertEquals(BradeFenHandleActivity.class, host.top().getClass());
            // The contacts without a number are read in the background; the user picks them all.
            ContactTools.waitUntil(host, () -> host.top().findViewById(R.id.btn_delete_abnormal) != null
                    && host.top().findViewById(R.id.lv_abnormal_select).isShown()
                    && ((android.widget.ListView) host.top().findViewById(R.id.lv_abnormal_select)).getCount() == 1);
            host.click(R.id.exception_select_all_rl, 500);
            host.click(R.id.btn_delete_abnormal, 500);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            ContactTools.waitUntil(host, () -> ContactTools.count() == 3);
            assertEquals(Arrays.asList("王五", "赵六", "钱七"), ContactCloudSyncTest.phoneContacts());
            assertEquals(3, ContactTools.count());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** Swipes the findings list up, as a finger does, until a row with the text is in it. */
    private static void swipeTo(AppHost host, Activity page, String text) {
        View list = page.findViewById(R.id.doctor_bottom_recycler_view);
        View window = page.getWindow().getDecorView();
        for (int i = 0; i < 8 && ContactTools.findText(window, text) == null; i++) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            float x = at[0] + list.getWidth() / 2f;
            float top = Math.max(at[1], 0);
            float bottom = Math.min(at[1] + list.getHeight(), window.getHeight());
            long t = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom - (bottom - top) / 5, 0));
            for (int step = 1; step <= 10; step++) {
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x,
                        bottom - (bottom - top) / 5 - (bottom - top) * 3 / 5 * step / 10, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, top + (bottom - top) / 5, 0));
            host.run(1000);
        }
    }
}
