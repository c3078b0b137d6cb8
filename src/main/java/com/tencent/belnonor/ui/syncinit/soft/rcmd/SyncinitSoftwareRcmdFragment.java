/*
 * Shows the software recommendation step as a pager with two pages: a three-column grid of
 * recovered apps and, when hasSecondPage is set, a list of categories. A RecommendDataLoader fills
 * both pages by posting messages to RcmdHandler. Message 5, also sent from onResume, recomputes
 * the checked total and swaps the install and ignore buttons. Pressing install gathers the checked
 * entries from both adapters into one deduplicated SoftItem list. It hands that list to the loader
 * with a mode derived from source, asking first when source is 3 and the network is not Wi-Fi.
 * Install and ignore both end in handleJump, which moves to the next step.
 */
package com.tencent.belnonor.ui.syncinit.soft.rcmd;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.ObterelSearchActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.TitleIndicatorLinearLayout;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import app.obterel.convert.SoftItemConverter;
import app.report2.SoftUseUploadController;

public class SyncinitSoftwareRcmdFragment extends SyncinitBaseFragment {

    /**
     * Starts at -1, matching no page, so the first reportPage call always reports.
     */
    private int currentPage = -1;
    /**
     * Mirrors the select-all checkbox. A click flips it, and updateSelectAll resets it from the
     * real checked count.
     */
    private boolean allCheckedFlag = false;
    private ViewPager pager;
    private TitleIndicatorLinearLayout indicator;
    private RecyclerView gridView;
    private RecyclerView listView;
    private View selectAllLayout;

    /**
     * Created after initViews, because loading posts messages that use softAdapter and gridView.
     */
    private RecommendDataLoader downloadHelper;
    private RecoverSoftAdapter softAdapter;
    private RecommendCategoryAdapter categoryAdapter;
    private Handler handler;
    /**
     * Kept so updateSelectAll can compare the checked count with the number of grid items.
     */
    private List<RecoverSoftItem> recoverItems;

    private TextView ignoreButton;
    private TextView syncButton;
    private ImageView selectAllCheckbox;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * Set by the caller through setSource. It stays 0 if never set, which maps to download mode 1.
     */
    private int source;
    /**
     * True when DownloadCenter already has visible tasks when the view is built. This makes the
     * pager open on the category page and hides the grid items.
     */
    private boolean hasDownloaded;
    /**
     * Never changed in this class, so the category page and its tab are always built.
     */
    private boolean hasSecondPage = true;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.select_all_layout:
                    // Flips the flag first, so selectAll receives the new state.
                    allCheckedFlag = !allCheckedFlag;
                    FileLog.logInfoByObject(this, "test_all_check onClick cur " + allCheckedFlag);
                    softAdapter.selectAll(allCheckedFlag);
                    break;

                case R.id.search:
                    FileLog.logInfo(toString(), "search click");
                    Intent intent = new Intent(getActivity(), ObterelSearchActivity.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        FileLog.logError(toString(), e.toString());
                    }
                    break;

                case R.id.syncinit_soft_rcmd_btn:
                    SoftUseUploadController.reportCount(34337, false);

                    // A missing adapter gives a null list, which the loop below skips instead of
                    // failing.
                    List<RecoverSoftItem> checkedItems;
                    if (softAdapter == null) {
                        checkedItems = null;
                    } else {
                        checkedItems = softAdapter.getCheckedItems();
                    }

                    List<RcmAppInfo> checkedApps;
                    if (categoryAdapter == null) {
                        checkedApps = null;
                    } else {
                        checkedApps = categoryAdapter.getCheckedApps();
                    }

                    List<SoftItem> downList = new ArrayList<SoftItem>();
                    if (null != checkedItems) {
                        // Positions are numbered from 0 separately in each loop. A recovered app
                        // and a category app can therefore share the same position.
                        int p = 0;
                        for (RecoverSoftItem item : checkedItems) {
                            FileLog.logInfo("fuckthisthing", item.packageName + " " + item.sizeBytes);
                            SoftItem softItem = SoftItemConverter.toSoftItemFromRecovered(item);
                            softItem.position = p++;
                            softItem.downloadSource = DownloadScene.SYNCINIT_SECOND_RCMD_PAGE;
                            // The duplicate check uses SoftItem's equals, so an app checked on
                            // both pages is queued once, as first met in the grid.
                            if (!downList.contains(softItem)) {
                                downList.add(softItem);
                            }
                        }
                    }

