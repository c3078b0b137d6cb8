/*
 * Base of a page block: loadData reports to a BlockListener, then createView builds the view that
 * priority orders.
 */
package com.tencent.belnonor.apps.obterel.v3;

import android.content.Context;
import android.view.View;

abstract class ObteRelSection {
    Context context;
    View view;
    public ObteRelSection(Context context) {
        this.context = context;
    }
    abstract void loadData(BlockListener listener);
    abstract View createView();
    abstract int priority();
}
