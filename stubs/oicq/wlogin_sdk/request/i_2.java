// Stand-in for oicq.wlogin_sdk.request.i_2 of the QQ login SDK (wtlogin helper; not served by any
// registry; names as the app uses them). QQ is not installed and nobody is signed in: no sign-in
// request is sent (the calls return an error code other than -1001, "pending"), no ticket or
// stored profile exists, and the listener is never called.
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class i_2 {

    /** Returned when a request is not sent. */
    private static final int E_NOT_SENT = -1;

    private ab_2 listener;
    private int imageType;

    public i_2(Context context) {
    }

    /** Sets the listener of sign-in results. */
    public void a(ab_2 listener) {
        this.listener = listener;
    }

    /** Sets the picture (captcha) type. */
    public void a(int imageType) {
        this.imageType = imageType;
    }

    /** The stored ticket of the given type for the account; null, as none is stored. */
    public Ticket a(String account, long appId, int type) {
        return null;
    }

    /** Password sign-in: not sent. */
    public int a(String account, long appId, long subAppId, int sigMap, String password, WUserSigInfo sigInfo) {
        return E_NOT_SENT;
    }

    /** Quick sign-in through the QQ app: QQ is not installed, so not started. */
    public int a(Activity activity, long appId, long subAppId, String appVersion, b_2 config) {
        return E_NOT_SENT;
    }

    /** Reads the QQ app's result intent of a quick sign-in: none comes, so nothing is read. */
    public int a(b_2 config, Intent data) {
        return E_NOT_SENT;
    }

    /** The picture (captcha) data for the account; null, as there is none. */
    public byte[] a(String account) {
        return null;
    }

    /** The picture (captcha) prompt for the account; null, as there is none. */
    public String b(String account) {
        return null;
    }

    /** Fills the stored profile of the account; false, as none is stored. */
    public boolean a(String account, WloginSimpleInfo info) {
        return false;
    }

    /** Asks for tickets with the stored sign-in of the account: none is stored, so not sent. */
    public int a(String account, WUserSigInfo sigInfo) {
        return E_NOT_SENT;
    }

    /** Checks the account's password against the stored sign-in: none is stored, so not sent. */
    public int a(String account, byte[] password, WUserSigInfo sigInfo) {
        return E_NOT_SENT;
    }

    /** The ticket of the given type in the sign-in data; null, as the stand-in holds none. */
    public static Ticket a(WUserSigInfo sigInfo, int type) {
        return null;
    }

    /** The signature of the ticket of the given type in the sign-in data; null, as there is none. */
    public static byte[] b(WUserSigInfo sigInfo, int type) {
        return null;
    }

    /** Quick sign-in settings and, after it, the sign-in data. */
    public static class b_2 {
        /** App id. */
        public long a;
        /** Sub app id. */
        public long b;
        /** Signature map. */
        public int d;
        /** The sign-in data (its domain list says which domains tickets are asked for). */
        public WUserSigInfo e = new WUserSigInfo();
    }
}
