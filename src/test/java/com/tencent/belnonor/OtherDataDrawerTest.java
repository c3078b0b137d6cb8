package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.tencent.belnonor.common.utils.processinfo.NativePs;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.OtherDataSyncActivity;

import app.ui.util.MiuiJumpUtil;
import ui.adapter.MoreDataAdapter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The data items of the classic main screen's drawer: SMS opens the SMS backup page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, shadows = OtherDataDrawerTest.ShadowNativePs.class)
public class OtherDataDrawerTest {

    /** The main screen lists running apps through a native library, which a test host lacks. */
    @Implements(NativePs.class)
    public static class ShadowNativePs {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    @Test
    public void smsItemOpensSmsBackup() throws Exception {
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
            Activity home = host.top();
            home.startActivity(new Intent(home, MainUI3.class));
            host.run(3000);
            assertEquals(MainUI3.class, host.top().getClass());
            String sms = host.top().getString(R.string.more_data_sms);
            GridView items = host.top().findViewById(R.id.more_data_v2_function_entry);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (sms.equals(((MoreDataAdapter2.FunctionItem) items.getAdapter().getItem(i)).title)) {
                    items.performItemClick(null, i, i);
                }
            }
            host.run(3000);
            assertEquals(OtherDataSyncActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains(host.top().getString(R.string.str_other_data_sms_backup)));
        } finally {
            host.close();
        }
    }
}
