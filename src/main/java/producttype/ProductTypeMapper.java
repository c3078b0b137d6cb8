package producttype;

/**
 * Maps the app's account type to the account type the VIP pay flow works with.
 * <p>
 * The app's account service (app.bridge.AccountServiceImpl) puts a type 10 account in the local
 * slot of MainAccountInfo and a type 7 account in the cloud slot; the VIP auth check
 * (vip.AccountAuthHelper) reads the local slot for type 1 and the cloud slot for type 2. Any other
 * account (type 2, or no login) has neither slot and maps to 3, the type with no concrete account
 * chosen.
 */
public class ProductTypeMapper {

    /**
     * Pay account type of a local-slot account (the app's type 10).
     */
    public static final int TYPE_LOCAL = 1;

    /**
     * Pay account type of a cloud-slot account (the app's type 7).
     */
    public static final int TYPE_CLOUD = 2;

    /**
     * No concrete pay account type.
     */
    public static final int TYPE_NONE = 3;

    /**
     * @param accountType the app's account type (AccountInfoApi.getAccountType())
     * @return the pay account type
     */
    public static int toProductType(int accountType) {
        switch (accountType) {
            case 10:
                return TYPE_LOCAL;
            case 7:
                return TYPE_CLOUD;
            default:
                return TYPE_NONE;
        }
    }
}
