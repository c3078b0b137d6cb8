/*
 * Reports a feature event to the rest of the app by sending a broadcast with the add-feature
 * action. The integer form and the string form differ only in the extras they attach.
 */
package com.tencent.belnonor.common.webview;

import android.content.Intent;

import app.AppContext;

public class FeatureBroadcast {

    public static void broadcastFeature(int FEATURE_ID) {
        Intent broadcast = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        broadcast.putExtra("IS_STRING_FEATURE", false);
        // The integer form never asks for once-a-day handling.
        broadcast.putExtra("OneDayOnce", false);
        broadcast.putExtra("FEATURE", FEATURE_ID);
        // Sent through the shared application context, so callers need no Context of their own.
        AppContext.context.sendBroadcast(broadcast);
    }

    public static void broadcastStringFeature(int FEATURE_ID, boolean OneDayOnce, String subFeature) {
        Intent broadcast = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        broadcast.putExtra("IS_STRING_FEATURE", true);
        // The single sub-feature is wrapped in a one-element array.
        broadcast.putExtra("STRING_EXTEND", new String[]{subFeature});
        broadcast.putExtra("OneDayOnce", OneDayOnce);
        broadcast.putExtra("FEATURE", FEATURE_ID);
        AppContext.context.sendBroadcast(broadcast);
    }
}
