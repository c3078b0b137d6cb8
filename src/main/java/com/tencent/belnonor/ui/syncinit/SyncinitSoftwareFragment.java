/*
 * Runs the cloud-software step of the sync-init flow by handing the work to a
 * SyncInitSoftController and turning its callbacks into flow steps. Display parameters come from
 * the fragment arguments, or from a default with no sync type and auto-sync off. onCreateView
 * loads them before onActivityCreated builds the controller with them. Each start callback writes
 * a code (1, 2 or 3) to SyncinitState before advancing. While the fragment is resumed, a receiver
 * for system-dialog-close broadcasts is registered and reports a usage counter.
 */
package com.tencent.belnonor.ui.syncinit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.pelnevio.DownloadNotifier;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.accesslayer.AppPresentShowParams;
import com.tencent.belnonor.ui.accesslayer.SyncInitSoftController;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import app.report2.ObteRelUsageReporter;

public class SyncinitSoftwareFragment extends SyncinitBaseFragment {

    private SyncInitSoftController softController;

    private AppPresentShowParams showParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.sync_init_soft_layout, container, false);
        loadShowParams();
        return result;
    }

    /**
     * Arguments are optional; a missing bundle or APP_SHOW_PARAM entry falls back to the default
     * parameters, so showParams is set from here on.
     */
    private void loadShowParams() {
        if (getArguments() != null) {
            showParams = getArguments().getParcelable("APP_SHOW_PARAM");
        }
        if (showParams == null) {
            showParams = new AppPresentShowParams();
            showParams.syncInitType = AppPresentShowParams.SyncInitType.NONE;
            showParams.autoSync = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        softController = new SyncInitSoftController(getActivity(), showParams);
        softController.setSyncCallback(controllerCallback);
        // The controller gets its callback before the query starts.
        softController.queryCloudSoft();

        softController.reportPageStop();
        // The host must be a SyncinitActivity, since the cast would otherwise throw; its
        // isFromSales flag picks which counter is reported.
        if (((SyncinitActivity) getActivity()).isFromSales) {
            SoftUseUploadController.reportCount(34058, false);
        } else {
            SoftUseUploadController.reportCount(34057, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the controller's listener before destroying it; the callbacks call the step
        // listener directly.
        softController.clearListener();
        softController.onDestroyView();
        ObteRelUsageReporter.clearObteRel();
    }

    /**
     * When DownloadNotifier is enabled, the controller's last action is passed along with the step
     * change; otherwise the flow just advances.
     */
    private void onSoftwareStepDone() {
        if (DownloadNotifier.getInstance().isEnabled()) {
            listener.goToNextStepWithAction(softController.getLastAction());
        } else {
            listener.toNextStep();
        }
    }

    private final SyncInitSoftController.SyncCallback controllerCallback = new SyncInitSoftController.SyncCallback() {

        @Override
        public void finishSync() {
            onSoftwareStepDone();

        }

        @Override
        public void cancelSync() {
            // Cancelling hands control back to the flow without setting any SyncinitState code.
            listener.cancelStep();

        }

        @Override
        public void startSync(int softwareNum) {
            FileLog.logInfo("SyncinitSoftwareFragment", "onDownloadSoftWithWifi() softwareNum = " + softwareNum);
            SyncinitState.getInstance().failedItems = 1;
            onSoftwareStepDone();
        }

        @Override
        public void startSyncOnWifi(int softwareNum) {
            SyncinitState.getInstance().failedItems = 2;
            onSoftwareStepDone();

        }

        @Override
        public void startSyncNoWifi(int softwareNum) {
            SyncinitState.getInstance().failedItems = 3;
            onSoftwareStepDone();
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        // Registration follows the resumed state, using the application context both times so the
        // same context unregisters the receiver.
        unregisterCloseReceiver(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCloseReceiver(getActivity().getApplicationContext());
    }

    private void registerCloseReceiver(Context context) {
        if (null == closeDialogReceiver) {
            closeDialogReceiver = new CloseDialogReceiver();
        }
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(closeDialogReceiver, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, which the catch absorbs, for example
     * when registration failed in onResume.
     */
    private void unregisterCloseReceiver(Context context) {
        try {
            if (null != closeDialogReceiver) {
                context.unregisterReceiver(closeDialogReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Created at declaration, so registerCloseReceiver normally reuses this instance.
     */
    private CloseDialogReceiver closeDialogReceiver = new CloseDialogReceiver();

    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SoftUseUploadController.reportCount(33143, false);
        }
    }
}
