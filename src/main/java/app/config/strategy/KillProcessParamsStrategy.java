/*
 * Stores the keep-alive white and black app lists in shared preferences and rebuilds them from
 * there. execute takes the parsed config. When nothing was parsed, it falls back to a white list
 * decrypted from the bundled whiteapp.dat asset. It writes each list as one string in which every
 * entry is followed by "@@". getConfigData splits those strings back into a fresh
 * KillProcessConfig, so its lists only hold entries once execute has run. getKillProcessParams
 * applies the same parser-then-asset fallback but writes nothing.
 */
package app.config.strategy;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.AppContext;
import app.config.killprocess.KillProcessConfig;
import app.configfile.parse.ConfigParserManager;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

/**
 * 加白、加黑保活策略
 */
public class KillProcessParamsStrategy implements ConfigFileStrategy {

    @Override
    public void execute() {
        FileLog.logInfo("KillProcessParamsConfigFileStrategy", "execConfigFileStrategy()");
        KillProcessConfig killProcessParams = ConfigParserManager.getPhotoConfig();

        // A missing parsed config is replaced by the asset list. loadParamsFromAssets never
        // returns null, so the loops below always have an object to read, though its black list is
        // whatever a new KillProcessConfig starts with.
        if (killProcessParams == null) {
            FileLog.logInfo("KillProcessParamsConfigFileStrategy", "killProcessParams = null");
            // 从 assets 中的 whiteapp.dat 加载默认白名单
            killProcessParams = loadParamsFromAssets();
        }
        {
            StringBuilder sb = new StringBuilder();
            // Every entry gets a trailing "@@", so ["a","b"] is stored as "a@@b@@" and an empty
            // list stores the empty string.
            for (String elem : killProcessParams.whiteApps) {
                sb.append(elem);
                sb.append("@@");
            }
            SharedPrefsSettings.getInstance().putString("w_H_A_P_K_L_P_S_CONFIG_FILE_PARAMS", sb.toString());
        }
        {
            StringBuilder sb = new StringBuilder();
            for (String elem : killProcessParams.blackApps) {
                sb.append(elem);
                sb.append("@@");
            }
            SharedPrefsSettings.getInstance().putString("B_L_A_c_P_K_L_P_S_CONFIG_FILE_PARAMS", sb.toString());
        }
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo("KillProcessParamsConfigFileStrategy", "getGlobalPrams()");

        KillProcessConfig killProcessParams = new KillProcessConfig();
        // Reads back what execute wrote; before any execute the default "" leaves both lists as a
        // new KillProcessConfig creates them.
        String whiteAppsString = SharedPrefsSettings.getInstance().getString("w_H_A_P_K_L_P_S_CONFIG_FILE_PARAMS", "");
        if (!TextUtils.isEmpty(whiteAppsString)) {
            // String.split drops trailing empty strings, so the stored "a@@b@@" yields exactly
            // ["a","b"] with no blank last element.
            String[] whiteApps = whiteAppsString.split("@@");
            if (whiteApps != null && whiteApps.length > 0) {
                for (String app : whiteApps) {
                    killProcessParams.whiteApps.add(app);
                }
            }
        }

        String blackAppsString = SharedPrefsSettings.getInstance().getString("B_L_A_c_P_K_L_P_S_CONFIG_FILE_PARAMS", "");
        if (!TextUtils.isEmpty(blackAppsString)) {
            String[] blackApps = blackAppsString.split("@@");
            if (blackApps != null && blackApps.length > 0) {
                for (String app : blackApps) {
                    killProcessParams.blackApps.add(app);
                }
            }
        }
        return killProcessParams;
    }

    private KillProcessConfig loadParamsFromAssets() {

        KillProcessConfig result = new KillProcessConfig();
        InputStream is = null;

        try {
            is = AppContext.context.getAssets().open("whiteapp.dat");
            // The whole asset is collected in 512-byte chunks first, because decryption works on
            // the complete byte array.
            byte[] buf = new byte[512];
            int cnt = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((cnt = is.read(buf, 0, 512)) != -1) {
                baos.write(buf, 0, cnt);
            }
            byte[] orgCiphertext = baos.toByteArray();
            byte[] orgContext = EncryptTool.decryptBytesWithDefaultKey(orgCiphertext);
            String strWhiteApp = new String(orgContext, "UTF-8");
            // The decrypted text holds one package per CRLF-separated line. Entries are only added
            // after reading, decrypting and decoding have all succeeded, so a failure in any of
            // those steps is caught below and leaves whiteApps unchanged.
            String[] strArray = strWhiteApp.split("\r\n");
            if (strArray != null) {
                for (String elem : strArray) {
                    result.whiteApps.add(elem);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading failed; a close error is only printed.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Same lookup and asset fallback as execute, but without touching preferences, so it does not
     * depend on execute having run.
     */
    public KillProcessConfig getKillProcessParams() {
        KillProcessConfig killProcessParams = ConfigParserManager.getPhotoConfig();

        if (killProcessParams == null) {
            killProcessParams = loadParamsFromAssets();
        }
        return killProcessParams;
    }
}