                    if (null != checkedApps) {
                        int p = 0;
                        for (RcmAppInfo app : checkedApps) {
                            FileLog.logInfo("fuckthisthing", app.packageName + " " + app.fileSize);
                            SoftItem softItem = SoftItemConverter.toSoftItem(app);
                            softItem.position = p++;
                            softItem.downloadSource = DownloadScene.SYNCINIT_SECOND_RCMD_PAGE;
                            if (!downList.contains(softItem)) {
                                downList.add(softItem);
                            }
                        }
                    }


                    // Only source 3 off Wi-Fi needs confirmation. Sources 0 to 2 download directly
                    // on any network.
                    if (NetworkUtil.getNetworkType() != NetworkType.WIFI && source == 3) {
                        // 显示确认框
                        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
                        builder.setMessage(getString(R.string.soft_download_reminder_title))
                                .setSecondaryMessage(getString(R.string.soft_download_reminder_not_wifi))
                                .setPositiveButton(getString(R.string.soft_download_reminder_use_4g), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming always uses download mode 2, whatever the
                                        // source.
                                        downloadHelper.openSoftList(getActivity(), downList, 2);
                                        handleJump(2);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.soft_download_reminder_cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling only closes the dialog. Nothing is downloaded
                                        // and the page stays open.
                                        dialog.dismiss();
                                    }
                                });
                        builder.create(2).show();
                    } else {
                        // Source 0 or 1 gives mode 1, and source 2 gives mode 2. Any other value,
                        // such as 3 on Wi-Fi, keeps mode 0.
                        int mode = 0;
                        switch (source) {
                            case 0:
                            case 1:
                                mode = 1;
                                break;

                            case 2:
                                mode = 2;
                                break;
                        }

                        downloadHelper.openSoftList(getActivity(), downList, mode);
                        handleJump(1);
                    }

                    break;

                // Skipping reports a count and leaves without starting any download.
                case R.id.syncinit_soft_rcmd_ignore:
                    SoftUseUploadController.reportCount(34336, false);
                    handleJump(3);
                    break;
            }

        }
    };

    /**
     * Must be called before the install button is pressed, because the click handler reads source
     * to choose the mode and the confirmation.
     */
    public void setSource(int source) {
        this.source = source;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_init_soft_rcmd_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before initViews, because both adapters are built with it.
        // hasDownloaded must also be set first, because initViews uses it to pick the starting
        // page.
        this.handler = new RcmdHandler(this);
        // 是否有下载任务
        hasDownloaded = DownloadCenter.getInstance().getVisibleTasks().size() != 0;
        // 初始化view
        initViews();
        // 构造数据加载器
        this.downloadHelper = new RecommendDataLoader(handler);
        // 加载数据
        this.downloadHelper.loadData();
    }

    /**
     * Uses views found through the host activity, not this fragment's own view, so the activity
     * layout must contain the top bar, pager, indicator, buttons and search view.
     */
    private void initViews() {
        AndroidLTopbar mTopBar = (AndroidLTopbar) getActivity().findViewById(R.id.topbar);
        mTopBar.setTitleText(R.string.sync_init_soft_rcmd_title, getResources().getColor(R.color.black));
        mTopBar.setBackgroundTransparent(true);

        pager = (ViewPager) getActivity().findViewById(R.id.sycninit_soft_dl_vp);

        List<View> pages = new ArrayList<>();


        gridView = new RecyclerView(getContext());
        RelativeLayout.LayoutParams gvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(gvLP);
        gridView.setBackgroundColor(getResources().getColor(R.color.white));
        GridLayoutManager lm = new GridLayoutManager(getContext(), 3);
        gridView.setLayoutManager(lm);
        pages.add(gridView);

        // Opens on page 1 (categories) when downloads already exist, otherwise on page 0.
        int remSelect = hasDownloaded ? 1 : 0;
        if (hasSecondPage) {
            listView = new RecyclerView(getContext());
            RelativeLayout.LayoutParams lvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(lvLP);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            listView.setLayoutManager(llm);
            categoryAdapter = new RecommendCategoryAdapter(getContext(), handler);
            listView.setAdapter(categoryAdapter);
            pages.add(listView);
        }

        selectAllLayout = getActivity().findViewById(R.id.select_all_layout);
        selectAllLayout.setOnClickListener(clickListener);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Converts the page index and offset into absolute pixels for the indicator. For
                // example, a pager 1080 px wide with no margin, on page 0 scrolled 540 px, gives
                // 540.
                int currentPosition = (position * (pager.getWidth() + pager.getPageMargin())) +
                        positionOffsetPixels;
                indicator.setScrollPosition(currentPosition);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.selectTab(position);
                // The select-all control applies only to the grid, so it is hidden on every other
                // page.
                if (position != 0) {
                    selectAllLayout.setVisibility(View.GONE);
                } else {
                    selectAllLayout.setVisibility(View.VISIBLE);
                }
                reportPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getContext(), pages);
        pager.setAdapter(adapter);

        indicator = (TitleIndicatorLinearLayout) getActivity().findViewById(R.id.syncinit_soft_indicator);
        List<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(0, getActivity().getString(R.string.syncinit_software_indicator_title_fine_apps), null));
        if (hasSecondPage) {
            tabs.add(new TabInfo(1, getActivity().getString(R.string.syncinit_software_indicator_title_hot_categories), null));
        }
        // The indicator is assigned before setCurrentItem, whose page callbacks call it.
        indicator.setTabs(remSelect, tabs, pager);
        pager.setCurrentItem(remSelect);
        reportPage(remSelect);

        ignoreButton = (TextView) getActivity().findViewById(R.id.syncinit_soft_rcmd_ignore);
        ignoreButton.setOnClickListener(clickListener);
        syncButton = (TextView) getActivity().findViewById(R.id.syncinit_soft_rcmd_btn);
        syncButton.setOnClickListener(clickListener);

        selectAllCheckbox = (ImageView) getActivity().findViewById(R.id.select_all_checkbox);
        uncheckedDrawable = getActivity().getResources().getDrawable(R.drawable.pimui_nine_top_not_check);
        checkedDrawable = getActivity().getResources().getDrawable(R.drawable.pimui_nine_top_checked);

        getActivity().findViewById(R.id.search).setOnClickListener(clickListener);

        // Created last but before loadData, so message 1 always finds an adapter to fill.
        softAdapter = new RecoverSoftAdapter(getContext(), handler);
    }

    /**
     * Synchronized, and it skips a repeated position, so swiping back to the same page reports
     * nothing. Only positions 0 and 1 send counts; others just update currentPage.
     */
    private synchronized void reportPage(int pos) {
        if (currentPage == pos) {
            return;
        }
        if (pos == 0) {
            SoftUseUploadController.reportCount(34333, false);
        } else if (pos == 1) {
            SoftUseUploadController.reportCount(34334, false);
        }
        currentPage = pos;
    }

    /**
     * Only the grid's checked count is passed in, so category selections never affect the
     * checkbox.
     */
    private void updateSelectAll(int checked) {
        if (pager.getCurrentItem() != 0) {
            selectAllLayout.setVisibility(View.GONE);
        } else {
            selectAllLayout.setVisibility(View.VISIBLE);
        }
        // The box is checked only when every grid item is checked. For example, 6 of 6 checks it,
        // while 5 of 6 unchecks it and clears the flag. An empty list with 0 checked shows as
        // checked, and a null list always shows as unchecked.
        if (recoverItems == null || recoverItems.size() > checked) {
            allCheckedFlag = false;
            selectAllCheckbox.setImageDrawable(uncheckedDrawable);
        } else {
            allCheckedFlag = true;
            selectAllCheckbox.setImageDrawable(checkedDrawable);
        }
    }

    @Override
    public void onResume() {
        // The handler is set in onActivityCreated, which runs before onResume, so the message can
        // be posted here.
        super.onResume();
        // refresh the checked count and buttons
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader so it no longer posts results after the fragment is destroyed.
        downloadHelper.stopLoad();
    }

    /**
     * Every exit from this page passes through here. Mode and source are logged before
     * listener.toNextStep advances the flow.
     */
    private void handleJump(int mode) {
        FileLog.logInfoByObject(this, "handleJump mine=" + mode + " theirs=" + source);
        int currentSource = source;
        DownloadCenter.getInstance().getVisibleTasks().size();
        listener.toNextStep();
    }

    /**
     * Runs loader results and selection changes on the handler's thread. It dispatches on
     * msg.what: 1 grid items, 4 categories, 5 checked state, and 2 or 3 logged errors.
     */
    private static class RcmdHandler extends Handler {

        /**
         * A SoftReference lets the fragment be released while messages are still queued.
         */
        private SoftReference<SyncinitSoftwareRcmdFragment> fragmentRef;

        private RcmdHandler(SyncinitSoftwareRcmdFragment fragment) {
            this.fragmentRef = new SoftReference<SyncinitSoftwareRcmdFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncinitSoftwareRcmdFragment fragment = fragmentRef.get();
            // Once the fragment has been released, any late message is dropped.
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                // recommended soft list loaded
                case 1:
                    List<RecoverSoftItem> items = (List<RecoverSoftItem>) msg.obj;
                    // A null list is treated as empty, so the grid still gets an adapter.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    // When downloads already exist, every item is marked not visible; otherwise
                    // every item is marked visible.
                    if (fragment.hasDownloaded) {
                        for (RecoverSoftItem item : items) {
                            item.visible = false;
                        }
                    } else {
                        for (RecoverSoftItem item : items) {
                            item.visible = true;
                        }
                    }
                    fragment.recoverItems = items;
                    fragment.softAdapter.setItems(items);
                    // The adapter is attached only after it has items, so the grid is first
                    // populated here.
                    fragment.gridView.setAdapter(fragment.softAdapter);
                    break;

                // category data loaded
                case 4:
                    List result = (List) msg.obj;
                    if (fragment.categoryAdapter != null) {
                        fragment.categoryAdapter.setData(result);
                        // Refreshes exactly as many rows as the new result holds, starting at row
                        // 0.
                        fragment.categoryAdapter.notifyItemRangeChanged(0, result.size());
                    }
                    break;

                // checked state changed
                case 5:
                    // Adds the grid and category counts. An adapter that does not exist counts as
                    // 0.
                    int checked = 0;
                    if (fragment.softAdapter != null) {
                        checked = fragment.softAdapter.getCheckedCount();
                    }

                    int checked2 = 0;
                    if (fragment.categoryAdapter != null) {
                        checked2 = fragment.categoryAdapter.getCheckedCount();
                    }
                    int allChecked = checked + checked2;

                    // With nothing checked, only ignore is shown. Otherwise only install is shown,
                    // labelled with the total; for example, 2 grid apps plus 1 category app gives
                    // 3.
                    if (allChecked == 0) {
                        fragment.syncButton.setVisibility(View.GONE);
                        fragment.ignoreButton.setVisibility(View.VISIBLE);
                    } else {
                        fragment.syncButton.setVisibility(View.VISIBLE);
                        fragment.ignoreButton.setVisibility(View.GONE);

                        String exp = fragment.getString(R.string.install_selected, allChecked);
                        fragment.syncButton.setText(exp);
                    }
                    // Runs on every checked-state change, so the select-all box and visibility
                    // follow the grid count and current page.
                    fragment.updateSelectAll(checked);
                    break;

                // Failures are only logged. The page keeps whatever data it already shows.
                case 2:
                    FileLog.logError(toString(), "MSG_SERVER_DATA_FAILED");
                    break;

                case 3:
                    FileLog.logError(toString(), "MSG_LOGIN_KEY_EXPIRED");
                    break;
            }
        }
    }
}
