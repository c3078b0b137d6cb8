/*
 * Builds the home data-management page out of several helpers: header, information, useful tools,
 * problem-type card and news card. All of them are created in onPageViewCreated and then driven by
 * the base class's page lifecycle callbacks. The fragment registers with EventBus when its view is
 * created and unregisters in onPageDestroy; account events forward their tip type to the header.
 * Each onPageResult refreshes VIP status through StorageManager2 and refreshes every helper. Two
 * hidden entries exist: a debug view shown only when the debug switch is on, and five quick taps
 * on one text view.
 */
package com.tencent.qqpim.ui.home;

import app.AppContext;

import app.ui.util.MiuiJumpUtil;

import app.news.request.NewsContentClient;

import app.util4.MainThread2;

import app.device.ConfigFacade;

import account.AccountApiProvider;

import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import file.FileVipReporter;

import app.report2.SoftUseUploadController;

import model.AccountChangedEvent;

import app.coupon2.CouponChecker;

import ui.datamanage.DataManagementCallback;
import ui.datamanagement.DataManagementHeader;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.newsv2.ui.MobileNewActivity;
import com.tencent.belnonor.apps.newsv2.ui.IxreRixTimer;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.flutter.service.news.NativeNewsHelper;
import com.tencent.belnonor.ui.debug.ConfigFileDebugActivity;
import com.tencent.belnonor.ui.DebugActivity;
import com.tencent.belnonor.ui.home.datatab.header.doctor.problemtype.DoctorDetectCard;
import com.tencent.belnonor.ui.home.datatab.header.information.InformationPresenter;
import com.tencent.belnonor.ui.home.datatab.newscard.NewsCardView;
import com.tencent.belnonor.ui.home.datatab.usefultool.UsefulToolManager2;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.home.tab2.HomeTab;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 数据管理界面
 *
 */
public class DataManagementFragment extends BelnoNorHomePageBaseFragment implements View.OnClickListener {

    private UsefulToolManager2 usefulToolHelper;
    private DataManagementHeader headerHelper;
    private InformationPresenter informationHelper;
    private DataManagementCallback problemTypeHelper;
    private NewsCardView newsCardView;
    private View debugView;

    /**
     * Target of the five-tap gesture set up in setupConfigDebugEntry.
     */
    private TextView guanwangView;
    /**
     * tapCount and lastTapTime persist across clicks and are touched only by that listener.
     */
    private int tapCount = 0; // 记录点击次数
    private long lastTapTime = 0; // 记录上次点击时间

    @Override
    public String getPageName() {
        return AppContext.context.getString(R.string.data_management);
    }

