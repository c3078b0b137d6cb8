/*
 * Holds only a log tag built from this class's simple name.
 */
package vip;

public class PrivilegeConstants {

    public static final String logTag = "VIP-" + PrivilegeConstants.class.getSimpleName();

}
