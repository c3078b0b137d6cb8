/*
 * Abstract fragment base that inflates the layout a subclass names. Once the view exists, it keeps
 * the host activity as an ActivityCallback when the activity implements that interface, reads the
 * arguments and builds the views, in that order.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gallerymanager.gtssdk.internal.ui.base.ActivityCallback;
import callback.FragmentHost;
import callback.ItemLongClickListener;

public abstract class AbsBaseFragment extends BaseFragment implements FragmentHost, ItemLongClickListener {
    /**
     * Stays null when the host activity does not implement ActivityCallback.
     */
    private ActivityCallback activityCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && getActivity() instanceof ActivityCallback) {
            activityCallback = (ActivityCallback) getActivity();
        }
        readArguments(getArguments());
        initViews(view);
    }

    protected abstract int getLayoutId();

    protected abstract void readArguments(Bundle bundle);

    protected abstract void initViews(View root);
}
