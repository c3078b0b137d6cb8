/*
 * Maps a numeric login type to a new provider instance: 2 gives phone login, 3 WeChat and 4 QQ,
 * and any other value throws IllegalArgumentException.
 */
package login.provider;

public class LoginProviderFactory {

    public static LoginProvider create (int type) {

        switch (type) {
            case 2:
                return new MobileLoginProvider();
            case 4:
                return new QqLoginProvider();
            case 3:
                return new WeChatLoginProvider();
            default:
                throw new IllegalArgumentException("You will get nothing in " + LoginProviderFactory.class.getSimpleName() + " with type " + type);
        }
    }
}
