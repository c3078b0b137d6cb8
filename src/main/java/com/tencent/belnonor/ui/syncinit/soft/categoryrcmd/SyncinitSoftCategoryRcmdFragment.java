/*
 * Shows the first-run app recommendations as categories: a list of category titles on one side and
 * a ViewPager that the user cannot swipe, with one SoftwareDisplayFragment page per category.
 * Category data comes asynchronously from the hosting activity's RcmdDataManager. onDataReady then
 * refills the tabInfos list, which TabPagerAdapter holds by reference. Each page reports its
 * selected apps through dataChangeListener into fragmentItems, and that map drives the button
 * labels, the per-category counts and the check-all box. The install buttons gather every
 * selection, pass it to the controller with a download mode, and advance the flow through the
 * inherited listener.
 */
package com.tencent.belnonor.ui.syncinit.soft.categoryrcmd;

import app.ui.util.SyncInitUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.jalmerex.JalmeRexTipsView;
import com.tencent.belnonor.apps.jalmerex.JalmeRexUtils;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.NoScrollViewPager;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;
import com.tencent.belnonor.common.galrodor.business.syncinit_new_rcmd_ratio.SyncinitNewRcmdPageRatioStore;
import com.tencent.belnonor.common.galrodor.business.syncinitreflow.ReflowCmdStore;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.NetworkChangeObject;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

import app.obterel.convert.SoftItemConverter;
import app.category2.CategoryItem;
import download.model.ConnectionType;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expects to be hosted by a SyncinitActivity, because onActivityCreated casts the activity to that
 * type without a check, and it moves to the next step through the listener inherited from
 * SyncinitBaseFragment.
 */
public class SyncinitSoftCategoryRcmdFragment extends SyncinitBaseFragment {
    private static final String TAG = "SyncinitSoftCategoryRcmdFragment";
    private JalmeRexTipsView jalmeRexTips;
    private ListView indicatorListView;
    private CategoryIndicatorAdapter listAdapter;
    private NoScrollViewPager detailViewPager;
    private TextView ignoreView;
    private CheckBox allCheckBox;
    private TextView installView;
    private TextView install4gView;
    private Button installWifiButton;
    /**
     * Taken from the hosting activity in onActivityCreated, so it is null while onCreateView runs;
     * buildTabInfos and the install buttons rely on it.
     */
    private RcmdDataManager catRcmdController;
    private TabPagerAdapter pagerAdapter;
    /**
     * Runs on the main looper. Message 1 shows the loading dialog and message 2 dismisses it.
     */
    private LoadingDialogHandler dialogHandler;
    /**
     * Set once in onCreateView from the activity's isReflow. It adds extra usage reports and
     * chooses the download source stamped on each item in collectSelectedSoftItems.
     */
    private boolean reflow = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FileLog.logInfo(toString(), "onCreateView");
        View view = inflater.inflate(R.layout.syncinit_soft_category_rcmd_fragment_layout, container, false);

        indicatorListView = view.findViewById(R.id.indicator_lv);
        detailViewPager = view.findViewById(R.id.soft_detail_vp);

        // The dialog only appears if data has not arrived within 100 ms, because onDataReady
        // removes any pending message 1 before sending message 2.
        dialogHandler = new LoadingDialogHandler(getContext());
        dialogHandler.sendEmptyMessageDelayed(1, 100);

        ignoreView = view.findViewById(R.id.ignore);
        ignoreView.setOnClickListener(clickListener);

        allCheckBox = view.findViewById(R.id.all_checkbox);
        view.findViewById(R.id.all_checkbox_layout).setOnClickListener(clickListener);

        installView = view.findViewById(R.id.install);
        installView.setOnClickListener(clickListener);

        installWifiButton = view.findViewById(R.id.install_wait_for_wifi);
        installWifiButton.setOnClickListener(clickListener);

        install4gView = view.findViewById(R.id.install_use_4g);
        install4gView.setOnClickListener(clickListener);

        initJalmeRexTips(view);
        // Network-change messages arrive in networkListener, which reads a NetworkChangeObject
        // stored under "NETWORKINFO".
        BackgroundServiceClient.getInstance().addListenerForType(networkListener, 8210);

