/*
 * Binds a list of ContentGroup entries to seven kinds of news cards in a RecyclerView: single
 * image, three-row list, horizontal service strip, video, news, two side-by-side cards and a
 * looping banner pager. getItemViewType turns each group's item.type into a view type,
 * createHolder inflates the matching layout and sizes it from the shared itemWidth, and bindHolder
 * fills it, stores the adapter position in the item view's tag and reports an exposure through
 * ManufacturerStats. Click listeners read that tag back, report a click and hand the clicked entry
 * to CardClickListener. Partial rebinds with an integer payload refresh the approve and comment
 * counters or start and stop the banner's auto-scroll without a full bind.
 */
package com.tencent.belnonor.apps.newsv2.ui.cardnews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.ui.components.NewsScrollViewPager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import app.news.ManufacturerStats;
import app.newscard.style.ContentGroup;
import app.newscard.style.ContentItem;
import app.newscard.style.NewsCardStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsCardAdapter extends RecyclerView.Adapter<CardViewHolder> {
    private static final String TAG = "a";
    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes to this list are what
     * bindHolder and the click listeners see; getItemCount reports 0 while it is null.
     */
    private List<ContentGroup> items;
    private VisibleRangeProvider visibleRangeProvider;
    private CardClickListener cardClickListener;
    /**
     * Written only when position 0 is bound, from that group's colors; nothing in this adapter
     * reads it afterwards.
     */
    private Drawable gradientBackground;
    /**
     * startColor and endColor are also written only at position 0, and are saved to shared
     * preferences in the same step.
     */
    private int startColor;
    private int endColor;
    /**
     * Static, so every adapter instance shares one value; each constructor call overwrites it and
     * every holder reads it during creation and binding.
     */
    private static int itemWidth = 0;
    /**
     * Overwritten on every bind from the bound group's item.backgroundColor, so it only ever holds
     * the most recently bound card's value.
     */
    private int textColor;
    /**
     * Read at bind time and during payload-1 rebinds; the setter only assigns, so a change appears
     * on screen only after the caller triggers one of those.
     */
    private boolean showApprove;
    private boolean showComment;

    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
    }

    public void setShowApprove(boolean showApprove) {
        this.showApprove = showApprove;
    }

    /**
     * onSingleNewsClick is used only by the single-image card; every other card calls onLinkClick,
     * and most of them pass the entry's source as the URL, or its title when source is empty.
     */
    public interface CardClickListener {
        void onSingleNewsClick(int pos, ContentGroup item);

        void onLinkClick(String title, String url, ContentItem item);
    }

    /**
     * Consulted only by the banner when a page is selected; the returned array must have at least
     * two elements, read as an inclusive range of adapter positions.
     */
    public interface VisibleRangeProvider {
        int[] getVisibleRange();
    }

    /**
     * itemWidth is the screen width minus two 16dp margins; for example a 1080px screen where
     * dpToPx(16) is 48 gives 1080 - 96 = 984px, the base for every size computed in createHolder
     * and the holders.
     */
    public NewsCardAdapter(VisibleRangeProvider visibleRangeProvide, List<ContentGroup> items,
                           Context context, CardClickListener cardClickListener,
                           boolean showComment, boolean showApprove) {
        this.visibleRangeProvider = visibleRangeProvide;
        this.items = items;
        this.context = context;
        this.cardClickListener = cardClickListener;
        this.itemWidth = AppContext.context.getResources().getDisplayMetrics().widthPixels
                - ScreenUtil.dpToPx(16.0F) * 2;
        this.showComment = showComment;
        this.showApprove = showApprove;
    }


    /**
     * Inflates the layout for a view type from getItemViewType and fixes its size from itemWidth;
     * a view type outside 0 to 6 leaves holder null, which getItemViewType never produces.
     */
    public CardViewHolder createHolder(ViewGroup parent, int viewType) {
        CardViewHolder holder = null;
        switch (viewType) {
            case 0:
                View singleNewsLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_type_1, parent, false);
                ViewGroup.LayoutParams singleNewslPrams = singleNewsLayout.getLayoutParams();
                // The single-image card is square: with itemWidth 984 it is 984 by 984 pixels.
                singleNewslPrams.height = itemWidth;
                singleNewslPrams.width = itemWidth;
                singleNewsLayout.setLayoutParams(singleNewslPrams);
                holder = new SingleNewsViewHolder(singleNewsLayout);
                break;
            case 1:
                View listNewsLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_type_2, parent, false);
                ViewGroup.LayoutParams listNewslPrams = listNewsLayout.getLayoutParams();
                // The list card is 4:5, taller than wide; with itemWidth 984 the height is 984 /
                // 4.0 * 5.0 = 1230 pixels.
                listNewslPrams.height = (int) (itemWidth / 4.0 * 5.0);
                listNewslPrams.width = itemWidth;
                listNewsLayout.setLayoutParams(listNewslPrams);
                holder = new ListNewsViewHolder(listNewsLayout);
                break;
            case 3:
                View serivceLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_type_service, parent, false);
                holder = new ServiceViewHolder(serivceLayout);
                break;
            case 4:
                View bannerLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_type_banner, parent, false);
                ViewGroup.LayoutParams bannerlPrams = bannerLayout.getLayoutParams();
                // With itemWidth 984 the height is (int)(984 * 90 / 330.0) = 268, plus 7dp (21
                // pixels if dpToPx(7) is 21) for the dots below the pager, so 289 pixels.
                bannerlPrams.height = (int) (itemWidth * 90 / 330.0) + ScreenUtil.dpToPx(7.0F);
                // Adds 32dp back, the two 16dp margins taken out of itemWidth, so the banner spans
                // roughly the full screen width and the pager can show neighbouring pages in its
                // padding.
                bannerlPrams.width = itemWidth + ScreenUtil.dpToPx(32.0F);
                bannerLayout.setLayoutParams(bannerlPrams);

                holder = new BannerViewHolder(bannerLayout);
                break;
            case 5:
                View newsLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_type_news, parent, false);
                holder = new NewsViewHolder(newsLayout);
                break;
            case 2:
                View videoLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_type_video, parent, false);
                ViewGroup.LayoutParams videolPrams = videoLayout.getLayoutParams();
                // Only the width is fixed here; the height comes from the layout, while
                // VideoViewHolder sizes the image inside.
                videolPrams.width = itemWidth;
                videoLayout.setLayoutParams(videolPrams);

                holder = new VideoViewHolder(videoLayout);
                break;
            case 6:
                View twoCardLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_news_type_two_card, parent, false);
                holder = new TwoCardViewHolder(twoCardLayout);
                break;
        }
        return holder;
    }

    // Maps the card type of an item to the view type used by createHolder
    @Override
    public int getItemViewType(int position) {
        // Each branch reads the same field; for example item.type 6 gives view type 4, the banner,
        // and item.type 3 gives view type 2, the video card.
        if (items.get(position).item.type == 1) {
            return 0;
        } else if (items.get(position).item.type == 2) {
            return 1;
        } else if (items.get(position).item.type == 6) {
            return 4;
        } else if (items.get(position).item.type == 4) {
            return 3;
        } else if (items.get(position).item.type == 3) {
            return 2;
        } else if (items.get(position).item.type == 5) {
            return 5;
        } else if (items.get(position).item.type == 7) {
            return 6;
        }

        // Any item.type not listed falls back to the single-image card.
        return 0;
    }

    /**
     * Holds the square image card; the whole item view is the click target and opens the group
     * through onSingleNewsClick rather than onLinkClick.
     */
    class SingleNewsViewHolder extends CardViewHolder {
        ImageView videoIconView;
        TextView approveCountView;
        ImageView approveIconView;
        TextView commentCountView;
        ImageView commentIconView;
        View bottomLayout;

        SingleNewsViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself must be a CardView, unlike the video and news layouts where
            // the CardView is a child found by id.
            cardView = (CardView) itemView;

            titleView = (TextView) itemView.findViewById(R.id.single_news_title);
            imageView = (ImageView) itemView.findViewById(R.id.single_news_img);
            videoIconView = (ImageView) itemView.findViewById(R.id.video);
            approveCountView = (TextView) itemView.findViewById(R.id.approveNum);
            approveIconView = (ImageView) itemView.findViewById(R.id.approveImg);
            commentCountView = (TextView) itemView.findViewById(R.id.commentNum);
            commentIconView = (ImageView) itemView.findViewById(R.id.commentImg);

            // Container for both counters; bindHolder hides it entirely when either count is zero.
            bottomLayout = itemView.findViewById(R.id.bootomlayout);

            // Elevation and corner radius are set only on API 21 and later; older devices keep the
            // layout's values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setElevation(0);
                cardView.setRadius(ScreenUtil.dpToPx(7.0F));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the adapter position written by bindHolder, read at click time so
                    // a recycled holder reports its current binding; it is unboxed to int
                    // directly, unlike the other holders' null checks.
                    int posi = (int) itemView.getTag();
                    // Guards against the list having shrunk since the bind, which would make the
                    // stored position out of range.
                    if (items != null && posi < items.size()) {
                        ContentGroup group = items.get(posi);
                        FileLog.logInfo(TAG, "onSingleNewsCardClick :   title : " + group.item.key + "url : " + group.item.title);
                        if (cardClickListener != null) {
                            // The click is reported only when a listener exists, so no click
                            // statistics are sent without one.
                            NewsCardAdapter.this.reportClick(group.item.key, posi, group.item.time);
                            cardClickListener.onSingleNewsClick(posi, group);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the list card: a header with image and title plus three rows, each row clickable on
     * its own and the card as a whole clickable too.
     */
    class ListNewsViewHolder extends CardViewHolder {
        TextView title1View;
        TextView title2View;
        TextView title3View;
        List<ImageView> arrowViews = new ArrayList<>();
        List<View> itemViews = new ArrayList<>();

        ListNewsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView;

            titleView = (TextView) itemView.findViewById(R.id.list_news_title);

            title1View = (TextView) itemView.findViewById(R.id.list_news_item_1_title);
            title2View = (TextView) itemView.findViewById(R.id.list_news_item_2_title);
            title3View = (TextView) itemView.findViewById(R.id.list_news_item_3_title);

            arrowViews.add((ImageView) itemView.findViewById(R.id.list_news_item_1_arrow));
            arrowViews.add((ImageView) itemView.findViewById(R.id.list_news_item_2_arrow));
            arrowViews.add((ImageView) itemView.findViewById(R.id.list_news_item_3_arrow));

            itemViews.add(itemView.findViewById(R.id.list_news_item_1));
            itemViews.add(itemView.findViewById(R.id.list_news_item_2));
            itemViews.add(itemView.findViewById(R.id.list_news_item_3));

            imageView = (ImageView) itemView.findViewById(R.id.list_news_img);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setElevation(0);
                cardView.setRadius(ScreenUtil.dpToPx(7.0F));
            }

            // indexOf gives each row its fixed index 0, 1 or 2, captured by the listener so a tap
            // on row 2 always opens group.items.get(2).
            for (View entryView : itemViews) {
                int pos = itemViews.indexOf(entryView);
                entryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer posi = (Integer) ListNewsViewHolder.this.itemView.getTag();
                        if (posi != null && items != null && posi < items.size()) {
                            ContentGroup group = items.get(posi);
                            // A group with fewer entries than the tapped row's index is ignored,
                            // since bindHolder leaves such rows showing whatever text they had.
                            if (group.items == null || pos >= group.items.size()) {
                                return;
                            }
                            FileLog.logInfo(TAG, "onListNewsCardClick : " + Integer.toString(pos) + "  title : "
                                    + group.items.get(pos).key + "url : " + group.items.get(pos).title);
                            if (cardClickListener != null) {
                                NewsCardAdapter.this.reportClick(group.items.get(pos).key, posi, group.item.time);
                                // A row with an empty source opens its title instead, the same
                                // fallback every onLinkClick caller in this adapter uses.
                                String url = group.items.get(pos).source;
                                if (TextUtils.isEmpty(url)) {
                                    url = group.items.get(pos).title;
                                }
                                cardClickListener.onLinkClick(group.items.get(pos).key, url, group.items.get(pos));
                            }
                        }

                    }
                });

            }
            // Taps on the card outside the three rows open the group's own item rather than a row
            // entry.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer posi = (Integer) ListNewsViewHolder.this.itemView.getTag();
                    if (posi != null && items != null && posi < items.size()) {
                        ContentGroup group = items.get(posi);
                        FileLog.logInfo(TAG, "onSingleNewsCardClick : "
                                + "  title : " + group.item.key + "url : " + group.item.title);
                        if (cardClickListener != null) {
                            NewsCardAdapter.this.reportClick(group.item.key, posi, group.item.time);
                            String url = group.item.source;
                            if (TextUtils.isEmpty(url)) {
                                url = group.item.title;
                            }
                            cardClickListener.onLinkClick(group.item.key, url, group.item);
                        }
                    }

                }
            });
        }


    }

    /**
     * Holds a horizontal RecyclerView of service entries driven by CardNewsAdapter; its own items
     * field shadows the adapter's items, so the outer list must be reached as
     * NewsCardAdapter.this.items.
     */
    class ServiceViewHolder extends CardViewHolder {
        RecyclerView recyclerView;
        CardNewsAdapter serviceAdapter;
        List<ContentItem> items = new ArrayList<>();

        ServiceViewHolder(View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycleview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppContext.context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // The decoration receives this holder's items list object, and bindHolder refills that
            // same list in place rather than replacing it.
            recyclerView.addItemDecoration(new CardNewsItemDecoration(ScreenUtil.dpToPx(16.0F), ScreenUtil.dpToPx(16.0F),
                    ScreenUtil.dpToPx(12.0F), ScreenUtil.dpToPx(12.0F), items));
            // Starts with an empty list; bindHolder supplies the real entries through setItems on
            // each bind.
            serviceAdapter = new CardNewsAdapter(new ArrayList<ContentItem>(), new CardNewsAdapter.NewsClickListener() {
                @Override
                public void onNewsClick(String key, String url, ContentItem item) {

                    Integer posi = (Integer) ServiceViewHolder.this.itemView.getTag();
                    // Position is only checked against the outer list; the key, URL and item come
                    // from the inner adapter's callback.
                    if (posi != null && NewsCardAdapter.this.items != null && posi < NewsCardAdapter.this.items.size()) {
                        if (cardClickListener != null) {
                            NewsCardAdapter.this.reportClick(key, posi, item.time);
                            FileLog.logInfo(TAG, "服务卡片点击:" + key);
                            cardClickListener.onLinkClick(key, url, item);
                        }
                    }

                }

                // Called by the inner adapter when an entry is bound; if the tag is not yet set
                // the exposure is reported at position 0.
                @Override
                public void onNewsBound(String title, int time) {
                    Integer posi = (Integer) ServiceViewHolder.this.itemView.getTag();
                    FileLog.logInfo(TAG, "服务卡片曝光:" + title);
                    if (posi != null) {
                        NewsCardAdapter.this.reportExpose(title, posi, time);
                    } else {
                        NewsCardAdapter.this.reportExpose(title, 0, time);
                    }
                }
            });
            recyclerView.setAdapter(serviceAdapter);
        }
    }



    /**
     * Holds the video card; the counters and play icon are shown or hidden in bindHolder and by
     * payload-1 rebinds.
     */
    class VideoViewHolder extends CardViewHolder {
        TextView approveCountView;
        ImageView approveIconView;
        TextView commentCountView;
        ImageView commentIconView;
        ImageView videoPlayView;

        VideoViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardview);

            imageView = (ImageView) itemView.findViewById(R.id.video_img);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Image height keeps a 331:174 ratio to itemWidth; with itemWidth 984 it is (int)(984
            // * 174 / 331.0) = 517 pixels.
            params.height = (int) (itemWidth * 174 / 331.0);
            params.width = itemWidth;
            imageView.setLayoutParams(params);

            titleView = (TextView) itemView.findViewById(R.id.title);

            videoPlayView = (ImageView) itemView.findViewById(R.id.video);
            approveCountView = (TextView) itemView.findViewById(R.id.approveNum);
            approveIconView = (ImageView) itemView.findViewById(R.id.approveImg);
            commentCountView = (TextView) itemView.findViewById(R.id.commentNum);
            commentIconView = (ImageView) itemView.findViewById(R.id.commentImg);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setElevation(0);
                cardView.setRadius(ScreenUtil.dpToPx(7.0F));
            }

            // The listener sits on the inner CardView, not on itemView, so taps outside the card
            // area do nothing.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer posi = (Integer) VideoViewHolder.this.itemView.getTag();
                    if (posi != null && items != null && posi < items.size()) {
                        if (cardClickListener != null) {
                            ContentGroup group = items.get(posi);
                            NewsCardAdapter.this.reportClick(group.item.key, posi, group.item.time);
                            String url = group.item.source;
                            if (TextUtils.isEmpty(url)) {
                                url = group.item.title;
                            }
                            cardClickListener.onLinkClick(group.item.key, url, group.item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the plain news card with an image, bold title and optional approve and comment
     * counters.
     */
    class NewsViewHolder extends CardViewHolder {

        TextView approveCountView;
        ImageView approveIconView;
        TextView commentCountView;
        ImageView commentIconView;

        NewsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            imageView = (ImageView) itemView.findViewById(R.id.news_img);
            titleView = (TextView) itemView.findViewById(R.id.title);
            approveCountView = (TextView) itemView.findViewById(R.id.approveNum);
            approveIconView = (ImageView) itemView.findViewById(R.id.approveImg);
            commentCountView = (TextView) itemView.findViewById(R.id.commentNum);
            commentIconView = (ImageView) itemView.findViewById(R.id.commentImg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setElevation(0);
                cardView.setRadius(ScreenUtil.dpToPx(7.0F));
            }

            // Same flow as the video card: tag to position, report the click, then open source or
            // the title as fallback.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer posi = (Integer) NewsViewHolder.this.itemView.getTag();
                    if (posi != null && items != null && posi < items.size()) {
                        if (cardClickListener != null) {
                            ContentGroup group = items.get(posi);
                            NewsCardAdapter.this.reportClick(group.item.key, posi, group.item.time);
                            String url = group.item.source;
                            if (TextUtils.isEmpty(url)) {
                                url = group.item.title;
                            }
                            cardClickListener.onLinkClick(group.item.key, url, group.item);
                        }
                    }
                }
            });

        }

    }

    /**
     * Holds two half-width cards in one row, bound from the first two entries of group.items.
     */
    class TwoCardViewHolder extends CardViewHolder {
        CardView card1View;
        ImageView image1View;
        TextView title1View;
        ImageView video1IconView;

        CardView card2View;
        ImageView image2View;
        TextView title2View;
        ImageView video2IconView;

        TwoCardViewHolder(final View itemView) {
            super(itemView);
            // The row keeps a 330:145 ratio; with itemWidth 984 its height is (int)(984 * 145 /
            // 330.0) = 432 pixels.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = (int) (itemWidth * 145 / 330.0);
            params.width = itemWidth;
            itemView.setLayoutParams(params);
            video1IconView = (ImageView) itemView.findViewById(R.id.video1);

            card1View = (CardView) itemView.findViewById(R.id.cardview1);
            image1View = (ImageView) itemView.findViewById(R.id.news_img1);
            title1View = (TextView) itemView.findViewById(R.id.title1);

            video2IconView = (ImageView) itemView.findViewById(R.id.video2);

            card2View = (CardView) itemView.findViewById(R.id.cardview2);
            image2View = (ImageView) itemView.findViewById(R.id.news_img2);
            title2View = (TextView) itemView.findViewById(R.id.title2);


            ViewGroup.LayoutParams imageParams = image1View.getLayoutParams();
            // Each image is half of itemWidth less a 15dp gap, at a 157.5:90 ratio; with itemWidth
            // 984 and 45 pixels for 15dp, (984 - 45) / 2 is 469 by integer division, and 469 * 90
            // / 157.5 = 268 pixels.
            imageParams.height = (int) ((itemWidth - ScreenUtil.dpToPx(15.0F)) / 2 * 90 / 157.5);
            image1View.setLayoutParams(imageParams);
            // Both images get the same LayoutParams object, so they always share this height.
            image2View.setLayoutParams(imageParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                card1View.setElevation(0);
                card1View.setRadius(ScreenUtil.dpToPx(7.0F));
                card2View.setElevation(0);
                card2View.setRadius(ScreenUtil.dpToPx(7.0F));
            }

            card1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the tag directly and reads group.items.get(0) without checking its
                    // size; bindHolder reads the same two entries.
                    int posi = (int) itemView.getTag();
                    if (items != null && posi < items.size()) {
                        ContentGroup group = items.get(posi);
                        if (cardClickListener != null) {
                            NewsCardAdapter.this.reportClick(group.items.get(0).key, posi, group.item.time);
                            String url = group.items.get(0).source;
                            if (TextUtils.isEmpty(url)) {
                                url = group.items.get(0).title;
                            }
                            cardClickListener.onLinkClick(group.items.get(0).key, url, group.items.get(0));
                        }
                    }
                }
            });

            card2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int posi = (int) itemView.getTag();
                    if (items != null && posi < items.size()) {
                        if (cardClickListener != null) {
                            ContentGroup group = items.get(posi);
                            // The second card always maps to entry index 1 of the same group.
                            NewsCardAdapter.this.reportClick(group.items.get(1).key, posi, group.item.time);
                            String url = group.items.get(1).source;
                            if (TextUtils.isEmpty(url)) {
                                url = group.items.get(1).title;
                            }
                            cardClickListener.onLinkClick(group.items.get(1).key, url, group.items.get(1));
                        }
                    }
                }
            });


        }

    }

    /**
     * Holds a looping banner: pages hold item views, a dot strip marks the current item, and the
     * lists below are rebuilt on each bind while their old views are reused.
     */
    class BannerViewHolder extends CardViewHolder {
        NewsScrollViewPager bannerPager;
        LinearLayout pointGroup;
        ViewPager.OnPageChangeListener pageChangeListener;
        CardPagerAdapter pagerAdapter;
        CardPagerAdapter.OnItemClickListener pageClickListener;
        /**
         * Index of the enabled dot, from 0 to bannerItems.size() - 1, not a pager page index.
         */
        int currentPosition = 0;
        /**
         * Replaced with a fresh list on each bind, so listeners that read this field always see
         * the current items.
         */
        List<ContentItem> bannerItems = new ArrayList<>();
        List<View> bannerViews = new ArrayList<>();
        /**
         * bannerItemViews and weatherViews keep the views used in the last bind so the next bind
         * can reuse them; bannerViews is the full ordered page list handed to the pager adapter.
         */
        List<View> bannerItemViews = new ArrayList<>();
        List<View> weatherViews = new ArrayList<>();

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerPager = (NewsScrollViewPager) itemView.findViewById(R.id.banner_viewpager);
            pointGroup = (LinearLayout) itemView.findViewById(R.id.banner_point_group);

            ViewGroup.LayoutParams params = bannerPager.getLayoutParams();

            // Pager height keeps a 33:9 ratio; with itemWidth 984 it is (int)(984 * 9 / 33.0) =
            // 268 pixels, while the page views use integer math, 984 / 33 * 9 = 261.
            params.height = (int) (itemWidth * 9 / 33.0);
            params.width = itemWidth + ScreenUtil.dpToPx(32.0F);
            bannerPager.setLayoutParams(params);


            pageClickListener = new CardPagerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // position is an index into bannerItems, checked against its size; the card's
                    // adapter position comes from the tag.
                    Integer posi = (Integer) itemView.getTag();
                    if (posi != null && cardClickListener != null && bannerItems != null && bannerItems.size() > position) {

                        ContentItem item = bannerItems.get(position);
                        // Items of type NewsCardStyle also send an extra count and report jumpUrl2
                        // as the click key, yet onLinkClick still receives item.key.
                        if (item instanceof NewsCardStyle) {
                            SoftUseUploadController.reportCount(33655, false);
                            NewsCardAdapter.this.reportClick(((NewsCardStyle) item).jumpUrl2, posi, item.time);
                        } else {
                            NewsCardAdapter.this.reportClick(item.key, posi, item.time);
                        }
                        String url = item.source;
                        if (TextUtils.isEmpty(url)) {
                            url = item.title;
                        }
                        cardClickListener.onLinkClick(item.key, url, item);
                    }
                }
            };
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Without this check the dot at currentPosition could be missing after the dot
                    // strip shrank in a later bind.
                    if (pointGroup == null || currentPosition >= pointGroup.getChildCount()) {
                        return;
                    }
                    try {
                        Integer posi = (Integer) itemView.getTag();
                        pointGroup.getChildAt(currentPosition).setEnabled(false);
                        int target = position;

                        // Pages 0 and size + 1 are copies at the ends; with 3 items, selecting
                        // page 0 enables dot 2 and jumps to page 3, the real last item, and
                        // selecting page 4 enables dot 0 and jumps to page 1.
                        if (position == 0) {
                            pointGroup.getChildAt(bannerItems.size() - 1).setEnabled(true);
                            target = bannerItems.size();
                            currentPosition = bannerItems.size() - 1;
                        } else if (position == bannerItems.size() + 1) {
                            pointGroup.getChildAt(0).setEnabled(true);
                            target = 1;
                            currentPosition = 0;
                        } else {
                            int[] location = new int[2];
                            bannerPager.getLocationOnScreen(location);

                            // A real page p maps to item and dot p - 1; with 3 items, page 2
                            // enables dot 1 and shows bannerItems.get(1).
                            pointGroup.getChildAt(position - 1).setEnabled(true);
                            currentPosition = position - 1;

                            ContentItem item = bannerItems.get(position - 1);

                            boolean needReport = true;

                            // Exposure is reported only while the card's position lies within the
                            // provider's inclusive range, so a page change on an off-screen card
                            // is not reported; with no provider every change is reported.
                            if (visibleRangeProvider != null) {
                                int[] range = visibleRangeProvider.getVisibleRange();
                                needReport = posi >= range[0] && posi <= range[1];
                            }

                            if (needReport) {
                                if (item instanceof NewsCardStyle) {
                                    SoftUseUploadController.reportCount(33654, false);
                                    NewsCardAdapter.this.reportExpose(((NewsCardStyle) item).jumpUrl2, posi, item.time);
                                } else {
                                    NewsCardAdapter.this.reportExpose(item.key, posi, item.time);
                                }
                            }
                        }
                        // The jump is done without animation, so the move from a copy page to the
                        // matching real page is not visible.
                        if (position != target) {
                            bannerPager.setCurrentItem(target, false);
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

            // Padding with clipToPadding off lets the pager draw the edges of the neighbouring
            // pages inside its 16-unit side padding, separated by the page margin.
            bannerPager.addOnPageChangeListener(pageChangeListener);
            bannerPager.setClipToPadding(false);
            bannerPager.setPadding(ScreenUtil.designWidthToPx(16.0F), 0, ScreenUtil.designWidthToPx(16.0F), 0);
            bannerPager.setPageMargin(ScreenUtil.designWidthToPx(16.0F));

        }


    }

    /**
     * Delegates to createHolder, which also serves as the public entry point for holder creation.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);

    }

    /**
     * An empty payload list means a full bind; otherwise only the first payload is read, and it
     * must be an Integer command: 1 refreshes counters, 2 starts and 3 stops banner auto-scroll.
     */
    @Override
    public void onBindViewHolder(CardViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindHolder(holder, position);
        } else {
            // Any further payloads in the list are ignored, and an unknown command falls through
            // the switch without effect.
            int command = (int) payloads.get(0);
            switch (command) {
                case 1:
                    try {
                        if (holder instanceof SingleNewsViewHolder) {
                            ((SingleNewsViewHolder) holder).approveCountView.setText(items.get(position).item.approveCount + "");
                            ((SingleNewsViewHolder) holder).commentCountView.setText(items.get(position).item.commentCount + "");

                            // Same rule as in bindHolder: if either count is zero the whole
                            // counter row is hidden, even when the other count is positive and its
                            // flag is on.
                            if (items.get(position).item.approveCount == 0 || items.get(position).item.commentCount == 0) {
                                ((SingleNewsViewHolder) holder).bottomLayout.setVisibility(View.GONE);
                            } else {
                                ((SingleNewsViewHolder) holder).bottomLayout.setVisibility(View.VISIBLE);

                                if (showApprove) {
                                    ((SingleNewsViewHolder) holder).approveCountView.setVisibility(View.VISIBLE);
                                    ((SingleNewsViewHolder) holder).approveIconView.setVisibility(View.VISIBLE);
                                } else {
                                    ((SingleNewsViewHolder) holder).approveCountView.setVisibility(View.GONE);
                                    ((SingleNewsViewHolder) holder).approveIconView.setVisibility(View.GONE);
                                }
                                if (showComment) {
                                    ((SingleNewsViewHolder) holder).commentCountView.setVisibility(View.VISIBLE);
                                    ((SingleNewsViewHolder) holder).commentIconView.setVisibility(View.VISIBLE);
                                } else {
                                    ((SingleNewsViewHolder) holder).commentCountView.setVisibility(View.GONE);
                                    ((SingleNewsViewHolder) holder).commentIconView.setVisibility(View.GONE);
                                }
                            }
                        } else if (holder instanceof NewsViewHolder) {
                            // News and video cards set the count text only when that counter is
                            // shown, and unlike the single-image card they show counters even when
                            // zero.
                            if (showApprove) {
                                ((NewsViewHolder) holder).approveCountView.setText(items.get(position).item.approveCount + "");
                                ((NewsViewHolder) holder).approveCountView.setVisibility(View.VISIBLE);
                                ((NewsViewHolder) holder).approveIconView.setVisibility(View.VISIBLE);

                            } else {
                                ((NewsViewHolder) holder).approveCountView.setVisibility(View.GONE);
                                ((NewsViewHolder) holder).approveIconView.setVisibility(View.GONE);
                            }
                            if (showComment) {
                                ((NewsViewHolder) holder).commentCountView.setText(items.get(position).item.commentCount + "");
                                ((NewsViewHolder) holder).commentCountView.setVisibility(View.VISIBLE);
                                ((NewsViewHolder) holder).commentIconView.setVisibility(View.VISIBLE);

                            } else {
                                ((NewsViewHolder) holder).commentCountView.setVisibility(View.GONE);
                                ((NewsViewHolder) holder).commentIconView.setVisibility(View.GONE);
                            }
                        } else if (holder instanceof VideoViewHolder) {
                            if (showApprove) {
                                ((VideoViewHolder) holder).approveCountView.setText(items.get(position).item.approveCount + "");
                                ((VideoViewHolder) holder).approveCountView.setVisibility(View.VISIBLE);
                                ((VideoViewHolder) holder).approveIconView.setVisibility(View.VISIBLE);

                            } else {
                                ((VideoViewHolder) holder).approveCountView.setVisibility(View.GONE);
                                ((VideoViewHolder) holder).approveIconView.setVisibility(View.GONE);
                            }
                            if (showComment) {
                                ((VideoViewHolder) holder).commentCountView.setText(items.get(position).item.commentCount + "");
                                ((VideoViewHolder) holder).commentCountView.setVisibility(View.VISIBLE);
                                ((VideoViewHolder) holder).commentIconView.setVisibility(View.VISIBLE);

                            } else {
                                ((VideoViewHolder) holder).commentCountView.setVisibility(View.GONE);
                                ((VideoViewHolder) holder).commentIconView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    break;
                // Auto-scroll commands affect banner holders only; any other holder type ignores
                // them.
                case 2:
                    if (holder instanceof BannerViewHolder && ((BannerViewHolder) holder).bannerPager != null) {
                        ((BannerViewHolder) holder).bannerPager.startAutoScroll();
                    }
                    break;
                case 3:
                    if (holder instanceof BannerViewHolder && ((BannerViewHolder) holder).bannerPager != null) {
                        ((BannerViewHolder) holder).bannerPager.stopAutoScroll();
                    }
                    break;
            }
        }
    }

    /**
     * A plain bind is the same as a payload bind with an empty list.
     */
    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Fills one holder from items at position, choosing the branch by holder class; each branch
     * sets the tag, the texts, images and counter visibility, and reports an exposure, and any
     * exception is caught below.
     */
    public void bindHolder(CardViewHolder holder, int position) {
        try {
            // position equal to items.size() passes this check and makes get throw, which the
            // catch at the end absorbs.
            if (items != null && position <= items.size()) {
                ContentGroup group = items.get(position);
                // Only the first card's colors define the gradient; for example binding position 0
                // stores its textColor and subTextColor as start and end, and later positions
                // leave them unchanged.
                if (position == 0) {
                    startColor = stripAlpha(group.item.textColor);
                    endColor = stripAlpha(group.item.subTextColor);
                    // The two colors are saved under fixed preference keys for readers elsewhere
                    // in the program.
                    SharedPrefsSettings.getInstance().putInt("N_B_S_C", startColor);
                    SharedPrefsSettings.getInstance().putInt("N_B_E_C", endColor);

                    // The gradient runs from top-left to bottom-right through the two stored
                    // colors.
                    gradientBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{startColor, endColor});
                }

                // Title color for this bind comes from the item's backgroundColor field, passed
                // through stripAlpha.
                textColor = stripAlpha(group.item.backgroundColor);

                if (holder instanceof SingleNewsViewHolder) {
                    ((SingleNewsViewHolder) holder).itemView.setTag(position);
                    // The top flag decides whether the video icon over the image is shown.
                    if (group.item.top) {
                        ((SingleNewsViewHolder) holder).videoIconView.setVisibility(View.VISIBLE);
                    } else {
                        ((SingleNewsViewHolder) holder).videoIconView.setVisibility(View.GONE);
                    }

                    ((SingleNewsViewHolder) holder).approveCountView.setText(group.item.approveCount + "");
                    ((SingleNewsViewHolder) holder).commentCountView.setText(group.item.commentCount + "");

                    // The counter row appears only when both counts are non-zero; for example
                    // approveCount 5 and commentCount 0 hides it.
                    if (group.item.approveCount == 0 || group.item.commentCount == 0) {
                        ((SingleNewsViewHolder) holder).bottomLayout.setVisibility(View.GONE);
                    } else {
                        ((SingleNewsViewHolder) holder).bottomLayout.setVisibility(View.VISIBLE);

                        if (showApprove) {
                            ((SingleNewsViewHolder) holder).approveCountView.setVisibility(View.VISIBLE);
                            ((SingleNewsViewHolder) holder).approveIconView.setVisibility(View.VISIBLE);
                        } else {
                            ((SingleNewsViewHolder) holder).approveCountView.setVisibility(View.GONE);
                            ((SingleNewsViewHolder) holder).approveIconView.setVisibility(View.GONE);
                        }
                        if (showComment) {
                            ((SingleNewsViewHolder) holder).commentCountView.setVisibility(View.VISIBLE);
                            ((SingleNewsViewHolder) holder).commentIconView.setVisibility(View.VISIBLE);
                        } else {
                            ((SingleNewsViewHolder) holder).commentCountView.setVisibility(View.GONE);
                            ((SingleNewsViewHolder) holder).commentIconView.setVisibility(View.GONE);
                        }
                    }

                    // Reported on every bind, so a card scrolled back into view is reported again.
                    NewsCardAdapter.this.reportExpose(group.item.key, position, group.item.time);

                    ((SingleNewsViewHolder) holder).titleView.setTextColor(textColor + 0xff000000);
                    ((SingleNewsViewHolder) holder).titleView.getPaint().setFakeBoldText(true);
                    ((SingleNewsViewHolder) holder).titleView.setText(group.item.key);

                    // summary is loaded by Glide as the image source; an empty summary skips
                    // loading and leaves the image view as it was.
                    if (!TextUtils.isEmpty(group.item.summary)) {
                        Glide.with(context).load(group.item.summary).into(((SingleNewsViewHolder) holder).imageView);
                    }
                    return;
                }

                if (holder instanceof ListNewsViewHolder) {
                    ((ListNewsViewHolder) holder).itemView.setTag(position);
                    // With fewer than three entries the row titles keep their previous text and no
                    // row exposures are sent; the row click listener guards that case separately.
                    if (holder instanceof ListNewsViewHolder && group.items != null && group.items.size() > 2) {
                        ((ListNewsViewHolder) holder).title1View.setText(group.items.get(0).key);
                        ((ListNewsViewHolder) holder).title2View.setText(group.items.get(1).key);
                        ((ListNewsViewHolder) holder).title3View.setText(group.items.get(2).key);
                        NewsCardAdapter.this.reportExpose(group.items.get(0).key, position, group.item.time);
                        NewsCardAdapter.this.reportExpose(group.items.get(1).key, position, group.item.time);
                        NewsCardAdapter.this.reportExpose(group.items.get(2).key, position, group.item.time);
                    }
                    // The header exposure is skipped when the group item's key is empty.
                    if (!TextUtils.isEmpty(group.item.key)) {
                        NewsCardAdapter.this.reportExpose(group.item.key, position, group.item.time);
                    }
                    ((ListNewsViewHolder) holder).titleView.setTextColor(textColor + 0xff000000);
                    ((ListNewsViewHolder) holder).titleView.getPaint().setFakeBoldText(true);
                    ((ListNewsViewHolder) holder).titleView.setText(group.item.key);

                    if (!TextUtils.isEmpty(group.item.summary)) {
                        Glide.with(context).load(group.item.summary).into(((ListNewsViewHolder) holder).imageView);
                    }
                    return;
                }

                // Refills the holder's own list in place, which the item decoration also received,
                // then hands it to the inner adapter and redraws it.
                if (holder instanceof ServiceViewHolder) {
                    ((ServiceViewHolder) holder).itemView.setTag(position);
                    ((ServiceViewHolder) holder).items.clear();
                    ((ServiceViewHolder) holder).items.addAll(group.items);
                    ((ServiceViewHolder) holder).serviceAdapter.setItems(((ServiceViewHolder) holder).items);
                    ((ServiceViewHolder) holder).serviceAdapter.notifyDataSetChanged();
                    return;
                }
                if (holder instanceof VideoViewHolder) {
                    if (group.item.top) {
                        ((VideoViewHolder) holder).videoPlayView.setVisibility(View.VISIBLE);
                    } else {
                        ((VideoViewHolder) holder).videoPlayView.setVisibility(View.GONE);
                    }
                    ((VideoViewHolder) holder).titleView.getPaint().setFakeBoldText(true);
                    ((VideoViewHolder) holder).titleView.setTextColor(stripAlpha(group.item.backgroundColor) + 0xff000000);
                    ((VideoViewHolder) holder).titleView.setText(group.item.key);

                    ((VideoViewHolder) holder).approveCountView.setText(group.item.approveCount + "");
                    ((VideoViewHolder) holder).commentCountView.setText(group.item.commentCount + "");
                    if (showApprove) {
                        ((VideoViewHolder) holder).approveCountView.setVisibility(View.VISIBLE);
                        ((VideoViewHolder) holder).approveIconView.setVisibility(View.VISIBLE);
                    } else {
                        ((VideoViewHolder) holder).approveCountView.setVisibility(View.GONE);
                        ((VideoViewHolder) holder).approveIconView.setVisibility(View.GONE);
                    }
                    if (showComment) {
                        ((VideoViewHolder) holder).commentCountView.setVisibility(View.VISIBLE);
                        ((VideoViewHolder) holder).commentIconView.setVisibility(View.VISIBLE);
                    } else {
                        ((VideoViewHolder) holder).commentCountView.setVisibility(View.GONE);
                        ((VideoViewHolder) holder).commentIconView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(group.item.summary)) {
                        Glide.with(context).load(group.item.summary).into(((VideoViewHolder) holder).imageView);
                    }
                    ((VideoViewHolder) holder).itemView.setTag(position);

                    NewsCardAdapter.this.reportExpose(group.item.key, position, group.item.time);
                    return;
                }
                // Rebuilds the banner: stops auto-scroll, copies group.items, lays out pages with
                // a copy at each end, resizes the dot strip, installs a new pager adapter on page
                // 1 and restarts scrolling.
                if (holder instanceof BannerViewHolder) {
                    ((BannerViewHolder) holder).itemView.setTag(position);

                    ((BannerViewHolder) holder).bannerPager.stopAutoScroll();

                    ((BannerViewHolder) holder).bannerItems = new CopyOnWriteArrayList(group.items);
                    // With more than one item the pager gets an extra page at each end for wrap-around
                    int pagerCount = ((BannerViewHolder) holder).bannerItems.size() > 1 ?
                            ((BannerViewHolder) holder).bannerItems.size() + 2 : 1;

                    // When the last item is a NewsCardStyle the pages holding it use the weather
                    // layout; an empty group.items makes this get throw into the outer catch.
                    boolean weatherIncoming = false;
                    if (((BannerViewHolder) holder).bannerItems.get(((BannerViewHolder) holder).bannerItems.size() - 1) instanceof NewsCardStyle) {
                        weatherIncoming = true;
                    }

                    // Copies of the old view lists are taken before the fields are cleared, so
                    // views from the last bind can be reused instead of inflated again.
                    List<View> oldWeatherViews = ((BannerViewHolder) holder).weatherViews;

                    List<View> weatherList = new CopyOnWriteArrayList<>(oldWeatherViews);
                    List<View> oldBannerItemViews = ((BannerViewHolder) holder).bannerItemViews;
                    List<View> bannerList = new CopyOnWriteArrayList<>(oldBannerItemViews);
                    ((BannerViewHolder) holder).weatherViews.clear();
                    ((BannerViewHolder) holder).bannerItemViews.clear();
                    ((BannerViewHolder) holder).bannerViews.clear();
                    for (int i = 0; i < pagerCount; i++) {
                        View view;
                        // Page 0 is the copy of the last item and page size is the last item
                        // itself; with 3 items and a weather item last, pages 0 and 3 take weather
                        // views and pages 1, 2 and 4 take banner views.
                        if (weatherIncoming && (i == 0 || i == ((BannerViewHolder) holder).bannerItems.size())) {
                            // Reused views are taken from the front of the copy, in the order they
                            // were stored in the last bind.
                            if (weatherList.size() > 0) {
                                view = weatherList.get(0);
                                weatherList.remove(view);
                            } else {
                                view = LayoutInflater.from(context).inflate(R.layout.news_weather_item, null, false);
                                // Page size uses integer math: itemWidth 984 gives 984 / 33 * 9 =
                                // 29 * 9 = 261 pixels high.
                                view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth / 33 * 9));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ((CardView) view.findViewById(R.id.cardview)).setElevation(0);
                                    ((CardView) view.findViewById(R.id.cardview)).setRadius(ScreenUtil.dpToPx(7.0F));
                                }
                            }
                            ((BannerViewHolder) holder).weatherViews.add(view);
                        } else {
                            if (bannerList.size() > 0) {
                                view = bannerList.get(0);
                                bannerList.remove(view);
                            } else {
                                // New views are inflated without a parent; the pager adapter
                                // receives them in bannerViews.
                                view = LayoutInflater.from(context).inflate(R.layout.news_banner_item, null, false);
                                view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth / 33 * 9));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ((CardView) view.findViewById(R.id.cardview)).setElevation(0);
                                    ((CardView) view.findViewById(R.id.cardview)).setRadius(ScreenUtil.dpToPx(7.0F));
                                }
                            }
                            ((BannerViewHolder) holder).bannerItemViews.add(view);
                        }
                        ((BannerViewHolder) holder).bannerViews.add(view);
                    }

                    // Logs item and page counts; with 3 items the page count is 5, and with 1 item
                    // it is 1.
                    FileLog.logInfo(TAG, "listSize:" + ((BannerViewHolder) holder).bannerItems.size());
                    FileLog.logInfo(TAG, "mBannerViewList:" + ((BannerViewHolder) holder).bannerViews.size());

                    ((BannerViewHolder) holder).currentPosition = 0;

                    int childCount = ((BannerViewHolder) holder).pointGroup.getChildCount();

                    // A single item has no dots to show; INVISIBLE keeps the strip's space in the
                    // layout.
                    if (((BannerViewHolder) holder).bannerItems.size() <= 1) {
                        ((BannerViewHolder) holder).pointGroup.setVisibility(View.INVISIBLE);
                    } else {
                        ((BannerViewHolder) holder).pointGroup.setVisibility(View.VISIBLE);
                        if (childCount != ((BannerViewHolder) holder).bannerItems.size()) {
                            // Surplus dots are removed from the front of the strip, and missing
                            // ones are appended as disabled 41dp by 1dp views with a 4dp left
                            // margin.
                            if (childCount > ((BannerViewHolder) holder).bannerItems.size()) {
                                ((BannerViewHolder) holder).pointGroup.removeViews(0, childCount - ((BannerViewHolder) holder).bannerItems.size());
                            } else {
                                for (int i = 0; i < ((BannerViewHolder) holder).bannerItems.size() - childCount; i++) {
                                    View view = new View(context);
                                    view.setBackgroundResource(R.drawable.news_point_background);
                                    int w = ScreenUtil.dpToPx(41.0F);
                                    int h = ScreenUtil.dpToPx(1.0F);
                                    LinearLayout.LayoutParams params =
                                            new LinearLayout.LayoutParams(w, h);
                                    params.leftMargin = ScreenUtil.dpToPx(4.0F);
                                    view.setLayoutParams(params);
                                    view.setEnabled(false);
                                    ((BannerViewHolder) holder).pointGroup.addView(view);
                                }
                            }
                        }
                        // All dots are disabled first, then only the one at currentPosition is
                        // enabled.
                        for (int i = 0; i < ((BannerViewHolder) holder).bannerItems.size(); i++) {
                            ((BannerViewHolder) holder).pointGroup.getChildAt(i).setEnabled(false);
                        }

                        ((BannerViewHolder) holder).pointGroup.getChildAt(((BannerViewHolder) holder).currentPosition).setEnabled(true);
                    }

                    // Logs the dot count after resizing, which equals the item count whenever
                    // there is more than one item.
                    FileLog.logInfo(TAG, "mPointGroup:" + ((BannerViewHolder) holder).pointGroup.getChildCount());

                    ((BannerViewHolder) holder).pagerAdapter = new CardPagerAdapter(context,
                            ((BannerViewHolder) holder).bannerViews, ((BannerViewHolder) holder).bannerItems,
                            itemWidth, itemWidth / 33 * 9, ((BannerViewHolder) holder).pageClickListener);
                    ((BannerViewHolder) holder).bannerPager.setAdapter(((BannerViewHolder) holder).pagerAdapter);
                    ((BannerViewHolder) holder).pagerAdapter.updateData(((BannerViewHolder) holder).bannerViews, ((BannerViewHolder) holder).bannerItems);
                    ((BannerViewHolder) holder).pagerAdapter.notifyDataSetChanged();
                    ((BannerViewHolder) holder).bannerPager.setCurrentItem(1, false);
                    ((BannerViewHolder) holder).bannerPager.startAutoScroll();

                    // After the new pager adapter is installed the pager sits on page 1, the first
                    // real item, which is reported here; later items are reported from
                    // onPageSelected as the user or auto-scroll moves on.
                    ContentItem item = ((BannerViewHolder) holder).bannerItems.get(0);
                    // As in the click path, a NewsCardStyle item sends an extra count and reports
                    // jumpUrl2 instead of its key.
                    if (item instanceof NewsCardStyle) {
                        SoftUseUploadController.reportCount(33654, false);
                        NewsCardAdapter.this.reportExpose(((NewsCardStyle) item).jumpUrl2, position, group.item.time);
                    } else {
                        NewsCardAdapter.this.reportExpose(item.key, position, group.item.time);
                    }
                    return;
                }
                // Unlike the single-image card, counters here are shown or hidden only by the two
                // flags, regardless of the counts.
                if (holder instanceof NewsViewHolder) {
                    ((NewsViewHolder) holder).titleView.getPaint().setFakeBoldText(true);
                    ((NewsViewHolder) holder).titleView.setTextColor(stripAlpha(group.item.backgroundColor) + 0xff000000);
                    ((NewsViewHolder) holder).titleView.setText(group.item.key);

                    ((NewsViewHolder) holder).approveCountView.setText(group.item.approveCount + "");
                    ((NewsViewHolder) holder).commentCountView.setText(group.item.commentCount + "");
                    // Image loads only for a non-empty summary, as in the other cards.
                    if (!TextUtils.isEmpty(group.item.summary)) {
                        Glide.with(context).load(group.item.summary).into(((NewsViewHolder) holder).imageView);
                    }
                    ((NewsViewHolder) holder).itemView.setTag(position);
                    // showApprove and showComment are applied independently, so either counter can
                    // appear alone.
                    if (showApprove) {
                        ((NewsViewHolder) holder).approveCountView.setVisibility(View.VISIBLE);
                        ((NewsViewHolder) holder).approveIconView.setVisibility(View.VISIBLE);

                    } else {
                        ((NewsViewHolder) holder).approveCountView.setVisibility(View.GONE);
                        ((NewsViewHolder) holder).approveIconView.setVisibility(View.GONE);
                    }
                    if (showComment) {
                        ((NewsViewHolder) holder).commentCountView.setVisibility(View.VISIBLE);
                        ((NewsViewHolder) holder).commentIconView.setVisibility(View.VISIBLE);

                    } else {
                        ((NewsViewHolder) holder).commentCountView.setVisibility(View.GONE);
                        ((NewsViewHolder) holder).commentIconView.setVisibility(View.GONE);
                    }

                    // The news card reports one exposure per bind, keyed by its title key.
                    NewsCardAdapter.this.reportExpose(group.item.key, position, group.item.time);
                    return;
                }
                // Reads entries 0 and 1 of group.items without a size check; a shorter list throws
                // into the outer catch after the first card is filled.
                if (holder instanceof TwoCardViewHolder) {
                    ((TwoCardViewHolder) holder).itemView.setTag(position);

                    ((TwoCardViewHolder) holder).title1View.getPaint().setFakeBoldText(true);
                    ((TwoCardViewHolder) holder).title1View.setTextColor(stripAlpha(group.items.get(0).backgroundColor) + 0xff000000);
                    ((TwoCardViewHolder) holder).title1View.setText(group.items.get(0).key);
                    // Each half card loads its own entry's summary as the image.
                    if (!TextUtils.isEmpty(group.items.get(0).summary)) {
                        Glide.with(context).load(group.items.get(0).summary).into(((TwoCardViewHolder) holder).image1View);
                    }
                    // Each entry's top flag controls its own video icon.
                    if (group.items.get(0).top) {
                        ((TwoCardViewHolder) holder).video1IconView.setVisibility(View.VISIBLE);
                    } else {
                        ((TwoCardViewHolder) holder).video1IconView.setVisibility(View.GONE);
                    }
                    // Each half card reports its own exposure, with the time taken from the
                    // group's item rather than the entry.
                    NewsCardAdapter.this.reportExpose(group.items.get(0).key, position, group.item.time);

                    ((TwoCardViewHolder) holder).title2View.getPaint().setFakeBoldText(true);
                    ((TwoCardViewHolder) holder).title2View.setTextColor(stripAlpha(group.items.get(1).backgroundColor) + 0xff000000);
                    ((TwoCardViewHolder) holder).title2View.setText(group.items.get(1).key);
                    if (!TextUtils.isEmpty(group.items.get(1).summary)) {
                        Glide.with(context).load(group.items.get(1).summary).into(((TwoCardViewHolder) holder).image2View);
                    }
                    if (group.items.get(1).top) {
                        ((TwoCardViewHolder) holder).video2IconView.setVisibility(View.VISIBLE);
                    } else {
                        ((TwoCardViewHolder) holder).video2IconView.setVisibility(View.GONE);
                    }
                    // Both exposures share the same adapter position.
                    NewsCardAdapter.this.reportExpose(group.items.get(1).key, position, group.item.time);

                    return;
                }
            }
        } catch (Throwable t) {
            // Any exception while binding is printed and swallowed, leaving the holder partly
            // filled.
            t.printStackTrace();
        }
    }

    /**
     * Logs the key and time, then reports one news exposure through ManufacturerStats with fixed
     * extra arguments.
     */
    private void reportExpose(String url, int position, int time) {
        FileLog.logInfo(TAG, "曝光了：" + url + " " + time);
        // A time of zero is replaced with a fixed default before reporting; any other value passes
        // through unchanged.
        if (time == 0) {
            time = 100000586;
        }
        ManufacturerStats.reportNewsShow(time, 1, url, position, "", 2);
    }

    /**
     * Mirrors reportExpose but sends a click event; the same zero-time default applies.
     */
    private void reportClick(String url, int position, int time) {
        FileLog.logInfo(TAG, "点击了：" + url + " " + time);
        if (time == 0) {
            time = 100000586;
        }
        ManufacturerStats.reportNewsClick(time, 1, url, position, "", 2);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no holders are created for it.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the remainder of color divided by a fixed negative constant; Java's % keeps the sign
     * of color, and callers add 0xff000000 to the result before passing it to setTextColor.
     */
    private int stripAlpha(int color) {
        return color % -251658240;
    }

}
