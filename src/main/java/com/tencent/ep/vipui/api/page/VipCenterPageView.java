/*
 * Hosts the VIP center screen by inflating a header, a tab strip and a pager, then letting a
 * VipCenterPresenter load data and report back through the VipPageView callbacks. Every data
 * callback except showUserInfo posts its change through MainThread2 to the VipCenterPagerAdapter.
 * The host calls setConfig first, then forwards its activity lifecycle. onCreate applies the
 * ButtonConfig and queues a refresh, and onResume or doResumeRunnable loads the page. The
 * LifecycleDispatcher relays those calls to the adapter and to any open ProductSelectDialog, and
 * the showMode bits choose which tabs exist and which one opens first.
 */
package com.tencent.ep.vipui.api.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleObserver;
import com.tencent.belnonor.R;
import service.ServiceLocator;
import services.DataRefreshEvent;
import app.util4.MainThread2;
import util.DensityUtil;
import app.view.Presenter;
import app.vip.VipManager;
import app.welfare2.WelfareListener;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.view.DialogConfig;
import com.tencent.ep.vipui.api.view.ProductSelectDialog;
import com.tencent.ep.vipui.api.view.tablayout.SmartTabLayout;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterPagerAdapter;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterPresenter;
import com.tencent.ep.vipui.impl.vipcenterpage.VipPackCardView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipPageView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipTabInfo;

import java.util.ArrayList;
import java.util.List;

public class VipCenterPageView extends FrameLayout implements VipPageView, LifecycleObserver {
    public static final String TAG = "VIP-" + VipCenterPageView.class.getSimpleName();
    private VipCenterPagerAdapter contentAdapter;
    private ImageView bannerImageView;
    private ImageView closeButton;
    private TextView titleView;
    private SmartTabLayout tabLayout;
    private VIPCenterPageViewPager viewPager;
    private VipCenterPresenter dataLoader;
    private List<VipTabInfo> tabModels = new ArrayList<>();
    private Activity activity;
    /**
     * Bit flags, read in showCards: 1 or 2 adds the first tab (1 also swaps its two items, 2 alone
     * drops the second), 4 adds the second tab, and 32 opens on the second tab. The default 6
     * gives both tabs, with the first tab lacking its second item.
     */
    private int showMode = 6;
    /**
     * Relays host lifecycle calls to its observers: the pager adapter from construction on, and
     * each ProductSelectDialog while it is shown.
     */
    private LifecycleDispatcher lifecycleHandler;
    private VipCenterConfig config;
    private ProductSelectDialog productDialog;
    private View headerView;
    private FrameLayout bannerContainer;

    public VipCenterPageView(Activity activity) {
        super(activity);
        initView(activity);
    }

