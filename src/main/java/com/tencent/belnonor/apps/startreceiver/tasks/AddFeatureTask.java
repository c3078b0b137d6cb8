package com.tencent.belnonor.apps.startreceiver.tasks;

import BELNONOR.OrderRequest;
import orderproto.OrderResponse;

import shark.SharkCallback;

import android.content.Intent;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.file.ui.receiver.ChargeSourceHolder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import account.AccountInfoApi;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.report2.SoftUseUploadController;

/**
 * 后台任务，用于sdk的添加功能点使用。
 */
public class AddFeatureTask extends BgTaskBase {
    private static final String TAG = "AddFeatureTask";

    /**
     * Intent extra keys read by run(); the sender must use these exact names.
     */
    public static final String FEATURE = "FEATURE";
    public static final String ONE_DAY_ONCE = "OneDayOnce";
    public static final String IS_STRING_FEATURE = "IS_STRING_FEATURE";
    public static final String STRING_EXTEND = "STRING_EXTEND";

    public AddFeatureTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        // The param must be an Intent or null; any other type fails this cast.
        Intent intent = (Intent) mParam;
        if (intent == null)
            return;
        // -1 marks a missing FEATURE extra and skips both the VIP order and the usage report.
        final int feature = intent.getIntExtra(FEATURE, -1);
        final boolean oneDayOnce = intent.getBooleanExtra(ONE_DAY_ONCE, false);
        final boolean isStringFeature = intent.getBooleanExtra(IS_STRING_FEATURE, false);
        final String[] stringExtend = intent.getStringArrayExtra(STRING_EXTEND);
        FileLog.logInfo(TAG, "feature:" + feature);
        if (feature != -1) {
            // The order request is sent from an asynchronous callback, so the usage report below
            // does not wait for it.
            handleVipPackageLogic(feature, stringExtend);
            if (isStringFeature) {
                // A missing STRING_EXTEND array is reported as an empty array instead of null.
                SoftUseUploadController.reportStringParams(feature, oneDayOnce, stringExtend != null ? stringExtend : new String[]{});
            } else {
                SoftUseUploadController.reportCount(feature, oneDayOnce);
            }
        }

    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // Not discarded when another task is waiting, because each instance carries its own Intent
        // to report.
        return false;
    }

    /**
     * Feature ids 36107 to 36109 send an order request, and 36916 stores a report key. Any other
     * id does nothing here.
     */
    private void handleVipPackageLogic(final int featureId, final String[] stringExtend) {
        switch (featureId) {
            case 36107:
            case 36108:
            case 36109:
                // The request is built and sent inside the GUID callback. A null GUID is sent as
                // an empty string.
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        final OrderRequest request = new OrderRequest();
                        request.guid = StringUtil.nullToEmpty(guid);// 取到的guid
                        request.syncedText = ConfigFacade.getSyncedText();
                        request.deviceId = StringUtil.nullToEmpty(DeviceInfoFacade.getVersionName(AppContext.context));// 设备号
                        request.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);
                        request.versionCode = DeviceInfoFacade.getBuildNo();
                        request.clientType = 1;
                        request.platformGuid = SharkNetworkManager.getInstance().getGuidLegacy();
                        // Account fields are filled only when logged in. Otherwise accountType,
                        // account and openId keep their initial values.
                        final AccountInfoApi accountInfoApi = AccountApiProvider.getAccount();
                        if (accountInfoApi.isLogined()) {
                            // Types 5, 6, 8 and 10 map to accountType 2, and 7 maps to 1. Type 2
                            // and any other logged-in type map to 0. Only type 2 fills
                            // secondaryAccount instead of account.
                            switch (accountInfoApi.getAccountType()) {
                                case 2:
                                    request.accountType = 0;
                                    request.secondaryAccount = accountInfoApi.getAccount();
                                    break;
                                case 5:
                                case 6:
                                case 8:
                                    request.accountType = 2;
                                    request.account = accountInfoApi.getAccount();
                                    request.openId = accountInfoApi.getOpenId();
                                    break;
                                case 7:
                                    request.accountType = 1;
                                    request.account = accountInfoApi.getAccount();
                                    request.openId = accountInfoApi.getOpenId();
                                    break;
                                case 10:
                                    request.accountType = 2;
                                    request.account = accountInfoApi.getAccount();
                                    request.openId = accountInfoApi.getOpenId();
                                    break;
                                default:
                                    request.accountType = 0;
                                    break;
                            }
                        }
                        // Only accountType 2 gets service BELNONOR with the plain product id; every
                        // other value gets QQPIMWX with the _wx id. 36107 picks one_month, 36108
                        // three_month and 36109 one_year.
                        switch (featureId) {
                            case 36107: {
                                if (request.accountType == 2) {
                                    request.productId = "android_one_month";
                                    request.serviceId = "BELNONOR";
                                } else {
                                    request.productId = "android_one_month_wx";
                                    request.serviceId = "QQPIMWX";
                                }
                            }
                            break;
                            case 36108: {
                                if (request.accountType == 2) {
                                    request.productId = "android_three_month";
                                    request.serviceId = "BELNONOR";
                                } else {
                                    request.productId = "android_three_month_wx";
                                    request.serviceId = "QQPIMWX";
                                }
                            }
                            break;
                            case 36109: {
                                if (request.accountType == 2) {
                                    request.productId = "android_one_year";
                                    request.serviceId = "BELNONOR";
                                } else {
                                    request.productId = "android_one_year_wx";
                                    request.serviceId = "QQPIMWX";
                                }
                            }
                            break;
                            default:
                                break;
                        }
                        FileLog.logInfo(TAG, "serviceId:" + request.serviceId + "  productId:" + request.productId);
                        // The response is only logged. A failure does not retry or change any
                        // state.
                        SharkNetworkManager.getInstance().sendRequest(7199, request, new OrderResponse(), new SharkCallback() {

                            @Override
                            public void onFinish(int netType, int errCode, int mErrCode, int dataVer, PrileLia prileLia) {
                                // Success needs mErrCode 0 and an OrderResponse body; errCode is
                                // not checked.
                                if (mErrCode == 0 && prileLia != null && prileLia instanceof OrderResponse) {
                                    FileLog.logInfo(TAG, "请求成功：retCode:" + ((OrderResponse) prileLia).result);
                                } else {
                                    FileLog.logInfo(TAG, "请求失败：retCode:" + mErrCode);
                                }

                            }
                        });
                    }
                });
                break;
            case 36916:
                // Only the first string is used. A null or empty array leaves the report key
                // unchanged.
                if (stringExtend != null && stringExtend.length > 0) {
                    ChargeSourceHolder.getInstance().setReportKey(stringExtend[0]);
                }
            default:
                break;

        }
    }

}
