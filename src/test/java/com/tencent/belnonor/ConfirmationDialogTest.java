package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.ClearContactsActivity;
import com.tencent.belnonor.ui.SettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's shared confirmation dialog shows the buttons its caller gives, each a labelled
 * control of its own that works: with a title and two buttons (设置 › 软件备份), without a title
 * (删除全部联系人) and with one button (its result).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ConfirmationDialogTest {

    @Test
    public void confirmationsShowAndAnswerTheirOwnButtons() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            ContactListTest.addContact(resolver, "张三", "13800000001");
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
                host.back(1000);
            }
            Activity home = host.top();
            AppHost.tap(clickable(find(home.getWindow().getDecorView(), "数据管理")));
            host.run(1000);
            host.click(R.id.more_data_v2_setting, 2000);
            Activity settings = host.top();
            assertEquals(SettingActivity.class, settings.getClass());
            ToggleButton backup = settings.findViewById(R.id.tb_soft_record_switch);
            assertTrue(backup.isChecked());

            // A title and two buttons: 取消 keeps the switch, 确定 turns it off.
            AppHost.tap(clickable(find(settings.getWindow().getDecorView(), "软件备份")));
            host.run(500);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertNotNull(find(confirm.getWindow().getDecorView(), "关闭软件备份"));
            AppHost.tap(buttons(confirm, "取消", "确定").get(0));
            host.run(500);
            assertFalse(confirm.isShowing());
            assertTrue(backup.isChecked());
            AppHost.tap(clickable(find(settings.getWindow().getDecorView(), "软件备份")));
            host.run(500);
            confirm = ShadowDialog.getLatestDialog();
            AppHost.tap(buttons(confirm, "取消", "确定").get(1));
            host.run(500);
            assertFalse(confirm.isShowing());
            assertFalse(backup.isChecked());
            host.back(1000);

            // No title, two buttons; then the result with one button.
            AppHost.tap(clickable(find(home.getWindow().getDecorView(), "通讯录")));
            host.run(2000);
            host.click(R.id.btn_del_all_contacts, 1000);
            assertEquals(ClearContactsActivity.class, host.top().getClass());
            host.click(R.id.btn_del_all_contacts, 1000);
            confirm = ShadowDialog.getLatestDialog();
            assertNotNull(find(confirm.getWindow().getDecorView(), "温馨提示"));
            AppHost.tap(buttons(confirm, "取消", "确认删除").get(1));
            host.run(3000);
            Dialog result = ShadowDialog.getLatestDialog();
            // The contacts are deleted on a background thread, which then shows the result.
            for (int i = 0; i < 100 && !(result.isShowing() && find(result.getWindow().getDecorView(), "删除成功") != null); i++) {
                Thread.sleep(100);
                host.run(250);
                result = ShadowDialog.getLatestDialog();
            }
            assertNotNull(find(result.getWindow().getDecorView(), "删除成功"));
            AppHost.tap(buttons(result, "确定").get(0));
            host.run(1000);
            assertFalse(result.isShowing());
            assertFalse(host.isShowing(ClearContactsActivity.class.getName()));
        } finally {
            host.close();
        }
    }

    /**
     * The dialog's visible buttons: exactly the given labels, in order, each with its click
     * handler, of its own size and covering no other.
     */
    private static List<Button> buttons(Dialog dialog, String... labels) {
        assertTrue(dialog.isShowing());
        List<Button> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        List<String> texts = new ArrayList<>();
        for (Button button : found) {
            texts.add(String.valueOf(button.getText()));
        }
        assertEquals(Arrays.asList(labels), texts);
        List<Rect> taken = new ArrayList<>();
        for (Button button : found) {
            assertTrue(button.getText() + " does nothing", button.hasOnClickListeners());
            int[] at = new int[2];
            button.getLocationInWindow(at);
            Rect rect = new Rect(at[0], at[1], at[0] + button.getWidth(), at[1] + button.getHeight());
            assertFalse(button.getText() + " has no size", rect.isEmpty());
            for (Rect other : taken) {
                assertFalse(button.getText() + " covers another button", Rect.intersects(rect, other));
            }
            taken.add(rect);
        }
        return found;
    }

    private static void collect(View view, List<Button> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            out.add((Button) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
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
