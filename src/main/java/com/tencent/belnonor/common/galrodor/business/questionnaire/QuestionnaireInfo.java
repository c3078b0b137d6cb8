/*
 * Holds a questionnaire's validity window and three text parts. load rebuilds one from the joined
 * string saved by GalroDorQuestionnaireObsv.parse, and isValid tells whether it applies at the
 * current time.
 */
package com.tencent.belnonor.common.galrodor.business.questionnaire;

import android.text.TextUtils;

import prefs.SharedPrefsSettings;

/**
 * 问卷信息
 */
public class QuestionnaireInfo {

    /**
     * Shared by the writer in GalroDorQuestionnaireObsv and by load. String.split takes it as a
     * regex, and "@@@" has no special characters.
     */
    public static String separator = "@@@";

    /**
     * 开始有效时间
     */
    public long startTime;

    /**
     * 失效时间
     */
    public long endTime;

    //D部分
    public String partD;

    //E部分
    public String partE;

    //F部分
    public String partF;

    /**
     * Package-private, so only classes in this package create instances.
     */
    QuestionnaireInfo() {

    }

    /**
     * 是否有效
     *
     * @return true：有效
     */
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        // The window is in seconds, with an inclusive start and an exclusive end: with start 100
        // and end 200, now 200 is already invalid.
        if (now >= startTime && now < endTime
                && !TextUtils.isEmpty(partD) && !TextUtils.isEmpty(partE)
                && !TextUtils.isEmpty(partF)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载问卷，无论有效或失效
     */
    public static QuestionnaireInfo load() {
        String data = SharedPrefsSettings.getInstance().getString("K_C_C_Q_P", "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // split drops trailing empty strings, so "100@@@200@@@a@@@b@@@" yields four items;
            // reading items[4] then throws and load returns null.
            String[] items = data.split(separator);
            QuestionnaireInfo questionnaire = new QuestionnaireInfo();
            questionnaire.startTime = Long.parseLong(items[0]);
            questionnaire.endTime = Long.parseLong(items[1]);
            questionnaire.partD = items[2];
            questionnaire.partE = items[3];
            questionnaire.partF = items[4];
            return questionnaire;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
