/*
 * Copies subscription details into a ConfigInfo and sends it with shark command 4818, taking them
 * either from an APMidasSubscribeRequest or from a URL's query parameters. Both entry points end
 * in sendReport. sendReport reports one stat event before sending and another carrying the result
 * flag once the request finishes. The send itself is posted as a Runnable through
 * DataRefreshEvent.
 */
package vip;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.midas.api.request.APMidasSubscribeRequest;

import service.ServiceLocator;
import services.DataRefreshEvent;
import shark.SharkCallback;
import shark.SharkService2;
import app.vip.VipStatReporter;
import app.product.ProductInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MidasSubscribeHelper {
    public static final String logTag = "VIP-" + MidasSubscribeHelper.class.getSimpleName();

    /**
     * A null request sends nothing. Request fields land in ConfigInfo fields whose names do not
     * match them, for example offerId into name and sessionId into url, so this mapping is the
     * only record of where each value goes.
     */
    public static void submitSubscribe(APMidasSubscribeRequest request) {
        if (request == null) {
            return;
        }
        ConfigInfo configInfo = new ConfigInfo();
        configInfo.name = request.offerId;
        configInfo.desc = request.openId;
        configInfo.icon = request.openKey;
        configInfo.url = request.sessionId;
        configInfo.label = request.sessionType;
        configInfo.tag = request.pf;
        configInfo.color = request.pfKey;
        configInfo.badge = request.acctType;
        configInfo.extra = request.saveValue;
        configInfo.enabled = request.isCanChange;
        configInfo.btnText = request.serviceCode;
        configInfo.btnUrl = request.serviceName;
        configInfo.footer = request.productId;
        configInfo.footerUrl = request.remark;
        sendReport(configInfo);
    }

    /**
     * An empty url sends nothing. A url that cannot be parsed gives an empty map rather than null,
     * so a report still goes out with all its parameter fields null.
     */
    public static void submitFromUrl(String url, ProductInfo productInfo, AccountInfo accountInfo) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, String> params = UrlParamParser.parseParams(url);
        if (params == null) {
            return;
        }
        ConfigInfo configInfo = new ConfigInfo();

        // Keys missing from the query leave the matching fields null.
        configInfo.name = params.get("appid");
        configInfo.desc = params.get("openid");
        configInfo.icon = params.get("openkey");
        configInfo.url = params.get("sessionid");
        configInfo.label = params.get("sessiontype");
        configInfo.tag = params.get("pf");
        configInfo.btnText = params.get("service");
        configInfo.btnUrl = params.get("service_name");
        // productInfo is read directly, so it must be non-null.
        configInfo.footer = productInfo.mProduct;
        configInfo.notice = params.get("continousmonth");
        configInfo.noticeUrl = params.get("continuous_month_type");
        // A missing or non-numeric cmn parameter leaves count at its default, and the report is
        // still sent.
        try {
            configInfo.count = Integer.parseInt(params.get("cmn"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        configInfo.reserve1 = params.get("client");

        // reserve2 carries a JSON object with the whole url and the account's union id, such as
        // {"url":"...","union_id":"..."}. accountInfo must be non-null, and if a put fails,
        // whatever was already added is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("url", url);
            object.put("union_id", accountInfo.unionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configInfo.reserve2 = object.toString();
        sendReport(configInfo);
    }

    /**
     * Reports 278076 with [sendReportData] immediately, then reports it again with the flag
     * appended once the request finishes. For flag 0, the second report carries sendReportData0,
     * so the two events pair a send with its outcome.
     */
    private static void sendReport(final ConfigInfo config) {
        if (config == null) {
            return;
        }
        final ArrayList<String> func = new ArrayList<>();
        func.add("sendReportData");
        VipStatReporter.reportEventWithList(278076, func);
        // config is final so the posted Runnable and the callback can capture it. The response is
        // decoded into a new PlainIntStruct, but only the flag is used.
        ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get(SharkService2.class).sendRequest(4818, config, new PlainIntStruct(), 0, new SharkCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmd, int flag, int timeout, PrileLia response) {
                        final ArrayList<String> func = new ArrayList<>();
                        func.add("sendReportData" + flag);
                        VipStatReporter.reportEventWithList(278076, func);
                    }
                });
            }
        }, "sendReportData");
    }
}
