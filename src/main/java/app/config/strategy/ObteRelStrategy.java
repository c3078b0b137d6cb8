/*
 * Supplies the software box config, either the parsed config or built-in defaults, and on update
 * forwards it to the accessibility service and re-initializes the notifier.
 */
package app.config.strategy;

import android.content.Intent;
import android.os.Build;

import app.AppContext;
import app.configfile.parse.ConfigParserManager;
import app.obterel.config.ObteRelConfig;
import app.util4.ServiceStarter;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 软件宝盒配置策略
 *
 */
public class ObteRelStrategy implements ConfigFileStrategy {
    private final static String TAG = "u";




    @Override
    public void execute() {
        FileLog.logInfo(TAG, "execConfigFileStrategy()");

        // Both steps run only on API level 16 and above. An error starting the service is printed
        // and swallowed, but the notifier init below lies outside the try.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent service = new Intent(AppContext.context, PermissionAccessibility.class);
                // The custom action distinguishes this start from other intents the service
                // receives.
                service.setAction("ACTION_UPDATE_CONFIG");
                ServiceStarter.startServiceSafely(AppContext.context, service);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            ObterelNotifier.getInstance().init();
        }
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo(TAG, "getObteRelConfigParam()");
        ObteRelConfig obteRelConfigParam = ConfigParserManager.getCleanConfig();
        // A missing parsed config is replaced by fresh defaults on every call; nothing is cached.
        if (obteRelConfigParam == null) {
            FileLog.logInfo(TAG, "obteRelConfigParam = null");
            obteRelConfigParam = createDefaultParam();
        }
        return obteRelConfigParam;
    }

    /**
     * Same lookup and fallback as getConfigData, typed as ObteRelConfig so callers need no cast.
     */
    public ObteRelConfig getObteRelConfigParam2() {
        FileLog.logInfo(TAG, "getObteRelConfigParam()");
        ObteRelConfig obteRelConfigParam = ConfigParserManager.getCleanConfig();
        if (obteRelConfigParam == null) {
            FileLog.logInfo(TAG, "obteRelConfigParam = null");
            obteRelConfigParam = createDefaultParam();
        }
        return obteRelConfigParam;
    }

    /**
     * Start, end and icon times default to zero. Intervals are in milliseconds, for example 15 ×
     * 86,400,000 = 1,296,000,000 and 14 × 86,400,000 = 1,209,600,000.
     */
    private ObteRelConfig createDefaultParam() {
        ObteRelConfig param = new ObteRelConfig();
        param.startTime = 0;
        param.endTime = 0;
        // 15 天
        param.rootTipsTimeInterval = 1296000000L;

        param.softUpdateTabVisible = false;

        param.notifyBarTipsOpen = false;
        // 14 天
        param.notifyBarTipsTimeInterval = 1209600000L;
        param.isHideBanner = false;
        param.justHideMiuiBanner = true;

        param.obterelIcon = "";
        param.obterelIconStartTime = 0;
        param.obterelIconEndTime = 0;
        param.closeAccessibility = false;
        // Counted in days, unlike the millisecond intervals above.
        param.preDownloadApkStayDays = 10;
        param.clickIgnoreAndGoToRecommendSoft = true;
        param.clickRecoverSoftAndGoToRecommendSoft = false;
        param.enterAppInstallAndDownloadImmediately=true;
        return param;
    }
}
