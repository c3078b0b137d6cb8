/*
 * Builds a MobileLoginRequest from the caller's ad and sc values plus device, platform,
 * synced-text and stored version data, turning null lookups into empty strings.
 */
package com.tencent.belnonor.sdk.apps.account.mobile;

import BELNONOR.MobileLoginRequest;

import android.text.TextUtils;

import app.device.ConfigFacade;
import prefs.SharedPrefsSettings;

import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

public class MobileLoginRequestFactory {
    
    /**
     * Returns null when ad is null or empty, so callers must check the result; otherwise every
     * field is filled in one pass.
     */
    public static MobileLoginRequest buildRequest(String ad, String sc) {
        MobileLoginRequest request = null;
        if (TextUtils.isEmpty(ad)) {
            return null;
        }
        
        request = new MobileLoginRequest();
        // version
        request.version = 1;
        request.syncedText = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());
        // deviceId
        request.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
        // platFormId 平台ID
        request.platformId = StringUtil.nullToEmpty(PlatformInfo.getPlatformId());
        // 版本号
        request.appVersion = StringUtil.nullToEmpty(SharedPrefsSettings.getInstance().getString("VERSION", ""));
        // ad
        request.ad = StringUtil.nullToEmpty(ad.replace(",", ""));
        // TerminalType
        request.terminalType = 2052;
        // sc
        request.sc = sc;
        
        return request;
    }
    
}
