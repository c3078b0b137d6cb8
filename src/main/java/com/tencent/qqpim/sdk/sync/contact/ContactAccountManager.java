/*
 * Picks which device account contact sync should use. The device accounts, minus a fixed list of
 * excluded types, and the system sync adapter types are cached in static fields shared by every
 * instance. Each is loaded only while still null, so the first constructor call that gets past its
 * lookups fills them. getSyncAccount returns the requested account, flagged, when the cache holds
 * an exact name and type match. Otherwise it falls back to getStartTime, which ranks accounts by
 * contacts sync support or by a preferred type list.
 */
package com.tencent.qqpim.sdk.sync.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SyncAdapterType;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.data.AccountData.TaggedEntry;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class ContactAccountManager extends ContactGroupHelper {
    /**
     * Filtered accounts; once set, even to an empty array, it is never reloaded here.
     */
    private static Account[] accounts;
    private static SyncAdapterType[] syncAdapterTypes;

    /**
     * Checked in this order when no sync adapter info is available, so an earlier type wins over
     * account order.
     */
    private static final String[] preferredAccountTypes = new String[]{
            "com.google", "com.xiaomi", "com.android.exchange"
    };

    /**
     * Account types dropped by filterAccounts; matched exactly and case-sensitively.
     */
    private static final String[] excludedAccountTypes = new String[]{
            "com.tencent.mm.account", "com.android.huawei.sim",
            "sprd.com.android.account.usim", "sprd.com.android.account.sim",
            "com.android.huawei.secondsim", "com.htc.showme",
            "com.android.email", "com.htc.sync.provider.weather"
    };

    public ContactAccountManager() {
        try {
            // If AccountManager.get returns null, filterAccounts still turns the null into an
            // empty array, so the lookup is not retried.
            if (accounts == null) {
                AccountManager am = AccountManager.get(ContextHolder.context);
                if (am != null) {
                    accounts = am.getAccounts();
                }
                accounts = filterAccounts(accounts);
            }
            if (syncAdapterTypes == null) {
                syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
            }
        } catch (Exception e) {
            // Any failure is only logged; the static fields keep whatever they held, and a null
            // one is retried by the next constructor call.
            Logger.e("GroupAccountMgrV2", e.getMessage());
        }
    }

    /**
     * Returns a new array without null entries or excluded types; a null input yields an empty
     * array, and accounts with a null type are kept.
     */
    private Account[] filterAccounts(Account[] acts) {
        ArrayList<Account> validAccounts = new ArrayList<Account>();
        if (acts != null) {
            for (Account act : acts) {
                if (act != null) {
                    if (!this.isExcludedType(act.type)) {
                        validAccounts.add(act);
                    }
                }
            }
        }
        return validAccounts.toArray(new Account[validAccounts.size()]);
    }

    @Override
    public TaggedEntry getSyncAccount(String defaultAccount, String defaultAccountType) {
        TaggedEntry result;
        // With no requested account the default pick is used; flagged is set only when the exact
        // requested pair exists in the cache.
        if (defaultAccount == null || defaultAccountType == null) {
            result = getStartTime();
        } else {
            result = findAccount(defaultAccount, defaultAccountType);
            if (result != null) {
                result.flagged = true;
            } else {
                result = getStartTime();
            }
        }
        return result;
    }

    /**
     * Returns a new entry built from the given strings on an exact name and type match, or null
     * when nothing matches or the cache is null.
     */
    private TaggedEntry findAccount(String defaultAccount, String defaultAccountType) {
        if (accounts == null) {
            return null;
        }
        for (Account act : accounts) {
            if (defaultAccount.equals(act.name) && defaultAccountType.equals(act.type)) {
                TaggedEntry result = new TaggedEntry(defaultAccount, defaultAccountType);
                return result;
            }
        }
        return null;
    }

    // Picks a default account: a contacts account with automatic sync first,
    // then any contacts account, then the first account on the device.
    private TaggedEntry getStartTime() {
        TaggedEntry result = null;
        // Returns null with no cached accounts, so getSyncAccount can return null too.
        if (accounts == null || accounts.length == 0) {
            return result;
        }
        if (syncAdapterTypes == null || syncAdapterTypes.length == 0) {
            // Outer loop over types: with accounts [com.xiaomi A, com.google B], com.google is
            // checked first and B is returned.
            for (int j = 0; j < preferredAccountTypes.length; ++j) {
                for (Account act : accounts) {
                    if (act != null && act.type != null) {
                        if (act.type.equals(preferredAccountTypes[j])) {
                            result = new TaggedEntry(act.name, act.type);
                            return result;
                        }
                    }
                }
            }
            result = new TaggedEntry(accounts[0].name, accounts[0].type);
            return result;
        }

        // Remembers the first account whose type has a contacts sync adapter, whether or not
        // automatic sync is on for it.
        Account disabled = null;
        for (Account act : accounts) {
            for (SyncAdapterType st : syncAdapterTypes) {
                if (st.authority.equals("com.android.contacts")) {
                    if (st.accountType.equals(act.type)) {
                        if (disabled == null) {
                            disabled = act;
                        }
                        // Account order decides: the first contacts-capable account with automatic
                        // sync enabled wins.
                        if (ContentResolver.getSyncAutomatically(act, "com.android.contacts")) {
                            result = new TaggedEntry(act.name, act.type);
                            return result;
                        }
                    }
                }
            }
        }

        if (disabled != null) {
            result = new TaggedEntry(disabled.name, disabled.type);
            return result;
        }


        // No account has a contacts sync adapter, so the first cached account is used.
        result = new TaggedEntry(accounts[0].name, accounts[0].type);
        return result;
    }

    /**
     * Null types are never excluded.
     */
    private boolean isExcludedType(String type) {
        boolean excluded = false;
        if (type != null) {
            for (String item : excludedAccountTypes) {
                if (item.equals(type)) {
                    excluded = true;
                    break;
                }
            }
        }
        return excluded;
    }


}
