/*
 * Holds a log tag built from the prefix "VIPBase-" and this class's simple name.
 */
package vip.account;

public class VipConstants {

    public static final String TAG = "VIPBase-" + VipConstants.class.getSimpleName();

}
