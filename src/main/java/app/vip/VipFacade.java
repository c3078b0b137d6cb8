/*
 * Static shortcuts that forward initialization and the verbose flag to the VipManager singleton.
 */
package app.vip;

import android.content.Context;

public class VipFacade {
    public static void init(Context context, VipConfig config, VipUiProvider uiProvider) {
        VipManager.getInstance().init(context, config, uiProvider);
    }

    public static void setVerbose(boolean verbose) {
        VipManager.getInstance().setVerbose(verbose);
    }
}
