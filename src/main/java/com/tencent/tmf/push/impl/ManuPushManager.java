/*
 * Singleton that picks and starts the phone maker's push client and relays its events to the
 * TMFPushRcvService taken from PushCenter at construction. initManuPush detects the maker and
 * loads the matching IManuPushClient. Later callbacks forward tokens, registration results and
 * notification events, keeping the token and last version in PushPrefs. Click jumps go through
 * JumpHandler, and their results go to PushReporter.
 */
package com.tencent.tmf.push.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.api.TMFPushRcvService;
import com.tencent.tmf.push.impl.oppo.OppoPushClient;

import com.tencent.wscl.common.util.LogUtil;

public class ManuPushManager {

    public static final String LAUNCHER = "LAUNCHER";
    public static final String KEY_TMF_KV = "tmf_kv";
    public static final String KEY_CUSTOM_KV = "custom_kv";
    public static final String KEY_TMF_URI = "tmf_uri";
    public static final String KEY_DATA = "data";

    private static final String TAG = "TMF_PUSH_MANU";

    /**
     * Guards initManuPush against repeat calls; it is set only once a reflectively loaded client
     * proves to be an IManuPushClient.
     */
    private static boolean sIsManuPushInit = false;

    private TMFPushRcvService mPushRcvService;
    private int mPushManu;
    private IManuPushClient mManuPushClient;

    private static class InstanceHolder {
        private static ManuPushManager instance = new ManuPushManager();
    }

    public static ManuPushManager getInstance() {
        return InstanceHolder.instance;
    }

    private ManuPushManager() {
        mPushRcvService = PushCenter.getTMFPushServiceImpl();
    }

    public void initManuPush(Application application) {
        if (sIsManuPushInit) {
            return;
        }
        mPushManu = ManuTypeDetector.getInstance().getType();
        String name = null;
        // Huawei, Xiaomi and vivo clients are loaded by class name, so a build without that class
        // throws inside the try and is only logged; the OPPO client is constructed directly.
        if (mPushManu == GlobalConstants.TYPE_HUAWEI) {
            name = "com.tencent.tmf.push.impl.huawei.HuaweiPushClient";
        } else if (mPushManu == GlobalConstants.TYPE_XIAOMI) {
            name = "com.tencent.tmf.push.impl.xiaomi.XiaomiPushClient";
        } else if (mPushManu == GlobalConstants.TYPE_VIVO) {
            name = "com.tencent.tmf.push.impl.vivo.VivoPushClient";
        }
        try {
            if (!TextUtils.isEmpty(name)) {
                Class<?> clazz = Class.forName(name);
                Object manuPusher = clazz.newInstance();
                if (manuPusher instanceof IManuPushClient) {
                    sIsManuPushInit = true;
                    mManuPushClient = (IManuPushClient) manuPusher;
                    mManuPushClient.manuInit(application);
                }
            } else if (mPushManu == GlobalConstants.TYPE_OPPO) {
                mManuPushClient = new OppoPushClient();
                mManuPushClient.manuInit(application);
            }
        } catch (Throwable e) {
            LogUtil.e("ManuPushManager", e);
        }
    }

    /**
     * Only the Huawei and OPPO clients receive the first Activity, and only after initManuPush has
     * set a client.
     */
    public void initFirstActivity(Activity activity) {
        if (mManuPushClient != null
                && (mPushManu == GlobalConstants.TYPE_HUAWEI || mPushManu == GlobalConstants.TYPE_OPPO)) {
            mManuPushClient.initFirstActivity(activity);
        }
    }

    public void onRegisterResult(long requestId, String result) {
        // 回调厂商token获取结果
        mPushRcvService.onRegisterResult(requestId, result);
    }

    /**
     * An empty token is ignored; the app is told only when the token differs from the stored one,
     * which defaults to an empty string, so a repeat of the same token is silent.
     */
    public void onToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!PushPrefs.getInstance().getToken().equals(token)) {
            PushPrefs.getInstance().setToken(token);
            // 回调token
            mPushRcvService.onNewToken(token);
        }
    }

    public void onNotificationMsgEvent(Context context, TMFPushMessage msg, int type) {
        if (msg == null) {
            return;
        }
        String kvData = msg.getJsonExtra();
        int cmd = msg.getCmd();
        int bid = msg.getBid();
        // Type 1 reports arrival and type 3 a click; other types notify nothing.
        if (type == 1) {
            // 回调通知到达
            mPushRcvService.onNotificationMsgArrived(cmd, bid, kvData);
        } else if (type == 3) {
            // 回调通知点击
            mPushRcvService.onNotificationMsgClicked(cmd, bid, kvData);
        }

        // A click with jump type 0 makes no jump and no report; otherwise the report flag is 1
        // when launch succeeded and 5 when it failed.
        if (type == 3 && msg.getJumpType() != 0) {
            // 处理跳转
            boolean success = JumpHandler.launch(context, msg.getJumpType(), msg.getJumpParam());
            // 上报非自定义通知点击结果
            PushReporter.getInstance().report(msg, type, success ? 1 : 5);
        }
    }

    public void onReceivePushMsg(String msg) {
        PushDataDispatcher.getInstance().dispatch(msg);
    }

    /**
     * 检查记录的推送版本，不一致时保存新版本并回调升级
     */
    public void checkUpgrade() {
        // The stored version defaults to 0, so the first call on a device saves 1 and calls
        // onUpgrade(1); later calls do nothing while 1 stays stored.
        if (PushPrefs.getInstance().getLastVersion() != 1) {
            PushPrefs.getInstance().setLastVersion(1);
            // 返回升级结果
            mPushRcvService.onUpgrade(1);
        }
    }
}