    private void initView(Activity activity) {

        this.activity = activity;
        this.lifecycleHandler = new LifecycleDispatcher();
        //载入xml
        View vipView = LayoutInflater.from(VipManager.getInstance().getContext(activity)).inflate(R.layout.vipCenterPage, null);
        this.addView(vipView);


        headerView = vipView.findViewById(R.id.header);
        closeButton = (ImageView) vipView.findViewById(R.id.closeButton);
        titleView = (TextView) vipView.findViewById(R.id.title);
        tabLayout = (SmartTabLayout) vipView.findViewById(R.id.tabLayout);
        initTabLayout();
        bannerImageView = (ImageView) vipView.findViewById(R.id.bannerImage);
        bannerContainer = (FrameLayout) vipView.findViewById(R.id.bannerContainer);
        viewPager = (VIPCenterPageViewPager) vipView.findViewById(R.id.viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // contentAdapter is assigned below, before the pager gets its adapter, so it is
                // set by the time any page is selected.
                contentAdapter.switchTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The presenter reports back through this view's VipPageView methods. The adapter is
        // registered as an observer so it receives each dispatched lifecycle call.
        dataLoader = new VipCenterPresenter(this);
        contentAdapter = new VipCenterPagerAdapter(this.activity);
        lifecycleHandler.addObserver(contentAdapter);
        viewPager.setAdapter(contentAdapter);


    }

    private void checkConfig(VipCenterConfig cfg) {
        // Only prints stack traces and never throws. onCreate dereferences config.showConfig right
        // after this, so a null config or showConfig still fails there.
        if (cfg == null) {
            new Throwable("config未配置").printStackTrace();
        } else {
            if (cfg.showConfig == null) new Throwable("showConfig未配置").printStackTrace();
            if (cfg.payConfig == null) new Throwable("payConfig未配置").printStackTrace();
            if (cfg.downloadCallback == null) new Throwable("downloadService未配置").printStackTrace();


        }
    }

    private void initTabLayout() {
        tabLayout.setOnTabSelectedChangeListener(new SmartTabLayout.OnTabSelectedChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onTabSelectedChange(View view, int tabIndex, boolean isChecked) {
                // Each tab view is assumed to be a LinearLayout whose first child is the label
                // TextView; any other shape throws ClassCastException.
                LinearLayout linearLayout = (LinearLayout) view;
                TextView linearLayoutChildTextView = (TextView) linearLayout.getChildAt(0);

                if (isChecked) {
                    // The selected label is opaque white at full alpha with a medium sans-serif
                    // face. Unselected labels keep that colour at 40% alpha with the default face.
                    linearLayoutChildTextView.setTextColor(Color.parseColor("#FFffff"));
                    linearLayoutChildTextView.setAlpha(1f);
                    try {
                        linearLayoutChildTextView.setTypeface(Typeface
                                .create("sans-serif-medium", Typeface.NORMAL));
                    } catch (Throwable e) {
                    }
                } else {
                    linearLayoutChildTextView.setTextColor(Color.parseColor("#FFffff"));
                    linearLayoutChildTextView.setAlpha(0.4f);
                    linearLayoutChildTextView.setTypeface(Typeface.DEFAULT);
                }

            }
        });

        tabLayout.setCustomTabView(new SmartTabLayout.TabViewProvider() {
            @SuppressLint("NewApi")
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                int id = R.layout.vipCenterTabItem;
                // Each tab is a fresh inflation of the tab item layout, labelled with the
                // adapter's page title for its position.
                View tabView = LayoutInflater.from(VipManager.getInstance().getContext(activity)).inflate(id, null);
                TextView textView = (TextView) tabView.findViewById(R.id.tabText);
                textView.setText(adapter.getPageTitle(position));
                textView.setTypeface(Typeface.DEFAULT);


                return tabView;
            }
        });

