/*
 * Sends an app-internal broadcast saying a VIP page has finished, only for the WEBVIEW tip type; a
 * null or any other type sends nothing.
 */
package com.tencent.vipcenter;

import android.content.Intent;
import android.os.Bundle;

import app.AppContext;
import storage.TipType;

public class VipPageFinishBroadcaster {

    /**
     * 如果需要，请在携带 bundle 数据时，使用 session 作为 key
     */
    public static void sendPageFinishBroadcast(TipType tipType, Bundle bundle) {
        if (tipType == null) {
            return;
        }

        switch (tipType) {
            case WEBVIEW:
                Intent intent = new Intent("com.tencent.belnonor.ACTION_VIP_PAGE_FINISH");
                // Setting the package limits delivery to this app's own receivers.
                intent.setPackage(AppContext.context.getPackageName());
                // Only the bundle's session string is forwarded, and other bundle entries are
                // dropped.
                if (bundle != null) {
                    intent.putExtra("session", bundle.getString("session"));
                }
                AppContext.context.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

}
