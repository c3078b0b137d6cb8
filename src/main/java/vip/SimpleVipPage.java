/*
 * Plain VIP page that puts the product selection view at the top of the content column and lets
 * callers append or insert more views. Each added view that is a LifecycleObserver is registered
 * with lifecycleHelper so it receives the page's lifecycle events; views added to contentLayout in
 * any other way are not registered.
 */
package vip;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.lifecycle.LifecycleObserver;
import com.tencent.ep.vipui.api.page.VipCenterPageView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipTabInfo;
import com.tencent.belnonor.R;

public class SimpleVipPage extends VipPageView {
    public static final String TAG = "VIP-" + SimpleVipPage.class.getSimpleName();

    private boolean expanded = false;

    public SimpleVipPage(@NonNull Activity activity) {
        super(activity);
        initViews(activity);
    }

    private void initViews(Activity activity) {
        productSelectView.setViewLocation(VipCenterPageView.TAG);
        // Added during construction, so it stays the first child of contentLayout unless a later
        // addContentView inserts at index 0.
        contentLayout.addView(productSelectView);
        // The scroll container gets the fixed vipPageRoot id.
        scrollContainer.setId(R.id.vipPageRoot);
    }

    public void addContentView(View view, LinearLayout.LayoutParams layoutParams) {
        // A null layoutParams falls back to the default params addView creates for contentLayout.
        if (layoutParams == null) {
            contentLayout.addView(view);
        } else {
            contentLayout.addView(view, layoutParams);
        }
        if (view instanceof LifecycleObserver) {
            lifecycleHelper.addObserver((LifecycleObserver) view);
        }
    }

    /**
     * idx follows ViewGroup.addView rules, so -1 appends and an index past the child count throws.
     */
    public void addContentView(View view, int idx) {
        contentLayout.addView(view, idx);
        if (view instanceof LifecycleObserver) {
            lifecycleHelper.addObserver((LifecycleObserver) view);
        }
    }

    @Override
    public void bindPageData(VipTabInfo tabInfo, boolean isShow) {
        super.bindPageData(tabInfo, isShow);
    }
}
