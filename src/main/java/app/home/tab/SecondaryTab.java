/*
 * A home tab whose final type is 0 and whose show step leaves the fragment untouched.
 */
package app.home.tab;

import app.home.tab2.HomeTab;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

public class SecondaryTab extends HomeTab {

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public void show(BelnoNorHomePageBaseFragment fragment) {

    }
}
