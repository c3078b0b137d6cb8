/*
 * Parses two semicolon-separated feature lists from BuildInfoReader once, when the class first
 * loads, and answers membership queries against them. The static initializer fills enabledFeatures
 * and addFeatures, and the query methods only read those lists afterwards, so build info is never
 * read again after load.
 */
package feature.flag;

import app.util.BuildInfoReader;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureFlags {

    /**
     * Starts as a growable ArrayList, but loadFeatures may replace it with a fixed-size
     * Arrays.asList view, which throws on add.
     */
    private static List<String> enabledFeatures = new ArrayList<>();
    private static List<String> addFeatures = new ArrayList<>();

    static {
        loadFeatures();
    }

    private static void loadFeatures() {
        BuildInfoReader buildProvider = new BuildInfoReader();
        String featureString = buildProvider.getFeatures();
        if (!TextUtils.isEmpty(featureString)) {
            // A value containing a semicolon is split into entries, e.g. "1;3" gives ["1", "3"]; a
            // value without one becomes a single entry, e.g. "2" gives ["2"].
            if (featureString.contains(";")) {
                String[] features = featureString.split(";");
                if(features!=null) {
                    enabledFeatures = Arrays.asList(features);
                }
            } else {
                enabledFeatures.add(featureString);
            }
        }

        String addFeatureString = buildProvider.getAddFeatures();
        if (!TextUtils.isEmpty(addFeatureString)) {
            if (addFeatureString.contains(";")) {
                String[] features = addFeatureString.split(";");
                if(features!=null) {
                    addFeatures = Arrays.asList(features);
                }
            } else {
                addFeatures.add(addFeatureString);
            }
        }
    }

    public static boolean hasFeatureOne() {

        // Entries are matched as exact strings and are not trimmed, so an entry " 1" from "2; 1"
        // does not count as feature 1.
        if ((enabledFeatures != null) && (enabledFeatures.size() != 0)) {
            return enabledFeatures.contains("1");
        }
        return false;
    }

    public static boolean hasFeatureTwo() {

        if ((enabledFeatures != null) && (enabledFeatures.size() != 0)) {
            return enabledFeatures.contains("2");
        }
        return false;
    }

    public static boolean hasFeatureThree() {

        if ((enabledFeatures != null) && (enabledFeatures.size() != 0)) {
            return enabledFeatures.contains("3");
        }
        return false;
    }

    public static boolean hasFeatureFive() {

        if ((enabledFeatures != null) && (enabledFeatures.size() != 0)) {
            return enabledFeatures.contains("5");
        }
        return false;
    }

    /**
     * Logs the whole list on every call. Feature 2 counts only when "1" is absent: ["1", "2"]
     * gives false, ["2"] gives true. Any other number is a plain membership test, e.g. 5 is true
     * when "5" is listed.
     */
    public static boolean hasAddFeature(int feature) {
        FileLog.logInfoByObject(FeatureFlags.class, "hasFeature mAddFeatures=" + String.valueOf(addFeatures));
        if (feature == 2) {
            return (addFeatures.contains(String.valueOf(feature)) && !addFeatures.contains(String.valueOf(1)));
        }
        return addFeatures.contains(String.valueOf(feature));
    }
}
