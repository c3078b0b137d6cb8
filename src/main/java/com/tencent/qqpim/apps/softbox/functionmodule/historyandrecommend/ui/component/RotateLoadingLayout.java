/*
 * Loading layout that behaves like LoadingLayout except that resetViews does nothing, so neither
 * construction nor reset changes the label, progress view or animation.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;

public class RotateLoadingLayout extends LoadingLayout {

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, int scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	@Override
	protected final void resetViews() {
	}
}
