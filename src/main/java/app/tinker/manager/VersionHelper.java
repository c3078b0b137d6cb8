package app.tinker.manager;

import app.patch2.PatchHelper;

/**
 * Version of the hot patch the app runs with.
 */
public final class VersionHelper {

    private VersionHelper() {
    }

    /**
     * The loaded patch's version as decimal text, "0" when no patch is loaded (see
     * PatchHelper.getPatchVersion).
     */
    public static String getPatchedVersion() {
        return String.valueOf(PatchHelper.getPatchVersion());
    }
}
