/*
 * Base for the bottom-tab pages: it makes the Fragment lifecycle callbacks final and forwards them
 * to overridable onPage* hooks. Visibility events (start, resume, pause, stop, plus events pushed
 * in by the pager and adapter) go through a LifecycleDispatcher chain. The dispatcher holds a
 * current LifecycleHandler, and an event that handler accepts moves the chain on to its next
 * handler. The class also turns request 1223 results into onJumpResult calls and handles
 * press-back-twice-to-exit.
 */
package com.tencent.belnonor.ui.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.ui.IxreRixTimer;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import app.home.tab2.HomeTab;
import home.lifecycle.LifecycleDispatcher;
import home.lifecycle.LifecycleHandler;

/**
 * 描述：底部Tab中的页面基类，处理页面的生命周期分发，具体的各生命周期交由继承的类处理
 */
public abstract class BelnoNorHomePageBaseFragment extends Fragment implements PageViewCreator {

    // 页面的内容View
    private View contentView;

    // 按两次返回键退出功能的时间记录
    private long lastBackPressTime = 0;

    /**
     * When false, the next onStart sends no ON_START and sets this back to true, so each false
     * skips exactly one start.
     */
    public boolean shouldDispatchStart = true;

    private LifecycleDispatcher lifecycleDispatcher = new LifecycleDispatcher(this);

    /**
     * Public entry used by the pager and adapter: ON_DIALOG_SHOW bypasses the current handler and
     * forces the dispatcher into its resume state, while any other event goes through the handler
     * chain.
     */
    public void dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent event) {
        // 如若是弹窗生命周期，则强制置resume状态
        if (event == LifecycleDispatcher.LifecycleEvent.ON_DIALOG_SHOW) {
            lifecycleDispatcher.enterResumeState();
        } else {
            handleLifecycleEvent(event);
        }
    }

    /**
     * An event advances the chain only when the current handler returns true for it; with no
     * current handler the event is dropped.
     */
    private void handleLifecycleEvent(LifecycleDispatcher.LifecycleEvent event) {
        LifecycleHandler lifecycleHandler = lifecycleDispatcher.getCurrent();
        if (lifecycleHandler != null && lifecycleHandler.handleEvent(event)) {
            lifecycleDispatcher.setCurrent(lifecycleHandler.getNext());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * The lifecycle overrides are final; subclasses react through the onPage* hooks instead.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPageCreate(savedInstanceState, getActivity());
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the view from createPageView in contentView and also hands it back to the
        // framework.
        return contentView = createPageView(inflater, container, savedInstanceState, getActivity());
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        onPageViewCreated(view, savedInstanceState, getActivity());
        // Sent after the subclass hook has run, through the same public path the pager uses.
        dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.UNDEFINED);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onPageAttach(context, getActivity());
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (shouldDispatchStart) {
            handleLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_START);
        } else {
            shouldDispatchStart = true;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        handleLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_RESUME);
    }

    @Override
    public final void onPause() {
        super.onPause();
        handleLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_PAUSE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        handleLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_STOP);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        onPageDestroy(getActivity());
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        onPageDestroyView(getActivity());
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        onPageDetach(getActivity());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Goes through the host activity, so the fragment must be attached when this is called.
        getActivity().startActivityFromFragment(this, intent, requestCode);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo(BelnoNorHomeActivity.TAG, "onActivityResult:" + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // 1223 carries a jump result: the Intent, when present, holds a HomeTab under EXTRA_SERIALIZABLE,
        // read as a Parcelable.
        if (requestCode == 1223) {
            // A null Intent still reaches onJumpResult, with a null HomeTab.
            HomeTab resultInfo = data != null ? data.getParcelableExtra("EXTRA_SERIALIZABLE") : null;
            onJumpResult(resultCode, resultInfo);
        }
    }

    /**
     * Only valid while hosted by BelnoNorHomeActivity; any other host fails the cast.
     */
    public void setTabBarVisible(boolean visibility) {
        ((BelnoNorHomeActivity) getActivity()).setBottomBarVisible(visibility);
    }

    /**
     * 处理返回键逻辑
     */
    public void handleBackPress() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // 再按一次退出时需要的功能逻辑
            if (System.currentTimeMillis() - lastBackPressTime > 1500) {
                Toast.makeText(getActivity(), getString(R.string.mainui_click_again_to_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                IxreRixTimer.reportTime();
                activity.finish();
            }
        }
    }

    /**
     * These are empty default hooks; a subclass overrides only the ones it needs.
     */
    public void onPageInit(Activity hostActivity) {

    }

    public void onPageResult(Activity hostActivity, HomeTab jumpInfo) {

    }

    public void onPageCreate(Bundle savedInstanceState, Activity hostActivity) {

    }

    public void onPageViewCreated(View createdView, Bundle savedInstanceState, Activity hostActivity) {

    }

    public void onPageAttach(Context context, Activity hostActivity) {

    }

    public void onPageStart(Activity hostActivity) {

    }

    public void onPageStop(Activity hostActivity) {

    }

    public void onPageDestroy(Activity hostActivity) {

    }

    public void onPageDestroyView(Activity hostActivity) {

    }

    public void onPageDetach(Activity hostActivity) {

    }

    /**
     * Every concrete page must supply its page name.
     */
    public abstract String getPageName();

    /**
     * Called from onActivityResult only for request code 1223.
     */
    public void onJumpResult(int resultCode, HomeTab resultInfo) {

    }
}
