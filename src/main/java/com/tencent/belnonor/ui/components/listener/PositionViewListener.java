/*
 * Callback that dispatches an int action code for a group index and view.
 */
package com.tencent.belnonor.ui.components.listener;

import android.view.View;

public interface PositionViewListener {
    public void dispatchAction(int groupIndex, int actionCode, View v);
}
