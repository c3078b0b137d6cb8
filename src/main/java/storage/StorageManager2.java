/*
 * Keeps the current account's StorageInfo in a singleton guarded by lock and mirrors it into
 * SharedPrefsSettings. On construction it restores the stored copy only if that copy was saved for
 * the account now logged in. refreshStorageInfo fetches fresh data on BackgroundExecutor through
 * StorageFetcher, replaces or clears the cached info, saves it, and hands a copy to the callback;
 * readers also get copies. refreshStorage separately caches the server's default and VIP quotas,
 * which getNormalStorage and getVipStorage read with fallbacks.
 */
package storage;

import BELNONOR.GetSpaceResp;
import BELNONOR.ReportPushRequest;

import account.AccountApiProvider;
import android.os.Bundle;
import android.text.TextUtils;

import executor.BackgroundExecutor;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

public class StorageManager2 {
    /**
     * A single listener that setListener replaces; while it is null, tip requests are dropped.
     */
    private TipListener tipListener;

    private static volatile StorageManager2 instance;

    /**
     * Guards every replacement of storageInfo and every copy taken from it, so a copy never mixes
     * fields from two responses.
     */
    private final Object lock = new Object();

    /**
     * Null means no info is known: nothing has been fetched, the last fetch failed, clear() was
     * called, or the stored data belonged to another account.
     */
    private volatile StorageInfo storageInfo;

    private static String TAG = "c";

    // Default quotas, used until refreshStorage() has stored the server's values
    private static long GB_500 = 500 * 1024 * 1024L;
    /**
     * GB_500 above evaluates to 524,288,000 and this one to 3,221,225,472. Here 3 * 1024 * 1024 is
     * computed as an int (3,145,728), and only the final 1024L widens it to long, so the product
     * stays in range.
     */
    private static long GB_3 = 3 * 1024 * 1024 * 1024L;

    /**
     * The same double-checked locking as AccountInfo3.getInstance; the volatile field publishes
     * the instance only after the constructor has run.
     */
    public static StorageManager2 getInstance() {
        if (instance == null) {
            synchronized (StorageManager2.class) {
                if (instance == null) {
                    instance = new StorageManager2();
                }
            }
        }
        return instance;
    }

    private StorageManager2() {
        // An empty last account means nothing was stored. If the data was stored for account "a"
        // but "b" is now logged in, storageInfo stays null until a refresh succeeds.
        String lastAccount = SharedPrefsSettings.getInstance().getString("KEY_FILE_LAST_ACCOUNT_L", "");
        String nowAccount = AccountApiProvider.getAccount().getAccount();
        if (!TextUtils.isEmpty(lastAccount) && lastAccount.equals(nowAccount)) {
            synchronized (lock) {
                storageInfo = new StorageInfo();

                // Only these four values are stored, so a restored object has a null cloudInfo and
                // flag false.
                storageInfo.vipLevel = StorageInfo.VipLevel.fromInt(SharedPrefsSettings.getInstance().getInt("FILE_KEY_VIP_LEVEL_L", 0));
                storageInfo.currentStorage = SharedPrefsSettings.getInstance().getLong("KEY_FILE_CURRENT_STORAGE_L", 0);
                storageInfo.totalStorage = SharedPrefsSettings.getInstance().getLong("KEY_FILE_TOTAL_STORAGE_L", 0);
                storageInfo.expireDate = SharedPrefsSettings.getInstance().getLong("KEY_FILE_VIP_EXPIREDATE_L", 0);
            }
        }
    }


    public void setListener(TipListener listener) {
        tipListener = listener;
    }

    public void clear() {
        synchronized (lock) {
            storageInfo = null;
        }
    }

    /**
     * Same as the two-argument form with a null Bundle.
     */
    @Deprecated
    public void showTip(TipType type) {
        if (tipListener != null) {
            tipListener.onTip(type, null);
        }
    }

    public void showTip(TipType type, Bundle data) {
        if (tipListener != null) {
            tipListener.onTip(type, data);
        }
    }

    /**
     * Returns a copy so callers cannot change the cached object, but the cloudInfo object itself
     * is shared rather than copied.
     */
    public StorageInfo getStorageInfo() {
        return copyStorageInfo();
    }

    public boolean isVip() {
        // Unknown info (null) counts as not VIP.
        return getStorageInfo() != null && getStorageInfo().vipLevel != StorageInfo.VipLevel.NORMAL;
    }

    public ReportPushRequest getCloudInfo() {
        StorageInfo storageInfo = getStorageInfo();
        return storageInfo != null ? storageInfo.cloudInfo : null;
    }

    public boolean isFreeUser() {
        // True only for NORMAL with expireDate 0. Null info gives false, so an unknown state
        // counts as neither VIP nor free.
        return storageInfo != null && storageInfo.vipLevel == StorageInfo.VipLevel.NORMAL
                && storageInfo.expireDate == 0;
    }

