package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.vendor.vivo.VIVOTransferActivity;
import com.tencent.ep.pushmanu.impl.vendor.xiaomi.XiaomiPushClient;
import com.tencent.ep.pushmanu.impl.vendor.xiaomi.XiaomiPushReceiver;
import com.tencent.tmf.push.impl.ManuTypeDetector;
import com.xiaomi.mipush.sdk.ac_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The phone makers' push: on a Xiaomi phone the module takes the Xiaomi client (its keys are not in
 * the build, so registration fails and the app hears it); the Xiaomi receiver and the vivo
 * notification activity hand what a notification carries on to the app's push service and open
 * the app where the notification says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class VendorPushTest {

    @Test
    public void vendorHandlersHandNotificationsOnToTheApp() throws Exception {
        // a Xiaomi phone; the application was made before the test, so the maker is told anew
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        set(ManuTypeDetector.getInstance(), "cachedType", 0);
        set(ManuTypeDetector.getInstance(), "typeResult", null);
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            final List<String> heard = new ArrayList<>();
            ManufacturePushService service = new ManufacturePushService.Builder().pushRcv(new IPushRcvService() {
                @Override
                public void onToken(String token) {
                    heard.add("token " + token);
                }

                @Override
                public void onNewToken(String token) {
                    heard.add("new token " + token);
                }

                @Override
                public void onRegisterFailed(long errorCode, String errorReason) {
                    heard.add("failed " + errorCode);
                }

                @Override
                public void onNotificationMsgArrived(int cmd, int bid, String jsonExtra) {
                    heard.add("arrived " + jsonExtra);
                }

                @Override
                public void onNotificationMsgClicked(int cmd, int bid, String jsonExtra) {
                    heard.add("clicked " + jsonExtra);
                }
            }).build();
            ManufacturePushManager.getInstance().init(RuntimeEnvironment.getApplication(), service);
            assertTrue(ManufacturePushManager.getInstance().getManufacturePushClient() instanceof XiaomiPushClient);
            assertEquals("failed 101", heard.get(0));

            Map<String, String> extra = new HashMap<>();
            extra.put("intent_uri", "LAUNCHER");
            extra.put("custom_kv", "{\"page\":\"sync\"}");
            XiaomiPushReceiver receiver = new XiaomiPushReceiver();
            receiver.onNotificationMessageArrived(host.top(), message("备份提醒", extra));
            receiver.onNotificationMessageClicked(host.top(), message("备份提醒", extra));
            assertEquals("arrived {\"page\":\"sync\"}", heard.get(1));
            assertEquals("clicked {\"page\":\"sync\"}", heard.get(2));
            host.run(1000);
            assertTrue(host.isShowing("com.tencent.belnonor.ui.BelnoNorAndroid")
                    || host.isShowing("com.tencent.belnonor.ui.home.BelnoNorHomeActivity"));

            host.top().startActivity(new Intent(host.top(), VIVOTransferActivity.class)
                    .putExtra("tmf_uri", "LAUNCHER")
                    .putExtra("page", "cloud"));
            host.run(1000);
            assertFalse(host.isShowing(VIVOTransferActivity.class.getName()));
            assertEquals("cloud", new JSONObject(heard.get(3).substring("clicked ".length())).getString("page"));
        } finally {
            host.close();
        }
    }

    /** A notification as the Xiaomi SDK hands it to the receiver. */
    private static ac_2 message(String title, Map<String, String> extra) throws Exception {
        ac_2 message = new ac_2();
        set(message, "title", title);
        set(message, "extra", extra);
        return message;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
