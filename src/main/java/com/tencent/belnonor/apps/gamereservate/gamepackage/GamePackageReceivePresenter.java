/*
 * Runs a game-package claim as a chain of dialogs driven by one Handler on the main looper. start
 * shows an account-confirmation dialog, and both dialogs get the handler. A login message (8 or 9)
 * leads to message 1, which opens the area-and-role picker and fetches areas; the area result
 * comes back as message 4. Message 5 carries a chosen area entry and queries roles, whose result
 * comes back as 6. Message 7 carries the claim info, submits the claim, reports the outcome and
 * calls the caller's callback.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameGroup;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ParamMap;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ReceiveGamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageConfirmAccountDialog;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackagePickAreaAndRoleDialog;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.pridano.SoftwareUtils;

import app.report2.SoftUseUploadController;

/**
 * GamePackageReceive UI control
 */
public class GamePackageReceivePresenter {
    /**
     * Log tag for the FileLog calls in this class, including those made from the handler's
     * callbacks.
     */
    public static final String TAG = "d";

    private Context context;

    /**
     * The request being claimed: its packageName, giftId and roleQueryParam feed the role query,
     * and the same object is handed back to the callback.
     */
    private ReceiveGamePackageInfo info;
    /**
     * May be null; it is called only once the claim request returns, and it is null-checked first.
     */
    private GamePackageManager.ReceiveGamePackageCallback callback;
    /**
     * Null until message 1 opens the picker. The loading and data methods check that it is
     * non-null and showing, so results that arrive after it closes are dropped.
     */
    private GamePackagePickAreaAndRoleDialog pickDialog;
    /**
     * Created in the constructor and handed to both dialogs so they can drive the flow through
     * messages.
     */
    private GamePackageReceivePresenter.ReceiveHandler handler;


    /**
     * Only builds the handler, which keeps a reference back to this presenter; nothing is shown
     * until start is called.
     */
    public GamePackageReceivePresenter(@NonNull Context context, @NonNull ReceiveGamePackageInfo info, GamePackageManager.ReceiveGamePackageCallback callback) {
        this.context = context;
        this.info = info;
        this.callback = callback;
        handler = new GamePackageReceivePresenter.ReceiveHandler(this);
    }

    /**
     * start to control receive
     */
    public void start() {
        // The flow always begins with account confirmation; the picker only opens after a message
        // 1 reaches the handler.
        showConfirmAccountDialog();
    }


    private void showConfirmAccountDialog() {
        new GamePackageConfirmAccountDialog(context, handler, info).show();
    }


