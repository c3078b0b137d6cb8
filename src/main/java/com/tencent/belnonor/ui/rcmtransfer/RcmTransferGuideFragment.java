/*
 * Shows the guide page for moving data with the transfer app. The guide button opens a
 * confirmation dialog that cannot be cancelled. Its confirm action launches the transfer package;
 * if that fails, a toast tells an uninstalled package apart from other failures. The ignore button
 * asks the navigator for the result page, which has an effect only once the host has called
 * setNavigator.
 */
package com.tencent.belnonor.ui.rcmtransfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.filesearch.BackupManager;

import app.report2.SoftUseUploadController;

public class RcmTransferGuideFragment extends RcmTransferBaseFragment {
    private Button guideButton;
    private TextView ignoreButton;

    public RcmTransferGuideFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_datafragment_rcm_transfer_guide, container, false);
        guideButton = view.findViewById(R.id.guide_btn);
        ignoreButton = view.findViewById(R.id.guide_ignore);
        guideButton.setOnClickListener(clickListener);
        ignoreButton.setOnClickListener(clickListener);
        // The counter is reported each time the view is created, not each time the page becomes
        // visible.
        SoftUseUploadController.reportCount(36465, false);
        return view;
    }

    /**
     * One listener serves both buttons by switching on the clicked view's id; any other id does
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.guide_btn) {
                SoftUseUploadController.reportCount(36466, false);
                RcmTransferGuideFragment.this.showConfirmDialog(R.string.str_file_exit_wait_title, R.string.str_transmit_dialog_message);
            } else if (id == R.id.guide_ignore) {
                SoftUseUploadController.reportCount(36467, false);
                // When the host never set a navigator, ignore is a no-op.
                if (navigator != null) {
                    navigator.navigateToResult();
                }
            }
        }
    };

    /**
     * 弹出确认转移dialog
     */
    private void showConfirmDialog(final int title, final int message) {
        DialogManager.DialogBuilder dialogBuilder =
                new DialogManager.DialogBuilder(getContext(), BackupManager.class);

        dialogBuilder
                .setMessageRes(message)
                .setTitleRes(title)
                .setPositiveButtonRes(R.string.str_confirm_transmit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // Any exception while fetching the launch intent or starting it falls
                            // through to the catch below.
                            PackageManager pm = RcmTransferGuideFragment.this.getActivity().getPackageManager();
                            Intent intent = pm.getLaunchIntentForPackage("com.tencent.transfer");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                // Fetching the package info only checks whether the package is
                                // still installed. If it is, the failure is reported as temporary;
                                // NameNotFoundException means it was uninstalled.
                                PackageManager pm = RcmTransferGuideFragment.this.getActivity().getPackageManager();
                                pm.getPackageInfo("com.tencent.transfer",0);
                                Toast.makeText(getActivity(), "打开失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            } catch (PackageManager.NameNotFoundException nfe) {
                                Toast.makeText(getActivity(), "换机助手已被卸载，请重新下载安装", Toast.LENGTH_SHORT).show();
                            } catch (Exception nfe2) {
                                Toast.makeText(getActivity(), "打开失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setCancelable(false);
        dialogBuilder.create(2).show();
    }
}
