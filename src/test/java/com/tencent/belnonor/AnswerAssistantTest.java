package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import app.answerassistant.AnswerAssistantActivity;
import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The call-answer assistant's entry on the all-tools page opens its page; with no number bound (the
 * server tells none), the page offers to open the assistant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class AnswerAssistantTest {

    @Test
    public void toolsEntryOpensTheAssistantsPage() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
                host.top().onBackPressed();
                host.run(1000);
            }
            ContactTools.openAllTools(host, 3000);
            assertTrue(clickText(host.top().getWindow().getDecorView(), "接听助手"));
            host.run(2000);
            assertEquals(AnswerAssistantActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("开启接听助手"));
            assertTrue(host.texts().toString(), host.texts().contains("开启接听助手后，来电信息将自动同步备份"));
        } finally {
            host.close();
        }
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return AppHost.tap(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
