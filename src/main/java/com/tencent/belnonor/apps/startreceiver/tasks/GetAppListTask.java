/*
 * Lists the package names of installed applications and broadcasts them to a caller within the
 * app's own package. run reads the session and the includeSysApp flag from the Intent parameter
 * and asks LocalAppScanner for the list. It keeps the non-empty package names and hands them to
 * sendResult, which packs them into the itemList of a JSCallbackResultObject.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取应用列表
 * 
 */
public class GetAppListTask extends BgTaskBase {

    private static final String TAG = "GetAppListTask";

    public GetAppListTask(int resultCode, Object param) {
        super(resultCode, param);
    }

    @Override
    public void run() {
        String session = null;
        boolean includeSysApp = false;
        // If reading extras throws, session becomes empty and includeSysApp stays false, so user
        // apps are still scanned and reported.
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
            includeSysApp = intent.getBooleanExtra("includeSysApp", false);
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }
        session = StringUtil.nullToEmpty(session);

        LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
        List<LocalAppInfo> appList = localAppScanner.getAppList(includeSysApp, false, false, true, false);

        // A null or empty scan result is reported as failure, resultType 1, with a null itemList.
        if (appList == null || appList.isEmpty()) {
            sendResult(session, false, null);
            return;
        }

        ArrayList<String> itemList = new ArrayList<String>(appList.size());
        String packageName = "";
        // Entries without a package name are skipped; if every entry is skipped, the broadcast
        // still reports success, with an empty list.
        for (LocalAppInfo item : appList) {
            packageName = item.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                itemList.add(packageName);
            }
        }

        sendResult(session, true, itemList);

    }

    private static void sendResult(String session, boolean result, ArrayList<String> itemList) {
        JSCallbackResultObject jsCallbackResultObject = new JSCallbackResultObject();
        jsCallbackResultObject.openId = StringUtil.nullToEmpty(session);
        jsCallbackResultObject.itemList = itemList;
        jsCallbackResultObject.packageName = "ok";

        if (result) {
            jsCallbackResultObject.resultType = 0;
        } else {
            jsCallbackResultObject.resultType = 1;
        }

        Bundle bl = new Bundle();
        bl.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bl.putParcelable("OBJECT", jsCallbackResultObject);
        Intent intent = new Intent();
        intent.putExtras(bl);
        intent.setAction("com.tencent.belnonor.action.ACTION_GET_APP_LIST_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }

    private static final int ONLINE = 0;
    private static final int OFFLINE = 1;
    private static final int NONE = 2;

    /**
     * Returning false keeps this task even when another one is already waiting, so each queued
     * request gets its own broadcast.
     */
    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
