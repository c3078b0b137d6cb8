/*
 * Base type for home tabs, Serializable so HomeTabNavigator can pass one as an Intent extra.
 */
package app.home.tab2;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

import java.io.Serializable;

public abstract class HomeTab implements Serializable {

    public int getType() {
        return -1;
    }
    
    public abstract void show(BelnoNorHomePageBaseFragment fragment);
}
