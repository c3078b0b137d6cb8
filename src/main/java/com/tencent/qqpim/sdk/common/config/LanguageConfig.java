package com.tencent.qqpim.sdk.common.config;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.tencent.qqpim.sdk.utils.net.LocaleUtil;

import java.util.Locale;

import app.AppContext;

/**
 * Shows the app in the language the user picked in the language setting: -1 follows the phone,
 * 0 is simplified Chinese, 1 is English (the entries of R.array.language, less one).
 */
public class LanguageConfig {

    public static void setLanguage(int languageId) {
        Locale locale;
        switch (languageId) {
            case 0:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                locale = Locale.ENGLISH;
                break;
            default:
                locale = LocaleUtil.getSystemLocale();
                break;
        }
        Resources res = AppContext.context.getResources();
        Configuration configuration = res.getConfiguration();
        configuration.locale = locale;
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }
}
