/*
 * Answers a caller's request for the current connection type. The task reads the caller's session
 * string from the Intent passed as its parameter. It maps the integer code from NetworkChecker to
 * a lowercase label. It then broadcasts the session and the label in a JSCallbackResultObject
 * under a result action, and the echoed session lets the receiver match the reply to its request.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import network.NetworkChecker;

/**
 * 获取联网类型任务
 */
public class GetNetworkTypeTask extends BgTaskBase {

    public GetNetworkTypeTask(int taskType, Object param) {
        super(taskType, param);
    }

    @Override
    public void run() {
        // 获取调用方传进来的session值
        String session = null;
        // If mParam is null or not an Intent, the cast or the call throws. The error is logged and
        // session stays null, which sendResult turns into an empty string, so a reply is still
        // broadcast.
        try {
            Intent mIntent = (Intent) mParam;
            session = mIntent.getStringExtra("session");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(GetNetworkTypeTask.class.getSimpleName(), e.toString());
        }

        String networkType = null;
        // Codes 0 to 5 each map to a fixed label. Code 1 and any code outside 0..5 both give
        // "unknown"; for example, a returned 7 falls to default and yields "unknown".
        switch (NetworkChecker.getNetworkType(AppContext.context)) {
            case 0:
                networkType = "none";
                break;
            case 1:
                networkType = "unknown";
                break;
            case 2:
                networkType = "wifi";
                break;
            case 3:
                networkType = "2g";
                break;
            case 4:
                networkType = "3g";
                break;
            case 5:
                networkType = "4g";
                break;
            default:
                networkType = "unknown";
        }

        // success is fixed at true, so resultType in this task's reply is always 0.
        boolean success = true;

        // 发送结果通知
        sendResult(session, success, networkType);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    /**
     * 发送任务执行结果给调用者
     * 
     * @param session 调用方传进来的session值
     * @param success 成功与否的标志
     * @param detail 联网类型
     */
    private static void sendResult(String session, boolean success, String detail) {
        // 组织结果对象，设置对应的调用方session值
        JSCallbackResultObject resultObject = new JSCallbackResultObject();
        // openId carries the session and extra carries the network label; packageName holds the
        // literal "ok", not a package name.
        resultObject.openId = StringUtil.nullToEmpty(session);
        resultObject.extra = StringUtil.nullToEmpty(detail);
        resultObject.packageName = "ok";

        if (success) {
            resultObject.resultType = 0;
        } else {
            resultObject.resultType = 1;
        }

        // 通过序列化对象的方式传递结果给调用者
        Bundle b = new Bundle();
        b.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        b.putParcelable("OBJECT", resultObject);
        Intent i = new Intent();
        i.putExtras(b);
        // 设置该action给接收方用来识别是哪类型的请求
        i.setAction("com.tencent.belnonor.action.ACTION_GET_NETWORK_TYPE_RESULT");
        AppContext.context.sendBroadcast(i);
    }
}
