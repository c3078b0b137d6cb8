/*
 * Adapts a list of RecoverSoftItem rows into a RecyclerView with several row layouts, picking each
 * layout from the ordinal of the item's viewType. onCreateViewHolder inflates the layout and
 * attaches the shared item click listener. onBindViewHolder then branches on the holder class and
 * fills the views, tagging views with the row position and holder so the click listeners can
 * report positions to an ItemListener. Banner rows build a looping ViewPager whose page listener
 * updates the indicator dots through weak references to the last bound banner and the shared
 * currentIndex. setLoading parks the ItemListener while useSimpleLoad is on, then restores it and
 * rebinds every row.
 */
package app.valrorex;

import app.AppContext;
import app.obterel.history.ObterelHistoryViewHolder;
import app.ui.util.ImageLoader;
import app.util4.FileSizeFormat;

import common.display.ScreenUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.ui.components.QCustomLoadingView;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ScrollViewPager;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.MeasureHeightGridView;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the most recently bound banner row is tracked by historyRef and itemRef, so the shared page
 * listener updates the dots of that banner only, even when several banner rows exist.
 */
public class SoftItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "h";
    private Activity context;
    /**
     * The list passed to the constructor is stored as given. getItemCount treats null as empty,
     * but getItemViewType and onBindViewHolder index into it directly.
     */
    protected List<RecoverSoftItem> items = null;
    /**
     * Chooses which of the two ImageLoader.display calls is used for icons and topic images: the
     * ImageView form while true, the View-cast form while false. setLoading flips it.
     */
    public boolean useSimpleLoad = false;
    private LayoutInflater inflater;
    /**
     * Decoded once in the constructor from the platform default app icon. Data rows with no
     * summary wrap it in a new BitmapDrawable that is cached on the item.
     */
    protected Bitmap defaultIcon;
    /**
     * Incremented on each bind of an ObterelHistoryViewHolder row, including rebinds of the same
     * position.
     */
    int bindCount = 0;
    /**
     * Assigned when a banner row with at least one page is bound. The page listener does nothing
     * once either referent has been collected.
     */
    private WeakReference<BannerHolder> historyRef;
    private WeakReference<RecoverSoftItem> itemRef;
    /**
     * One listener instance is shared by every banner ViewPager. It maps pager pages to indicator
     * dots and wraps the loop at the two edge pages.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (SoftItemAdapter.this.historyRef != null && SoftItemAdapter.this.historyRef.get() != null &&
                    SoftItemAdapter.this.itemRef != null && SoftItemAdapter.this.itemRef.get() != null) {
                BannerHolder holder = SoftItemAdapter.this.historyRef.get();
                RecoverSoftItem item = SoftItemAdapter.this.itemRef.get();
                // With n items the pager holds n+2 pages, and real pages are 1..n. For n=3 the
                // pages are 0..4: selecting 0 jumps to 3 and lights dot 2, selecting 4 jumps to 1
                // and lights dot 0, and selecting 2 lights dot 1.
                int newPosition = position;
                // The old dot must be switched off using currentIndex before currentIndex is
                // overwritten, or two dots would stay enabled.
                holder.pointGroup.getChildAt(currentIndex).setEnabled(false);
                if(position == 0){
                    // 跳转到倒数第一个
                    newPosition = item.items.size();
                    holder.pointGroup.getChildAt(item.items.size()  - 1).setEnabled(true);
                    currentIndex = item.items.size() - 1;
                }else if(position == item.items.size() + 1){
                    // 跳转到第一个
                    newPosition = 1;
                    holder.pointGroup.getChildAt(0).setEnabled(true);
                    currentIndex = 0;
                }else{
                    int[] location = new int[2];
                    holder.viewPager.getLocationOnScreen(location);
                    holder.pointGroup.getChildAt(position - 1).setEnabled(true);
                    currentIndex = position - 1;
                }
                // The jump is only needed from an edge page and is done without animation. The
                // resulting onPageSelected for the inner page takes the else branch and re-lights
                // the same dot, so the state stays consistent.
                if(position != newPosition){
                    holder.viewPager.setCurrentItem(newPosition, false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Passed to every BannerPagerAdapter created in onBindViewHolder. Its callback has an empty
     * body, so page clicks reach no ItemListener method.
     */
    private BannerPagerAdapter.OnPageClickListener bannerListener =  new BannerPagerAdapter.OnPageClickListener() {
        @Override
        public void onPageClick(int position) {

        }
    };

    /**
     * Index of the enabled indicator dot, shared by all banner rows and clamped back to 0 on bind
     * when it is past the new banner's dot count.
     */
    private int currentIndex = 0;
    private boolean autoPlay = true;
    /**
     * Keeps the Activity for inflation, resources and image loading. Decoding the default icon
     * here means binds never decode it again.
     */
    public SoftItemAdapter(Activity context, List<RecoverSoftItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.defaultIcon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.sym_def_app_icon);

    }

    /**
     * listener receives bind and click callbacks. savedListener holds it while setLoading(true) is
     * in effect.
     */
    private ItemListener listener = null;
    private ItemListener savedListener = null;
    /**
     * Turning loading on moves the listener into savedListener, so onItemBound and clicks are
     * dropped. Turning it off restores it and calls notifyDataSetChanged, so every visible row is
     * bound again and reported. A second setLoading(true) keeps the first saved listener, and
     * setLoading(false) with nothing saved does not refresh.
     */
    public void setLoading(boolean loading) {
        useSimpleLoad = loading;
        if (useSimpleLoad) {
            if (listener != null) {
                savedListener = listener;
                listener = null;
            }
        } else {
            if (savedListener != null) {
                this.listener = savedListener;
                savedListener = null;
                notifyDataSetChanged();
            }
        }

    }

    /**
     * viewType is the ordinal returned by getItemViewType, mapped back through
     * RecoverViewType.from. DATA and LOADING roots get no click listener here; data rows get
     * theirs during bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (RecoverSoftItem.RecoverViewType.from(viewType)) {
            case USEFUL_VIEW: {
                View layout = inflater.inflate(R.layout.layout_obterel_most_use_soft_recommend, null);
                holder = new MostUseHolder(layout);
                layout.setOnClickListener(itemClickListener);
                break;
            }
            case LOADING: {
                View layout = inflater.inflate(R.layout.obterel_loading_view, null);
                holder = new LoadingHolder(layout);
                break;
            }
            case USEFUL_TITLE: {
                View layout = inflater.inflate(R.layout.obterel_item_mostuse_title, null);
                holder = new UsefulTitleHolder(layout);
                layout.setOnClickListener(itemClickListener);
                break;
            }
            case DATA: {
                View layout = inflater.inflate(R.layout.obterel_item_data, null);
                holder = new ObterelHistoryViewHolder(layout);
                break;
            }
            case USERFUL_BTN: {
                View layout = inflater.inflate(R.layout.obterel_item_mostuse_btn, null);
                holder = new UsefulButtonHolder(layout);
                layout.setOnClickListener(itemClickListener);
                break;
            }
            case TOPIC_TITLE: {
                View layout = inflater.inflate(R.layout.obterel_item_topic_title, null);
                holder = new TopicTitleHolder(layout);
                layout.setOnClickListener(itemClickListener);
                break;
            }
            case BANNER: {
                View layout = inflater.inflate(R.layout.obterel_item_banner, null);
                holder = new BannerHolder(layout);
                layout.setOnClickListener(itemClickListener);
                break;
            }
            case SINGLE_CARD: {
                View layout = inflater.inflate(R.layout.obterel_item_singlecard, null);
                holder = new SingleCardHolder(layout);
                layout.setOnClickListener(itemClickListener);
                break;
            }
            // Every type not named above, for example EMPTY, is shown with the footer layout and a
            // FooterHolder.
            default: {
                View layout = inflater.inflate(R.layout.obterel_item_footer, null);
                holder = new FooterHolder(layout);
                layout.setOnClickListener(itemClickListener);
                break;
            }
        }
        return holder;
    }

    /**
     * Counts DATA and EMPTY rows from index 0 through position inclusive, then takes that count
     * mod 3. For rows [TITLE, DATA, DATA, DATA, DATA], position 1 gives 1, position 3 gives 0 and
     * position 4 gives 1. The scan is linear in position on every bind.
     */
    private int getCardPosition(int position){
        int cardPosition = 0;
        for(int i = 0; i <= position; ++i){
            if(items.get(i).viewType == RecoverSoftItem.RecoverViewType.DATA
                    || items.get(i).viewType == RecoverSoftItem.RecoverViewType.EMPTY){
                ++cardPosition;
            }
        }
        return cardPosition % 3;
    }

    /**
     * Reports the bind to the listener first, then fills the row by holder class. The plain tag
     * holds the position, which the click listeners cast back to int, and tag_obterel_view_holder
     * holds the holder itself.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (listener != null) {
            listener.onItemBound(position);
        }

        if (holder instanceof UsefulTitleHolder) {
            UsefulTitleHolder titleHolder = (UsefulTitleHolder)holder;
            titleHolder.titleView.setText(items.get(position).packageName);
            titleHolder.actionView.setText(items.get(position).buttonText);
            titleHolder.itemView.setTag(position);
            titleHolder.itemView.setTag(R.id.tag_obterel_view_holder, holder);
        } else  if (holder instanceof ObterelHistoryViewHolder) {
            bindCount += 1;
            ObterelHistoryViewHolder childHolder = (ObterelHistoryViewHolder)holder;
            // clickView is wired to itemClickListener and rootView to buttonClickListener below,
            // so both must carry the position tag before any tap.
            childHolder.clickView.setTag(position);
            childHolder.rootView.setTag(R.id.tag_obterel_view_holder, holder);
            childHolder.downloadButton.setTag(position);
            childHolder.topicImage.setTag(R.id.tag_obterel_banner, position);
            RecoverSoftItem item = items.get(position);
            childHolder.rootView.setTag(position);

            // Counts 1, 2 and 0 choose card_left, card_middle and card_right, so successive data
            // rows cycle left, middle, right.
            int cardPosition = getCardPosition(position);
            switch (cardPosition){
                case 0:
                    childHolder.rootView.setBackgroundResource(R.drawable.card_right);
                    break;
                case 1:
                    childHolder.rootView.setBackgroundResource(R.drawable.card_left);
                    break;
                case 2:
                    childHolder.rootView.setBackgroundResource(R.drawable.card_middle);
                    break;
                default:
            }
            if (item != null) {
                // A hidden item only makes adapterBg invisible and returns before any listener,
                // icon or text is set for this holder.
                if (!item.visible) {
                    childHolder.adapterBg.setVisibility(View.INVISIBLE);
                    return;
                }
                childHolder.clickView.setOnClickListener(itemClickListener);
                childHolder.rootView.setOnClickListener(buttonClickListener);
                childHolder.adapterBg.setVisibility(View.VISIBLE);
                // Enabled items show the app card (icon, name, badge, size, download state).
                // Disabled items show only topicImage and hide the app widgets.
                if(item.enabled){
                    childHolder.topicImage.setVisibility(View.GONE);
                    childHolder.appName.setVisibility(View.VISIBLE);
                    childHolder.icon.setVisibility(View.VISIBLE);
                    // A drawable already on the item wins. Without one and with an empty summary,
                    // a default drawable is created and stored on the item so later binds reuse
                    // it. Otherwise a placeholder is shown and the image is fetched from summary
                    // on each bind, because the fetched image is not stored on the item.
                    if (item.icon == null) {
                        if(TextUtils.isEmpty(item.summary)){
                            item.icon = new BitmapDrawable(context.getResources(), defaultIcon);
                            childHolder.icon.setImageDrawable((BitmapDrawable)item.icon);
                        }else {
                            childHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                            // Sizes come from layout params; a MATCH_PARENT or WRAP_CONTENT
                            // dimension is passed as 0.
                            Point point = getViewSize(childHolder.icon);
                            if (useSimpleLoad) {
                                ImageLoader.getInstance(context.getApplicationContext()).display(
                                        childHolder.icon, item.summary, point.x, point.y);
                            } else {
                                ImageLoader.getInstance(context.getApplicationContext()).display(
                                        (View) childHolder.icon, item.summary, point.x, point.y);
                            }
                        }
                    } else {
                        childHolder.icon.setImageDrawable(item.icon);
                    }

                    // versionCode 0 shows the hot badge and 1 the top badge. Every other value, 3
                    // included, hides the badge.
                    switch (item.versionCode) {
                        case 0:
                            childHolder.recommendImage.setVisibility(View.VISIBLE);
                            childHolder.recommendImage.setImageResource(R.drawable.obterel_hot);
                            break;

                        case 1:
                            childHolder.recommendImage.setVisibility(View.VISIBLE);
                            childHolder.recommendImage.setImageResource(R.drawable.obterel_top);
                            break;

                        case 3:
                            childHolder.recommendImage.setVisibility(View.GONE);
                            break;

                        default:
                            childHolder.recommendImage.setVisibility(View.GONE);
                            break;
                    }
                    childHolder.appName.setText(item.packageName);

                    // Integer division truncates before formatting: 1536000 bytes gives 1500 and
                    // 1500 bytes gives 1.
                    childHolder.sizeText.setText(
                            FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024L));
                    childHolder.bind(childHolder, item);
                }else{
                    childHolder.topicImage.setVisibility(View.VISIBLE);
                    childHolder.appName.setVisibility(View.GONE);
                    childHolder.icon.setVisibility(View.GONE);
                    childHolder.pauseView.setVisibility(View.GONE);
                    childHolder.recommendImage.setVisibility(View.GONE);
                    childHolder.downloadButton.setVisibility(View.GONE);
                    childHolder.sizeText.setVisibility(View.GONE);
                    // The background is made transparent in both cases so a recycled holder does
                    // not keep an old background. An image is requested only when summary is
                    // non-empty.
                    if(TextUtils.isEmpty(item.summary)){
                        childHolder.topicImage.setBackgroundResource(R.color.transparent);
                    }else {
                        childHolder.topicImage.setBackgroundResource(R.color.transparent);
                        Point point = getViewSize(childHolder.topicImage);
                        if (useSimpleLoad) {
                            ImageLoader.getInstance(context.getApplicationContext()).display(
                                    childHolder.topicImage, item.summary, point.x, point.y);
                        } else {
                            ImageLoader.getInstance(context.getApplicationContext()).display(
                                    (View) childHolder.topicImage, item.summary, point.x, point.y);
                        }
                    }
                }
            }
        } else if (holder instanceof UsefulButtonHolder) {
            UsefulButtonHolder titleHolder = (UsefulButtonHolder)holder;
            titleHolder.downloadView.setText(items.get(position).buttonText);
            titleHolder.itemView.setTag(position);
            titleHolder.itemView.setTag(R.id.tag_obterel_view_holder, holder);
        } else  if (holder instanceof BannerHolder) {
            BannerHolder titleHolder = (BannerHolder)holder;
            titleHolder.itemView.setTag(position);
            titleHolder.itemView.setTag(R.id.tag_obterel_view_holder, holder);

            // A fresh list of pages is built on each bind, so nothing carries over from the
            // holder's earlier banner.
            List<CardView> banners = new ArrayList<>();
            banners.clear();
            RecoverSoftItem item = items.get(position);


                // An item with no sub-items hides the whole banner layout. The ViewPager and dots
                // are left untouched.
                if(item.items.size() <= 0){
                    titleHolder.bannerLayout.setVisibility(View.GONE);
                }else if(item.items.size() > 0){
                    titleHolder.viewPager.setVisibility(View.VISIBLE);
                    titleHolder.bannerLayout.setVisibility(View.VISIBLE);
                    titleHolder.pointGroup.setVisibility(View.VISIBLE);
                    titleHolder.pointGroup.removeAllViews();
                    // A single item gets one page. For n>1, two extra pages pad the ends for the
                    // loop, so 3 items give 5 CardViews, each starting with the blank banner
                    // image.
                    int imageCount = 1;
                    if(item.items.size() > 1){
                        imageCount = item.items.size() + 2;
                    }
                    for(int i = 0; i < imageCount; i++){
                        CardView cardView = new CardView(context);
                        cardView.setRadius(ScreenUtil.designWidthToPx(8));
                        ImageView view = new ImageView(context);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        view.setImageResource(R.drawable.banner_blank);
                        cardView.addView(view);
                        banners.add(cardView);
                    }

                    //显示指示器并设置点指示器的背景选择器
                    titleHolder.pointGroup.setVisibility(View.VISIBLE);
                    // Dots are added only when there is more than one item, one per real item, all
                    // disabled at first. A single-item banner shows an empty dot group.
                    if(item.items.size() > 1) {
                        for (int i = 0; i < item.items.size(); i++) {
                            View pointView = new View(context);
                            pointView.setBackgroundResource(R.drawable.rect_indicator_background);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ScreenUtil.designWidthToPx(14),
                                    ScreenUtil.designWidthToPx(1.5f)
                            );
                            params.leftMargin = ScreenUtil.designWidthToPx(4);
                            pointView.setLayoutParams(params);
                            pointView.setEnabled(false);
                            titleHolder.pointGroup.addView(pointView);

                        }
                        // currentIndex may be left over from a banner with more items. Without the
                        // reset, getChildAt would return null for a shorter banner.
                        if (currentIndex >= item.items.size()) {
                            currentIndex = 0;
                        }
                        titleHolder.pointGroup.getChildAt(currentIndex).setEnabled(true);
                    }

                    // A new pager adapter is built on each bind. Setting page 1 without animation
                    // starts a looping banner on its first real item, and the listener must be
                    // attached before that so later page changes move the dots.
                    BannerPagerAdapter adapter = new BannerPagerAdapter(context, banners, item.items, bannerListener);
                    titleHolder.viewPager.setAdapter(adapter);
                    titleHolder.viewPager.setOnPageChangeListener(pageListener);
                    titleHolder.viewPager.setCurrentItem(1,false);
                    titleHolder.viewPager.startAutoScroll();
                    // Records this holder and item as the ones the shared page listener updates.
                    historyRef = new WeakReference<BannerHolder>(titleHolder);
                    itemRef = new WeakReference<RecoverSoftItem>(item);

                }


        } else if (holder instanceof SingleCardHolder) {
            SingleCardHolder singleCardHolder = (SingleCardHolder)holder;
            singleCardHolder.itemView.setTag(position);
            singleCardHolder.itemView.setTag(R.id.tag_obterel_view_holder, holder);
            singleCardHolder.downloadButton.setTag(position);
            RecoverSoftItem item = items.get(position);

            if (item != null) {
                // Mirrors the data-row icon logic but reads the image address from savePath and
                // uses a transparent placeholder. No default drawable is cached on the item.
                if (item.icon == null) {
                    if(TextUtils.isEmpty(item.savePath)){
                        singleCardHolder.iconView.setImageResource(R.color.transparent);
                    }else {
                        singleCardHolder.iconView.setImageResource(R.color.transparent);
                        Point point = getViewSize(singleCardHolder.iconView);
                        if (useSimpleLoad) {
                            ImageLoader.getInstance(context.getApplicationContext()).display(
                                    singleCardHolder.iconView, item.savePath, point.x, point.y);
                        } else {
                            ImageLoader.getInstance(context.getApplicationContext()).display(
                                    (View) singleCardHolder.iconView, item.savePath, point.x, point.y);
                        }
                    }
                } else {
                    singleCardHolder.iconView.setImageDrawable(item.icon);
                }
                // Download button, progress and text lines all come from the item's download
                // state.
                singleCardHolder.bindState(singleCardHolder, item);
            }
        }else if (holder instanceof TopicTitleHolder) {
            TopicTitleHolder titleHolder = (TopicTitleHolder)holder;
            titleHolder.itemView.setTag(position);
            titleHolder.itemView.setTag(R.id.tag_obterel_view_holder, holder);
            titleHolder.titleView.setText(items.get(position).packageName);
        } else  if (holder instanceof FooterHolder) {
            FooterHolder titleHolder = (FooterHolder)holder;
            titleHolder.itemView.setTag(R.id.tag_obterel_view_holder, holder);
            // The footer always gets the bottom-card background, and only its tags vary by
            // position.
            titleHolder.itemView.setBackgroundResource(R.drawable.card_buttom_whole);
            titleHolder.itemView.setTag(position);
        } else  if (holder instanceof MostUseHolder) {
            MostUseHolder mostUseHolder = (MostUseHolder)holder;
            mostUseHolder.itemView.setTag(R.id.tag_obterel_view_holder, holder);
            mostUseHolder.itemView.setTag(position);
        } else  if (holder instanceof LoadingHolder) {
            LoadingHolder titleHolder = (LoadingHolder)holder;
            titleHolder.itemView.setTag(R.id.tag_obterel_view_holder, holder);
            titleHolder.itemView.setTag(position);
        }
    }

    /**
     * Returns the layout-param width and height as pixels, turning negative values (MATCH_PARENT,
     * WRAP_CONTENT) into 0. It returns (0,0) when the view has no layout params. For example, a
     * fixed 48px width with wrap_content height gives (48, 0).
     */
    protected Point getViewSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Point point = new Point();
        int mWidth = 0;
        int mHeight = 0;

        if (lp != null) {
            mWidth = lp.width;
            if (mWidth < 0) {
                mWidth = 0;
            }

            mHeight = lp.height;
            if (mHeight < 0) {
                mHeight = 0;
            }
        }

        point.x = mWidth;
        point.y = mHeight;
        return point;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }

    }

    /**
     * The ordinal must stay in step with RecoverViewType.from in onCreateViewHolder. Reordering
     * the enum changes which layout each value maps to only if both sides change together.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType.ordinal();
    }

    /**
     * Replaces the active listener directly. If called while loading, setLoading(false) later
     * overwrites it with the saved listener.
     */
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Set on data-row root views during bind. The tapped view must carry an Integer plain tag, or
     * the cast fails.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onButtonClick(v, (int)v.getTag());
            }
        }
    };

    /**
     * Used for inflated row roots and data-row clickView. Each of those gets a position tag during
     * bind before it can be tapped.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, (int)v.getTag());
            }
        }
    };

    public static final class UsefulTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView actionView;
        public View itemView;

        public UsefulTitleHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView)itemView.findViewById(R.id.obterel_most_use_title);
            actionView = (TextView)itemView.findViewById(R.id.obterel_most_use_btn);
        }
    }

    public static final class UsefulButtonHolder extends RecyclerView.ViewHolder {
        public TextView downloadView;
        public View itemView;

        public UsefulButtonHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            downloadView = (TextView)itemView.findViewById(R.id.obterel_most_use_download);
        }
    }
    /**
     * Holds the banner container, the auto-scrolling pager and the dot group that onBindViewHolder
     * fills and the page listener updates.
     */
    public static final class BannerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout bannerLayout;
        public ScrollViewPager viewPager;
        public LinearLayout pointGroup;
        public ImageView backgroundView;
        public View itemView;

        public BannerHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bannerLayout = (RelativeLayout)itemView.findViewById(R.id.obterel_history_banner);
            viewPager = (ScrollViewPager)itemView.findViewById(R.id.obterel_historyandrecommend_viewpager);
            pointGroup = (LinearLayout)itemView.findViewById(R.id.obterel_history_banner_point_group);
            backgroundView = (ImageView)itemView.findViewById(R.id.search_bg);
         }
    }
    /**
     * Used for single-card rows. bindState switches its download button, progress bar and text
     * between download states.
     */
    public static final class SingleCardHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView descView;
        public Button downloadButton;
        public ProgressBar progressBar;
        public TextView progressText;
        public View pauseView;
        public View itemView;

        public SingleCardHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView)itemView.findViewById(
                    R.id.obterel_single_recommend_bg);
            titleView = (TextView)itemView.findViewById(
                    R.id.obterel_single_recommend_title);
            descView = (TextView)itemView.findViewById(
                    R.id.obterel_single_recommend_des);
            downloadButton = (Button)itemView.findViewById(
                    R.id.obterel_history_adapter_app_normal_download);
            progressBar = (ProgressBar)itemView.findViewById(
                    R.id.obterel_history_adapter_progressbar);
            progressText = (TextView)itemView.findViewById(
                    R.id.obterel_history_adapter_progress_tv);
            pauseView = itemView.findViewById(
                    R.id.obterel_history_adapter_download_pr_pause);
         }


        /**
         * Applies one branch per download state. Most branches change views only when the item is
         * enabled. NORMAL, PRE_DOWNLOADED and WIFI_WAITING always apply and also set the title and
         * description lines.
         */
        public void bindState(SingleCardHolder holder, SoftItem item) {
            switch (item.downloadMode) {
                case WAITING:
                    if(item.enabled){
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(item.downloadCount + "%");
                        holder.progressBar.setProgress(item.downloadCount);
                        holder.pauseView.setVisibility(View.VISIBLE);
                    }
                    break;
                case NORMAL:
                case PRE_DOWNLOADED:
                case WIFI_WAITING:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.pauseView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.downloadButton.setTextColor(Color.WHITE);
                    if(item.downloadMode == DownloadStatus.WIFI_WAITING){
                        holder.downloadButton.setBackgroundResource(R.color.obterel_waiting_wifi_color);
                        holder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                    }else {
                        holder.downloadButton.setBackgroundResource(R.color.obterel_button_backgroundcolor);
                        // Uses buttonText when either check accepts it and falls back to the
                        // recover string when both reject it.
                        if(!StringUtil.isBlank(item.buttonText)){
                            holder.downloadButton.setText(item.buttonText);
                        }
                        else if (!TextUtils.isEmpty(item.buttonText)) {
                            holder.downloadButton.setText(item.buttonText);
                        } else{
                            holder.downloadButton.setText(R.string.obterel_recover);
                        }
                    }

                    // tagTwo is split on '|'. "Title|Desc" fills both lines and "Title" fills the
                    // title and hides the description. A null tagTwo becomes "", which splits to
                    // one empty element and gives an empty title, while "|" splits to zero
                    // elements because trailing empty strings are dropped, which hides both lines.
                    String[] descriptions = StringUtil.nullToEmpty(item.tagTwo).split("\\|");
                    if(descriptions != null){
                        if(descriptions.length == 0){
                            holder.titleView.setVisibility(View.GONE);
                            holder.descView.setVisibility(View.GONE);
                        }else if(descriptions.length == 1){
                            holder.titleView.setText(StringUtil.nullToEmpty(descriptions[0]));
                            holder.descView.setVisibility(View.GONE);
                        }else if(descriptions.length > 1){
                            holder.titleView.setText(StringUtil.nullToEmpty(descriptions[0]));
                            holder.descView.setText(StringUtil.nullToEmpty(descriptions[1]));
                        }
                    }
                    holder.progressText.setVisibility(View.GONE);
                    break;



                // A paused download keeps the bar at downloadCount but replaces the percentage
                // with the continue text.
                case PAUSE:
                    if(item.enabled){
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(AppContext.context
                                .getString(R.string.obterel_download_continue));
                        holder.progressBar.setProgress(item.downloadCount);
                        holder.pauseView.setVisibility(View.VISIBLE);
                    }
                    break;

                // START and RUNNING look the same as WAITING: the button is hidden and the
                // percentage and bar follow downloadCount.
                case START:
                case RUNNING:
                    if(item.enabled){
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(item.downloadCount + "%");
                        holder.progressBar.setProgress(item.downloadCount);
                        holder.pauseView.setVisibility(View.VISIBLE);
                    }
                    break;

                // A finished download turns the button into the install action on a sharp-corner
                // background.
                case FINISH:
                    if(item.enabled){
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                        holder.downloadButton.setText(R.string.obterel_install);
                        holder.downloadButton.setTextColor(Color.WHITE);
                        holder.progressText.setVisibility(View.GONE);
                        holder.pauseView.setVisibility(View.GONE);
                    }
                    break;

                // A failed download shows a retry button on the fail colour.
                case FAIL:
                    if(item.enabled){
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                        holder.downloadButton.setTextColor(Color.WHITE);
                        holder.downloadButton.setText(R.string.obterel_retry);
                        holder.progressText.setVisibility(View.GONE);
                        holder.pauseView.setVisibility(View.GONE);
                    }
                    break;

                // Install in progress shows the installing text in the disabled colour and border.
                case INSTALLING:
                    if(item.enabled){
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                        holder.downloadButton.setTextColor(AppContext.context
                                .getResources().getColor(R.color.obterel_button_disable));
                        holder.downloadButton.setText(R.string.obterel_installing);
                        holder.progressText.setVisibility(View.GONE);
                        holder.pauseView.setVisibility(View.GONE);
                    }
                    break;
                // A failed install shows the install text again in the bordered style.
                case INSTALL_FAIL:
                    if(item.enabled){
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                        holder.downloadButton.setTextColor(AppContext.context
                                .getResources().getColor(R.color.obterel_button_bordercolor));
                        holder.downloadButton.setText(R.string.obterel_install);
                        holder.progressText.setVisibility(View.GONE);
                        holder.pauseView.setVisibility(View.GONE);
                    }
                    break;
                // A successful install shows the open action in the bordered style.
                case INSTALL_SUCCESS:
                    if(item.enabled){
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setText(R.string.obterel_open);
                        holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                        holder.downloadButton.setTextColor(AppContext.context
                                .getResources().getColor(R.color.obterel_button_bordercolor));
                        holder.progressText.setVisibility(View.GONE);
                        holder.pauseView.setVisibility(View.GONE);
                    }
                    break;
                // Any other state leaves all views as they were from the holder's previous bind.
                default:
                    break;
            }
        }
    }

    public static final class MostUseHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View downloadLayout;
        public MeasureHeightGridView gridView;
        public View moreButton;
        public View downloadView;
        public View itemView;
        public View layoutView;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getId();
            }
        };

        public MostUseHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView)itemView.findViewById(R.id.obterel_most_use_title);
            downloadLayout = itemView.findViewById(R.id.download_layout);
            gridView = (MeasureHeightGridView)itemView.findViewById(R.id.obterel_most_use_gridview);
            // A fully transparent selector removes the visible press highlight on grid cells.
            gridView.setSelector(new ColorDrawable(0));
            moreButton = itemView.findViewById(R.id.obterel_most_use_btn);
            downloadView = itemView.findViewById(R.id.obterel_most_use_download);
            layoutView = itemView.findViewById(R.id.obterel_most_use_layout);
            downloadView.setOnClickListener(clickListener);
            moreButton.setOnClickListener(clickListener);
        }
    }

    public static final class TopicTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View itemView;
        public TopicTitleHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView)itemView.findViewById(R.id.obterel_classify_title);
         }
    }

    public static final class FooterHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public FooterHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * The loading animation starts when the holder is created, not on bind. Binding only sets
     * tags.
     */
    public static final class LoadingHolder extends RecyclerView.ViewHolder {
        public QCustomLoadingView loadingView;
        public View itemView;

        public LoadingHolder(View itemView) {
            super(itemView);
            loadingView = (QCustomLoadingView) itemView.findViewById(
                    R.id.progress_view);
            loadingView.setLoadingImgResId(R.drawable.wiif_refresh_loading_img);
            loadingView.startLoading();
            this.itemView = itemView;

        }
    }

    /**
     * onItemBound fires at the start of each bind while a listener is set. The click callbacks
     * receive the position read from the tapped view's tag.
     */
    public interface ItemListener {
        void onItemBound(int position);
        void onItemClick(View view, int position);
        void onButtonClick(View view, int position);
    }
}
