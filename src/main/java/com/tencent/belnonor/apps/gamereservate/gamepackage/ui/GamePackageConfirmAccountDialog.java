/*
 * Shows a two-button dialog that asks which account login to use when claiming a game package. The
 * wording depends on the login type read from GameAccountManager. Both buttons share one click
 * listener. It maps the button and the current login type to message code 8 or 9, posts that code
 * with the ReceiveGamePackageInfo to the handler given at construction, and then dismisses the
 * dialog.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ReceiveGamePackageInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

public class GamePackageConfirmAccountDialog extends Dialog {
    /**
     * Receives the login request; the dialog only posts to it and never handles messages itself.
     */
    private Handler mHandler;
    /**
     * Passed unchanged as the message object, so the receiver knows which package the login is
     * for.
     */
    private ReceiveGamePackageInfo mInfo;

    public GamePackageConfirmAccountDialog(@NonNull Context context, @NonNull Handler handler, @NonNull ReceiveGamePackageInfo info) {
        super(context);
        this.mHandler = handler;
        this.mInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_package_confirm_account_dialog);
        // Clears the default window background so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView firstLineTextView = findViewById(R.id.msg_fristline);
        TextView secondLineTextView = findViewById(R.id.msg_secondline);
        TextView positiveButton = findViewById(R.id.positive);
        TextView negativeButton = findViewById(R.id.negative);

        positiveButton.setOnClickListener(mListener);
        negativeButton.setOnClickListener(mListener);

        // Login types 0, 1 and 2 each get their own wording; any other value leaves the text
        // defined in the layout. For types 1 and 2 the positive button keeps the current platform
        // and the negative one switches to the other.
        int type = GameAccountManager.getInstance().getLoginType();
        if (type == 0) {
            firstLineTextView.setText("你正在使用QQ同步助手领取礼包");
            secondLineTextView.setText("请授权同步助手领取方式");
            positiveButton.setText("登录微信账号");
            negativeButton.setText("登录QQ账号");
        } else if (type == 1) {
            firstLineTextView.setText("你正在领取QQ平台礼包");
            secondLineTextView.setText("请授权同步助手领取");
            positiveButton.setText("使用QQ领取");
            negativeButton.setText("切换微信领取");
        } else if (type == 2) {
            firstLineTextView.setText("你正在领取微信平台礼包");
            secondLineTextView.setText("请授权同步助手领取");
            positiveButton.setText("使用微信领取");
            negativeButton.setText("切换QQ领取");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counts a show event each time the dialog starts, so reopening the same dialog counts
        // again.
        SoftUseUploadController.reportCount(33621, false);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.negative) {
                doLogin(false);
            } else if (id == R.id.positive) {
                doLogin(true);
            }
        }
    };

    private void doLogin(boolean positive) {
        // The type is read again at click time rather than kept from onCreate. Example: with type
        // 1, the positive button gives 8 and the negative gives 9; with type 0 or 2, positive
        // gives 9 and negative gives 8. The -1 start value is always replaced.
        int type = GameAccountManager.getInstance().getLoginType();

        int handlerWhat = -1;
        if (positive) {
            if (type == 1) {
                // 当前是qq登录，则登录qq
                handlerWhat = 8;
            } else {
                // 当前不是qq登录，则登录微信
                handlerWhat = 9;
            }
        } else {
            if (type == 1) {
                // 当前是qq登录，则登录微信
                handlerWhat = 9;
            } else {
                // 当前不是qq登录，则登录qq
                handlerWhat = 8;
            }
        }

        FileLog.logInfoByObject(this, "doLogin what=" + handlerWhat);
        Message message = Message.obtain();
        message.what = handlerWhat;
        message.obj = mInfo;
        mHandler.sendMessage(message);
        // Closes right after posting; the dialog does not wait for the login result.
        dismiss();
    }
}
