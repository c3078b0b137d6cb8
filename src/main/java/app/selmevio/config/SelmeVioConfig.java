package app.selmevio.config;

import app.config2.ConfigResult;

/**
 * Config 100013 (SelmeVioConfigParser): the wording and timing of the contact tidy-up prompt, the
 * result wording when software is needed, and the period the config applies in.
 */
public class SelmeVioConfig extends ConfigResult {
    public long startTime;
    public long endTime;
    public int noChangeSyncTimeInterval;
    public String noTidyTips1;
    public String noTidyTips2;
    public int noTidyTipsTimeInterval;
    public String selmeVioBtnWording;
    public int selmeVioStandTime;
    public String selmeVioWording;
    public String successResultWhenNeedSoftware;
}
