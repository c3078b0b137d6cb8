package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.ep.vipui.api.view.ProtocolCheckDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The VIP agreement check: it names both agreements for an auto-renewing product, opening the
 * product goes to the caller, and "disagree" closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class VipProtocolDialogTest {

    @Test
    public void agreementCheckOpensAndCloses() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            AtomicBoolean opened = new AtomicBoolean();
            ProtocolCheckDialog dialog = new ProtocolCheckDialog(host.top(), v -> opened.set(true), true);
            dialog.show();
            host.run(250);
            assertTrue(dialog.isShowing());
            TextView content = dialog.findViewById(R.id.content);
            assertEquals("我已阅读并同意《自动续费说明》与《会员用户协议》", content.getText().toString());
            AppHost.tap(dialog.findViewById(R.id.product_open_layout));
            assertTrue(opened.get());
            AppHost.tap(dialog.findViewById(R.id.disagree));
            host.run(250);
            assertFalse(dialog.isShowing());
        } finally {
            host.close();
        }
    }
}