        SoftUseUploadController.reportCount(35036, false);
        SoftUseUploadController.reportCount(36012, false);

        // tabInfos is still empty here; it is filled in place when onDataReady runs.
        listAdapter = new CategoryIndicatorAdapter(tabInfos);

        detailViewPager.setPageTransformer(false, new AlphaSlidePageTransformer());
        // 不允许左右滚动
        detailViewPager.setNoScroll(true);
        // The child fragment manager makes the page fragments children of this fragment rather
        // than of the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        // The adapter keeps the same tabInfos reference, so the clear and addAll in onDataReady
        // plus notifyDataSetChanged are enough to make pages appear.
        pagerAdapter = new TabPagerAdapter(fragmentManager, tabInfos);
        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // With swiping disabled, a page change here comes from setCurrentItem in the
                // indicator click handler.
                FileLog.logInfoByObject(this, "onPageSelected " + position);
                String title = tabInfos.get(position).getTitle();
                onTabSelected(title);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        detailViewPager.setAdapter(pagerAdapter);

        // The instanceof check lets this fragment tolerate another host during view creation, but
        // onActivityCreated still requires SyncinitActivity.
        if (getActivity() != null && getActivity() instanceof SyncinitActivity &&
                ((SyncinitActivity) getActivity()).isReflow()) {
            reflow = true;
            SoftUseUploadController.reportCount(35493, false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        catRcmdController = ((SyncinitActivity) getActivity()).getCatRcmdController();
        // The callback's thread is not fixed here, so the result is handed to onDataReady through
        // runOnUiThread, and it is dropped once the activity is gone or finishing.
        catRcmdController.setListener(new RcmdDataManager.RcmdDataListener() {
            @Override
            public void onResult(boolean ret) {
                FileLog.logInfo(SyncinitSoftCategoryRcmdFragment.this.toString(), "onDataReady");
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    // 如果数据过来的时候，Frgment已经撤出，则不做更新处理
                    return;
                }
                final boolean success = ret;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataReady(success);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only CT_WIFI counts as Wi-Fi, and only the two GPRS types count as mobile; any other
        // connection type leaves both flags false.
        ConnectionType connectionType = NetworkUtil.getConnectionType();
        boolean wifiActive = false;
        boolean mobileActive = false;
        if (connectionType == ConnectionType.CT_WIFI) {
            wifiActive = true;
        } else if (connectionType == ConnectionType.CT_GPRS_NET
                || connectionType == ConnectionType.CT_GPRS_WAP) {
            mobileActive = true;
        }
        refreshButtonState(wifiActive, mobileActive);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BackgroundServiceClient.getInstance().addListener(networkListener);
    }

    /**
     * Wi-Fi shows the direct install view and hides the wait-for-Wi-Fi button; otherwise the
     * reverse. Either way the mobile-data button is re-evaluated.
     */
    private void refreshButtonState(boolean wifiActive, boolean mobileActive) {
        FileLog.logInfoByObject(this, "refreshButtonState " + wifiActive + " " + mobileActive);

        if (wifiActive) {
            installView.setVisibility(View.VISIBLE);
            installWifiButton.setVisibility(View.GONE);
            refreshUse4gButton();
        } else {
            installView.setVisibility(View.GONE);
            installWifiButton.setVisibility(View.VISIBLE);
            refreshUse4gButton();
        }
    }

    /**
     * Reads the connection type again instead of using the caller's flags. The mobile-data button
     * is shown, in blue, only when not on Wi-Fi and at least one app is selected; for example,
     * with 2 selected on GPRS it is visible, and with 0 selected it is hidden.
     */
    private void refreshUse4gButton() {
        int count = getTotalItemCount();
        boolean result = NetworkUtil.getConnectionType() == ConnectionType.CT_WIFI;
        if (!result && (count > 0)) {
            install4gView.setVisibility(View.VISIBLE);
            install4gView.setTextColor(getResources().getColor(R.color.game_package_btn_blue));
        } else {
            install4gView.setVisibility(View.GONE);
            install4gView.setTextColor(getResources().getColor(R.color.syncinit_result_normal_desc));
        }
    }

    /**
     * Compares the tab title with localized category strings; a title matching none of them
     * reports nothing.
     */
    private void onTabSelected(String title) {
        // 进入某一个tab进行上报统计。
        if (getString(R.string.common).equals(title)) {
            // 常用
            SoftUseUploadController.reportCount(35037, false);
        } else if (getString(R.string.life).equals(title)) {
            // 生活一族
            SoftUseUploadController.reportCount(35038, false);
        } else if (getString(R.string.finance).equals(title)) {
            // 理财
            SoftUseUploadController.reportCount(35039, false);
        } else if (getString(R.string.video).equals(title)) {
            // 视频
            SoftUseUploadController.reportCount(35040, false);
        } else if (getString(R.string.shopping).equals(title)) {
            // 购物
            SoftUseUploadController.reportCount(35041, false);
        } else if (getString(R.string.tool).equals(title)) {
            // 工具
            SoftUseUploadController.reportCount(35042, false);
        }
    }

    /**
     * Runs on the UI thread. It cancels the pending dialog show and dismisses any visible dialog,
     * then on failure shows a timeout toast and leaves the lists empty.
     */
    private void onDataReady(boolean success) {
        dialogHandler.removeMessages(1);
        dialogHandler.sendEmptyMessage(2);

        if (!success) {
            dialogHandler.sendEmptyMessage(2);
            Toast.makeText(getContext(), R.string.new_sync_main_time_out, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // buildTabInfos caches its first result, so a second successful callback reuses the
        // categories built the first time.
        final List<TabInfo> tabs = buildTabInfos();

        // Refilled in place rather than replaced, because both adapters were built around this
        // list instance.
        tabInfos.clear();
        tabInfos.addAll(tabs);
        // Reported directly so the initially shown first tab is counted as entered.
        onTabSelected(tabInfos.get(0).getTitle());

        listAdapter.notifyDataSetChanged();
        // Attached here, after data exists, so that clicks are only possible on a filled list.
        indicatorListView.setAdapter(listAdapter);
        indicatorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FileLog.logInfo(toString(), "onItemClick " + i);
                String title = tabInfos.get(i).getTitle();
                if (getString(R.string.common).equals(title)) {
                    // 常用
                    SoftUseUploadController.reportCount(35057, false);
                } else if (getString(R.string.life).equals(title)) {
                    // 生活一族
                    SoftUseUploadController.reportCount(35043, false);
                } else if (getString(R.string.finance).equals(title)) {
                    // 理财
                    SoftUseUploadController.reportCount(35044, false);
                } else if (getString(R.string.video).equals(title)) {
                    // 视频
                    SoftUseUploadController.reportCount(35045, false);
                } else if (getString(R.string.shopping).equals(title)) {
                    // 购物
                    SoftUseUploadController.reportCount(35046, false);
                } else if (getString(R.string.tool).equals(title)) {
                    // 工具
                    SoftUseUploadController.reportCount(35047, false);
                }

                // Moves the pager, highlights the row, then recomputes the check-all box against
                // the newly shown category.
                detailViewPager.setCurrentItem(i);
                listAdapter.setSelectedIndex(i);
                updateCheckAllState();
            }
        });
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Each button stores the essential category in preferences before acting. The three install
     * paths pass modes 0, 1 and 2 to openSoftList, and set SyncinitState.failedItems to 1, 2 and 3
     * respectively.
     */
    private TextView.OnClickListener clickListener = new TextView.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.all_checkbox_layout: {
                    // Toggles the box first, then applies its new state to every item of the
                    // currently shown page only.
                    allCheckBox.setChecked(!allCheckBox.isChecked());
                    pagerAdapter.setItemChecked(detailViewPager.getCurrentItem(),
                            allCheckBox.isChecked());
                    break;
                }
                case R.id.ignore: {
                    SoftUseUploadController.reportCount(35051, false);
                    SharedPrefsSettings.getInstance().putInt("SYNCINIT_DOWNLOAD_CATEGORY",
                            CategoryItem.Category.CATEGORY_ESSENTIAL.toInt());
                    if (reflow) {
                        SoftUseUploadController.reportCount(35495, false);
                    }
                    listener.toNextStep();
                    break;
                }

                case R.id.install: {
                    SharedPrefsSettings.getInstance().putInt("SYNCINIT_DOWNLOAD_CATEGORY",
                            CategoryItem.Category.CATEGORY_ESSENTIAL.toInt());
                    // With nothing selected, install behaves like the ignore button: it reports
                    // the skip and advances without opening any download.
                    int itemCount = getTotalItemCount();
                    if (itemCount <= 0) {
                        SoftUseUploadController.reportCount(35051, false);
                        if (reflow) {
                            SoftUseUploadController.reportCount(35495, false);
                        }
                        listener.toNextStep();
                        break;
                    }
                    SoftUseUploadController.reportCount(35048, false);
                    if (reflow) {
                        SoftUseUploadController.reportCount(35494, false);
                    }
                    List<SoftItem> selectedItemList = collectSelectedSoftItems();
                    // The list may be smaller than getTotalItemCount, since apps that already have
                    // a download task are filtered out.
                    catRcmdController.openSoftList(getActivity(), selectedItemList, 0);
                    handleJump(1);
                    SyncinitState.getInstance().failedItems = 1;
                    break;
                }

                // No zero-count check here: refreshUse4gButton only shows this button when at
                // least one app is selected.
                case R.id.install_use_4g:
                    SharedPrefsSettings.getInstance().putInt("SYNCINIT_DOWNLOAD_CATEGORY",
                            CategoryItem.Category.CATEGORY_ESSENTIAL.toInt());
                    SoftUseUploadController.reportCount(35048, false);
                    if (reflow) {
                        SoftUseUploadController.reportCount(35494, false);
                    }
                    List<SoftItem> use4gItemList = collectSelectedSoftItems();
                    SyncinitState.getInstance().failedItems = 3;
                    catRcmdController
                            .openSoftList(getActivity(), use4gItemList, 2); // 使用流量下载
                    handleJump(2);
                    break;
                case R.id.install_wait_for_wifi: {
                    SharedPrefsSettings.getInstance().putInt("SYNCINIT_DOWNLOAD_CATEGORY",
                            CategoryItem.Category.CATEGORY_ESSENTIAL.toInt());
                    // Same zero-selection fallback as the install view, before queuing the
                    // selection for a later Wi-Fi connection.
                    int itemCount = getTotalItemCount();
                    if (itemCount <= 0) {
                        SoftUseUploadController.reportCount(35051, false);
                        listener.toNextStep();
                        if (reflow) {
                            SoftUseUploadController.reportCount(35495, false);
                        }
                        break;
                    }
                    SoftUseUploadController.reportCount(35048, false);
                    if (reflow) {
                        SoftUseUploadController.reportCount(35494, false);
                    }
                    List<SoftItem> waitWifiItemList = collectSelectedSoftItems();
                    catRcmdController.openSoftList(getActivity(), waitWifiItemList, 1);
                    handleJump(0);
                    SyncinitState.getInstance().failedItems = 2;
                    break;
                }

            }
        }
    };

