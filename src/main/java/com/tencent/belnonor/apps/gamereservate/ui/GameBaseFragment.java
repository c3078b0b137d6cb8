/*
 * Turns ViewPager visibility hints into onVisibleChanged callbacks, but only once subclasses have
 * set rootView. A hint while visible fires a show every time, and a hide fires only after a show.
 * If no hint has been handled yet when the view is created and the fragment is already visible,
 * onViewCreated fires the first show. The flags reset in onCreate.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base fragment class for game reservation
 *
 */
public abstract class GameBaseFragment extends Fragment {
	protected View rootView;
	private boolean initialized; 			// 初始化标记
	private boolean shownToUser; 			// 可见标记
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Hints that arrive before the view exists are dropped; onViewCreated covers the first
		// visible one.
		if (rootView == null) {
			return;
		}
		
		// Once a hint has been handled, onViewCreated no longer fires its own show, which avoids a
		// double call.
		initialized = true; 			// 关键
		
		// 以下逻辑保证在rootview有效时才会触发显示，隐藏动作
		if (isVisibleToUser) {
			onVisibleChanged(true);
			shownToUser = true;
		} else {
			if (shownToUser) {
				onVisibleChanged(false);
				shownToUser = false;
			}
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resetState();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if (!initialized && getUserVisibleHint()) {
			onVisibleChanged(true);
			shownToUser = true;
		}
	}
	
	/**
	 * 重置初始化、可见状态标记
	 */
	private void resetState() {
		initialized = false;
		shownToUser = false;
	}

	/**
	 * 可见状态变化时回调
	 * @param isVisible 是否可见
	 */
	protected void onVisibleChanged(boolean isVisible) {}
}
