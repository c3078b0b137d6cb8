/*
 * Supplies CoreInitializer with its collaborators: a thread runner, a request sender, a preference
 * store, a database, a result listener, a GoldApi, a notifier and a toggle. Each is built once per
 * GoldModules and returned unchanged by its getter, so each init call in GoldManager gets a fresh
 * set. The constructor's mode only decides which GoldApi is used. Preferences live in the private
 * SharedPreferences file gold_sdk.
 */
package belvinix;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;
import app.gold.api.GoldApi;
import app.pref.DatabaseProvider;
import app.pref.EventNotifier;
import app.pref.PreferenceStore;
import app.pref.ResultListener;
import app.pref.ThreadRunner;
import app.pref.Toggle;
import gold.core.CoreInitializer;
import sdk.bridge.CachedAccountProvider;
import sdk.bridge.DbGateway;
import sdk.bridge.DebugFlagProvider;
import sdk.bridge.HandlerThreadProvider;
import sdk.bridge.JceRequestSender;
import sdk.bridge.LoginHandler;
import sdk.bridge.ReportSender;
import sdk.bridge.ToastPresenter;

public class GoldModules implements CoreInitializer.ModuleProvider {

    private app.gold.jce.JceRequestSender taskSource = new JceRequestSender();

    private ThreadRunner userSource = new HandlerThreadProvider();

    /**
     * Read at construction, so AppContext.context must be set before any GoldManager init method
     * runs.
     */
    private SharedPreferences prefs = AppContext.context.getSharedPreferences("gold_sdk", Context.MODE_PRIVATE);

    /**
     * One editor is shared by every put method; each put stages one value and commits at once.
     */
    private SharedPreferences.Editor editor = prefs.edit();

    /**
     * The single-argument getters default to null for strings and 0 for numbers; the others take
     * the caller's default.
     */
    private PreferenceStore storage = new PreferenceStore() {

        @Override
        public String getString(String key) {
            return prefs.getString(key, null);
        }

        @Override
        public int getStoredInt(String key) {
            return prefs.getInt(key, 0);
        }

        @Override
        public long getStoredLong(String key) {
            return prefs.getLong(key, 0L);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        @Override
        public long getLong(String key, long defVlue) {
            return prefs.getLong(key, defVlue);
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        @Override
        public boolean hasKey(String key) {
            return prefs.contains(key);
        }

        @Override
        public boolean putString(String key, String value) {
            editor.putString(key, value);
            // commit writes synchronously and returns false if the write failed, so the store can
            // pass the outcome back to its caller.
            return editor.commit();
        }

        @Override
        public boolean putInt(String key, int defaultValue) {
            editor.putInt(key, defaultValue);
            return editor.commit();
        }

        @Override
        public boolean putLong(String key, long defVlue) {
            editor.putLong(key, defVlue);
            return editor.commit();
        }

        @Override
        public boolean putBoolean(String key, boolean defVlue) {
            editor.putBoolean(key, defVlue);
            return editor.commit();
        }
    };

    private DatabaseProvider configSource = new DbGateway();

    private ResultListener accountSource = new ReportSender();

    private GoldApi requestSender;

    private EventNotifier statsSource;

    private Toggle logSource;

    /**
     * Mode 3 selects CachedAccountProvider; 1, 2 and any other value select LoginHandler. The
     * notifier and toggle do not depend on the mode.
     */
    GoldModules(int i) {
        if (i !=3) {
            requestSender = new LoginHandler();
        } else {

            requestSender = new CachedAccountProvider();
        }

        statsSource = new ToastPresenter();

        logSource = new DebugFlagProvider();
    }

    @Override
    public ThreadRunner getThreadRunner() {
        return userSource;
    }

    @Override
    public app.gold.jce.JceRequestSender getRuleSource() {
        return taskSource;
    }

    @Override
    public PreferenceStore getPreferences() {
        return storage;
    }

    @Override
    public DatabaseProvider getDatabase() {
        return configSource;
    }

    @Override
    public ResultListener getResultListener() {
        return accountSource;
    }

    @Override
    public GoldApi getRuleProvider() {
        return requestSender;
    }

    @Override
    public EventNotifier getNotifier() {
        return statsSource;
    }

    @Override
    public Toggle getToggle() {
        return logSource;
    }
}
