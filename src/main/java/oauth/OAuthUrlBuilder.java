/*
 * Builds the authorization URL for a WX or QQ account from an AuthInfo, using the test or release
 * client id and redirect according to the debug flag.
 */
package oauth;

import com.tencent.wscl.wslib.platform.FileLog;

import docs.AuthInfo;

import java.io.IOException;
import java.net.URLEncoder;

public class OAuthUrlBuilder {
    static {
        // Runs once when the class loads and turns on logcat output for FileLog.
        FileLog.setLogcatEnabled(true);
    }


    /**
     * @param debug true 时使用测试环境的 client_id 和回调地址
     */
    public static String buildOAuthUrl(AuthInfo authInfo, boolean debug) throws IOException {
        String openId = authInfo.openId;
        String accessToken = authInfo.accessToken;
        String devRedirectUri = "https://redirect-test.example?unionid=" + authInfo.unionId;
        String releaseRedirectUri = "https://redirect.example?unionid=" + authInfo.unionId;
        String ILLICENS = "TEST_CLIENT_ID_PLACEHOLDER";
        String appId = authInfo.appId;
        String platform = "";
        if (authInfo.platform == AuthInfo.Platform2.WX) {
            platform = "wx";
        } else if (authInfo.platform == AuthInfo.Platform2.QQ) {
            platform = "qq";
        } else {
            // Any other platform, including null, gives null; DocAuthorizer.authorize treats that
            // as unsupported and stops.
            return null;
        }
        FileLog.logInfo("TencentDocAuthProtocol", "isDebug:" + debug);
        // Only the redirect URI, which carries the union id, goes through URLEncoder; the app id,
        // open id and token are appended unchanged. The declared IOException comes from the
        // encoding-name check in URLEncoder.encode.
        String authUrl = "https://docs.qq.com/oauth/v2/inner/" + platform + "/authorize?client_id=" +
                (debug ? ILLICENS : "CLIENT_ID_PLACEHOLDER") + "&redirect_uri=" + URLEncoder.encode((debug ? devRedirectUri : releaseRedirectUri), "UTF-8") + "&response_type=code" +
                "&scope=all&state=STATE&appid_3rd=" + appId + "&openid_3rd=" + openId + "&accesstoken_3rd=" + accessToken;
        FileLog.logInfo(OAuthUrlBuilder.class.getSimpleName(), "openid_3rd:" + openId);

        return authUrl;
    }
}
