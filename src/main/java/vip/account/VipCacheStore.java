/*
 * Keeps the last queried VipInfo as text under the key "vck" in the "VIPBase" preference storage,
 * where an empty text counts as no cache. readCachedVip returns the stored value, clearCachedVip
 * blanks it, and mergeAndSaveVip writes a new result after carrying over the lists that the query
 * did not ask for.
 */
package vip.account;

import android.text.TextUtils;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import service.ServiceLocator;
import datastore.CacheStore;
import app.vip.info.AccountInfoProvider;
import app.vip.info.VipInfo;

public class VipCacheStore {

    public static VipInfo readCachedVip(MainAccountInfo accountInfo) {
        if (accountInfo == null) {
            MainAccountInfo stored = AccountInfoProvider.getMainAccount();
            // The stored main account is checked only when no account is passed; a passed account
            // is not checked with hasAccount at all.
            if (stored == null || !hasAccount(stored)) {
                clearCachedVip();
                return null;
            }
        }

        // An empty value, which is also what clearCachedVip leaves behind, makes this method
        // return null.
        String cached = ServiceLocator.get(CacheStore.class).getPrefsStorage("VIPBase").getString("vck");
        if (TextUtils.isEmpty(cached)) {
            return null;
        }
        return new VipInfo(cached);
    }

    /**
     * Counts an account as present when c or b is non-null or e is non-empty; a null account
     * counts as absent.
     */
    private static boolean hasAccount(MainAccountInfo accountInfo) {
        return accountInfo != null && (accountInfo.c != null || accountInfo.b != null || !TextUtils.isEmpty(accountInfo.e));
    }

    public static void clearCachedVip() {
        // Blanks the entry rather than removing it; readCachedVip treats the empty text as no
        // cache.
        ServiceLocator.get(CacheStore.class).getPrefsStorage("VIPBase").putString("vck", "");
    }

    // Lists not requested in this query are taken over from the cached copy before saving.
    public static void mergeAndSaveVip(boolean needCard, boolean needVip, VipInfo newInfo, MainAccountInfo accountInfo) {
        // The same accountInfo is passed on, so a non-null account skips the account check, and
        // since newInfo is changed in place the caller's object also ends up holding the
        // carried-over lists.
        VipInfo cached = readCachedVip(accountInfo);

        if (cached != null && !needCard) {
            newInfo.sVipInfoList = cached.sVipInfoList;
        }

        if (cached != null && !needVip) {
            newInfo.vipPlusInfoList = cached.vipPlusInfoList;
        }

        ServiceLocator.get(CacheStore.class).getPrefsStorage("VIPBase").putString("vck", newInfo.toJson());
    }

}
