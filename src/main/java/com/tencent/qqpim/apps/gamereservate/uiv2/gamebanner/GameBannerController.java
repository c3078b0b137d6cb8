/*
 * Connects a GameBanner to a BannerAdapter that shares the controller's own item list, reports
 * each page shown and each click, and sends a click to a screen chosen by the item's type.
 * updateData replaces the list contents in place, so the adapter sees the new items through the
 * same list. It then rebuilds the cards, moves to page 1 and starts auto-scroll. start and stop
 * only switch the banner's auto-scroll on or off. RcmAppInfo items are converted to SoftItem and
 * logged through ObteRelUsageReporter both when shown and when clicked.
 */
package com.tencent.qqpim.apps.gamereservate.uiv2.gamebanner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.recommend.AppRecommendActivity;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.JumpUrlInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.download.helper.RcmSoftItemConverter;
import network.NetworkChecker;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

public class GameBannerController {
    private static final String TAG = "b";
    private Context context;
    private GameBanner banner;
    private BannerAdapter adapter;
    /**
     * Passed to the adapter in the constructor and only ever cleared and refilled, never replaced,
     * so the controller and the adapter keep the same instance.
     */
    private List<BaseItemInfo> items = new ArrayList<>();

    public GameBannerController(@NonNull GameBanner banner,@NonNull  Context context) {
        this.context = context;
        this.banner = banner;
        adapter = new BannerAdapter(items, this.context);
        banner.setAdapter(adapter);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selected page is counted, whatever item it shows.
                SoftUseUploadController.reportCount(33646,false);
                int id = 0;
                // Same page-to-item mapping as BannerAdapter, with the page count recomputed as 1
                // for one item and size + 2 otherwise; with 3 items, page 0 gives item 2, page 2
                // gives item 1 and page 4 gives item 0.
                if (position == 0) {
                    id = items.size() - 1;
                } else if (position == (items.size() == 1 ? 1 : items.size() + 2) - 1) {
                    id = 0;
                } else {
                    id = position - 1;
                }

                BaseItemInfo item = items.get(id);
                FileLog.logInfo(TAG ,"id : "+ id);
                // Only RcmAppInfo items are logged on display; the converted item's developer
                // field is overwritten with a fixed string before logging.
                if(item instanceof RcmAppInfo){
                    SoftItem converted=RcmSoftItemConverter.rcmInfoToSoftItem((RcmAppInfo) item);
                    converted.developer="5000081";
                    ObteRelUsageReporter.addObteRelItemLegacy(2,
                            3,converted.packageName,converted.name,converted.iconUrl,
                            converted.installType,converted.description,converted.hasUpdate,false,
                            converted.sizeBytes,converted.versionName,converted.developer,
                            converted.category,converted.language,converted.screenshotUrl);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter.setListener((BaseItemInfo item) -> {
            SoftUseUploadController.reportCount(33955,false);//上报点击
            // Three item types lead to three screens; any other type only gets the click count
            // reported above.
            if(item instanceof RcmAppInfo){
                SoftItem converted=RcmSoftItemConverter.rcmInfoToSoftItem((RcmAppInfo) item);
                converted.developer="5000081";
                ObteRelUsageReporter.addObteRelItemLegacy(2,
                        3,converted.packageName,converted.name,converted.iconUrl,
                        converted.installType,converted.description,converted.hasUpdate,false,
                        converted.sizeBytes,converted.versionName,converted.developer,
                        converted.category,converted.language,converted.screenshotUrl);

                // An empty or null icon URL clears uniqueKey before the detail screen opens.
                if(TextUtils.isEmpty(converted.iconUrl)){
                    converted.uniqueKey="";
                }
                ObterelSoftwareDetailActivity.jumpToMe(context,converted, ObterelEntryScene.BANNER,0);
            }else if(item instanceof TopicInfo){
                AppRecommendActivity.jump2Me(context,(TopicInfo)item,ObterelEntryScene.BANNER);
            }else if(item instanceof JumpUrlInfo){
                // Web links open only when the network is available; otherwise a network tip toast
                // appears and nothing opens.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    ToastUtil.showToast(context.getResources().getString(
                            R.string.synccontact_network_tips), Toast.LENGTH_SHORT);
                } else {
                    // These keys are passed unchanged to BelnoNorWebViewActivity: JavaScript enabled,
                    // show_more off.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("jsenabled", true);
                    bundle.putString("url", ((JumpUrlInfo)item).url);
                    bundle.putBoolean("show_more", false);

                    BelnoNorWebViewActivity.jumpToMe(context, bundle);
                }
            }
        });
    }

    public void updateData(List<BaseItemInfo> items) {
        // The caller's elements are copied into the shared list, so the adapter never holds the
        // caller's list.
        this.items.clear();
        this.items.addAll(items);
        // The adapter must be notified before setCurrentItem, so that page 1 exists when the pager
        // moves there.
        adapter.notifyDataSetChanged();
        // With two or more items, page 1 is the first real item, with the copy page 0 to its left.
        banner.setCurrentItem(1, false);
        banner.startAutoScroll();
    }

    public void stop() {
        FileLog.logInfo(TAG, "stop");
        // Only pauses auto-scroll; the items and current page stay as they are.
        banner.stopAutoScroll();
    }

    public void start() {
        banner.startAutoScroll();
    }
}
