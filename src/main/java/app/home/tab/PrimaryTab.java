/*
 * A home tab that always reports type 1, kept final so subclasses cannot change it, and whose show
 * step does nothing.
 */
package app.home.tab;

import app.home.tab2.HomeTab;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

public class PrimaryTab extends HomeTab {

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public void show(BelnoNorHomePageBaseFragment fragment) {
    }
}
