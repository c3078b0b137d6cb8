package app.splash2;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import app.jump.JumpRequest;

/**
 * The app a splash provider picked to promote after sync init: the app itself, the pictures and
 * texts of its story pages, and where a tap on it jumps. SplashManager keeps the current one and
 * preloads its pictures.
 */
public class AppRecommendInfo {
    /**
     * The promoted package as the provider found it; its package name decides whether it is
     * already installed.
     */
    public LocalAppInfo softInfo;
    /** The promoted app as the recommend views show and download it. */
    public RcmAppInfo appInfo;
    /** Html text shown under the app name. */
    public String description;
    /** Download or web address opened by a tap. */
    public String jumpUrl;
    /** Title of the page a tap opens. */
    public String pageTitle;

    public String storyA;
    public String storyB;
    public String appImage;
    public String wantImage;
    public String productImage;
    public String buttonText;
    public boolean vibrateSwitch;
    public boolean secondPageSwitch;
    /** Pause between two showings. */
    public int cooldown;
    public JumpRequest.JumpType jumpType = JumpRequest.JumpType.DEFAULT;
}
