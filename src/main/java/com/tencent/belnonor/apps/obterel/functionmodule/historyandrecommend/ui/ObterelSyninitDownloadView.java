/*
 * Shows the app and gift-package picks on a paged grid, with footer dots, a top row that toggles
 * select-all, and a one-time tips banner. setData copies both lists and works out the page count
 * for the dots. It then gives the grid an adapter that reads the same lists and sends check,
 * uncheck and clear events to SyninitCallback. The count and has-selection methods treat an item
 * as selected when both its enabled and visible flags are set. setConfig has to come before
 * setData, which uses the page sizes for both the dots and the grid.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.pelnevio.PelneVioUtil;
import app.report2.SoftUseUploadController;
import app.splash2.SplashManager;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.jalmerex.JalmeRexTipsView;
import com.tencent.belnonor.apps.jalmerex.JalmeRexUtils;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;
import com.tencent.belnonor.ui.syncinit.soft.SyncinitAppView;
import com.tencent.belnonor.ui.syncinit.soft.SyncinitSoftFooterDotsView;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Syninit页面的View
 */
public class ObterelSyninitDownloadView extends FrameLayout {
    /**
     * Items per page and items per row. The defaults give four rows of four, and setData reads
     * both values.
     */
    private int pageItemCount = 16;
    private int pageRowCount = 4;


    /**
     * Filled only by setData. The grid adapter returns these same list objects rather than copies.
     */
    private ArrayList<SoftItem> softItems = new ArrayList<SoftItem>();
    private ArrayList<AppPackageSoftItem> packageItems = new ArrayList<AppPackageSoftItem>();


    private View topLayout;
    private JalmeRexTipsView jalmeRexTips;
    private SyncinitAppView appView;
    private SyncinitSoftFooterDotsView footerDots;
    private CheckBox checkBox;
    private SyncinitAppView.AppDataAdapter appAdapter;

    private SyninitCallback callback;

    public void setListener(SyninitCallback listener) {
        this.callback = listener;
    }

    /**
     * Events the grid and the top row pass on. Every call site checks for null, so with no
     * listener set these events are dropped.
     */
    public interface SyninitCallback {
        void onRefresh();

        boolean onAppCheckRequested(String appPkg);

        void onAppClicked(String appPkg);

        void onCheckChanged(boolean isChecked);

    }

    public ObterelSyninitDownloadView(Context context) {
        super(context);
        initView(context);
    }

