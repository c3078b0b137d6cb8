/*
 * Shows a checkable list of recommended apps during the sync-init flow and starts downloads for
 * the checked ones. Once the activity exists, a background task requests gifts. On the main thread
 * the result is converted into softItems, fixed entries are appended, and the list is bound to a
 * SyncinitGiftAdapter. The adapter's checked count drives the select-all icon and the labels and
 * enabled state of both download buttons. Network-change messages and onResume both feed
 * refreshButtonState, which picks the visible button. Clicks either retry the load or hand
 * softItems to a SyncinitDownloadStarter, and the page then moves on through finishPage.
 */
package com.tencent.belnonor.ui.syncinit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import apprecommend.RcmAppConverter;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import download.model.ConnectionType;
import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.NetworkChangeObject;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.syncinit.soft.GiftRecommendLoader;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手礼包
 */
public class SoftInitNoviceGiftFragment extends SyncinitBaseFragment implements View.OnClickListener {

    private ImageView allCheckIcon;
    private LinearLayout checkLayout;
    private Dialog loadingDialog;
    
    private Button downloadButton;
    private Button waitWifiButton;
    private TextView install4gText;
    private RecyclerView recyclerView;

    /**
     * Shared by the load callback, the adapter and the download calls. It is cleared and refilled
     * on each load, and its size is the total that "all checked" is compared against. Each item's
     * visible flag holds its checked state, as toggleAllCheck and refreshCheckState read and write
     * it.
     */
    private ArrayList<AppPackageSoftItem> softItems = new ArrayList<>();
    private SyncinitGiftAdapter listAdapter = null;
    /**
     * Set true after a non-empty result and again by addDefaultSoftItems, which runs after every
     * completed load. startDownload treats false as a reason to reload.
     */
    private boolean softLoaded = false;
    /**
     * Counts reloads triggered from startDownload. Values 0 and 1 still allow a reload, so at most
     * two reloads happen before a click on an unloaded list just moves to the next step.
     */
    private int retryCount = 0;

    /**
     * Created in onCreateView. Both download paths dereference it, so they rely on the view having
     * been created.
     */
    private SyncinitDownloadStarter downloader = null;

