/*
 * Reports whether the account has VIP storage and when it expires. run asks StorageManager2 to
 * refresh storage info. In the callback it derives isVip and expireTime, reads the caller's
 * session from the Intent and broadcasts the pair with that session. Unlike the other tasks here,
 * it answers false to the discard query.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import storage.StorageInfo;
import storage.StorageManager2;

public class GetVipInfoTask extends BgTaskBase {

    public GetVipInfoTask(int taskType, Object param) {
        super(taskType, param);
        
    }

    @Override
    public void run() {
        // 开启获取
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                // These defaults stand when storageInfo is null: not VIP, with expiry 0.
                boolean isVip = false;
                long expireTime = 0;
                if (null != storageInfo) {
                    // Any level other than NORMAL counts as VIP.
                    if (storageInfo.vipLevel == StorageInfo.VipLevel.NORMAL) {
                        isVip = false;
                    } else {
                        isVip = true;
                    }
                    expireTime = storageInfo.expireDate;
                }
                String session = null;
                // The session is read inside the callback, after the storage result arrives.
                // Unlike the sibling tasks, a null or non-Intent parameter ends the callback with
                // no reply; only Exception is caught here.
                try {
                    Intent mIntent = (Intent) mParam;
                    session = mIntent.getStringExtra("session");
                } catch (Exception e) {
                    return;
                }
                session = StringUtil.nullToEmpty(session);
                sendResult(isVip, expireTime, session);
            }
        });
    }
    
    
    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
    
    private static void sendResult(boolean isVip, long expireTime, String session) {
        JSCallbackResultObject putResultObject = new JSCallbackResultObject();
        putResultObject.openId = StringUtil.nullToEmpty(session);
        putResultObject.success = isVip;
        // success carries the VIP flag and timestamp carries expireDate. packageName is not set,
        // unlike the other replies in this package.
        putResultObject.timestamp = expireTime;
        putResultObject.resultType = 0;
        Bundle b = new Bundle();
        b.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        b.putParcelable("OBJECT", putResultObject);
        Intent i = new Intent();
        i.putExtras(b);
        // 设置该action给接收方用来识别是哪类型的请求
        i.setAction("com.tencent.belnonor.ACTION_GET_VIP_INFO_RESULT");
        AppContext.context.sendBroadcast(i);
    }
}