    private void showPickAreaAndRoleDialog() {
        // Each message 1 builds a new picker and replaces the previous reference.
        pickDialog = new GamePackagePickAreaAndRoleDialog(context, handler, info);
        // A failed show is logged rather than thrown, so the handler keeps running; later updates
        // still go through the isShowing checks.
        try {
            pickDialog.show();
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }


    private void showAreaLoading() {
        if (pickDialog != null && pickDialog.isShowing()) {
            pickDialog.showAreaLoading();
        }
    }


    private void showRoleLoading() {
        if (pickDialog != null && pickDialog.isShowing()) {
            pickDialog.showRoleLoading();
        }
    }


    /**
     * Normalises the area group before showing it: a null group is ignored, null entries become an
     * empty list, and an empty list gets one placeholder entry with a fixed label. For example, if
     * the server returns an empty list, case 1 sends a new GameGroup; its entries are null, so
     * they become a list holding just the placeholder, and the picker still has one area to offer.
     */
    private void onAreaDataGot(GameGroup group) {
        FileLog.logInfo(TAG, "onAreaDataGot");
        if (group == null) {
            return;
        }

        if (group.entries == null) {
            group.entries = new ArrayList<>();
        }

        if (group.entries.size() == 0) {
            GameGroup.GroupEntry entry = new GameGroup.GroupEntry();
            entry.value = "正式服";
            group.entries.add(entry);
        }

        // Normalisation runs even if the picker has already closed; the data is simply not applied
        // then.
        if (pickDialog != null && pickDialog.isShowing()) {
            pickDialog.dismissAreaLoading();
            pickDialog.setAreaData(group.entries);
        }
    }


    /**
     * Null or empty role results are passed on as they are, so the picker itself decides how to
     * show "no roles".
     */
    private void onRoleDataGot(ParamMap paramMap) {
        if (pickDialog != null && pickDialog.isShowing()) {
            pickDialog.dismissRoleLoading();
            pickDialog.setRoleData(paramMap);
        }
    }


    /**
     * The wording depends on whether the game's package is installed: installed shows cancel/OK,
     * not installed shows "not now"/"download now". In both cases the positive button sends the
     * BROADCAST_HANDLE_OPEN_GAME broadcast and the negative button only dismisses. It is reached
     * through message 16.
     */
    private void showNoRoleDialog() {
        boolean isInstalled = SoftwareUtils.isPackageInstalled(AppContext.context, info.packageName);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, context.getClass());
        builder.setTitle("提示");
        builder.setMessageRes(isInstalled ? R.string.game_package_receive_no_role_for_install : R.string.game_package_receive_no_role);
        builder.setNegativeButtonRes(isInstalled ? R.string.str_cancel : R.string.game_package_receive_not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButtonRes(isInstalled ? R.string.str_OK : R.string.game_package_receive_download_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("BROADCAST_HANDLE_OPEN_GAME");
                context.sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        builder.create(2).show();
    }


    /**
     * Static nested handler that reaches the presenter through an explicit owner field; every step
     * of the flow that touches the UI runs here.
     */
    private static class ReceiveHandler extends Handler {
        private GamePackageReceivePresenter owner;

        public ReceiveHandler(GamePackageReceivePresenter context) {
            // Bound to the main looper, so messages sent from any thread, including the manager
            // callbacks below, are handled on the main thread.
            super(Looper.getMainLooper());
            this.owner = context;
        }

        @Override
        public void handleMessage(Message msg) {
            final GamePackageReceivePresenter process = owner;
            if (null == process) {
                FileLog.logErrorByObject(this, "null==process!");
                return;
            }
            switch (msg.what) {
                case 1:
                    // received the param of GamePackage, now pick area&role
                    final ReceiveGamePackageInfo info = (ReceiveGamePackageInfo) msg.obj;
                    // The picker must be showing before showAreaLoading, because that method does
                    // nothing unless the picker is visible.
                    process.showPickAreaAndRoleDialog();
                    process.showAreaLoading();
                    // The area query uses the package name from the message object, not the
                    // presenter's own info.
                    GamePackageManager.getInstance().getGameAreaInfo(info.packageName, new GamePackageManager.GameAreaCallback() {
                        @Override
                        public void onGameAreas(List<GameGroup> gameGroups) {
                            FileLog.logInfo(TAG, "onResult");
                            // only the first group is used
                            if (gameGroups != null) {
                                // no group at all gets the placeholder area in onAreaDataGot
                                GameGroup group = gameGroups.isEmpty() ? new GameGroup() : gameGroups.get(0);
                                // The result is re-posted and applied in case 4 on the main
                                // thread; a null list sends nothing, so area loading is never
                                // dismissed.
                                Message msg = obtainMessage();
                                msg.what = 4;
                                msg.obj = group;
                                sendMessage(msg);
                            }
                        }
                    });
                    break;

                case 4:
                    GameGroup group = (GameGroup) msg.obj;
                    process.onAreaDataGot(group);
                    break;

                case 5:
                    // request role
                    SoftUseUploadController.reportCount(33630, false);
                    // The entry's extra is sent to queryRole as the area key, together with the
                    // presenter's giftId and roleQueryParam.
                    final GameGroup.GroupEntry entry = (GameGroup.GroupEntry) msg.obj;
                    process.showRoleLoading();
                    GamePackageManager.getInstance().queryRole(process.info.packageName, entry.extra, process.info.giftId, process.info.roleQueryParam, new GamePackageManager.RoleInfoCallback() {
                        @Override
                        public void onRoleData(ParamMap paramMap) {
                            FileLog.logInfo(TAG, "onResult " + paramMap);
                            // An empty result is only logged here; message 6 is sent either way,
                            // so the role loading indicator is always dismissed.
                            if (paramMap == null || paramMap.params == null || paramMap.params.isEmpty()) {
                                FileLog.logErrorByObject(this, "no roles, or server error.");
                            } else {
                                SoftUseUploadController.reportCount(33632, false);
                            }
                            Message msg = Message.obtain();
                            msg.what = 6;
                            msg.obj = paramMap;
                            sendMessage(msg);
                        }
                    });
                    break;

                case 6:
                    ParamMap paramMap = (ParamMap) msg.obj;
                    process.onRoleDataGot(paramMap);
                    break;

                case 7:
                    // pick role callback
                    final ReceiveGamePackageInfo info7 = (ReceiveGamePackageInfo) msg.obj;
                    SoftUseUploadController.reportCount(33631, false);
                    // The claim is submitted with the info carried by the message; its result
                    // arrives later in this callback.
                    GamePackageManager.getInstance().receiveGamePackage(info7, new GamePackageManager.ReceiveResultCallback() {
                        @Override
                        public void onReceiveResult(boolean isSuccess, String errMsg) {
                            FileLog.logInfo(TAG, "onResult " + isSuccess);
                            if (isSuccess) {
                                SoftUseUploadController.reportCount(33642, false);
                                if (!StringUtil.isBlank(info7.packageName) && !StringUtil.isBlank(info7.giftId)) {
                                    // The key joins the package name, the gift id and a login-type
                                    // label with underscores; for example, package "p" and gift
                                    // "g" give "p_g_" followed by the label for the current login
                                    // type.
                                    String key = process.info.packageName + "_" + process.info.giftId + "_" + (GameAccountManager.getInstance().getLocalData().loginType == 1 ? "QQ" : "WX");
                                    FileLog.logInfo(TAG,key);
                                    SoftUseUploadController.reportStringParams(34014, false, new String[]{key});
                                }
                            } else {
                                SoftUseUploadController.reportStringParams(33986, false, new String[]{errMsg});
                            }
                            // The callback gets the success flag and the presenter's info; errMsg
                            // is only reported, never passed on.
                            if (process.callback != null) {
                                process.callback.onResult(isSuccess, process.info);
                            }
                        }
                    });
                    // The picker is dismissed right after the request is sent, before its result
                    // arrives.
                    process.pickDialog.dismiss();
                    break;

                case 8:
                    // qq-login
                    SoftUseUploadController.reportCount(33622, false);
                    final ReceiveGamePackageInfo info8 = (ReceiveGamePackageInfo) msg.obj;
                    // Not logged in: log in first, and only a successful login continues to
                    // message 1, so a failed login ends the flow silently. Already logged in: mark
                    // the state and go straight to message 1.
                    if (!GameAccountManager.getInstance().isQqLogin()) {
                        SoftUseUploadController.reportCount(33623, false);
                        GameAccountManager.getInstance().loginQq(process.context, new GameAccountManager.LoginResultListener() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    final Message msgTemp = Message.obtain();
                                    msgTemp.obj = info8;
                                    msgTemp.what = 1;
                                    sendMessage(msgTemp);

                                    sendEmptyMessage(17);
                                }
                            }
                        });
                    } else {
                        GameAccountManager.getInstance().setQqLoggedIn();
                        final Message msgTemp = Message.obtain();
                        msgTemp.obj = info8;
                        msgTemp.what = 1;
                        sendMessage(msgTemp);
                    }
                    break;

                case 9:
                    // wx-login
                    SoftUseUploadController.reportCount(33625, false);
                    final ReceiveGamePackageInfo info9 = (ReceiveGamePackageInfo) msg.obj;
                    // Same steps as case 8, for the other account type.
                    if (!GameAccountManager.getInstance().isWxLogin()) {
                        SoftUseUploadController.reportCount(33626, false);
                        GameAccountManager.getInstance().loginWeixin(process.context, new GameAccountManager.LoginResultListener() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    final Message msgTemp2 = Message.obtain();
                                    msgTemp2.obj = info9;
                                    msgTemp2.what = 1;
                                    sendMessage(msgTemp2);

                                    sendEmptyMessage(17);
                                }
                            }
                        });
                    } else {
                        GameAccountManager.getInstance().setWxLoggedIn();
                        final Message msgTemp2 = Message.obtain();
                        msgTemp2.obj = info9;
                        msgTemp2.what = 1;
                        sendMessage(msgTemp2);
                    }
                    break;

                case 16:
                    process.showNoRoleDialog();
                    break;
            }
        }
    }
}
