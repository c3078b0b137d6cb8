/*
 * Converts protocol structs to and from wire bytes. pack serializes a struct and encrypts it with
 * CryptoUtil's key, and unPack reverses both steps. The NoEncrypt and NoDecrypt variants handle an
 * HttpPackage's inner payload, which is serialized plainly and then protected as part of the
 * encrypted outer package. getPackageInfo builds the device and app description stamped on every
 * package.
 */
package com.tencent.transfer.background.httpserver;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.transfer.tool.ReleaseUtil;
import app.util.AppInfo;
import bratetec.AppContextHolder;
import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import transferhttp.PackageInfo;

public class HttpPackageUtil {
    private static String TAG = "HttpPackageUtil";

    /**
     * Built once and shared by every outgoing package.
     */
    private static PackageInfo packageInfo;

    /**
     * Filled lazily on the first call from platform and app info; later calls return the same
     * object, so any change to it reaches all later packages.
     */
    public static PackageInfo getPackageInfo(){
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
            packageInfo.imei = PlatformInfo.getImei();
            packageInfo.lc = ReleaseUtil.getLc();
            packageInfo.systemVersion = PlatformInfo.getOsVersion();
            packageInfo.softVersionCode = AppInfo.getVersionCode(AppContextHolder.context);
            packageInfo.softVersionName = AppInfo.getVersionName(AppContextHolder.context);
            packageInfo.sdkVersion = 100;
        }
        return packageInfo;
    }

    public static byte[] pack(PrileLia s) {
        byte[] bs = packNoEncrypt(s);
        if (bs != null) {
            bs = EncryptTool.encryptBytes(bs, CryptoUtil.getKey());
        }
        return bs;
    }

    /**
     * Never returns null: a serialization exception is logged and yields an empty array.
     */
    static byte[] packNoEncrypt(PrileLia s) {
        byte[] buffer = null;
        try {
            buffer = s.toByteArray();
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            buffer = new byte[0];
        }
        return buffer;
    }

    public static PrileLia unPack(byte[] buffer, PrileLia s) {
        buffer = EncryptTool.decryptBytes(buffer, CryptoUtil.getKey());

        return unPackNoDecrypt(buffer, s);
    }

    /**
     * Fills s in place and returns it. A null buffer returns null, and a parse exception is logged
     * and also returns null, so callers that ignore the result must not assume s was fully read.
     */
    public static PrileLia unPackNoDecrypt(byte[] buffer, PrileLia s) {
        if (buffer == null){
            return null;
        }

        try {
            s.readFrom(new JceInputStream(buffer));
        } catch (Exception e) {
            LogUtil.e(TAG, "unPack() transfer_error = " + e.toString());
            s = null;
        }
        return s;
    }
}
