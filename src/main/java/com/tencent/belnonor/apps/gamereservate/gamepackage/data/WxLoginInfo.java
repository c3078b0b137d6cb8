/*
 * Holds the fields of a wx login that GameLoginSession stores and restores; this class has no
 * persistence code of its own.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import android.text.TextUtils;
import android.util.Log;

public class WxLoginInfo {
    public String qqOpenId;
    public String qqAccessToken;
    public String wxAccessToken;

    public String wxNickName;
    public String wxAvatarUrl;
    public String wxUnionId;
    public long uin;
    public String loginKey;
    public String wxRecycleKey;
    
    /**
     * Sets every string to empty and uin to 0 but, unlike QqLoginInfo.reset, leaves stored prefs
     * alone; GameLoginSession.setWxInfo clears those separately.
     */
    public void reset() {
        qqOpenId = "";
        qqAccessToken = "";
        wxAccessToken = "";

        wxNickName = "";
        wxAvatarUrl = "";
        wxUnionId = "";
        uin = 0L;
        loginKey = "";
        wxRecycleKey = "";
    }
    
    public boolean isComplete() {
        return !TextUtils.isEmpty(wxAccessToken) && !TextUtils.isEmpty(qqAccessToken) &&
                !TextUtils.isEmpty(wxNickName) && !TextUtils.isEmpty(wxUnionId) && !TextUtils.isEmpty(loginKey);
    }
    
    /**
     * Shows the three tokens only as *** or null and, on every call, also writes the summary to
     * the Android log under tag GameLoginWX.
     */
    @Override
    public String toString() {
        final String msg = "" + (qqOpenId == null ? null : "***") + ""
                + (qqAccessToken == null ? null : "***") + " wxAccessToken=" + (wxAccessToken == null ? null : "***")
                + "wxNickName =" + wxNickName
                + "wxAvatarUrl =" + wxAvatarUrl
                + "" + wxUnionId
                + "" + uin;
        Log.i("GameLoginWX", "" + msg);
        return msg;
    }
}
