/*
 * A dialog that walks the user through turning on auto-run, process protection or both, and
 * reports usage counts along the way. The guide type decides which buttons show: 0 shows auto-run,
 * 1 shows process protection, and 2 shows both. Tapping a button records which permission was
 * chosen and leaves for a settings page. When the dialog window regains focus after losing it, a
 * confirm block replaces the guide block. confirmRefresh greys out each confirmed button and keeps
 * the allowed flags. Once every permission the guide type needs is confirmed, it dismisses the
 * dialog and notifies the listener.
 */
package com.tencent.belnonor.apps.permissionguidance.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import app.autorun.AutoRunHelper;
import app.report2.SoftUseUploadController;

public class StartupForAutoBackupPermissionDialog extends Dialog {

    private static final String TAG = StartupForAutoBackupPermissionDialog.class.getSimpleName();
    private static final int REQ_CODE_BASE = 700;
    private View mCloseBlock;
    private TextView mConfirmPositive;
    private TextView mConfirmNegative;
    private View mPermissionConfimBlock;
    private View mPermissionGuideBlock;
    private TextView mAutoRunBtn;
    private TextView mProcessProtectBtn;
    private ImageView mAutoRunConfirmed;
    private ImageView mProcessConfirmed;

    private boolean autoRunAllowed;
    private boolean processProtectAllowed;
    /**
     * Which permission the user last went to set: -1 for none yet, 0 for auto-run, 1 for process
     * protection.
     */
    private int guideTo = -1;

