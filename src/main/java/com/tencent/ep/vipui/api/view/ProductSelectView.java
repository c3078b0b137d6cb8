/*
 * Shows a horizontal list of purchasable products, each with a WeChat or QQ pay channel, an
 * optional coupon and an agreement checkbox, and starts payment through an ActivityDelegate. Loads
 * from loadData, onResume, doResumeRunnable and the empty-view retry all run cancelShownDetect,
 * which fetches products, strips activity info the user already used, and hands the list to
 * setData on the main thread. setData fills the adapter and then requests coupons and button
 * animations in the background. setPayListener and setShowConfig are expected to run before data
 * arrives, because these paths read payListener and showConfig without null checks. Payment
 * outcome is worked out on handler3's thread: message 101 snapshots VIP info when a continuous
 * product's payment starts, and message 102, sent on every onResume, compares fresh VIP info with
 * that snapshot and passes a PayResult to the presenter.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.ep.vipui.api.page.VipCenterPageView;
import com.tencent.ep.vipui.impl.view.HorizontalListView;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import app.vip.info.AccountInfoProvider;
import app.vip.info.VipInfo;
import core.ServiceHub;
import app.coupon.Coupon;
import app.coupon.CouponApi;
import app.coupon.CouponList;
import app.coupon.CouponListListener;
import vip.ProductListAdapter;
import app.util4.MainThread2;
import imageapi.ImageLoader;
import app.lifecycle.LifecycleObserver;
import app.vip.VipManager;
import app.vip.VipStatReporter;
import app.view.ActivityDelegate;
import app.view.PayResult;
import app.view.Presenter;
import app.view.Toggleable;
import services.DataRefreshEvent;
import services.EventLogger;
import app.product.ProductInfo;
import app.product.ProductList;
import com.tencent.belnonor.R;
import service.ServiceLocator;
import filter.StatsCallback;
import util.DensityUtil;

import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选货类API
 */
public class ProductSelectView extends ExposureDetectView implements LifecycleObserver {

    /**
     * 日志的标签
     */
    public static final String TAG = "VIP-" + ProductSelectView.class.getSimpleName();

    /**
     * 用于响应checkbox中的 ”我已阅读并同意服务协议“ 中的 《协议名字》 时使用
     */
    class LinkSpan extends ClickableSpan {
        /**
         * Despite its name, this holds the whole matched bracketed title, brackets included, such
         * as 《会员用户协议》. That text is both forwarded to the popup API and compared below.
         */
        private String url;
        /**
         * Opaque ARGB color used for every link drawn by this span.
         */
        private int linkColor = 0xFF1874FF;
        private boolean underlined = false;

        public LinkSpan(String url) {
            super();
            this.url = url;
        }

        /**
         * A tap forwards the matched title to the popup API only when one is provided. The stat
         * report that follows happens whether or not a popup API exists.
         */
        @Override
        public void onClick(View widget) {

            if (VipManager.getInstance().uiProvider.getPopupApi() != null) {
                VipManager.getInstance().uiProvider.getPopupApi().onClick(url);
            }
            // Matching uses the exact bracketed strings that updateProduct builds. Any other title
            // reaches only the popup API and is not reported.
            if (url.equals("《会员用户协议》")) {
                // 会员协议点击

                VipStatReporter.reportEvent(279202);
            } else if (url.equals("《自动续费说明》")) {
                // 自动续费点击

                VipStatReporter.reportEvent(279203);
            }

        }

        /**
         * Overrides ClickableSpan's default link style so that every link uses linkColor and is
         * never underlined.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(underlined);
        }
    }

    /**
     * Passes the measured width to the adapter on each measure pass so that item sizing follows
     * this view's width. A pass that yields zero width, such as one with no space given, leaves
     * the adapter's last width in place.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();

        if (adapter != null && width > 0) {
            adapter.setScreenWidth(width);
        }
    }

    /**
     * 会员协议
     */
    private TextView agreementText;
    /**
     * 协议勾选区域
     */
    private View agreementCheckArea;
    /**
     * Holds the product content and is shown by setData only when the list is non-empty.
     * cancelShownDetect hides it when the list is empty.
     */
    private View loadingLayout;
    /**
     * Retry state, shown after the user taps the empty view while a reload runs.
     */
    private View retryLayout;
    /**
     * Owns the product items and the current selection, and every selection read in this view goes
     * through it. It is created in initView, so the null checks on it never fail after
     * construction.
     */
    private ProductListAdapter adapter;
    /**
     * Keeps the constructor's context, which the pay helper and the coupon dialog cast to
     * Activity, unlike the VipManager context used for inflation.
     */
    private Context context;
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private View qqPayLayout;
    private TextView wechatLabel;
    private TextView qqLabel;
    private View btnLayout;
    private ImageView btnLogo;
    private TextView btnText;
    private TextView discountText;
    private CheckBox agreementCheckBox;
    /**
     * Empty-list placeholder, whose text can be replaced by setShowConfig.
     */
    private FrameLayout emptyLayout;
    /**
     * Despite its name, this is the pay-channel area holding the WeChat and QQ choices.
     * updateProduct shows or hides it by product type.
     */
    private View couponArea;
    /**
     * Coupon row, controlled only by updateCoupon.
     */
    private View couponSelectArea;
    private ImageView btnArrow;
    /**
     * Child exposure view placed on the button, which gets its own exposure detection separate
     * from this view's.
     */
    private ExposureDetectView exposureView;

    /**
     * Created anew each time payListener.dismiss shows the agreement tip. It is kept here so that
     * setVisibility can close it when the view is hidden.
     */
    private PopupWindow tipPopup;

    /**
     * Sent as the last stat parameter and passed to the coupon dialog. It stays the literal text
     * "null" until setViewLocation receives a non-empty location.
     */
    private String viewLocation = "null";

    public ProductSelectView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The two animation views overlay the pay button and are shown only when the selected product
     * has no btnSkin image.
     */
    private DoraemonAnimationView bgAnimationView;
    private DoraemonAnimationView topAnimationView;
    /**
     * Parsed animation compositions. cancelExposureDetect reads the streams only while both are
     * null, so a later call reuses the parsed compositions.
     */
    private CompositionFactory bgAnimation;
    private CompositionFactory topAnimation;
    /**
     * Display settings from setShowConfig. updateProduct, cancelDetect and cancelShownDetect
     * dereference it directly.
     */
    private ProductSelectParams showConfig;

    /**
     * At most one coupon countdown is kept. updateProduct, updateCoupon and onDestroy cancel it
     * before anything replaces it.
     */
    private CountDownTimer countDownTimer;

    private TextView couponValue;
    private ImageView couponIcon;
    private TextView couponTitle;
    /**
     * Gates the start of animation playback after the compositions are set or found already
     * loaded.
     */
    private boolean shouldPlayAnimation = true;
    /**
     * Set once playback has been scheduled. setData checks it and skips loading animations again
     * on later data refreshes.
     */
    private boolean animationStarted = false;

