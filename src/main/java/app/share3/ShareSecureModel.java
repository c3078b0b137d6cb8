/*
 * Runs account-security requests on the background executor through the security processor for
 * ESDKPRODUCT.LEWA and reports each outcome to the caller's ShareCallback as a DataEntity. No
 * state is kept: each method hands its callback down through nested anonymous listeners to
 * notifyResultCode or notifyAccountSecurity. Device authorization, phone binding and phone
 * unbinding first wait for a GUID from SharkNetworkManager and pass it to the processor. The first
 * onResultGot argument tells the operation apart: 11 query, 12 authorization, 13 bind, 14 unbind,
 * 15 verify-code request.
 */
package app.share3;

import android.os.RemoteException;

import accountsecurity.AccountSecurityService;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import cloud.quavavex.GalroDorInfo;
import cloud.quavavex.GalroDorItem;
import executor.BackgroundExecutor;
import com.tencent.belnonor.sdk.accesslayer.SecurityProtectForOutsideLoginSDKFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectForOutsideLoginSDKProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.wscl.wslib.platform.FileLog;

public class ShareSecureModel {
    /**
     * The returned info's code, param and extra are delivered as result_code, secure_phone and
     * secure_backup_phone on channel 11.
     */
    public void accountSecurityQuery2(int i, final ShareCallback iShareCallback) throws RemoteException {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA).accountSecurityQuery(new ISecurityProtectForOutsideLoginSDKProcessor.IAccountSecurityQueryListener() {
                    @Override
                    public void result(GalroDorInfo galroDorInfo) {
                        ShareSecureModel.this.notifyAccountSecurity(11, galroDorInfo.getCode(), galroDorInfo.getParam(), galroDorInfo.getExtra(), iShareCallback);
                    }
                });
            }
        });
    }

    /**
     * str goes straight to verifyCodeReq without a GUID; the result code is logged and then sent
     * as result_code on channel 15.
     */
    public void requestVcode2(int i, final String str, final ShareCallback iShareCallback) throws RemoteException {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA).verifyCodeReq(str, new ISecurityProtectForOutsideLoginSDKProcessor.IGetVerifyCodeListener() {
                    @Override
                    public void result(int i2) {
                        FileLog.logInfo("ShareSecureModel", "requestVcode() result = " + i2);
                        ShareSecureModel.this.notifyResultCode(15, i2, iShareCallback);
                    }
                });
            }
        });
    }

    public void deviceAuthorize(int i, final String str, final ShareCallback iShareCallback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Fetched before the GUID request and kept final so the GUID callback can use the
                // same processor.
                final ISecurityProtectForOutsideLoginSDKProcessor securityProtectProcessor = SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA);
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String str2) {
                        securityProtectProcessor.authorization(str, str2, new ISecurityProtectForOutsideLoginSDKProcessor.IDeviceBindResultListener() {
                            @Override
                            public void result(int i2) {
                                ShareSecureModel.this.notifyResultCode(12, i2, iShareCallback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds a GalroDorItem with code 1, str as param, i2 narrowed to a byte as flag, an empty
     * name and str3 as value, then binds it once a GUID arrives; the result goes to channel 13.
     * For example i2 = 300 gives flag 44, since only the low eight bits are kept.
     */
    public void bindPhone3(int i, final String str, final int i2, final String str2, final String str3, final ShareCallback iShareCallback) throws RemoteException {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ISecurityProtectForOutsideLoginSDKProcessor securityProtectProcessor = SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA);
                // The item is filled before the GUID request so that the callback captures this
                // one instance.
                final GalroDorItem galroDorItem = new GalroDorItem();
                galroDorItem.code = 1;
                galroDorItem.param = str;
                galroDorItem.flag = (byte) i2;
                galroDorItem.name = "";
                galroDorItem.value = str3;
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String str4) {
                        securityProtectProcessor.accountSecurityBind(galroDorItem, str4, new AccountSecurityService.SecurityOperationListener() {
                            @Override
                            public void onResult(int i3) {
                                FileLog.logInfo("ShareSecureModel", "bindPhone() resp = " + i3);
                                ShareSecureModel.this.notifyResultCode(13, i3, iShareCallback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same item layout as bindPhone3 except code 2, sent to accountSecurityUnBind; the result goes
     * to channel 14.
     */
    public void unbindPhone2(int i, final String str, final int i2, final String str2, final String str3, final ShareCallback iShareCallback) throws RemoteException {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ISecurityProtectForOutsideLoginSDKProcessor securityProtectProcessor = SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA);
                final GalroDorItem galroDorItem = new GalroDorItem();
                galroDorItem.code = 2;
                galroDorItem.param = str;
                galroDorItem.flag = (byte) i2;
                galroDorItem.name = "";
                galroDorItem.value = str3;
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String str4) {
                        securityProtectProcessor.accountSecurityUnBind(galroDorItem, str4, new AccountSecurityService.SecurityOperationListener() {
                            @Override
                            public void onResult(int i3) {
                                FileLog.logInfo("ShareSecureModel", "unbindPhone() resp = " + i3);
                                ShareSecureModel.this.notifyResultCode(14, i3, iShareCallback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * i is the channel and i2 the value put under result_code; a null callback returns silently,
     * and an exception from onResultGot is caught and printed so it does not propagate into the
     * SDK listener.
     */
    private void notifyResultCode(int i, int i2, ShareCallback iShareCallback) {
        if (iShareCallback == null) {
            return;
        }
        try {
            DataEntity dataEntity = new DataEntity();
            dataEntity.put("result_code", i2);
            iShareCallback.onResultGot(i, dataEntity);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same guard and catch as notifyResultCode, with the two phone strings added to the entity
     * next to result_code.
     */
    private void notifyAccountSecurity(int i, int i2, String str, String str2, ShareCallback iShareCallback) {
        if (iShareCallback == null) {
            return;
        }
        try {
            DataEntity dataEntity = new DataEntity();
            dataEntity.put("result_code", i2);
            dataEntity.put("secure_phone", str);
            dataEntity.put("secure_backup_phone", str2);
            iShareCallback.onResultGot(i, dataEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
