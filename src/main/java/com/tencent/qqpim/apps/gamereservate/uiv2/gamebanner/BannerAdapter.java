/*
 * Builds one CardView per page ahead of time and hands them to the pager. On each instantiateItem
 * it attaches that page's card, loads the matching item's image with Glide and sets a click
 * handler that passes the mapped item to the listener. notifyDataSetChanged rebuilds the card list
 * before telling the superclass, so the number of cards matches getCount for the current items.
 * The item list is stored by reference, not copied, so changes the caller makes to it show up
 * after the next notifyDataSetChanged.
 */
package com.tencent.qqpim.apps.gamereservate.uiv2.gamebanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import common.display.ScreenUtil;

/**
 * Pager adapter for GameBanner. For n items above 1 it exposes n + 2 pages, with page 0
 * showing the last item and page n + 1 the first. For example, items A, B, C give pages C, A, B,
 * C, A. A single item gets one page with no copies. An empty list gets no pages.
 */
public class BannerAdapter extends PagerAdapter {
    private static final String TAG = "a";
    /**
     * One card per page index, built by initCards from getCount at that moment, so the list must
     * be rebuilt whenever the item count changes.
     */
    List<CardView> cards;
    private Context context;
    private List<BaseItemInfo> items;
    private int cardWidth;
    private int cardHeight;

    private OnBannerClickListener listener;

    public interface OnBannerClickListener {
        void onItemClick(BaseItemInfo item);
    }

    public void setListener(OnBannerClickListener listener) {
        // A null argument is ignored, so this method cannot clear a listener once one is set.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public BannerAdapter(List<BaseItemInfo> items, Context context) {
        this.context = context;
        this.items = items;
        initCards();
        // Width is the screen width minus four scaled 10-unit margins, and height keeps a fixed
        // ratio; for example, a 1080 px screen with 30 px margins gives 960 px wide and 960 /
        // 2.2837837 ≈ 420 px high.
        cardWidth = ScreenUtil.getScreenWidth() - ScreenUtil.designWidthToPx(10.0F) * 4;
        cardHeight = (int) (cardWidth / 2.2837837f);
        FileLog.logInfo(TAG, "mCardWidth : " + cardWidth + "mCardHeight : " + cardHeight);
    }


    @Override
    public int getCount() {
        // Empty gives 0 pages, one item gives 1 page, and more items give size + 2 pages.
        return items.isEmpty() ? 0 : (items.size() != 1 ? items.size() + 2 : 1);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FileLog.logInfo(TAG, "instantiateItem  position : " + position);
        container.addView(cards.get(position), cardWidth, cardHeight);
        int id = 0;
        // Maps page to item: page 0 gives the last item, the last page gives the first item, and
        // other pages give position - 1; with one item, page 0 takes the first branch and maps to
        // item 0.
        if (position == 0) {
            Glide.with(AppContext.context).load(items.get(items.size() - 1).imageUrl).into((ImageView) cards.get(position).getChildAt(0));
        } else if (position == getCount() - 1) {
            Glide.with(AppContext.context).load(items.get(0).imageUrl).into((ImageView) cards.get(position).getChildAt(0));
        } else {
            Glide.with(AppContext.context).load(items.get(position - 1).imageUrl).into((ImageView) cards.get(position).getChildAt(0));
        }

        // Repeats the same mapping to find the item index that a click reports.
        if (position == 0) {
            id = items.size() - 1;
        } else if (position == getCount() - 1) {
            id = 0;
        } else {
            id = position - 1;
        }
        // The anonymous listener needs an effectively final copy, because id is reassigned above.
        int finalId = id;

        cards.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item is read from the list when the click happens, not when the page is
                    // built.
                    listener.onItemClick(items.get(finalId));
                }
            }
        });

        return cards.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding the cards first keeps cards and getCount in step when the pager asks for
        // pages again; the old cards are dropped.
        initCards();
        super.notifyDataSetChanged();
    }

    /**
     * Each card is a rounded CardView whose child 0 is a center-cropped placeholder image;
     * instantiateItem and destroyItem both rely on the image being child 0.
     */
    private void initCards() {
        cards = new ArrayList<>();
        int i = getCount();
        for (int j = 0; j < i; j++) {
            ImageView imageView = new ImageView(context);
            CardView cardView = new CardView(context);
            cardView.setRadius(ScreenUtil.designWidthToPx(8.0F));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(R.drawable.banner_blank);
            cardView.addView(imageView);
            cards.add(cardView);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        FileLog.logInfo(TAG, "destroyItem");
        CardView view = (CardView) object;
        // The card stays in cards for reuse; after it is removed, its image bitmap is cleared.
        container.removeView(view);
        ((ImageView) view.getChildAt(0)).setImageBitmap(null);
    }
}
