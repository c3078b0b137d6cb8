/*
 * Reads two remotely set string flags from SharedPrefsSettings and splits each on "@@". A blank
 * value or any parse failure gives false or an empty string instead of an exception.
 */
package file;

import com.tencent.wscl.wslib.platform.StringUtil;

import prefs.SharedPrefsSettings;

public class FileToolConfig {

    public static boolean isBannerEnabled() {
        String rawBanner = SharedPrefsSettings.getInstance().getString("CLOUD_CMD_FILE_TOOL_BANNER", "");
        if (StringUtil.isBlank(rawBanner)) {
            return false;
        }
        try {
            // Expects text@@flag: "Sale@@1" turns the banner on, while a value without "@@" throws
            // on split[1] and falls through to false.
            String[] split = rawBanner.split("@@");
            return Integer.parseInt(split[1]) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getBannerText() {
        String rawBanner = SharedPrefsSettings.getInstance().getString("CLOUD_CMD_FILE_TOOL_BANNER", "");
        if (StringUtil.isBlank(rawBanner)) {
            return "";
        }
        try {
            String[] split = rawBanner.split("@@");
            // The text before the first "@@", or the whole value if there is no separator.
            return split[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isEditSwitchOn() {
        String rawEditSwitch = SharedPrefsSettings.getInstance().getString("SWITCH_OF_TENCENT_FILE_EDIT", "");
        if (StringUtil.isBlank(rawEditSwitch)) {
            return false;
        }
        try {
            String[] split = rawEditSwitch.split("@@");
            // Here the flag is the first field, so "1@@x" or a plain "1" turns the switch on.
            return Integer.parseInt(split[0]) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
