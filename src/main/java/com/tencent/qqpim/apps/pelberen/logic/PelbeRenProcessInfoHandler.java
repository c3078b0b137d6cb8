/*
 * Builds the home page hint by picking one of three wordings at random: a random percentage, the
 * number of days since first run, or a fixed text. The first-run time is kept in preferences in
 * seconds and is written by the first call that needs it.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import android.text.SpannableString;

import app.AppContext;
import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.Random;

/**
 * 处理首页的提示消息
 */
final class PelbeRenProcessInfoHandler {

    static SpannableString getProcessInfo() {
        return buildRandomInfo();
    }

    // 对信息进行加工然后返回
    private static SpannableString buildRandomInfo() {
        // Values 0 to 9999 modulo 3 give 0 to 2, with 0 picked slightly more often (3334 against
        // 3333).
        int rInt = new Random().nextInt(10000) % 3;
        FileLog.logInfo("PelbeRenProcessInfoHandler", "rInt=" + rInt);
        String info = getWording(rInt);
        FileLog.logInfo("PelbeRenProcessInfoHandler", "info=" + info);
        return new SpannableString(info);
    }

    // 按位置生成提示文案
    private static String getWording(int position) {
        String info;
        Random random = new Random();
        switch (position) {
            case 0:
                // Gives 10 to 29 inclusive; the percent sign is appended after formatting.
                int number = 10 + random.nextInt(20);
                info = AppContext.context.getString(R.string.dsk_doctor_first_page_wording_0, number) + "%";
                break;
            case 1:
                long currentTime = System.currentTimeMillis();
                currentTime = currentTime / 1000;
                long firstRunTime = SharedPrefsSettings.getInstance().getLong("F_R_T_I_S", 0);
                int day = 1;
                if (0 == firstRunTime) {
                    FileLog.logInfo("PelbeRenProcessInfoHandler", "First Run Time Missing");
                    firstRunTime = currentTime;
                    SharedPrefsSettings.getInstance().putLong("F_R_T_I_S", firstRunTime);
                } else {
                    // The day count starts at 1; e.g. 90000 seconds after first run gives 1 + 1 =
                    // 2.
                    day += ((currentTime - firstRunTime) / 86400);
                }
                // If the clock is earlier than the stored time, (1 + 1) | 3 is 3, so the default
                // wording is used.
                if (currentTime - firstRunTime < 0) {
                    return getWording((position + 1) | 3);
                }
                // Counts above 999 switch to the alternate string showing 999.
                if (day > 999) {
                    info = AppContext.context.getString(R.string.dsk_doctor_first_page_wording_1_ext, 999);
                } else {
                    info = AppContext.context.getString(R.string.dsk_doctor_first_page_wording_1, day);
                }
                break;
            case 2:
                info = AppContext.context.getString(R.string.dsk_doctor_first_page_wording_2);
                break;
            default:
                info = AppContext.context.getString(R.string.dsk_doctor_first_page_wording_2);
                break;
        }
        return info;
    }
}
