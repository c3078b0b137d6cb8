/*
 * Static helpers over the Tinker instance for the app context: cleaning the patch, reading the LC
 * and VERSION entries of the loaded patch's package config, and gating by version. When no patch
 * is loaded, the lookups give an empty string or 0, and the version check defers to
 * PatchDownloader.
 */
package app.patch2;

import com.tencent.tinker.lib.tinker.Tinker;

import app.AppContext;
import app.patch.PatchDownloader;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.util.Date;
import java.util.HashMap;

public class PatchHelper {
    /**
     * Computed once at class load from AppContext.context, so that context must be set before this
     * class is first touched.
     */
    public static final String PATCH_DIRECTORY = SharePatchFileUtil.getPatchDirectory(AppContext.context).getPath();

    public static void cleanPatch() {
        Tinker.with(AppContext.context).cleanPatch();
    }

    public static String getLcValue() {
        String rollout = "";
        if (Tinker.with(AppContext.context).isTinkerLoaded()) {
            HashMap<String, String> config = Tinker.with(AppContext.context).getTinkerLoadResultIfPresent().packageConfig;
            if (config == null) {
                return "";
            }
            // Gives null when the config has no LC key.
            rollout = config.get("LC");
        }
        return rollout;
    }

    public static boolean isTinkerEnabled() {
        return Tinker.with(AppContext.context).isTinkerLoaded();
    }

    public static int getPatchVersion() {
        if (Tinker.with(AppContext.context).isTinkerLoaded()) {
            HashMap<String, String> config = Tinker.with(AppContext.context).getTinkerLoadResultIfPresent().packageConfig;
            if (config == null) {
                return 0;
            }
            String version = config.get("VERSION");
            // A missing VERSION makes parseInt throw, so it falls back to 0 like any other
            // unparsable value.
            try {
                return Integer.parseInt(version);
            } catch (Throwable e) { return 0;}
        }
        return 0;
    }

    public static Tinker getManager() {
        return Tinker.with(AppContext.context);
    }

    public static boolean isVersionAllowed(String allowVersion) {
        int allow;
        try {
            // An unparsable allowVersion allows everything.
            allow = Integer.parseInt(allowVersion);
        } catch (Throwable e) {return true;}

        if (getManager().isTinkerLoaded()) {
            // With a loaded patch of version 2, allow 3 is refused while allow 2 or less passes.
            if (allow > getPatchVersion()) {
                return false;
            } else {
                return true;
            }
        } else {
            return PatchDownloader.isVersionEnabled(allow);
        }
    }

    public static boolean isExpired(GalroDorConfigEntry entry) {
        if (entry == null) {
            return true;
        }
        Date el = new Date(System.currentTimeMillis());
        // the entry's time is in seconds
        Date scheduleTime = new Date(entry.priority * 1000L);
        // Example: priority 60 becomes 60000 ms after the epoch, and any later current time marks
        // the entry expired.
        if (el.after(scheduleTime)) {
            return true;
        }
        return false;
    }
}
