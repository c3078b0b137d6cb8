// Stand-in for oicq.wlogin_sdk.request.s of the QQ login SDK (wtlogin; not served by any registry;
// names as the app uses them): the listener of the d_2 sign-in helper. The stand-in sends no
// sign-in, so these are never called by it.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public abstract class s {

    /** Result of a quick (QQ app) sign-in. */
    public void onResult(String account, long mainSigMap, int retType, long vRet, String errMsg,
                         WUserSigInfo sigInfo, int status, ErrMsg oErrMsg) {
    }

    /** Result of a password sign-in. */
    public void onLoginResult(String account, long mainSigMap, int retType, long vRet, String errMsg,
                              WUserSigInfo sigInfo, int status, ErrMsg oErrMsg) {
    }

    /** Result of a picture (captcha) check. */
    public void onPictureCheck(String account, byte[] pictureData, WUserSigInfo sigInfo, int result, ErrMsg errMsg) {
    }

    /** A new picture (captcha). */
    public void onPictureRefresh(String account, WUserSigInfo sigInfo, byte[] pictureData, int result, ErrMsg errMsg) {
    }
}
