// Stand-in for oicq.wlogin_sdk.request.d_2 of the QQ login SDK (wtlogin helper; not served by any
// registry; names as the app uses them). QQ is not installed and nobody is signed in: no sign-in
// request is sent (the calls return an error code other than -1001, "pending"), no ticket or
// stored profile exists, and the listener is never called.
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.Intent;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class d_2 {

    /** Returned when a request is not sent. */
    private static final int E_NOT_SENT = -1;

    private s listener;
    private int imageType;

    public d_2(Context context) {
    }

    /** Sets the listener of sign-in results. */
    public void a(s listener) {
        this.listener = listener;
    }

    /** Sets the picture (captcha) type. */
    public void a(int imageType) {
        this.imageType = imageType;
    }

    /** Password sign-in: not sent. */
    public int a(String account, long appId, long subAppId, int sigMap, String password, WUserSigInfo sigInfo) {
        return E_NOT_SENT;
    }

    /** The intent that starts a quick sign-in in the QQ app; null, as QQ is not installed. */
    public Intent a(long appId, long subAppId, String appVersion) {
        return null;
    }

    /** The sign-in data carried back by the QQ app's result intent; null, as none comes. */
    public WUserSigInfo a(Intent data) {
        return null;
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
}
