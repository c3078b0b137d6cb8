package com.tencent.belnonor.ui.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 描述：用于创建Fragment的布局
 */
public interface PageViewCreator {

    /**
     * 创建当前Page的View
     *
     * @param inflater           {@link LayoutInflater}
     * @param container          {@link ViewGroup}
     * @param savedInstanceState {@link Bundle}
     * @return {@link View}
     */
    View createPageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Activity hostActivity);
}
