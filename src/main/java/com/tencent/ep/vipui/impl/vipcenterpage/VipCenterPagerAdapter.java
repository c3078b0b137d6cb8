/*
 * Feeds a ViewPager from a list of VipTabInfo but holds only two page views, both built once in
 * the constructor. headerView renders tabs whose alternate flag is false, and footerView renders
 * the rest. Activity lifecycle callbacks are forwarded into a LifecycleDispatcher, and its
 * observer set decides which page receives them. setMode adds the first observer, and switchTab
 * moves the subscription when the user changes tab. The remaining setters pass header text,
 * bitmaps, listeners and privilege packs on to the page views.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vipui.api.page.VipCenterConfig;
import com.tencent.ep.vipui.api.page.VipCenterPageView;

import vip.SimpleVipPage;
import vip.VipCenterPage;
import vip.VipPageView;
import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.List;

public class VipCenterPagerAdapter extends PagerAdapter implements LifecycleObserver {


    public static final String TAG = "VIP-" + VipCenterPagerAdapter.class.getSimpleName();

    private Context context;
    private List<VipTabInfo> pages = new ArrayList<>();
    /**
     * Passed to bindPageData with every tab. It stays true until setPages supplies its own value.
     */
    private boolean ready = true;
    private LifecycleDispatcher lifecycle;

    private SimpleVipPage headerView;

    private VipCenterPage footerView;

    private List<PrivilegePack> privileges;

    /**
     * Layout bit mask, 6 by default. setMode stores it, passes it to both page views and uses it
     * to choose the lifecycle observer.
     */
    private int mode = 6;



    /**
     * The context must be an Activity. Both page views are built from the cast, so any other
     * Context throws ClassCastException here.
     */
    public VipCenterPagerAdapter(Context context) {
        this.context = context;

        headerView = new SimpleVipPage((Activity) this.context);
        footerView = new VipCenterPage((Activity) this.context);

        lifecycle = new LifecycleDispatcher();

    }

    public void setMode(int mode){
        this.mode = mode;

        if (headerView != null){
            headerView.setLayoutMode(mode);
        }
        if (footerView != null){
            footerView.setLayoutMode(mode);
        }

        // Decides which page receives the lifecycle callbacks
        if (((mode >> 3) & 4) > 0 &&  (mode & 4) > 0 ||  (mode & 4) > 0 &&  (mode & 2) == 0){
            // Footer is chosen when bit 4 is set and either bit 2 is clear or bit 32 is set (bit
            // 32 becomes 4 after the shift by 3). Default 6: 6>>3 is 0 and bit 2 is set, so the
            // header observes. Mode 4: bit 4 is set and bit 2 is clear, so the footer observes.
            // Mode 38: 38>>3 is 4 and bit 4 is set, so the footer observes.
            lifecycle.addObserver(footerView);
        } else {
            lifecycle.addObserver(headerView);
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view from the pager. The two page objects stay alive and are reused by
        // the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public void doResumeRunnable() {
        lifecycle.postResumeRunnables();
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be below getCount, or pages.get throws IndexOutOfBoundsException.
        VipTabInfo page = pages.get(position);
        VipPageView view;
        if (!page.alternate) {
            view = headerView;
        } else {
            view = footerView;
        }
        // The page is bound before it is attached, so it is attached already holding this tab's
        // data.
        view.bindPageData(page, ready);
        if (page.alternate){
            if (footerView != null){
                // Alternate tabs also get the list last given to setPrivileges. Until that method
                // runs, the list is null.
                footerView.setPacks(privileges);
            }
        }
        // One view instance serves every tab of its kind, so it is first detached from any
        // previous parent. Otherwise addView would throw IllegalStateException for a child that
        // already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the item key.
        return view == object;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycle.dispatchActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lifecycle.dispatchCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        lifecycle.dispatchDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        lifecycle.dispatchNewIntent(intent);
    }

    @Override
    public void onPause() {
        lifecycle.dispatchPause();
    }

    @Override
    public void onResume(boolean resume) {

        lifecycle.dispatchResume();
    }

    @Override
    public void onStart() {
        lifecycle.dispatchStart();
    }

    @Override
    public void onStop() {
        lifecycle.dispatchStop();
    }

    public void setPages(List<VipTabInfo> res, boolean ready) {
        // A null list is ignored and the previous pages and ready flag are kept.
        if (res == null) {
            return;
        }

        this.ready = ready;
        // The caller's list is stored by reference, so getCount and getPageTitle read whatever
        // that list holds at the time.
        this.pages = res;

        notifyDataSetChanged();
    }

    public void addHeaderView(View view, int index) {
        if (headerView != null)
        headerView.addContentView(view, index);
    }

    public void setPrivileges(List<PrivilegePack> res) {

        // A null list leaves the previous packs in place and triggers no refresh.
        if (res == null) {
            return;
        }

        this.privileges = res;

        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all
        // pages. That re-runs bindPageData and setPacks with the latest pages and privileges.
        return POSITION_NONE;
    }

    public void addHeaderViewWithParams(View view, LinearLayout.LayoutParams params) {
        if (headerView != null){
            headerView.addContentView(view, params);
        }
    }


    public void setHeaderText(String info) {

        if (headerView != null){
            headerView.setHeaderText(info);
        }
        if (footerView != null){
            footerView.setHeaderText(info);
        }
    }


    public void setHeaderListener(VipCenterPageView.OnPageScrollListener listener) {
        if (headerView != null) {
            headerView.setPageListener(listener);
        }
    }

    public void setFooterHeaderListener(VipCenterPageView.OnPageScrollListener listener) {
        if (footerView != null) {
            footerView.setPageListener(listener);
        }
    }

    /**
     * Unlike most setters here this one does not check footerView. The constructor always assigns
     * it.
     */
    public void setFooterAction(VipCenterConfig.StringCallback callback) {

        footerView.setPageListener(callback);

    }

    public void setPageListener(VipCenterPageView.PrivilegeListener listener) {

        if (footerView != null) {
            footerView.setPrivilegeListener(listener);
        }

    }

    public void setFooterVisible(boolean visible) {

        footerView.setBottomBarVisible(visible);

    }


    public void setHeaderImage(Bitmap bitmap) {

        if (headerView != null){
            headerView.setHeaderBitmap(bitmap);
        }
        if (footerView != null){
            footerView.setHeaderBitmap(bitmap);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }


    /**
     * Only the header page is told it has resumed. The footer is left as it is.
     */
    public void refreshHeader() {
        if (headerView != null){
            headerView.markResumed();
        }

    }

    /**
     * Position 0 hands lifecycle callbacks to the header. Any other position hands them to the
     * footer. The page losing the subscription is paused and stopped directly, since the
     * dispatcher no longer reaches it.
     */
    public void switchTab(int position){
        // The footer receives the tab position as its scroll offset whichever page becomes active.
        footerView.setScrollOffset(position);
        if (position == 0){
            lifecycle.removeObserver(footerView);
            lifecycle.addObserver(headerView);
            footerView.onPause();
            footerView.onStop();
        } else {
            lifecycle.removeObserver(headerView);
            lifecycle.addObserver(footerView);
            headerView.onPause();
            headerView.onStop();
        }
        // Start and then resume go through the dispatcher to every current observer, which now
        // includes the page just subscribed.
        lifecycle.dispatchStart();
        lifecycle.dispatchResume();
    }
}
