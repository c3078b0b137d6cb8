/*
 * Singleton that reports push quality events to EventLogger under the pushdynamanu name. Event
 * keys are suffixed with the device brand, reduced to a fixed list or other. Each report method
 * first checks isMonitorEnabled, so events are dropped while the error reporter's flag is off or
 * no EventLogger is registered.
 */
package app.push.dynamic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.push.CalendarUtil;
import bratetec.AppContextHolder;
import com.tencent.wscl.wslib.platform.Logger;
import services.EventLogger;
import service.ServiceLocator;

public class PushQualityMonitor
{
    private String name = "pushdynamanu";
    /**
     * Entries are lowercase and matched exactly against the lowercased Build.BRAND.
     */
    private String[] brands = { "vivo", "oppo", "huawei", "honor", "xiaomi", "redmi", "samsung", "oneplus", "realme" };

    public static PushQualityMonitor getInstance() {
        return QualityMonitorHolder.instance;
    }

    /**
     * A brand that lowercases to a listed entry keeps that entry; any other brand is reported as
     * other.
     */
    private String getBrand() {
        String brand = Build.BRAND.toLowerCase();
        if (!isSupportedBrand(brand)) {
            return "other";
        } else {
            return brand;
        }
    }

    /**
     * Checked on every report, so a change in the reporter's flag applies to the next event.
     */
    private boolean isMonitorEnabled() {
        return PushDynaManuMgr.getInstance().isPushEnabled() && ServiceLocator.get(EventLogger.class) != null;
    }

    private boolean isSupportedBrand(String brand) {
        for (String name: brands) {
            if (TextUtils.equals(name, brand)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when a positive init time is stored and CalendarUtil.daysBetween gives 0
     * between it and now. In every other case it stores the current time and returns true, so a
     * second call on the same day returns false.
     */
    private boolean isFirstLaunchToday() {
        Context context = AppContextHolder.context;
        long initTime = ConfigDao.getInitTime(context);
        boolean timeRecorded = initTime > 0;
        if (timeRecorded) {
            timeRecorded = initTime <= 0 || CalendarUtil.daysBetween(System.currentTimeMillis(), initTime) == 0;
        }
        if (!timeRecorded) {
            long time = System.currentTimeMillis();
            ConfigDao.setInitTime(context, time);
        }
        return !timeRecorded;
    }

    /**
     * Runs once, on first getInstance, and reports the component with a fixed name, prefix and
     * version only if monitoring is enabled at that moment.
     */
    private PushQualityMonitor() {

        if (isMonitorEnabled()) {
            String epName = name;
            Logger.i("TMF_PUSH_PushQualityMonitor", "monitorComponent: epName:" + epName + ", proguardPrefix:eppdm, version:1.3.2");
            ServiceLocator.get(EventLogger.class).reportEvent(epName, "eppdm", "1.3.2");
        }
    }

    public void reportPushRegister(long errCode) {
        if (isMonitorEnabled()) {
            String brand = getBrand();
            Logger.i("TMF_PUSH_PushQualityMonitor", "onPushRegister: cid:" + errCode + ", brand:" + brand);
            ServiceLocator.get(EventLogger.class).reportEvent(name, "onPushRegister_" + brand, String.valueOf(errCode));
        }
    }

    public void reportSdkLoad(int resultCode, String networkType) {
        if (isMonitorEnabled()) {
            String brand = getBrand();
            Logger.i("TMF_PUSH_PushQualityMonitor", "onSdkLoad: cid:" + resultCode  + ", networkType:" + networkType + ", brand:" + brand);
            ServiceLocator.get(EventLogger.class).reportEvent(name, "onSdkLoad_" + brand + "_" + networkType, String.valueOf(resultCode));
        }
    }

    public void reportInit(boolean isInitSucceed) {
        if (isMonitorEnabled()) {
            String brand = getBrand();
            // Example: a present module gives 1, or 2 on the first report of the day; a missing
            // one gives -1, or -2.
            int resultCode = isInitSucceed ? 1 : -1;
            if (isFirstLaunchToday()) {
                resultCode = isInitSucceed ? 2 : -2;
            }
            Logger.i("TMF_PUSH_PushQualityMonitor", "onInit: hasDex:" + isInitSucceed + ", brand:" + brand + ", cid:" + resultCode);
            ServiceLocator.get(EventLogger.class).reportEvent(name, "onInit_" + brand, String.valueOf(resultCode));
        }
    }

    public void reportDownload(int resultCode) {
        if (isMonitorEnabled()) {
            String brand = getBrand();
            Logger.i("TMF_PUSH_PushQualityMonitor", "onDownload: cid:" + resultCode + ", brand:" + brand);
            ServiceLocator.get(EventLogger.class).reportEvent(name, "onDownload_" + brand, String.valueOf(resultCode));
        }
    }

    public void reportNtClick(long errCode) {
        if (isMonitorEnabled()) {
            String brand = getBrand();
            Logger.i("TMF_PUSH_PushQualityMonitor", "onNtClick: cid:" + errCode + ", brand:" + brand);
            ServiceLocator.get(EventLogger.class).reportEvent(name, "onNtClick_" + brand, String.valueOf(errCode));
        }
    }

    public void reportClsLoad(String valueKey) {
        // An empty key is skipped. The brand is joined with the SDK level, e.g. other_30, and the
        // event is counted through reportEventCount.
        if (!TextUtils.isEmpty(valueKey) && isMonitorEnabled()) {
            String brand = getBrand();
            String brandVersion = brand + "_" + Build.VERSION.SDK_INT;
            Logger.i("TMF_PUSH_PushQualityMonitor", "onClsLoad: cid:" + valueKey + ", brand:" + brandVersion);
            ServiceLocator.get(EventLogger.class).reportEventCount(name, "onClsLoad_" + brandVersion, valueKey, 2);
        }
    }

    /**
     * Class initialization of the holder creates the single instance on first access.
     */
    private static final class QualityMonitorHolder
    {
        private static final PushQualityMonitor instance = new PushQualityMonitor();
    }
}
