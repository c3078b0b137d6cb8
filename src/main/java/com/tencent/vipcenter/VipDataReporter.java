/*
 * Sends the logged-in user's identity and app details to the server in a ReportVipUserReq, and
 * does nothing when no account is logged in. Control first goes through an asynchronous GUID
 * lookup. The callback then builds the request, maps the account's login type to the request's
 * account fields, and sends it as command 7199 through the same network manager. The reply is only
 * logged: the result field on success, otherwise the error code. report returns without waiting
 * for either step.
 */
package com.tencent.vipcenter;

import BELNONOR.ReportVipUserReq;
import BELNONOR.ReportVipUserResp;

import shark.SharkCallback;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import account.AccountApiProvider;
import account.AccountInfoApi;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

public class VipDataReporter {

    private static final String TAG = "";

    public static void report() {
        if (AccountApiProvider.getAccount()
                .isLogined()) {
            SharkNetworkManager.getInstance()
                    .getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(final String guid) {
                            // Null values from the GUID and version-name lookups become empty
                            // strings; deviceId carries the app's version name and statusCode its
                            // version code.
                            ReportVipUserReq request = new ReportVipUserReq();
                            request.guid = StringUtil.nullToEmpty(guid);
                            request.syncedText = ConfigFacade.getSyncedText();
                            request.deviceId = StringUtil.nullToEmpty(DeviceInfoFacade.getVersionName(AppContext.context));
                            request.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);
                            request.versionCode = DeviceInfoFacade.getBuildNo();
                            request.requestSource = 1;
                            request.platform = PlatformInfo.getPlatform();

                            AccountInfoApi accountInfo = AccountApiProvider.getAccount();
                            // Login is checked again because the GUID arrives later and the user
                            // may have logged out in between; in that case the account fields keep
                            // their defaults.
                            if (accountInfo.isLogined()) {
                                // 按登录类型填写账号字段
                                switch (accountInfo.getAccountType()) {
                                    case 6:
                                    case 8:
                                    case 5:
                                        request.accountType = 2;
                                        request.account = accountInfo.getAccount();
                                        request.openId = accountInfo.getOpenId();
                                        break;
                                    case 7:
                                        request.accountType = 1;
                                        request.account = accountInfo.getAccount();
                                        request.openId = accountInfo.getOpenId();
                                        break;
                                    case 10:
                                        request.accountType = 2;
                                        request.account = accountInfo.getAccount();
                                        request.openId = accountInfo.getOpenId();
                                        break;
                                    case 2:
                                        request.accountType = 0;
                                        request.mobileAccount = accountInfo.getAccount();
                                        break;
                                    default:
                                        request.accountType = 0;
                                        break;
                                }
                            }
                            SharkNetworkManager.getInstance()
                                    .sendRequest(7199, request, new ReportVipUserResp(), new SharkCallback() {
                                        @Override
                                        public void onFinish(final int cmdID, final int seqID, final int errorCode, final int pimErrorCode, final PrileLia resp) {
                                            // A zero error with a missing or differently typed
                                            // response also falls into the else branch, which then
                                            // logs an errorCode of 0.
                                            if (errorCode == 0 && resp != null && resp instanceof ReportVipUserResp) {
                                                FileLog.logInfo(TAG, "" + ((ReportVipUserResp) resp).result);
                                            } else {
                                                FileLog.logInfo(TAG, "" + errorCode);
                                            }
                                        }
                                    });
                        }
                    });
        }
    }
}
