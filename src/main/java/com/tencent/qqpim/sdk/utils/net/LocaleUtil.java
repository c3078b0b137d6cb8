package com.tencent.qqpim.sdk.utils.net;

import android.content.res.Resources;

import java.util.Locale;

/**
 * The phone's own language, whatever language the app shows.
 */
public class LocaleUtil {

    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }
}
