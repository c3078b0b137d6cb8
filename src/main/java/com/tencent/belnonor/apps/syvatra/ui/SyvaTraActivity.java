/*
 * Reads the current scene from the SyvaTraManager singleton on every use and never stores it, so
 * the counts, the wording and the accept or reject call all refer to whatever scene the manager
 * holds at that moment. initData reports the open counts, sets the layout and wires four views to
 * one click listener. Cancel rejects with true, while the background, the close button and the
 * back key reject with false. OK only opens a confirmation dialog, and acceptance is recorded when
 * that dialog's positive button is pressed.
 */
package com.tencent.belnonor.apps.syvatra.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.AppContext;

import app.report2.SoftUseUploadController;

import app.filesearch.BackupManager;

import app.install3.PackageChecker;

import app.syvatra.SyvaTraManager;

/**
 * Rating prompt shown after a scene completes. Every exit path reports stats for the current
 * scene, then records or confirms that scene with SyvaTraManager before finishing.
 */
public class SyvaTraActivity extends PimBaseActivity {

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void initData() {
        // Reports the open counts before the layout is set; it reads only the manager's scene,
        // never the intent.
        readJumpFromIntent();
        setContentView(R.layout.activity_score_guide_layout);
        findViewById(R.id.score_guide_bg).setOnClickListener(clickListener);
        findViewById(R.id.score_guide_cancel).setOnClickListener(clickListener);
        findViewById(R.id.score_guide_ok).setOnClickListener(clickListener);
        findViewById(R.id.close).setOnClickListener(clickListener);
        TextView tv = (TextView) findViewById(R.id.score_guide_wording);
        // The wording comes from the scene SyvaTraManager holds now; this activity keeps no
        // scene of its own.
        tv.setText(SyvaTraManager.getInstance().getSceneMessage(SyvaTraManager.getInstance().getScene()));
    }

    private void readJumpFromIntent() {
        SoftUseUploadController.reportCount(31477, false);
        // Only the five listed scenes get a second, per-scene count; any other value reports only
        // the general one above.
        switch (SyvaTraManager.getInstance().getScene()) {
        case MERGE_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31480, false);
            break;
        case SYNC_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31483, false);
            break;
        case SYNC_INIT_SUCCESS:
            SoftUseUploadController.reportCount(31486, false);
            break;
        case RECYCLE_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31489, false);
            break;
        case TIME_MACHINE_SUCCESS:
            SoftUseUploadController.reportCount(31492, false);
            break;
        }
    }

    /**
     * Used on every reject path (cancel, background, close, back); it only reports counts and
     * starts no navigation.
     */
    private void jumpToBackUriIfNeeded() {
        SoftUseUploadController.reportCount(31479, false);
        switch (SyvaTraManager.getInstance().getScene()) {
        case MERGE_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31482, false);
            break;
        case SYNC_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31485, false);
            break;
        case SYNC_INIT_SUCCESS:
            SoftUseUploadController.reportCount(31488, false);
            break;
        case RECYCLE_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31491, false);
            break;
        case TIME_MACHINE_SUCCESS:
            SoftUseUploadController.reportCount(31494, false);
            break;
        }
    }

    /**
     * Counts the OK press when the dialog opens, before the user decides, so presses later
     * cancelled in the dialog are counted too.
     */
    private void reportConfirmStats() {
        SoftUseUploadController.reportCount(31478, false);
        switch (SyvaTraManager.getInstance().getScene()) {
        case MERGE_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31481, false);
            break;
        case SYNC_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31484, false);
            break;
        case SYNC_INIT_SUCCESS:
            SoftUseUploadController.reportCount(31487, false);
            break;
        case RECYCLE_CONTACT_SUCCESS:
            SoftUseUploadController.reportCount(31490, false);
            break;
        case TIME_MACHINE_SUCCESS:
            SoftUseUploadController.reportCount(31493, false);
            break;
        }
    }

    /**
     * One listener is shared by the four views wired in initData; touching the background behaves
     * exactly like the close button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.score_guide_cancel:
                cancelScore();
                break;
            case R.id.score_guide_ok:
                confirmScore();
                break;
            case R.id.score_guide_bg:
            case R.id.close:
                jumpToBackUriIfNeeded();
                // Passing false here versus true in cancelScore is the only difference between
                // dismissing and cancelling.
                SyvaTraManager.getInstance().onSyvaTraRejected(SyvaTraManager.getInstance().getScene(), false);
                finish();
                break;
            default:
                break;
            }
        }
    };

    private void cancelScore() {
        jumpToBackUriIfNeeded();
        SyvaTraManager.getInstance().onSyvaTraRejected(SyvaTraManager.getInstance().getScene(), true);
        finish();
    }

    private void confirmScore() {
        reportConfirmStats();
        int messageRes;
        int titleRes = R.string.str_file_exit_wait_title;
        // Only the message depends on whether this package is installed; the title is the same
        // either way.
        if (PackageChecker.isPackageInstalled(AppContext.context, "com.tencent.android.qqdownloade")) {
            messageRes = R.string.str_application_dialog_message;
        } else {
            messageRes = R.string.str_system_application_dialog_message;
        }
        showDialog(titleRes, messageRes);
    }

    private void showDialog(int titleRes, int messageRes) {
        DialogManager.DialogBuilder b = new DialogManager.DialogBuilder(this, BackupManager.class);
        b.setSecondaryMessageRes(messageRes).setMessageRes(titleRes).setPositiveButtonRes(R.string.str_confirm_transmit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Acceptance is recorded only from this button, and the activity finishes right
                // after.
                dialog.dismiss();
                SyvaTraManager.getInstance().onSyvaTraAccepted(SyvaTraManager.getInstance().getScene());
                finish();
            }
        }).setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only closes the dialog; the prompt stays open and nothing is recorded.
                dialog.dismiss();
            }
        });
        b.setCancelable(false);
        Dialog dialog = b.create(2);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back matches the close button: it reports the counts, rejects with false, finishes and
        // is always consumed; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            jumpToBackUriIfNeeded();
            SyvaTraManager.getInstance().onSyvaTraRejected(SyvaTraManager.getInstance().getScene(), false);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