    public ProductSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 根据倒计时剩余的时间按hh:mm:ss秒显示倒计时
     * @param time 格式为s（秒）
     */
    private String formatTime(long time) {
        // Takes seconds and splits them into zero-padded fields. For example, 5000 gives hour 1,
        // minute 23 (1400 / 60) and second 20, so the result is 01:23:20. An hour value above 99
        // prints with more digits, but the countdown only runs below 86400 seconds, so hours stay
        // at 23 or below.
        DecimalFormat df = new DecimalFormat("00");
        int hour = (int) (time / 3600);
        int minute = (int) ((time % 3600) / 60);
        // time % 3600 % 60 is the same as time % 60, the leftover seconds.
        int second = (int) (time % 3600 % 60);
        return df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
    }

    /**
     * 初始化ui
     *
     * @param context 用于创建ui
     */
    private void initView(Context context) {

        // Inflation uses the context VipManager returns for resources. The original context is
        // still stored below for the adapter and for the casts to Activity.
        Context appContext = VipManager.getInstance().getContext(context);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View inflatedView = inflater.inflate(R.layout.product_select_view, null);
        addView(inflatedView);

        this.context = context;
        // 建立适配器
        adapter = new ProductListAdapter(context);
        // 获取UI资源
        loadingLayout = inflatedView.findViewById(R.id.product_content);
        retryLayout = inflatedView.findViewById(R.id.product_retry);
        emptyLayout = (FrameLayout) inflatedView.findViewById(R.id.product_empty);

        loadingLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);

