// Stand-in for oicq.wlogin_sdk.request.ab_2 of the QQ login SDK (wtlogin; not served by any
// registry; names as the app uses them): the listener of the i_2 sign-in helper. The stand-in
// sends no sign-in, so these are never called by it.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public abstract class ab_2 {

    /** Result of a quick (QQ app) sign-in started by an intent. */
    public void onIntentResult(String account, i_2.b_2 info, int ret, ErrMsg errMsg) {
    }

    /** Result of a quick (QQ app) sign-in. */
    public void onQuickLogin(String account, i_2.b_2 info, int ret, ErrMsg errMsg) {
    }

    /** Result of a password sign-in. */
    public void onGetStWithPasswd(String account, long uin, int cmd, long time, String ksid, WUserSigInfo sigInfo,
                                  int ret, ErrMsg errMsg) {
    }

    /** Result of a picture (captcha) check. */
    public void onCheckPictureAndGetSt(String account, byte[] pictureData, WUserSigInfo sigInfo, int ret, ErrMsg errMsg) {
    }

    /** A new picture (captcha). */
    public void onRefreshPictureData(String account, WUserSigInfo sigInfo, byte[] pictureData, int ret, ErrMsg errMsg) {
    }
}
