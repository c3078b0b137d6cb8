/*
 * Receives callbacks from the WeChat Open SDK. onCreate and onNewIntent pass the launching intent
 * to IWXAPI.handleIntent, which calls onReq for requests coming from WeChat and onResp for results
 * of requests this app sent. Each callback branches on the request or response type and its
 * transaction string. It then reports usage counters, shows toasts, broadcasts login results or
 * routes through JumpRouter, and finishes the activity. Work that starts other screens is posted
 * to ActivityHandler, which holds the activity weakly and ignores messages once it has been
 * collected.
 */
package com.tencent.belnonor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lorranix.LorraNixAccount;
import app.lorranix.LorraNixService;
import app.plugin.PluginLifecycle;
import app.report2.SoftUseUploadController;
import app.service.ServiceRegistry;
import app.ui.util.MiuiJumpUtil;
import app.util4.MainThread2;
import service.ServiceLocator;
import health.steps.StepCounter;
import model.FinishActivityEvent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.missions.WalkMission;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The WeChat SDK looks for a class with this name in a wxapi package under the app package, so
 * renaming or moving it stops callbacks from arriving.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * onResp compares resp.transaction of a SendMessageToWX.Resp with these tags to tell which
     * send or share has finished.
     */
    public static final String TRANSACTION_PACK_CONTACT = "pack";

    public static final String TRANSACTION_SEND = "send";

    public static final String TRANSACTION_COLLECT = "collect";

    // 医生圈
    // 分享到朋友圈
    public static final String TRANSACTION_DOCTOR_TIMELINE = "doctor_timeline";

    // 分享给好友
    public static final String TRANSACTION_DOCTOR_FRIEND = "doctor_friend";

    //活动圈
    // 分享到朋友圈
    public static final String TRANSACTION_ACTIVITY_TIMELINE = "activity_timeline";

    // 分享给好友
    public static final String TRANSACTION_ACTIVITY_FRIEND = "activity_friend";

    // 联系人分享到朋友圈
    public static final String TRANSACTION_SHARETO_TIMELINE = "shareto_timeline";

    // 联系人分享给好友
    public static final String TRANSACTION_SHARETO_FRIEND = "shareto_friend";

    // 联系人分享到朋友圈(经确认获取到手机号)
    public static final String TRANSACTION_SHARETO_TIMELINE_BY_PHONE_NUMBER_CONFIRM = "shareto_timeline_by_phone_number_confirm";

    // 联系人分享给好友(经确认获取到手机号)
    public static final String TRANSACTION_SHARETO_FRIEND_BY_PHONE_NUMBER_CONFIRM = "shareto_friend_by_phone_number_confirm";

    /**
     * Built during activity construction on the main thread, so the implicit Handler constructor
     * binds to the main Looper and posted work runs after the current callback returns.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.logInfo("WXEntryActivity", "onCreate");

        BgCmdAccessor.onAutoStartup(30408704, 2);

        // The third argument asks the SDK to check WeChat's signature before trusting the intent.
        api = WXAPIFactory.createWXAPI(this, WeChatAppIds.getAppId(), true);

        // An exception from SDK parsing or from any routing below finishes the activity instead of
        // leaving it open.
        try {
            api.handleIntent(getIntent(), this);

            // Runs after handleIntent whatever the SDK did with the intent, so a VIEW intent is
            // still dispatched.
            dispatchViewIntent();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Handles the part of the intent that is not an SDK callback. A null intent returns without
     * finishing, and a missing action finishes at once. A VIEW action posts its data Uri as
     * DISPATCH_VIEW_INTENT, which ends in packContactFromUri, and then finishes. With any other
     * action, the activity is left to whatever the SDK callback already did.
     */
    private void dispatchViewIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (action == null) {
            finish();
            return;
        }
        FileLog.logInfo("WXEntryActivity", intent.toString());
        if ("android.intent.action.VIEW".equals(action)) {
            // The jump is posted instead of called directly. The finish() that follows does not
            // remove queued messages, so the import still starts after onCreate returns.
            Message message = handler.obtainMessage();
            message.what = ActivityHandler.DISPATCH_VIEW_INTENT;
            message.obj = intent.getData();
            handler.sendMessage(message);
            finish();
        }
    }

    /**
     * The lifecycle overrides only record each step in FileLog.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FileLog.logInfo("WXEntryActivity", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FileLog.logInfo("WXEntryActivity", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.logInfo("WXEntryActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLog.logInfo("WXEntryActivity", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLog.logInfo("WXEntryActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLog.logInfo("WXEntryActivity", "onDestroy");
    }

    /**
     * setIntent comes first so that later getIntent() calls, such as the extras read in onReq, see
     * this intent and not the one that created the activity. VIEW intents arriving here are not
     * dispatched, and errors are only printed, not turned into finish().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLog.logInfo("WXEntryActivity", "onNewIntent");
        try {
            setIntent(intent);
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles requests WeChat sends to the app. GETMESSAGE reads the transaction from the intent
     * extras and starts the attachment import. SHOWMESSAGE either imports a contact pack or
     * follows a card's extInfo Uri. A null request finishes at once, and unmatched types fall
     * through to finish().
     */
    @Override
    public void onReq(BaseReq req) {
        FileLog.logInfo("WXEntryActivity", "onReq");
        if (req == null) {
            FileLog.logError("WXEntryActivity", "onReq req is null");
            finish();
            return;
        }
        FileLog.logError("WXEntryActivity", "onReq() type:" + req.getType());
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            // 来自微信的请求
            FileLog.logDebug("WXEntryActivity", "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
            SoftUseUploadController.reportCount(30071, false);
            SoftUseUploadController.reportCount(30186, false);
            SoftUseUploadController.reportCount(30143, false);
            try {
                // Reads getIntent(), which onNewIntent keeps current. An exception here is
                // swallowed, so finish() below still runs.
                Bundle bundle = getIntent().getExtras();
                if (null != bundle) {
                    handleWeChatAttachment(bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            FileLog.logDebug("WXEntryActivity", "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
            SoftUseUploadController.reportCount(30072, false);
            SoftUseUploadController.reportCount(30186, false);
            // The cast relies on the SDK sending ShowMessageFromWX.Req for this type. A different
            // class throws, and onCreate's catch then finishes the activity.
            ShowMessageFromWX.Req _req = (ShowMessageFromWX.Req) req;
            WXMediaMessage msg = _req.message;
            // Returns without reaching finish(), as does the null media object check below.
            if (msg == null) {
                return;
            }
            // The title is compared with a localized string resource. A message whose title
            // differs, for example one written in another locale, takes the card jump path
            // instead.
            if (getString(R.string.pack_contacts_title).equals(msg.title)) {
                // The mediaObject cast assumes a WXAppExtendObject; another media type throws
                // ClassCastException.
                WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
                if (obj == null) {
                    return;
                }
                packContactFromWeChatReceive(obj.filePath);
                FileLog.logInfo("WXEntryActivity", "obj.filePath: " + obj.filePath);
                break;
            }
            // 卡片点击跳转
            if (_req != null && _req.message != null && _req.message.mediaObject != null) {
                WXAppExtendObject extendObject = (WXAppExtendObject) msg.mediaObject;
                FileLog.logDebug("WXEntryActivity", "extendObject.extInfo=" + extendObject.extInfo);
                if (!TextUtils.isEmpty(extendObject.extInfo)) {
                    JumpEntryController.handleUri(Uri.parse(extendObject.extInfo), WXEntryActivity.class.getCanonicalName());
                }
            }
            break;
        }
        finish();
        return;
    }

    /**
     * Only ERR_OK posts SHOW_FRIEND_MAP, which reaches handleAuthResult with the flag set to true.
     * Any other code is only logged.
     */
    private void handleFriendMapResult(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // 成功授权
            Message msg = handler.obtainMessage(ActivityHandler.SHOW_FRIEND_MAP, resp);
            handler.sendMessage(msg);
        } else {
            FileLog.logWarning("WXEntryActivity", "auth fail from friend map");
        }
    }

    /**
     * Dispatches on the response class: SendAuth, SendMessageToWX, WXLaunchMiniProgram or
     * SubscribeMessage. Every branch, including a class matched by none of them, falls through to
     * finish().
     */
    @Override
    public void onResp(BaseResp resp) {
        //注意：此处的各分支判断为顺序执行，请谨记顺序
        if (resp instanceof SendAuth.Resp) {
            // The checks run in order. The friend map transaction is caught first whatever its
            // errCode. A failed WX_AUTH_REQ is only counted, and a failed OLD_USER_AUTH_REQ is
            // counted and sends the user home. Everything else goes to HANDLE_AUTH_RESULT.
            // Example: an ERR_OK with ACTION_WX_AUTH_REQ skips both failure branches and reaches
            // handleAuthResult, which forwards its code as the token.
            FileLog.logInfo("WXEntryActivity", "transaction : " + resp.transaction);
            //优先判断是否是打开好友图的授权
            if ("com.tencent.belnonor.ACTION_FRIEND_MAP".equals(resp.transaction)) {
                handleFriendMapResult(resp);
            } else if (resp.errCode != BaseResp.ErrCode.ERR_OK && "com.tencent.belnonor.ACTION_WX_AUTH_REQ".equals(resp.transaction)) {
                // ERR_AUTH_DENIED and ERR_USER_CANCEL share one counter. Other error codes are not
                // counted.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        SoftUseUploadController.reportCount(30428, false);
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        SoftUseUploadController.reportCount(30427, false);
                        break;
                }
            } else if (resp.errCode != BaseResp.ErrCode.ERR_OK && "com.tencent.belnonor.ACTION_OLD_USER_AUTH_REQ".equals(resp.transaction) ) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        SoftUseUploadController.reportCount(30428, false);
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        SoftUseUploadController.reportCount(30427, false);
                        break;
                }
                // Posted after counting, so the home screen is started by the handler once this
                // callback has returned.
                handler.sendEmptyMessage(ActivityHandler.JUMP_HOME_TO_TIP_AUTH_ERROR);
            } else {
                // Also reached with an error code when the transaction is none of the three above.
                // In that case handleAuthResult builds its map and sends nothing.
                Message msg = handler.obtainMessage();
                msg.obj = resp;
                msg.what = ActivityHandler.HANDLE_AUTH_RESULT;
                handler.sendMessage(msg);
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            FileLog.logInfo("WXEntryActivity", "transaction : " + resp.transaction);
            // Every tag is matched exactly except the activity timeline tag, which ignores case.
            if (TRANSACTION_SEND.equals(resp.transaction)) {
                FileLog.logInfo("WXEntryActivity", "TRANSACTION_SEND");
            } else if (TRANSACTION_COLLECT.equals(resp.transaction)) {
                FileLog.logInfo("WXEntryActivity", "TRANSACTION_COLLECT");
            } else if (TRANSACTION_PACK_CONTACT.equals(resp.transaction)) {
                // Only a successful contact pack send is counted. Failure and cancel have no
                // effect.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    //发送成功，不需要toast
                    SoftUseUploadController.reportCount(30070, false);
                    SoftUseUploadController.reportCount(30186, false);
                    SoftUseUploadController.reportCount(30143, false);
                }
            } else if (TRANSACTION_ACTIVITY_TIMELINE.equalsIgnoreCase(resp.transaction)) {
                FileLog.logInfo("WXEntryActivity", "TRANSACTION_ACTIVITY_TIMELINE");
                SoftUseUploadController.reportCount(30748, false);
            } else if (TRANSACTION_ACTIVITY_FRIEND.equals(resp.transaction)) {
                FileLog.logInfo("WXEntryActivity", "TRANSACTION_ACTIVITY_FRIEND");
                SoftUseUploadController.reportCount(30747, false);
            } else if (TRANSACTION_DOCTOR_TIMELINE.equals(resp.transaction)) {
                FileLog.logInfo("WXEntryActivity", "TRANSACTION_DOCTOR_TIMELINE");
                SoftUseUploadController.reportCount(30746, false);
            } else if (TRANSACTION_DOCTOR_FRIEND.equals(resp.transaction)) {
                FileLog.logInfo("WXEntryActivity", "TRANSACTION_DOCTOR_FRIEND");
                SoftUseUploadController.reportCount(30745, false);
            } else if (TRANSACTION_SHARETO_FRIEND.equals(resp.transaction)) {
                showFriendSendResult(resp.errCode);
            } else if (TRANSACTION_SHARETO_TIMELINE.equals(resp.transaction)) {
                showFriendShareResult(resp.errCode);
            } else if (TRANSACTION_SHARETO_FRIEND_BY_PHONE_NUMBER_CONFIRM.equals(resp.transaction)) {
                // The phone-number-confirm variants add one shared counter and then show the same
                // toasts as the plain friend and timeline shares.
                FileLog.logInfo("WXEntryActivity", "TRANSACTION_SHARETO_FRIEND_BY_PHONE_NUMBER_CONFIRM");
                SoftUseUploadController.reportCount(31364, false);
                showFriendSendResult(resp.errCode);
            } else if (TRANSACTION_SHARETO_TIMELINE_BY_PHONE_NUMBER_CONFIRM.equals(resp.transaction)) {
                FileLog.logInfo("WXEntryActivity", "TRANSACTION_SHARETO_TIMELINE_BY_PHONE_NUMBER_CONFIRM");
                SoftUseUploadController.reportCount(31364, false);
                showFriendShareResult(resp.errCode);
            } else if ("com.tencent.belnonor.ACTION_WECHAT_LOGIN".equals(resp.transaction)) {
                Intent intent = new Intent();
                intent.setAction("com.tencent.belnonor.ACTION_LOGIN_RESULT");
                intent.putExtra("LOGIN_RESULT_CODE", resp.errCode);
                intent.putExtra("LOGIN_WECHAT_CODE", resp.openId);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                FileLog.logInfo("WXEntryActivity", "wechatcode:" + resp.errCode);
            }
        } else if(resp instanceof WXLaunchMiniProgram.Resp) {
            // The Runnable captures this activity, so PluginLifecycle.onStart receives it 500 ms
            // later, after finish() below has already run.
            if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                String data = ((WXLaunchMiniProgram.Resp) resp).extMsg;
                
                EventBus.getDefault().post(new FinishActivityEvent());
                MainThread2.runOnMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        PluginLifecycle lifecycle = ServiceRegistry.getInstance().getService(PluginLifecycle.class);
                        lifecycle.onStart(WXEntryActivity.this);
                    }

                }, 500);

            } else {
                // Any other mini-program response carries a step count in extMsg, and a null or
                // non-numeric value leaves steps at 0. Each response counts once more, then 0
                // counts separately. The second target is tested before the first, so, with
                // hypothetical targets of 6000 and 10000, 8000 steps counts only the first-target
                // counter. A negative value matches no threshold but is still passed on.
                int steps = 0;
                try {
                    steps = Integer.valueOf(((WXLaunchMiniProgram.Resp) resp).extMsg);
                } catch (Exception e) {
                    FileLog.logError(this.toString(), e.toString());
                }
                FileLog.logInfo(this.toString(), steps + "");
                SoftUseUploadController.reportCount(35707, false);
                if (steps == 0) {
                    SoftUseUploadController.reportCount(35708, false);
                } else if (steps >= WalkMission.defaultSecondTarget) {
                    SoftUseUploadController.reportCount(35709, false);
                } else if (steps >= WalkMission.defaultFirstTarget) {
                    SoftUseUploadController.reportCount(35710, false);
                }
                // Called even when parsing failed, so StepCounter is told the sync finished, with
                // 0 steps in that case.
                StepCounter.getInstance().onWechatSyncDone(steps);
            }
        }  else if (resp instanceof SubscribeMessage.Resp) {
            // Copies each response field one-to-one into a LorraNixAccount under the names shown,
            // such as errCode into type and openId into appId, and hands it to
            // LorraNixService.initAccount.
            SubscribeMessage.Resp res = (SubscribeMessage.Resp) resp;
            LorraNixAccount account = new LorraNixAccount();
            account.type = res.errCode;
            account.appId = res.openId;
            account.userName = res.transaction;
            account.templateId = res.templateID;
            account.status = res.scene;
            account.extra = res.reserved;
            account.url = res.action;
            Log.i("WXEntryActivity", "SubscribeMessageResp errCode: " + account.type);
            ServiceLocator.get(LorraNixService.class).initAccount(getApplicationContext(), account);
        }

        finish();
    }

    /**
     * Maps a friend send errCode to a toast. Success and sent or comm failures each get a string.
     * Cancel only logs, and other codes such as ERR_AUTH_DENIED stay silent.
     */
    private void showFriendSendResult(int resultState) {
        switch (resultState) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtil.showToastByResId(R.string.friend_send_success, Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
                ToastUtil.showToastByResId(R.string.friend_send_fail, Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                FileLog.logInfo("WXEntryActivity", "ERR_USER_CANCEL");
                //用户取消不需要toast
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as showFriendSendResult, using the share strings.
     */
    private void showFriendShareResult(int resultState) {
        switch (resultState) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtil.showToastByResId(R.string.friend_share_success, Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
                ToastUtil.showToastByResId(R.string.friend_share_fail, Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                FileLog.logInfo("WXEntryActivity", "ERR_USER_CANCEL");
                //用户取消不需要toast
                break;
            default:
                break;
        }
    }

    /**
     * Builds a string map from the SendAuth response, with the flag stored as the text true or
     * false. WX_AUTH_REQ sends the map through JumpRouter, and WECHAT_LOGIN broadcasts errCode and
     * code locally. Any other transaction builds the map and sends nothing.
     */
    private void handleAuthResult(SendAuth.Resp resp, boolean isFromFirendMap) {
        Map<String, String> params = new HashMap<String, String>();
        if (isFromFirendMap) {
            params.put("INTENT_EXTRA_BOOLEAN_IS_FROM_MAP", "true");
        } else {
            params.put("INTENT_EXTRA_BOOLEAN_IS_FROM_MAP", "false");
        }
        // HashMap accepts null values, so a missing state or code is stored as null.
        params.put("state", resp.state);
        params.put("token", resp.code);
        params.put("transaction", resp.transaction);
        params.put("errCode", String.valueOf(resp.errCode));
        if ("com.tencent.belnonor.ACTION_WX_AUTH_REQ".equals(resp.transaction)) {
            JumpRouter.jumpWithParams("jalterio", params, "com.tencent.belnonor.ACTION_WX_AUTH", WXEntryActivity.class.getCanonicalName());
        } else if ("com.tencent.belnonor.ACTION_WECHAT_LOGIN".equals(resp.transaction)) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.belnonor.ACTION_LOGIN_RESULT");
            intent.putExtra("LOGIN_RESULT_CODE", resp.errCode);
            intent.putExtra("LOGIN_WECHAT_CODE", resp.code);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            Log.d("WXEntryActivity", "wechatcode received, errCode:" + resp.errCode);
        }
    }

    /**
     * 从URI解析并保存
     */
    private void packContactFromUri(Uri uri) {
        // Reached only through DISPATCH_VIEW_INTENT. The Uri is null when the VIEW intent had no
        // data, and it is passed on unchanged.
        JumpRouter.jumpToActivity("pack_contact_jumpFrom_out", uri, "com.tencent.belnonor.ACTION_FILE_PACK_CONTACT", WXEntryActivity.class.getCanonicalName());
    }

    /**
     * 解析微信传来的联系人包
     *
     * @param filePath 微信传来的文件地址
     */
    public static void packContactFromWeChatReceive(final String filePath) {
        // The path is appended as is, so a null path becomes the text app_data_file_path=null.
        JumpRouter.jumpToModel("pack_contact_jumpFrom_file", "app_data_file_path=" + filePath, "com.tencent.belnonor.ACTION_WECHAT_RECEIVED_PACK_CONTACT", WXEntryActivity.class.getCanonicalName());
    }

    /**
     * Reads the transaction that the SDK stored in the request extras and starts the attachment
     * import with it. A missing or empty value stops here without routing.
     */
    private void handleWeChatAttachment (Bundle bundle) {
        if(null == bundle) {
            return;
        }
        String transaction = bundle.getString("_wxapi_basereq_transaction");
        if(TextUtils.isEmpty(transaction)) {
            return;
        }
        JumpRouter.jumpToModel("pack_contact_jumpFrom_wx_attach", "_wxapi_basereq_transaction=" + transaction, "com.tencent.belnonor.ACTION_WECHAT_ATTACHMENTBAR_PACK_CONTACT", WXEntryActivity.class.getCanonicalName());
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Each message code maps to
     * one activity method, and codes outside the four known ones are ignored.
     */
    private static final class ActivityHandler extends Handler {

        private WeakReference<WXEntryActivity> activityRef;

        /**
         * handleMessage switches on these codes, so their values must stay distinct.
         */
        private static final int HANDLE_AUTH_RESULT = 1;

        private static final int DISPATCH_VIEW_INTENT = 2;

        private static final int JUMP_HOME_TO_TIP_AUTH_ERROR = 3;

        private static final int SHOW_FRIEND_MAP = 4;

        ActivityHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<WXEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Once the activity has been collected, a queued message does nothing.
            WXEntryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_AUTH_RESULT:
                    activity.handleAuthResult((SendAuth.Resp) msg.obj, false);
                    break;
                case DISPATCH_VIEW_INTENT:
                    activity.packContactFromUri((Uri) msg.obj);
                    break;
                case JUMP_HOME_TO_TIP_AUTH_ERROR:
                    // Starts whichever class MiuiJumpUtil.getHomeActivityClass() returns, using
                    // the activity as context.
                    activity.startActivity(new Intent(activity, MiuiJumpUtil.getHomeActivityClass()));
                    break;
                case SHOW_FRIEND_MAP:
                    activity.handleAuthResult((SendAuth.Resp) msg.obj, true);
                    break;
            }
        }
    }

}
