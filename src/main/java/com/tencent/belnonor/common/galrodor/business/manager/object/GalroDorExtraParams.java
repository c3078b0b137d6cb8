package com.tencent.belnonor.common.galrodor.business.manager.object;

import java.io.Serializable;

/**
 * Extra parameters stored with a GalroDorConfigEntry. The six numbered params are copied from the
 * command's extra info (GalroDorConverter); the tip fields are split out of a push command's tips
 * text (GalroDorPushObsv). Fields not filled stay null or 0.
 */
public class GalroDorExtraParams implements Serializable {
    public String firstParam;
    public String secondParam;
    public String thirdParam;
    public String fourthParam;
    public String fifthParam;
    public String sixthParam;

    // 推送提示
    public String tipTitle;
    public String tipContent;
    public int tipType;
    public int tipDuration;
    public int tipLevel;
    public int tipFlag;
}
