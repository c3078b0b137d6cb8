/*
 * Sends one membership query for an account through SharkService2 and blocks the calling thread
 * until the answer arrives or 8 seconds pass. The request is built from the account's fields, the
 * answer arrives as a VipQueryResponse, and its values are copied into a VipInfo whose result
 * holds either the server's code or the transport code. On a success code the VipInfo is merged
 * with the cached copy and saved through VipCacheStore when saveCache is set. The wait means
 * requestVip holds its caller for up to 8 seconds.
 */
package vip.account;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import service.ServiceLocator;
import shark.SharkCallback;
import shark.SharkService2;
import app.vip.info.AccountInfoProvider;
import app.vip.info.SVipInfo;
import app.vip.info.VipInfo;
import app.vip.info.VipPlusInfo;

public class VipQueryClient {

    /**
     * Passed as the first argument of sendRequest; VipFacade.setAppId replaces it for all later
     * calls.
     */
    public static int appId = 4801;

    public static VipInfo requestVip(boolean saveCache, boolean needCard, boolean needVip,
                                     int serviceId, MainAccountInfo accountInfo) {
        // With no account given, the main account is used; if there is none, the cache is cleared
        // and null is returned, so callers must handle a null result.
        if (accountInfo == null) {
            accountInfo = AccountInfoProvider.getMainAccount();
            if (accountInfo == null) {
                VipCacheStore.clearCachedVip();
                return null;
            }
        }
        // An account with neither b nor c set also clears the cache and yields null; unlike
        // VipCacheStore.hasAccount, e is not considered here.
        if (accountInfo.b == null && accountInfo.c == null) {
            VipCacheStore.clearCachedVip();
            return null;
        }

        VipRequest vipRequest = new VipRequest();
        vipRequest.uin = accountInfo.a;
        vipRequest.openId = accountInfo.f;
        vipRequest.platform = 1;
        if (accountInfo.b != null) {
            vipRequest.loginAccount = accountInfo.b.c;
            // token is sent only when loginAccount has a non-digit character; an all-digit or
            // empty value leaves token at its initial empty string.
            if (!TextUtils.isDigitsOnly(vipRequest.loginAccount)) {
                vipRequest.token = accountInfo.b.d;
            }
        }
        if (accountInfo.c != null) {
            vipRequest.bindAccount = accountInfo.c.c;
            vipRequest.accessToken = accountInfo.c.d;
        }

        // Only a positive serviceId overrides the default, so 0 or a negative value both send 0.
        if (serviceId > 0) {
            vipRequest.serviceId = serviceId;
        }
        vipRequest.needVip = needVip;
        vipRequest.needCard = needCard;

        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Starts at -1 so that a timeout, which leaves the callback unrun, reports -1 in
        // result.result.
        final AtomicInteger resultCode = new AtomicInteger(-1);
        final AtomicReference<PrileLia> atomicReference = new AtomicReference<PrileLia>();

        // The callback may run on another thread; the atomic holders and the latch carry its
        // return code and body back to the waiting thread.
        ServiceLocator.get(SharkService2.class).sendRequest(appId, vipRequest, new VipQueryResponse(), 0, new SharkCallback() {
            @Override
            public void onFinish(int requestId, int commandId, int retCode, int dataRetCode, PrileLia prileLia) {
                resultCode.set(retCode);
                atomicReference.set(prileLia);
                countDownLatch.countDown();
            }
        });

        // The request is answered asynchronously; wait at most 8 seconds for it.
        try {
            countDownLatch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; the code then carries on with whatever the callback has
            // set so far, which is -1 and no body if it has not run.
            Thread.currentThread().interrupt();
        }

        VipInfo result = new VipInfo();
        // Three outcomes: a transport error or timeout sets result to retCode or -1; a server code
        // that VipInfo.isSuccessCode rejects sets result to that code with nothing else filled;
        // otherwise every field below is filled.
        if (resultCode.get() == 0 && atomicReference.get() != null) {
            VipQueryResponse queryResponse = (VipQueryResponse) atomicReference.get();
            if (VipInfo.isSuccessCode(queryResponse.code)) {
                result.result = queryResponse.code;
                // Values are copied by tag position rather than by name: tag 3 becomes
                // currentServerTime, tag 2 expireTime, tag 1 memberStatus, tag 7 maxInvitedCount,
                // tag 6 invitedUserCount and tag 8 buyAccountType.
                result.currentServerTime = queryResponse.expireTime;
                // Local time in whole seconds, set next to the server's value; for example
                // 1,700,000,000,500 ms gives 1,700,000,000.
                result.currentLocalTime = System.currentTimeMillis() / 1000L;
                result.expireTime = queryResponse.uin;
                result.isAutoRenew = queryResponse.renewable;
                result.memberStatus = queryResponse.ret;
                result.maxInvitedCount = queryResponse.payType;
                result.invitedUserCount = queryResponse.vipLevel;
                result.buyAccountType = queryResponse.flags;

                // A missing tag 9 leaves vipPlusInfoList unset here; mergeAndSaveVip replaces it
                // with the cached list whenever needVip is false.
                if (queryResponse.items != null) {
                    result.vipPlusInfoList = new ArrayList<VipPlusInfo>();
                    for (VipItem item : queryResponse.items) {
                        VipPlusInfo plusInfo = new VipPlusInfo();
                        plusInfo.expireTime = item.startTime;
                        plusInfo.isAutoRenew = item.valid;
                        plusInfo.vipName = item.name;
                        plusInfo.memberStatus = item.count;
                        result.vipPlusInfoList.add(plusInfo);
                    }
                }

                if (queryResponse.products != null) {
                    result.sVipInfoList = new ArrayList<SVipInfo>();
                    for (ProductInfo product : queryResponse.products) {
                        SVipInfo sVip = new SVipInfo();
                        sVip.expireTime = product.uin;
                        sVip.isAutoRenew = product.enabled;
                        sVip.vipName = product.name;
                        sVip.memberStatus = product.flags;
                        sVip.memberType = product.type;
                        if (product.extra != null) {
                            sVip.info = product.extra.value;
                        }
                        // Only member type 4 is listed; any other entry only supplies the info text.
                        if (sVip.memberType == 4) {
                            result.sVipInfoList.add(sVip);
                        } else {
                            // For products of types 4, 2 and 4 the list gets two entries and info
                            // ends up with the type-2 entry's text; with several entries of other
                            // types, the last one wins.
                            result.info = sVip.info;
                        }
                    }
                }

                if (queryResponse.tags != null) {
                    result.usedGroupIdList = queryResponse.tags;
                }

                // The cache is written only in this success branch, so failed queries leave it as
                // it was; mergeAndSaveVip also changes result itself, so the returned object
                // already holds any lists taken from the cache.
                if (saveCache) {
                    VipCacheStore.mergeAndSaveVip(needCard, needVip, result, accountInfo);
                }
            } else {
                result.result = queryResponse.code;
            }
        } else {
            // Transport failure or timeout: the Shark return code or -1 is reported, and the cache
            // is left as it was.
            result.result = resultCode.get();
        }
        return result;
    }
}