    /**
     * Registered for background-service messages of type 8210 in onCreateView. It may run off the
     * UI thread, so the button update is posted through runOnUiThread.
     */
    private MessageListener networkCallback = new MessageListener() {
        @Override
        public void onMessage(Message message) {

            Bundle mBundle = message.getData();
            // Messages without a "NETWORKINFO" parcelable are ignored.
            if (mBundle == null || mBundle.getParcelable("NETWORKINFO") == null) {
                return;
            }

            NetworkChangeObject networkChangeObject = mBundle.getParcelable("NETWORKINFO");
            if (networkChangeObject == null) return;
            // A null state counts as disconnected, and only NetworkInfo.State.CONNECTED maps to
            // true. For example, CONNECTING yields false.
            boolean previousState = false;
            boolean currentState;

            if (networkChangeObject.previousState != null) {
                if (networkChangeObject.previousState == NetworkInfo.State.CONNECTED) {
                    previousState = true;
                }
            }

            if (networkChangeObject.currentState != null) {
                currentState = networkChangeObject.currentState == NetworkInfo.State.CONNECTED;
            } else {
                currentState = false;
            }

            Activity activity = getActivity();
            // Skipped once the fragment is detached or its activity is finishing, so views of a
            // closing screen are not touched.
            if (activity != null && !activity.isFinishing()) {
                boolean finalPreviousState = previousState;
                boolean finalCurrentState = currentState;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The current state goes in as the first argument, the only one
                        // refreshButtonState branches on. Connected shows the download button;
                        // otherwise the wait-for-Wi-Fi button is shown.
                        refreshButtonState(finalCurrentState, finalPreviousState);
                    }
                });
            }
        }
    };
    private TextView titleText;
    private LinearLayout bottomLayout;
    /**
     * Registered in onResume and unregistered in onPause, both against the application context, so
     * each unregister matches the earlier register.
     */
    private SystemDialogsReceiver closeDialogReceiver = new SystemDialogsReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sync_init_novice_gift_layout, container, false);
        titleText = view.findViewById(R.id.novice_gift_title);
        checkLayout = view.findViewById(R.id.novice_gift_checklayout);
        allCheckIcon = view.findViewById(R.id.novice_gift_allcheck);
        
        bottomLayout = view.findViewById(R.id.novice_gift_bottomlayout);
        downloadButton = view.findViewById(R.id.novice_gift_download_btn);
        install4gText = view.findViewById(R.id.novice_gift_install_use_4g);
        waitWifiButton = view.findViewById(R.id.novice_gift_install_wait_for_wifi);
        recyclerView = view.findViewById(R.id.novice_gift_rv);

        // Html.fromHtml renders markup contained in the title string resource.
        titleText.setText(Html.fromHtml(getString(R.string.new_customer_syncinit_second_step)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        checkLayout.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        waitWifiButton.setOnClickListener(this);
        install4gText.setOnClickListener(this);
        BackgroundServiceClient.getInstance().addListenerForType(networkCallback, 8210);
        downloader = new SyncinitDownloadStarter();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here rather than in onCreateView. Its main-thread callback uses
        // getContext and the views bound above.
        loadSoftList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BackgroundServiceClient.getInstance().addListener(networkCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same application context that onResume registered with; getActivity() must be
        // non-null at this point.
        unregisterCloseReceiver(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCloseReceiver(getActivity().getApplicationContext());
        // Reads the connection type from the downloader module's NetworkUtil, not the sdk
        // NetworkUtil imported above. The first argument is true only on Wi-Fi, so cellular or no
        // connection shows the wait-for-Wi-Fi button.
        ConnectionType connType = com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType();
        refreshButtonState(connType == ConnectionType.CT_WIFI, connType == ConnectionType.CT_GPRS_NET
                || connType == ConnectionType.CT_GPRS_WAP);
    }

    /**
     * Only the first argument changes the outcome; the second is only logged. Both branches
     * refresh the install text because it depends on the connection and the checked count.
     */
    private void refreshButtonState(boolean previousState, boolean currentState) {
        FileLog.logInfoByObject(this,"refreshButtonState " + previousState + " " + currentState);
        if (previousState) {
            downloadButton.setVisibility(View.VISIBLE);
            waitWifiButton.setVisibility(View.GONE);
            updateInstallText();
        } else {
            downloadButton.setVisibility(View.GONE);
            waitWifiButton.setVisibility(View.VISIBLE);
            updateInstallText();
        }
    }

    /**
     * Shows the Wi-Fi text in the normal colour when on Wi-Fi or when nothing is checked. Only
     * with at least one checked item off Wi-Fi does it show the cellular-download text in blue.
     * For example, 3 checked on mobile data gives the blue text, while 0 checked on mobile data
     * gives the Wi-Fi text.
     */
    private void updateInstallText() {
        int selectSize = getCheckedCount();
        boolean isWifi = com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil.getConnectionType() == ConnectionType.CT_WIFI;
        if (isWifi || selectSize <= 0) {
            install4gText.setText(getString(R.string.new_customer_wifi));
            install4gText.setTextColor(getResources().getColor(R.color.syncinit_result_normal_desc));
        } else {
            install4gText.setText(getString(R.string.new_customer_4g_download));
            install4gText.setTextColor(getResources().getColor(R.color.game_package_btn_blue));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.novice_gift_checklayout: {
                toggleAllCheck();
            }
            break;
            // Both buttons call startDownload. It decides the network flags itself, so which
            // button was pressed does not matter.
            case R.id.novice_gift_install_wait_for_wifi:
            case R.id.novice_gift_download_btn: {
                startDownload();
            }
            break;
            // The install text leads to startWifiInstall, which off Wi-Fi starts downloads with
            // the cellular flag false.
            case R.id.novice_gift_install_use_4g: {
                startWifiInstall();
            }
            break;
        }
    }

    private void registerCloseReceiver(Context activity) {
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new SystemDialogsReceiver();
        }
        // Registration failures are caught and printed, and the page keeps running without the
        // receiver.
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            activity.registerReceiver(closeDialogReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void unregisterCloseReceiver(Context pContext) {
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered; the catch absorbs it.
            if (closeDialogReceiver != null) {
                pContext.unregisterReceiver(closeDialogReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports usage event 33143 for each ACTION_CLOSE_SYSTEM_DIALOGS broadcast received while the
     * page is resumed.
     */
    private class SystemDialogsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SoftUseUploadController.reportCount(33143, false);
        }
    }

    /**
     * The request runs on BackgroundExecutor, and its result is posted to the main thread before
     * softItems or any view is touched. Called from onActivityCreated and again for each retry
     * from startDownload.
     */
    private void loadSoftList() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GiftRecommendLoader.getInstance().requestGifts(new GiftRecommendLoader.GiftLoadCallback() {
                    @Override
                    public void onGiftsLoaded(final List<RcmAppInfo> gifts) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty result is converted item by item and tagged YYB_PRESENT,
                                // and the list is marked loaded. An empty result only marks it not
                                // loaded. The loading dialog is closed in both cases.
                                softItems.clear();
                                if (!CollectionUtils.isCollectionEmpty(gifts)) {
                                    for (RcmAppInfo gift : gifts) {
                                        AppPackageSoftItem fromRcmApp = RcmAppConverter.convert(gift);
                                        fromRcmApp.downloadSource = DownloadScene.YYB_PRESENT;
                                        softItems.add(fromRcmApp);
                                    }
                                    softLoaded = true;
                                } else {
                                    softLoaded = false;
                                }
                                // On the first load no dialog has been shown, and
                                // dismissLoadingDialog then does nothing.
                                dismissLoadingDialog();
                                // Fixed entries are appended after any loaded gifts, so the list
                                // is never empty after a load. For example, 5 gifts give 13 items,
                                // and an empty result gives 8.
                                addDefaultSoftItems();
                                showSoftList();
                            }
                        });
                    }
                });
            }
        });
    }

    // Appends eight fixed sample entries to the list
    private void addDefaultSoftItems() {
        // Because this runs after every completed load, startDownload sees the list as loaded even
        // when the empty-result branch has just set the flag false.
        softLoaded = true;
        for (int i = 0; i < 8; i++) {
            RcmAppInfo r = new RcmAppInfo();
            r.certSignature = "http://downloads.example/channel/app_release.apk";
            r.iconUrl = "http://icons.example/icon/256";
            r.sizeText = "示例手机管家动态守护手机安全，深度清理微信、QQ缓存，让手机体积减半，拒绝卡慢。更有海量游戏礼包，示例大王卡流量特权等你拿";
            r.name = "示例手机管家—微信清理";
            // Each fixed entry is converted and tagged YYB_PRESENT in the same way as a loaded
            // gift.
            AppPackageSoftItem fromRcmApp = RcmAppConverter.convert(r);
            fromRcmApp.downloadSource = DownloadScene.YYB_PRESENT;
            softItems.add(fromRcmApp);
        }
    }

    /**
     * Builds a new adapter and selection listener on every call, so each reload replaces the
     * previous ones.
     */
    private void showSoftList() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listAdapter = new SyncinitGiftAdapter(getContext(), new SyncinitGiftAdapter.GiftSelectionListener() {
                    @Override
                    public void onCheckedCountChanged(int count) {
                        Toast.makeText(getContext(), "size:"+count, Toast.LENGTH_SHORT).show();
                        // Matches the count against the full list. For example, 13 of 13 checked
                        // shows the checked icon, and 12 of 13 shows the unchecked one. The
                        // buttons are then relabelled with the count.
                        if (count == softItems.size()) {
                            allCheckIcon.setImageResource(R.drawable.pimui_nine_top_checked);
                        } else {
                            allCheckIcon.setImageResource(R.drawable.pimui_nine_top_not_check);
                        }
                        updateDownloadButtons(count);
                    }
                });
                recyclerView.setAdapter(listAdapter);
                listAdapter.setItems(softItems);
                // Counts the visible flags the items arrived with, so the icon and buttons match
                // the list right after binding.
                refreshCheckState();
            }
        });
    }

    /**
     * If every item is checked, it clears all visible flags; otherwise it sets all of them, so a
     * partial selection becomes full. For example, 3 of 8 checked becomes 8, and 8 of 8 becomes 0.
     * The list is then re-sent to the adapter and the buttons use the adapter's recount.
     */
    private void toggleAllCheck() {
        // Before the first load completes there is no adapter, and the click does nothing.
        if (softItems == null || listAdapter == null) return;
        if (getCheckedCount() == softItems.size()) {
            for (AppPackageSoftItem softItem : softItems) {
                softItem.visible = false;
            }
            listAdapter.setItems(softItems);
            allCheckIcon.setImageResource(R.drawable.pimui_nine_top_not_check);
        } else {
            for (AppPackageSoftItem softItem : softItems) {
                softItem.visible = true;
            }
            listAdapter.setItems(softItems);
            allCheckIcon.setImageResource(R.drawable.pimui_nine_top_checked);
        }
        updateDownloadButtons(getCheckedCount());
    }
    
    /**
     * Counts the visible flags directly instead of asking the adapter. With an empty list, 0
     * equals 0, so the checked icon is shown and the buttons get the disabled give-up label.
     */
    private void refreshCheckState() {
        if (softItems == null) return;
        int selectedCount = 0;
        for (AppPackageSoftItem item : softItems) {
            if (item.visible) {
                selectedCount++;
            }
        }
        if (selectedCount == softItems.size()) {
            allCheckIcon.setImageResource(R.drawable.pimui_nine_top_checked);
        } else {
            allCheckIcon.setImageResource(R.drawable.pimui_nine_top_not_check);
        }
        updateDownloadButtons(selectedCount);
    }

    /**
     * With zero selected, both buttons show the give-up label in gray and are disabled. Otherwise
     * both turn green and enabled, with the count formatted into their labels; for example, 4
     * yields the confirm-download text formatted with 4.
     */
    private void updateDownloadButtons(int selectedCount) {
        if (selectedCount == 0) {
            downloadButton.setText(getString(R.string.new_customer_giveup_download));
            downloadButton.setEnabled(false);
            downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_bg));
            downloadButton.setTextColor(getResources().getColor(R.color.syncinit_soft_btn_text_state_disable));

            waitWifiButton.setText(getString(R.string.new_customer_giveup_download));
            waitWifiButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_bg));
            waitWifiButton.setTextColor(getResources().getColor(R.color.syncinit_soft_btn_text_state_disable));
            waitWifiButton.setEnabled(false);
        } else {
            downloadButton.setText(getString(R.string.new_customer_confirm_download, selectedCount));
            downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pimui_btn_green));
            downloadButton.setTextColor(getResources().getColor(R.color.white));
            downloadButton.setEnabled(true);

            waitWifiButton.setText(getString(R.string.new_customer_wifi_download_num, selectedCount));
            waitWifiButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pimui_btn_green));
            waitWifiButton.setTextColor(getResources().getColor(R.color.white));
            waitWifiButton.setEnabled(true);
        }
    }

    /**
     * Returns 0 until an adapter exists. In that case updateInstallText shows the Wi-Fi text and
     * startDownload sees nothing checked.
     */
    private int getCheckedCount() {
        if (listAdapter != null) {
            return listAdapter.countChecked();
        }
        return 0;
    }

    /**
     * On Wi-Fi it only moves on, without starting downloads. Off Wi-Fi with a connection and at
     * least one checked item, it starts downloads with flags (false, true) and network mode false.
     * With no connection or nothing checked, it just moves on.
     */
    private void startWifiInstall() {
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            finishPage();
        } else {
            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                if (getCheckedCount() > 0) {
                    try {
                        // The full softItems list is passed, not a filtered one.
                        downloader.startDownload(false, true, softItems, ObterelEntryScene.MAINUI);
                        downloader.setNetworkMode(false);
                        finishPage();
                    } catch (StorageUnavailableException e) {
                        e.printStackTrace();
                        Toast.makeText(AppContext.context, AppContext.context.getString(R.string.obterel_not_sdcard), Toast.LENGTH_SHORT).show();
                    } catch (InsufficientSpaceException e) {
                        e.printStackTrace();
                        Toast.makeText(AppContext.context, AppContext.context.getString(R.string.obterel_storage_not_enough, ""), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    finishPage();
                }
            } else {
                finishPage();
            }
        }
    }

    /**
     * If the list is not loaded, it reloads with a loading dialog while retryCount is 0 or 1, and
     * moves on after that. If loaded, having nothing checked moves on without downloading.
     */
    private void startDownload() {
        if (!softLoaded) {
            if (retryCount <= 1) {
                retryCount++;
                showLoadingDialog();
                loadSoftList();
            } else {
                finishPage();
            }
        } else {
            if (getCheckedCount() == 0) {
                finishPage();
            } else {
                if (softItems != null && softItems.size() > 0) {
                    if (getCheckedCount() > 0) {
                        boolean isGprs;
                        boolean is3G;

                        // The flags become (true, true) when connected but not on Wi-Fi, (false,
                        // false) on Wi-Fi, and (true, false) with no network. setNetworkMode
                        // receives the first flag.
                        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                            if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                                isGprs = true;
                                is3G = true;
                            } else {
                                isGprs = false;
                                is3G = false;
                            }
                        } else {
                            isGprs = true;
                            is3G = false;
                        }
                        try {
                            downloader.startDownload(isGprs, is3G, softItems, ObterelEntryScene.MAINUI);
                            downloader.setNetworkMode(isGprs);
                            finishPage();
                        } catch (StorageUnavailableException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getActivity().getString(R.string.obterel_not_sdcard), Toast.LENGTH_SHORT).show();
                        } catch (InsufficientSpaceException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getActivity().getString(R.string.obterel_storage_not_enough, ""), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        finishPage();
                    }
                } else {
                    finishPage();
                }
            }
        }

    }

    /**
     * listener is inherited from SyncinitBaseFragment. When it is null, calls that would move on
     * leave the page as it is.
     */
    private void finishPage() {
        if (listener != null) {
            listener.toNextStep();
        }
    }

    /**
     * Does nothing while the activity is finishing or a dialog is already showing, so repeated
     * retries do not stack dialogs. The dialog is not cancelable, so the user waits for the
     * reload.
     */
    private void showLoadingDialog() {
        if (getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), this.getClass());
        builder.setSecondaryMessage(getString(R.string.loading))
                .setCancelable(false);
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }


    /**
     * The work is posted to the main thread and skipped if the activity is finishing. Clearing the
     * field after dismissal lets showLoadingDialog build a new dialog next time. Any exception is
     * caught and printed.
     */
    private void dismissLoadingDialog() {

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
