package com.tencent.belnonor.common.software;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.AppContext;

import java.util.List;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

/**
 * 启动市场的工具类
 */

public final class MarketLauncher {
    public final static String TAG = "f";

    /**
     * 已安装电子市场时，在市场中按包名搜索
     *
     * @param searchkey 要搜索的包名
     * @return 是否跳转到了市场
     */
    public static boolean launchMarketSearch(final Context context, final String searchkey) {
        if (null == context) {
            return false;
        }

        List<LocalAppInfo> localAppList = null;
        try {
            final LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
            // Any exception from the scan is printed and treated like an empty list, so the method
            // falls through to false.
            localAppList = localAppScanner.getAppList(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (localAppList != null && localAppList.size() > 0) {
            for (LocalAppInfo localAppInfo : localAppList) {
                if (localAppInfo != null) {
                    String pName = localAppInfo.getPackageName();
                    String pName2 = "com.android.vending";
                    if (!TextUtils.isEmpty(pName) && pName.equals(pName2)) {
                        final Uri pkgUrl = Uri.parse("market://search?q=pname:" + searchkey);
                        final Intent intent = new Intent("android.intent.action.VIEW", pkgUrl);
                        context.startActivity(intent);
                        return true;
                    }
                }
            }
        }
        return false;
    }


}
