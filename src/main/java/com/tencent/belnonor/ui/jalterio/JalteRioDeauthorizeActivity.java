/*
 * Shows the linked WeChat user's nickname and avatar and lets the user unlink. Each onResume shows
 * a non-cancelable loading dialog and loads user info on BackgroundExecutor. That background job
 * also downloads the avatar, then posts the view updates to the UI thread. Result code 2001 clears
 * the stored credentials and shows a success toast instead of the profile. readJumpFromIntent
 * closes the loading dialog; it is called on every exit path of the load, from onStop, and before
 * a new dialog is shown.
 */
package com.tencent.belnonor.ui.jalterio;

import BELNONOR.WCUserInfoResponse;
import BELNONOR.WCUserInfo;

import executor.BackgroundExecutor;

import app.jalterio.JalteRioAccount;
import app.jalterio.JalteRioManager;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

/**
 * 微卡解绑页面
 *
 */
public class JalteRioDeauthorizeActivity extends PimBaseActivity {
    /**
     * 日志TAG
     */
    private static final String TAG = "JalteRioDeauthorizeActivity";

    private ImageView headView;

    private TextView nicknameView;

    /**
     * Set by showLoadingDialog and replaced on every resume.
     */
    private Dialog loadingDialog = null;


    @Override
    protected void initData() {

        setContentView(R.layout.layout_lanvevan_deauthorize);
        AndroidLTopbar androidLTopBar_pr = (AndroidLTopbar) findViewById(R.id.layout_lanvevan_deauth_topbar);
        androidLTopBar_pr.setTitleText(R.string.wx_auth);
        androidLTopBar_pr.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);

        // Both views stay at their layout defaults until the background load in onResume fills
        // them.
        nicknameView = findViewById(R.id.wx_nickname);
        headView = findViewById(R.id.wx_head);

        findViewById(R.id.lanvevan_deauthorize).setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.left_edge_image_relative) {
                finish();
            } else if (id == R.id.lanvevan_deauthorize) {
                // Clears the stored credentials through jumpToBackUriIfNeeded and then closes,
                // without asking for confirmation.
                jumpToBackUriIfNeeded();
                finish();
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the profile and the avatar.
        showLoadingDialog(getString(R.string.wx_deauth_loading));
        // 加载微信用户信息，并在界面显示
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The loading and the avatar download run off the UI thread; views are only
                // touched inside runOnUiThread.
                WCUserInfoResponse userinfo = JalteRioManager.getInstance().getProtocolClient().loadUserInfo();


                if (userinfo == null) {
                    FileLog.logError(TAG, "onResume():getWCUserInfo null");
                    readJumpFromIntent();
                    return;
                }

                FileLog.logDebug(TAG, "userinfo.result = " + userinfo.resultCode);

                // Result code 2001 clears the credentials and shows the success toast instead of
                // filling the views.
                if (userinfo.resultCode == 2001) {
                    readJumpFromIntent();
                    JalteRioAccount.clearCredentials();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastByResId(R.string.wx_deauth_success, Toast.LENGTH_LONG);
                        }
                    });
                } else {
                    WCUserInfo wcUser = userinfo.userInfo;

                    if (wcUser == null) {
                        FileLog.logError(TAG, "onResume():WCUser null");
                        readJumpFromIntent();
                        return;
                    }

                    final String headUrl = wcUser.headUrl;
                    final String nickname = wcUser.nickname;

                    // An empty URL is only logged; the download is still attempted, and a null
                    // bitmap is handled on the UI thread below.
                    if (TextUtils.isEmpty(headUrl)) {
                        FileLog.logError(TAG, "onResume():url empty");
                    }

                    final Bitmap bitmap = BitmapUtils.downloadBitmap(headUrl);

                    // Closes the loading dialog once the download has finished, before the views
                    // are filled.
                    readJumpFromIntent();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(nickname)) {
                                nicknameView.setText(nickname);
                            }

                            if (bitmap == null) {
                                FileLog.logError(TAG, "onResume():bitmap null");
                            } else {
                                headView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes a loading dialog that is still showing.
        readJumpFromIntent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DialogManager.dismissAll(JalteRioDeauthorizeActivity.class);
    }

    private void showLoadingDialog(String msg) {
        // Closes any earlier loading dialog first, so repeated resumes do not stack dialogs.
        readJumpFromIntent();

        DialogBuilder builder = new DialogBuilder(this, JalteRioDeauthorizeActivity.class);
        builder.setSecondaryMessage(msg).setCancelable(false);

        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    private void readJumpFromIntent() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // An exception from dismiss is caught and printed, so it does not propagate from the
            // callers.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void jumpToBackUriIfNeeded() {
        JalteRioAccount.clearCredentials();
    }

}
