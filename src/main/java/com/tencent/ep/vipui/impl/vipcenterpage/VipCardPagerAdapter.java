/*
 * A ViewPager adapter that creates one card page per DialogConfig. Each page is a ViewCallback
 * that must also be a View. The adapter keeps the live pages in cardViews so later subtitle and
 * avatar updates reach every page. It also applies the last subtitle and avatar to pages created
 * afterwards.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.vip.VipManager;
import com.tencent.ep.vipui.api.view.DialogConfig;
import com.tencent.ep.vipui.api.view.ViewCallback;

import java.util.ArrayList;
import java.util.List;

public class VipCardPagerAdapter extends PagerAdapter {
    public static final String TAG = "VIP-" + VipCardPagerAdapter.class.getSimpleName();

    private String subtitle;
    private Bitmap avatar;
    private Activity activity;
    private List<ViewCallback> cardViews;
    private List<DialogConfig> cards;

    public VipCardPagerAdapter(Activity activity) {
        this.activity = activity;
        this.cardViews = new ArrayList<>();
        this.cards = new ArrayList<>();
    }

    /**
     * Tracked pages are cleared because getItemPosition returns POSITION_NONE, which makes the
     * ViewPager destroy and re-create every page after notifyDataSetChanged.
     */
    public void setCards(List<DialogConfig> cards) {
        this.cards = cards;
        cardViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        cardViews.remove(object);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final DialogConfig card = cards.get(position);

        ViewCallback view = null;
        // a custom card view from the host takes precedence over the default one
        if (VipManager.getInstance().uiProvider.getViewApi() != null) {
            view = VipManager.getInstance().uiProvider.getViewApi().createCallback(activity);
        }

        if (view == null) {
            view = new VipCardView(activity);
        }
        // onConfig runs before the stored subtitle and avatar are applied, so onText and onBitmap
        // override the description and avatar that the config set.
        view.onConfig(card);

        cardViews.add(view);

        if (this.subtitle != null) {
            view.onText(this.subtitle);
        }

        if (this.avatar != null) {
            view.onBitmap(this.avatar);
        }
        container.addView((View) view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so the check is by identity.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        for (ViewCallback card : cardViews) {
            card.onText(subtitle);
        }
    }

    public void setAvatar(Bitmap bitmap) {
        this.avatar = bitmap;
        for (ViewCallback card : cardViews) {
            card.onBitmap(bitmap);
        }
    }
}
