/*
 * Feeds a RecyclerView with a sorted list of check-result cards, framed by a pinned header and an
 * optional hidden footer, with recommendation cards mixed in. setData copies and sorts the
 * incoming cards and prepends the header. When the ad preference is on, loadAds then appends
 * cached recommendations, or fetches one asynchronously and slots it in before the footer.
 * getItemViewType maps each card to a numeric view type through getItemKind, and onBindViewHolder
 * dispatches on that type to a bind method that casts the holder to the matching class. Clicks on
 * any item go through this adapter's onClick, which reads the position stored as the view tag and
 * passes it to the registered OnItemClickListener.
 */
package dallenia;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorTaskResources;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import doctor.model.DoctorRecommendData;
import doctor.model.DoctorRecommendTarget;
import doctor.report.RecommendReporter;
import doctor.viewholder.BaseFlipViewHolder;
import doctor.viewholder.BigButtonViewHolder;
import doctor.viewholder.DataProtectionViewHolder;
import doctor.viewholder.GalleryViewHolder;
import doctor.viewholder.ProblemViewHolder;
import doctor.viewholder.RecommendViewHolder;
import doctor.viewholder.ViewHolderFactory;

import file.StorageCountUtils;
import app.ui.util.ImageLoader;
import prefs.SharedPrefsSettings;
import recommend.model.CardItem;
import recommend.ui.RecommendLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the single click listener for every bound item view, so item clicks reach the external
 * listener only through onClick.
 */
