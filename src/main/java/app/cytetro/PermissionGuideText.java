/*
 * Holds two vendor name lists and maps permission guide item ids to localized names and
 * descriptions. VendorReporter matches the device manufacturer against autoRunVendors, ignoring
 * case; every entry there also appears in guideVendors. Names and descriptions are read through
 * AppContext.context, which must be set before either lookup runs.
 */
package app.cytetro;

import app.AppContext;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

public final class PermissionGuideText {

    /**
     * Lower-case vendor names; each list is filled once in a static block at class load.
     */
    public static final List<String> autoRunVendors;
    public static final List<String> guideVendors;

    static {
        autoRunVendors = new ArrayList<String>();
        autoRunVendors.add("vivo");
        autoRunVendors.add("xiaomi");
    }

    static {
        guideVendors = new ArrayList<String>();
        guideVendors.add("vivo");
        guideVendors.add("xiaomi");
        guideVendors.add("samsung");
        guideVendors.add("huawei");
    }

    /**
     * Eight item ids have names; any other id, such as 1, yields an empty string rather than null.
     */
    public static String getGuideName(int itemId) {
        String retval = "";
        switch (itemId) {
            case 12:
                retval = AppContext.context.getString(R.string.permission_guide_v2_name_dial);
                break;
            case 11:
                retval = AppContext.context.getString(R.string.permission_guide_v2_name_contact);
                break;
            case 3:
                retval = AppContext.context.getString(R.string.permission_guide_v2_name_calllog);
                break;
            case 8:
                retval = AppContext.context.getString(R.string.permission_guide_v2_name_camera);
                break;
            case 10:
                retval = AppContext.context.getString(R.string.permission_guide_v2_name_draw_overlay);
                break;
            case 6:
                retval = AppContext.context.getString(R.string.permission_guide_v2_name_auto_run);
                break;
            case 7:
                retval = AppContext.context.getString(R.string.permission_guide_v2_name_soft_usage);
                break;
            case 9:
                retval = AppContext.context.getString(R.string.permission_guide_v2_name_process);
                break;
            default:
                retval = "";
                break;
        }
        return retval;
    }

    /**
     * Only ids 11, 6 and 7 have descriptions; every other id returns an empty string, even one
     * that has a name. Example: 12 gets a name from getGuideName but an empty description here.
     */
    public static String getGuideDesc(int itemId) {
        String retval = "";
        switch (itemId) {
            case 11:
                retval = AppContext.context.getString(R.string.permission_guide_v2_default_desc_contact);
                break;
            case 6:
                retval = AppContext.context.getString(R.string.permission_guide_v2_default_desc_auto_run);
                break;
            case 7:
                retval = AppContext.context.getString(R.string.permission_guide_v2_default_desc_soft_usage);
                break;
            default:
                break;
        }
        return retval;
    }
}
