package login.ui;

import BELNONOR.LoginRequest;

import android.text.TextUtils;

import app.device.ConfigFacade;

import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.SystemUtil;

import prefs.SharedPrefsSettings;

public class LoginRequestBuilder {

    /**
     * Returns null for a null or empty number, so callers must check the result.
     */
    public static LoginRequest buildRequest(String phoneNumber,
                                                  String gid) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        LoginRequest request = new LoginRequest();
        request.type = 1;
        request.syncedText = StringUtil.normalize(ConfigFacade.getSyncedText());
        request.deviceId = StringUtil.normalize(PlatformInfo.getDeviceId());
        request.osVersion = StringUtil.normalize(SystemUtil.getOsVersion());

        // Falls back to an empty version when none is stored.
        request.version = StringUtil.normalize(SharedPrefsSettings.getInstance().getString("VERSION", ""));
        // Commas are stripped first, so "138,0000" becomes "1380000" before normalizing.
        request.phoneNumber = StringUtil.normalize(phoneNumber.replace(",", ""));
        request.lang = 2052;

        // The gid is set as given, without normalizing.
        request.gid = gid;
        return request;
    }
}
