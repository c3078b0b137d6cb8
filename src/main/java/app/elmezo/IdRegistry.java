/*
 * Holds two static lookup tables from names to integer report IDs. ViewIdRegistry keys on view
 * path strings made of activity, fragment, a layout chain and a resource name, and UiIdRegistry
 * keys on simple activity or fragment class names. Both are seeded in static initializers and can
 * be extended at runtime through register, which never overwrites an existing key, so seeded and
 * earlier entries win. Lookups return -1 for unknown names, and every read and write is
 * synchronized on the owning nested class.
 */
package app.elmezo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.ui.BelnoNorAndroid;
import com.tencent.belnonor.ui.firstguid.NewUserFragment;
import com.tencent.belnonor.ui.newsync.SyncBaseFragment;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

import login.ui.LoginSelectionFragment;

/**
 * 维护 View 和 ID 的映射关系
 */
public final class IdRegistry {

    public static class ViewIdRegistry {

        /**
         * HashMap is not thread-safe, so register and getId guard it with the class lock; the
         * static initializer runs before either of them can be called.
         */
        private static Map<String, Integer> viewIds = new HashMap<>();

        static {
            // Several paths may share an ID: the sync button and its wave image both map to 5, so
            // a click on either one reports the same ID.
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@BelnoNorHomePageViewPager[1]@LinearLayout[2]@FrameLayout[0]@RelativeLayout[0]@PullLayout[2]@RelativeLayout[1]@SyncBtn[1]@ImageView[2]#sync_btn_wave", 5);
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@BelnoNorHomePageViewPager[1]@LinearLayout[2]@FrameLayout[0]@RelativeLayout[0]@PullLayout[2]@RelativeLayout[1]@SyncBtn[1]#sync_btn", 5);
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@BelnoNorHomePageViewPager[1]@LinearLayout[2]@FrameLayout[0]@RelativeLayout[0]@PullLayout[2]@RelativeLayout[1]@SyncInfoBlock[2]@LinearLayout[0]@LinearLayout[0]#click_block", 8);
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@BelnoNorHomePageViewPager[1]@LinearLayout[2]@FrameLayout[0]@RelativeLayout[0]@PullLayout[2]@RelativeLayout[1]@PullBlockLinearContainer[3]@LinearLayout[2]@ContactBlock[0]#sync_contact_block", 10);
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@BelnoNorHomePageViewPager[1]@LinearLayout[2]@FrameLayout[0]@RelativeLayout[0]@PullLayout[2]@RelativeLayout[1]@PullBlockLinearContainer[3]@LinearLayout[2]@SoftwareBlock[1]#sync_software_block", 11);
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@BelnoNorHomePageViewPager[1]@LinearLayout[2]@FrameLayout[0]@RelativeLayout[0]@PullLayout[2]@RelativeLayout[1]@AutoBackupBlock[0]#auto_backup_block", 12);
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@LinearLayout[0]@LinearLayout[1]#home_page_tab2", 13);
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@LinearLayout[0]@LinearLayout[0]#home_page_tab1", 15);
            viewIds.put("BelnoNorHomeActivity:SyncBaseFragment:RelativeLayout[0]@LinearLayout[0]@LinearLayout[2]#home_page_tab3", 16);
            viewIds.put("FirstGuideActivity:NewUserFragment:LinearLayout[0]@RelativeLayout[0]@RelativeLayout[20]@LinearLayout[0]@TextView[2]#agreement", 45);
            viewIds.put("FirstGuideActivity:NewUserFragment:LinearLayout[0]@RelativeLayout[0]@Button[19]#btn", 46);
            viewIds.put("LoginActivity:LoginSelectionFragment:RelativeLayout[0]@AndroidLTopbar[1]@LinearLayout[1]@RelativeLayout[0]#left_edge_image_relative", 48);
            viewIds.put("LoginActivity:LoginSelectionFragment:RelativeLayout[0]@LinearLayout[5]#fragment_login_select_wtlgoin", 49);
            viewIds.put("LoginActivity:LoginSelectionFragment:RelativeLayout[0]@LinearLayout[4]#fragment_login_select_wechatlgoin", 50);
            viewIds.put("LoginActivity:LoginSelectionFragment:RelativeLayout[0]@Button[3]#fragment_login_select_mobile", 51);
        }

        public static synchronized void register(@NonNull String viewName, int id) {
            // A name containing a slash is treated as a list of aliases, and each non-empty piece
            // gets the same id. For example, "a//b" with id 9 splits into "a", "" and "b". Only
            // "a" and "b" are registered, each only if it is absent.
            if (viewName.contains("/")) {
                String[] names = viewName.split("/");

                for (String name : names) {
                    if (!TextUtils.isEmpty(name)) {
                        FileLog.logInfo("NordeBexUI_ID", "View_ID.add name = " + name);
                        // First registration wins: a later call with a different id for an
                        // existing name is ignored, apart from the log line above.
                        if (!viewIds.containsKey(name)) {
                            viewIds.put(name, id);
                        }
                    }
                }

            } else if (!viewIds.containsKey(viewName)) {
                viewIds.put(viewName, id);
            }
        }

        public static synchronized int getId(@NonNull String viewName) {
            // Values are boxed ints put by this class and never null, so unboxing the result of
            // get cannot fail once containsKey is true.
            if (viewIds.containsKey(viewName)) {
                return viewIds.get(viewName);
            }
            return -1;
        }
    }

    public static class UiIdRegistry {

        private static Map<String, Integer> uiIds = new HashMap<>();

        static {
            // Keys are simple class names from getSimpleName, so lookups must pass simple names
            // too; ReportIdLookup reduces names before calling getId.
            uiIds.put(BelnoNorAndroid.class.getSimpleName(), 7);
            uiIds.put(SyncBaseFragment.class.getSimpleName(), 4);
            uiIds.put(NewUserFragment.class.getSimpleName(), 44);
            uiIds.put(LoginSelectionFragment.class.getSimpleName(), 47);
        }

        /**
         * Uses the same alias splitting and first-wins rule as ViewIdRegistry.register. The name
         * must not be null, since contains would throw NullPointerException.
         */
        public static synchronized void register(String name, int id) {
            if (name.contains("/")) {
                String[] names = name.split("/");
                for (String str : names) {
                    if (!TextUtils.isEmpty(str)) {
                        FileLog.logInfo("NordeBexUI_ID", "UI_ID.add name = " + str);
                        if (!uiIds.containsKey(str)) {
                            uiIds.put(str, id);
                        }
                    }
                }
            } else {
                if(!uiIds.containsKey(name)) {
                    uiIds.put(name, id);
                }
            }
        }

        public static synchronized int getId(@NonNull String name) {
            if (uiIds.containsKey(name)) {
                return uiIds.get(name);
            }
            return -1;
        }
    }
}