        agreementCheckBox = inflatedView.findViewById(R.id.agreement_checkbox);
        // A click on the checkbox has already toggled it, so the event is reported only when the
        // box has just become checked.
        agreementCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementCheckBox.isChecked()) {

                    VipStatReporter.reportEvent(279201);
                }
            }
        });
        agreementText = inflatedView.findViewById(R.id.agreement_text);
        agreementCheckArea = inflatedView.findViewById(R.id.agreement_area);

        // 点击协议区域切换勾选状态
        agreementCheckArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
                if (agreementCheckBox.isChecked()) {

                    VipStatReporter.reportEvent(279201);
                }
            }
        });
        discountText = inflatedView.findViewById(R.id.discount_text);

        wechatIcon = inflatedView.findViewById(R.id.wechat_icon);
        qqIcon = inflatedView.findViewById(R.id.qq_icon);

        wechatLabel = inflatedView.findViewById(R.id.wechat_label);
        qqLabel = inflatedView.findViewById(R.id.qq_label);
        couponArea = inflatedView.findViewById(R.id.pay_channel_area);

        qqPayLayout = inflatedView.findViewById(R.id.qq_pay_layout);
        // Paints the initial channel state, which is WeChat because wechatSelected starts true.
        updatePayChannelState();
        // 微信
        inflatedView.findViewById(R.id.wechat_pay_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatSelected = true;
                updatePayChannelState();
                ProductInfo item = adapter.getSelectedItem();
                if (item != null) {
                    // The parameter order is title, product id, channel tag and view location, and
                    // the QQ handler below uses the same order.
                    ArrayList<String> params = new ArrayList<>();
                    params.add(payListener.getTitle());
                    params.add(item.mProduct);
                    params.add("wx");
                    params.add(viewLocation);
                    if (payListener.getIndex() == 2) {
                        VipStatReporter.reportEventWithList(276312, params);
                    } else if (payListener.getIndex() == 1) {
                        VipStatReporter.reportEventWithList(275581, params);
                    } else if (payListener.getIndex() == 3) {
                        VipStatReporter.reportEventWithList(84398, params);
                    }
                }
            }
        });
        // QQ
        inflatedView.findViewById(R.id.qq_pay_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatSelected = false;
                updatePayChannelState();

                ProductInfo item = adapter.getSelectedItem();
                if (item != null) {
                    ArrayList<String> params = new ArrayList<>();
                    params.add(payListener.getTitle());
                    params.add(item.mProduct);
                    params.add("qq");
                    params.add(viewLocation);
                    if (payListener.getIndex() == 2) {
                        VipStatReporter.reportEventWithList(276312, params);
                    } else if (payListener.getIndex() == 1) {
                        VipStatReporter.reportEventWithList(275581, params);
                    } else if (payListener.getIndex() == 3) {
                        VipStatReporter.reportEventWithList(84398, params);
                    }
                }
            }
        });

        HorizontalListView listView = (HorizontalListView) inflatedView.findViewById(R.id.product_list);
        listView.setAdapter(adapter);
        // Each product tap moves the selection, rebuilds the button and agreement text, resets the
        // channel to WeChat and recomputes the coupon row for the new product.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                adapter.setSelectedPosition(i);
                ProductInfo product = adapter.getSelectedItem();
                if (product != null) {
                    updateProduct(product);
                    wechatSelected = true;
                    updatePayChannelState();
                    updateCoupon();
                    // A code of 0 stands for an index outside 1 to 3, and the check below then
                    // skips the report.
                    int code = 0;
                    if (payListener.getIndex() == 1) {
                        code = 275570;
                    } else if (payListener.getIndex() == 2) {
                        code = 276299;
                    } else if (payListener.getIndex() == 3) {
                        code = 84385;
                    }

                    if (code != 0) {
                        ArrayList<String> params = new ArrayList<>();
                        params.add(payListener.getTitle());
                        params.add(product.mProduct);
                        params.add(viewLocation);
                        VipStatReporter.reportEventWithList(code, params);
                    }
                }
            }
        });

        btnLayout = inflatedView.findViewById(R.id.btn_layout);

        btnLogo = (ImageView) inflatedView.findViewById(R.id.btn_image);
        btnText = (TextView) inflatedView.findViewById(R.id.btn_text);
        exposureView = (ExposureDetectView) inflatedView.findViewById(R.id.btn_exposure_view);

        // Both the button area and its skin image start the payment flow, so a tap on either gives
        // the same result.
        btnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                checkDetect();
            }
        });

        btnLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                checkDetect();
            }
        });

        // These lookups go through this view instead of inflatedView. They still find the views
        // because inflatedView was added as a child above.
        couponValue = findViewById(R.id.coupon_value);
        couponTitle = findViewById(R.id.coupon_title);
        couponIcon = findViewById(R.id.coupon_icon);

        couponSelectArea = findViewById(R.id.coupon_select_area);
        btnArrow = findViewById(R.id.btn_arrow);

        // The constructor's context must be an Activity, otherwise this cast throws
        // ClassCastException during construction.
        payHelper = new ActivityDelegate((Activity) context);

        // The thread must be started before getLooper, which returns no looper for a thread that
        // is not running. onDestroy quits this looper.
        HandlerThread thread = ServiceLocator.get(DataRefreshEvent.class).createThread(TAG);
        thread.start();
        handler3 = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Both messages arrive on this one background thread, so the pending-payment
                // fields are read and written only here.
                switch (msg.what) {
                case 101:
                    // A payment start is recorded only when a main account exists and has b or c
                    // set. Otherwise no payment is pending and a later 102 does nothing.
                    MainAccountInfo mainAccountInfo = AccountInfoProvider.getMainAccount();
                    if (mainAccountInfo != null
                        && (mainAccountInfo.b != null || mainAccountInfo.c != null)) {
                        pendingProduct = (String) msg.obj;
                        // VIP info from before the payment serves as the baseline that message 102
                        // compares against.
                        pendingUserInfo = app.vip.info.VipManager.getVipInfo();
                        payPending = true;
                    }
                    break;
                case 102:
                    // A resume with no recorded payment start leaves everything unchanged.
                    if (!payPending) {
                        break;
                    }

                    ArrayList<String> params = new ArrayList<>();
                    params.add(payListener.getTitle());
                    params.add(pendingProduct);
                    params.add(viewLocation);
                    PayResult result = new PayResult();

                    // Reads VIP info with a refresh requested so that the comparison sees the
                    // state after payment.
                    VipInfo userInfo = app.vip.info.VipManager.getVipInfoWithRefresh(true);
                    // Success means fresh info exists and either no baseline was taken, the expiry
                    // moved later, or auto-renew turned on. For example, a baseline expireTime of
                    // 1000 against a fresh value of 2000 counts as success, while unchanged info
                    // counts as failure.
                    if (userInfo != null && (pendingUserInfo == null
                        || (pendingUserInfo != null && userInfo.expireTime > pendingUserInfo.expireTime)
                        || (pendingUserInfo != null && !pendingUserInfo.isAutoRenew && userInfo.isAutoRenew))) {
                        // 视为支付成功
                        if (payListener.getIndex() == 2) {
                            VipStatReporter.reportEventWithList(276310, params);
                        } else if (payListener.getIndex() == 1) {
                            VipStatReporter.reportEventWithList(275621, params);
                        } else if (payListener.getIndex() == 3) {
                            VipStatReporter.reportEventWithList(84396, params);
                        }
                        // Success is reported as resultCode 0 with payState 0, and failure as
                        // resultCode 100 with payState 2. payListener.setData treats payState 0 as
                        // success.
                        result.resultCode = 0;
                        result.payState = 0;
                    } else {
                        // 视为支付失败
                        if (payListener.getIndex() == 2) {
                            VipStatReporter.reportEventWithList(276309, params);
                        } else if (payListener.getIndex() == 1) {
                            VipStatReporter.reportEventWithList(275620, params);
                        } else if (payListener.getIndex() == 3) {
                            VipStatReporter.reportEventWithList(84395, params);
                        }
                        result.resultCode = 100;
                        result.payState = 2;
                    }

                    // The product is the adapter's current selection, while the stat map below
                    // uses pendingProduct, the product recorded when payment started.
                    result.product = adapter.getSelectedItem();
                    result.coupon = null;
                    result.serialId = payHelper.getElapsed();
                    result.source = payListener.getTitle();
                    result.productType = payListener.getIndex();

                    // The same outcome goes out through three channels: EventLogger,
                    // VipStatReporter and the StatsCallback service.
                    ServiceLocator.get(EventLogger.class).reportEvent("VIP", "h5_pay_state", String.valueOf(result.payState));
                    ServiceLocator.get(EventLogger.class).reportEvent("VIP", "h5_pay_result", String.valueOf(result.resultCode));
                    ArrayList<String> payCheckParams = new ArrayList<>();
                    payCheckParams.add("h5_pay_state");
                    VipStatReporter.reportEventWithList(278076, payCheckParams);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("serialId", String.valueOf(payHelper.getElapsed()));
                    hashMap.put("event", "h5_pay_state");
                    hashMap.put("product", pendingProduct);
                    hashMap.put("source", result.source);
                    hashMap.put("resultCode", String.valueOf(result.resultCode));
                    hashMap.put("payState", String.valueOf(result.payState));
                    ServiceHub.getService(StatsCallback.class).onEvent(1000020, hashMap);

                    if (payListener != null) {
                        payListener.setData(result);
                    }
                    // Clearing the pending state makes later 102 messages no-ops until the next
                    // message 101.
                    pendingUserInfo = null;
                    pendingProduct = null;
                    payPending = false;
                    break;
                default:
                    break;
                }
            }
        };

        bgAnimationView = (DoraemonAnimationView) findViewById(R.id.btn_bg_animation);
        topAnimationView = (DoraemonAnimationView) findViewById(R.id.btn_top_animation);

        // Reports a fixed marker string to EventLogger each time a view is constructed.
        ServiceLocator.get(EventLogger.class).reportEvent("VIP", "epvpu", "2.6.0");
    }

    /**
     * 为协议文本添加可点击链接
     */
    private void setLinkText(TextView textView, String text, String pattern) {
        // A transparent highlight stops a tinted background from showing while a link is pressed.
        textView.setClickable(true);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString spannableString = new SpannableString(text);

        // Each match becomes a LinkSpan that carries the full matched text. The pattern "《(.*?)》"
        // is non-greedy, so "…《自动续费说明》与《会员用户协议》" yields two separate spans instead of one span
        // running across both titles.
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            LinkSpan linkSpan = new LinkSpan(matcher.group());
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's edges outside the link.
            spannableString.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        // Replaces the movement method set above, so touch handling ends up with
        // LinkTouchMovement.
        textView.setMovementMethod(new LinkTouchMovement());
    }

    /**
     * Touches that hit a link are handled as usual. An ACTION_UP that no link consumed is turned
     * into performClick on the TextView's parent ViewGroup, so a tap on plain text acts like a tap
     * on that parent.
     */
    public class LinkTouchMovement extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView textView, Spannable text, MotionEvent event) {
            boolean b = super.onTouchEvent(textView, text, event);
            if (!b && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = textView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).performClick();
                }
            }
            return b;
        }
    }

    /**
     * Rebuilds everything that depends on the chosen product: agreement links, pay-channel area,
     * button text, skin or animation, text color and discount line. A null product leaves the UI
     * unchanged apart from stopping the countdown.
     */
    private void updateProduct(ProductInfo product) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (product != null) {
            // product.mProduct must be non-null, because the String constructor throws on null.
            previousProductId = new String(lastProductId);
            lastProductId = new String(product.mProduct);
            // Switching to a different product clears the agreement box, while re-selecting the
            // same product keeps it. For example, going from "A" to "B" unchecks it, and tapping
            // "B" again does not.
            if (!lastProductId.equals(previousProductId)) {
                agreementCheckBox.setChecked(false);
            }
            // Continuous products get two links, auto-renew terms and member terms, and the others
            // get only the member terms.
            if (product.isContinuous) {
                setLinkText(agreementText, "我已阅读并同意《自动续费说明》与《会员用户协议》", "《(.*?)》");
            } else {
                setLinkText(agreementText, "我已阅读并同意《会员用户协议》", "《(.*?)》");
            }

            // For continuous products, month 1 shows both channels. Month 3 or 12 makes QQ
            // INVISIBLE, so its space stays in the layout. Every other product hides the whole
            // channel area. Note that wechatSelected itself is not changed here.
            if (product.isContinuous && product.month == 1) {
                couponArea.setVisibility(VISIBLE);
                qqPayLayout.setVisibility(VISIBLE);

                ArrayList<String> params = new ArrayList<>();
                // payListener must already be set, as this branch calls it without a check.
                params.add(payListener.getTitle());
                params.add(product.mProduct);
                params.add(viewLocation);
                if (payListener.getIndex() == 2) {
                    VipStatReporter.reportEventWithList(276311, params);
                } else if (payListener.getIndex() == 1) {
                    VipStatReporter.reportEventWithList(275580, params);
                } else if (payListener.getIndex() == 3) {
                    VipStatReporter.reportEventWithList(84397, params);
                }
            } else if (product.isContinuous && (product.month == 3 || product.month == 12)) {
                couponArea.setVisibility(VISIBLE);
                qqPayLayout.setVisibility(INVISIBLE);
            } else if (product.isContinuous) {
                couponArea.setVisibility(GONE);
            } else {
                couponArea.setVisibility(GONE);
            }
            // The text "null" is treated the same as an empty btnDoc and falls back to the default
            // label.
            if (!TextUtils.isEmpty(product.btnDoc) && !product.btnDoc.equals("null")) {
                btnText.setText(product.btnDoc);
            } else {
                btnText.setText("点我立即开通");
            }

            // A skin image replaces both animations. cancelDetect restores the 50dp button sizes,
            // and the background is then cleared so that only the loaded image shows.
            if (!TextUtils.isEmpty(product.btnSkin)) {
                btnLogo.setVisibility(VISIBLE);
                topAnimationView.setVisibility(GONE);
                bgAnimationView.setVisibility(GONE);
                cancelDetect();
                btnLayout.setBackgroundDrawable(null);

                ServiceLocator.get(ImageLoader.class).load(Uri.parse(product.btnSkin)).resize(-1, -1)
                        .into(btnLogo);
            } else {
                btnLogo.setVisibility(GONE);
                topAnimationView.setVisibility(VISIBLE);
                bgAnimationView.setVisibility(VISIBLE);
                // Without a skin, the animations are shown again and setShowConfig chooses between
                // the tall animated button layout and the normal one.
                setShowConfig(showConfig);
            }
            // A product color that fails to parse is caught and only printed, which leaves the
            // previous text color in place.
            if (!TextUtils.isEmpty(product.btnTextColor)) {
                try {
                    btnText.setTextColor(Color.parseColor(product.btnTextColor));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // Without a product color, showConfig.getImageUrl is parsed as a color string,
                // falling back to a fixed brown.
                if (!TextUtils.isEmpty(showConfig.getImageUrl())) {
                    btnText.setTextColor(Color.parseColor(showConfig.getImageUrl()));
                } else {
                    btnText.setTextColor(Color.parseColor("#FF7F4108"));
                }
            }
            // An empty actDesc hides the discount line. This includes products whose activity info
            // cancelShownDetect stripped.
            if (!TextUtils.isEmpty(product.actDesc)) {
                discountText.setText(product.actDesc);
                discountText.setVisibility(VISIBLE);
            } else {
                discountText.setVisibility(GONE);
            }
        }
    }

    /**
     * Switches the button to the taller layout used while animations play: 59dp button and image,
     * a 65dp container, 9dp top padding, no background and no arrow. cancelDetect switches back to
     * the normal layout.
     */
    private void tryExposureOneSecDetect() {
        btnLayout.setBackgroundDrawable(null);
        ((RelativeLayout.LayoutParams) btnLayout.getLayoutParams()).height = DensityUtil.dip2px(context, 59F);

        ((RelativeLayout.LayoutParams) btnLogo.getLayoutParams()).height = DensityUtil.dip2px(context, 59F);

        btnArrow.setVisibility(GONE);
        findViewById(R.id.btn_content).setPadding(0, DensityUtil.dip2px(context, 9f), 0, 0);

        ((FrameLayout.LayoutParams) (findViewById(R.id.btn_container).getLayoutParams())).height
                = DensityUtil.dip2px(context, 65f);
    }

    /**
     * Restores the normal 50dp button in a 56dp container with the arrow and a background. A
     * positive showConfig.getPosition is used as the drawable resource id, and otherwise the
     * default background is used.
     */
    private void cancelDetect() {
        if (showConfig.getPosition() > 0) {
            android.graphics.drawable.Drawable res = VipManager.getInstance().getAppContext().getResources().getDrawable(showConfig.getPosition());
            btnLayout.setBackgroundDrawable(res);
        } else {
            android.graphics.drawable.Drawable res = VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.btn_default_bg);
            btnLayout.setBackgroundDrawable(res);
        }

        ((RelativeLayout.LayoutParams) btnLayout.getLayoutParams()).height = DensityUtil.dip2px(context, 50F);
        ((RelativeLayout.LayoutParams) btnLogo.getLayoutParams()).height = DensityUtil.dip2px(context, 50F);

        btnArrow.setVisibility(VISIBLE);
        findViewById(R.id.btn_content).setPadding(0, 0, 0, 0);
        ((FrameLayout.LayoutParams) (findViewById(R.id.btn_container).getLayoutParams()))
        .height = DensityUtil.dip2px(context, 56);
    }

    /**
     * 加载商品列表并展示，同时开始曝光检测
     */
    private synchronized void cancelShownDetect() {

        // Requests 3 products unless the page type is positive, in which case that number is used.
        // For example, a page type of 5 asks for 5 products.
        int showCount = 3;
        if (payListener.getPageType() > 0) {
            showCount = payListener.getPageType();
        }
        if (showConfig.getListener() != null) {
            showConfig.getListener().onLoadStart();
        }
        List<ProductInfo> itemList = ProductList.listProducts(payListener.getIndex(), showCount);
        if (showConfig.getListener() != null) {
            // The load listener receives the list before used activity info is stripped from it.
            showConfig.getListener().onLoadFinish(itemList);
        }
        // 若有商品配置了活动分组，且该分组已被用户用过，则清除该商品的活动信息
        boolean needTest = false;
        // This first pass only checks whether any product has a group id, so VIP info is fetched
        // only when it is needed.
        for (ProductInfo info : itemList) {
            if (!TextUtils.isEmpty(info.groupId)) {
                needTest = true;
                break;
            }
        }
        if (needTest) {
            VipInfo userInfo = null;
            // The first load reads getCurrentVipInfo and later loads read getVipInfo.
            if (firstLoad) {
                userInfo = app.vip.info.VipManager.getCurrentVipInfo();
            } else {
                userInfo = app.vip.info.VipManager.getVipInfo();
            }

            if (userInfo != null) {
                List<String> usedList = userInfo.usedGroupIdList;

                if (usedList != null && usedList.size() > 0) {

                    for (ProductInfo info : itemList) {

                        if (!TextUtils.isEmpty(info.groupId)) {

                            // A product whose group the user has already used loses its activity
                            // info. For example, a product in group "g1" with "g1" in
                            // usedGroupIdList ends up with empty actDesc, so updateProduct hides
                            // its discount line.
                            if (userInfo.usedGroupIdList.contains(info.groupId)) {
                                //切除去
                                info.groupId = "";
                                info.actDesc = "";
                                info.actTitle = "";
                                info.actPrice = 0.0;
                            }
                        }
                    }
                }
            }
        }

        // All view changes are posted to the main thread because this method normally runs on the
        // DataRefreshEvent thread.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // Exposure of the whole view reports an index-specific event, with
                // VipCenterPageView.TAG as the second parameter. Indices outside 1 to 3 report
                // nothing.
                startDetect(new ExposureDetectView.ExposureCallback() {
                    @Override
                    public void onExposed() {
                        int code1p = 0;
                        if (payListener.getIndex() == 3) {
                            code1p = 84384;
                        } else if (payListener.getIndex() == 2) {
                            code1p = 276294;
                        } else if (payListener.getIndex() == 1) {
                            code1p = 275569;
                        }
                        if (code1p != 0) {
                            ArrayList<String> params = new ArrayList<>();
                            params.add(payListener.getTitle());
                            params.add(VipCenterPageView.TAG);
                            VipStatReporter.reportEventWithList(code1p, params);

                        }

                    }

                    @Override
                    public void onShown() {
                    }
                }, 200);
                // The button's own exposure reports only for indices 1 and 3.
                exposureView.startDetect(new ExposureDetectView.ExposureCallback() {
                    @Override
                    public void onExposed() {
                        if (payListener.getIndex() == 1) {
                            VipStatReporter.reportEvent(84708);
                        } else if (payListener.getIndex() == 3) {
                            VipStatReporter.reportEvent(84695);
                        }
                    }

                    @Override
                    public void onShown() {
                    }
                }, 200);
                // An empty list shows the empty state. Tapping it switches to the retry state and
                // reloads on the background thread, which runs this same method again.
                if (itemList == null || itemList.size() <= 0) {
                    loadingLayout.setVisibility(GONE);
                    emptyLayout.setVisibility(VISIBLE);
                    emptyLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(GONE);
                            retryLayout.setVisibility(VISIBLE);
                            emptyLayout.setVisibility(GONE);

                            ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelShownDetect();
                                }
                            }, "retryLoad-loadingData");
                        }
                    });
                    retryLayout.setVisibility(GONE);

                } else {
                    setData(itemList);
                }

                requestFocus();
            }
        });

        // Cleared right after the first load is scheduled, so that every later load reads
        // getVipInfo instead of getCurrentVipInfo.
        firstLoad = false;

    }

    /**
     * Runs on the DataRefreshEvent thread from setData. It does nothing unless a resource provider
     * exists and reports animations as enabled.
     */
    private void cancelExposureDetect() {
        if (showConfig == null) {
            return;
        }
        if (showConfig.getResourceProvider() == null) {
            return;
        }
        if (!showConfig.getResourceProvider().isAnimationEnabled()) {
            return;
        }

        // Compositions that were already parsed are reused, and only playback is scheduled.
        if (bgAnimation != null || topAnimation != null) {

            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    if (shouldPlayAnimation) {
                        addScrollListener();
                    }
                }
            });
        } else {
            InputStream imageA = null;
            InputStream imageB = null;

            // Either stream may be missing, and each one is parsed only when present. A missing
            // stream leaves its composition null, and that view is then never played.
            imageA = showConfig.getResourceProvider().getBgAnimationStream();
            imageB = showConfig.getResourceProvider().getTopAnimationStream();
            try {
                if (imageA != null) {
                    bgAnimation = CompositionFactory.Loader.fromInputStream(VipManager.getInstance().getAppContext().getResources(), imageA);
                    imageA.close();
                }

                if (imageB != null) {
                    topAnimation = CompositionFactory.Loader.fromInputStream(VipManager.getInstance().getAppContext().getResources(), imageB);
                    imageB.close();
                }

                // Compositions are attached and playback is scheduled on the main thread after
                // parsing finishes. An IOException skips this step, so nothing plays.
                MainThread2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (topAnimation != null) {
                            topAnimationView.setComposition(topAnimation);
                        }
                        if (bgAnimation != null) {
                            bgAnimationView.setComposition(bgAnimation);
                        }
                        if (shouldPlayAnimation) {
                            addScrollListener();
                        }
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts button animation playback on the main thread. With no compositions it returns without
     * doing anything. The adapter must have a selected item here, because its btnSkin is read
     * without a check.
     */
    private void addScrollListener() {

        if (topAnimation == null && bgAnimation == null) {
            shouldPlayAnimation = true;
            return;
        }

        // Animation views stay hidden when the selected product has a skin image, which matches
        // updateProduct's choice.
        if (TextUtils.isEmpty(adapter.getSelectedItem().btnSkin)) {
            topAnimationView.setVisibility(VISIBLE);
            bgAnimationView.setVisibility(VISIBLE);
        } else {
            topAnimationView.setVisibility(GONE);
            bgAnimationView.setVisibility(GONE);
        }

        // On Lollipop and later, the background animation is clipped to a rectangle with 2dp
        // rounded corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dip2px(context, 2));
                }
            };
            bgAnimationView.setOutlineProvider(viewOutlineProvider);
            bgAnimationView.setClipToOutline(true);
        }


        // Playback begins after a delay of 500, and animationStarted is set only then.
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (topAnimation != null) {
                    topAnimationView.playAnimation();
                }

                if (bgAnimation != null) {
                    bgAnimationView.playAnimation();
                }

                animationStarted = true;
            }
        }, 500);
    }

    //此刻页面上可用的所有的优惠券列表
    private CouponList couponList;
    /**
     * Maps a product id to the coupon chosen for it. A key that is present with a null value is
     * read by updateCoupon as an explicit "no coupon" choice, and checkDetect sends the mapped
     * coupon with the payment.
     */
    private Map<String, Coupon> selectedCoupons = new HashMap<>();

    /**
     * Despite its name, this requests the coupon list. The coupon type comes from the vip config
     * by default, the card type for index 2 and the tv type for index 3.
     */
    private void removeScrollListener() {
        int cardType = VipManager.getInstance().config.getVipCouponType();
        if (payListener.getIndex() == 2) {
            cardType = VipManager.getInstance().config.getCardCouponType();
        } else if (payListener.getIndex() == 3) {
            cardType = VipManager.getInstance().config.getTvCouponType();
        }
        CouponApi.requestCouponList(cardType, new CouponListListener() {

            @Override
            public void onCouponList(int resultCode, CouponList list) {

                // A failed request keeps the previous couponList. The row is redrawn either way,
                // on the main thread.
                if (resultCode == 0) {
                    couponList = list;
                }

                MainThread2.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCoupon();
                    }
                });
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public int getPageType() {
                return payListener.getPageType();
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * VIP info captured when a payment starts. payListener.setData uses it to choose the success
     * event after a payment.
     */
    private VipInfo lastCouponState;
    /**
     * Rebuilds the coupon row and the button's price text for the selected product. The row is
     * hidden when no coupon list or product exists, when the product has no usable coupons, or
     * when the product is continuous.
     */
    private void updateCoupon() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        final ProductInfo product = adapter.getSelectedItem();
        if (couponList == null || product == null) {
            couponSelectArea.setVisibility(GONE);
        } else {
            final List<Coupon> coupons = couponList.getAvailableCoupons(product);
            if (coupons == null || coupons.size() <= 0 || product.isContinuous) {
                couponValue.setText("暂无可用优惠券");
                couponSelectArea.setClickable(false);
                couponSelectArea.setVisibility(GONE);
                return;
            }
            couponSelectArea.setVisibility(VISIBLE);
            //此刻的优惠券初始化选择项是0，第一个
            int defaultCouponIndex = 0;
            Coupon masterCoupon = null;
            // A stored choice overrides the default of the first coupon. A stored null means
            // "none" (index -1). A stored coupon that is no longer available falls back to index
            // 0, and when several coupons share its codeId, the last one found wins.
            if (selectedCoupons.containsKey(product.mProduct)) {
                masterCoupon = selectedCoupons.get(product.mProduct);
                if (masterCoupon == null) {
                    defaultCouponIndex = -1;
                }
            }
            if (masterCoupon != null) {

                defaultCouponIndex = 0;
                for (int i = 0; i < coupons.size(); i++) {
                    Coupon entry = coupons.get(i);
                    if (entry.codeId.equals(masterCoupon.codeId)) {
                        defaultCouponIndex = i;
                    }
                }
            }

            // A coupon is shown only when its leastPrice is at or below the product price. For
            // example, with price 30, a coupon with leastPrice 20 is shown, while one with
            // leastPrice 50 hides the whole row.
            if (defaultCouponIndex == -1
                || coupons.get(defaultCouponIndex).leastPrice <= product.price) {
                if (defaultCouponIndex == -1) {
                    couponTitle.setText("使用优惠券");
                    couponValue.setText("暂未选择优惠券");
                    couponValue.setTextColor(Color.parseColor("#80151515"));
                    couponIcon.setVisibility(GONE);
                    if (!TextUtils.isEmpty(product.btnDoc) && !product.btnDoc.equals("null")) {
                        btnText.setText(product.btnDoc);
                    } else {
                        btnText.setText("点我立即开通");
                    }
                } else {

                    // Storing the default here makes the displayed coupon the one checkDetect
                    // sends with the payment, even if the user never opened the dialog.
                    selectedCoupons.put(product.mProduct, coupons.get(defaultCouponIndex));
                    // For example, price 30 with discount 5 shows a payable 25 on the button. With
                    // index -1, the button shows the text that updateProduct sets.
                    double price = product.price - coupons.get(defaultCouponIndex).amount;
                    btnText.setText("立即开通（支付" + ProductListAdapter.formatPrice(price) + "元）");
                    // Coupon endTime is compared in epoch seconds. Within 7 days of expiry the
                    // coupon is highlighted: under one day a live countdown runs, for example 5000
                    // seconds shows 01:23:20, and otherwise whole days are shown, for example
                    // 259200 seconds shows 3. A coupon that has expired or is more than 7 days out
                    // is shown plainly in gray.
                    long now = System.currentTimeMillis() / 1000;
                    long couponEnd = coupons.get(defaultCouponIndex).endTime;
                    if (couponEnd - now <= 7 * 86400 && couponEnd >= now) {
                        //小于等于7天，如果大于等于1天，那么展示天，否则展示倒计时
                        couponIcon.setVisibility(VISIBLE);
                        couponTitle.setText(coupons.get(defaultCouponIndex).title);
                        couponValue.setTextColor(Color.parseColor("#FFFF4100"));
                        if (couponEnd - now < 86400) {
                            //在规则范围内 需要倒计时

                            countDownTimer = new CountDownTimer((couponEnd - now) * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    couponValue.setText(formatTime(millisUntilFinished / 1000) + "后失效");
                                    couponValue.setTypeface(Typeface.MONOSPACE);
                                }

                                @Override
                                public void onFinish() {

                                    ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeScrollListener();
                                        }
                                    }, "loadCoupon");
                                }
                            };
                            countDownTimer.start();
                        } else {
                            couponValue.setText((couponEnd - now) / 86400 + "天后失效");
                        }

                    } else {
                        couponValue.setText(coupons.get(defaultCouponIndex).title);
                        couponValue.setTextColor(Color.parseColor("#80151515"));
                        couponTitle.setText("使用优惠券");
                        couponIcon.setVisibility(GONE);

                    }
                }

                // The dialog receives the current index for its initial highlight. A choice made
                // in it is stored for this product and the row is rebuilt.
                final int finalDefaultCoupon = defaultCouponIndex;
                couponSelectArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context must be an Activity here, as it is for the pay helper.
                        new CouponListDialog((Activity) context, coupons, new CouponListDialog.CouponSelectListener() {
                            @Override
                            public void onSelect(Coupon coupon) {
                                selectedCoupons.put(product.mProduct, coupon);
                                updateCoupon();
                            }

                            @Override
                            public int getType() {
                                return payListener.getIndex();
                            }

                            @Override
                            public String getSourceId() {
                                return payListener.getTitle();
                            }

                            @Override
                            public String getExtra() {
                                return viewLocation;
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, finalDefaultCoupon).show();

                        // Each tap on the row reports two index-specific events, each built from
                        // its own parameter list.
                        ArrayList<String> params = new ArrayList<>();
                        params.add(payListener.getTitle());
                        params.add(viewLocation);

                        if (payListener.getIndex() == 2) {
                            VipStatReporter.reportEventWithList(276346, params);
                        } else if (payListener.getIndex() == 1) {
                            VipStatReporter.reportEventWithList(275589, params);
                        } else if (payListener.getIndex() == 3) {
                            VipStatReporter.reportEventWithList(84406, params);
                        }

                        params = new ArrayList<>();
                        params.add(payListener.getTitle());
                        params.add(viewLocation);

                        if (payListener.getIndex() == 2) {
                            VipStatReporter.reportEventWithList(276347, params);
                        } else if (payListener.getIndex() == 1) {
                            VipStatReporter.reportEventWithList(275590, params);
                        } else if (payListener.getIndex() == 3) {
                            VipStatReporter.reportEventWithList(84407, params);
                        }

                    }
                });

                // The coupon-row event is reported on every rebuild that reaches this point while
                // the view is VISIBLE.
                if (getVisibility() == VISIBLE) {
                    ArrayList<String> params = new ArrayList<>();
                    params.add(payListener.getTitle());
                    params.add(viewLocation);
                    if (payListener.getIndex() == 2) {

                        VipStatReporter.reportEventWithList(276345, params);
                    } else if (payListener.getIndex() == 1) {

                        VipStatReporter.reportEventWithList(275588, params);
                    } else if (payListener.getIndex() == 3) {

                        VipStatReporter.reportEventWithList(84405, params);
                    }
                }

            } else {
                couponSelectArea.setVisibility(GONE);
            }
        }
    }

    /**
     * Swaps icon drawables and label colors so that exactly one channel looks selected, based on
     * wechatSelected.
     */
    private void updatePayChannelState() {
        if (wechatSelected) {
            wechatIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(
                                            R.drawable.wechat_selected));
            qqIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.qq_unselected));

            wechatLabel.setTextColor(VipManager.getInstance().getAppContext().getResources().getColor(R.color.wechat_text_selected));
            qqLabel.setTextColor(VipManager.getInstance().getAppContext().getResources().getColor(R.color.text_unselected));
        } else {
            wechatIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(
                                            R.drawable.wechat_unselected));
            qqIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.qq_selected));
            wechatLabel.setTextColor(VipManager.getInstance().getAppContext().getResources().getColor(R.color.text_unselected));
            qqLabel.setTextColor(VipManager.getInstance().getAppContext().getResources().getColor(R.color.qq_text_selected));
        }
    }

    /**
     * 恢复时重新加载数据
     */
    @Override
    public  void doResumeRunnable() {

        // Runs the load directly on the caller's thread instead of posting it.
        cancelShownDetect();
    }

    /**
     * 响应按钮点击，发起支付
     */
    public  void checkDetect() {
        // The work runs on the DataRefreshEvent thread. The presenter's listener is replaced with
        // an empty one before the selection is read.
        ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
            @Override
            public void run() {

                payListener.setListener(new Presenter.Listener() {
                });

                final ProductInfo product = adapter.getSelectedItem();
                if (product == null) {
                    return;
                }

                ArrayList<String> params = new ArrayList<>();
                params.add(payListener.getTitle());
                params.add(product.mProduct);
                params.add(viewLocation);
                if (payListener.getIndex() == 2) {
                    VipStatReporter.reportEventWithList(276300, params);
                } else if (payListener.getIndex() == 1) {
                    VipStatReporter.reportEventWithList(275571, params);
                    VipStatReporter.reportEvent(84709);
                } else if (payListener.getIndex() == 3) {
                    VipStatReporter.reportEventWithList(84386, params);
                    VipStatReporter.reportEvent(84696);
                }
                // The Toggleable passed to prepare reports the agreement checkbox through
                // isEnabled and can show the agreement tip through dismiss.
                if (payHelper != null && payListener != null) {
                    List<Coupon> coupons = new ArrayList<>();
                    Coupon coupon = selectedCoupons.get(product.mProduct);
                    if (coupon != null) {
                        coupons.add(coupon);
                    }
                    // The channel is "wechat" when WeChat is selected and "mqq" otherwise. The
                    // coupon list holds at most the one coupon stored for this product.
                    payHelper.prepare((wechatSelected ? "wechat" : "mqq"), product, payListener, coupons);
                    payHelper.setCallback(new ActivityDelegate.Callback() {
                        @Override
                        public void onPayStarted() {
                            // Only continuous products record a pending payment for the resume
                            // check. Every started payment refreshes lastCouponState.
                            if (product.isContinuous) {
                                Message msg = Message.obtain(handler3, 101);
                                msg.obj = product.mProduct;
                                msg.sendToTarget();
                            }

                            lastCouponState = app.vip.info.VipManager.getCurrentVipInfo();

                        }
                    });
                }
            }

        }, "clickBtn");

    }

    /**
     * 刷新物料数据
     */
    public  void loadData() {

        // Loads on the DataRefreshEvent thread, unlike doResumeRunnable.
        ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
            @Override
            public void run() {
                cancelShownDetect();
            }
        }, "loadingData");

    }

    // 用于保存发起支付后待确认的支付状态
    private  String pendingProduct = null;
    /**
     * These three fields hold the pending-payment state. They are written only inside handler3's
     * handleMessage, so they are confined to that thread.
     */
    private  VipInfo pendingUserInfo = null;
    private  boolean payPending = false;
    /**
     * Handler on the background thread started in initView, and the target of messages 101 and
     * 102.
     */
    private Handler handler3 = null;

    /**
     * 视图销毁时停止消息线程
     */
    @Override
    public void onDestroy() {
        // Stops the coupon countdown, then drops queued messages and quits the looper. Messages
        // sent afterwards, for example by a later onResume, are not delivered.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            if (handler3 != null) {
                // 清除
                handler3.removeCallbacksAndMessages(null);
                // 退出消息轮训线程
                handler3.getLooper().quit();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否首次加载
     */
    private boolean firstLoad = true;

    @Override
    public void onStart() {}

    /**
     * 视图恢复时检测支付状态
     */
    @Override
    public void onResume(boolean beVisible) {
        // A false flag triggers a product reload. Every resume then sends message 102 so that any
        // pending payment is checked.
        if (!beVisible) {
            ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
                @Override
                public void run() {
                    cancelShownDetect();
                }
            }, "loadingData");
        }
        Message.obtain(handler3, 102).sendToTarget();

    }

    @Override
    public void onPause() {}

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * 设置按钮图标
     */
    public void setBtnLogo(int id) {
        // Despite its name, this sets the arrow image from a drawable resource id, and an id of 0
        // leaves it unchanged.
        if (id != 0) {
            btnArrow.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(id));
        }
    }

    /**
     * 设置按钮的字体类型
     */
    public void setBtnTypeS(Typeface typeFace) {
        btnText.setTypeface(typeFace);
    }

    /**
     * 设置按钮是否可见
     */
    public void setBtnVisible(int visbility) {
        // Takes a View visibility constant and applies it to the whole button area.
        btnLayout.setVisibility(visbility);
    }

    private  ActivityDelegate payHelper;
    /**
     * Set by setPayListener. Many handlers call it without a null check, so it must be set before
     * the user interacts.
     */
    private  Toggleable payListener = null;
    /**
     * Starts true and is reset to true on each product tap. Only the QQ handler clears it.
     */
    private  boolean wechatSelected = true;

    /**
     * 通过传递一组商品对象ProductInfo, 构建选货UI
     *
     * @param data 商品对象ProductInfo的集合
     */
    public void setData(List<ProductInfo> data) {
        // Only a non-empty list switches to the content state. A null or empty list still reaches
        // the adapter, and updateProduct then gets whatever the adapter reports as selected.
        if (data != null && data.size() > 0) {
            loadingLayout.setVisibility(VISIBLE);
            retryLayout.setVisibility(GONE);
            emptyLayout.setVisibility(GONE);
        }
        if (adapter != null) {
            adapter.setItems(data);

            updateProduct(adapter.getSelectedItem());

            // Coupons are requested each time data is set. Animations are loaded only until
            // playback has been scheduled once.
            ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
                @Override
                public void run() {
                    removeScrollListener();
                    if (!animationStarted) {
                        cancelExposureDetect();
                    }
                }
            }, "loadCoupon");
        }

    }

    /**
     * Ids of the current and the previous product, which updateProduct uses to decide whether to
     * clear the agreement box. Starting with the empty string makes the first product count as a
     * change.
     */
    private String lastProductId = "";
    private String previousProductId = "";

    /**
     * 供下游调用，为ui绑定支付
     */
    public void setPayListener(final Presenter presenter) {
        // Wraps the presenter so that most calls pass straight through. setData adds success
        // reports, isEnabled exposes the agreement checkbox, and dismiss shows the agreement tip
        // popup.
        payListener = new Toggleable() {
            @Override
            public void setListener(Presenter.Listener listener) {
                presenter.setListener(listener);
            }

            @Override
            public void setData(PayResult result) {

                presenter.setData(result);
                // Only payState 0 (success) is reported here. Index 3 checks memberStatus on the
                // first vipPlusInfoList entry, index 1 checks isVip, and both read the state
                // captured when payment started.
                if (result.payState == 0) {
                    if (payListener.getIndex() == 3) {
                        if (lastCouponState != null && lastCouponState.vipPlusInfoList != null
                            && lastCouponState.vipPlusInfoList.size() > 0
                            && lastCouponState.vipPlusInfoList.get(0).memberStatus > 0) {

                            VipStatReporter.reportEvent(84697);
                        } else {

                            VipStatReporter.reportEvent(84698);
                        }
                    } else if (payListener.getIndex() == 1) {
                        if (lastCouponState != null && lastCouponState.isVip()) {

                            VipStatReporter.reportEvent(84710);
                        } else {

                            VipStatReporter.reportEvent(84711);
                        }

                    }
                }
            }

            @Override
            public boolean isEnabled() {
                return agreementCheckBox.isChecked();
            }

            @Override
            public int getPageType() {
                return presenter.getPageType();
            }

            @Override
            public void reset() {
                presenter.reset();
            }

            @Override
            public void onShow() {
                presenter.onShow();
            }

            @Override
            public void onClose() {
                presenter.onClose();
            }

            @Override
            public void dismiss() {
                // No tip is shown while this view is not visible.
                if (getVisibility() != View.VISIBLE) {
                    return;
                }

                Context appContext = VipManager.getInstance().getContext(context);
                LayoutInflater inflater = LayoutInflater.from(appContext);
                View contentView = inflater.inflate(R.layout.agreement_tip_popup, null);

                TextView tv = contentView.findViewById(R.id.tip_text);
                tv.setText("请勾选并阅读协议");

                tipPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                           ViewGroup.LayoutParams.WRAP_CONTENT, true);
                tipPopup.setOutsideTouchable(true);
                tipPopup.setFocusable(false);

                // The popup content is measured before showing so that its height is known. A raw
                // UNSPECIFIED spec equals a size-0 UNSPECIFIED MeasureSpec.
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                contentView.getMeasuredWidth();
                int popupHeight = contentView.getMeasuredHeight();

                int[] location = new int[2];

                agreementCheckBox.getLocationInWindow(location);

                // Places the tip above the checkbox with a 6dp gap. For example, with the checkbox
                // at window y 800, a popup 60px tall and 6dp equal to 18px, the tip's top lands at
                // y 722.
                tipPopup.showAtLocation(agreementCheckBox, Gravity.NO_GRAVITY,
                                        location[0], location[1] - popupHeight - DensityUtil.dip2px(context, 6));

                // Dismissing the tip removes the layout listener added below, using the removal
                // method available from Jelly Bean on. Each call to dismiss creates a new popup
                // and adds the listener again.
                tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        }
                    }
                });

                VipStatReporter.reportEvent(279204);

                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public int getIndex() {
                return presenter.getIndex();
            }

            @Override
            public String getTitle() {
                return presenter.getTitle();
            }

            @Override
            public boolean isShown() {
                return presenter.isShown();
            }

            @Override
            public void onHide() {
                presenter.onHide();
            }

            @Override
            public String getExtraText() {
                return presenter.getExtraText();
            }
        };

        // The adapter gets the same wrapper, so it can query the presenter through it.
        adapter.setStyle(payListener);
    }

    /**
     * A no-op listener, registered while the agreement tip is showing and removed when it closes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

        }
    };

    public void setShowConfig(ProductSelectParams config) {
        // A null config is ignored, which leaves any previous config in effect.
        if (config == null) {
            return;
        }
        showConfig = config;

        ProductInfo current = adapter.getSelectedItem();
        // The tall animated button layout is used only when animations are enabled and the current
        // product has no skin image. Otherwise the normal layout is restored.
        if (showConfig == null || showConfig.getResourceProvider() == null
            || !showConfig.getResourceProvider().isAnimationEnabled()
            || (current != null && !TextUtils.isEmpty(current.btnSkin))) {
            cancelDetect();
        } else {
            tryExposureOneSecDetect();
        }
        // getPageName replaces the empty-state text and getSort is used as the arrow's drawable
        // resource id. getMaxCount sets the button text size in scaled pixels, since
        // setTextSize(float) uses SP.
        if (config.getPageName() != null) {
            ((TextView) emptyLayout.findViewById(R.id.empty_text)).setText(config.getPageName());
        }
        if (config.getSort() != 0) {
            btnArrow.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(config
                                      .getSort()));
        }
        if (config.getMaxCount() > 0) {
            btnText.setTextSize(config.getMaxCount());
        }
        if (config.isVisible()) {
            btnText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // A text color on the current product takes precedence over the config color, which is the
        // same order updateProduct uses.
        if (current != null && !TextUtils.isEmpty(current.btnTextColor)) {
            try {
                btnText.setTextColor(Color.parseColor(current.btnTextColor));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            if (!TextUtils.isEmpty(config.getImageUrl())) {
                btnText.setTextColor(Color.parseColor(config.getImageUrl()));
            } else {
                btnText.setTextColor(Color.parseColor("#FF7F4108"));
            }
        }
        // A skin image on the current product clears the background and loads the image into the
        // button logo.
        if (current != null && !TextUtils.isEmpty(current.btnSkin)) {
            cancelDetect();
            btnLayout.setBackgroundDrawable(null);

            ServiceLocator.get(ImageLoader.class).load(Uri.parse(current.btnSkin)).resize(-1, -1)
            .into(btnLogo);
        }
        // Passes the config to the adapter so its items are styled from it.
        adapter.setTheme(config);

    }

    public void setViewLocation(String location) {
        // An empty location is ignored, which keeps the previous value, and the pay helper is
        // given each new location.
        if (!TextUtils.isEmpty(location)) {
            viewLocation = location;
            if (payHelper != null) {
                payHelper.load(location);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the view closes any agreement tip so that the popup does not stay on screen
        // without its view.
        if (tipPopup != null && visibility != VISIBLE) {
            tipPopup.dismiss();
        }

        super.setVisibility(visibility);
    }
}
