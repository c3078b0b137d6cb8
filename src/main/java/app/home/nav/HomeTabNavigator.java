/*
 * Keeps one shared navigator that starts an activity for a result from a home-page fragment and
 * hands it the chosen tab as a serializable extra.
 */
package app.home.nav;

import android.content.Intent;

import app.home.tab2.HomeTab;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

public class HomeTabNavigator {

    private static HomeTabNavigator instance;

    private HomeTabNavigator() {
    }

    public static HomeTabNavigator getInstance() {
        if (instance == null) {
            synchronized (HomeTabNavigator.class) {
                if (instance == null) {
                    instance = new HomeTabNavigator();
                }
            }
        }
        return instance;
    }

    /**
     * The result returns to this fragment's onActivityResult with request code 1223, so call this
     * only while the fragment is attached and has a non-null activity.
     */
    public void launchActivityForResult(BelnoNorHomePageBaseFragment fragment, Class activityClass, HomeTab homeTab) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), activityClass);
        intent.putExtra("EXTRA_SERIALIZABLE", homeTab);
        fragment.startActivityForResult(intent, 1223);
    }

}
