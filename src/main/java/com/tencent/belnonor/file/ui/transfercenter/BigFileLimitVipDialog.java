/*
 * Shows the big-file limit dialog, reporting its opening and posting BigFileDialogShowEvent in
 * onCreate. The VIP button posts a click event and reports it, then calls onJumpStart, the
 * ActivityCallback event and onJumpEnd in that order, and reports the account type. The ignore
 * button is hidden when every file is big; otherwise it calls onIgnore and dismisses. The tip type
 * sent on the VIP click can be overridden through setSourceFrom.
 */
package com.tencent.belnonor.file.ui.transfercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.file.R;
import com.tencent.wscl.wslib.platform.EncryptTool;

import account.AccountApiProvider;
import app.activity.ActivityCallback;
import app.service.ServiceRegistry;
import app.util.TextCodec;
import event.BigFileDialogShowEvent;
import event.BigFileVipClickEvent;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import storage.TipType;

import org.greenrobot.eventbus.EventBus;

public class BigFileLimitVipDialog extends Dialog {
    /**
     * When true, the ignore button is hidden, since no smaller files remain to back up.
     */
    private boolean isAllBigFile = false;
    /**
     * Shown as plain text in big_file_sum.
     */
    private int mBigFileSize = 0;

    //按钮部分
    private RelativeLayout mGotoVipButton;
    private LinearLayout mIgnoreBigFileBackupButton;
    private TextView mBigFileSumTextView;
    /**
     * Tip type for the VIP click; when null, FILE_BACKUP_BIG_FILE is used.
     */
    private TipType mVipSource;


    public interface JumpVipListener {
        void onJumpStart();

        void onJumpEnd();

        void onIgnore();
    }

    /**
     * With no listener, neither button does anything, and the dialog is not dismissed either.
     */
    JumpVipListener jumpVipListener = null;

    public void setJumpVipListener(JumpVipListener jumpVipListener) {
        this.jumpVipListener = jumpVipListener;
    }

    public BigFileLimitVipDialog(@NonNull Context context, JumpVipListener jumpVipListener, boolean isAllBigFile, int mBigFileSize) {
        super(context);
        this.jumpVipListener = jumpVipListener;
        this.isAllBigFile = isAllBigFile;
        this.mBigFileSize = mBigFileSize;
    }

    /**
     * Leaves the listener unset, so setJumpVipListener must be called before the buttons respond.
     */
    public BigFileLimitVipDialog(@NonNull Context context, boolean isAllBigFile, int mBigFileSize) {
        super(context);
        this.isAllBigFile = isAllBigFile;
        this.mBigFileSize = mBigFileSize;
    }


    private BigFileLimitVipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private BigFileLimitVipDialog(@NonNull Context context) {
        this(context, R.style.LoadingDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // getWindow() may return null, and the feature and background are then skipped.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.dialog_background_corner);
        }
        setContentView(R.layout.dialog_big_file_limit);
        setCancelable(true);
        initView();
        //上报打开事件
        SoftUseUploadController.reportCount(36290, false);
        EventBus.getDefault().post(new BigFileDialogShowEvent());
    }

    private void initView() {

        String limitSize = SharedPrefsSettings.getInstance().getString("F_I_L_E_B_A_C_K_U_P_S_I_Z_E_L_I_M_I_T", "");
        long limitFlag = 0;
        if (TextUtils.isEmpty(limitSize) || limitSize.length() <= 0) {
            limitFlag = 31457280;
        } else {
            String apkOrigin = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(limitSize));
            try {
                limitFlag = Long.valueOf(apkOrigin).longValue();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        int tencentFileBigFileTaskSwitch = limitFlag < 0 ? -1 : (limitFlag == 0 ? 0 : 1);


        mGotoVipButton = (RelativeLayout) findViewById(R.id.goto_vip);
        mIgnoreBigFileBackupButton = (LinearLayout) findViewById(R.id.ignore_big_file_backup);
        mBigFileSumTextView = (TextView) findViewById(R.id.big_file_sum);


        // onJumpStart and onJumpEnd run back to back in the same click, around the
        // ActivityCallback event, and the dialog stays open afterwards.
        mGotoVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jumpVipListener != null) {
                    EventBus.getDefault().post(new BigFileVipClickEvent());
                    SoftUseUploadController.reportCount(36291, false);
                    jumpVipListener.onJumpStart();
                    if (mVipSource != null) {
                        ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(mVipSource);
                    } else {
                        ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.FILE_BACKUP_BIG_FILE);
                    }
                    jumpVipListener.onJumpEnd();

                    reportAccount();
                }

            }
        });

        // The int is shown as text, so 3 displays "3".
        mBigFileSumTextView.setText(String.valueOf(mBigFileSize));
        if (isAllBigFile) {
            mIgnoreBigFileBackupButton.setVisibility(View.GONE);
        } else {
            mIgnoreBigFileBackupButton.setVisibility(View.VISIBLE);
            mIgnoreBigFileBackupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (jumpVipListener != null) {
                        jumpVipListener.onIgnore();
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Reports only for logged-in users, with one counter for each of the three account types
     * checked; other types report nothing.
     */
    private void reportAccount() {
        if (AccountApiProvider.getAccount().isLogined()) {
            int type = AccountApiProvider.getAccount().getAccountType();
            if (type == 10) {
                SoftUseUploadController.reportCount(36197, false);
            } else if (type == 7) {
                SoftUseUploadController.reportCount(36198, false);
            } else if (type == 2) {
                SoftUseUploadController.reportCount(36199, false);
            }
        }
    }

    /**
     * Must be called before the VIP click to replace the default tip type.
     */
    public void setSourceFrom(TipType source) {
        mVipSource = source;
    }
}
