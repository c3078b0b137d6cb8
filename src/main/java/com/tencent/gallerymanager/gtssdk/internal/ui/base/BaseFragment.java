/*
 * Fragment base that reads an int source code from its arguments, keeps a weakly linked Handler,
 * forwards resume and destroy to a LifecycleHelper created on first use, and shows or dismisses a
 * single loading dialog. onCreate fills sourceFrom before any view exists, so subclasses can read
 * it from onCreateView on. Messages posted to handler reach handleMessage2 only while the fragment
 * is attached and its activity is alive. The dialog helpers apply the same readiness test before
 * touching the window.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import lifecycle.LifecycleHelper;

import callback.FragmentActionHandler;

import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base.DialogFactory;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment implements FragmentActionHandler {

    protected boolean visibleToUser;
    protected LifecycleHelper lifecycleHelper;
    /**
     * Value of the "key_from" argument; 0 when that key is absent or the fragment has no
     * arguments.
     */
    protected int sourceFrom;
    protected final Handler handler = new FragmentHandler(this);
    protected LoadingDialog loadingDialog;
    /**
     * Set by markReleased and cleared by onLifecycleResume.
     */
    protected boolean released = false;

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onViewReady(View view) {
    }

    private void readFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            sourceFrom = arguments.getInt("key_from", 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readFromArguments();
    }

    public void markReleased() {
        released = true;
    }

    public void onLifecycleResume() {
        released = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the last hint passed in; it starts false.
        visibleToUser = isVisibleToUser;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isVisible = visibleToUser;
        if (getLifecycleHelper() != null) {
            getLifecycleHelper().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getLifecycleHelper() != null) {
            getLifecycleHelper().onDestroy();
        }
    }

    protected boolean isActivityAlive() {
        // A null activity gives false; an activity that is finishing, or destroyed where
        // isDestroyed() is available, gives false.
        return (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !getActivity().isDestroyed() && !getActivity().isFinishing())
                || (getActivity() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !getActivity().isFinishing());
    }

    /**
     * Ready means not detached, with the host activity alive as isActivityAlive judges it.
     */
    public boolean isFragmentReady() {
        return !isDetached() && isActivityAlive();
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment in
     * memory.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<BaseFragment> fragmentRef;

        FragmentHandler(BaseFragment baseFragment) {
            this.fragmentRef = new WeakReference<>(baseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment baseFragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or detached, or while its
            // activity is finishing, are dropped, not delivered.
            if (baseFragment != null && baseFragment.isFragmentReady()) {
                baseFragment.handleMessage2(msg);
            }
        }
    }

    public void handleMessage2(Message msg) {
    }

    public void refresh() {
    }

    /**
     * Created on first use, so in this class it never returns null and the checks in onResume and
     * onDestroy always pass.
     */
    protected LifecycleHelper getLifecycleHelper() {
        if (lifecycleHelper == null) {
            lifecycleHelper = new LifecycleHelper();
        }
        return lifecycleHelper;
    }

    public void showLoadingDialog(String msg) {
        if (isActivityAlive() && isFragmentReady()) {
            // A dialog already on screen only gets its text replaced, so repeated calls keep one
            // dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.setMessage(msg);
            } else {
                // Built with the host activity's class, the same value that
                // BaseFragmentActivity.onDestroy later passes to DialogFactory.release.
                loadingDialog = (LoadingDialog) new DialogFactory.DialogBuilder(getActivity(), getActivity().getClass())
                        .build(3);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setMessage(msg);
                loadingDialog.show();
            }
        }
    }

    public void dismissLoadingDialog() {
        // If the activity is gone or the dialog is already hidden, nothing runs and the field
        // keeps its reference.
        if (loadingDialog != null && isActivityAlive() && isFragmentReady() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
