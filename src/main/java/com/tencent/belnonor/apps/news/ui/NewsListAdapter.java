/*
 * Feeds a news list view from a list of NewsViewDataItem, showing the items a page at a time and
 * drawing each one with one of eight row layouts. setItems replaces the stored items, getCount
 * caps the count at page times defaultPageSize, and needLoadMore advances the page as the user
 * scrolls and then refreshes the view. getView asks getItemViewType for a layout and reuses or
 * inflates a row whose holder is cached in the view tag. It then fills in text, visibility and
 * images, and routes taps and bind events to the NewsItemListener. Image sizes read from layout
 * params are kept in a static map that every adapter instance shares.
 */
package com.tencent.belnonor.apps.news.ui;

import app.ui.util.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsCardType;
import com.tencent.belnonor.apps.news.object.NewsContentType;
import com.tencent.belnonor.apps.news.object.NewsViewDataItem;
import com.tencent.belnonor.apps.news.object.TwoCardInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListAdapter extends BaseAdapter {

    private static final String TAG = "a";

    /**
     * Callbacks fired from getView and from row taps. Each call carries the adapter position of
     * its row, and the adapter checks for a null listener before every use.
     */
    public interface NewsItemListener {

        /**
         * Called at the end of each getView, after the row has been filled, whatever its type.
         */
        void onItemBound(int position);

        /**
         * Receives the title of each bound item whose isHot flag is set.
         */
        void onTitleShown(String title);

        /**
         * Fired by a tap on the topic strip of the NO_PICTURE, SKILL_SMALL_BIG, SMALL_PICTURE,
         * BIG_PICTURE and THREE_PICTURE rows.
         */
        void onTopicClick(int position);

        /**
         * subposition is 0 for the left card of a TWO_CARD row and 1 for the right card.
         */
        void onTwoCardClick(int position, int subposition);

        /**
         * Fired by a tap on the row's root view that no clickable child has taken.
         */
        void onItemClick(int position);
    }

    /**
     * Static, so a size measured once is reused by every adapter and every later row. Keys are
     * ItemViewType.toInt() values, and the SMALL_PICTURE key is shared by SMALL_PICTURE and
     * SKILL_SMALL_BIG rows. An entry is computed only on its first miss and is never refreshed
     * afterwards.
     */
    private static HashMap<Integer, Point> pointCache = new HashMap<Integer, Point>();

    /**
     * Backing data, also used as the lock in setItems, the count queries, getItemData and
     * needLoadMore. It is cleared and refilled in place, so the final reference never changes.
     */
    private final ArrayList<NewsViewDataItem> items = new ArrayList<NewsViewDataItem>();
    /**
     * Set by setShowMore and read only in the FIRST_TAG_BIG_PICTURE branch of getView, where it
     * picks the ImageLoader call.
     */
    private boolean forceReload = false;
    /**
     * 1-based page index. setPage keeps pageSize equal to page times defaultPageSize.
     */
    private int page = 1;
    /**
     * Page step: each page adds this many rows to the visible count.
     */
    public final int defaultPageSize = 15;// 视图默认可以显示多少
    /**
     * Upper bound for getCount. For example, page 3 gives 45, so only 45 of 100 stored items are
     * shown.
     */
    private int pageSize = defaultPageSize; // 视图整体可以显示多少
    /**
     * Compared with NewsChannelIds.getDefaultId() to pick the SKILL_SMALL_BIG layout and to decide
     * whether approval views are shown.
     */
    private int listMode = 0; // 面板mode
    /**
     * Glide options that carry only a placeholder drawable: small-image, big-image and topic-icon
     * placeholders respectively.
     */
    private RequestOptions smallImageOptions;
    private RequestOptions bigImageOptions;
    private RequestOptions topicIconOptions;
    /**
     * One span built in the constructor and put at the head of every QUESTION title by
     * setTopicText.
     */
    private ImageSpan questionSpan;

    private Context context;
    /**
     * May be null. Every callback site checks it, and it is assigned only in the constructor.
     */
    private NewsItemListener listener;

    /**
     * Row layouts. Each flag equals the constant's ordinal, which is why getItemViewType can
     * return ordinal() and getView can map the result back with from().
     */
    public enum ItemViewType {
        NO_PICTURE(0),
        SMALL_PICTURE(1),
        BIG_PICTURE(2),
        THREE_PICTURE(3),
        FIRST_TAG_BIG_PICTURE(4),
        QUESTION(5),
        SKILL_SMALL_BIG(6),
        TWO_CARD(7);

        private int flag;

        ItemViewType(int flag) {
            this.flag = flag;
        }

        /**
         * Same value as ordinal() for every constant. pointCache keys use this form.
         */
        public int toInt() {
            return this.flag;
        }

        /**
         * Maps an int back to a constant by its flag. Any value outside 0 to 7 falls back to
         * NO_PICTURE, so an unexpected displayStyle is drawn as a plain text row.
         */
        public static ItemViewType from(int type) {
            switch (type) {
                case 0:
                    return NO_PICTURE;
                case 1:
                    return SMALL_PICTURE;
                case 2:
                    return BIG_PICTURE;
                case 3:
                    return THREE_PICTURE;
                case 4:
                    return FIRST_TAG_BIG_PICTURE;
                case 5:
                    return QUESTION;
                case 6:
                    return SKILL_SMALL_BIG;
                case 7:
                    return TWO_CARD;
            }
            return NO_PICTURE;
        }
    }

    /**
     * Builds the three placeholder option sets and the question span. No items are set yet, so
     * getCount returns 0 until setItems receives a non-empty list.
     */
    public NewsListAdapter(Context context,
                           int listMode,
                           NewsItemListener listener) {
        super();

        this.smallImageOptions = new RequestOptions().placeholder(R.drawable.news_small_bg);
        this.bigImageOptions = new RequestOptions().placeholder(R.drawable.new_big_bg);
        this.topicIconOptions = new RequestOptions().placeholder(R.drawable.news_topic_icon);

        this.context = context;
        this.listener = listener;
        this.listMode = listMode;
        // ImageSpan loads its drawable through the context, so this has to come after this.context
        // is assigned.
        this.questionSpan = new ImageSpan(this.context, R.drawable.news_question);
    }

    /**
     * Passes reload true, so the given items start on page 1. A null or empty list leaves the
     * adapter empty, because setItems ignores it.
     */
    public NewsListAdapter(Context context,
                           ArrayList<NewsViewDataItem> items,
                           int listMode,
                           NewsItemListener listener) {
        this(context, listMode, listener);
        this.setItems(items, true);
    }

    /**
     * Replaces all stored items with the elements of data and notifies the view. A null or empty
     * list returns at once, leaving the current items, page and view untouched.
     */
    public void setItems(ArrayList<NewsViewDataItem> data, boolean reload) {
        synchronized (items) {
            if (data == null || data.isEmpty()) {
                return;
            }

            this.items.clear();
            this.items.addAll(data);

            // With reload false the current page is kept, so a refreshed list keeps as many rows
            // open as it had before.
            if (reload) {
                this.setPage(1);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * No bounds check. For example, setPage(2) gives a pageSize of 30, while setPage(0) gives 0
     * and hides every row. It neither locks nor notifies; setItems and needLoadMore call
     * notifyDataSetChanged after it.
     */
    public void setPage(int page) {
        this.page = page;
        this.pageSize = this.page * defaultPageSize;
    }

    /**
     * Returns the smaller of items.size() and pageSize under the lock. For example, 20 items on
     * page 1 give 15, and 10 items give 10.
     */
    private int getVisibleCount() {
        synchronized (items) {
            int count = items.size();
            if (count == 0) {
                return 0;
            }

            if (count > pageSize) {
                return pageSize;
            } else {
                return count;
            }
        }
    }

    /**
     * Full stored size, ignoring paging, unlike getCount.
     */
    public int getDataCount() {
        synchronized (items) {
            return items.size();
        }
    }

    /**
     * Bounds-checked, so a position outside the list yields null rather than throwing.
     */
    private NewsViewDataItem getItemData(int position) {
        synchronized (items) {
            if (position < 0 || position >= items.size()) {
                return null;
            }

            return items.get(position);
        }
    }

    /**
     * Only stores the flag. Nothing redraws until the next getView call.
     */
    public void setShowMore(boolean showMore) {
        this.forceReload = showMore;
    }

    @Override
    public int getCount() {
        return getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with their rows whenever setItems replaces
        // the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Indexes items directly with no lock or range check, so position must be below
        // items.size().
        if (items.get(position).cardType == NewsCardType.NORMAL) {
            // For NORMAL cards the item's displayStyle is used as the view type. The comparisons
            // against ordinal() below hold because flags equal ordinals.
            int itemViewType = items.get(position).baseInfo.displayStyle;
            //当前为默认频道且为小图时使用 SKILL_SMALL_BIG 样式
            if (itemViewType == ItemViewType.SMALL_PICTURE.ordinal()
                    && listMode == NewsChannelIds.getDefaultId()) {
                // Checked first, so a small-picture QUESTION item in the default channel gets
                // SKILL_SMALL_BIG, not QUESTION.
                itemViewType = ItemViewType.SKILL_SMALL_BIG.ordinal();
            }
            //专门检测question类型的新闻
            else if (items.get(position).baseInfo.contentType == NewsContentType.QUESTION) {
                itemViewType = ItemViewType.QUESTION.ordinal();
            }
            return itemViewType;
        } else if (items.get(position).cardType == NewsCardType.TWOCARD) {
            // TWOCARD cards always use the two-card row, whatever their displayStyle.
            return ItemViewType.TWO_CARD.ordinal();
        } else {
            // Any other card type is drawn as a small-picture row.
            return ItemViewType.SMALL_PICTURE.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Android keeps one recycled-view pool per type and expects each getItemViewType result to
        // lie in 0 to this count minus 1.
        return 8; // MUST NOT BE SMALLER THAN ItemViewType.values().length !!!!!!!!!!!!!
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView comes from the pool of the same view type, so the getTag cast in
        // each branch matches the holder that branch created.
        View contentView = convertView;
        // Same direct index as getItemViewType, with no lock or range check.
        final NewsViewDataItem itemData = items.get(position);
        // Visibility is set explicitly on every bind below because a recycled row still carries
        // the previous item's state.
        switch (ItemViewType.from(getItemViewType(position))) {
            case NO_PICTURE: {
                NoPictureHolder holder;
                if (contentView == null) {
                    // Inflated with a null parent, so the root's XML layout params are not applied
                    // when the row is created.
                    contentView = LayoutInflater.from(context)
                            .inflate(R.layout.nopicturenewslayoutitem, null);
                    NoPictureHolder h = new NoPictureHolder();
                    h.titleView = (TextView) contentView.findViewById(R.id.title);
                    h.sourceView = (TextView) contentView.findViewById(R.id.source);
                    h.hotLayout = contentView.findViewById(R.id.news_content_hot_layout);
                    h.topicLayout = contentView.findViewById(R.id.topicTop);
                    h.topicIconView = (ImageView) contentView.findViewById(R.id.topicIcon);
                    h.topicTitleView = (TextView) contentView.findViewById(R.id.topicTitle);
                    h.approveImage = (ImageView) contentView.findViewById(R.id.approveimg);
                    h.approveCount = (TextView) contentView.findViewById(R.id.approvenum);
                    // The holder is stored in the tag so that later binds of a recycled row skip
                    // the findViewById lookups.
                    contentView.setTag(h);
                    holder = h;
                } else {
                    holder = (NoPictureHolder) contentView.getTag();
                }

                setBoldText(holder.titleView, itemData.baseInfo.title);
                holder.sourceView.setText(itemData.baseInfo.source);

                // Topic items show the topic strip and keep the source text visible. The hot badge
                // is hidden for them, whatever isHot says.
                if (itemData.baseInfo.contentType == NewsContentType.TOPIC) {
                    holder.sourceView.setVisibility(View.VISIBLE);
                    holder.hotLayout.setVisibility(View.GONE);
                    holder.topicLayout.setVisibility(View.VISIBLE);
                    // The icon is hidden rather than left blank when the item has no icon URL, so
                    // a recycled row does not show the previous topic's icon.
                    if (!TextUtils.isEmpty(itemData.baseInfo.icon)) {
                        holder.topicIconView.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(itemData.baseInfo.icon)
                                .apply(topicIconOptions)
                                .into(holder.topicIconView);
                    } else {
                        holder.topicIconView.setVisibility(View.GONE);
                    }

                    // With no span, the strip shows extra in bold, or the news_hot_topic string
                    // when extra is empty.
                    setTopicText(holder.topicTitleView,
                            null,
                            itemData.baseInfo.extra,
                            context.getString(R.string.news_hot_topic));
                } else {
                    holder.topicLayout.setVisibility(View.GONE);
                    // In this layout the hot badge and the source take turns using GONE, while the
                    // picture layouts use INVISIBLE so the hidden one keeps its space.
                    if (itemData.baseInfo.isHot) {
                        holder.sourceView.setVisibility(View.GONE);
                        holder.hotLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.sourceView.setVisibility(View.VISIBLE);
                        holder.hotLayout.setVisibility(View.GONE);
                    }
                }

                if (listMode == NewsChannelIds.getDefaultId()) {
                    // duration is the number shown as the approval count, here and in bindCount
                    // via setCount.
                    holder.approveCount.setText(itemData.baseInfo.duration + "");
                    holder.approveImage.setVisibility(View.VISIBLE);
                    holder.approveCount.setVisibility(View.VISIBLE);
                } else {
                    holder.approveImage.setVisibility(View.GONE);
                    holder.approveCount.setVisibility(View.GONE);
                }


                if (listener != null) {
                    // A new listener is set on every bind so that it captures this row's current
                    // position rather than the position of the item the row was first built for.
                    holder.topicLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onTopicClick(position);
                        }
                    });
                }
                break;
            }

            // Same views and binding rules as SMALL_PICTURE, drawn with the skills layout.
            // getItemViewType chooses it for small pictures in the default channel.
            case SKILL_SMALL_BIG: {
                SkillSmallBigHolder holder;
                if (contentView == null) {
                    contentView = LayoutInflater.from(context)
                            .inflate(R.layout.skillssmallnewslayoutitem, null);
                    SkillSmallBigHolder h = new SkillSmallBigHolder();
                    h.titleView = (TextView) contentView.findViewById(R.id.title);
                    h.sourceView = (TextView) contentView.findViewById(R.id.source);
                    h.image = (ImageView) contentView.findViewById(R.id.img);
                    h.videoIcon = (ImageView) contentView.findViewById(R.id.vedio);
                    h.hotLayout = contentView.findViewById(R.id.news_content_hot_layout);
                    h.topicLayout = contentView.findViewById(R.id.topicTop);
                    h.topicIconView = (ImageView) contentView.findViewById(R.id.topicIcon);
                    h.topicTitleView = (TextView) contentView.findViewById(R.id.topicTitle);
                    h.approveImage = (ImageView) contentView.findViewById(R.id.approveimg);
                    h.approveCount = (TextView) contentView.findViewById(R.id.approvenum);

                    contentView.setTag(h);
                    holder = h;
                } else {
                    holder = (SkillSmallBigHolder) contentView.getTag();
                }

                // isRead chooses between two background drawables and also toggles the video icon.
                if (itemData.baseInfo.isRead) {
                    holder.image.setImageResource(R.drawable.news_small_bg_for_vedio);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setImageResource(R.drawable.news_small_bg);
                    holder.videoIcon.setVisibility(View.GONE);
                }

                setBoldText(holder.titleView, itemData.baseInfo.title);
                holder.sourceView.setText(itemData.baseInfo.source);

                // publishTime is the value recorded here and then loaded as the row image.
                holder.imageUrl = itemData.baseInfo.publishTime;
                // Reads the SMALL_PICTURE key, so this row type and SMALL_PICTURE share one
                // measured size, taken from whichever binds first.
                Point smallSkillsBigSize = pointCache.get(ItemViewType.SMALL_PICTURE.toInt());
                if (smallSkillsBigSize == null) {
                    smallSkillsBigSize = getViewSize(holder.image);
                    pointCache.put(ItemViewType.SMALL_PICTURE.toInt(), smallSkillsBigSize);
                }

                // The Glide placeholder comes from smallImageOptions, and loading into the
                // ImageView lets Glide replace an earlier request on a recycled row.
                Glide.with(context)
                        .load(itemData.baseInfo.publishTime)
                        .apply(smallImageOptions)
                        .into(holder.image);

                if (itemData.baseInfo.contentType == NewsContentType.TOPIC) {
                    holder.topicLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(itemData.baseInfo.icon)) {
                        holder.topicIconView.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(itemData.baseInfo.icon)
                                .apply(topicIconOptions)
                                .into(holder.topicIconView);
                    } else {
                        holder.topicIconView.setVisibility(View.GONE);
                    }

                    holder.sourceView.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the badge's space in the layout, so the source text does not
                    // shift between topic and non-topic rows.
                    holder.hotLayout.setVisibility(View.INVISIBLE);
                    setTopicText(holder.topicTitleView,
                            null,
                            itemData.baseInfo.extra,
                            context.getString(R.string.news_hot_topic));
                } else {
                    holder.topicLayout.setVisibility(View.GONE);
                    if (itemData.baseInfo.isHot) {
                        holder.sourceView.setVisibility(View.INVISIBLE);
                        holder.hotLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.sourceView.setVisibility(View.VISIBLE);
                        holder.hotLayout.setVisibility(View.INVISIBLE);
                    }
                }

                if (listMode == NewsChannelIds.getDefaultId()) {
                    holder.approveCount.setText(itemData.baseInfo.duration + "");
                    holder.approveImage.setVisibility(View.VISIBLE);
                    holder.approveCount.setVisibility(View.VISIBLE);
                } else {
                    holder.approveImage.setVisibility(View.GONE);
                    holder.approveCount.setVisibility(View.GONE);
                }

                if (listener != null) {
                    holder.topicLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onTopicClick(position);
                        }
                    });
                }

                break;
            }
            // Same binding as SKILL_SMALL_BIG but with its own layout and holder class, so
            // recycled rows of the two types never swap tags.
            case SMALL_PICTURE: {
                SmallPictureHolder holder;
                if (contentView == null) {
                    contentView = LayoutInflater.from(context)
                            .inflate(R.layout.testnewslayoutitem, null);
                    SmallPictureHolder h = new SmallPictureHolder();
                    h.titleView = (TextView) contentView.findViewById(R.id.title);
                    h.sourceView = (TextView) contentView.findViewById(R.id.source);
                    h.image = (ImageView) contentView.findViewById(R.id.img);
                    h.videoIcon = (ImageView) contentView.findViewById(R.id.vedio);
                    h.hotLayout = contentView.findViewById(R.id.news_content_hot_layout);
                    h.topicLayout = contentView.findViewById(R.id.topicTop);
                    h.topicIconView = (ImageView) contentView.findViewById(R.id.topicIcon);
                    h.topicTitleView = (TextView) contentView.findViewById(R.id.topicTitle);
                    h.approveImage = (ImageView) contentView.findViewById(R.id.approveimg);
                    h.approveCount = (TextView) contentView.findViewById(R.id.approvenum);

                    contentView.setTag(h);
                    holder = h;
                } else {
                    holder = (SmallPictureHolder) contentView.getTag();
                }

                if (itemData.baseInfo.isRead) {
                    holder.image.setImageResource(R.drawable.news_small_bg_for_vedio);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setImageResource(R.drawable.news_small_bg);
                    holder.videoIcon.setVisibility(View.GONE);
                }

                setBoldText(holder.titleView, itemData.baseInfo.title);
                holder.sourceView.setText(itemData.baseInfo.source);

                holder.imageUrl = itemData.baseInfo.publishTime;
                Point smallImageSize = pointCache.get(ItemViewType.SMALL_PICTURE.toInt());
                if (smallImageSize == null) {
                    smallImageSize = getViewSize(holder.image);
                    pointCache.put(ItemViewType.SMALL_PICTURE.toInt(), smallImageSize);
                }

                Glide.with(context)
                        .load(itemData.baseInfo.publishTime)
                        .apply(smallImageOptions)
                        .into(holder.image);

                if (itemData.baseInfo.contentType == NewsContentType.TOPIC) {
                    holder.topicLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(itemData.baseInfo.icon)) {
                        holder.topicIconView.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(itemData.baseInfo.icon)
                                .apply(topicIconOptions)
                                .into(holder.topicIconView);
                    } else {
                        holder.topicIconView.setVisibility(View.GONE);
                    }

                    holder.sourceView.setVisibility(View.VISIBLE);
                    holder.hotLayout.setVisibility(View.INVISIBLE);
                    setTopicText(holder.topicTitleView,
                            null,
                            itemData.baseInfo.extra,
                            context.getString(R.string.news_hot_topic));
                } else {
                    holder.topicLayout.setVisibility(View.GONE);
                    if (itemData.baseInfo.isHot) {
                        holder.sourceView.setVisibility(View.INVISIBLE);
                        holder.hotLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.sourceView.setVisibility(View.VISIBLE);
                        holder.hotLayout.setVisibility(View.INVISIBLE);
                    }
                }

                if (listMode == NewsChannelIds.getDefaultId()) {
                    holder.approveCount.setText(itemData.baseInfo.duration + "");
                    holder.approveImage.setVisibility(View.VISIBLE);
                    holder.approveCount.setVisibility(View.VISIBLE);
                } else {
                    holder.approveImage.setVisibility(View.GONE);
                    holder.approveCount.setVisibility(View.GONE);
                }

                if (listener != null) {
                    holder.topicLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onTopicClick(position);
                        }
                    });
                }

                break;
            }
            // Big-picture row. The text line under the title shows the source, or the item's tag
            // when the source is empty. Only this row type has an approve button.
            case BIG_PICTURE: {
                BigPictureHolder holder;
                if (contentView == null) {
                    contentView = LayoutInflater.from(context)
                            .inflate(R.layout.bigpicturenewslayoutitem, null);
                    BigPictureHolder h = new BigPictureHolder();
                    h.titleView = (TextView) contentView.findViewById(R.id.title);
                    h.timeView = (TextView) contentView.findViewById(R.id.time);
                    h.image = (ImageView) contentView.findViewById(R.id.img);
                    h.videoIcon = (ImageView) contentView.findViewById(R.id.vedio);
                    h.hotLayout = contentView.findViewById(R.id.news_content_hot_layout);
                    h.topicLayout = contentView.findViewById(R.id.topicTop);
                    h.topicIconView = (ImageView) contentView.findViewById(R.id.topicIcon);
                    h.topicTitleView = (TextView) contentView.findViewById(R.id.topicTitle);
                    h.approveButton = (Button) contentView.findViewById(R.id.approvebtn);
                    h.approveImage = (ImageView) contentView.findViewById(R.id.approveimg);
                    h.approveCount = (TextView) contentView.findViewById(R.id.approvenum);

                    contentView.setTag(h);
                    holder = h;
                } else {
                    holder = (BigPictureHolder) contentView.getTag();
                }

                if (itemData.baseInfo.isRead) {
                    holder.image.setImageResource(R.drawable.new_big_bg_for_vedie);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setImageResource(R.drawable.new_big_bg);
                    holder.videoIcon.setVisibility(View.GONE);
                }

                setBoldText(holder.titleView, itemData.baseInfo.title);
                // Covers both null and empty source, because TextUtils.isEmpty treats both as
                // empty.
                if (TextUtils.isEmpty(itemData.baseInfo.source)) {
                    holder.timeView.setText(itemData.baseInfo.tag);
                } else {
                    holder.timeView.setText(itemData.baseInfo.source);
                }

                holder.imageUrl = itemData.baseInfo.publishTime;

                // Uses bigImageOptions, so the big-image placeholder shows until the picture
                // loads.
                Glide.with(context)
                        .load(itemData.baseInfo.publishTime)
                        .apply(bigImageOptions)
                        .into(holder.image);

                // Topic items keep the time line visible and hide the hot badge, whatever isHot
                // says.
                if (itemData.baseInfo.contentType == NewsContentType.TOPIC) {
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.hotLayout.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(itemData.baseInfo.icon)) {
                        holder.topicIconView.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(itemData.baseInfo.icon)
                                .apply(topicIconOptions)
                                .into(holder.topicIconView);
                    } else {
                        holder.topicIconView.setVisibility(View.GONE);
                    }

                    holder.topicLayout.setVisibility(View.VISIBLE);
                    setTopicText(holder.topicTitleView,
                            null,
                            itemData.baseInfo.extra,
                            context.getString(R.string.news_hot_topic));
                } else {
                    holder.topicLayout.setVisibility(View.GONE);
                    if (itemData.baseInfo.isHot) {
                        holder.timeView.setVisibility(View.INVISIBLE);
                        holder.hotLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.hotLayout.setVisibility(View.INVISIBLE);
                    }
                }

                // 默认频道时展示点赞相关的内容
                if (listMode == NewsChannelIds.getDefaultId()) {
                    holder.approveCount.setVisibility(View.VISIBLE);
                    holder.approveImage.setVisibility(View.VISIBLE);

                    // The approve button is tied to isSelected. Approval count and icon are shown
                    // for every item in the default channel.
                    if (itemData.baseInfo.isSelected) {
                        holder.approveButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.approveButton.setVisibility(View.GONE);
                    }

                    holder.approveCount.setText(itemData.baseInfo.duration + "");
                } else {
                    holder.approveCount.setVisibility(View.GONE);
                    holder.approveImage.setVisibility(View.GONE);
                    holder.approveButton.setVisibility(View.GONE);
                }

                // This runs after the list-mode block, and shows the button only for selected
                // items in the default channel.
                if (itemData.baseInfo.isSelected && listMode == NewsChannelIds.getDefaultId()) {
                    holder.approveButton.setVisibility(View.VISIBLE);
                } else {
                    holder.approveButton.setVisibility(View.GONE);
                }

                if (listener != null) {
                    holder.topicLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onTopicClick(position);
                        }
                    });
                }

                break;
            }
            // Simplest picture row: it has no topic strip, hot badge or approval views, so no
            // topic click is wired. The title is set without setBoldText, and the image goes
            // through ImageLoader with a cached size instead of through Glide.
            case FIRST_TAG_BIG_PICTURE: {
                FirstTagBigPictureHolder holder;
                if (contentView == null) {
                    contentView = LayoutInflater.from(context).inflate(
                            R.layout.news_content_first_tag_big_picture_layout_item, null);
                    FirstTagBigPictureHolder h = new FirstTagBigPictureHolder();
                    h.titleView = (TextView) contentView.findViewById(R.id.news_title);
                    h.fromView = (TextView) contentView.findViewById(R.id.news_from);
                    h.image = (ImageView) contentView.findViewById(R.id.img);
                    h.videoIcon = (ImageView) contentView.findViewById(R.id.vedio);

                    contentView.setTag(h);
                    holder = h;
                } else {
                    holder = (FirstTagBigPictureHolder) contentView.getTag();
                }

                if (itemData.baseInfo.isRead) {
                    holder.image.setImageResource(R.drawable.new_big_bg_for_vedie);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setImageResource(R.drawable.new_big_bg);
                    holder.videoIcon.setVisibility(View.GONE);
                }

                holder.titleView.setText(itemData.baseInfo.title);
                holder.fromView.setText(itemData.baseInfo.source);

                holder.imageUrl = itemData.baseInfo.publishTime;
                // Has its own cache key, so its size is measured independently of the
                // small-picture rows.
                Point firstTagBigImageSize = pointCache
                        .get(ItemViewType.FIRST_TAG_BIG_PICTURE.toInt());
                if (firstTagBigImageSize == null) {
                    // getViewSize returns 0 for a dimension when the layout params are missing or
                    // use MATCH_PARENT or WRAP_CONTENT, and that 0 is cached.
                    firstTagBigImageSize = getViewSize(holder.image);
                    pointCache.put(ItemViewType.FIRST_TAG_BIG_PICTURE.toInt(),
                            firstTagBigImageSize);
                }
                // forceReload picks between the ImageView and View overloads of display. Both
                // receive the same publishTime value and the same cached width and height.
                if (forceReload) {
                    ImageLoader.getInstance(context).display(holder.image,
                            itemData.baseInfo.publishTime,
                            firstTagBigImageSize.x,
                            firstTagBigImageSize.y);
                } else {
                    ImageLoader.getInstance(context).display((View) holder.image,
                            itemData.baseInfo.publishTime,
                            firstTagBigImageSize.x,
                            firstTagBigImageSize.y);
                }

                break;
            }
            // Three-image row. imageList must hold at least three entries; otherwise get throws
            // out of getView, since this branch has no catch.
            case THREE_PICTURE: {
                ThreePictureHolder holder;
                if (contentView == null) {
                    contentView = LayoutInflater.from(context)
                            .inflate(R.layout.threenewslayoutitem, null);
                    ThreePictureHolder h = new ThreePictureHolder();
                    h.titleView = (TextView) contentView.findViewById(R.id.title);
                    h.sourceView = (TextView) contentView.findViewById(R.id.source);
                    h.image1 = (ImageView) contentView.findViewById(R.id.img1);
                    h.image2 = (ImageView) contentView.findViewById(R.id.img2);
                    h.image3 = (ImageView) contentView.findViewById(R.id.img3);
                    h.hotLayout = contentView.findViewById(R.id.news_content_hot_layout);
                    h.topicLayout = contentView.findViewById(R.id.topicTop);
                    h.topicIconView = (ImageView) contentView.findViewById(R.id.topicIcon);
                    h.topicTitleView = (TextView) contentView.findViewById(R.id.topicTitle);
                    h.approveImage = (ImageView) contentView.findViewById(R.id.approveimg);
                    h.approveCount = (TextView) contentView.findViewById(R.id.approvenum);

                    contentView.setTag(h);
                    holder = h;
                } else {
                    holder = (ThreePictureHolder) contentView.getTag();
                }

                setBoldText(holder.titleView, itemData.baseInfo.title);
                holder.sourceView.setText(itemData.baseInfo.source);
                // All three placeholders are reset before the loads so that a recycled row does
                // not flash the previous item's pictures.
                holder.image1.setImageResource(R.drawable.news_small_bg);
                holder.image2.setImageResource(R.drawable.news_small_bg);
                holder.image3.setImageResource(R.drawable.news_small_bg);
                // Records the three URLs in the holder in the same order as the three image views.
                holder.imageUrl1 = itemData.baseInfo.imageList.get(0);
                holder.imageUrl2 = itemData.baseInfo.imageList.get(1);
                holder.imageUrl3 = itemData.baseInfo.imageList.get(2);

                Point threeImageSize = pointCache.get(ItemViewType.THREE_PICTURE.toInt());
                Glide.with(context)
                        .load(itemData.baseInfo.imageList.get(0))
                        .apply(smallImageOptions)
                        .into(holder.image1);
                Glide.with(context).load(itemData.baseInfo.imageList.get(1)).apply(smallImageOptions).into(holder.image2);
                Glide.with(context).load(itemData.baseInfo.imageList.get(2)).apply(smallImageOptions).into(holder.image3);

                // Topic and hot handling match the small-picture rows: source visible and badge
                // invisible for topics, and the two swapped by isHot otherwise.
                if (itemData.baseInfo.contentType == NewsContentType.TOPIC) {
                    holder.sourceView.setVisibility(View.VISIBLE);
                    holder.hotLayout.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(itemData.baseInfo.icon)) {
                        holder.topicIconView.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(itemData.baseInfo.icon)
                                .apply(topicIconOptions)
                                .into(holder.topicIconView);
                    } else {
                        holder.topicIconView.setVisibility(View.GONE);
                    }

                    holder.topicLayout.setVisibility(View.VISIBLE);
                    setTopicText(holder.topicTitleView,
                            null,
                            itemData.baseInfo.extra,
                            context.getString(R.string.news_hot_topic));
                } else {
                    holder.topicLayout.setVisibility(View.GONE);
                    if (itemData.baseInfo.isHot) {
                        holder.sourceView.setVisibility(View.INVISIBLE);
                        holder.hotLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.sourceView.setVisibility(View.VISIBLE);
                        holder.hotLayout.setVisibility(View.INVISIBLE);
                    }
                }

                // Approval count and icon are shown only in the default channel. This layout has
                // no approve button.
                if (listMode == NewsChannelIds.getDefaultId()) {
                    holder.approveCount.setVisibility(View.VISIBLE);
                    holder.approveImage.setVisibility(View.VISIBLE);
                    holder.approveCount.setText(itemData.baseInfo.duration + "");
                } else {
                    holder.approveCount.setVisibility(View.GONE);
                    holder.approveImage.setVisibility(View.GONE);
                }

                if (listener != null) {
                    holder.topicLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onTopicClick(position);
                        }
                    });
                }

                break;
            }
            // The whole bind sits in a catch-all block. Any error, including a null relatedList,
            // is printed and the rest of the bind is skipped, so the row keeps whatever was set
            // before the failure.
            case QUESTION: {
                QuestionHolder holder;
                try {
                    if (contentView == null) {
                        contentView = LayoutInflater.from(context).inflate(
                                R.layout.questionnewslayoutitem, null);
                        QuestionHolder h = new QuestionHolder();
                        h.titleView = (TextView) contentView.findViewById(R.id.title);
                        h.sourceView = (TextView) contentView.findViewById(R.id.source);
                        h.hotLayout = contentView.findViewById(R.id.news_content_hot_layout);
                        h.namesView = (TextView) contentView.findViewById(R.id.names);
                        h.commentsView = (TextView) contentView.findViewById(R.id.comments);

                        contentView.setTag(h);
                        holder = h;
                    } else {
                        holder = (QuestionHolder) contentView.getTag();
                    }

                    // The title gets the question icon at its start and falls back to the
                    // news_hot_question string when the title is empty.
                    setTopicText(holder.titleView,
                            this.questionSpan,
                            itemData.baseInfo.title,
                            context.getString(R.string.news_hot_question));
                    // This layout shows the author in the source slot.
                    holder.sourceView.setText(itemData.baseInfo.author);

                    // The source view is set to visible only in the non-hot branch. In the hot
                    // branch its visibility is left as it was.
                    if (itemData.baseInfo.isHot) {
                        holder.hotLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.sourceView.setVisibility(View.VISIBLE);
                        holder.hotLayout.setVisibility(View.GONE);
                    }

                    // Joins the names with the 、 separator. For example, ["A","B"] builds "A、B、",
                    // then the last character is dropped to give "A、B", which is formatted into
                    // news_question_names.
                    if (itemData.baseInfo.relatedList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String name : itemData.baseInfo.relatedList) {
                            sb.append(name).append("、");
                        }

                        // Removes only the trailing separator, which is a single char.
                        sb.deleteCharAt(sb.length() - 1);
                        holder.namesView.setText(context.getString(
                                R.string.news_question_names, sb.toString()));
                    } else {
                        // Clears the names for an empty list so that a recycled row does not show
                        // the previous question's names.
                        holder.namesView.setText("");
                    }

                    // commentCount is formatted into the news_question_nums string resource.
                    holder.commentsView.setText(context.getString(R.string.news_question_nums,
                            itemData.baseInfo.commentCount));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            }
            // Two-card row. It has no title or topic views; each half is a separate tap target
            // carrying its own subposition.
            case TWO_CARD: {
                TwoCardHolder holder;
                if (contentView == null) {
                    contentView = LayoutInflater.from(context)
                            .inflate(R.layout.twocardnewslayoutitem, null);
                    TwoCardHolder h = new TwoCardHolder();
                    h.leftImage = (ImageView) contentView.findViewById(R.id.img1);
                    h.rightImage = (ImageView) contentView.findViewById(R.id.img2);
                    h.leftLayout = contentView.findViewById(R.id.layout1);
                    h.rightLayout = contentView.findViewById(R.id.layout2);

                    contentView.setTag(h);
                    holder = h;
                } else {
                    holder = (TwoCardHolder) contentView.getTag();
                }
                // Both images are reset to the placeholder before loading.
                holder.leftImage.setImageResource(R.drawable.news_small_bg);
                holder.rightImage.setImageResource(R.drawable.news_small_bg);
                // payload must be a TwoCardInfo whose firstCard and secondCard are set; otherwise
                // the cast or the field reads throw.
                TwoCardInfo info = (TwoCardInfo) itemData.payload;

                Glide.with(context)
                        .load(info.firstCard.publishTime)
                        .apply(smallImageOptions)
                        .into(holder.leftImage);

                Glide.with(context)
                        .load(info.secondCard.publishTime)
                        .apply(smallImageOptions)
                        .into(holder.rightImage);

                // The listener is checked at tap time here instead of at bind time. Both are
                // equivalent because listener is assigned only in the constructor.
                holder.leftLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTwoCardClick(position, 0);
                        }
                    }
                });

                holder.rightLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTwoCardClick(position, 1);
                        }
                    }
                });

                break;
            }
        }

        // Shared tail for every row type. Because it runs after the switch, taps on clickable
        // children such as topic strips or card halves go to those children, not to onItemClick.
        if (listener != null) {
            listener.onItemBound(position);

            contentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

            // Fires on every bind of a hot item, so scrolling away and back reports the same title
            // again.
            if (itemData.baseInfo.isHot) {
                listener.onTitleShown(itemData.baseInfo.title);
            }
        }

        return contentView;
    }

    /**
     * 标题文字设置为粗体
     */
    private void setBoldText(TextView tv, String toSet) {
        // A null or empty title clears the text and returns, so the bold flag stays as it was.
        if (TextUtils.isEmpty(toSet)) {
            tv.setText(toSet);
            return;
        }
        // Fake bold is a paint flag that stays on the TextView, so it remains set on recycled
        // rows.
        tv.getPaint().setFakeBoldText(true);
        tv.setText(toSet);
    }

    /**
     * Lets callers refresh the approval count on a bound holder from duration. Holders without
     * approval views ignore the call, since their setCount does nothing.
     */
    public void bindCount(ViewHolder holder, NewsViewDataItem thisData) {
        holder.setCount(thisData.baseInfo.duration);
    }

    /**
     * Base for the per-layout holders kept in row tags. Some subclasses leave these shared fields
     * unset: Question uses only titleView, FirstTagBigPicture only titleView, and TwoCard none of
     * them.
     */
    public static abstract class ViewHolder {
        public TextView titleView;
        public View topicLayout;
        public TextView topicTitleView;
        public ImageView topicIconView;

        /**
         * Every subclass here implements this as an empty method.
         */
        public abstract void reset();

        /**
         * Implemented by writing count as decimal text into approveCount where the layout has one,
         * and as an empty method otherwise.
         */
        public abstract void setCount(int count);
    }

    /**
     * Holder for NO_PICTURE rows: title, source, hot badge, topic strip and approval views, with
     * no image.
     */
    public static class NoPictureHolder extends ViewHolder {
        public TextView sourceView;
        public View hotLayout;
        public TextView approveCount;
        public ImageView approveImage;

        @Override
        public void setCount(int count) {
            // Concatenating with an empty string gives plain decimal text, for example 12 becomes
            // "12".
            approveCount.setText(count + "");
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Holder for SMALL_PICTURE rows. It has the same fields as SkillSmallBigHolder but is a
     * separate class, so each branch's tag cast accepts only its own rows.
     */
    public static class SmallPictureHolder extends ViewHolder {
        public TextView sourceView;
        public ImageView image;
        public String imageUrl; // 当前展现图片的URL
        public ImageView videoIcon;
        public View hotLayout;
        public TextView approveCount;
        public ImageView approveImage;

        @Override
        public void setCount(int count) {
            approveCount.setText(count + "");
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Holder for BIG_PICTURE rows. timeView shows the source or the tag, and approveButton exists
     * only in this holder.
     */
    public static class BigPictureHolder extends ViewHolder {
        public TextView timeView;
        public ImageView image;
        public String imageUrl; // 当前展现图片的URL
        public ImageView videoIcon;
        public View hotLayout;
        public ImageView approveImage;
        public TextView approveCount;
        public Button approveButton;

        @Override
        public void setCount(int count) {
            approveCount.setText(count + "");
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Holder for THREE_PICTURE rows. imageUrl1 to imageUrl3 hold imageList entries 0 to 2,
     * matching image1 to image3.
     */
    public static class ThreePictureHolder extends ViewHolder {
        public TextView sourceView;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public View hotLayout;
        public ImageView approveImage;
        public TextView approveCount;
        public String imageUrl1;
        public String imageUrl2;
        public String imageUrl3;

        @Override
        public void setCount(int count) {
            approveCount.setText(count + "");
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Holder for FIRST_TAG_BIG_PICTURE rows. fromView shows the source, and setCount does nothing
     * because the layout has no approval views.
     */
    public static class FirstTagBigPictureHolder extends ViewHolder {
        public ImageView image;
        public String imageUrl;
        public TextView fromView;
        public ImageView videoIcon;

        @Override
        public void reset() {
        }

        @Override
        public void setCount(int count) {
        }
    }

    /**
     * Holder for QUESTION rows. The names and comment count come from relatedList and
     * commentCount.
     */
    public static class QuestionHolder extends ViewHolder {
        public TextView sourceView;
        public View hotLayout;
        public TextView commentsView;
        public TextView namesView;

        @Override
        public void reset() {
        }

        @Override
        public void setCount(int count) {
        }
    }
    /**
     * Holder for SKILL_SMALL_BIG rows, bound exactly as SMALL_PICTURE rows are.
     */
    public static class SkillSmallBigHolder extends ViewHolder {
        public TextView sourceView;
        public ImageView image;
        public String imageUrl;
        public ImageView videoIcon;
        public View hotLayout;
        public ImageView approveImage;
        public TextView approveCount;

        @Override
        public void setCount(int count) {
            approveCount.setText(count + "");
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Holder for TWO_CARD rows. Only the two card images and their tap areas are used.
     */
    public static class TwoCardHolder extends ViewHolder {
        public View leftLayout;
        public View rightLayout;
        public ImageView leftImage;
        public ImageView rightImage;

        @Override
        public void reset() {
        }

        @Override
        public void setCount(int count) {
        }
    }

    /**
     * Puts bold text on tv, substituting defaultText when toSet is null or empty. With an icon,
     * the text gets two leading spaces and the span covers the first one. For example, "Why"
     * becomes "  Why" with the image drawn over index 0 and the second space separating it from
     * the text.
     */
    private void setTopicText(TextView tv, ImageSpan icon, String toSet, String defaultText) {
        if (TextUtils.isEmpty(toSet)) {
            toSet = defaultText;
        }

        // Unlike setBoldText, bold is applied even when the resulting text is empty.
        tv.getPaint().setFakeBoldText(true);
        if (icon != null) {
            SpannableString spanStr = new SpannableString("  "
                    + StringUtil.nullToEmpty(toSet));
            // EXCLUSIVE_EXCLUSIVE keeps the span from spreading onto text inserted at either edge
            // of its one character.
            spanStr.setSpan(icon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spanStr);
        } else {
            tv.setText(toSet);
        }
    }

    /**
     * Reads declared layout sizes, not measured ones. Missing params, or a negative size such as
     * MATCH_PARENT or WRAP_CONTENT, give 0. For example, params of 200 by WRAP_CONTENT give
     * Point(200, 0).
     */
    protected static Point getViewSize(View view) {
        LayoutParams params = view.getLayoutParams();

        int w = 0, h = 0;
        if (params != null) {
            w = params.width < 0 ? 0 : params.width;
            h = params.height < 0 ? 0 : params.height;
        }

        return new Point(w, h);
    }

    /**
     * Returns true when the list is empty or position has reached the last stored item, meaning
     * more data has to be fetched. Otherwise, if reload is set, it reveals one more page of
     * already-stored items. Example: with 40 items, position 20 and reload true, page rises by
     * one, pageSize grows by 15 and it returns false; position 39 returns true with the page
     * unchanged.
     */
    public boolean needLoadMore(int position, boolean reload) {
        synchronized (items) {
            int itemsSize = items.size();

            // An empty list asks for data without touching the page.
            if (itemsSize == 0)
                return true;

            // Compared against the stored size, not the visible count, so the trigger fires only
            // at the last stored item.
            boolean reloadNow = position >= itemsSize - 1;

            if (!reloadNow && reload) {
                // The page keeps rising with no upper bound. Once pageSize passes the stored size,
                // getCount simply stays at items.size().
                setPage(page + 1);
                notifyDataSetChanged();
            }

            return reloadNow;
        }
    }
}
