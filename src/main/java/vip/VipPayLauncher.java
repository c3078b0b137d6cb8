/*
 * Starts a VIP subscription payment through the Midas pay SDK for a product picked on a Toggleable
 * page, and reports each step to VipStatReporter, StatsCallback and EventLogger. launchPay screens
 * the request (visibility, a two-second debounce, whether the client app is installed for
 * continuous products, page type, login, account), stores product, client, coupons and account on
 * the instance, then asks the a_2 service for a token asynchronously. When the token arrives, its
 * callback moves to the main thread and calls initMidasPay. It then either opens an H5 activity
 * with a URL from buildConMonthUrl for continuous products, or calls launchSubscribe for the
 * native flow. These helpers read the shared fields payType, source, pfBase, account and token, so
 * they only work after launchPay has filled them; launchSubscribe's Midas callback turns the
 * response into a PayResult and hands it to the presenter.
 */
package vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ep.common.adapt.iservice.account.b_2;
import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.ep.common.adapt.iservice.account.a_2;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.ep.vip.impl.VIPInnerH5Activity;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasSubscribeRequest;

import app.coupon.Coupon;
import app.product.ProductInfo;
import app.product.ProductList;
import app.view.ActivityDelegate;
import app.view.PayResult;
import app.view.Presenter;
import app.view.Toggleable;
import app.util4.MainThread2;
import app.vip.VipManager;
import app.vip.VipStatReporter;
import app.vip.info.AccountInfoProvider;
import core.ServiceHub;
import service.ServiceLocator;
import services.EventLogger;
import filter.StatsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance is tied to one Activity and keeps the state of the latest launch, so a new
 * launchPay overwrites the fields that callbacks from an earlier launch still read.
 */
public class VipPayLauncher {
    private Activity activity;
    /**
     * Optional; when set, it gets onPayStarted once the pay flow has been handed to Midas or the
     * H5 page.
     */
    public ActivityDelegate.Callback resultListener;
    /**
     * Coupons passed to launchPay; they are copied into PayResult.coupons when the native pay
     * result comes back.
     */
    private List<Coupon> friendList;
    private ProductInfo product;
    /**
     * Title of the Toggleable at launch time; used in every report and as input to the pf
     * parameter.
     */
    private String source = "";
    /**
     * Stays the literal text "null" until setChannel is called with a non-empty value, and is sent
     * as-is in the report lists.
     */
    private String channel = "null";
    private String signParam = "";
    /**
     * Appended to the end of the reserv string sent to Midas init.
     */
    private String x5Param = "enableX5=1";
    /**
     * Page type read from the Toggleable: 1 and 4 select a QQ account, 2 selects a WeChat account,
     * and 3 means the user must first pick an account type.
     */
    private int payType;
    /**
     * Filled only inside the token callback from "token_value"; sent as the openKey to Midas and
     * as openkey in the H5 URL.
     */
    private String token;
    private String client;
    /**
     * Time of the last launchPay attempt in milliseconds, used for the two-second debounce.
     */
    private long lastLaunchTime = 0;
    /**
     * Set to the current time on each accepted launch and sent as "serialId" in every counter map,
     * so all events from one launch share one value.
     */
    private long serialId = 0;
    /**
     * Extra text of the Toggleable, passed with source and payType to PsourceBuilder to build the
     * pf value.
     */
    private String pfBase = "";
    private MainAccountInfo mainAccount;
    private AccountInfo account;

    /**
     * Either "qq" or "wx", compared with product.mealType to decide whether a matching product for
     * this account type must be looked up.
     */
    private String accountType;

    public VipPayLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false when no main account is loaded, otherwise true when at least one of its fields
     * c or b is non-null.
     */
    private boolean hasLoginAccount() {
        if (mainAccount == null) {
            return false;
        }
        return mainAccount.c != null || mainAccount.b != null;
    }

    /**
     * Fills an APMidasGameRequest from the current account, token, payType and source, and
     * initializes the Midas SDK with it; it runs on the main thread just before either pay path
     * starts.
     */
    private void initMidasPay(ProductInfo product) {
        ArrayList<String> reportList = new ArrayList<>();
        reportList.add("initMidas");
        VipStatReporter.reportEventWithList(278076, reportList);
        HashMap<String, String> counter = new HashMap<>();
        counter.put("serialId", String.valueOf(serialId));
        counter.put("event", "initMidas");
        counter.put("product", product.mProduct);
        counter.put("source", source);
        ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter);

