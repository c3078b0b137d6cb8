// Stand-in for the gallery photo-backup SDK's AccountManager (no registry serves it): the SDK's
// link to its host app. Whether the user is logged in comes from the app's own account; the
// application context, a main-thread handler and the SDK's settings (kept in SharedPreferences)
// are handed out for real. startTransfer and stopTransfer start and stop the tree's TransmitService
// (the SDK's upload queue). The SDK's server, which grants the account's rights, and its login
// screen are not available here: no right is granted, login does nothing, and the host registers
// no tips callback.
package com.tencent.gallerymanager.gtssdk.internal.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.TransmitService;

import java.util.EnumSet;

import account.AccountApiProvider;
import app.AppContext;

public final class AccountManager {

    /** Rights of the logged-in account. */
    public interface AccountInfo {
        boolean hasFeature(FeatureType feature);
    }

    /** The host's account service: rights checks and the login flow. */
    public interface AccountService {
        boolean isAllowed(FeatureType feature);

        void login();
    }

    public interface LoginState {
        boolean isLoggedIn();
    }

    public interface SettingsProvider {
        /** The SDK's settings, or null when there is no context to keep them in yet. */
        Settings getSettings();
    }

    public interface Settings {
        boolean getBoolean(String key, boolean defValue);

        void putBoolean(String key, boolean value);
    }

    /** Host action for tips whose action type hands the tap to the host. */
    public interface TipsCallback {
        void onTipsAction();
    }

    private static final String SETTINGS_NAME = "gtssdk_settings";

    private static volatile AccountManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Rights granted by the SDK's server; that server is not available, so none. */
    private final EnumSet<FeatureType> grantedFeatures = EnumSet.noneOf(FeatureType.class);

    private final AccountInfo accountInfo = new AccountInfo() {
        @Override
        public boolean hasFeature(FeatureType feature) {
            return feature != null && grantedFeatures.contains(feature);
        }
    };

    private final AccountService accountService = new AccountService() {
        @Override
        public boolean isAllowed(FeatureType feature) {
            AccountInfo info = getAccountInfo();
            return info != null && info.hasFeature(feature);
        }

        @Override
        public void login() {
            // The SDK's login screen is not available in this build.
        }
    };

    private final LoginState loginState = new LoginState() {
        @Override
        public boolean isLoggedIn() {
            return isLogin();
        }
    };

    private final SettingsProvider settingsProvider = new SettingsProvider() {
        @Override
        public Settings getSettings() {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            final SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            return new Settings() {
                @Override
                public boolean getBoolean(String key, boolean defValue) {
                    return prefs.getBoolean(key, defValue);
                }

                @Override
                public void putBoolean(String key, boolean value) {
                    prefs.edit().putBoolean(key, value).apply();
                }
            };
        }
    };

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /** Whether the host app's user is logged in. */
    public boolean isLogin() {
        return AccountApiProvider.getAccount().isLogined();
    }

    /** Rights of the logged-in account, or null when nobody is logged in. */
    public AccountInfo getAccountInfo() {
        return isLogin() ? accountInfo : null;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public LoginState getLoginState() {
        return loginState;
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    /** The host's tips callback; the host registers none. */
    public TipsCallback getTipsCallback() {
        return null;
    }

    /** The application context, or null before the app has set it. */
    public Context getContext() {
        Context context = AppContext.context;
        return context == null ? null : context.getApplicationContext();
    }

    /** A handler on the main thread. */
    public Handler getHandler() {
        return handler;
    }

    /** Starts the SDK's transfer queue (its service). */
    public void startTransfer() {
        TransmitService.startTransmit(getContext());
    }

    /** Stops the SDK's transfer queue (its service). */
    public void stopTransfer() {
        Context context = getContext();
        if (context != null) {
            context.stopService(new Intent(context, TransmitService.class));
        }
    }
}
