/*
 * Feeds the sync-result ListView a synchronized list of SyncResultEntry items, picking a
 * view-holder builder in getView from each entry's type, 0 to 10. Every type except the problem
 * row gets an exposure flag that is true only on the first bind of that position, plus a listener
 * that removes the bound position. Clicks flow back through shared listeners: item clicks go to
 * GalleryRcmdActivity or ResultJumper, retry goes to the SyncResultFooter host, gift clicks call
 * NorbeRiaActivity.jumpToGameGift and game-info clicks start GamePackageDetailActivity. Mutators
 * lock on the adapter; insertItem, removeItem and clear refresh the view, while appendItems and
 * replaceItems leave that to the caller.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import app.gamecard.model.SyncResultEntry;

import syncresult.view.BigButtonViewHolder;
import syncresult.view.CardItemViewHolder;
import syncresult.view.GameGiftViewHolder;
import syncresult.view.GdtBannerViewHolder;
import syncresult.view.GdtNormalViewHolder;
import syncresult.view.GdtThreePictureViewHolder;
import syncresult.view.GdtTopicHolder;
import syncresult.view.StoryCardViewHolder;
import syncresult.view.SyncResultLineHolder;
import syncresult.view.SyncResultProblemHolder;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.config.mainrecommend.MainRecommendConfig;
import app.result.jump.ResultJumper;

import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;
import com.tencent.qqpim.apps.norberia.ui.NorbeRiaActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util4.CollectionUtils;

public final class SyncResultEntryAdapter extends BaseAdapter {

    private Activity activity;                                    //当前Activity
    private LayoutInflater inflater;                            //布局加载器
    private ListView listView;                                    //所属列表
    /**
     * Wrapped by Collections.synchronizedList so single calls are atomic; compound steps such as
     * contains-then-add in appendItems rely on the adapter lock instead.
     */
    private final List<SyncResultEntry> items;                    //ENTRY列表
    /**
     * Receives retry clicks and refresh requests, and supplies the fragment whose activity starts
     * the detail and gallery screens.
     */
    private SyncResultFooter host;                                //宿主
    private boolean hasFooter = false;
    /**
     * Only ever set to true in this class, so the marker-entry count goes out at most once per
     * adapter.
     */
    private boolean hasReportedWechatEntry = false;
    /**
     * Keyed by adapter position, not by entry: after removeItem shifts entries, an entry moving
     * into an already reported position is not reported again until clearReportedPositions runs.
     */
    private SparseBooleanArray reportedPositions = new SparseBooleanArray(); //已经过曝光的元素位置

    SyncResultEntryAdapter(Activity activity, SyncResultFooter iListViewHost, ListView listView) {
        FileLog.logInfo("SyncResultFragmentEntryAdapter", "SyncResultFragmentEntryAdapter");
        clearReportedPositions();
        host = iListViewHost;
        items = Collections.synchronizedList(new ArrayList<SyncResultEntry>());
        // The inflater comes from the application context, not from the activity passed in.
        inflater = LayoutInflater.from(AppContext.context);
        this.listView = listView;
        this.activity = activity;
    }

    /**
     * Resets exposure tracking so every position reports again on its next bind.
     */
    void clearReportedPositions() {
        reportedPositions.clear();
    }

    public void setActivity(Activity activity) {
        // A null activity is ignored, keeping the previous one for item clicks.
        if (activity != null) {
            this.activity = activity;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        FileLog.logInfo("SyncResultFragmentEntryAdapter", "notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        // Indexes past the end are clamped to the last entry, e.g. index 5 with 3 entries returns
        // entry 2; negative indexes are not adjusted.
        if (index >= getCount()) {
            index = getCount() - 1;
        }
        return items.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions take the first entry's type, matching getView, which rebinds them
        // at position 0.
        if (position >= getCount()) {
            return items.get(0).type;
        }
        return items.get(position).type;
    }

    private String getPackageNameAt(int position) {
        // Returns "" instead of null when the list is empty, the card or its params are missing,
        // or the PACKAGENAME value is blank, so callers can call startsWith directly.
        String pkgName = "";
        if (!CollectionUtils.isCollectionEmpty(items) && items.get(position).card != null && items.get(position).card.params != null) {
            pkgName = items.get(position).card.params.get("PACKAGENAME");
            if (StringUtil.isBlank(pkgName)) {
                pkgName = "";
            }
        }
        return pkgName;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must stay below this count; the switch in getView handles types 0 to 10.
        return SyncResultEntry.getTypeCount();
    }

    public List<SyncResultEntry> getItems() {
        return items;
    }

    void removeItem(int position) {
        // Bounds check, removal and refresh run under the adapter lock, so an out-of-range
        // position, such as a stale one captured by an older remove listener, is ignored without a
        // refresh.
        synchronized (this) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            host.onRetryClicked();
        }
    };

    private final View.OnClickListener giftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SoftUseUploadController.reportCount(34117, false);
            NorbeRiaActivity.jumpToGameGift(1);
        }
    };

    private OnGameInfoClickListener gameInfoClickListener = new OnGameInfoClickListener() {
        @Override
        public void onGameInfoClick(CPackageGameInfo pkgGameInfo) {
            SoftUseUploadController.reportCount(34116, false);

            // Starts the detail screen from the host fragment's activity rather than the adapter's
            // activity field, passing the clicked game info and source 1.
            Intent intent = new Intent(host.getFragment().getActivity(), GamePackageDetailActivity.class);
            intent.putExtra("cpginfo", pkgGameInfo);
            intent.putExtra("Source_From", 1);
            host.getFragment().getActivity().startActivity(intent);
        }
    };

    @NonNull
    @Override
    public View getView(int position, View paramView, @Nullable ViewGroup viewGroup) {
        // 越界时使用第一项
        if (position >= this.getCount()) {
            position = 0;
        }
        // Captured after clamping so the remove listener built below removes the position this
        // view was bound for; a new listener is made on each call.
        int removePosition = position;

        int viewType = getItemViewType(position);
        FileLog.logInfo("SyncResultFragmentEntryAdapter",
            "getView : position=" + Integer.toString(position) + " type=" + viewType + " mActivity == ? " + (activity == null ? " null " : " not null"));
        SyncResultEntry item = (SyncResultEntry) getItem(position);
        View view = paramView;
        // Runs on every bind but reports only until the marker entry is first found.
        reportWechatEntryOnce();
        View.OnClickListener tempListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(removePosition);
            }
        };

        switch (viewType) {
            case 0: {
                // True only on the first bind of a position since the last clearReportedPositions;
                // the flag is stored after the holder is built, so the holder sees true exactly
                // once.
                boolean needReport = !reportedPositions.get(position, false);
                view = CardItemViewHolder
                    .createView(position, paramView, viewGroup, item, inflater, itemActionListener, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 1: {
                FileLog.logInfo("SyncResultFragmentEntryAdapter", "SyncResultFragmentListItem.ITEM_TYPE_LINE");
                // Types 1 and 4 both use SyncResultLineHolder, which also receives the adapter
                // itself.
                boolean needReport = (!reportedPositions.get(position, false));
                view = SyncResultLineHolder.getView(position, paramView, viewGroup,
                    item, inflater, itemActionListener, this, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 2: {
                // When needShow is false the recycled view is returned unchanged; this type gets
                // no exposure flag and takes the retry listener instead of the remove listener.
                if (item.needShow) {
                    view = SyncResultProblemHolder
                        .getView(paramView, viewGroup, item, inflater, retryClickListener);
                }
            }
            break;
            case 3: {
                boolean needReport = (!reportedPositions.get(position, false));
                view = GameGiftViewHolder.createView(position, paramView, viewGroup,
                    item, inflater, giftClickListener, gameInfoClickListener, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 4: {
                boolean needReport = (!reportedPositions.get(position, false));
                view = SyncResultLineHolder.getView(position, paramView, viewGroup,
                    item, inflater, itemActionListener, this, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 5: {
                // 故事卡片
                boolean needReport = (!reportedPositions.get(position, false));
                view = StoryCardViewHolder.createView(position, paramView, viewGroup,
                    item, inflater, itemActionListener, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 6: {
                boolean needReport = (!reportedPositions.get(position, false));
                view = GdtTopicHolder.getView(position, paramView, viewGroup, item, inflater, itemActionListener, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 7: {
                // 大banner
                boolean needReport = (!reportedPositions.get(position, false));
                view = GdtBannerViewHolder
                    .createView(position, paramView, viewGroup, item, inflater, itemActionListener, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 8: {
                // 3小图
                boolean needReport = (!reportedPositions.get(position, false));
                view = GdtThreePictureViewHolder
                    .createView(position, paramView, viewGroup, item, inflater, itemActionListener, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 9: {
                // 左文右图
                boolean needReport = (!reportedPositions.get(position, false));
                view = GdtNormalViewHolder
                    .createView(position, paramView, viewGroup, item, inflater, itemActionListener, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            case 10: {
                // 3大button
                boolean needReport = (!reportedPositions.get(position, false));
                view = BigButtonViewHolder
                    .createView(position, paramView, viewGroup, item, inflater, itemActionListener, needReport, tempListener);
                if (needReport) {
                    reportedPositions.put(position, true);
                }
            }
            break;
            default:
                // Unknown types return the recycled view as is.
                break;
        }
        return view;
    }

    /**
     * 将提供的项目追加到列表末尾，不刷新页面
     */
    void appendItems(List<SyncResultEntry> itemList) {
        synchronized (this) {
            FileLog.logInfo("SyncResultFragmentEntryAdapter", "addAllItemNow");
            // A null or empty list returns early; null entries and entries already present by
            // equals are skipped, e.g. appending [A, B, A] to [B] leaves [B, A].
            if (itemList != null && itemList.size() > 0) {
                for (SyncResultEntry itemTemp : itemList) {
                    if (itemTemp != null && !items.contains(itemTemp)) {
                        items.add(itemTemp);
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * 替换所有item
     */
    public void replaceItems(List<SyncResultEntry> itemList) {
        synchronized (this) {
            // Clears and refills under the adapter lock with no duplicate or null filtering;
            // itemList must not be null, and the caller must refresh the view.
            items.clear();
            items.addAll(itemList);
        }
    }

    /**
     * Removes every item and refreshes the list.
     */
    public void clear() {
        synchronized (this) {
            items.clear();
        }
        // Notified outside the lock, like insertItem.
        notifyDataSetChanged();
    }

    /**
     * 在指定的位置添加一个项目
     */
    public void insertItem(int position, SyncResultEntry item) {
        synchronized (this) {
            FileLog.logInfo("SyncResultFragmentEntryAdapter", "addItem");
            // An entry already present by equals is ignored, with no refresh.
            if (items.contains(item)) {
                return;
            }
            // Position is clamped: a negative value inserts at the front and one past the end
            // appends, e.g. size 3 with position 7 adds at index 3.
            if (position < 0) {
                items.add(0, item);
            } else if (position >= items.size()) {
                items.add(items.size(), item);
            } else {
                items.add(position, item);
            }
        }
        notifyDataSetChanged();
    }

    private void reportWechatEntryOnce() {
        // Scans all entries for a card whose imageUrl equals the marker string compared here,
        // reports once and stops; entries without a card or imageUrl are skipped.
        if (!CollectionUtils.isCollectionEmpty(items) && !hasReportedWechatEntry) {
            for (SyncResultEntry itemTemp : items) {
                if (itemTemp.card != null && itemTemp.card.imageUrl != null && "wechat_clean_entry".equals(itemTemp.card.imageUrl)) {
                    SoftUseUploadController.reportCount(34602, false);
                    hasReportedWechatEntry = true;
                    return;
                }
            }
        }
    }

    /**
     * 刷新宿主listview
     */
    public void refreshHost() {
        if (host != null) {
            // Delegates to the host's refresh message; does nothing without a host.
            host.sendRefreshMessage();
        }
    }

    public interface OnGameInfoClickListener {
        void onGameInfoClick(CPackageGameInfo info);
    }

    public interface OnItemActionListener {
        void onItemClick(int adapterPosition);
    }

    private final OnItemActionListener itemActionListener = new OnItemActionListener() {
        @Override
        public void onItemClick(int position) {

            // Story-card entries (type 5) whose package name does not start with the prefix
            // checked here open GalleryRcmdActivity with the current main recommend config; an
            // entry with no package name gets "" and so takes this branch too. Every other click
            // goes to ResultJumper, but only while an activity is set.
            if ((getItemViewType(position) == 5) && (!getPackageNameAt(position).startsWith(
                "com.tencent.transfer"))) {
                Activity tempActivity = host.getFragment().getActivity();
                MainRecommendConfig rcmdParam = ConfigStrategyFactory.getMainRecommendStrategy().getMainRecommendParam();
                GalleryRcmdActivity.jumpToMe(tempActivity, rcmdParam);
            } else {
                if (activity != null) {
                    //统一处理列表跳转逻辑
                    ResultJumper.handleItemClick(activity,
                        position,
                        (SyncResultEntry) getItem(position),
                        SyncResultEntryAdapter.this);
                }
            }
        }
    };
}
