/*
 * Gathers phone and device facts as independent static helpers: SIM state from TelephonyManager,
 * whether a package is installed, whether system properties are set via the getprop shell command,
 * the line-1 number with its country code stripped, and the manufacturer. It also picks a font
 * scale from uiMode bits and writes the updated configuration back into Resources. Failures are
 * caught and logged or printed, and callers get a fallback value instead of an exception.
 */
package com.tencent.belnonor.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.AppContext;
import app.util5.PhoneNumberNormalizer;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class PhoneUtil {

    private static String ITELEPHONY_CLASS_NAME = "[com.android.internal.telephony.ITelephony]";
    private static String ITELEPHONY_REGISTRY_CLASS_NAME = "[com.android.internal.telephony.ITelephonyRegistry]";

    private static Boolean cachedFlag = null;

    /**
     * @param ctx
     * @return true unless the SIM state is absent
     */
    public static boolean isSimAbsent(Context ctx) {
        // Compares only against SIM_STATE_ABSENT, so the UNKNOWN returned for a null context or
        // missing service also yields true.
        return (getSimState(ctx) != TelephonyManager.SIM_STATE_ABSENT);
    }

    public static int getSimState(Context ctx) {
        // Both a null context and a missing telephony service map to SIM_STATE_UNKNOWN rather than
        // throwing.
        if (ctx == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        int r = tm.getSimState();
        FileLog.logVerbose("PhoneInfoUtil", "getSimState=" + r);
        return r;
    }

    private static String emptyString = "";

    public static boolean isPackageInstalled(Context ctx) {
        PackageInfo pi = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            // A missing package raises NameNotFoundException, which is printed and leaves pi null,
            // so the method returns false.
            pi = pm.getPackageInfo(emptyString, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs getprop for each property name and reports whether any of them has a value.
     * Any error ends the check with false.
     * 
     * @return
     */
    public static boolean hasSystemProperty() {
        String[] propertyNames = {emptyString, emptyString};
        Process pro = null;
        BufferedReader in = null;
        try {
            for (int i = 0; i < propertyNames.length; i++) {
                // Each property spawns its own process; the first output line is the property's
                // value, and a non-empty line ends the scan with true.
                pro = Runtime.getRuntime().exec("getprop " + propertyNames[i]);
                in = new BufferedReader(new InputStreamReader(pro.getInputStream(), "UTF-8"));
                String line = in.readLine();
                FileLog.logDebug("PhoneInfoUtil", "" + line);
                if (!TextUtils.isEmpty(line)) {
                    return true;
                }
                // Closing here before the next iteration leaves only the latest reader and process
                // for the finally block to handle.
                in.close();
                pro.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            // exitValue throws while the process is still running, and only then is destroy
            // called, so an early return still cleans up the last process.
            if (pro != null) {
                try {
                    pro.exitValue();
                } catch (Exception e) {
                    try {
                        pro.destroy();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Resources.updateConfiguration(Configuration, DisplayMetrics) is used from API 8 on.
     * 
     * @param res
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void applyFontScale(Resources res) {
        Configuration configuration = res.getConfiguration();
        // Only the low four bits of uiMode select a scale; for example uiMode 0x1D masks to 13 and
        // gives fontScale 1.15, while any masked value from 0 to 10 falls to 1.0.
        switch ((configuration.uiMode & 0xf)) {
            case 11:
                configuration.fontScale = 1.40f;
                break;
            case 12:
                configuration.fontScale = 0.86f;
                break;
            case 13:
                configuration.fontScale = 1.15f;
                break;
            case 14:
                configuration.fontScale = 1.32f;
                break;
            case 15:
                configuration.fontScale = 1.40f;
                break;
            default:
                configuration.fontScale = 1.0f;
                break;
        }
        // Writes the edited configuration back with the current display metrics so the new
        // fontScale applies to later resource lookups.
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }
    public static String getLine1Number2() {
        String simPhoneNumber = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception is printed; the result is then null, or the raw number if only
            // stripCountryCode failed.
            simPhoneNumber = tm.getLine1Number();
            simPhoneNumber = PhoneNumberNormalizer.stripCountryCode(simPhoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simPhoneNumber;
    }
    public static String getManufacturer() {
        String ret = "";
        try {
            ret = android.os.Build.MANUFACTURER;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return ret;
    }

}
