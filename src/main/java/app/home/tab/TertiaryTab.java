/*
 * A home tab that reports type 0, final so no subclass can change it, and whose show does nothing.
 */
package app.home.tab;

import app.home.tab2.HomeTab;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

public class TertiaryTab extends HomeTab {

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public void show(BelnoNorHomePageBaseFragment fragment) {
        
    }
}
