/*
 * Fetches the news scan entry settings from the server on a background thread, saves them to
 * shared preferences and reads them back. fetchAndSaveNewsScan only refreshes the stored values.
 * fetchScanInfo answers from storage when the entry is already enabled; otherwise it fetches,
 * stores and returns the server's copy, and falls back to the stored copy on failure. Both fetch
 * paths fill an empty hint with a default string resource and store the label after substituting
 * the jump URL into it. loadScanInfo and readScanInfo read the same five keys, with empty or false
 * defaults.
 */
package app.news;

import android.text.TextUtils;

import java.util.IllegalFormatException;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsFlagInfo;
import com.tencent.belnonor.apps.news.protocol.NewsDetailLoader;

import executor.BackgroundExecutor;
import app.AppContext;
import app.news.request.TabInfoClient;
import prefs.SharedPrefsSettings;

public class NewsScanManager {

    public static void fetchAndSaveNewsScan() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TabInfoClient client = new TabInfoClient();
                client.loadNewsDetail(new NewsDetailLoader.NewsDetailCallback() {
                    @Override
                    public void onSuccess(NewsFlagInfo flagInfo) {
                        SharedPrefsSettings.getInstance().putBoolean("N_E_W_S_C_A_N_S_H_O_W_E_N_T_R_Y", flagInfo.enabled);
                        if (TextUtils.isEmpty(flagInfo.hint)) {
                            flagInfo.hint = AppContext.context.getString(R.string.default_desc_for_machine);
                        }
                        SharedPrefsSettings.getInstance().putString("N_E_W_S_C_A_N_S_H_O_W_D_E_S_C", flagInfo.hint);
                        SharedPrefsSettings.getInstance().putString("N_E_W_S_C_A_N_S_H_O_W_I_C_O_N", flagInfo.iconUrl);
                        SharedPrefsSettings.getInstance().putString("N_E_W_S_C_A_N_S_H_O_W_M_O_D_E_L", flagInfo.jumpUrl);
                        // The label is used as a format string with the jump URL as its argument;
                        // see formatLabel.
                        SharedPrefsSettings.getInstance().putString("N_E_W_S_C_A_N_S_H_O_W_N_A_M_E", formatLabel(flagInfo.label, flagInfo.jumpUrl));
                    }

                    // A failed fetch leaves the previously stored values untouched.
                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
    }

    /**
     * Null becomes empty, and a label with a bad format specifier is returned unchanged. Example:
     * label "Open %s" with arg "x" gives "Open x".
     */
    private static String formatLabel(String label, String arg) {
        if (label == null) {
            return "";
        }
        try {
            return String.format(label, arg);
        } catch (IllegalFormatException e) {
            return label;
        }
    }

    public static NewsFlagInfo loadScanInfo() {
        NewsFlagInfo info = new NewsFlagInfo();
        info.enabled = SharedPrefsSettings.getInstance().getBoolean("N_E_W_S_C_A_N_S_H_O_W_E_N_T_R_Y", false);
        info.label = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_N_A_M_E", "");
        info.hint = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_D_E_S_C", "");
        info.iconUrl = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_I_C_O_N", "");
        info.jumpUrl = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_M_O_D_E_L", "");
        return info;
    }

    /**
     * Same reads as loadScanInfo, as an instance method used by fetchScanInfo.
     */
    private NewsFlagInfo readScanInfo() {
        NewsFlagInfo info = new NewsFlagInfo();
        info.enabled = SharedPrefsSettings.getInstance().getBoolean("N_E_W_S_C_A_N_S_H_O_W_E_N_T_R_Y", false);
        info.label = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_N_A_M_E", "");
        info.hint = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_D_E_S_C", "");
        info.iconUrl = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_I_C_O_N", "");
        info.jumpUrl = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_M_O_D_E_L", "");
        return info;
    }

    public void fetchScanInfo(final ScanInfoCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final NewsFlagInfo info = readScanInfo();
                // Once the entry is stored as enabled, this path never refetches; only a disabled
                // entry triggers a network load.
                if (info.enabled) {
                    // Invoked on the background executor thread.
                    if (null != callback) {
                        callback.onScanInfo(info);
                    }
                } else {
                    TabInfoClient client = new TabInfoClient();
                    client.loadNewsDetail(new NewsDetailLoader.NewsDetailCallback() {
                        @Override
                        public void onSuccess(NewsFlagInfo flagInfo) {
                            SharedPrefsSettings.getInstance().putBoolean("N_E_W_S_C_A_N_S_H_O_W_E_N_T_R_Y", flagInfo.enabled);
                            SharedPrefsSettings.getInstance().putString("N_E_W_S_C_A_N_S_H_O_W_I_C_O_N", flagInfo.iconUrl);
                            SharedPrefsSettings.getInstance().putString("N_E_W_S_C_A_N_S_H_O_W_M_O_D_E_L", flagInfo.jumpUrl);
                            if (!TextUtils.isEmpty(flagInfo.label)) {
                                // Formats directly rather than through formatLabel, so a null or
                                // empty label is stored as it is.
                                flagInfo.label = String.format(flagInfo.label, flagInfo.jumpUrl);
                            }
                            SharedPrefsSettings.getInstance().putString("N_E_W_S_C_A_N_S_H_O_W_N_A_M_E", flagInfo.label);
                            if (TextUtils.isEmpty(flagInfo.hint)) {
                                flagInfo.hint = AppContext.context.getString(R.string.default_desc_for_machine);
                            }
                            SharedPrefsSettings.getInstance().putString("N_E_W_S_C_A_N_S_H_O_W_D_E_S_C", flagInfo.hint);
                            if (null != callback) {
                                callback.onScanInfo(flagInfo);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (null != callback) {
                                // On failure the callback still gets the stored values, read again
                                // from preferences.
                                callback.onScanInfo(readScanInfo());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives either the stored or the freshly fetched scan info from fetchScanInfo.
     */
    public interface ScanInfoCallback {
        void onScanInfo(NewsFlagInfo info);
    }
}
