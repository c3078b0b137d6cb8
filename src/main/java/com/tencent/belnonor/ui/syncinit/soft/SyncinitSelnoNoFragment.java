/*
 * A sync-setup step that shows the progress of a batch of app downloads, waits for them to finish
 * or install, and then moves the flow on through the base class listener. onCreateView registers a
 * DownloadCenter callback and may advance at once if nothing is left to download. onViewCreated
 * registers network and package-install receivers, and onDestroy releases them. Download
 * callbacks, network broadcasts and button clicks all meet in refreshNetState2, setAnimState and
 * updateProgress, which pick the visible layout and text. Those methods read shared state:
 * SyncinitState.failedItems, the install offset, and the URL whose progress drives the ring.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import com.tencent.belnonor.apps.health.NotificationSettingsHelper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import executor.BackgroundExecutor;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.newsync.syncprocess.view.CircleProgressBar;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.belnonor.ui.syncinit.anims.SoftwareSyncAnimationIcon;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.install.InstallStrategyFactory;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.AppContext;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

public class SyncinitSelnoNoFragment extends SyncinitBaseFragment
{
    public static final String TAG = "SyncinitSelnoNoFragment";

    /**
     * Counts package-added broadcasts since the view was created and is added to both the finished
     * and total counts. For example, with 3 visible tasks, 1 finished and 1 broadcast, the counts
     * become 2 of 4. onCreateView resets it to 0.
     */
    private int installedOffset = 0;

    private View syncSoftwareView;

    /**
     * Filled in onCreateView from the visible download items, and then handed to downloadIcon.
     */
    private List<String> iconUrls;
    private List<String> downloadUrls;
    private View downloadLayout;
    private TextView softNumText;
    private View waitForWifiLayout;
    private SoftwareSyncAnimationIcon downloadIcon;
    private TextView progressText;
    private View bottomLayout;
    private Button mobileDownloadButton;
    private View stopView;

    private View animCircleIn;
    private View animCircleOut;
    private CircleProgressBar progressBar;
    /**
     * Set on the first onStart so that the fade-in and ring rotation start only once per fragment
     * instance, even when onStart runs again.
     */
    private boolean animStarted;
    private AnimatorSet rotateAnimatorSet;

    private TextView titleText;

    private NetworkChangeReceiver networkReceiver;

    /**
     * Created eagerly, registered in onResume and unregistered in onPause, so it is registered
     * only while the fragment is resumed.
     */
    private SystemDialogReceiver closeDialogReceiver = new SystemDialogReceiver();
    
    /**
     * URL of the download that currently drives progressBar. An empty value means no download
     * holds it. Install, error, pause change and downloads-changed callbacks clear it, so the next
     * onProgress call claims a new item.
     */
    private String currentDownloadUrl;

    /**
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS while resumed. It reports one of two counters, chosen
     * by whether SyncinitState.failedItems is 1 or 3 or any other value.
     */
    private class SystemDialogReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int failedItems = SyncinitState.getInstance().failedItems;
            if (failedItems == 1 || failedItems == 3)
            {
                SoftUseUploadController.reportCount(32572, false);
            }
            else
            {
                SoftUseUploadController.reportCount(32573, false);
            }
        }
    }

    /**
     * Advances the setup flow through the listener from the base fragment. It does nothing if no
     * listener is set.
     */
    private void jumpToNext()
    {
        FileLog.logInfoByObject(this, "jumpNext");
        if (listener != null)
            listener.toNextStep();
    }

    /**
     * Message code the network receiver sends to the main-looper handler below.
     */
    private final int netCheckMessage = 92;
    // Refreshes the UI when the network changes to a mobile connection
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case netCheckMessage: {
                    NetworkType currentNetType = NetworkUtil.getNetworkType();
                    // Only a mobile connection, meaning neither Wi-Fi nor no network, causes a
                    // refresh. A change to Wi-Fi or to no network leaves the UI as it is here.
                    if (currentNetType != NetworkType.UNAVAILABLE && currentNetType != NetworkType.WIFI) {
                        refreshNetState2();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Registered in onViewCreated for three actions, but only CONNECTIVITY_ACTION with a
     * network-info extra is acted on. The current network type is read again later in the handler,
     * not taken from the extra.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    FileLog.logInfo(TAG, "net state change,who the f knows the current state");
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    networkInfo.getState();
                    handler.sendEmptyMessage(netCheckMessage);
                }
            }
        }
    }

    /**
     * Switches to the downloading layout and shows the total count. It starts the icon loop, shows
     * the rotating rings instead of the stop view, and refreshes the progress text. It is used
     * when the download center refreshes and when the user chooses to download over mobile data.
     */
    private void showDownloadingState() {
        FileLog.logInfo(toString(),"bugfix downloadUi");
        waitForWifiLayout.setVisibility(View.GONE);
        mobileDownloadButton.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        softNumText.setText(String.valueOf(getTotalCount()));
        startDownloadAnim();
        setAnimState(true);
        updateProgress();
        dismissWaitForWifiLayout();
    }

    /**
     * Chooses one of four texts. With no network it shows the no-network text. If active tasks
     * exist, it shows the downloading text with the next item number and the total. Otherwise,
     * failedItems equal to 2 selects the wait-for-Wi-Fi text, and any other value selects the
     * not-downloading text.
     */
    private void updateProgress() {
        FileLog.logInfo(toString(),"updateProgress");
        NetworkType networkType = NetworkUtil.getNetworkType();
        if(networkType == NetworkType.UNAVAILABLE){
            progressText.setText(getString(R.string.syncinit_soft_dl_net_not_available));
        }
        else {
            List<DownloadItem> activeItems = DownloadCenter.getInstance().getActiveTasks();
            if(activeItems != null && !activeItems.isEmpty()) {
                // The shown position is the finished count plus one. For example, 5 visible tasks
                // with 2 finished and installedOffset 1 give 3 finished and 6 total, so the text
                // reads 4 of 6.
                String progressDes = getString(R.string.syncinit_soft_dl_downloading, getFinishedCount() + 1, getTotalCount());
                progressText.setText(progressDes);
            }  else {
                if(SyncinitState.getInstance().failedItems == 2){
                    String progressDes = getString(R.string.syncinit_soft_dl_wait_for_wifi);
                    progressText.setText(progressDes);
                } else {
                    String progressDes = getString(R.string.syncinit_soft_dl_not_downloading);
                    progressText.setText(progressDes);
                }
            }
        }
    }

    private void resumeDownloads() {
        resumePausedItems();
    }

    /**
     * Collects every visible task in PAUSE status and clears its wifiOnly flag so it may run on
     * mobile data, then resubmits the whole list in one call. Tasks in other states are left
     * alone.
     */
    private void resumePausedItems() {
        List<DownloadItem> pausedItems = new ArrayList<DownloadItem>();
        for (DownloadItem item : DownloadCenter.getInstance().getVisibleTasks()) {
            if(item.status == DownloadStatus.PAUSE) {
                item.wifiOnly = false;
                pausedItems.add(item);
            }
        }
        // Storage errors are only printed. The caller still switches to the downloading state
        // afterwards.
        try {
            DownloadCenter.getInstance().retryAddDownloadTasks(pausedItems);
        } catch (StorageUnavailableException storageUnavailableException) {
            storageUnavailableException.printStackTrace();
        } catch (InsufficientSpaceException insufficientSpaceException) {
            insufficientSpaceException.printStackTrace();
        }
    }

    AccessibilityGuideLogic accessibilityLogic = new AccessibilityGuideLogic();

    /**
     * Reports one of two counters depending on whether failedItems is 2, then inflates the layout
     * and binds views. The download callback is registered here and removed in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        FileLog.logInfo(this.toString(), "whattheflower onCreateView");
        installedOffset = 0;
        if (SyncinitState.getInstance().failedItems == 2){
            SoftUseUploadController.reportCount(32447, false);
        }else{
            SoftUseUploadController.reportCount(32445, false);
        }
        View v = inflator.inflate(R.layout.syncinit_soft_download_layout, container, false);
        syncSoftwareView = v.findViewById(R.id.syncinit_sync_software);
        animCircleIn = syncSoftwareView.findViewById(R.id.sync_init_animation_circle_in);
        animCircleOut = syncSoftwareView.findViewById(R.id.sync_init_animation_circle_out);
        progressBar = (CircleProgressBar) syncSoftwareView.findViewById(R.id.sync_init_animation_progressBar);
        DownloadCenter.getInstance().addListener(downloadListener);

        waitForWifiLayout = v.findViewById(R.id.layout_wait_for_wifi);
        downloadLayout = v.findViewById(R.id.layout_download);
        downloadIcon = (SoftwareSyncAnimationIcon) v.findViewById(R.id.soft_download_icon_view);
        titleText = (TextView) v.findViewById(R.id.soft_download_title);
        softNumText = (TextView) v.findViewById(R.id.soft_num_tv);
        goToNextView = (TextView) v.findViewById(R.id.go_to_next);
        goToNextView.setOnClickListener(clickListener);
        progressText = (TextView) v.findViewById(R.id.syncinit_progress_text);
        bottomLayout = v.findViewById(R.id.bottomlayout);

        mobileDownloadButton = (Button) v.findViewById(R.id.mobiledownload);
        mobileDownloadButton.setOnClickListener(clickListener);

        stopView = v.findViewById(R.id.syncinit_sync_software_stop);

        // Sets the starting visibility before the network state is known. onResume later runs
        // refreshNetState2 to adjust it.
        initDownloadLayout();

        List<DownloadItem> visibleItems = DownloadCenter.getInstance().getVisibleTasks();
        int totalItems = visibleItems == null ? 0 : visibleItems.size();
        List<DownloadItem> finishedItems = DownloadCenter.getInstance().getFinishedTasksForNotify();
        int finished = finishedItems == null ? 0 : finishedItems.size();
        // When the finished-for-notify count reaches the visible count, it installs those items
        // and advances. This includes the case where both counts are 0. For example, 3 visible and
        // 3 finished advances, while 3 visible and 1 finished stays and fills the icon list.
        if (finished >= totalItems) {
            processFinishedDownloads();
            jumpToNext();
        } else if(visibleItems != null && !visibleItems.isEmpty()){
            List<String> icons = new ArrayList<String>();
            List<String> urls = new ArrayList<String>();
            for(DownloadItem item : visibleItems) {
                icons.add(item.packageName);
                urls.add(item.downloadUrl);
            }
            setIconUrls(urls);
            downloadIcon.setIconUrls(iconUrls);
            setDownloadUrls(icons);
        } else {
            jumpToNext();
        }

        return v;
    }

    /**
     * Runs on the background executor. It reads the finished list again, records an install start
     * for each item, and passes all of them to the install strategy in a single call. A null or
     * empty list does nothing.
     */
    private void processFinishedDownloads() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadItem> finished = DownloadCenter.getInstance().getFinishedTasksForNotify();
                if(finished == null || finished.size() == 0){
                    return;
                }
                ArrayList<DownloadItem> toInstall = new ArrayList<DownloadItem>(1);
                for(DownloadItem item : finished) {
                    SoftInstallReportHelper.startInstallActivity(item.packageName, item.versionName);
                    toInstall.add(item);
                }
                InstallStrategyFactory.getInstallStrategy().install(toInstall);
            }
        });
    }

    /**
     * Download-center callbacks for this screen. Each callback that touches views first checks
     * that the activity exists and the fragment is added, then posts the work with runOnUiThread.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onItemsLoaded(List<DownloadItem> items) {}

        @Override
        public void onDownloadStarted(String downloadUrl) {
            FileLog.logInfo(SyncinitSelnoNoFragment.this.toString(),"downloadBegin");
        }

        @Override
        public void onProgress(final String downloadUrl, final int progress, long totalSize) {
            // Only the first reported URL drives the progress bar; other items are ignored
            if(TextUtils.isEmpty(currentDownloadUrl)){
                currentDownloadUrl = downloadUrl ;
            }
            // Progress for any URL other than the claimed one is dropped. This leaves the ring
            // following one item at a time.
            if (!StringUtil.nullToEmpty(currentDownloadUrl).equals(downloadUrl)){
                return;
            }

            // Drops the update when the fragment is detached, because progressBar belongs to the
            // view created in onCreateView.
            if(getActivity() == null || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        }

        @Override
        public void onRecordUpdated(String url, String userData, String customParams)
        {

        }

        @Override
        public void onCancelled(String downloadUrl) {}

        @Override
        public void onInstalled(final String downloadUrl, String downloadFile) {

            // Releases the claim so the next item's progress can take over the ring.
            if (StringUtil.nullToEmpty(currentDownloadUrl).equals(downloadUrl)){
                currentDownloadUrl = "";
            }

            if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because the fragment can detach between
                    // posting and running.
                    if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }
                    int total = getTotalCount();
                    updateProgress();
                    // Advances when every visible task is FINISH or INSTALLING. For example, with
                    // 3 such tasks and offset 1, the counts are 4 and 4, so they match. The offset
                    // is added to both counts, so it never decides the match.
                    if(getFinishedCount() == total){
                        onDownloadsFinished();
                    }
                }
            });
        }

        /**
         * 这里并不会出现刷新当前的页面
         */
        @Override
        public void onError(String downloadUrl, int errorType, String errorMessage) {
            if (StringUtil.nullToEmpty(currentDownloadUrl).equals(downloadUrl)){
                currentDownloadUrl = "";
            }
        }

        @Override
        public void onPausedChanged(String downloadUrl, boolean paused) {
            // Pausing or resuming the claimed download releases the claim.
            if (StringUtil.nullToEmpty(currentDownloadUrl).equals(downloadUrl)){
                currentDownloadUrl = "";
            }
        }

        @Override
        public void onPackagesChecked(List<String> packages) {
            if (StringUtil.nullToEmpty(currentDownloadUrl).equals(packages)){
                currentDownloadUrl = "";
            }

            if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }
                    int total = getTotalCount();
                    // Advances when the finished count is at least the total. For example, 4
                    // finished of 4 gives 5 > 4. The progress text is still refreshed afterwards.
                    if(getFinishedCount() + 1 > total){
                        jumpToNext();
                    }
                    updateProgress();

                }
            });
        }

        @Override
        public void onRemoved(String downloadUrl) {}

        // Shows the downloading state and then checks the network again, so the mobile-download
        // button matches the current connection.
        @Override
        public void onRefresh() {

            FileLog.logInfo(SyncinitSelnoNoFragment.this.toString(),"downloadStart");
            if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadingState();
                    refreshNetState2();
                }
            });
        }

        // Clears the progress claim and sleeps 100 ms on the calling thread before checking
        // attachment. If some tasks are still unfinished, it shows the stop view and refreshes the
        // network state.
        @Override
        public void onDownloadsChanged() {
            FileLog.logInfo(SyncinitSelnoNoFragment.this.toString(),"downloadAllPause");
            currentDownloadUrl = "";

            try {
                Thread.sleep(100);
            }catch (Exception e){
                FileLog.logError(SyncinitSelnoNoFragment.this.toString(),e.toString());
            }
            if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFinishedCount() != getTotalCount()){
                        setAnimState(false);
                        refreshNetState2();
                    }
                }
            });
        }
    };

    public void setIconUrls(List<String> iconUrls) {
        this.iconUrls = iconUrls;
    }

    public void setDownloadUrls(List<String> downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    /**
     * Reached only from onInstalled once every task counts as finished.
     */
    private void onDownloadsFinished() {
        jumpToNext();
    }

    private TextView goToNextView;

    /**
     * Shared by the go-to-next text, the mobile-download button, and the download-center view
     * wired in onViewCreated.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.go_to_dl_center_new:
                    TransferCenterJumpUtils.start(getActivity(), ObterelEntryScene.INIT);
                    break;
                case R.id.go_to_next:
                    // If notification permission is missing, a dialog offers the notification
                    // settings. Its positive button opens them and keeps this step open, and its
                    // negative button ends the step with onComplete(-1).
                    if (!NotificationSettingsHelper.isPermissionGranted(AppContext.context)) {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
                        builder.setMessageRes(R.string.notification_open_title);
                        builder.setSecondaryMessageRes(R.string.notification_open_msg);
                        builder.setIconRes(android.R.drawable.ic_dialog_info);
                        builder.setPositiveButtonRes(R.string.notification_open_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NotificationSettingsHelper.openNotificationSettings(AppContext.context, AppContext.context.getPackageName(), AppContext.context.getApplicationInfo().uid);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButtonRes(R.string.notification_open_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null)
                                    listener.onComplete(-1);
                            }
                        });
                        Dialog dialog = builder.create(2);
                        dialog.show();
                    } else {
                        // If permission is already granted, the dialog's positive button only
                        // dismisses it. Its negative button ends the step with onComplete(-1).
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
                        builder.setMessageRes(R.string.str_warmtip_title);
                        builder.setSecondaryMessageRes(R.string.str_sync_init_soft_download_remain_msg);
                        builder.setIconRes(android.R.drawable.ic_dialog_info);
                        builder.setPositiveButtonRes(R.string.str_sync_init_soft_download_remain_negative_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButtonRes(R.string.str_sync_init_soft_download_remain_positive_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null)
                                    listener.onComplete(-1);
                            }
                        });
                        Dialog dialog = builder.create(2);
                        dialog.show();
                    }
                    break;
                case R.id.syncinit_soft_wait_for_wifi_download_3g4g:
                    SoftUseUploadController.reportCount(32449, false);
                    resumeDownloads();
                    showDownloadingState();
                    SyncinitState.getInstance().failedItems = 3;
                    break;
                // Resumes paused tasks with wifiOnly cleared and shows the downloading state. It
                // then sets failedItems to 3. Afterwards refreshNetState2 keeps the mobile button
                // hidden, since it needs 1 or 2, and keeps the icon loop running, since 1 or 3
                // starts it.
                case R.id.mobiledownload:
                    SoftUseUploadController.reportCount(32449, false);
                    resumeDownloads();
                    showDownloadingState();
                    SyncinitState.getInstance().failedItems = 3;
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        FileLog.logInfo(toString(),"onStart");
        super.onStart();
        try {
            // Passes the number of visible tasks to the accessibility guide. Storage exceptions
            // are only printed.
            accessibilityLogic.requestGuide(null, null, DownloadCenter.getInstance().getVisibleTasks().size());
        } catch (StorageUnavailableException e) {
            e.printStackTrace();
        } catch (InsufficientSpaceException e) {
            e.printStackTrace();
        }

        if(Build.VERSION.SDK_INT >= 11 && !animStarted) {
            animStarted = true;
            // Alpha is forced to 1 so the view animation, which runs from 0 to 1 over 1000 ms with
            // fillAfter, sets what is seen. The rings start turning in the same block.
            bottomLayout.setAlpha(1.0f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
            alphaAnimation.setDuration(1000L);
            alphaAnimation.setFillAfter(true);
            bottomLayout.setAnimation(alphaAnimation);
            alphaAnimation.start();
            startRotateAnimation();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void startRotateAnimation() {
        // The two rings turn in opposite directions at 800 ms per turn and repeat without end. The
        // set is kept so that onDestroy can cancel it.
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(animCircleIn, "rotation", 0f, 360f);
        animatorIn.setInterpolator(new LinearInterpolator());
        animatorIn.setRepeatCount(ObjectAnimator.INFINITE);
        animatorIn.setDuration(800L);
        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(animCircleOut, "rotation", 0f, -360f);
        animatorOut.setInterpolator(new LinearInterpolator());
        animatorOut.setRepeatCount(ObjectAnimator.INFINITE);
        animatorOut.setDuration(800L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorIn, animatorOut);
        animatorSet.start();
        rotateAnimatorSet = animatorSet;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the screen on while this step is shown. onDestroy clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both receivers are registered on the activity and unregistered in onDestroy, not in
        // onPause.
        getActivity().registerReceiver(networkReceiver, filter);
        installReceiver = new InstallBroadcastReceiver();
        registerInstallReceiver(installReceiver);

        View view1 = view.findViewById(R.id.go_to_dl_center_new);
        view1.setOnClickListener(clickListener);
    }

    /**
     * Cancels the endless rotation and removes the download callback so no more UI posts arrive.
     * It also unregisters the receivers added in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (rotateAnimatorSet != null) {
            rotateAnimatorSet.cancel();
            rotateAnimatorSet = null;
        }
        DownloadCenter.getInstance().removeListener(downloadListener);
        getActivity().unregisterReceiver(networkReceiver);
        if (installReceiver != null) {
            getActivity().unregisterReceiver(installReceiver);
        }
    }

    /**
     * Starting layout: the wait-for-Wi-Fi panel and the mobile button are hidden, and the download
     * panel is shown.
     */
    private void initDownloadLayout() {
        FileLog.logInfo(TAG, "initDownloadSoft");
        waitForWifiLayout.setVisibility(View.GONE);
        mobileDownloadButton.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The icon loop is started here and in refreshNetState2 when failedItems is 1 or 3. onPause
     * stops it under the same condition.
     */
    private void startDownloadAnim() {
        FileLog.logInfo(toString(),"bugfix runDownloadAnims");
        downloadIcon.startLoop();
    }

    private void stopDownloadAnim() {
        downloadIcon.stopLoop();
    }

    private void dismissWaitForWifiLayout() {
        FileLog.logInfo(TAG, "dismissWaitForWifiLayout");
        waitForWifiLayout.setVisibility(View.GONE);
        mobileDownloadButton.setVisibility(View.INVISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early when the fragment is detached. Otherwise it shows the rings while any task is
     * active and the stop view when none are, then refreshes the text. It shows the
     * mobile-download button only on a mobile connection with failedItems 1 or 2. For example,
     * cellular with 2 shows the button, and after the button sets 3 it hides.
     */
    private void refreshNetState2() {
        FileLog.logInfo(TAG, "refreshNetState()");
        if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        int failedItems = SyncinitState.getInstance().failedItems;
        if (failedItems == 1 || failedItems == 3) {
            startDownloadAnim();
        }

        List<DownloadItem> activeItems = DownloadCenter.getInstance().getActiveTasks();
        if (activeItems == null || activeItems.isEmpty()) {
            setAnimState(false);
        } else {
            setAnimState(true);
        }
        updateProgress();

        NetworkType curNetType = NetworkUtil.getNetworkType();
        int currentNetState = SyncinitState.getInstance().failedItems;

        if (curNetType != NetworkType.WIFI && curNetType != NetworkType.UNAVAILABLE && (currentNetState == 2 || currentNetState == 1)) {
            mobileDownloadButton.setVisibility(View.VISIBLE);
        } else {
            mobileDownloadButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the rotating rings and the stop view, then refreshes the text, because the text
     * depends on the same task state.
     */
    private void setAnimState(boolean animMode) {
        FileLog.logInfo(toString(),"setAnimState " + animMode);
        if (animMode) {
            syncSoftwareView.setVisibility(View.VISIBLE);
            stopView.setVisibility(View.GONE);
        } else {
            syncSoftwareView.setVisibility(View.GONE);
            stopView.setVisibility(View.VISIBLE);
        }
        updateProgress();
    }

    /**
     * Unregisters the receiver that onResume registered, using the same application context.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterCloseDialogReceiver(getActivity().getApplicationContext());
        int failedItems = SyncinitState.getInstance().failedItems;
        if (failedItems == 1 || failedItems == 3) {
            stopDownloadAnim();
        }
    }

    /**
     * Re-registers the close-dialog receiver and brings the UI up to date with the network and
     * tasks, which may have changed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        FileLog.logInfo(toString(),"onResume");
        registerCloseDialogReceiver(getActivity().getApplicationContext());
        refreshNetState2();
    }

    /**
     * Counts visible tasks in FINISH or INSTALLING status and adds installedOffset. A null or
     * empty list yields only the offset.
     */
    private int getFinishedCount() {
        List<DownloadItem> visibleItems = DownloadCenter.getInstance().getVisibleTasks();
        int count = 0;
        if(visibleItems != null && visibleItems.size() > 0){
            for (DownloadItem item : visibleItems) {
                if (item.status == DownloadStatus.FINISH ||
                        item.status == DownloadStatus.INSTALLING) {
                    count++;
                }
            }
        }
        return count + installedOffset;
    }

    /**
     * Visible task count plus installedOffset. It is the denominator matching getFinishedCount.
     */
    private int getTotalCount(){
        return DownloadCenter.getInstance().getVisibleTasks().size() + installedOffset;
    }

    /**
     * Registers on the given context. Unregistering must use that same context, which is why
     * onResume and onPause both pass the application context.
     */
    private void registerCloseDialogReceiver(Context context) {
        if (closeDialogReceiver == null)
            closeDialogReceiver = new SystemDialogReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(closeDialogReceiver, filter);
    }

    private void unregisterCloseDialogReceiver(Context context) {
        if (closeDialogReceiver != null)
            context.unregisterReceiver(closeDialogReceiver);
    }

    private InstallBroadcastReceiver installReceiver;

    /**
     * Counts only ACTION_PACKAGE_ADDED, even though the filter also matches replaced packages. It
     * strips a "package:" prefix, so "package:com.example.app" becomes "com.example.app". An empty
     * result is ignored. Any added package raises the offset, whether or not it matches a
     * download.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring("package:".length(), packageName.length());
                }
                if (TextUtils.isEmpty(packageName))
                    return;
                installedOffset++;
                updateProgress();
            }
        }
    }

    /**
     * The "package" data scheme is needed for package broadcasts, whose data is a package URI, to
     * match the filter. A registration failure is only printed.
     */
    private void registerInstallReceiver(InstallBroadcastReceiver receiver) {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_PACKAGE_ADDED);
        intent.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intent.addDataScheme("package");
        try {
            getActivity().registerReceiver(receiver, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
