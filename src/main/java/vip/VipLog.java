/*
 * Defines only a log tag, built from VIP- plus the class's simple name.
 */
package vip;

public class VipLog {
    public final static String TAG = "VIP-" + VipLog.class.getSimpleName();
}
