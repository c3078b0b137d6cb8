/*
 * Assembles a LoginIdentity request for a phone number and gid, filling device, OS, app version
 * and synced-text fields from platform and settings lookups, with fixed values for type and lang.
 */
package login.ui;

import BELNONOR.LoginIdentity;

import android.text.TextUtils;

import app.device.ConfigFacade;

import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import prefs.SharedPrefsSettings;

public class LoginRequestBuilder {

    public static LoginIdentity buildRequest(String phoneNumber,
                                                  String gid) {
        // A null or empty number yields null instead of a request, so callers must check the
        // result.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        LoginIdentity request = new LoginIdentity();
        request.type = 1;
        // Each looked-up value passes through nullToEmpty, so a missing device id, OS version,
        // synced text or stored VERSION setting becomes an empty field.
        request.syncedText = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());
        request.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
        request.osVersion = StringUtil.nullToEmpty(PlatformInfo.getOsVersion());

        request.version = StringUtil.nullToEmpty(SharedPrefsSettings.getInstance().getString("VERSION", ""));
        // Commas are stripped first, e.g. "138,0013" becomes "1380013".
        request.phoneNumber = StringUtil.nullToEmpty(phoneNumber.replace(",", ""));
        request.lang = 2052;

        // Unlike the other strings, gid is stored exactly as passed, null included.
        request.gid = gid;
        return request;
    }
}
