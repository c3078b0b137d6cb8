package sync.result;

import app.config2.ConfigResult;

/**
 * Config 40651 (BannerConfigParser): the skin of the main screen and its banner for a period: the
 * background, button and decoration images, the sync progress gradient colours, the banner's
 * texts and picture, where it jumps, and whether it replaces the game recommend of the sync result.
 */
public class BannerConfig extends ConfigResult {
    public long startTime;
    public long endTime;
    public String mainBgUrl;
    public String btnBgUrl;
    public String btnArrowUrl;
    public String btnDecorationUrl;
    public int syncProcessBgStartColor;
    public int syncProcessBgEndColor;
    public String title;
    public String desc;
    public String picture;
    public String buttonWording;
    public int jumpType;
    public String jumpTo;
    public String jumpParamForNative;
    public String jumpParamForDownload;
    public boolean coverGameRecommend;
}
