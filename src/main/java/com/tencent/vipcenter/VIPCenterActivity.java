/*
 * Hosts the VIP membership page. It builds a VipCenterPageView from a config made of pay card
 * styles, a header tab, a user-info supplier and a toast callback, then stacks header views on it:
 * two banners, a welfare section, a price hint, and privilege cards that are loaded off the main
 * thread. Payment results come back through the payCallback Presenter. It records the VIP level
 * before paying, and on success it shows a dialog, sends an in-package broadcast, reports counters
 * and sends an analytics event. Login and account-switch prompts open when the pay flow or a
 * privilege button asks for them. Lifecycle calls from create to destroy are forwarded to a
 * LifecycleDispatcher that the page view observes, and each resume recomputes the lowest per-month
 * price hint.
 */
package com.tencent.vipcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.beacon.event.UserAction;
import com.tencent.ep.vipui.api.banner.BannerListener;
import com.tencent.ep.vipui.api.banner.BannerView;
import com.tencent.ep.vipui.api.page.ButtonConfig;
import com.tencent.ep.vipui.api.page.PageInfo;
import com.tencent.ep.vipui.api.page.TabStyle;
import com.tencent.ep.vipui.api.page.VipCenterConfig;
import com.tencent.ep.vipui.api.page.VipCenterPageView;
import com.tencent.ep.vipui.api.page.ViewConfigs;
import com.tencent.ep.vipui.api.view.ProductSelectParams;
import com.tencent.payrecord.VipPayRecordActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.ui.CardModel;
import com.tencent.ui.PrivilegeGroupCard;
import com.tencent.welfare.WelfareDetailActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import account.AccountApiProvider;
import app.AppContext;
import app.banner.BannerModel;
import callback.ActivityCallback;
import app.coupon.Coupon;
import app.device.DeviceInfoFacade;
import common.display.ScreenUtil;
import executor.BackgroundExecutor;
import app.lifecycle.LifecycleDispatcher;
import login.LoginHelper;
import app.util4.MainThread2;
import app.view.PayResult;
import app.view.Presenter;
import app.privilege.AppModel;
import app.privilege.PrivilegeConfig;
import app.privilege.PrivilegeConfigLoader;
import app.product.ProductInfo;
import app.product.ProductList;
import producttype.ProductTypeMapper;
import app.report2.SoftUseUploadController;
import storage.StorageManager2;
import storage.TipType;
import app.welfare.WelfareGroup;
import app.welfare.WelfareItemList;
import app.welfare.WelfareItemModel;
import app.welfare2.WelfareListener;
import app.welfare2.WelfareView;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VIPCenterActivity extends Activity {
    /**
     * Action of the broadcast sent within this app's package after a successful payment; receivers
     * read the USER, SOURCE and MONTH extras from it.
     */
    public static final String ACTION_FILE_VIP_CHARGE_SUCCESS = "com.tencent.belnonor.action.FILE_VIP_CHARGE_SUCCESS";
    /**
     * Extra key for the VIP level captured before payment; a value of 0 is what selects the
     * first-purchase text and counters in setData.
     */
    public static       String USER                           = "USER";
    public static       String SOURCE                         = "SOURCE";
    public static       String MONTH                          = "MONTH";
    /**
     * Boolean extra checked in onNewIntent; when it is true on a relaunch, the pay panel is opened
     * again with payCallback.
     */
    public static final String SHOW_PAY_DIALOG                = "SHOW_PAY_DIALOG";
    private static final String logTag = "VIPCenterActivity";
    private VipCenterPageView pageView;
    /**
     * VIP level read in payCallback.reset. setData compares it with 0 to choose between
     * first-purchase and renewal text and counters, so it has to be taken before the purchase
     * changes the stored VIP state.
     */
    private int targetUserType = 0;
    private VipCenterConfig pageConfig;
    private LifecycleDispatcher pageController;
    /**
     * Launch source. It stays NONE unless the intent carries one, and it feeds the launch report,
     * the broadcast extra, the finish broadcast and the pay title.
     */
    private TipType source = TipType.NONE;
    /**
     * Next header index for a privilege card. It is reset to initialCardIndex before each batch
     * and grows by one for each card inserted.
     */
    private int cardPosition;

    /**
     * Bundle passed along unchanged with every page-finish broadcast; it is null when the
     * launching intent had no such extra.
     */
    private Bundle launchBundle;

    private BannerView topBanner;
    private BannerView bottomBanner;
    private WelfareView welfareView;

    private View welfareSectionView;
    private TextView priceHintView;
    private static String cancelUrl = "https://tool.example/j/cancell";

    /**
     * Used both as the id the welfare list is fetched with and as the tab the WelfareView listener
     * reports, which keeps the fetch and the view on the same id.
     */
    private static int welfareModelId = 70001;
    /**
     * Header index at which the first privilege card is inserted.
     */
    private static int initialCardIndex = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the page draw underneath it, which is why
        // buildHeaderConfig offsets the header by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Only above M does the window draw its own bar backgrounds, which the navigation bar
            // color setting needs.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(AppContext.context.getResources().getColor(R.color.navigation_bar));
            }
        }
        if (getIntent() != null) {
            // A missing extra reads as 0 and goes through TipType.fromInt like any other value;
            // the bundle extra stays null when absent.
            source = TipType.fromInt(getIntent().getIntExtra("OpenVipFromSource", 0));
            launchBundle = this.getIntent().getBundleExtra("bundle");
            FileLog.logInfo(logTag, "VIP CENTER  FROM  : " + source.toString());
        }
        // Launch counter reported with the source in its int form.
        SoftUseUploadController.reportStringParams(37201, false, new String[]{String.valueOf(source.toInt())});
        pageController = new LifecycleDispatcher();
        // The config has to be complete before setConfig below. buildPageStyle attaches
        // payCallback, which already exists because field initializers run when the object is
        // constructed, before onCreate.
        pageConfig = new VipCenterConfig();
        pageConfig.payConfig = buildPageStyle();
        pageConfig.showConfig = buildHeaderConfig();
        pageConfig.pageInfo = buildUserInfoProvider();
        pageConfig.downloadCallback = buildToastHandler();
        pageView = new VipCenterPageView(this);
        pageView.refresh();
        pageView.setShowMode(2);
        pageView.setConfig(pageConfig);
        pageView.setBackgroundColor(Color.WHITE);
        // Registering the page view as an observer is what lets this dispatch call, and the one in
        // every later lifecycle method, reach it.
        pageController.addObserver(pageView);
        setContentView(pageView);

        //init top banner
        initTopBanner();
        //init bottom banner
        initBottomBanner();

        //init welfare section
        initWelfareSection();


        // The load runs in the background and its cards are inserted later, starting at header
        // index initialCardIndex, among the headers already added here.
        loadPrivilegeCards();

        // Runs after the banners and welfare views but inserts at index 0, so the hint sits above
        // the headers added so far.
        initPriceHintView();

        // Create is dispatched only once the config and the headers added synchronously are in
        // place.
        pageController.dispatchCreate(savedInstanceState);

        //for KPI
        if (AccountApiProvider.getAccount().isLogined()) {
            // Exactly one counter is reported for a logged-in user whose account type is one of
            // the values checked in the matching branch; any other type reports nothing, and a
            // logged-out visit reports its own counter.
            boolean isVipUser = StorageManager2.getInstance().isVip();
            if (isVipUser) {
                if (AccountApiProvider.getAccount().getAccountType() == 10) {
                    SoftUseUploadController.reportCount(37652, false);
                } else if (AccountApiProvider.getAccount().getAccountType() == 7) {
                    SoftUseUploadController.reportCount(37653, false);
                }
            } else {
                if (AccountApiProvider.getAccount().getAccountType() == 10) {
                    SoftUseUploadController.reportCount(37650, false);
                } else if (AccountApiProvider.getAccount().getAccountType() == 7) {
                    SoftUseUploadController.reportCount(37651, false);
                } else if (AccountApiProvider.getAccount().getAccountType() == 2) {
                    SoftUseUploadController.reportCount(37655, false);
                }
            }
        } else {
            SoftUseUploadController.reportCount(37654, false);
        }
    }

    /**
     * Wraps the hint TextView in a LinearLayout so that its margins take effect, and places that
     * wrapper at header index 0.
     */
    private void initPriceHintView() {
        LinearLayout mainView = new LinearLayout(this);
        priceHintView = new TextView(this);
        priceHintView.setTextColor(AppContext.context.getResources().getColor(R.color.price_hint_text));
        // The size is in sp, the unit setTextSize uses by default.
        priceHintView.setTextSize(13);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(8));
        mainView.addView(priceHintView, layoutParams);

        pageView.addHeaderView(mainView, 0);
        //初始化默认隐藏
        priceHintView.setVisibility(View.GONE);
    }

    /**
     * Finds the lowest per-month price among the products listed for the account's product type
     * and shows it in the hint. For example, products priced 30 for 1 month and 88 for 3 months
     * give 30.0 and 29.33, so the hint shows 29.3.
     */
    private void updatePriceHint() {
        // Zero doubles as the marker for no price yet, both inside the loop and in the visibility
        // test below.
        double minPerMonthPrice = 0;
        priceHintView.setText(AppContext.context.getString(R.string.price_hint));

        // Uses the same account-type mapping as payCallback.getPageType, so the hint is computed
        // for the product type the pay panel is given.
        List<ProductInfo> productInfos = ProductList.listProducts(1, ProductTypeMapper.toProductType(AccountApiProvider.getAccount().getAccountType()));

        if (productInfos != null && productInfos.size() > 0) {
            for (ProductInfo pro : productInfos) {
                // The cast forces floating division, so 88 over 3 keeps its fraction even when
                // both fields are whole numbers.
                double perCost = pro.price / (double) pro.month;
                // The first product always replaces the zero marker; later products replace it
                // only when they are cheaper per month.
                if (minPerMonthPrice == 0 || perCost < minPerMonthPrice) {
                    minPerMonthPrice = perCost;
                }
            }
        }


        if (minPerMonthPrice != 0) {
            priceHintView.setVisibility(View.VISIBLE);
            // Rounds to one decimal place, so 29.333 becomes 29.3.
            String cost = String.format("%.1f", minPerMonthPrice);
            String str = AppContext.context.getString(R.string.price_hint, cost);

            SpannableString styledStr = new SpannableString(str);
            // Colors the characters from index 4 to 4 plus the cost length, for example 4 to 8 for
            // 29.3, which assumes the formatted text places the cost at offset 4.
            styledStr.setSpan(new ForegroundColorSpan(0xFFE0B14D), 4, 4 + cost.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            priceHintView.setText(styledStr);
        } else {
            // Stays hidden when no product was listed or no product had a nonzero monthly cost.
            priceHintView.setVisibility(View.GONE);
        }
    }

    /**
     * The top banner answers position 1 to its listener queries. The bottom banner is built the
     * same way except that it answers position 2, so the position is what tells the two apart.
     */
    private void initTopBanner() {
        topBanner = new BannerView(this);
        topBanner.setListener(new BannerListener() {
            @Override
            public boolean isVip() {
                return StorageManager2.getInstance().isVip();
            }

            @Override
            public int getPosition() {
                return 1;
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public int getSource() {
                return 1;
            }

            @Override
            public void onBannerClick(int i, BannerModel bannerModel) {
                // The click counter is reported before the banner's link is opened as an H5 page.
                SoftUseUploadController.reportCount(37666, false);
                H5PageOpener.openH5Page(bannerModel.link);
            }
        });
        // Margins are in design-width units converted to pixels, matching the other header cards.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ScreenUtil.designWidthToPx(12);
        lp.rightMargin = ScreenUtil.designWidthToPx(12);
        lp.topMargin = ScreenUtil.designWidthToPx(16);
        lp.bottomMargin = ScreenUtil.designWidthToPx(16);
        pageView.addHeaderViewWithParams(topBanner, lp);
    }

    /**
     * Same listener and margins as the top banner, apart from position 2.
     */
    private void initBottomBanner() {
        bottomBanner = new BannerView(this);
        bottomBanner.setListener(new BannerListener() {
            @Override
            public boolean isVip() {
                return StorageManager2.getInstance().isVip();
            }

            @Override
            public int getPosition() {
                return 2;
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public int getSource() {
                return 1;
            }

            @Override
            public void onBannerClick(int i, BannerModel bannerModel) {
                SoftUseUploadController.reportCount(37666, false);
                H5PageOpener.openH5Page(bannerModel.link);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ScreenUtil.designWidthToPx(12);
        lp.rightMargin = ScreenUtil.designWidthToPx(12);
        lp.topMargin = ScreenUtil.designWidthToPx(16);
        lp.bottomMargin = ScreenUtil.designWidthToPx(16);
        pageView.addHeaderViewWithParams(bottomBanner, lp);
    }


    /**
     * Loads privilege config 70003 on the background executor, sorts its apps, then builds one
     * PrivilegeGroupCard per app on the main thread and inserts them into consecutive header
     * slots.
     */
    private void loadPrivilegeCards() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int top_config_id = 70003;
                final PrivilegeConfig config = PrivilegeConfigLoader.loadConfig(top_config_id);
                // When there is no config or app list, nothing is added and cardPosition keeps its
                // previous value.
                if (config == null || config.appModels == null) {
                    return;
                }

                // Sorting by ascending appId fixes the card order; the difference between the two
                // ids serves as the comparison result.
                Collections.sort(config.appModels, new Comparator() {
                    @Override
                    public int compare(Object o, Object o2) {
                        return compareAppIds((AppModel) o, (AppModel) o2);
                    }

                    public int compareAppIds(AppModel a1, AppModel a2) {
                        return a1.appId - a2.appId;
                    }
                });

                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = ScreenUtil.designWidthToPx(12);
                lp.rightMargin = ScreenUtil.designWidthToPx(12);
                lp.topMargin = ScreenUtil.designWidthToPx(16);
                lp.bottomMargin = ScreenUtil.designWidthToPx(16);

                final com.tencent.ep.vipui.api.privilege.PrivilegeConfig privilegeConfig = new com.tencent.ep.vipui.api.privilege.PrivilegeConfig();
                // Buy on any card opens the login or account-switch prompt rather than going
                // straight to payment.
                privilegeConfig.onBuyClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAccountDialog();
                    }
                };

                // Renew opens the pay panel with the same arguments onNewIntent uses, so the
                // result reaches payCallback.
                privilegeConfig.onRenewClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pageView.showUserInfo(1, payCallback);
                    }
                };
                // Set on the background thread before posting, so the main-thread loop below
                // starts at initialCardIndex.
                cardPosition = initialCardIndex;

                // Views are created and inserted on the main thread; only the fetch and the sort
                // run in the background.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AppModel appModel : config.appModels) {
                            // A skipped model uses no header index, so the cards that are added
                            // stay in consecutive slots.
                            if (appModel == null || appModel.privileges == null || appModel.privileges.size() == 0) {
                                continue;
                            }
                            FileLog.logInfo(logTag, "app Model : " + appModel.appId + "  " + appModel.appName);
                            PrivilegeGroupCard privilegeGroupCard = new PrivilegeGroupCard(VIPCenterActivity.this);
                            CardModel cardModel = new CardModel();
                            cardModel.appModel = appModel;
                            bindCardModel(cardModel);
                            privilegeGroupCard.setCardModel(cardModel).setPrivilegeConfig(privilegeConfig).render();
                            // The post-increment places the first card at initialCardIndex, for
                            // example 3, and each following card at 4, 5 and so on.
                            pageView.addHeaderView(privilegeGroupCard, cardPosition++);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the app name into the card's category; a null card or app model leaves the card
     * unchanged.
     */
    private void bindCardModel(CardModel cardModel) {
        if (cardModel == null || cardModel.appModel == null) {
            return;
        }
        cardModel.category = cardModel.appModel.appName;
    }


    /**
     * Adds the welfare section header and its WelfareView synchronously, while a background fetch
     * of the same welfare id decides whether the section header should be hidden.
     */
    private void initWelfareSection() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Here the fetched list only decides whether to hide the section; none of its
                // content is passed to welfareView.
                List<WelfareGroup> welfareSectionModels = WelfareItemList.listWelfare(welfareModelId);
                if (welfareSectionModels == null || welfareSectionModels.size() == 0) {
                    FileLog.logInfo(logTag, "welfareSectionModels NULL");
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the UI change when the activity is already finishing by the
                            // time this runs.
                            if (isFinishing()) {
                                return;
                            }
                            // The field is assigned further down in this method, so this check
                            // keeps a run that comes before that assignment from failing.
                            if (welfareSectionView != null) {
                                welfareSectionView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
        // Inflated without a parent; its layout params come from addHeaderViewWithParams below.
        welfareSectionView = View.inflate(this, R.layout.welfare_section, null);

        // Only vertical margins are set, so the section spans the full width, unlike the banners.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtil.designWidthToPx(16);
        lp.bottomMargin = ScreenUtil.designWidthToPx(16);
        pageView.addHeaderViewWithParams(welfareSectionView, lp);

        //init welfare card view
        welfareView = new WelfareView(this);
        welfareView.setWelfareListener(new WelfareListener() {
            @Override
            public int getCurrentTab() {
                return welfareModelId;
            }

            @Override
            public void bindPresenter(WelfareItemModel welfareItemModel) {
                // Opens the detail page with the item id converted to a string and the item's
                // coupon URL.
                WelfareDetailActivity.jump2WelfareDetailPage(VIPCenterActivity.this, Integer.toString(welfareItemModel.id), welfareItemModel.couponUrl);
            }
        });
        pageView.addHeaderView(welfareView);
    }


    /**
     * Pay-flow Presenter. reset logs the start of payment and captures the VIP level, setData
     * handles the result, and the remaining methods answer the panel's queries or open the account
     * dialog.
     */
    private Presenter payCallback = new Presenter() {
        @Override
        public void reset() {
            FileLog.logInfo(logTag, "PayBegin");
            // Without storage info, targetUserType keeps its last value, which is 0 in a new
            // activity.
            if (StorageManager2.getInstance().getStorageInfo() != null) {
                targetUserType = StorageManager2.getInstance().getStorageInfo().vipLevel.toInt();
            }
        }

        @Override
        public void setData(PayResult pResponse) {
            FileLog.logInfo(logTag, "PayCallBack");
            FileLog.logInfo(logTag, "resultCode:" + pResponse.resultCode);
            FileLog.logInfo(logTag, "resultMsg:" + pResponse.resultMsg);
            FileLog.logInfo(logTag, "realSaveNum:" + pResponse.realSaveNum);
            FileLog.logInfo(logTag, "payChannel:" + pResponse.payChannel);
            FileLog.logInfo(logTag, "payState:" + pResponse.payState);
            FileLog.logInfo(logTag, "provideState:" + pResponse.provideState);

            // Each coupon returned with the result is logged, whatever the pay state.
            if (pResponse.coupons != null && pResponse.coupons.size() > 0) {
                FileLog.logInfo(logTag, "payResponse.coupons num:" + pResponse.coupons.size());
                for (Coupon coupon : pResponse.coupons) {
                    FileLog.logInfo(logTag, "payCoupon:" + coupon.toString());
                }
            }
            // Only payState 0 counts as success; any other state is logged above and nothing more
            // happens.
            if (pResponse.payState == 0) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is not shown once the activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        new PaySuccessDialog(VIPCenterActivity.this)
                                .isNormalUserPaySuccess(targetUserType == 0)//首次开通、续费根据这个值区分显示不同文案
                                .setClickListener(new PaySuccessDialog.DialogClickListener() {
                                    @Override
                                    public void onButtonClick() {
                                        // Closing the success dialog sends the page-finish
                                        // broadcast with the launch data, then finishes this
                                        // activity.
                                        VipPageFinishBroadcaster.sendPageFinishBroadcast(source ,launchBundle);
                                        finish();
                                    }
                                })
                                .show();

                    }
                });
                FileLog.logInfo(logTag, "productInfo:" + pResponse.product.toString());
                Intent intent = new Intent(ACTION_FILE_VIP_CHARGE_SUCCESS);
                // Limiting the broadcast to this app's package keeps other apps from receiving it.
                intent.setPackage(AppContext.context.getPackageName());
                intent.putExtra(USER, targetUserType);
                intent.putExtra(SOURCE, source.toInt());
                intent.putExtra(MONTH, pResponse.product.month);

                AppContext.context.sendBroadcast(intent);
                // The counter is chosen first by first purchase versus renewal from
                // targetUserType, then by auto-renew versus single purchase, then by month. For
                // example, a new user buying a 3-month auto-renew plan reports 37663, and a month
                // that is not listed reports no plan counter.
                if (targetUserType == 0) {
                    if (pResponse.product.isAutoRenew) {
                        //新用户自动续费情况
                        if (pResponse.product.month == 1) {
                            SoftUseUploadController.reportCount(37662, false);
                        } else if (pResponse.product.month == 3) {
                            SoftUseUploadController.reportCount(37663, false);
                        }
                    } else {
                        //新用户单次购买情况
                        if (pResponse.product.month == 1) {
                            SoftUseUploadController.reportCount(37667, false);
                        } else if (pResponse.product.month == 3) {
                            SoftUseUploadController.reportCount(37668, false);
                        } else if (pResponse.product.month == 6) {
                            SoftUseUploadController.reportCount(37669, false);
                        } else if (pResponse.product.month == 12) {
                            SoftUseUploadController.reportCount(37670, false);
                        }
                    }
                    // A separate counter by account type, sent only when logged in with type 7 or
                    // 10.
                    if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() == 7) {
                        SoftUseUploadController.reportCount(37760, false);
                    } else if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() == 10) {
                        SoftUseUploadController.reportCount(37761, false);
                    }
                } else {
                    //老用户续费
                    if (pResponse.product.isAutoRenew) {
                        //老用户自动续费情况
                        if (pResponse.product.month == 1) {
                            SoftUseUploadController.reportCount(37664, false);
                        } else if (pResponse.product.month == 3) {
                            SoftUseUploadController.reportCount(37665, false);
                        }
                    } else {
                        //老用户单次购买情况
                        if (pResponse.product.month == 1) {
                            SoftUseUploadController.reportCount(37671, false);
                        } else if (pResponse.product.month == 3) {
                            SoftUseUploadController.reportCount(37672, false);
                        } else if (pResponse.product.month == 6) {
                            SoftUseUploadController.reportCount(37673, false);
                        } else if (pResponse.product.month == 12) {
                            SoftUseUploadController.reportCount(37674, false);
                        }
                    }
                    // Renewal counterpart of the account-type counter, again only for logged-in
                    // types 7 and 10.
                    if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() == 7) {
                        SoftUseUploadController.reportCount(37762, false);
                    } else if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() == 10) {
                        SoftUseUploadController.reportCount(37763, false);
                    }
                }
                // 充值成功回调事件
                Map<String, String> pars = new HashMap<String, String>();
                // Null product fields become empty strings, so every key maps to a string value.
                pars.put("platform_id", "android");
                pars.put("offer_id", StringUtil.nullToEmpty(pResponse.product.mOffer));
                pars.put("product", StringUtil.nullToEmpty(pResponse.product.mProduct));
                pars.put("name", StringUtil.nullToEmpty(pResponse.product.name));
                pars.put("group_id", StringUtil.nullToEmpty(pResponse.product.groupId));
                pars.put("month", Integer.toString(pResponse.product.month));
                pars.put("build_no", Integer.toString(DeviceInfoFacade.getBuildNo()));
                // Only the first coupon's title is sent; with no coupons the key is still present,
                // with an empty value.
                if (pResponse.coupons != null && pResponse.coupons.size() > 0) {
                    pars.put("coupon_name", StringUtil.nullToEmpty(pResponse.coupons.get(0).title));
                } else {
                    pars.put("coupon_name", "");
                }
                // The success event is sent with the parameters collected above.
                UserAction.onUserAction("BelnoNor_VIP_Center_Pay", true, -1, -1, pars, true);
            }
        }

        @Override
        public void onShow() {
            // Only logs; no dialog or state change follows.
            FileLog.logInfo(logTag, "PayNeedSelectAccountType");
        }

        // onHide and onClose both open the same account dialog; their log texts are the only
        // difference between them.
        @Override
        public void onHide() {
            FileLog.logInfo(logTag, "PayNeedLogin");
            showAccountDialog();
        }

        @Override
        public void onClose() {
            FileLog.logInfo(logTag, "PayNeedReLoginForToken");
            showAccountDialog();
        }

        // The listener passed in is only logged, not kept.
        @Override
        public void setListener(Listener listener) {
            FileLog.logInfo(logTag, "GiveYouRetryExecutor");
        }

        @Override
        public String getExtraText() {
            // No extra text is supplied, and isShown below always reports true.
            return null;
        }

        @Override
        public boolean isShown() {
            return true;
        }

        @Override
        public int getPageType() {
            // Maps the current account type to a product type when called, so a switch of account
            // changes the answer.
            return ProductTypeMapper.toProductType(AccountApiProvider.getAccount().getAccountType());
        }

        @Override
        public int getIndex() {
            // Always returns 1, the same value passed to showUserInfo elsewhere in this class.
            FileLog.logInfo(logTag, "GetVipType");
            return 1;
        }

        @Override
        public String getTitle() {
            FileLog.logInfo(logTag, "GetSource :" + source.toString());
            // Prefixes the launch source's string form with Android_.
            return "Android_" + source.toString();
        }
    };

    /**
     * Posts one of two confirmation dialogs to the main thread, each reporting a shown counter and
     * a confirm counter, and on confirm hands off to logout or login.
     */
    private void showAccountDialog() {
        // Only a logged-in account of type 2 gets the switch-account dialog; every other case,
        // logged-out users included, gets the login dialog.
        if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() == 2) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // No dialog is shown while the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    SoftUseUploadController.reportCount(37657, false);
                    DialogManager.DialogBuilder dialogBuilder =
                            new DialogManager.DialogBuilder(
                                    VIPCenterActivity.this,
                                    VIPCenterActivity.class
                            );

                    dialogBuilder.setSecondaryMessageRes(R.string.switch_account_message)
                            .setMessageRes(R.string.dialog_title)
                            .setCancelable(true)
                            .setPositiveButtonRes(R.string.switch_account_confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            SoftUseUploadController.reportCount(37658, false);
                                            // Logout's callback finishes the activity it hands
                                            // back, if that activity is still running.
                                            LoginHelper.getInstance().logout(VIPCenterActivity.this, new ActivityCallback() {
                                                @Override
                                                public void run(Activity activity) {
                                                    if (activity != null && !activity.isFinishing()) {
                                                        activity.finish();
                                                    }
                                                }
                                            });
                                        }
                                    }).setNegativeButtonRes(R.string.switch_account_cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel adds nothing beyond the dialog's own handling.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    dialogBuilder.create(2).show();
                }
            });
        } else {
            // The login dialog uses the same builder layout with login strings and its own
            // counters.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    SoftUseUploadController.reportCount(37660, false);
                    DialogManager.DialogBuilder dialogBuilder =
                            new DialogManager.DialogBuilder(
                                    VIPCenterActivity.this,
                                    VIPCenterActivity.class
                            );

                    dialogBuilder.setSecondaryMessageRes(R.string.login_message)
                            .setMessageRes(R.string.dialog_title)
                            .setCancelable(true)
                            .setPositiveButtonRes(R.string.login_confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SoftUseUploadController.reportCount(37661, false);
                                            // Login's callback finishes the activity it hands back
                                            // when that activity is still running.
                                            LoginHelper.getInstance().login(VIPCenterActivity.this, new ActivityCallback() {
                                                @Override
                                                public void run(Activity activity) {
                                                    if (activity != null && !activity.isFinishing()) {
                                                        activity.finish();
                                                    }
                                                }
                                            });
                                        }
                                    }).setNegativeButtonRes(R.string.login_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    dialogBuilder.create(2).show();
                }
            });
        }
    }

    /**
     * Builds two product card styles, one for showing products and one for paying. They share the
     * title, corner and label drawables but differ in card drawable and colors, and payCallback is
     * attached so pay events return to this activity.
     */
    private ViewConfigs buildPageStyle() {
        ViewConfigs viewConfigs = new ViewConfigs();

        ProductSelectParams showStyle = new ProductSelectParams();
        showStyle.setPosition(R.drawable.product_show_card);
        showStyle.setPayType(R.drawable.product_card_title);
        showStyle.setTitle("#ffC1893D");
        showStyle.setHeight(R.drawable.product_card_corner);
        showStyle.setMaxCount(18);
        showStyle.setVisible(true);
        // This provider turns the animations off and returns no streams.
        showStyle.setResourceProvider(new ProductSelectParams.ResourceProvider() {
            @Override
            public boolean isAnimationEnabled() {
                return false;
            }

            @Override
            public InputStream getBgAnimationStream() {
                return null;
            }

            @Override
            public InputStream getTopAnimationStream() {
                return null;
            }
        });
        showStyle.setWidth(R.drawable.product_card_label);
        showStyle.setImageUrl("#7D5518");

        // The pay style has no max count, visibility setting or resource provider, unlike the show
        // style.
        ProductSelectParams payStyle = new ProductSelectParams();
        payStyle.setPosition(R.drawable.product_pay_card);
        payStyle.setPayType(R.drawable.product_card_title);
        payStyle.setTitle("#FF2B2C34");
        payStyle.setHeight(R.drawable.product_card_corner);
        payStyle.setWidth(R.drawable.product_card_label);
        payStyle.setImageUrl("#FFFFE6A6");
        viewConfigs.setShowStyle(showStyle);
        viewConfigs.setPayStyle(payStyle);


        viewConfigs.setShowModel(payCallback);

        return viewConfigs;
    }

    /**
     * Builds the header: a single selected tab style, an icon that leaves the page, and a close
     * button that leads to the pay record page.
     */
    private ButtonConfig buildHeaderConfig() {
        ButtonConfig buttonConfig = new ButtonConfig();
        buttonConfig.setEnabled(true);
        // Pushes the header below the translucent status bar set up in onCreate.
        buttonConfig.setTopMarginValue(ScreenUtil.getStatusBarHeight(this));
        buttonConfig.setTitleText("");

        TabStyle first = new TabStyle();
        first.setName("同步会员");
        first.setBackgroundColor("#FFF7F7F9");
        first.setTitleTextColor("#FF8A4508");
        first.setButtonTextColor("#FF8A4508");
        first.setLevel(R.drawable.tab_text);
        first.setRightIconRes(R.drawable.tab_divider);
        first.setLeftIconRes(R.drawable.tab_icon);
        first.setSelected(true);
        first.setButtonBackgroundRes(R.drawable.tab_selected);
        first.setDescColor("#ff8A4508");
        first.setHighlightDescColor("#FFFFD87E");
        first.setBadgeRes(R.drawable.tab_badge);
        buttonConfig.setFirstTabStyle(first);
        buttonConfig.setIconResId(R.drawable.header_background);
        // The header icon behaves like back: it sends the page-finish broadcast and opens the H5
        // page.
        buttonConfig.setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipPageFinishBroadcaster.sendPageFinishBroadcast(source,launchBundle);
                H5JumpManager.openH5(VIPCenterActivity.this);
            }
        });
        // Close leads to the pay record page, logging in first when there is no login; after
        // login, the callback finishes the activity it is handed and then jumps from this one.
        buttonConfig.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AccountApiProvider.getAccount().isLogined()) {
                    //调用QQ帐号登录流程
                    LoginHelper.getInstance().login(VIPCenterActivity.this, new ActivityCallback() {
                        @Override
                        public void run(Activity activity) {
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                            VipPayRecordActivity.jump2Me(VIPCenterActivity.this);
                        }
                    });
                } else {
                    // An already logged-in user goes straight to the pay record page.
                    VipPayRecordActivity.jump2Me(VIPCenterActivity.this);
                }
            }
        });
        return buttonConfig;
    }

    /**
     * super is not called, so back does not finish this activity on its own; it sends the
     * page-finish broadcast and opens the H5 page instead.
     */
    @Override
    public void onBackPressed() {
        VipPageFinishBroadcaster.sendPageFinishBroadcast(source,launchBundle);
        H5JumpManager.openH5(VIPCenterActivity.this);
    }

    /**
     * Returns a supplier that reads the account on every get call rather than once, so it reflects
     * the account as it is at that moment.
     */
    private VipCenterConfig.ConfigSupplier buildUserInfoProvider() {
        return new VipCenterConfig.ConfigSupplier() {
            @Override
            public PageInfo get() {
                PageInfo pageInfo = new PageInfo();
                // fall back to the nickname when a logged-in user has no name
                if (AccountApiProvider.getAccount().isLogined() && StringUtil.isBlank(AccountApiProvider.getAccount().getAccount())) {
                    pageInfo.title = AccountApiProvider.getAccount().getNickname();
                } else {
                    pageInfo.title = AccountApiProvider.getAccount().getAccount();
                }
                // The subtitle carries the avatar URL.
                pageInfo.subtitle = AccountApiProvider.getAccount().getAvatarUrl();
                return pageInfo;
            }
        };
    }

    /**
     * Shows any string the page passes to this callback as a toast.
     */
    private VipCenterConfig.StringCallback buildToastHandler() {
        return new VipCenterConfig.StringCallback() {
            @Override
            public void onResult(String s) {
                ToastUtil.showToastStub(s);
            }
        };
    }

    /**
     * From start to destroy, each lifecycle method calls super first and then forwards to the
     * dispatcher.
     */
    @Override
    protected void onStart() {
        super.onStart();
        pageController.dispatchStart();
    }

    @Override
    protected void onResume() {
        FileLog.logInfo(logTag, "onResume");
        super.onResume();
        pageController.dispatchResume();

        // Reporting and the price hint refresh run on every resume, so returning from login or
        // payment recomputes the hint.
        VipDataReporter.report();
        updatePriceHint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FileLog.logInfo(logTag, "onNewIntent");
        super.onNewIntent(intent);
        pageController.dispatchNewIntent(intent);
        // A missing extra reads as false, so a plain relaunch only forwards the intent.
        if (intent != null && intent.getBooleanExtra(SHOW_PAY_DIALOG,false) ) {
            pageView.showUserInfo(1, payCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo(logTag, "onActivityResult :  requestCode " + requestCode + "   resultCode  " + resultCode);
        // The result is forwarded to the dispatcher before super handles it.
        pageController.dispatchActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dispatcher's handling does not change the return value; the superclass decides it.
        pageController.dispatchKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageController.dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageController.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy is the last event forwarded to the page view.
        pageController.dispatchDestroy();
    }
}
