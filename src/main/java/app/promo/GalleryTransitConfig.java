package app.promo;

import app.config2.ConfigResult;

/**
 * Config 40823 (PromoConfigParser): the gallery transit station promotion: its switches, the share
 * of users it applies to, the local photo count from which it shows, and the texts, icons and
 * download link of its backup and download cards.
 */
public class GalleryTransitConfig extends ConfigResult {
    public boolean switchOn;
    public boolean mainSwitch;
    public boolean guideSwitch;
    public int percent;
    public int localNumThreshold;
    public String apkUrl;
    public String backupTitle;
    public String backupDesc;
    public String backupBtn;
    public String backupIcon;
    public String downloadTitle;
    public String downloadDesc;
    public String downloadBtn;
    public String downloadIcon;
}
