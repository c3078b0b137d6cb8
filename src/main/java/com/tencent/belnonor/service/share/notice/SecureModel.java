/*
 * Runs account-security operations on new threads through the security processor for
 * ESDKPRODUCT.LEWA, which is looked up again for each request, and posts each outcome to the
 * caller's ShareCallback. Each public method reports on a fixed channel: 11 for the security
 * query, 15 for requesting a verification code, 12 for authorization, 13 for binding and 14 for
 * unbinding a phone. The class has no fields, so calls share no state here.
 */
package com.tencent.belnonor.service.share.notice;

import android.os.RemoteException;

import com.tencent.belnonor.sdk.accesslayer.SecurityProtectForOutsideLoginSDKFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectForOutsideLoginSDKProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;
import com.tencent.belnonor.sdk.model.ItemMeta;
import com.tencent.belnonor.sdk.model.RawEntry;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.wscl.wslib.platform.Logger;

public class SecureModel {

    public void queryAccountSecurity(final int action, final ShareCallback shareCallback) throws RemoteException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ISecurityProtectForOutsideLoginSDKProcessor securityProcessor =
                        SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA);
                ItemMeta item = securityProcessor.accountSecurityQuery();
                // The item's kind, name and value are posted as result_code, secure_phone and
                // secure_backup_phone; reading the item sits outside any try block, so an
                // exception there ends the worker thread without a message.
                notifySecurityInfo(11, item.getKind(),
                        item.getName(), item.getValue(), shareCallback);
            }
        }).start();
    }

    public void requestVerifyCode(final int action, final String account, final ShareCallback shareCallback) throws RemoteException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ISecurityProtectForOutsideLoginSDKProcessor securityProcessor =
                        SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA);
                // The int return of verifyCodeReq for the account is logged and then posted on
                // channel 15 as result_code.
                int result = securityProcessor.verifyCodeReq(account);
                Logger.i("ShareSecureModel", "requestVcode() result = " + result);
                notifyResultCode(15, result, shareCallback);
            }
        }).start();
    }

    public void authorize(final int action, final String vcode, final ShareCallback shareCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ISecurityProtectForOutsideLoginSDKProcessor securityProcessor =
                        SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA);
                // The verification code goes to authorization, and its int return is posted on
                // channel 12.
                int result = securityProcessor.authorization(vcode);
                notifyResultCode(12, result, shareCallback);
            }
        }).start();
    }

    public void bindPhone2(final int action, final String phone, final int flag, final String label, final String vertf,
                           final ShareCallback shareCallback) throws RemoteException {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ISecurityProtectForOutsideLoginSDKProcessor securityProcessor =
                        SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA);

                // A new entry is built for each call: kind 1 here versus 2 in unbindPhone2, the
                // phone as name, and the verification string as value.
                RawEntry item = new RawEntry();
                item.kind = 1;
                item.name = phone;
                // The cast keeps only the low 8 bits of flag, so 300 becomes 44 and 255 becomes
                // -1.
                item.flag = (byte) flag;
                // Sent empty whatever label is passed in, the same as unbindPhone2 does.
                item.label = "";
                item.value = vertf;

                int result = securityProcessor.accountSecurityBind(item);
                Logger.i("ShareSecureModel", "bindPhone() resp = " + result);
                notifyResultCode(13, result, shareCallback);
            }
        }).start();
    }

    public void unbindPhone2(final int action, final String phone, final int flag, final String label, final String vericode,
                             final ShareCallback shareCallback) throws RemoteException {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ISecurityProtectForOutsideLoginSDKProcessor securityProcessor =
                        SecurityProtectForOutsideLoginSDKFactory.getSecurityProtectProcessor(ESDKPRODUCT.LEWA);

                RawEntry item = new RawEntry();
                item.kind = 2;
                item.name = phone;
                item.flag = (byte) flag;
                item.label = "";// 解绑都传空
                item.value = vericode;

                // Same entry layout as bindPhone2 but with kind 2; it is sent through
                // accountSecurityUnBind and reported on channel 14.
                int result = securityProcessor.accountSecurityUnBind(item);
                Logger.i("ShareSecureModel", "unbindPhone() resp = " + result);
                notifyResultCode(14, result, shareCallback);
            }
        }).start();
    }

    /**
     * Wraps one int under result_code for the given channel; a null callback means no delivery,
     * and exceptions while delivering are printed and dropped.
     */
    private void notifyResultCode(int action, int result, ShareCallback shareCallback) {
        if (shareCallback != null) {
            try {
                DataEntity entity = new DataEntity();
                entity.put("result_code", result);
                shareCallback.onResultGot(action, entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only by queryAccountSecurity; result carries the item kind, not a separate status
     * code.
     */
    private void notifySecurityInfo(int action, int result, String secure_phone, String secure_back_phone, ShareCallback callback) {
        if (callback != null) {
            try {
                DataEntity entity = new DataEntity();
                entity.put("result_code", result);
                entity.put("secure_phone", secure_phone);
                entity.put("secure_backup_phone", secure_back_phone);
                callback.onResultGot(action, entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
