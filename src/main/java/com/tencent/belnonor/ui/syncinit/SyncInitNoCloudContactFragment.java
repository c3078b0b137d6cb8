/*
 * Checks how many contacts the account has in the cloud and routes the sync-init flow on the
 * result. The next and retry buttons call startCloudCheck. It shows a loading dialog, pushes the
 * local contact count to SyncinitActivity, and starts a ContactRecordCounter on a background
 * thread with this fragment as observer. getRecordNumFinished stores the server count, and
 * showCloudResult either moves to the next step or swaps in the no-network view. The finish button
 * leaves the flow for the doctor-detect screen or the home activity.
 */
package com.tencent.belnonor.ui.syncinit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account.login2.ContactRecordCounter;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import feature.flags.FeatureFlags;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.FileLog;

public class SyncInitNoCloudContactFragment extends SyncinitBaseFragment implements View.OnClickListener, IGetRecordNumObserver {
    public static final String TAG = "SyncInitNoCloudContactFragment";

    private View normalView;
    private View noNetworkView;
    private View retryButton;
    private View finishButton;

    /**
     * -1 means no count has been received. It is set only when the counter reports success, so a
     * failed first check leaves it at -1.
     */
    private int cloudNum = -1;
    /**
     * Counts retry clicks; any value above zero reveals the finish button on the no-network view.
     */
    private int retryCount = 0;

    private Dialog loadingDialog;
    private View nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.layout_syncinit_no_cloud_data, container, false);
        this.nextButton = fragmentView.findViewById(R.id.button_syncinit_no_cloud_data_next);
        this.nextButton.setOnClickListener(this);

        normalView = fragmentView.findViewById(R.id.no_cloud_view_normal);
        noNetworkView = fragmentView.findViewById(R.id.no_cloud_view_no_network);
        retryButton = fragmentView.findViewById(R.id.no_cloud_btn_retry);
        retryButton.setOnClickListener(this);

        finishButton = fragmentView.findViewById(R.id.no_cloud_btn_finish);
        finishButton.setOnClickListener(this);

        SoftUseUploadController.reportCount(31862, false);

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_syncinit_no_cloud_data_next:
                    SoftUseUploadController.reportCount(31863, false);
                    startCloudCheck();
                break;
            case R.id.no_cloud_btn_retry:
                retryCount++;
                startCloudCheck();
                break;
            case R.id.no_cloud_btn_finish:
                // The flag is cleared before jumping back to the doctor-detect screen.
                if (MainUIState.isJumpFromDoctorDetect()) {
                    MainUIState.setJumpFromDoctorDetect(false);
                    DoctorDetectNewActivity.jumpToMe(getActivity(), false);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent();
                    // FeatureFlags.enabled chooses the home activity class.
                    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of that
                    // activity in the task.
                    if (FeatureFlags.enabled) {
                        intent.setClass(getActivity(), BelnoNorHomeActivity.class);
                    } else {
                        intent.setClass(getActivity(), MainUI3.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
            default: break;
        }
    }

    /**
     * Start cloud check
     */
    private void startCloudCheck() {
        // The dialog is built once and reused by later checks.
        showLoadingDialog();
        updateLocalNum2();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The counter runs off the UI thread and reports back through
                // getRecordNumFinished.
                new ContactRecordCounter(SyncInitNoCloudContactFragment.this).start();
            }
        });
    }

    @Override
    public void getRecordNumFinished(Message message) {
        // The result can arrive after the screen has closed; in that case the dialog and views are
        // left alone.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;

        }

        dismissLoadingDialog();

        // Only what == 1 leads to a result, and arg1 == 0 marks success and reads the server
        // count. Any other arg1 shows the current cloudNum, which is -1 on a first failure and so
        // gives the no-network view.
        if (message.what == 1) {

            if (message.arg1 == 0) {
                this.cloudNum = ContactRecordCounter.getServerContactNum();
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCloudResult();
                    }
                });
            }
        }
    }

    /**
     * Update local number
     */
    private void updateLocalNum2() {
        try {
            int localNumInt = StatisticsFactory.getStatisticsUtil().getLocalContactNum(getActivity());
            FileLog.logInfo(TAG, "devuser localNum=" + localNumInt);
            ((SyncinitActivity) getActivity()).updateLocalNum(localNumInt);
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
    }


    /**
     * Show the cloud contact count result, or the no network view
     *
     */
    private void showCloudResult() {

        FileLog.logInfo(TAG, "handleNewNum cloudNum=" + cloudNum);
        if (getActivity() != null && !getActivity().isFinishing()) {

            // For example, 120 records updateNetNum(120) and moves on. A count of 0 also sets
            // SyncinitState's currentIndex to 215 before moving on. A negative count shows the
            // no-network view instead.
            if (cloudNum > 0) {
                ((SyncinitActivity) getActivity()).updateNetNum(cloudNum);
                listener.toNextStep();
            } else if (cloudNum == 0) {
                ((SyncinitActivity) getActivity()).updateNetNum(cloudNum);
                SyncinitState.getInstance().currentIndex = 215;
                listener.toNextStep();
            } else {
                normalView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);

                // The finish button appears only after at least one retry has failed.
                if (retryCount > 0) {
                    finishButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showLoadingDialog() {
       if (loadingDialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), this.getClass());
            builder.setSecondaryMessage(getResources().getString(R.string.syncinit_loading)).setCancelable(false).setOnCancelListener((DialogInterface.OnCancelListener) null);
            loadingDialog = builder.create(3);
        }

        // Showing is posted through runOnUiThread, and the same dialog instance is shown on each
        // check.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });

    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
