package app.normeto.model;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

/**
 * One promoted app offered by the server: the package, its pick weight, the pictures and texts of
 * its story pages and how a tap on it jumps (1 app details, 2 web page, 3 scheme, 4 function).
 */
public class NormeToItem {
    public LocalAppInfo softInfo;
    /** Relative chance of being picked among the offered items. */
    public int weight;
    public String storyA;
    public String storyB;
    public String appImage;
    public String wantImage;
    public String productImage;
    public String buttonText;
    public boolean vibrateSwitch;
    public boolean secondPageSwitch;
    public int cooldown;
    public int jumpType;
}