        ServiceLocator.get(EventLogger.class).reportEventSimple("VIP", "initMidas");
        APMidasGameRequest request = new APMidasGameRequest();
        request.openId = account.c;
        request.openKey = token;
        // The session id and type pairs below match those in launchSubscribe and buildConMonthUrl;
        // a payType other than 1, 4 or 2 leaves both unset.
        request.offerId = product.mOffer;

        // session
        if (payType == 1) {
            request.sessionId = "openid";
            request.sessionType = "kp_actoken";
        } else if (payType == 4) {
            request.sessionId = "uin";
            request.sessionType = "skey";
        } else if (payType == 2) {
            request.sessionId = "hy_gameid";
            request.sessionType = "wc_actoken";
        }

        // source
        request.pf = PsourceBuilder.buildSourceParam(source, payType, pfBase);
        // The pf value uses the same PsourceBuilder inputs as the other two requests, so all three
        // stay consistent for one launch.
        request.pfKey = "pfkey";

        // Joins a fixed sign-version prefix, signParam (empty by default), fixed middle fields and
        // x5Param with "&".
        request.reserv = "wechatSignVersion=v2&" + signParam + "&0&https&" + x5Param;

        // Verbose mode selects the Midas "test" environment; otherwise "release" is used.
        APMidasPayAPI.setEnv(VipManager.getInstance().isVerbose() ? "test" : "release");
        APMidasPayAPI.setLogEnable(false);
        APMidasPayAPI.init(activity, request);
    }

    /**
     * Returns the id of the latest accepted launch, or 0 before any launch.
     */
    public long getSerialId() {
        return serialId;
    }

    public void setResultListener(ActivityDelegate.Callback listener) {
        resultListener = listener;
    }

    /**
     * Returns true only when the token request has been sent, which is before any payment starts;
     * each early exit returns false after reporting its reason and, in some cases, telling the
     * Toggleable to show or hide.
     */
    public boolean launchPay(String tmp_client, app.product.ProductInfo tmp_product, final Toggleable toggleable, List<Coupon> coupons) {
        // A null product or Toggleable stops the launch before any state is changed.
        if (tmp_product == null || toggleable == null) {
            return false;
        }
        if (!toggleable.isShown()) {
            return false;
        }
        // Example: a launch accepted at 3000 and a tap at 4500 give a gap of 1500, below 2000, so
        // the tap is rejected and lastLaunchTime becomes 4500; the next tap must come 2000 ms
        // after that.
        long now = System.currentTimeMillis();
        if (now - lastLaunchTime < 2000) {
            lastLaunchTime = now;
            return false;
        }
        lastLaunchTime = now;
        // serialId is set before the remaining checks, so the failure reports below also carry
        // this launch's id.
        serialId = System.currentTimeMillis();

        source = toggleable.getTitle();
        pfBase = toggleable.getExtraText();

        // Each report goes to three sinks: a list event for VipStatReporter, a counter map for
        // StatsCallback, and a simple EventLogger event.
        ArrayList<String> reportList = new ArrayList<String>();
        reportList.add("lauchPay");
        VipStatReporter.reportEventWithList(278076, reportList);
        HashMap<String, String> counter = new HashMap<String, String>();
        counter.put("serialId", String.valueOf(serialId));
        counter.put("event", "lauchPay");
        counter.put("product", tmp_product.mProduct);
        counter.put("source", toggleable.getTitle());
        ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter);
        ServiceLocator.get(EventLogger.class).reportEventSimple("VIP", "lauchPay");

        // Only continuous products need the client app: for "mqq" or "wechat" a missing package
        // shows a toast and reports, and any other client value skips the check.
        if (tmp_product.isContinuous) {
            if ("mqq".equals(tmp_client)) {
                if (!PackageUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
                    // The toast is posted to the main thread because launchPay may be called from
                    // another thread.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "抱歉，您未安装QQ客户端", Toast.LENGTH_SHORT).show();
                        }
                    });
                    ArrayList<String> reportList2 = new ArrayList<String>();
                    reportList2.add("QQnotinstall");
                    VipStatReporter.reportEventWithList(278076, reportList2);
                    HashMap<String, String> counter2 = new HashMap<String, String>();
                    counter2.put("serialId", String.valueOf(serialId));
                    counter2.put("event", "QQnotinstall");
                    counter2.put("product", tmp_product.mProduct);
                    counter2.put("source", source);
                    ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter2);

                    return false;
                }
            } else if ("wechat".equals(tmp_client)) {
                if (!PackageUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "抱歉，您未安装微信客户端", Toast.LENGTH_SHORT).show();
                        }
                    });
                    ArrayList<String> reportList2 = new ArrayList<String>();
                    reportList2.add("WXnotinstall");
                    VipStatReporter.reportEventWithList(278076, reportList2);
                    HashMap<String, String> counter2 = new HashMap<String, String>();
                    counter2.put("serialId", String.valueOf(serialId));
                    counter2.put("event", "WXnotinstall");
                    counter2.put("product", tmp_product.mProduct);
                    counter2.put("source", source);
                    ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter2);

                    return false;
                }
            }
        }

        // payType is stored before the account checks because initMidasPay, buildConMonthUrl and
        // launchSubscribe read it later.
        payType = toggleable.getPageType();
        // Page type 3 needs the user to choose an account type first, so onShow is called and the
        // launch stops.
        if (payType == 3) {
            toggleable.onShow();
            ArrayList<String> reportList2 = new ArrayList<String>();
            reportList2.add("PayNeedSelectAccountType");
            VipStatReporter.reportEventWithList(278076, reportList2);
            HashMap<String, String> counter2 = new HashMap<String, String>();
            counter2.put("serialId", String.valueOf(serialId));
            counter2.put("event", "PayNeedSelectAccountType");
            counter2.put("product", tmp_product.mProduct);
            counter2.put("source", source);
            ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter2);
            return false;
        }
        // The main account is read fresh on each launch, so a login made since the last attempt is
        // seen.
        mainAccount = AccountInfoProvider.getMainAccount();
        if (!hasLoginAccount()) {
            toggleable.onHide();
            ArrayList<String> reportList2 = new ArrayList<String>();
            reportList2.add("PayNeedLogin");
            VipStatReporter.reportEventWithList(278076, reportList2);
            HashMap<String, String> counter2 = new HashMap<String, String>();
            counter2.put("serialId", String.valueOf(serialId));
            counter2.put("event", "PayNeedLogin");
            counter2.put("product", tmp_product.mProduct);
            counter2.put("source", source);
            ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter2);
            return false;
        }
        // Picks field b of the main account for payType 1 or 4 and field c for payType 2, and
        // records the matching account type.
        if (payType == 4 || payType == 1) {
            this.account = mainAccount.b;
            accountType = "qq";
        } else if (payType == 2) {
            this.account = mainAccount.c;
            accountType = "wx";
        }
        // If the chosen field is null the launch stops and the Toggleable is hidden.
        if (account == null) {
            toggleable.onHide();
            return false;
        }
        // These values must be stored before the async call because its callback and the helpers
        // read them from the instance fields.
        client = tmp_client;
        product = tmp_product;
        friendList = coupons;

        // Example: payType 4 and 1 both map to 1 and payType 2 maps to 2; any other value is
        // passed through unchanged.
        int midasPayType;
        if (payType == 4 || payType == 1) {
            midasPayType = 1;
        } else if (payType == 2) {
            midasPayType = 2;
        } else {
            midasPayType = payType;
        }

        a_2 ams = ServiceLocator.get(a_2.class);
        // The callback below may run later and on another thread, which is why its UI work is
        // posted to the main thread.
        ams.a(account.c, payType, midasPayType, true, new b_2() {
            @Override
            public void a(int errorCode, String errorMessage, int dataCnt, ArrayList<Bundle> data) {
                // Success needs error code 0 and at least one Bundle; only the first Bundle is
                // read for the token.
                if (errorCode == 0 && data != null && data.size() > 0) {
                    Bundle tokenBundle = data.get(0);
                    token = tokenBundle.getString("token_value");

                    // When the product's mealType is not the current account type, the loop looks
                    // for a product on the same page index and payType with equal month,
                    // continuous and auto-renew flags; if none matches, the original product is
                    // kept.
                    if (!product.mealType.equals(accountType)) {
                        List<app.product.ProductInfo> products = app.product.ProductList.listProducts(toggleable.getIndex(), payType);
                        for (app.product.ProductInfo p : products) {
                            if (product.month == p.month && product.isContinuous == p.isContinuous && product.isAutoRenew == p.isAutoRenew) {
                                product = p;
                                break;
                            }
                        }
                    }

                    // Midas init, activity start and Toggleable calls run on the main thread.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the Toggleable was disabled while the token was fetched, it is
                            // dismissed and no payment starts.
                            if (!toggleable.isEnabled()) {
                                toggleable.dismiss();
                                return;
                            }
                            // Midas is initialized before either path so the H5 page and the
                            // native request both use the current account and token.
                            initMidasPay(product);

                            if (product.isContinuous) {
                                // 发起连续包月支付
                                Class clazz = VipManager.getInstance().config.getH5ActivityClass();
                                // A configured H5 activity class takes precedence; otherwise the
                                // built-in VIPInnerH5Activity is used.
                                if (clazz == null) {
                                    clazz = VIPInnerH5Activity.class;
                                }
                                Intent intent = new Intent(new Intent(activity, clazz));
                                // buildConMonthUrl also passes the finished URL to
                                // MidasSubscribeHelper before it is returned here.
                                intent.putExtra("con_month_url", buildConMonthUrl(product));
                                activity.startActivity(intent);

                                ArrayList<String> reportList = new ArrayList<String>();
                                reportList.add("startpaybyh5");
                                VipStatReporter.reportEventWithList(278076, reportList);
                                HashMap<String, String> counter = new HashMap<String, String>();
                                counter.put("serialId", String.valueOf(serialId));
                                counter.put("event", "startpaybyh5");
                                counter.put("product", product.mProduct);
                                counter.put("source", source);
                                ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter);

                            } else {
                                // 发起包月支付
                                launchSubscribe(source, product, toggleable);
                                // Reports the native path after launchSubscribe has called the
                                // Midas pay API.
                                ArrayList<String> reportList = new ArrayList<String>();
                                reportList.add("startpaybynative");
                                VipStatReporter.reportEventWithList(278076, reportList);
                                HashMap<String, String> counter = new HashMap<String, String>();
                                counter.put("serialId", String.valueOf(serialId));
                                counter.put("event", "startpaybynative");
                                counter.put("product", product.mProduct);
                                counter.put("source", source);
                                ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter);
                            }

                            // Page indices 1, 2 and 3 each report a start event with source,
                            // product and channel; any other index reports nothing here.
                            if (toggleable.getIndex() == 2) {
                                ArrayList<String> params = new ArrayList<String>();
                                params.add(source);
                                params.add(product.mProduct);
                                params.add(channel);

                                VipStatReporter.reportEventWithList(276301, params);
                            } else if (toggleable.getIndex() == 1) {
                                ArrayList<String> params = new ArrayList<String>();
                                params.add(source);
                                params.add(product.mProduct);
                                params.add(channel);

                                VipStatReporter.reportEventWithList(275572, params);
                            } else if (toggleable.getIndex() == 3) {
                                ArrayList<String> params = new ArrayList<String>();

                                params.add(source);
                                params.add(product.mProduct);
                                params.add(channel);

                                VipStatReporter.reportEventWithList(84387, params);
                            }

                            // onPayStarted fires for both paths, before any payment result is
                            // known.
                            if (resultListener != null) {
                                resultListener.onPayStarted();
                            }
                            // The Toggleable is reset after the pay flow has been handed over.
                            toggleable.reset();
                        }
                    });
                } else {
                    // A failed or empty token reply closes the Toggleable and reports that a new
                    // login is needed; this branch runs on the callback's thread.
                    ArrayList<String> reportList = new ArrayList<String>();
                    reportList.add("PayNeedReLoginForToken");
                    VipStatReporter.reportEventWithList(278076, reportList);
                    toggleable.onClose();
                    HashMap<String, String> counter = new HashMap<String, String>();
                    counter.put("serialId", String.valueOf(serialId));
                    counter.put("event", "PayNeedReLoginForToken");
                    counter.put("product", product.mProduct);
                    counter.put("source", source);
                    ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter);
                }
            }
        });
        // true means only that the token request was sent; the outcome arrives through the
        // Toggleable, resultListener and the Midas callback.
        return true;
    }

    /**
     * Null or empty values are ignored, so the previous channel is kept.
     */
    public void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
    }

    /**
     * 自行生成连续包月跳转URL
     */
    private String buildConMonthUrl(ProductInfo product) {
        // Builds the H5 query string by hand; values are appended as they are, without URL
        // encoding, and every parameter but the last ends with "&".
        ServiceLocator.get(EventLogger.class).reportEventSimple("VIP", "generateConMonthUrl");
        // Parameter order follows the append calls below; the fixed base address is the start of
        // every URL.
        StringBuilder urlBuilder = new StringBuilder("https://pay.qq.com/h5/index.shtml?");
        // m
        urlBuilder.append("m=")
                .append("buy")
                .append("&");
        // c
        urlBuilder.append("c=")
                .append(payType == 4 || payType == 1 ? "qqsubscribe" : "subscribe")
                .append("&");
        // service
        urlBuilder.append("service=")
                .append(product.mService)
                .append("&");
        // service_name
        urlBuilder.append("service_name=")
                .append(product.name)
                .append("&");
        // sandbox
        if (VipManager.getInstance().isVerbose()) {
            // The sandbox parameter is added only in verbose mode, matching the "test" environment
            // chosen in initMidasPay.
            urlBuilder.append("sandbox=")
                    .append(1)
                    .append("&");
        }
        // pf
        urlBuilder.append("pf=")
                .append(PsourceBuilder.buildSourceParam(source, payType, pfBase))
                .append("&");
        // sdkpay
        urlBuilder.append("sdkpay=")
                .append(1)
                .append("&");
        // appid
        urlBuilder.append("appid=")
                .append(product.mOffer)
                .append("&");
        // continousmonth
        urlBuilder.append("continousmonth=")
                .append(1)
                .append("&");
        // continuous_month_type
        if (product.month == 3) {
            // Only 3 and 12 months add continuous_month_type; any other month value leaves the
            // parameter out.
            urlBuilder.append("continuous_month_type=")
                    .append("3m")
                    .append("&");
        } else if (product.month == 12) {
            urlBuilder.append("continuous_month_type=")
                    .append("12m")
                    .append("&");
        }
        // ru
        if (VipManager.getInstance().isVerbose()) {
            // Both branches append the same encoded return address.
            urlBuilder.append("ru=")
                    .append("https%3a%2f%2fm.qq.com%2fdofinishme")
                    .append("&");
        } else {
            urlBuilder.append("ru=")
                    .append("https%3a%2f%2fm.qq.com%2fdofinishme")
                    .append("&");
        }
        // sessionid/sessiontype
        if (payType == 1) {
            // Same session mapping as initMidasPay; a payType other than 1, 4 or 2 adds neither
            // sessionid nor sessiontype.
            urlBuilder.append("sessionid=")
                    .append("openid")
                    .append("&")
                    .append("sessiontype=")
                    .append("kp_actoken")
                    .append("&");
        } else if (payType == 4) {
            urlBuilder.append("sessionid=")
                    .append("uin")
                    .append("&")
                    .append("sessiontype=")
                    .append("skey")
                    .append("&");
        } else if (payType == 2) {
            urlBuilder.append("sessionid=")
                    .append("hy_gameid")
                    .append("&")
                    .append("sessiontype=")
                    .append("wc_actoken")
                    .append("&");
        }
        // wxAppid2
        urlBuilder.append("wxAppid2=")
                .append(VipManager.getInstance().config.getWxAppId())
                .append("&");
        // openid
        urlBuilder.append("openid=")
                .append(account.c)
                .append("&");
        // openkey
        urlBuilder.append("openkey=")
                .append(token)
                .append("&");
        // client is the value given to launchPay and must be non-null here; an empty string leaves
        // out both cmn and client.
        if (!client.equals("")) {
            // cmn,client
            urlBuilder.append("cmn=")
                    .append(1)
                    .append("&");
            urlBuilder.append("client=")
                    .append(client)
                    .append("&");
        }

        // groupid is added only when the product has a non-empty group id.
        if (!TextUtils.isEmpty(product.groupId)) {
            urlBuilder.append("groupid=")
                    .append(product.groupId)
                    .append("&");
        }

        // pre_contract is always the last parameter, so the URL ends without a trailing "&".
        urlBuilder.append("pre_contract=").append(1);

        // The helper gets the same URL that is returned, together with the product and account
        // used to build it.
        MidasSubscribeHelper.submitFromUrl(urlBuilder.toString(), product, account);
        return urlBuilder.toString();
    }

    /**
     * Sends a native Midas subscribe request; message is the launch source and is used only to
     * build the remark, while presenter receives hide calls and the final PayResult.
     */
    private void launchSubscribe(final String message, final ProductInfo product, final Presenter presenter) {
        ServiceLocator.get(EventLogger.class).reportEventSimple("VIP", "doLauchPay");
        APMidasSubscribeRequest request = new APMidasSubscribeRequest();

        // Offer, openId and openKey come from the same product, account and token used in
        // initMidasPay.
        request.offerId = product.mOffer;
        request.openId = account.c;
        request.openKey = token;

        // session
        if (payType == 1) {
            request.sessionId = "openid";
            request.sessionType = "kp_actoken";
        } else if (payType == 4) {
            request.sessionId = "uin";
            request.sessionType = "skey";
        } else if (payType == 2) {
            request.sessionId = "hy_gameid";
            request.sessionType = "wc_actoken";
        }

        request.pf = PsourceBuilder.buildSourceParam(source, payType, pfBase);
        // Fixed values: common account type, a save value of "1", an amount the user cannot
        // change, and no counts shown in the UI.
        request.pfKey = "pfKey";
        request.acctType = "common";
        request.saveValue = "1";
        request.isCanChange = false;
        request.resId = 0;
        request.serviceCode = product.mService;
        request.serviceName = product.name;
        request.productId = product.mProduct;
        request.gameLogo = 0;
        request.extendInfo.isShowNum = false;
        request.extendInfo.isShowListOtherNum = false;
        // Example: a source of "home" gives the remark "homebuySubscribe".
        request.remark = message + "buySubscribe";

        // Midas calls back either MidasPayNeedLogin or MidasPayCallBack; both report with the
        // serialId and product fields as they are when the callback runs.
        APMidasPayAPI.launchPay(activity, request, new IAPMidasPayCallBack() {
            @Override
            public void MidasPayNeedLogin() {
                // When Midas asks for login, the presenter is hidden and the event is reported; no
                // PayResult is built.
                presenter.onHide();
                ArrayList<String> reportList = new ArrayList<String>();
                reportList.add("MidasPayNeedLogin");
                VipStatReporter.reportEventWithList(278076, reportList);
                HashMap<String, String> counter = new HashMap<String, String>();
                counter.put("serialId", String.valueOf(serialId));
                counter.put("event", "MidasPayNeedLogin");
                counter.put("product", VipPayLauncher.this.product.mProduct);
                counter.put("source", source);
                ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter);
            }

            @Override
            public void MidasPayCallBack(APMidasResponse response) {
                // Copies the response fields one to one into a PayResult, with resultInerCode
                // stored as resultInnerCode.
                PayResult result = new PayResult();

                result.resultCode = response.resultCode;
                result.resultInnerCode = response.resultInerCode;
                result.realSaveNum = response.realSaveNum;

                result.payChannel = response.payChannel;
                result.payState = response.payState;
                result.provideState = response.provideState;

                result.resultMsg = response.resultMsg;
                result.extendInfo = response.extendInfo;
                result.payReserve1 = response.payReserve1;

                result.payReserve2 = response.payReserve2;
                result.payReserve3 = response.payReserve3;

                ArrayList<String> reportList = new ArrayList<String>();
                reportList.add(source);
                reportList.add(product.mProduct);
                reportList.add(channel);
                reportList.add(String.valueOf(response.resultCode));
                reportList.add(String.valueOf(response.payState));
                // Page index 1 gets an extra report with source, product, channel, result code and
                // pay state.
                if (presenter.getIndex() == 1) {
                    VipStatReporter.reportEventWithList(275610, reportList);
                }

                // Picks a report id from page index and result code; example: index 2 with
                // resultCode 0 gives 276304. Any other index or code leaves type at 0, and nothing
                // is reported.
                int type = 0;
                ArrayList<String> params = new ArrayList<String>();
                params.add(source);
                params.add(product.mProduct);
                params.add(channel);
                params.add(String.valueOf(response.payState));
                if (presenter.getIndex() == 2) {
                    if (response.resultCode == -1) {
                        type = 276303;
                    } else if (response.resultCode == 0) {
                        type = 276304;
                    } else if (response.resultCode == 2) {
                        type = 276305;
                    } else if (response.resultCode == 3) {
                        type = 276306;
                    } else if (response.resultCode == 100) {
                        type = 276307;
                    }
                } else if (presenter.getIndex() == 1) {
                    if (response.resultCode == -1) {
                        type = 275613;
                    } else if (response.resultCode == 0) {
                        type = 275614;
                    } else if (response.resultCode == 2) {
                        type = 275615;
                    } else if (response.resultCode == 3) {
                        type = 275616;
                    } else if (response.resultCode == 100) {
                        type = 275617;
                    }
                } else if (presenter.getIndex() == 3) {
                    if (response.resultCode == -1) {
                        type = 84389;
                    } else if (response.resultCode == 0) {
                        type = 84390;
                    } else if (response.resultCode == 2) {
                        type = 84391;
                    } else if (response.resultCode == 3) {
                        type = 84392;
                    } else if (response.resultCode == 100) {
                        type = 84393;
                    }
                }
                if (type != 0) {
                    VipStatReporter.reportEventWithList(type, params);
                }

                // Pages 2 and 3 get a second report with the same fields as the index 1 report
                // above.
                ArrayList<String> reportList2 = new ArrayList<String>();
                reportList2.add(source);
                reportList2.add(product.mProduct);
                reportList2.add(channel);
                reportList2.add(String.valueOf(response.resultCode));
                reportList2.add(String.valueOf(response.payState));
                if (presenter.getIndex() == 2) {
                    VipStatReporter.reportEventWithList(276308, reportList2);
                } else if (presenter.getIndex() == 3) {
                    VipStatReporter.reportEventWithList(84394, reportList2);
                }

                // A fourth report carries provideState instead of the result code, for pages 1, 2
                // and 3.
                ArrayList<String> reportList3 = new ArrayList<String>();
                reportList3.add(source);
                reportList3.add(product.mProduct);
                reportList3.add(channel);
                reportList3.add(String.valueOf(response.provideState));

                if (presenter.getIndex() == 2) {
                    VipStatReporter.reportEventWithList(276302, reportList3);
                } else if (presenter.getIndex() == 1) {
                    VipStatReporter.reportEventWithList(275611, reportList3);
                } else if (presenter.getIndex() == 3) {
                    VipStatReporter.reportEventWithList(84388, reportList3);
                }

                // The result uses the product passed to this method, together with the serial id,
                // coupons and page data read when the callback runs.
                result.product = product;
                result.serialId = serialId;

                result.coupons = friendList;
                result.scene = presenter.getIndex();
                result.source = presenter.getTitle();
                // Handing the result to the presenter is how the pay outcome reaches the page.
                presenter.setData(result);

                // On page 2 with payState 0, a feedback report is sent with the source and, when
                // coupons exist, the first coupon's codeId.
                if (presenter.getIndex() == 2 && result.payState == 0) {
                    ArrayList<String> feedback = new ArrayList<String>();
                    feedback.add(result.source);

                    if (result.coupons != null && result.coupons.size() > 0) {
                        feedback.add(result.coupons.get(0).codeId);
                    }
                    VipStatReporter.reportEventWithList(276357, feedback);
                }

                // log
                ServiceLocator.get(EventLogger.class).reportEvent("VIP", "native_pay_state", String.valueOf(response.payState));
                // Each response field is logged as its own EventLogger event as a string.
                ServiceLocator.get(EventLogger.class).reportEvent("VIP", "native_pay_result", String.valueOf(response.resultCode));
                ServiceLocator.get(EventLogger.class).reportEvent("VIP", "native_pay_channel", String.valueOf(response.payChannel));
                ServiceLocator.get(EventLogger.class).reportEvent("VIP", "native_provide_state", String.valueOf(response.provideState));

                // The final counter adds resultCode and payState to the usual serialId, event,
                // product and source keys.
                ArrayList<String> reportList4 = new ArrayList<String>();
                reportList4.add("MidasPayCallBack");
                VipStatReporter.reportEventWithList(278076, reportList4);
                HashMap<String, String> counter = new HashMap<String, String>();
                counter.put("serialId", String.valueOf(VipPayLauncher.this.serialId));
                counter.put("event", "MidasPayCallBack");
                counter.put("product", VipPayLauncher.this.product.mProduct);
                counter.put("source", source);
                counter.put("resultCode", String.valueOf(response.resultCode));
                counter.put("payState", String.valueOf(response.payState));
                ServiceHub.getService(StatsCallback.class).onEvent(1000020, counter);

            }
        });

        // The request is passed to MidasSubscribeHelper after launchPay has been called, so this
        // runs before the pay result callback can arrive.
        MidasSubscribeHelper.submitSubscribe(request);
    }
}
