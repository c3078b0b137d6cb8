/*
 * Base for tip views that handle their own clicks: subclasses supply the tip data and the click
 * listener, and onClick may run a shared action before forwarding the click.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.gtssdk.internal.ui.tips.TipsClickListener;
import com.tencent.gallerymanager.gtssdk.internal.ui.tips.TipsInfo;

import com.tencent.gallerymanager.gtssdk.internal.account.AccountManager;
import com.tencent.belnonor.R;

abstract public class AbsTipsView extends RelativeLayout implements View.OnClickListener {

    public AbsTipsView(Context context) {
        super(context);
    }

    public AbsTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // Without tip data the click is ignored entirely.
        if (getTipsInfo() != null) {
            // The view's context must be an Activity, or this cast throws.
            final Activity activity = (Activity) getContext();
            // For tips whose style is neither 128 nor 64, action type 1002 goes to the global tips
            // callback when one is registered.
            if (getTipsInfo().style != 128 && getTipsInfo().style != 64) {
                if (getTipsInfo().actionType == 1002) {
                    if (AccountManager.getInstance().getTipsCallback() != null) {
                        AccountManager.getInstance().getTipsCallback().onTipsAction();
                    }
                } else {
                    final int viewId = v.getId();
                    if (viewId == R.id.aq) {
                    }
                }
            }
            // The listener receives the clicked view's id and the tip data, whatever the style.
            if (getTipsClickListener() != null) {
                getTipsClickListener().onTipsClick(v.getId(), getTipsInfo());
            }
        }
    }

    public abstract void setTipsPushBridge(TipsClickListener callback);

    public abstract TipsClickListener getTipsClickListener();

    public abstract TipsInfo getTipsInfo();

    protected abstract void initViews();

}
