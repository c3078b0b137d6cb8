/*
 * Static entry points to the membership query: both queryVip variants call
 * VipQueryClient.requestVip with saving to the cache switched on, and both getCachedVip variants
 * read from VipCacheStore.
 */
package vip.account;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import app.vip.info.VipInfo;

public class VipFacade {

    public static VipInfo queryVip(int serviceId, boolean needCard, boolean needVip, MainAccountInfo accountInfo) {
        return VipQueryClient.requestVip(true, needCard, needVip, serviceId, accountInfo);
    }

    /**
     * Sets the shared appId that every later requestVip call sends with.
     */
    public static void setAppId(int appId) {
        VipQueryClient.appId = appId;
    }

    /**
     * needAll maps to needVip while needCard is false and serviceId is 0, so a call with true
     * saves a fresh vipPlusInfoList but keeps sVipInfoList from the cache.
     */
    public static VipInfo queryVip(boolean needAll, MainAccountInfo accountInfo) {
        return VipQueryClient.requestVip(true, false, needAll, 0, accountInfo);
    }

    public static VipInfo getCachedVip() {
        return VipCacheStore.readCachedVip(null);
    }

    public static VipInfo getCachedVip(MainAccountInfo accountInfo) {
        return VipCacheStore.readCachedVip(accountInfo);
    }
}