    public ObterelSyninitDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ObterelSyninitDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_syncinit_soft_recommend, this);
        footerDots = (SyncinitSoftFooterDotsView) findViewById(R.id.footer_dots_view);
        checkBox = findViewById(R.id.syncinit_soft_checkbox);
        topLayout = findViewById(R.id.syncinit_soft_top_layout);
        topLayout.setOnClickListener(topClickListener);
        //显示金卡流量
        showJalmeRexTips();
        appView = (SyncinitAppView) findViewById(R.id.soft_item_rv);
        // Moves the footer dots to whichever page the pager selects.
        appView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                footerDots.moveTo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * This listener does not change the checkbox. It passes the inverse of the current state to
     * onCheckChanged, and setAllCheck is the method here that actually sets the box. A counter is
     * reported before each callback.
     */
    private View.OnClickListener topClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.syncinit_soft_top_layout) {
                // A checked box means select-all is being cleared, so false is sent; an unchecked
                // box sends true.
                if (checkBox.isChecked()) {
                    SoftUseUploadController.reportCount(32438, false);
                    if (callback != null) {
                        callback.onCheckChanged(false);
                    }
                } else {
                    SoftUseUploadController.reportCount(32437, false);
                    // One more counter is reported when splash info exists.
                    if(SplashManager.splashInfo!=null){
                        SoftUseUploadController.reportCount(33127, false);
                    }
                    if (callback != null) {
                        callback.onCheckChanged(true);
                    }
                }
            }
        }
    };


    /**
     * 设置是否全选
     */
    public void setAllCheck(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }


    /**
     * 返回是否全选
     */
    public boolean isAllChecked() {
        return checkBox.isChecked();
    }

    /**
     * 是否选中了一个以上的item
     */
    public boolean hasSelectedItem() {

        // If soft items exist but none is selected, control falls through to the package scan
        // below. If both lists are empty, the answer is false at once.
        if (softItems != null && softItems.size() != 0) {
            for (SoftItem i : softItems) {
                if (i.enabled && i.visible) {
                    return true;
                }
            }
        } else if (packageItems == null || packageItems.size() == 0) {
            return false;
        }

        if (packageItems != null) {
            for (AppPackageSoftItem i : packageItems) {
                if (i.enabled && i.visible) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 返回选中了多少个礼包
     */
    public int countSelectedPackages() {
        // Counts gift packages only; countSelectedItems counts soft items and packages together.
        int ret = 0;
        if (packageItems != null) {
            for (AppPackageSoftItem i : packageItems) {
                if (i.enabled && i.visible) {
                    ++ret;
                }
            }
        }

        return ret;
    }

    /**
     * 返回选中了多少个软件
     */
    public int countSelectedItems() {
        int ret = 0;

        // Every enabled and visible entry in both lists counts once, so a selected package is
        // counted here as well as in countSelectedPackages.
        if ((softItems != null && softItems.size() != 0)
                || (packageItems != null && packageItems.size() != 0)) {

        } else {
            return 0;
        }

        if (softItems != null) {
            for (SoftItem i : softItems) {
                if (i.enabled && i.visible) {
                    ++ret;
                }
            }
        }

        if (packageItems != null) {
            for (AppPackageSoftItem i : packageItems) {
                if (i.enabled && i.visible) {
                    ++ret;
                }
            }
        }

        return ret;
    }

    /**
     * 显示金卡流量
     */
    private void showJalmeRexTips() {
        // Shown at most once. The flag is set the first time the tips appear, and they appear only
        // when isWifiSupported() is false and isJalmeRex() is true.
        jalmeRexTips = (JalmeRexTipsView) findViewById(R.id.iv_jalmerex_tips);
        // Called from initView, so this check runs each time the view is built. When the condition
        // fails, the tips view keeps the visibility its layout gives it.
        boolean isJalmeRex = !WiFiRecommendUtils.isWifiSupported()
                && JalmeRexUtils.isJalmeRex()
                && !SharedPrefsSettings.getInstance().getBoolean("KING_CARD_TIPS_HAS_SHOW", false);// 判断是否需要显示
        if (isJalmeRex) {
            jalmeRexTips.setVisibility(VISIBLE);
            SharedPrefsSettings.getInstance().putBoolean("KING_CARD_TIPS_HAS_SHOW", true);// 标记显示
        }
    }


    /**
     * 配置页面排序参数
     */
    public void setConfig(int pageItemCount, int pageRowCount) {
        // Call this before setData, which uses both values for the dot count and then passes them
        // to the grid.
        this.pageItemCount = pageItemCount;
        this.pageRowCount = pageRowCount;
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<RecoverSoftItem> data, ArrayList<AppPackageSoftItem> data2) {
        // Both lists must be non-null, because each is copied with addAll and data2.size() is read
        // below.
        FileLog.logInfoByObject(this, "sales_init setData \ndata=" + data + " \n" + data2);
        if (PelneVioUtil.isOfflineEnabled() && null != data && data.size() > 0) {
            SoftUseUploadController.reportStringParams(34832, false, "ObterelSyncinitDownloadView.setData", "" + data.get(0) + "");
        }
        softItems.clear();
        softItems.addAll(data);
        packageItems.clear();
        packageItems.addAll(data2);
        // 计算分页数
        int pageCount;
        // The splash app counts as listed when its package name equals the name of any soft item.
        boolean splashInList = false;
        if (SplashManager.splashInfo != null) {
            for (SoftItem i : softItems) {
                if (i.name.equals(SplashManager.splashInfo.appInfo.packageName)) {
                    splashInList = true;
                    break;
                }
            }
        }
        if (data2.size() == 0) {
            if (splashInList) {
                // With the splash app in the list, pageRowCount - 1 extra slots are counted before
                // rounding up. With 16 per page and rows of 4, 13 items give 16, which is 1 page,
                // and 14 give 17, which is 2 pages.
                pageCount = (softItems.size() + pageRowCount - 1) / pageItemCount;
                if ((softItems.size() + pageRowCount - 1) % pageItemCount > 0) {
                    ++pageCount;
                }
            } else {
                // Plain ceiling division: with 16 per page, 17 items give 1 full page plus 1, so 2
                // pages, and no items give 0 pages.
                pageCount = softItems.size() / pageItemCount;
                if (softItems.size() % pageItemCount > 0) {
                    ++pageCount;
                }
            }
        } else {
            // When gift packages are present, the first page is counted as holding (rows - 2) rows
            // of soft items, and each later page a full page. With 16 per page and rows of 4 that
            // is 8 soft items on the first page. 20 items leave 12, which needs one more page, so
            // 2 pages. 5 items leave -3, which divides to 0 with remainder -3, so 1 page.
            int pageRestRow = pageItemCount / pageRowCount;// 单页总行数
            int restSoftCount = softItems.size() - (pageRestRow - 2) * pageRowCount;
            int mod = restSoftCount / pageItemCount;
            if (restSoftCount % pageItemCount > 0) {
                ++mod;
            }
            pageCount = mod + 1;
        }
        footerDots.setPageNum(pageCount);
        // The adapter returns the view's own lists, so later changes to them appear after
        // refreshAdapter.
        appAdapter = new SyncinitAppView.AppDataAdapter() {
            @Override
            public List<SoftItem> getSoftItems() {
                return softItems;
            }

            @Override
            public List<AppPackageSoftItem> getGiftItems() {
                return packageItems;
            }
        };
        appAdapter.setListener(new SyncinitAppView.AppListener() {
            // The name is looked up among gift packages first, then soft items, so a gift wins
            // over a soft item with the same name. An unknown name, or a missing callback, returns
            // true without asking; otherwise the callback's answer is returned.
            @Override
            public boolean onAppChecked(String appPkg) {
                //找到app item
                SoftItem item = null;
                for (AppPackageSoftItem pkg : packageItems) {
                    if (pkg.name.equals(appPkg)) {
                        item = pkg;
                        break;
                    }
                }
                if (item == null) {
                    for (SoftItem soft : softItems) {
                        if (soft.name.equals(appPkg)) {
                            item = soft;
                            break;
                        }
                    }
                }
                if (item == null) {
                    return true;
                }

                if (callback != null) {
                    return callback.onAppCheckRequested(item.name);
                }
                return true;
            }

            @Override
            public void onSelectionCleared() {
                // A cleared selection is passed on as a request to refresh.
                if (callback != null) {
                    callback.onRefresh();
                }
            }

            @Override
            public void onAppUnchecked(String appPkg) {
                // An uncheck is passed on as onAppClicked with the same package name.
                if (callback != null) {
                    callback.onAppClicked(appPkg);
                }
            }
        });
        // The grid gets the same page sizes used for the dot count, and it gets them before it
        // receives the adapter.
        appView.setConfig(pageItemCount, pageRowCount);
        appView.setAdapter(appAdapter);
        refreshAdapter();
    }

    /**
     * View显示类型
     */
    private ViewType viewType = ViewType.USER_DATA;

    /**
     * The view type is only stored and returned here; it stays USER_DATA until this is called.
     */
    public void setViewType(ViewType vt) {
        this.viewType = vt;
    }

    public ViewType getViewType() {
        return viewType;
    }
    public void setTopLayoutVisibile(int topLayoutVisibile){
        topLayout.setVisibility(topLayoutVisibile);
    }
    /**
     * 推荐的显示类型
     */
    public enum ViewType {
        TOP_NINE_RECOMMEND,

        USER_DATA,

        RECOMMEND
    }


    /**
     * 刷新列表页显示
     */
    public void refreshAdapter() {
        // Does nothing before the first setData, because until then no adapter exists.
        if (appAdapter != null) {
            appAdapter.notifyDataChanged();
        }
    }

    /**
     * 模拟Item点击
     *
     * @param appPkg 软件包名
     */
    public void clickApp(String appPkg) {
        // Passes the package name to the grid; no field of this view changes.
        appView.clickApp(appPkg);
    }

    public void updateGift(String pkg) {
        appView.updateGiftNotCheck(pkg);
    }
}
