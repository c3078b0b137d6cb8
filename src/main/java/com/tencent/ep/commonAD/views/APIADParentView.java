/*
 * A native ad container that hands refresh calls on to one Refreshable registered through
 * setSubCommonAD. Until a delegate is set, refresh does nothing.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.e.tg.nativ.widget.NativeAdContainer;

import refresh.Refreshable;

public class APIADParentView extends NativeAdContainer implements Refreshable {

    private Refreshable subAD;

    public APIADParentView(Context context) {
        super(context);
    }

    public APIADParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APIADParentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier delegate. Passing null makes later refresh calls do nothing.
     */
    public void setSubCommonAD(Refreshable subAD) {
        this.subAD = subAD;
    }

    @Override
    public void refresh() {
        if (subAD != null) {
            subAD.refresh();
        }
    }
}