    /**
     * The result value is only logged. Each call advances the flow and then clears the ObteRel
     * usage state.
     */
    private void handleJump(int result) {
        FileLog.logInfoByObject(this, "handleJump " + result);
        listener.toNextStep();
        ObteRelUsageReporter.clearObteRel();
    }

    /**
     * Parcelable data missing or of the wrong shape returns early. The refresh is posted through
     * runOnUiThread so that the views are touched on the UI thread, whatever thread delivers the
     * message.
     */
    private MessageListener networkListener = new MessageListener() {
        @Override
        public void onMessage(Message message) {
            Bundle data = message.getData();
            if (data == null || (data.getParcelable("NETWORKINFO") == null)) {
                return;
            }
            NetworkChangeObject networkChangeObject =
                    (NetworkChangeObject) data.getParcelable("NETWORKINFO");

            if (networkChangeObject == null) {
                return;
            }

            boolean wifiActive = false;
            if (networkChangeObject.previousState != null &&
                    networkChangeObject.previousState == NetworkInfo.State.CONNECTED) {
                wifiActive = true;
            }
            boolean mobileActive = false;
            if (networkChangeObject.currentState != null &&
                    networkChangeObject.currentState == NetworkInfo.State.CONNECTED) {
                mobileActive = true;
            }

            FileLog.logErrorByObject(SyncinitSoftCategoryRcmdFragment.class, "wifiActive:" + wifiActive + " mobileActive:" + mobileActive);
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final boolean finalWifiActive = wifiActive;
            final boolean finalMobileActive = mobileActive;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshButtonState(finalWifiActive, finalMobileActive);
                }
            });
        }
    };

    /**
     * The tip is shown at most once: only when Wi-Fi recommendation is unsupported, isJalmeRex is
     * true and the shown flag is unset. The flag is then saved, so later launches skip it.
     */
    private void initJalmeRexTips(View view) {
        jalmeRexTips = view.findViewById(R.id.iv_jalmerex_tips);
        boolean shouldShowJalmeRexTips = false;
        if (!WiFiRecommendUtils.isWifiSupported() && JalmeRexUtils.isJalmeRex()
                && !SharedPrefsSettings.getInstance()
                .getBoolean("KING_CARD_TIPS_HAS_SHOW", false)) {
            shouldShowJalmeRexTips = true;
        }

        if (shouldShowJalmeRexTips) {
            jalmeRexTips.setVisibility(View.VISIBLE);
            SharedPrefsSettings.getInstance().putBoolean("KING_CARD_TIPS_HAS_SHOW", true);
        }
    }

    /**
     * Gathers the selections of all categories, not only the visible one. Every gathered item is
     * stamped and reported, including ones dropped by the later filter.
     */
    private List<SoftItem> collectSelectedSoftItems() {
        List<SoftItem> softItems = new ArrayList<>();
        if (fragmentItems != null) {
            for (List<SoftItem> items : fragmentItems.values()) {
                if (items != null) {
                    softItems.addAll(items);
                }
            }
        }

        // For example, with 3 selected items in reflow mode, 35497, 30876 and 35056 are each
        // reported 3 times.
        for (SoftItem item : softItems) {
            // report runflow download
            if (reflow) {
                item.downloadSource = DownloadScene.SYNCINIT_RUNFLOW_RECOMMEND;
                SoftUseUploadController.reportCount(35497, false);
            } else {
                item.downloadSource = DownloadScene.SYNCINIT_CATEGORY_RCMD;
            }
            SoftUseUploadController.reportCountWithParam(30876,
                    ReportKeyBuilder.buildReportKey(ObterelEntryScene.INIT,
                            item.position, item.name, item.tagOne, RcmReportItem.DisplayStyle.GRID, item.hasUpdate, item.developer), false);
            SoftUseUploadController.reportCount(35056, false);
        }

        // Keeps only items whose uniqueKey has no existing DownloadCenter task, so an app already
        // downloading is not queued twice.
        List<SoftItem> result = new ArrayList<>();
        for (SoftItem item : softItems) {
            if (DownloadCenter.getInstance().findTaskByName(item.uniqueKey) == null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Static, so it holds no reference to the fragment. It does keep the Context passed at
     * creation.
     */
    private static class LoadingDialogHandler extends Handler {

        private Context context;
        private Dialog loadingDialog;

        public LoadingDialogHandler(Context context) {
            // Bound to the main looper, so the dialog is created and dismissed on the UI thread
            // even when messages are sent from elsewhere.
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    // A repeated show request while the dialog is up does nothing, so at most one
                    // loading dialog exists per handler.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        break;
                    }

                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder
                            (context, SyncinitSoftCategoryRcmdFragment.class);
                    // Not cancelable, so the user cannot dismiss it; only message 2 from
                    // onDataReady closes it.
                    dialogBuilder.setCancelable(false);
                    loadingDialog = dialogBuilder.create(3);
                    loadingDialog.show();

                    break;
                }

                case 2: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Implemented by dataChangeListener, which TabPagerAdapter hands to each page it creates; a
     * page passes itself and its current selection.
     */
    public interface OnSoftItemsChangedListener {
        void onSoftItemsChanged(SoftwareDisplayFragment fragment, List<SoftItem> selectedItems);
    }

    /**
     * Keyed by page fragment, and each report replaces that page's previous list. A page that has
     * never reported has no entry and counts as zero.
     */
    private Map<SoftwareDisplayFragment, List<SoftItem>> fragmentItems = new HashMap<>();
    /**
     * Shared by reference with TabPagerAdapter, so it must be changed in place and not reassigned.
     */
    private List<TabInfo> tabInfos = new ArrayList<>();

    /**
     * Skips null lists. For example, selections of sizes 3, null and 2 give 5.
     */
    private int getTotalItemCount() {
        int total = 0;
        for (List<SoftItem> items : fragmentItems.values()) {
            if (items != null) {
                total += items.size();
            }
        }
        return total;
    }

    /**
     * The box is checked when the current page's selected count is at least its number of apps.
     * For example, 3 of 5 leaves it unchecked, 5 of 5 checks it, and a page with no data and no
     * selection counts 0 against 0 and is checked.
     */
    private void updateCheckAllState() {
        // isAllChecked
        TabInfo tabInfo = pagerAdapter.getTabInfo(detailViewPager.getCurrentItem());
        SoftwareDisplayFragment fragment =
                (SoftwareDisplayFragment) tabInfo.fragment;
        // A page whose fragment is not yet created maps to no entry, so its selected count is 0.
        if ((fragmentItems.get(fragment) != null ? fragmentItems.get(fragment).size() : 0)
                < (tabInfo.data != null
                ? ((List<RcmAppInfo>) tabInfo.data).size() : 0)) {
            allCheckBox.setChecked(false);
        } else {
            allCheckBox.setChecked(true);
        }
    }

    /**
     * Called by a page whenever its selection changes. It updates the map, then the category
     * counts, button texts, mobile-data button and check-all box, in that order.
     */
    private OnSoftItemsChangedListener dataChangeListener = new OnSoftItemsChangedListener() {
        @Override
        public void onSoftItemsChanged(SoftwareDisplayFragment fragment,
                List<SoftItem> selectedItems) {
            fragmentItems.put(fragment, selectedItems);

            int totalItem = getTotalItemCount();
            listAdapter.setCounts(fragmentItems);

            // With nothing selected, both install buttons show the ignore text and the disabled
            // style; otherwise their texts are formatted with the total, for example 4 selected
            // across two categories gives both labels the number 4.
            if (totalItem == 0) {
                installView.setText(getString(R.string.syncinit_category_rcmd_ignore));
                installWifiButton.setText(getString(R.string.syncinit_category_rcmd_ignore));
                installView.setTextColor(
                        getResources().getColor(R.color.guide_text_blue));
                installView.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.pimui_btn_blue_with_stroke));
                installWifiButton.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.btn_green_disable));
                refreshUse4gButton();
            } else {
                installView.setText(getString(R.string.syncinit_category_rcmd_install_MB, totalItem));
                installWifiButton.setText(
                        getString(R.string.syncinit_category_rcmd_install_wait_for_wifi_num, totalItem));
                installView.setTextColor(
                        getResources().getColor(R.color.white));
                installView.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.pimui_btn_green));
                installWifiButton.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.pimui_btn_green));
                refreshUse4gButton();
            }
            updateCheckAllState();
        }
    };

    /**
     * Filled by the first buildTabInfos call and never cleared, so categories are read from the
     * controller once per fragment instance.
     */
    private List<TabInfo> cachedTabInfos = null;

    /**
     * Creates one TabInfo per category, with its index, its name and its app list as data; the
     * page fragment is left null for getItem to create. A null category list yields an empty
     * cached list.
     */
    private synchronized List<TabInfo> buildTabInfos() {
        if (cachedTabInfos == null) {
            cachedTabInfos = new ArrayList<>();

            int tabIndex = 0;
            TabInfo tabInfo = null;
            List<RcmdCategory> categories = catRcmdController.getCategories();
            if (categories != null) {
                for (tabIndex = 0; tabIndex < categories.size(); tabIndex++) {
                    RcmdCategory category = categories.get(tabIndex);
                    tabInfo = new TabInfo(tabIndex, category.name, null);
                    tabInfo.data = category.apps;
                    cachedTabInfos.add(tabInfo);
                }
            }
        }
        return cachedTabInfos;
    }

    /**
     * Keeps the visible and neighbouring pages opaque and hides pages further than one width away.
     */
    private class AlphaSlidePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) {
                // This page is way off-screen
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                // Cancels the pager's horizontal offset and moves the page vertically instead. For
                // example, at position 0.5 on a 400×800 page, translationX is -200 and
                // translationY is 400, so pages appear to slide vertically.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            } else {
                // This page is way off-screen
                view.setAlpha(0);
            }
        }
    }

    /**
     * Creates each page lazily in getItem and stores it back in its TabInfo, so later calls and
     * setItemChecked reach the same fragment.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<TabInfo> tabInfos;

        public TabPagerAdapter(FragmentManager fm, List<TabInfo> tabInfos) {
            super(fm);
            this.tabInfos = tabInfos;
        }

        @Override
        public Fragment getItem(int position) {
            if (tabInfos != null) {
                if (tabInfos.size() > position) {
                    TabInfo tabInfo =
                            tabInfos.get(position);

                    // Double-checked under a class-wide lock, so a TabInfo gets at most one page
                    // fragment.
                    if (tabInfo.fragment == null) {
                        synchronized (SyncinitSoftCategoryRcmdFragment.class) {
                            if (tabInfo.fragment == null) {
                                final SoftwareDisplayFragment
                                        fragment =
                                        new SoftwareDisplayFragment();
                                List<SoftItem> items = new ArrayList<SoftItem>();
                                // Null entries in the category's app list are skipped, and every
                                // converted item starts with visible set to false.
                                if (tabInfo.data != null) {
                                    for (RcmAppInfo info : (List<RcmAppInfo>) tabInfo.data) {
                                        if (info != null) {
                                            SoftItem item = SoftItemConverter.toSoftItem(info);
                                            item.visible = false;
                                            items.add(item);
                                        }
                                    }
                                }

                                // 默认墙是否需要选中以及选中的数量
                                FileLog.logInfo(TAG, "REFLOW ? " + !SyncInitUtil.isNeedRunInitSync());
                                int autoSelectNum;
                                // The reflow store's number is used only when no initial sync is
                                // needed and it is not -1; otherwise the ratio store's count is
                                // used.
                                if (SyncInitUtil.isNeedRunInitSync() || ReflowCmdStore.getAutoSelectNum() == -1) {
                                    autoSelectNum = SyncinitNewRcmdPageRatioStore.getCount();
                                } else {
                                    autoSelectNum = ReflowCmdStore.getAutoSelectNum();
                                }
                                FileLog.logInfo(TAG, "autoSelectNum " + autoSelectNum);
                                // Only the first category is preselected. For example, with 10
                                // apps and autoSelectNum 4, items 0 to 3 get visible set to true;
                                // a value of 0 or less selects none.
                                if (position == 0) {
                                    // “常用” 默认自动选中控制条数
                                    for (int i = 0; i < items.size()
                                            && i < autoSelectNum; i++) {
                                        items.get(i).visible = true;
                                    }
                                }

                                // set the items of the fragment
                                fragment.setItems(items);
                                // Connects the page to dataChangeListener, so selections reported
                                // by this page update fragmentItems.
                                fragment.setSelectionListener(dataChangeListener);
                                tabInfo.fragment = fragment;
                            }
                        }
                    }
                    return tabInfo.fragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabInfos == null ? 0 : tabInfos.size();
        }

        /**
         * Any failure, such as a page whose fragment is not yet created or a position out of
         * range, is logged and otherwise ignored.
         */
        public void setItemChecked(int position, boolean checked) {
            try {
                SoftwareDisplayFragment softwareDisplayFragment =
                        (SoftwareDisplayFragment) tabInfos.get(position).fragment;
                softwareDisplayFragment.setAllChecked(checked);
            } catch (Exception e) {
                FileLog.logError(SyncinitSoftCategoryRcmdFragment.this.toString(), e.toString());
            }
        }

        public TabInfo getTabInfo(int position) {
            return tabInfos.get(position);
        }
    }
}
