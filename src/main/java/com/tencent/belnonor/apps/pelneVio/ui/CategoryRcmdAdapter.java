/*
 * Turns a list of SoftGroup objects into one flat list of RecyclerView rows and renders them: a
 * title row followed by up to three app rows for each ordinary group, plus a single essential card
 * that shows its group's apps in a nested four-column grid. Callers must call setData and then
 * notify the RecyclerView themselves. After that they can patch single rows through markInstalled,
 * updateItem or resetItem, which send a payload so only the download button is rebound. App clicks
 * and install-all requests go out through OnSoftActionListener. Title clicks open
 * SoftwareListActivity for the whole group.
 */
package com.tencent.belnonor.apps.pelneVio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadState;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.TopicItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.ui.SoftwareListActivity;
import com.tencent.belnonor.ui.components.SelnoNoButton;
import com.tencent.wscl.wslib.platform.Logger;
import softdata.SoftGroup;
import bratetec.AppContextHolder;
import formatutil.FileSizeFormatter;
import imageutil.ImageOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CategoryRcmdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The four card backgrounds are loaded once here and shared by every row; getItemBackground
     * picks one per position.
     */
    public CategoryRcmdAdapter(Context context) {
        this.context = context;
        lineButtonDrawable = context.getResources().getDrawable(R.drawable.card_line_button);
        headDrawable = this.context.getResources().getDrawable(R.drawable.card_head);
        middleDrawable = this.context.getResources().getDrawable(R.drawable.card_line_middle);
        wholeDrawable = this.context.getResources().getDrawable(R.drawable.card_whole);
    }

    /**
     * Finds the first app row whose packageName matches and marks it installed in place. items
     * must already be set by setData, because this loop has no null check.
     */
    public void markInstalled(String packageName) {
        for (RcmdItem item : items) {
            if (item.type == DATA_TYPE.SOFT_ITEM) {
                if (((SoftItem) item.data).packageName.equals(packageName)) {
                    // 直接修改状态
                    ((SoftItem) item.data).downloadState = DownloadState.INSTALL_SUCCESS;
                    // 刷新
                    notifyItemChanged(items.indexOf(item), payload);
                    break;
                }
            }
        }
    }

    /**
     * Swaps in the fresh SoftItem for the matching app row, but first copies rcmdInfo,
     * downloadCount and description from the old object. This keeps fields the fresh object may
     * lack, while its download state wins. A null argument or an adapter with no data is ignored.
     */
    public void updateItem(SoftItem aData) {
        if (aData == null) {
            return;
        }
        if (items == null) {
            return;
        }
        for (RcmdItem item : items) {
            if (item.type == DATA_TYPE.SOFT_ITEM) {
                if (((SoftItem) item.data).packageName.equals(aData.packageName)) {
                    // 保留原有数据的部分字段
                    aData.rcmdInfo = ((SoftItem) item.data).rcmdInfo;
                    aData.downloadCount = ((SoftItem) item.data).downloadCount;
                    aData.description = ((SoftItem) item.data).description;
                    // 下载状态以新数据为准，所以不用作处理

                    // 刷入新数据
                    item.data = aData;

                    // 刷新列表
                    notifyItemChanged(items.indexOf(item), payload);
                    break;
                }
            }
        }
    }

    /**
     * Matches on the item's downloadKey rather than packageName, then clears state, progress and
     * downloaded size so the button shows its normal state again. It stops at the first match.
     */
    public void resetItem(String packageName) {
        for (RcmdItem item : items) {
            if (item.type != DATA_TYPE.SOFT_ITEM) {
                continue;
            }
            SoftItem aData = (SoftItem) item.data;
            if (aData.downloadKey.equals(packageName)) {
                // 直接修改状态
                aData.downloadState = DownloadState.NORMAL;
                aData.progress = 0;
                aData.downloadedSize = 0;
                notifyItemChanged(items.indexOf(item), payload);
                break;
            }
        }
    }

    public void setListener(OnSoftActionListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-null payload makes the bind method take its partial path, so patched rows only
     * rebind the button and avoid reloading the icon and texts.
     */
    private byte payload = 0x00;
    private OnSoftActionListener listener;

    public interface OnSoftActionListener {
        void onSoftItemClick(SoftItem softItem);

        void onInstallAll(List<SoftItem> list);
    }

    /**
     * Replaces the rows without notifying the RecyclerView; the caller must trigger a refresh. The
     * list must not be null.
     */
    public void setData(List<SoftGroup> softGroupList) {
        items = buildItems(softGroupList);
    }

    /**
     * Groups that are null, have an empty title or have no apps produce no rows at all.
     */
    private List<RcmdItem> buildItems(List<SoftGroup> softItemList) {
        List<RcmdItem> hub = new ArrayList<>();
        for (SoftGroup softGroup : softItemList) {
            if (softGroup == null || TextUtils.isEmpty(softGroup.title)
                    || softGroup.softItems == null || softGroup.softItems.isEmpty()) {
                continue;
            }
            // id为5000121的分组作为必备推荐卡片展示
            if (softGroup.groupId == Long.valueOf("5000121")) {
                essentialItem = new RcmdItem(DATA_TYPE.ESSENTIAL_RCMD, softGroup);
                hub.add(essentialItem);
                continue;
            }
            RcmdItem topicItem = new RcmdItem(DATA_TYPE.TITLE, softGroup.title);
            topicItem.topic = softGroup;
            hub.add(topicItem);
            // 一个group只显示3个对应soft，其余丢弃
            int subCount = softGroup.softItems.size() <= 3 ? softGroup.softItems.size() : 3;
            List<SoftItem> subSofts = softGroup.softItems.subList(0, subCount);

            for (SoftItem softItem : subSofts) {
                RcmdItem item = new RcmdItem(DATA_TYPE.SOFT_ITEM, softItem);
                hub.add(item);
            }
        }
        return hub;
    }

    private List<RcmdItem> items;

    private Context context;
    private Drawable headDrawable;
    private Drawable middleDrawable;
    private Drawable lineButtonDrawable;
    private Drawable wholeDrawable;

    /**
     * Left empty because the payload overload below overrides RecyclerView's default, which would
     * otherwise delegate here; all binding happens in that overload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case DATA_TYPE.SOFT_ITEM:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_oa_main_category_rcmd_soft_item, viewGroup, false);
                SoftItemViewHolder softItemViewHolder = new SoftItemViewHolder(view);
                softItemViewHolder.title = view.findViewById(R.id.title);
                softItemViewHolder.desc = view.findViewById(R.id.desc);
                softItemViewHolder.icon = view.findViewById(R.id.icon);
                softItemViewHolder.btn = view.findViewById(R.id.btn);
                softItemViewHolder.sizeAndDltimes = view.findViewById(R.id.size_and_dltimes);
                viewHolder = softItemViewHolder;
                break;
            case DATA_TYPE.ESSENTIAL_RCMD:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_oa_main_essential_rcmd, viewGroup, false);
                // The holder is also stored in a field so that updateQuickInstallButton and the
                // install-all click handler can reach the essential card outside binding.
                essentialHolder = new EssentialViewHolder(view);
                essentialHolder.title = view.findViewById(R.id.title);
                essentialHolder.rvEssentialRcmd = view.findViewById(R.id.rv_essential_rcmd);
                essentialHolder.btnDlEssential = view.findViewById(R.id.btn_dl_essential);
                // The nested grid has four columns. Its adapter's onInstallAll callback recomputes
                // the quick-install button's label and enabled state.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(viewGroup.getContext(), 4);
                essentialHolder.rvEssentialRcmd.setLayoutManager(gridLayoutManager);
                essentialHolder.rvEssentialRcmd.setHasFixedSize(true);
                essentialHolder.adapter = new EssentialSoftAdapter(viewGroup.getContext());
                essentialHolder.adapter.setOnInstallAllClickListener(
                        new EssentialSoftAdapter.OnInstallAllClickListener() {
                            @Override
                            public void onInstallAll() {
                                updateQuickInstallButton();
                            }
                        });
                essentialHolder.rvEssentialRcmd.setAdapter(essentialHolder.adapter);
                viewHolder = essentialHolder;
                break;
            case DATA_TYPE.TITLE:
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_oa_main_category_rcmd_title, viewGroup, false);
                TitleViewHolder titleViewHolder = new TitleViewHolder(view);
                titleViewHolder.title = view.findViewById(R.id.title);
                viewHolder = titleViewHolder;
                break;
        }

        return viewHolder;
    }

    public static class SoftItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        ImageView icon;
        SelnoNoButton btn;
        TextView sizeAndDltimes;

        SoftItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class EssentialViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView rvEssentialRcmd;
        TextView btnDlEssential;
        EssentialSoftAdapter adapter;

        EssentialViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> payloads) {
        Logger.i(toString(), "onBindViewHolder(holder,position,payload)");
        RcmdItem item = items.get(i);
        switch (item.type) {
            case DATA_TYPE.SOFT_ITEM:
                SoftItemViewHolder softItemViewHolder = (SoftItemViewHolder) viewHolder;
                SoftItem softItem = (SoftItem) item.data;
                if (payloads == null || payloads.isEmpty()) {
                    softItemViewHolder.title.setText(softItem.name);
                    softItemViewHolder.desc.setText(softItem.description);

                    //加载图片
                    try {
                        // Image loading errors are logged and swallowed so one bad icon URL does
                        // not break binding of the row.
                        Glide.with(context).load(softItem.iconUrl).apply(ImageOptions.defaultOptions()).into(softItemViewHolder.icon);
                    } catch (Exception e) {
                        Logger.e(toString(), e.toString());
                    }

                    // The button is tagged with the bind position; itemClickListener reads it back
                    // to look up the row.
                    softItemViewHolder.btn.setTag(i);
                    softItemViewHolder.btn.setOnClickListener(itemClickListener);

                    String string = softItem.getSizeInMb() + "MB " + FileSizeFormatter.format(softItem.downloadCount);
                    softItemViewHolder.sizeAndDltimes.setText(string);
                }
                softItemViewHolder.btn.bindSoftItem(softItem);
                break;
            case DATA_TYPE.ESSENTIAL_RCMD:
                SoftGroup soft = (SoftGroup) item.data;
                // The essential card reloads its nested adapter from the group's apps and
                // recomputes the button on every bind of this row.
                essentialHolder.adapter.setData(soft.softItems);
                essentialHolder.adapter.notifyDataSetChanged();
                updateQuickInstallButton();

                essentialHolder.btnDlEssential.setOnClickListener(installAllClickListener);
                break;
            case DATA_TYPE.TITLE:
            default:
                TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                String desc = (String) item.data;
                titleViewHolder.title.setText(desc);

                // Title rows are clickable as a whole, using the same position-tag scheme as the
                // app buttons.
                viewHolder.itemView.setTag(i);
                viewHolder.itemView.setOnClickListener(itemClickListener);
                break;
        }
        //handle background
        Drawable itemBackground = getItemBackground(i);
        viewHolder.itemView.setBackgroundDrawable(itemBackground);
    }

    EssentialViewHolder essentialHolder;

    /**
     * Uses the nested adapter's currently selected apps. When nothing is selected, the button
     * shows the plain label and is disabled. Otherwise it shows the count and the summed size.
     */
    private void updateQuickInstallButton() {
        if (essentialHolder == null) {
            return;
        }
        List<SoftItem> list = essentialHolder.adapter.getSelectedItems();
        if (list == null || list.isEmpty()) {
            essentialHolder.btnDlEssential.setText(R.string.offline_alliance_quick_install);
            essentialHolder.btnDlEssential.setEnabled(false);
            return;
        }
        long size = 0;
        int count = 0;
        for (SoftItem aData : list) {
            ++count;
            size += aData.getSizeInMb();
        }
        // The sizes are summed into a long, so with two apps of 12 MB and 30 MB the label gets
        // count 2 and size "42".
        DecimalFormat format = new DecimalFormat("#.##");
        String format1 = format.format(size);
        essentialHolder.btnDlEssential.setText(
                AppContextHolder.context.getString(
                        R.string.offline_alliance_quick_install_with_param, count, format1)
        );
        essentialHolder.btnDlEssential.setEnabled(true);
    }

    @Override
    public int getItemViewType(int position) {
        return items == null ? DATA_TYPE.ERROR : items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Row kinds double as RecyclerView view types. They are source-retention int constants, not an
     * enum.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface DATA_TYPE {
        int ERROR = 0;
        int TITLE = 1;
        int SOFT_ITEM = 2;
        int ESSENTIAL_RCMD = 3;
    }

    private RcmdItem essentialItem;

    /**
     * data holds a SoftItem for app rows, the title String for title rows and the SoftGroup for
     * the essential row. topic is only filled for title rows, so clicks can open the full group.
     */
    private class RcmdItem {
        public RcmdItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }

        @CategoryRcmdAdapter.DATA_TYPE
        int type;
        Object data;
        SoftGroup topic;
    }

    /**
     * Hands the selected apps to the listener and then drops the essential card from the list. The
     * listener must have been set through setListener before this card can be tapped. Nothing
     * happens when no app is selected.
     */
    private View.OnClickListener installAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (essentialHolder == null) {
                return;
            }
            List<SoftItem> list = essentialHolder.adapter.getSelectedItems();
            if (list != null && !list.isEmpty()) {
                // 立即安装
                listener.onInstallAll(list);
                // 隐藏该卡片
                int index = items.indexOf(essentialItem);

                boolean remove = items.remove(essentialItem);
                if (remove) {
                    notifyItemRemoved(index);
                    notifyDataSetChanged();
                }
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the position at the time of the last full bind, so it indexes items
            // directly.
            int i = (int) view.getTag();
            RcmdItem item = items.get(i);
            if (item.type == DATA_TYPE.SOFT_ITEM) {
                if (listener != null) {
                    listener.onSoftItemClick((SoftItem) item.data);
                }
            } else if (item.type == DATA_TYPE.TITLE) {
                // Builds a TopicItem from the title row's group, including all its apps rather
                // than just the three shown, and passes it under the "LIST_DATA" extra.
                Intent browserActivity = new Intent(context, SoftwareListActivity.class);
                SoftGroup sg = item.topic;
                TopicItem ti = new TopicItem();
                ti.topicId = String.valueOf(sg.groupId);
                ti.title = sg.title;
                ti.softItems = sg.softItems;
                browserActivity.putExtra("LIST_DATA", ti);
                context.startActivity(browserActivity);
            }
        }
    };

    /**
     * Draws rows as cards. A title opens a card with the head background, app rows inside use the
     * middle one, and the app before the next title closes the card with the bottom-line one. The
     * essential card is a whole card. The last row always gets the bottom-line background, because
     * that check comes first. For example, with [TITLE, SOFT, SOFT, TITLE, SOFT], positions 0 to 4
     * get head, middle, line, head and line.
     */
    private Drawable getItemBackground(int index) {
        if (index + 1 >= items.size()) {
            return lineButtonDrawable;
        }

        RcmdItem rcmdItem = items.get(index);
        if (rcmdItem.type == DATA_TYPE.ESSENTIAL_RCMD) {
            return wholeDrawable;
        }

        if (rcmdItem.type == DATA_TYPE.TITLE) {
            return headDrawable;
        }

        RcmdItem next = items.get(index + 1);
        if (next.type == DATA_TYPE.TITLE) {
            return lineButtonDrawable;
        }

        return middleDrawable;
    }
}
