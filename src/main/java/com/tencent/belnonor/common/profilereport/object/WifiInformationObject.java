/*
 * Holds one Wi-Fi network's name, hardware address and security type, and moves them through a
 * Parcel as two strings followed by the security type's ordinal, with -1 for null.
 */
package com.tencent.belnonor.common.profilereport.object;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiInformationObject implements Parcelable {

    public static enum WifiSecurityType {
        UNKNOWN, // 未知
        OPEN,    // 开放
        WEP,		    // WEP连接方式
        WPA,		    // WPA连接方式
        EAP,	//	EAP连接方式
    }

    public String ssid = ""; // WiFi名称
    public String bssid = ""; // 网络物理地址
    public WifiSecurityType securityType = WifiSecurityType.UNKNOWN; // 连接方式

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ssid);
        dest.writeString(this.bssid);
        // WPA, for example, is written as 3; changing the order of the WifiSecurityType constants
        // would change how sent values are read.
        dest.writeInt(this.securityType == null ? -1 : this.securityType.ordinal());
    }

    public WifiInformationObject() {
    }

    protected WifiInformationObject(Parcel in) {
        this.ssid = in.readString();
        this.bssid = in.readString();
        int tmpSecurityType = in.readInt();
        // A -1 restores null rather than UNKNOWN, so a reader can see a null type even though new
        // objects default to UNKNOWN.
        this.securityType = tmpSecurityType == -1 ? null : WifiSecurityType.values()[tmpSecurityType];
    }

    public static final Parcelable.Creator<WifiInformationObject> CREATOR = new Parcelable.Creator<WifiInformationObject>() {
        @Override
        public WifiInformationObject createFromParcel(Parcel source) {
            return new WifiInformationObject(source);
        }

        @Override
        public WifiInformationObject[] newArray(int size) {
            return new WifiInformationObject[size];
        }
    };
}
