package com.tencent.belnonor;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.v_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for what a Xiaomi phone has: its push service, which the app's Xiaomi SDK
 * registers with (the SDK stand-in sends nothing). The service answers a registration at once
 * with a registration id, and hands the app a notification it showed, once arrived and once
 * tapped; each as a broadcast to the app's Xiaomi receiver, as the service sends them.
 */
@Implements(v_2.class)
public class ShadowXiaomiPush {

    static final String REGISTRATION_ID = "xiaomi-reg-1";

    @Implementation
    protected static void a(Context context, String appId, String appKey) {
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("command", "register").putStringArrayListExtra("arguments", new ArrayList<>(List.of(REGISTRATION_ID))));
    }

    /** The service shows a notification for the app, and the user taps it. */
    static void tapNotification(Context context, String title, Map<String, String> extra) {
        for (String action : new String[]{"com.xiaomi.mipush.MESSAGE_ARRIVED", "com.xiaomi.mipush.RECEIVE_MESSAGE"}) {
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName())
                    .putExtra("title", title).putExtra("extra", new HashMap<>(extra)).putExtra("clicked", true));
        }
    }
}
