package com.tencent.qqpim.apps.syncaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * The app's account in the system account list (Settings > Accounts), of the type named by the
 * package, under which the system may sync the contacts. The type needs the app's account
 * authenticator; on a build without one nothing is added.
 */
public class SyncAccountHelper {

    private static final String TAG = "SyncAccountHelper";

    /**
     * Adds the account once (an existing one is kept) and lets the system sync contacts under it.
     * Failures (no authenticator for the type, a refused call) are logged, never thrown.
     */
    public static void addSyncAccount(Context context) {
        if (context == null) {
            return;
        }
        try {
            String accountType = context.getPackageName();
            AccountManager accountManager = AccountManager.get(context);
            if (!hasAuthenticator(accountManager, accountType)) {
                FileLog.logInfo(TAG, "addSyncAccount no authenticator for " + accountType);
                return;
            }
            if (accountManager.getAccountsByType(accountType).length > 0) {
                return;
            }
            String accountName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            Account account = new Account(accountName, accountType);
            if (accountManager.addAccountExplicitly(account, null, null)) {
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                FileLog.logInfo(TAG, "addSyncAccount added " + accountName);
            }
        } catch (Throwable e) {
            FileLog.logError(TAG, "addSyncAccount " + e.toString());
        }
    }

    private static boolean hasAuthenticator(AccountManager accountManager, String accountType) {
        for (AuthenticatorDescription description : accountManager.getAuthenticatorTypes()) {
            if (accountType.equals(description.type)) {
                return true;
            }
        }
        return false;
    }
}
