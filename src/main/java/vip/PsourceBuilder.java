/*
 * Joins the app version, channel and build, an optional tid and path into one dash-separated
 * string, then adds an account suffix.
 */
package vip;

import android.text.TextUtils;

import app.vip.VipManager;

public class PsourceBuilder {

    public static String buildSourceParam(String path, int qqofficeid, String tid) {
        String psource = "vip_m-midas_android-version" +
                VipManager.getInstance().config.getVersion() + "-channel" +
                VipManager.getInstance().config.getChannel() + "-build" +
                VipManager.getInstance().config.getBuild() +
                (TextUtils.isEmpty(tid) ? "" : "-tid" + tid) +
                "-psource" + path +
                "-";
        // qqofficeid 1 or 4 appends qq and 2 appends wx, while any other value leaves the string
        // ending in a bare dash. For example, path home with no tid and id 2 ends in
        // -psourcehome-wx.
        switch (qqofficeid) {
            case 4:
            case 1:
                psource += "qq";
                break;
            case 2:
                psource += "wx";
                break;
        }
        return psource;
    }
}