    // cache original quota size
    public long getNormalStorage() {
        // Falls back to GB_500 until refreshStorage has stored a value from the server.
        return SharedPrefsSettings.getInstance().getLong("GET_NORMAL_STORAGE", GB_500);
    }

    public long getVipStorage() {
        return SharedPrefsSettings.getInstance().getLong("GET_VIP_STORAGE", GB_3);
    }

    /**
     * Get quota of current device from server
     */
    public void refreshStorage() {
        // A failed fetch changes nothing, so the quotas stored earlier, or the defaults, stay in
        // use.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                SpaceFetcher fetcher = new SpaceFetcher();
                fetcher.fetch(new SpaceFetcher.SpaceFetchCallback() {

                    @Override
                    public void onSuccess(long defaultStorage, long vipStorage) {
                        FileLog.logInfo(TAG, "defaultStorage:" + defaultStorage + "   vipStorage:" + vipStorage);

                        SharedPrefsSettings.getInstance().putLong("GET_NORMAL_STORAGE", defaultStorage);
                        SharedPrefsSettings.getInstance().putLong("GET_VIP_STORAGE", vipStorage);
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        });
    }

    /**
     * The callback runs on both outcomes; on failure the cached info is cleared first, so it
     * receives null.
     */
    public void refreshStorageInfo(final StorageCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                StorageFetcher fetcher = new StorageFetcher();
                fetcher.fetch(new StorageFetcher.StorageFetchCallback() {

                    @Override
                    public void onSuccess(GetSpaceResp resp) {
                        synchronized (lock) {
                            storageInfo = new StorageInfo();
                            storageInfo.currentStorage = resp.currentStorage;
                            storageInfo.expireDate = resp.expireDate;
                            storageInfo.totalStorage = resp.totalStorage;
                            storageInfo.cloudInfo = resp.cloudInfo;
                            storageInfo.flag = resp.flag;
                            // This switch uses the same mapping as VipLevel.fromInt, so an unknown
                            // level becomes NORMAL.
                            switch (resp.vipLevel) {
                                case 0:
                                    storageInfo.vipLevel = StorageInfo.VipLevel.NORMAL;
                                    break;
                                case 1:
                                    storageInfo.vipLevel = StorageInfo.VipLevel.VIP;
                                    break;
                                case 2:
                                    storageInfo.vipLevel = StorageInfo.VipLevel.SVIP;
                                    break;
                                default:
                                    storageInfo.vipLevel = StorageInfo.VipLevel.NORMAL;
                                    break;
                            }
                        }
                        // Runs after the lock is released; saveStorageInfo takes the lock itself.
                        saveStorageInfo();
                        if (callback != null) {
                            // The callback receives a snapshot, not the cached object.
                            callback.result(copyStorageInfo());
                        }
                    }

                    @Override
                    public void onError() {
                        synchronized (lock) {
                            // After a failure, isVip() and isFreeUser() both return false until
                            // the next successful fetch.
                            storageInfo = null;
                        }
                        if (callback != null) {
                            callback.result(copyStorageInfo());
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when no info is known; otherwise it builds a new object holding the same six
     * values.
     */
    private StorageInfo copyStorageInfo() {
        synchronized (lock) {
            if (storageInfo == null) {
                return null;
            }

            StorageInfo storageInfoTmp = new StorageInfo();
            storageInfoTmp.vipLevel = storageInfo.vipLevel;
            storageInfoTmp.totalStorage = storageInfo.totalStorage;
            storageInfoTmp.expireDate = storageInfo.expireDate;
            storageInfoTmp.currentStorage = storageInfo.currentStorage;
            storageInfoTmp.cloudInfo = storageInfo.cloudInfo;
            storageInfoTmp.flag = storageInfo.flag;
            return storageInfoTmp;
        }
    }


    private void saveStorageInfo() {
        synchronized (lock) {
            // Skipped when no info is cached or no account is logged in. The account name is
            // stored with the data so the constructor can check it later.
            if (storageInfo != null && !TextUtils.isEmpty(AccountApiProvider.getAccount().getAccount())) {
                // cloudInfo and flag are not stored.
                SharedPrefsSettings.getInstance().putString("KEY_FILE_LAST_ACCOUNT_L", AccountApiProvider.getAccount().getAccount());

                SharedPrefsSettings.getInstance().putLong("KEY_FILE_CURRENT_STORAGE_L", storageInfo.currentStorage);
                SharedPrefsSettings.getInstance().putLong("KEY_FILE_TOTAL_STORAGE_L", storageInfo.totalStorage);
                SharedPrefsSettings.getInstance().putLong("KEY_FILE_VIP_EXPIREDATE_L", storageInfo.expireDate);
                SharedPrefsSettings.getInstance().putInt("FILE_KEY_VIP_LEVEL_L", storageInfo.vipLevel.toInt());
            }
        }
    }

    /**
     * On a failed fetch, info is null.
     */
    public interface StorageCallback {
        void result(StorageInfo info);
    }

    public interface TipListener {
        void onTip(TipType type, Bundle data);
    }
}