    private PermissionAllowedListener mResultListener;
    /**
     * Guide type: 0 means auto-run only, 1 means process protection only, 2 means both.
     */
    private int mType = 0;
    /**
     * Once a guide button sets this to true, nothing in this class resets it.
     */
    private boolean jumpToPermissionSetting = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_permission_dialog);
        // Back and outside touches cannot dismiss the dialog; only the close block, or confirming
        // every needed permission, calls dismiss.
        setCancelable(false);
        init();
    }

    /**
     * Starts true so that the first focus gain after showing is not mistaken for a return from
     * settings.
     */
    private boolean lastFocus = true;

    public StartupForAutoBackupPermissionDialog(@NonNull Context context) {
        this(context, R.style.wifi_dialog);
    }

    public StartupForAutoBackupPermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The owner is set only for an Activity context. jump2PermissionGuide and the
        // home-activity check in confirmRefresh both read getOwnerActivity.
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
    }


    @Override
    public void show() {
        super.show();


    }

    /**
     * Call this before the first show, because onCreate runs during the first show and applies
     * mType through initBtn. A later change still affects the completion check but not which
     * buttons are visible.
     */
    public StartupForAutoBackupPermissionDialog setGuideType(int type) {
        mType = type;
        return this;
    }


    public StartupForAutoBackupPermissionDialog registerPermissionAllowedListener(PermissionAllowedListener listener) {
        mResultListener = listener;
        return this;
    }

    private void init() {
        mCloseBlock = findViewById(R.id.close_block);
        mPermissionConfimBlock = findViewById(R.id.permission_confirm_block);
        mPermissionGuideBlock = findViewById(R.id.permission_guide_block);
        mConfirmPositive = (TextView) findViewById(R.id.confirm_positive);
        mConfirmNegative = (TextView) findViewById(R.id.confirm_negative);
        mAutoRunBtn = (TextView) findViewById(R.id.auto_run_btn);
        mProcessProtectBtn = (TextView) findViewById(R.id.process_guide_btn);
        mAutoRunConfirmed = findViewById(R.id.auto_run_confirmed);
        mProcessConfirmed = findViewById(R.id.process_confirmed);
        // This count is reported each time onCreate runs, before any button is set up.
        SoftUseUploadController.reportCount(34619, false);
        initBtn(mType);
        mCloseBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mConfirmPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positive means the user says the permission they just went to set is now on.
                // That one is treated as granted along with anything already confirmed. For
                // example, with mType 2, auto-run already allowed and guideTo 1, this passes
                // (true, true), so the dialog closes and the listener fires.
                confirmRefresh(autoRunAllowed || guideTo == 0,
                        processProtectAllowed || guideTo == 1);
            }
        });
        mConfirmNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(34622, false);
                // Negative only re-applies what was already confirmed. Any permission that is
                // already true is refreshed again and its counts are reported a second time.
                confirmRefresh(autoRunAllowed, processProtectAllowed);
            }
        });

        mAutoRunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideTo = 0;
                jumpToPermissionSetting = true;
                // The guide target and the jump flag are set before leaving, so the focus handler
                // shows the confirm block when the user comes back.
                jump2PermissionGuide();
            }
        });

        mProcessProtectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideTo = 1;
                jumpToPermissionSetting = true;
                SoftUseUploadController.reportCount(34762, false);
                // Process protection opens its guide directly through ProcessProtectUtil rather
                // than through AutoStartupJumpUtil.
                ProcessProtectUtil.jumpToGuide();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        FileLog.logInfo(TAG, "onWindowFocusChanged : " + hasFocus);
        // back from the settings page: ask the user whether the permission was granted
        if (hasFocus && !lastFocus && jumpToPermissionSetting) {
            mPermissionConfimBlock.setVisibility(View.VISIBLE);
            mPermissionGuideBlock.setVisibility(View.GONE);
        }
        // The current state is saved on every change so the next call can tell a regain from a
        // repeated true.
        lastFocus = hasFocus;

    }

    private void jump2PermissionGuide() {
        if (AutoStartupJumpUtil.hasPermissionGuide()) {
            SoftUseUploadController.reportCount(34761, false);
        }
        SoftUseUploadController.reportCount(34620, false);
        // The owner activity from the constructor is used here. It is whatever getOwnerActivity
        // returns when the context was not an Activity.
        AutoStartupJumpUtil.jump(getOwnerActivity(), 101);

    }

    private void initBtn(int type) {
        mPermissionGuideBlock.setVisibility(View.VISIBLE);
        mPermissionConfimBlock.setVisibility(View.GONE);
        mProcessConfirmed.setVisibility(View.GONE);
        mAutoRunConfirmed.setVisibility(View.GONE);
        // Type 2 shows both buttons. A type outside 0 to 2 shows neither.
        mProcessProtectBtn.setVisibility(type == 1 || type == 2 ? View.VISIBLE : View.GONE);
        mAutoRunBtn.setVisibility(type == 0 || type == 2 ? View.VISIBLE : View.GONE);
    }


    /**
     * Each true argument marks that permission as confirmed: the button is greyed, its check mark
     * is shown, its flag is set and its counts are reported. False arguments leave earlier
     * confirmations untouched, so flags only ever go from false to true.
     */
    private void confirmRefresh(boolean autoRun, boolean processProtect) {
        mPermissionConfimBlock.setVisibility(View.GONE);
        mPermissionGuideBlock.setVisibility(View.VISIBLE);
        if (autoRun) {
            mAutoRunBtn.setText(R.string.contact_authority_auto_run_guidance_confirmed);
            mAutoRunBtn.setTextColor(0xFFBFBFBF);
            mAutoRunBtn.setBackgroundResource(R.drawable.gray_corner_stroke_box);
            mAutoRunConfirmed.setVisibility(View.VISIBLE);
            autoRunAllowed = true;
            SoftUseUploadController.reportCount(34621, false);
            if (this.getOwnerActivity() instanceof BelnoNorHomeActivity) {
                SoftUseUploadController.reportCount(34613, false);
            }
            if (AutoStartupJumpUtil.hasPermissionGuide()) {
                SoftUseUploadController.reportCount(34764, false);
            }
            AutoRunHelper.setClickAllowedAutoRun();
        }
        if (processProtect) {
            ProcessProtectUtil.setHasClickAllowedProtectPermission();
            mProcessProtectBtn.setText(R.string.contact_authority_process_protect_guidance_confirmed);
            mProcessProtectBtn.setTextColor(0xFFBFBFBF);
            mProcessProtectBtn.setBackgroundResource(R.drawable.gray_corner_stroke_box);
            mProcessConfirmed.setVisibility(View.VISIBLE);
            processProtectAllowed = true;
            if (ProcessProtectUtil.hasProcessProtectGuideSolution()) {
                SoftUseUploadController.reportCount(34763, false);
            }
        }

        // Completion depends on mType. Type 0 needs auto-run, type 1 needs process protection, and
        // type 2 needs both. Any other mType never closes the dialog here.
        if ((autoRunAllowed && mType == 0) || (processProtectAllowed && mType == 1)
                || (autoRunAllowed && processProtectAllowed && mType == 2)) {
            dismiss();
            // The dialog is dismissed first and the listener runs afterwards. A missing listener
            // is skipped.
            if (mResultListener != null) {
                mResultListener.onPermissionAllowed();
            }
        }
    }


    /**
     * Invoked once the permissions required by the guide type are all confirmed.
     */
    public interface PermissionAllowedListener {
        void onPermissionAllowed();
    }

}
