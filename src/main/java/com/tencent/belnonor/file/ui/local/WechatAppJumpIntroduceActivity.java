/*
 * Introduction screen for the jump performed by WechatMiniProgramJump. Opening it records in
 * PrefsCache that the entry was shown and sends two usage counts. The jump button checks that the
 * target app is installed, shows a loading dialog, then starts the jump. On success the dialog is
 * hidden and the screen closes; on failure only the dialog is hidden. Without the app a toast is
 * shown instead.
 */
package com.tencent.belnonor.file.ui.local;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.report2.SoftUseUploadController;
import app.share.PrefsCache;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import common.display.StatusBarUtil;

import file.TextStyler;

public class WechatAppJumpIntroduceActivity extends AppCompatActivity {
    private TextView jumpBtn;
    private ImageView closeBtn;
    /**
     * Replaced on each showJumpLoading call; hideJumpLoading dismisses whichever dialog it
     * currently holds.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_wechat_app_jump_introduce);
        initViews();
        // Set as soon as the screen is created, whether or not the jump is ever used.
        PrefsCache.getInstance().putBoolean("WECHAT_APP_ENTRY_HAS_SHOW", true);
        SoftUseUploadController.reportCount(37091, false);
        SoftUseUploadController.reportCount(37155, false);
    }

    private void initViews() {
        jumpBtn = (TextView) findViewById(R.id.jump_button);
        closeBtn = findViewById(R.id.close_button);
        jumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WechatMiniProgramJump.isWxAppInstalled()) {
                    showJumpLoading(WechatAppJumpIntroduceActivity.this);
                    WechatMiniProgramJump.jumpToChooseMsg(WechatAppJumpIntroduceActivity.this, new WechatMiniProgramJump.JumpCallback() {
                        @Override
                        public void onSuccess() {
                            hideJumpLoading();
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // finish runs through MainThread2.runOnMainThread so it can be
                                    // called from whichever thread delivers the callback.
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            hideJumpLoading();
                        }
                    });
                } else {
                    ToastHelper.showToast("请安装微信后使用");
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextStyler.applyStroke((TextView) findViewById(R.id.introduce_text));
    }

    /**
     * Builds and shows the dialog inside MainThread2.runOnMainThread. context must be an Activity,
     * because it is cast for the builder and for the finishing check.
     */
    private void showJumpLoading(final Context context) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, ((Activity) context).getClass());
                builder.setSecondaryMessage(context.getString(R.string.jump_loading_text))
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                // Stored before the finishing check, so hideJumpLoading may see a dialog that was
                // never shown; the isShowing check covers that case.
                loadingDialog = (LoadingDialog) builder.create(3);
                if (!((Activity) context).isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Does nothing when no dialog was built or the dialog is already closed, so repeated calls are
     * harmless.
     */
    public void hideJumpLoading() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
