// Stand-in for oicq.wlogin_sdk.sharemem.WloginSimpleInfo of the QQ login SDK (wtlogin; not served
// by any registry; names as the app uses them): a signed-in user's profile, empty until filled.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {

    /** Gender (first byte: 0 unknown, 1 male, 2 female). */
    public byte[] d = new byte[0];
    /** Nickname. */
    public byte[] e = new byte[0];
    /** Face (avatar) url. */
    public byte[] h = new byte[0];
}
