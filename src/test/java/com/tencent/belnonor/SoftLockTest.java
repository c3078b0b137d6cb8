package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.softlock.ui.ForgetPasswordActivity;
import com.tencent.belnonor.apps.softlock.ui.MoreSoftwareActivity;
import com.tencent.belnonor.apps.softlock.ui.SetLockPasswordActivity;
import com.tencent.belnonor.apps.softlock.ui.SoftLockMainActivity;
import com.tencent.belnonor.apps.softlock.ui.SoftwareLockPasswordActivity;
import com.tencent.belnonor.common.software.LocalAppScanner;

import account.AccountInfo2;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 应用锁 on the all-tools page: a user signed in with WeChat picks the installed apps to lock (others
 * on the list's 更多软件 page) and draws the unlock pattern twice; when a picked app comes to the
 * front, the lock screen covers it, and its menu's 忘记密码 lets the same WeChat account set a new
 * pattern, which then opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, shadows = ShadowPinYinMatch.class)
public class SoftLockTest {

    @Test
    public void patternDrawnTwiceLocksTheListedApp() throws Exception {
        // WeChat, in the lock list, and Notes and Maps, apps of the more-apps page, installed on the phone.
        for (String[] app : new String[][] {{"com.tencent.mm", "WeChat"}, {"com.example.notes", "Notes"}, {"com.example.maps", "Maps"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.name = app[1];
            info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir = "/data/app/" + app[0] + ".apk";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            // Its icon a bitmap, as the lock screen's blur reads it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(app[0],
                    new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        }
        AppHost host = new AppHost();
        host.services = true;
        try {
            // The user signs in with WeChat.
            Activity home = ContactCloudSyncTest.openHome(host);
            clickText(home.getWindow().getDecorView(), home.getString(R.string.new_sync_main_info_login));
            host.run(3000);
            host.click(R.id.check_agree, 500);
            host.click(R.id.btn_wechat_login, 1000);
            ContactTools.waitUntil(host, () -> AccountInfo2.getInstance().isLogined() && !host.isShowing(LoginActivity.class.getName()));
            assertEquals(7, AccountInfo2.getInstance().getAccountType());
            while (host.top() != home) {
                host.back(1000);
            }
            ContactTools.openAllTools(host, 2000);
            clickText(host.top().getWindow().getDecorView(), "应用锁");
            host.run(1000);
            Activity lock = host.top();
            assertEquals(SoftLockMainActivity.class, lock.getClass());
            // The installed apps are read on a background thread and listed, each one picked.
            for (int i = 0; i < 100 && !host.texts().contains("WeChat"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("WeChat"));
            // Its row shows the name whole, beside the icon and apart from the check box.
            assertRowApart(lock, "WeChat");
            // The list's last row opens the more-apps page: the user picks Notes there and confirms;
            // the row then counts it.
            clickText(lock.getWindow().getDecorView(), lock.getString(R.string.soft_lock_more_software));
            ContactTools.waitUntil(host, () -> host.texts().contains("Notes"));
            assertEquals(MoreSoftwareActivity.class, host.top().getClass());
            clickText(host.top().getWindow().getDecorView(), "Notes");
            clickText(host.top().getWindow().getDecorView(), "确定");
            host.run(1000);
            assertEquals(lock, host.top());
            assertTrue(host.texts().toString(), host.texts().contains("1"));

            host.click(R.id.soft_lock_start, 1000);
            assertEquals(SetLockPasswordActivity.class, host.top().getClass());
            View pattern = host.top().findViewById(R.id.set_password_lock_pattern_view);
            drawZ(pattern);
            host.run(500);
            drawZ(pattern);
            host.run(2000);
            // The lock then asks for the permissions it runs with: the user turns on usage access
            // (its 开启 opens the system's page, where the user allows it).
            View usage = findText(host.top().getWindow().getDecorView(), "使用情况访问");
            AppHost.tap(((View) usage.getParent()).findViewById(R.id.enable_perm_btn));
            host.run(500);
            host.answerSystem(true, 1000);
            // Back on the page, it asks whether the access is on: it is; the page sees all it asks
            // for on and closes.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已开启");
            host.run(2000);
            // It reads the permissions on a background thread.
            ContactTools.waitUntil(host, () -> host.top() == lock);
            assertEquals(lock, host.top());
            assertEquals(View.GONE, lock.findViewById(R.id.soft_lock_start).getVisibility());
            // The row now shows the lock button in the box's place; a tap on it unlocks WeChat, and
            // another locks it again.
            assertRowApart(lock, "WeChat");
            View button = ((View) findText(lock.getWindow().getDecorView(), "WeChat").getParent()).findViewById(R.id.soft_lock_app_list_item_locked);
            AppHost.tap(button);
            host.run(500);
            assertEquals(lock.getString(R.string.delock_success), ShadowToast.getTextOfLatestToast());
            AppHost.tap(button);
            host.run(500);
            assertEquals(lock.getString(R.string.lock_success), ShadowToast.getTextOfLatestToast());

            // The user opens WeChat: the lock screen covers it; a wrong pattern leaves it there.
            host.launchModes = true; // screens open in the launch modes the manifest names
            host.openOtherApp("com.tencent.mm", 2000);
            ContactTools.waitUntil(host, () -> host.top() instanceof SoftwareLockPasswordActivity);
            assertEquals(SoftwareLockPasswordActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("WeChat"));
            View unlock = host.top().findViewById(R.id.password_lock_pattern_view);
            // One pattern grid shows, and it and the app's white name lie on the dark cover.
            assertEquals(View.GONE, host.top().findViewById(R.id.password_lock_pattern_view_stop).getVisibility());
            Rect cover = onScreen(host.top().findViewById(R.id.gray_cover));
            assertTrue(cover.contains(onScreen(unlock)) && cover.contains(onScreen(host.top().findViewById(R.id.soft_lock_app_name))));
            drawL(unlock);
            host.run(500);
            assertEquals(host.top().getString(R.string.soft_lock_password_wrong), ShadowToast.getTextOfLatestToast());
            assertTrue(host.isShowing(SoftwareLockPasswordActivity.class.getName()));
            host.run(1500);
            // 忘记密码 in the lock screen's menu: the user authorises WeChat as the same account and
            // draws a new pattern twice.
            host.click(R.id.right_edge_image_relative, 500);
            // The menu drops below its button at the screen's right edge, all of it on the screen.
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            int[] at = new int[2];
            menu.getLocationOnScreen(at);
            assertTrue(at[0] + " + " + menu.getWidth(), at[0] >= 0 && at[0] + menu.getWidth() <= menu.getResources().getDisplayMetrics().widthPixels);
            AppHost.tap(findText(menu, "忘记密码"));
            host.run(1000);
            assertEquals(ForgetPasswordActivity.class, host.top().getClass());
            host.click(R.id.btn_forget_password_verify_btn, 2000);
            ContactTools.waitUntil(host, () -> host.top() instanceof SetLockPasswordActivity);
            assertEquals(SetLockPasswordActivity.class, host.top().getClass());
            View reset = host.top().findViewById(R.id.set_password_lock_pattern_view);
            drawL(reset);
            host.run(500);
            drawL(reset);
            host.run(2000);
            assertEquals(host.top().getString(R.string.soft_lock_set_success), ShadowToast.getTextOfLatestToast());
            // The lock screen takes the new pattern's result and closes; WeChat, opened again,
            // opens with the new pattern.
            assertFalse(host.isShowing(SoftwareLockPasswordActivity.class.getName()));
            host.openOtherApp("com.android.launcher3", 1000);
            host.openOtherApp("com.tencent.mm", 2000);
            ContactTools.waitUntil(host, () -> host.top() instanceof SoftwareLockPasswordActivity);
            drawL(host.top().findViewById(R.id.password_lock_pattern_view));
            host.run(1000);
            assertEquals(host.top().getString(R.string.soft_lock_password_correct_info), ShadowToast.getTextOfLatestToast());
            assertFalse(host.isShowing(SoftwareLockPasswordActivity.class.getName()));
            // Notes, locked on the more-apps page, opens behind the lock screen too.
            host.openOtherApp("com.android.launcher3", 1000);
            host.openOtherApp("com.example.notes", 2000);
            ContactTools.waitUntil(host, () -> host.top() instanceof SoftwareLockPasswordActivity);
            assertTrue(host.texts().toString(), host.texts().contains("Notes"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The lock list reads an app's name whole when it begins with Chinese and goes on in Latin letters. */
    @Test
    public void appNameBeginningInChineseIsReadWhole() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.notes";
        info.applicationInfo.name = "记事本Pro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        AppHost host = new AppHost();
        try {
            LocalAppScanner reader = new LocalAppScanner(RuntimeEnvironment.getApplication());
            assertEquals("记事本Pro", reader.buildLocalAppInfo(reader.getApplicationInfo("com.example.notes")).getAppName());
        } finally {
            host.close();
        }
    }

    /** Draws the top row of dots left to right, then the centre and the bottom right dots. */
    private static void drawZ(View view) {
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
        float[][] dots = {{1, 0}, {2, 0}, {1, 1}, {2, 2}};
        for (float[] dot : dots) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dot[0] * w + w / 2, dot[1] * h + h / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2.5f * w, 2.5f * h, 0));
    }

    /** Draws the left column of dots top to bottom, then the bottom middle dot: not the lock's first pattern. */
    private static void drawL(View view) {
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
        float[][] dots = {{0, 1}, {0, 2}, {1, 2}};
        for (float[] dot : dots) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dot[0] * w + w / 2, dot[1] * h + h / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1.5f * w, 2.5f * h, 0));
    }

    /** The app's row reads its name whole, and neither its icon nor its shown check box or lock button lies over it. */
    private static void assertRowApart(Activity page, String name) {
        TextView text = (TextView) findText(page.getWindow().getDecorView(), name);
        assertTrue(name, text.getLayout().getEllipsisCount(0) == 0
                && text.getLayout().getLineWidth(0) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
        for (int id : new int[] {R.id.soft_lock_app_list_item_icon, R.id.soft_lock_app_list_item_lock, R.id.soft_lock_app_list_item_locked}) {
            View other = ((View) text.getParent()).findViewById(id);
            assertFalse(name + " under " + other, other.getVisibility() == View.VISIBLE && Rect.intersects(onScreen(text), onScreen(other)));
        }
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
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