        // The indicator is 3dp thick and white with a 9dp left offset, and there is no bottom
        // border.
        tabLayout.setIndicatorThickness(DensityUtil.dip2px(activity, 3f));
        tabLayout.setBottomBorderThickness(0);
        tabLayout.setSelectedIndicatorColors(Color.parseColor("#FFFFFFFF"));
        tabLayout.setIndicatorLeftLeft(DensityUtil.dip2px(activity, 9f));
    }


    public void refresh() {
        contentAdapter.refreshHeader();
    }

    @Override
    public void setSubtitle(final String title) {

        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                contentAdapter.setHeaderText(title);
            }
        });
    }

    @Override
    public void showUserInfo(int showMode, Presenter vipModel) {
        // A new dialog is built on each call, so config must already be set. The dialog observes
        // lifecycle calls only while shown, and it is removed from the dispatcher on dismiss.
        productDialog = new ProductSelectDialog(activity, showMode, vipModel, config.payConfig);
        productDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                lifecycleHandler.removeObserver(productDialog);
            }
        });
        lifecycleHandler.addObserver(productDialog);
        productDialog.show();
    }


    @Override
    public void setAvatar(final Bitmap avatar) {

        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                contentAdapter.setHeaderImage(avatar);
            }
        });
    }

    /**
     * 添加header view
     */
    public void addHeaderView(View headView) {
        contentAdapter.addHeaderViewWithParams(headView, null);
    }

    public void addHeaderView(View headView, int index) {
        contentAdapter.addHeaderView(headView, index);
    }

    /**
     * 添加header view
     */
    public void addHeaderViewWithParams(View headView, LinearLayout.LayoutParams lp) {
        contentAdapter.addHeaderViewWithParams(headView, lp);
    }

    @Override
    public void showPrivilegePacks(final List<PrivilegePack> privilegePacks) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                contentAdapter.setPrivileges(privilegePacks);
            }
        });
    }

    /**
     * Passed straight to the adapter through setVIPPlusPrivilegeListener.
     */
    public interface PrivilegeListener {
        void onPrivilegeClick(PrivilegePack privilegePack, PrivilegeSet set, PrivilegeRight right);

        WelfareListener getWelfareListener();
    }

    public void setConfig(VipCenterConfig config) {
        this.config = config;
        // A null config is still stored but leaves the footer action unchanged. onCreate,
        // showUserInfo and the load calls all read config, so set it before them.
        if (config != null)
            contentAdapter.setFooterAction(config.downloadCallback);
    }

    public void setShowMode(int mode) {
        // Takes effect on the next showCards task, because that task reads the field when it runs;
        // the adapter and presenter also receive the mode.
        showMode = mode;
        if (contentAdapter != null) {
            contentAdapter.setMode(mode);
        }
        if (dataLoader != null) {
            dataLoader.setFlags(mode);
        }
    }

    public void setVIPPlusAppListExpand(boolean expand) {
        contentAdapter.setFooterVisible(expand);
    }

    public void setVIPPlusPrivilegeListener(PrivilegeListener privilegeListener) {
        contentAdapter.setPageListener(privilegeListener);
    }

    /**
     * Goes to the adapter's setFooterHeaderListener, while setVIPTabOnScrollListener below uses
     * setHeaderListener.
     */
    public void setVIPPlustTabOnScrollListener(final OnPageScrollListener pageListener) {
        contentAdapter.setFooterHeaderListener(pageListener);
    }

    public void setVIPTabOnScrollListener(final OnPageScrollListener pageListener) {
        contentAdapter.setHeaderListener(pageListener);
    }

    @Override
    public void showCards(final List<VipTabInfo> models, final boolean autoRefresh) {
        // A null list is ignored. Otherwise models needs index 0, and also index 1 when bit 4 is
        // set.
        if (models == null) {
            return;
        }
        MainThread2.post(new Runnable() {
            @Override
            public void run() {

                // tabModels is rebuilt from scratch on each call, and showMode is read when this
                // task runs, not when showCards is called.
                tabModels.clear();
                if ((showMode & 2) > 0 || (showMode & 1) > 0) {
                    // Bit 1 swaps firstItem and secondItem on the caller's own model, so passing
                    // the same list twice swaps them back; bit 2 alone clears secondItem. Example:
                    // mode 1 gives a single tab with its items swapped.
                    if ((showMode & 1) > 0) {
                        DialogConfig temp = models.get(0).firstItem;
                        models.get(0).firstItem = models.get(0).secondItem;
                        models.get(0).secondItem = temp;
                    } else {
                        models.get(0).secondItem = null;
                    }
                    tabModels.add(models.get(0));
                }
                if ((showMode & 4) > 0) {
                    tabModels.add(models.get(1));
                }
                // With one tab the plain title shows and the tab strip hides, while two tabs show
                // the strip. With no tabs, neither visibility changes.
                if (tabModels.size() == 1) {
                    titleView.setVisibility(VISIBLE);
                    tabLayout.setVisibility(GONE);
                } else if (tabModels.size() == 2) {
                    titleView.setVisibility(GONE);
                    tabLayout.setVisibility(VISIBLE);
                }
                contentAdapter.setPages(tabModels, autoRefresh);
                // Bound after setPages so the strip builds its tabs from the new pages' titles.
                tabLayout.setViewPager(viewPager);
                // 高位标记是否默认切到第二个tab
                boolean isJump = ((showMode >> 3) & 4) > 0;
                if (isJump && (showMode & 4) > 0) {
                    viewPager.setCurrentItem(1);
                }
            }
        });


    }

    public interface OnPageScrollListener {
        void onScroll(int currentHeight);
    }


    @Override
    public void doResumeRunnable() {
        // Loads the page directly, unlike onResume, which posts the load. It then runs the resume
        // tasks queued on the dispatcher.
        dataLoader.loadPage(config);
        lifecycleHandler.postResumeRunnables();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycleHandler.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is: log config gaps, set the header margin, queue a refresh, fill the banner,
        // title and close button, and dispatch create to the observers last.
        checkConfig(config);
        //设置Header上边距
        FrameLayout.LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        if (config.showConfig.isEnabled()) {
            lp.topMargin = config.showConfig.getTopMarginValue();
        }
        // The refresh is posted through DataRefreshEvent under its own tag instead of running
        // inline here.
        ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
            @Override
            public void run() {
                dataLoader.refresh(config);

            }
        }, "vcp_showDefaultTabModels");

        // A custom header view replaces the banner container's contents. Otherwise the container
        // hides, and the icon image shows only when both a click listener and a resource id above
        // 0 are set.
        if (config.showConfig.getHeaderView() != null) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(VISIBLE);
            bannerContainer.addView(config.showConfig.getHeaderView());
        } else {
            bannerContainer.setVisibility(GONE);
            if (config.showConfig.getIconClickListener() != null && config.showConfig.getIconResId() > 0) {
                bannerImageView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(config.showConfig.getIconResId()));
                bannerImageView.setOnClickListener(config.showConfig.getIconClickListener());
                bannerImageView.setVisibility(VISIBLE);
            } else {
                bannerImageView.setVisibility(GONE);
            }
        }

        if (config.showConfig.getTitleText() != null) {
            titleView.setText(config.showConfig.getTitleText());
        }
        if (config.showConfig.getTextResId() > 0) {
            // getTextResId supplies the close button's drawable, which is applied only when the id
            // is above 0.
            closeButton.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(config.showConfig.getTextResId()));
        }

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a custom close listener, closing finishes the host activity.
                if (config.showConfig.getCloseClickListener() != null) {
                    config.showConfig.getCloseClickListener().onClick(v);
                } else {
                    activity.finish();
                }
            }
        });

        lifecycleHandler.dispatchCreate(savedInstanceState);

        // typeNames is static, so it is emptied on each onCreate and this page starts without
        // entries from an earlier one.
        VipPackCardView.typeNames.clear();//清空数据

    }

    /**
     * This and the remaining lifecycle methods forward unchanged to the dispatcher's observers.
     */
    @Override
    public void onDestroy() {
        lifecycleHandler.dispatchDestroy();

    }

    @Override
    public void onNewIntent(Intent intent) {
        lifecycleHandler.dispatchNewIntent(intent);
    }

    @Override
    public void onPause() {
        lifecycleHandler.dispatchPause();
    }


    @Override
    public void onResume(boolean isRefresh) {
        // A refresh resume skips reloading, and any other resume posts loadPage under its own tag.
        // Observers get the resume either way.
        if (!isRefresh) ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
            @Override
            public void run() {
                dataLoader.loadPage(config);
            }
        }, "vcp_loadingData");
        lifecycleHandler.dispatchResume();
    }


    @Override
    public void onStart() {
        lifecycleHandler.dispatchStart();
    }

    @Override
    public void onStop() {
        lifecycleHandler.dispatchStop();
    }
}
