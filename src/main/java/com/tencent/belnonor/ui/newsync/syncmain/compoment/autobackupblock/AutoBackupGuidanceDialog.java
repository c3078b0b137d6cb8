/*
 * A non-cancelable dialog that offers to turn on automatic backup. Tapping the open block enables
 * auto backup with a 7-day interval, requests a backup, shows a toast and dismisses. If autorun is
 * not allowed or process protection guidance is needed, it then opens
 * StartupForAutoBackupPermissionDialog on the owner activity. The optional ResultListener is
 * called right after the open tap and again when the permission dialog reports the permission
 * allowed, so it can fire twice in one flow. Tapping the close block only dismisses, without
 * calling the listener.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.autobackupblock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.autorun.AutoRunHelper;
import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.permissionguidance.controller.StartupForAutoBackupPermissionDialog;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;

public class AutoBackupGuidanceDialog extends Dialog {

    private static final String TAG = "AutoBackupGuidanceDialog";

    private View mOpenBlock, mCloseBlock;

    //result listener for dialog
    private ResultListener mResultListener;

    public AutoBackupGuidanceDialog(@NonNull Context c) {
        this(c, R.style.wifi_dialog);
    }

    /**
     * The owner activity is recorded only when the context is an Activity; otherwise
     * getOwnerActivity returns null and jump2PermissionGuideDialog shows no permission dialog.
     */
    public AutoBackupGuidanceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity)
            setOwnerActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auto_backup_dialog);
        // With cancel disabled, back presses and outside taps do not close the dialog; only the
        // two blocks' click handlers dismiss it.
        setCancelable(false);

        init();
    }

    private boolean hasAutoRunPermission() {
        return AutoRunHelper.isAutoRunAllowed();
    }

    /**
     * Returns this so registration can be chained before show(); a later call replaces the earlier
     * listener.
     */
    public AutoBackupGuidanceDialog registerDialogCallBack(ResultListener listener) {
        mResultListener = listener;
        return this;
    }

    private void init() {
        mCloseBlock = findViewById(R.id.close_block);
        mOpenBlock = findViewById(R.id.auto_backup_btn);

        // Counted once per onCreate, before either block is tapped.
        SoftUseUploadController.reportCount(34629, false);

        mCloseBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mOpenBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(34612, false);

                SoftUseUploadController.reportCount(34630, false);

                //开启自动备份，间隔7天
                AutoBackupManager.setAutoBackup(true);
                AutoBackupManager.setBackupInterval(7);

                AutoBackupManager.requestBackup(true);

                Toast.makeText(getContext(), R.string.auto_backup_dialog_toast, Toast.LENGTH_SHORT).show();

                dismiss();

                // The permission check runs after dismiss, so the guide opens once this dialog is
                // gone; the listener below is called whether or not the guide is shown.
                if (!hasAutoRunPermission() || ProcessProtectUtil.shouldProtectGuide()) {
                    jump2PermissionGuideDialog();
                }

                if (mResultListener != null) {
                    mResultListener.onResult();
                }
            }
        });
    }

    private void jump2PermissionGuideDialog() {
        //跳转到权限引导dialog
        SoftUseUploadController.reportCount(34631, false);

        if (getOwnerActivity() != null) {
            StartupForAutoBackupPermissionDialog dialog = new StartupForAutoBackupPermissionDialog(getOwnerActivity());

            // 2 when autorun is denied and protection guidance is needed, 1 when only guidance is
            // needed, 0 when only autorun is denied. Example: autorun allowed and
            // shouldProtectGuide true gives 1.
            int guideType = 0;
            if (!AutoRunHelper.isAutoRunAllowed() && ProcessProtectUtil.shouldProtectGuide()) {
                guideType = 2;
            } else if (ProcessProtectUtil.shouldProtectGuide()) {
                guideType = 1;
            }

            dialog.registerPermissionAllowedListener(new StartupForAutoBackupPermissionDialog.PermissionAllowedListener() {
                @Override
                public void onPermissionAllowed() {
                    if (mResultListener != null) {
                        mResultListener.onResult();
                    }
                }
            }).setGuideType(guideType).show();
        }
    }

    public interface ResultListener {
        void onResult();
    }
}