public class DalleNiaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private static final String TAG = "DalleNiaRecyclerViewAdapter";

    /**
     * Stays null until a non-null listener is registered; clicks are dropped while it is null.
     */
    private OnItemClickListener listener;

    /**
     * Used to create holders and resolve resources; the async recommendation path also casts it to
     * Activity to reach the UI thread, so it must be an Activity when that path runs.
     */
    private Context context;
    /**
     * Null until the first setData with a non-null list; most methods check for null and treat it
     * as empty.
     */
    private List<CardItem> cards;
    private List<String> seenKeys = new ArrayList<>();
    /**
     * Told when an asynchronously fetched recommendation has been inserted and the list refreshed.
     */
    private OnLoadListener checkingAdapter;
    /**
     * Read only while setData runs, so it must be set before setData to control whether a footer
     * is added.
     */
    private boolean showFooter;

    public DalleNiaAdapter(Context context) {
        FileLog.logInfo(TAG, "testdoc DalleNiaRecyclerViewAdapter constructor");
        this.context = context;
    }

    /**
     * Copies the list so the caller's list is not reordered or grown. A null score leaves the
     * current cards untouched and triggers no refresh. The footer is added only inside loadAds, so
     * with the ad preference off the list ends up as header plus sorted cards with no footer.
     */
    public synchronized void setData(final List<CardItem> score, final List<DoctorRecommendData> adsDataCache) {
        if (score != null) {
            List<CardItem> data = new ArrayList<>(score);
            sortData(data);
            cards = data;
            // 常驻头部
            addHeader();
            // The preference defaults to true, so a missing key still loads recommendations.
            if (SharedPrefsSettings.getInstance().getBoolean("AD_PUSH_SWITCH", true)) {
                loadAds(adsDataCache);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The header is a blank card marked pinned, which getItemKind maps to view type 4; inserting
     * it at index 0 shifts every sorted card down by one position.
     */
    private void addHeader() {
        if (cards == null) {
            FileLog.logError(TAG, "testdoc mData is null!");
            return;
        }
        final CardItem header = new CardItem();
        header.pinned = true;
        cards.add(0, header);
    }


    public void setCheckingAdapter(OnLoadListener checkingAdapter) {
        this.checkingAdapter = checkingAdapter;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * The footer is a blank card marked hidden, which maps to view type 5; it is appended, so it
     * sits after any cached recommendations already added.
     */
    private void addFooter() {
        if (showFooter) {
            final CardItem footer = new CardItem();
            footer.hidden = true;
            cards.add(footer);
        }
    }

    /**
     * Chooses between three outcomes. A true result from startTaskIfAllowedA skips recommendations
     * and adds only the footer. A non-empty cache appends every cached entry synchronously and
     * then the footer. An empty or null cache adds the footer now and fetches in the background.
     */
    private void loadAds(final List<DoctorRecommendData> adsDataCache) {
        if (cards == null || SoftRcmdCtrl.startTaskIfAllowedA()) {
            FileLog.logError(TAG, "testdoc mData is null!");
            addFooter();
            return;
        }

        if (adsDataCache != null && adsDataCache.size() > 0) {
            FileLog.logInfo(TAG, "testdoc cache is not null");

            // 直接显示
            for (int i = 0; i < adsDataCache.size(); i++) {
                DoctorRecommendData data = adsDataCache.get(i);
                // 这里开始构建CardItem
                final CardItem card = new CardItem();
                card.code = 1013;
                card.data = data;

                // 曝光
                reportAdExposure(card.data, cards.size());
                // 添加
                cards.add(card);
                FileLog.logInfo(TAG, "title : " + card.data.entryName);
            }
            // 尾部
            addFooter();
        } else {
            FileLog.logInfo(TAG, "testdoc cache is null");
            // 尾部
            addFooter();
            // 拉取
            new RecommendLoader(new RecommendLoader.LoadCallback() {
                @Override
                public void onLoaded(final List<DoctorRecommendData> datas) {
                    // Only the first fetched entry becomes a card; a null or empty result changes
                    // nothing and neither refreshes nor notifies the load listener.
                    if (datas != null && datas.size() > 0) {
                        // 只显示一个
                        DoctorRecommendData data = datas.get(0);
                        // 这里开始构建CardItem
                        final CardItem card = new CardItem();
                        card.code = 1013;
                        card.data = data;

                        // 不能显示在最后
                        if (cards.size() > 0 && showFooter) {
                            reportAdExposure(card.data, cards.size() - 1);
                            cards.add(cards.size() - 1, card);
                        } else {
                            cards.add(card);
                            reportAdExposure(card.data, cards.size());
                        }
                        // 刷新
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                                if (checkingAdapter != null) {
                                    checkingAdapter.onLoaded();
                                }
                            }
                        });
                    }
                }
            }).loadDataAsync();
        }
    }

    /**
     * 曝光上报
     */
    private void reportAdExposure(DoctorRecommendData data, int positionForRecommend) {
        // Reports the entry name as an exposure, substituting an empty string for a null name;
        // null data reports nothing.
        if (data == null) {
            return;
        }
        RecommendReporter.reportExposed(data.entryName == null ? "" : data.entryName.toString());
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        FileLog.logInfo(TAG, "testdoc setOnItemClickListener");
        // A null argument keeps the previously registered listener instead of clearing it.
        if (l != null) {
            listener = l;
        }
    }

    public static interface OnItemClickListener {
        public void onItemClick(int id);
    }

    public CardItem getItem(int position) {
        FileLog.logInfo(TAG, "getItem " + position);
        // Returns null when the list is missing or the position is past the end; e.g. with three
        // cards, position 3 fails the check because 3 < 4, so it yields null.
        if (cards == null || cards.size() < position + 1) {
            return null;
        }
        return cards.get(position);
    }

    public List<CardItem> getData() {
        // Hands out the live list, so changes made through it affect what the adapter shows
        // without any notify call.
        return cards;
    }

    public void addItem(int position, CardItem info) {
        if (cards != null) {
            // The card goes after the given position rather than at it; e.g. position 0, the
            // header, places it at index 1. Both an insertion notice and a full refresh follow.
            cards.add(position + 1, info);
            notifyItemInserted(position + 1);
            notifyDataSetChanged();
        } else {
            FileLog.logError(TAG, "addItemToDisplay null=mData!");
        }
    }

    public void removeItem(CardItem info) {
        // The index is taken before removal so the removal notice names the slot the card
        // occupied; the full refresh then rebinds the remaining views so their stored position
        // tags match their new positions.
        int index = cards.indexOf(info);
        cards.remove(info);
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Returns null if the factory throws; the exception is only logged.
        try {
            holder = ViewHolderFactory.createViewHolder(context, parent, viewType);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int positionForCard) {
        final CardItem card = cards.get(positionForCard);
        // 默认显示正面
        ((BaseFlipViewHolder) holder).showFront();
        final int position = positionForCard;
        // onClick reads this stored position and passes it to the item listener, so a view always
        // carries the position it had at its last bind.
        holder.itemView.setTag(position);

        // 点击事件
        holder.itemView.setOnClickListener(this);

        int cardTypeForCard = getItemViewType(positionForCard);

        // Types 4 (header), 5 (footer) and 0 (unrecognised) get no binding beyond the front-side
        // reset.
        switch (cardTypeForCard) {
            case 1:
                bindScoreHolder(holder, card);
                break;
            case 2:
                bindDataProtectionHolder(holder, card);
                break;
            case 3:
                bindImageAdHolder(holder, card);
                break;
            case 8:
                bindWideAdHolder(holder, card);
                break;
            case 6:
                bindAppHolder(holder, card);
                break;
            default:
                break;

        }
    }

    /**
     * Binds the gallery-style card used for two specific app packages. A fixed subtitle is set
     * only for one of them; the other gets an empty subtitle.
     */
    private void bindAppHolder(RecyclerView.ViewHolder holder, final CardItem card) {
        final GalleryViewHolder galleryHolder = (GalleryViewHolder) holder;
        if (card.data == null) {
            return;
        }
        String num = "";
        if (card.data instanceof DoctorRecommendTarget
                && "com.tencent.transfer".equals(((DoctorRecommendTarget) card.data).target.packageName)) {
            num = "\u65e7\u673a\u8d44\u6599\u5feb\u901f\u4f20\u8f93\u5230\u65b0\u624b\u673a";
        }
        galleryHolder.storyCardLayout
                .setData(card.data.entryIcon, card.data.entryName == null ? "" : card.data.entryName.toString(), num,
                        "");
        // The inner button forwards to the item view's own click, so it reaches onClick and the
        // item listener with the same position tag.
        galleryHolder.storyCardLayout.setBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryHolder.itemView.performClick();
            }
        });

        // 关闭
        galleryHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(card);
            }
        });
    }

    /**
     * Resolves the icon, title, description and button resources from the card, then fills only
     * the parts that resolved. card.timestamp is the number shown in the title, and card.status is
     * the argument of both the button string and the done-title string.
     */
    private void bindScoreHolder(RecyclerView.ViewHolder holder, CardItem card) {
        final ProblemViewHolder problemHolder = (ProblemViewHolder) holder;
        problemHolder.reset();
        int iconRedId = DoctorTaskResources.getIconRes(card);
        int titleResId = DoctorTaskResources.getTitleRes(card);
        int descResId = DoctorTaskResources.getDescRes(card);
        int buttonReId = DoctorTaskResources.getButtonRes(card);
        Drawable icon = null;
        String title = null;
        String desc = null;
        String button = null;
        try {
            // A failing icon lookup is logged, and the icon view keeps whatever reset() left
            // there.
            icon = ContextCompat.getDrawable(context, iconRedId);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        try {
            // A zero timestamp means the title string takes no argument and is shown without
            // colouring.
            if (card.timestamp == 0) {
                title = context.getString(titleResId);
                problemHolder.titleText.setText(title);
            } else {
                // For the APK-file title the number is formatted as a storage size; for other
                // titles it is inserted as a plain number.
                if (titleResId == R.string.str_doctor_problem_apk_file_title) {
                    title = context.getString(titleResId, StorageCountUtils.formatSizeSpaced(card.timestamp));
                } else {
                    title = context.getString(titleResId, card.timestamp);
                }
                SpannableString sb = new SpannableString(title);

                String textColorStr = String.valueOf(card.timestamp);
                if (titleResId == R.string.str_doctor_problem_apk_file_title) {
                    textColorStr = StorageCountUtils.formatSizeSpaced(card.timestamp);
                }
                // Colours the first occurrence of the inserted text; e.g. with timestamp 12, "12"
                // is found and the span covers two characters. If the text is not found, start is
                // -1, setSpan throws, and the catch below logs it. Title, description and button
                // then all stay unset for this bind.
                int start = title.indexOf(textColorStr);
                int end = start + textColorStr.length();
                ForegroundColorSpan bs = new ForegroundColorSpan(
                        context.getResources().getColor(R.color.doctor_blue));
                sb.setSpan(bs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                problemHolder.titleText.setText(sb);
            }
            // Description and button are fetched inside the same try, so any earlier exception in
            // it also skips them.
            desc = context.getString(descResId);
            button = context.getString(buttonReId, card.status);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }

        if (icon != null) {
            problemHolder.icon.setImageDrawable(icon);
        }
        if (desc != null) {
            problemHolder.descText.setText(desc);
        }
        if (button != null) {
            problemHolder.actionButton.setText(button);
        }

        // Built outside the try, so a failure here is not caught by this method.
        String title2 = context.getResources().getString(R.string.str_doctor_bottom_done_title_with_score, card.status);
        problemHolder.doneTitleText.setText(title2);
    }

    /**
     * Fills the data-protection card's button and done texts from card.status, and places a colour
     * span at the first "3" found in the title.
     */
    private void bindDataProtectionHolder(RecyclerView.ViewHolder holder, CardItem card) {
        final DataProtectionViewHolder doubleHolder = (DataProtectionViewHolder) holder;
        String button = context.getResources().getString(R.string.doctor_bottom_function_dataprotection_button, card.status);
        doubleHolder.actionButton.setText(button);
        String doneText = context.getResources().getString(R.string.doctor_bottom_function_dataprotection_button_done, card.status);
        doubleHolder.doneText.setText(doneText);
        String title = context.getResources().getString(R.string.doctor_bottom_function_dataprotection_title);
        int start = title.indexOf("3");
        int end = start + "".length();
        ForegroundColorSpan bs
                = new ForegroundColorSpan(context.getResources().getColor(R.color.doctor_blue));
        SpannableString sb = new SpannableString(title);
        sb.setSpan(bs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        doubleHolder.titleText.setText(sb);
    }

    private void bindImageAdHolder(RecyclerView.ViewHolder holder, final CardItem card) {
        final RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
        if (card.data == null) {
            return;
        }
        // The icon is loaded only for a non-blank URL and the title set only for a non-blank name;
        // blank values leave the recycled views as they were.
        if (!StringUtil.isBlank(card.data.entryIcon)) {
            // Passes the view's current laid-out size, which is zero before the first layout pass.
            int height = recommendViewHolder.icon.getHeight();
            int width = recommendViewHolder.icon.getWidth();
            ImageLoader.getInstance(context).display((View) recommendViewHolder.icon, card.data.entryIcon, width, height);
        }
        if (card.data.entryName != null && !StringUtil.isBlank(card.data.entryName.toString())) {
            recommendViewHolder.titleText.setText(card.data.entryName);
        }
        // 关闭
        recommendViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(card);
            }
        });
    }

    /**
     * Follows the image card's pattern, adding button text and a description.
     */
    private void bindWideAdHolder(RecyclerView.ViewHolder holder, final CardItem card) {
        final BigButtonViewHolder bigButtonViewHolder = (BigButtonViewHolder) holder;
        if (card.data == null) {
            return;
        }
        if (!StringUtil.isBlank(card.data.entryIcon)) {
            int height = bigButtonViewHolder.icon.getHeight();
            int width = bigButtonViewHolder.icon.getWidth();
            ImageLoader.getInstance(context).display((View) bigButtonViewHolder.icon, card.data.entryIcon, width, height);
        }
        if (card.data.entryName != null && !StringUtil.isBlank(card.data.entryName.toString())) {
            bigButtonViewHolder.titleText.setText(card.data.entryName);
        }
        if (!StringUtil.isBlank(card.data.btnText)) {
            bigButtonViewHolder.actionButton.setText(card.data.btnText);
        }
        // Hides the description when it is blank, so a recycled holder never shows the previous
        // card's text.
        if (!StringUtil.isBlank(card.data.entryDesc)) {
            bigButtonViewHolder.descText.setVisibility(View.VISIBLE);
            bigButtonViewHolder.descText.setText(card.data.entryDesc);
        } else {
            bigButtonViewHolder.descText.setVisibility(View.GONE);
        }
        // 关闭
        bigButtonViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(card);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer set in onBindViewHolder; clicks do nothing while no listener
            // is registered.
            int targetId = (Integer) v.getTag();
            FileLog.logInfo(TAG, "onClick " + targetId);
            listener.onItemClick(targetId);
        }
    }

    @Override
    public int getItemCount() {
        if (cards == null) {
            FileLog.logInfo(TAG, "getItemCount size=0");
            return 0;
        } else {
            return cards.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A missing list or any position outside it maps to type 0.
        if (cards != null && cards.size() > 0 && cards.size() >= position + 1) {
            return getItemKind(cards.get(position));
        } else {
            return 0;
        }
    }

    /**
     * Checks run in a fixed order: pinned header, hidden footer, then cards carrying
     * recommendation data, then plain check cards by code. A card with both data and a code is
     * classified by its data.
     */
    private int getItemKind(CardItem data) {
        if (data == null) {
            return 0;
        }
        // 头部
        if (data.pinned) {
            return 4;
        }
        // 尾部
        if (data.hidden) {
            return 5;
        }
        if (data.data != null) {
            // 应用推荐
            if (data.data instanceof DoctorRecommendTarget) {
                DoctorRecommendTarget target = (DoctorRecommendTarget) data.data;
                // Either of two package names, compared ignoring case with null treated as empty,
                // sends the card to the gallery-style type 6 before the cardType switch is
                // reached.
                if ("com.tencent.gallerymanager".equalsIgnoreCase(StringUtil.nullToEmpty(target.target.packageName))
                        || "com.tencent.transfer".equalsIgnoreCase(StringUtil.nullToEmpty(target.target.packageName))) {
                    return 6;
                }
            }
            // cardType 1 selects the wide layout (8); every other value, including 0, selects the
            // image layout (3).
            switch (data.data.cardType) {
                case 0:
                    return 3;
                case 1:
                    return 8;
                default:
                    return 3;
            }
        } else {
            // Codes not listed here, including 1013 on a card without data, give type 0 and are
            // left unbound.
            switch (data.code) {
                case 1001:
                case 1002:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1009:
                case 1010:
                case 1011:
                case 1012:
                case 1014:
                case 1015:
                case 1016:
                    return 1;
                // 端侧数据保护开关
                case 1003:
                    return 2;
                default:
                    return 0;
            }
        }
    }

    /**
     * Sorts in place with DoctorItemComparator; a null list is logged and skipped, and an
     * exception from the sort is logged rather than thrown.
     */
    private void sortData(List<CardItem> list) {
        FileLog.logInfo(TAG, "sortData");
        if (list == null) {
            FileLog.logError(TAG, "list is null!");
            return;
        }
        try {
            Collections.sort(list, new DoctorItemComparator());
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }

    /**
     * 刷新监听回调
     */
    public interface OnLoadListener {
        /**
         * 已经刷新
         */
        void onLoaded();
    }
}