    @Override
    public View createPageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Activity activity) {
        FileLog.logInfo(this.toString(), "onCreateView");
        // EventBus throws when an already registered subscriber registers again, and the view may
        // be created more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return inflater.inflate(R.layout.fragment_data_management_vtwo, container, false);
    }

    @Override
    public void onPageViewCreated(View view, Bundle savedInstanceState, Activity activity) {
        FileLog.logInfo(this.toString(), "onViewCreated");

        usefulToolHelper = new UsefulToolManager2(view, this);
        headerHelper = new DataManagementHeader(view, this);
        informationHelper = new InformationPresenter(view, this);
        debugView = view.findViewById(R.id.data_management_debug);
        newsCardView = view.findViewById(R.id.news_block);
        guanwangView = view.findViewById(R.id.guanwang);

        // The listener is attached even when the view is hidden; visibility alone gates the entry.
        debugView.setOnClickListener(this);
        if (ConfigFacade.isDebugSwitch()) {
            debugView.setVisibility(View.VISIBLE);
        } else {
            debugView.setVisibility(View.GONE);
        }

        // Must run after newsCardView and guanwangView are assigned above, since these calls use
        // them.
        initProblemType(view);
        setupNewsCard();
        SoftUseUploadController.reportCount(33364, false);
        setupConfigDebugEntry();
    }

    private void setupNewsCard() {
        new NewsContentClient();
        newsCardView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the launch when the page is detached or its activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().startActivity(new Intent(getActivity(), MobileNewActivity.class));
                }
            }
        });
        NativeNewsHelper.tryPreRequestNews(new NativeNewsHelper.IGetHotNewsTitleListener() {
            @Override
            public void callback(final String text) {
                // Blank titles are ignored so the card keeps its current title.
                if (StringUtil.isBlank(text)) {
                    return;
                }
                // The callback's thread is not assumed, so the view update is posted to the main
                // thread.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            newsCardView.setTitle(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * VIP status is fetched asynchronously for logged-in users; logged-out users are shown as
     * non-VIP at once.
     */
    private void refreshVipStatus() {
        if (AccountApiProvider.getAccount().isLogined()) {
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(StorageInfo info) {
                    if (info != null) {
                        //成功了解析返回结果
                        FileVipReporter.reportVipState(info);
                        // Any non-zero level counts as VIP.
                        boolean vip = info.vipLevel.toInt() != 0;
                        final long expireDate = info.expireDate;
                        Log.i("CenterTest", "isVip: " + vip);
                        Log.i("CenterTest", "endTime: " + expireDate);
                        final boolean vipFlag = vip;
                        // The header is updated on the main thread; the null check guards against
                        // helpers that are not created yet.
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (headerHelper != null) {
                                    headerHelper.updateVipState(vipFlag, expireDate);
                                }
                            }
                        });

                        // Whole days since expiry; dividing currentTimeMillis by 1000 treats
                        // expireDate as seconds. Example: expiry 432000 s ago gives 432000/3600/24
                        // = 5, which is in 3..30, so a non-VIP sees the coupon dialog. A future
                        // expiry gives a negative value and no dialog, and integer division turns
                        // 2.9 days into 2, which is also skipped.
                        int expireDays = (int) ((System.currentTimeMillis() / 1000 - info.expireDate) / 3600 / 24);
                        if (!vip && expireDays >= 3 && expireDays <= 30 && getActivity() != null) {
                            CouponChecker.showCouponDialog("500102", getActivity());
                        }
                    }
                }
            });
        } else {
            // Counted on every result pass while logged out; expire time 0 goes with the non-VIP
            // state.
            SoftUseUploadController.reportCount(38291, false);
            if (headerHelper != null) {
                headerHelper.updateVipState(false, 0);
            }

        }
    }

    private void initProblemType(View view) {
        // Held through the DataManagementCallback interface, so the lifecycle methods below call
        // only that interface.
        problemTypeHelper = new DoctorDetectCard();
        problemTypeHelper.bindView(view, this);
    }

    @Override
    public void onPageInit(Activity activity) {
        super.onPageInit(activity);
        FileLog.logInfo(this.toString(), "onStart");
        // Sets the cached title for today first; setupNewsCard's pre-request may replace it later
        // with a fresher one.
        newsCardView.setTitle(NativeNewsHelper.getHotNewsTitleToday());
    }

    @Override
    public void onPageResult(Activity activity, HomeTab homeTabs) {
        super.onPageResult(activity, homeTabs);
        FileLog.logInfo(this.toString(), "onResume");
        IxreRixTimer.reportTime();
        if (MiuiJumpUtil.isMiuiVersion()) {
            SoftUseUploadController.reportCount(35305, false);
        }
        // Asynchronous, so the helper refreshes below can run before the VIP result arrives.
        refreshVipStatus();
        SoftUseUploadController.reportCount(33386, false);

        // Each helper is null-checked here because this can run before onPageViewCreated.
        if (problemTypeHelper != null) {
            problemTypeHelper.onInit();
        }
        if (headerHelper != null) {
            headerHelper.refresh();
        }
        if (informationHelper != null) {
            informationHelper.refresh();
        }
        if (usefulToolHelper != null) {
            usefulToolHelper.refresh();
        }
        if (newsCardView != null) {
            newsCardView.reportExposure();
        }
    }

    @Override
    public void onPageStart(Activity activity) {
        super.onPageStart(activity);
        FileLog.logInfo(this.toString(), "onPause");
        // These three helpers are dereferenced without checks, so onPageViewCreated must have run
        // first.
        problemTypeHelper.onPause();
        headerHelper.onPause();
        usefulToolHelper.onHide();
    }

    @Override
    public void onPageStop(Activity activity) {
        super.onPageStop(activity);
        FileLog.logInfo(this.toString(), "onStop");
        // Same precondition as onPageStart: all helpers must exist.
        problemTypeHelper.onResume();
        headerHelper.stopTipsRolling();
        usefulToolHelper.onShow();
    }

    @Override
    public void onPageDestroy(Activity activity) {
        headerHelper.onDestroy();
        problemTypeHelper.onDestroy();
        // Pairs with the registration in createPageView; after this, account events no longer
        // reach the header.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_management_debug:
                startActivity(new Intent(getActivity(), DebugActivity.class));
                break;
            // Opens a web page; the bundle keys set the bar colours, back icon and dark status bar
            // for that page, and the click is reported.
            case R.id.tv_title_pc_guide: {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://guide.example/v/2020092911273611762");
                bundle.putInt("KEY_STATUSBAR_COLOR", R.color.white);
                bundle.putInt("KEY_TOPBAR_COLOR", R.color.white);
                bundle.putInt("KEY_TOPBAR_TITLE_COLOR", R.color.black);
                bundle.putInt("KEY_BACK_RESOURCE", R.drawable.news_web_back);
                bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
                bundle.putBoolean("KEY_FROM_SHUIDI", true);
                BelnoNorWebViewActivity.jumpToMe(getContext(), bundle);
                SoftUseUploadController.reportCount(37622, false);
                break;
            }
        }
    }

    /**
     * A tap more than 500 ms after the previous one, while the count is non-zero, resets the count
     * to 0, and that tap itself is not counted. The very first tap always counts, because tapCount
     * is 0. Taps at 0, 200, 400, 600 and 800 ms reach 5 and open the activity. Further taps within
     * 500 ms keep the count at 5 or more, so each one opens it again.
     */
    private void setupConfigDebugEntry() {
        guanwangView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // 检查两次点击是否在500ms内
                if (currentTime - lastTapTime > 500 && tapCount != 0) {
                    tapCount = 0; // 重置点击次数
                    lastTapTime = 0; // 重置上次点击时间
                } else {
                    tapCount++;
                    lastTapTime = currentTime;
                }

                if (tapCount >= 5) {
                    // 点击次数达到5次，跳转到ConfigFileDebugActivity
                    Intent intent = new Intent(getActivity(), ConfigFileDebugActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 收到数据页提示类型通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountChangedEvent event) {
        // Only the four data-fragment tip types are forwarded to the header; null events, null tip
        // types and all other types are ignored.
        if (event != null) {
            if (null != event.tipType &&
                    (event.tipType == TipType.DATA_FRAGMENT_VIP || event.tipType == TipType.DATA_FRAGMENT_NOT_VIP ||
                            event.tipType == TipType.DATA_FRAGMENT_ICON_NORMAL || event.tipType == TipType.DATA_FRAGMENT_ICON_VIP)) {
                if (headerHelper != null) {
                    headerHelper.reportVipStatus(event.tipType);
                }
            }
        }
    }


}
