/*
 * Mutable holder of the account fields and platform that OAuthUrlBuilder reads to build an
 * authorization URL.
 */
package docs;

public class AuthInfo {
    public Platform2 platform;
    public String openId;
    public String accessToken;
    public String appId;
    public String unionId;

    public enum Platform2 {
        WX,
        QQ
    }
}
