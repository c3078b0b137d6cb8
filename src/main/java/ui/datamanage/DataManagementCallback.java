/*
 * Abstract hooks that a data-management tab implements: one-time init, binding views against a
 * DataManagementFragment, and resume, pause and destroy callbacks.
 */
package ui.datamanage;

import android.view.View;

import com.tencent.qqpim.ui.home.DataManagementFragment;

/**
 * 数据管理tab器的回调实现
 */
public abstract class DataManagementCallback {
    public abstract void onInit();

    public abstract void bindView(View rootView, DataManagementFragment dataManagementFragment);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

}
