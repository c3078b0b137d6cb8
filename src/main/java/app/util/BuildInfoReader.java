package app.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Reads what the build packaged into the application's manifest meta-data: channel, build number,
 * product name, LC code and the feature lists ("1;2" form). A value the build did not set reads
 * as "".
 */
public class BuildInfoReader {

    private static final String TAG = "BuildInfoReader";

    private final Bundle metaData;

    public BuildInfoReader() {
        metaData = readMetaData();
    }

    private static Bundle readMetaData() {
        try {
            ApplicationInfo info = AppContext.context.getPackageManager().getApplicationInfo(
                    AppContext.context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            FileLog.logError(TAG, "readMetaData " + e.toString());
            return null;
        }
    }

    private String read(String key) {
        if (metaData == null) {
            return "";
        }
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String getChannel() {
        return read("channel");
    }

    public String getBuild() {
        return read("build");
    }

    public String getName() {
        return read("name");
    }

    public String getLcCodeFromBuild() {
        return read("lc");
    }

    public String getFeatures() {
        return read("features");
    }

    public String getAddFeatures() {
        return read("add_features");
    }

    /**
     * A default build is one packaged without a channel of its own, or with the "default" channel.
     */
    public boolean isDefaultBuild() {
        String channel = getChannel();
        return TextUtils.isEmpty(channel) || "default".equalsIgnoreCase(channel);
    }
}
