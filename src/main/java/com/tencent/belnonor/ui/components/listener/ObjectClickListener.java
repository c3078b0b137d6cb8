/*
 * Click and long-click callbacks for an indexed view, each passing an associated object.
 */
package com.tencent.belnonor.ui.components.listener;

import android.view.View;

public interface ObjectClickListener {
    public void onObjectClick(int index, View view, Object obj);

    public void onObjectLongClick(int index, View view, Object obj);
}
