/*
 * Flattens a list of SoftTopic into RecyclerView rows. An optional header row holds a selectable
 * four-column grid and a quick-install button; every other usable topic gives a title row followed
 * by up to three software rows. The row type doubles as the view type, and each background depends
 * on the next row, so each topic reads as one card. Clicks go out through SoftItemListener or open
 * SoftwareListActivity. markInstalled, updateItem and resetDownload change one software row and
 * rebind it with a payload.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.TopicItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.ui.SoftwareListActivity;
import com.tencent.belnonor.ui.components.SelnoNoButton;
import com.tencent.wscl.wslib.platform.FileLog;
import app.obterel.helper.DownloadCountFormatter;
import app.util4.ImageLoader;
import topic.model.SoftTopic;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PelneVioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Rows in display order: type 1 holds a title String and its topic, type 2 a SoftItem, type 3
     * the header SoftTopic. Click tags store indexes into this list.
     */
    private List<ListRow> items;
    /**
     * The header holder created most recently; the quick-install logic reaches the grid through
     * this field rather than through a bound holder.
     */
    EssentialViewHolder essentialHolder;

    /**
     * Sent as the payload to notifyItemChanged; any non-empty payload makes onBindViewHolder
     * refresh only the software row's button.
     */
    private byte payloadKey = 0;
    private SoftItemListener softListener;

    private Drawable lineButtonBg, headBg, middleBg, wholeBg;
    /**
     * Header row from the last buildRows call; quickInstallClick removes it from items.
     */
    private ListRow headerRow;

    public PelneVioAdapter(Context context) {
        this.context = context;
        lineButtonBg = context.getResources().getDrawable(R.drawable.card_line_button);
        headBg = context.getResources().getDrawable(R.drawable.card_head);
        middleBg = context.getResources().getDrawable(R.drawable.card_line_middle);
        wholeBg = context.getResources().getDrawable(R.drawable.card_whole);
    }

    /**
     * Marks the first software row whose SoftItem name equals pkg as installed and rebinds it with
     * the payload; later matches are left alone. Requires items to be set.
     */
    public void markInstalled(String pkg) {
        for (ListRow item : items) {
            if (item.type == 2) {
                if (((SoftItem) item.data).name.equals(pkg)) {
                    ((SoftItem) item.data).downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    notifyItemChanged(items.indexOf(item), payloadKey);
                    break;
                }
            }
        }
    }

    /**
     * Swaps the matching row's SoftItem for the given one, but copies sizeBytes, authorUrl and
     * authorName over from the old item. Null input, or no rows yet, does nothing.
     */
    public void updateItem(SoftItem softItem) {
        if (softItem == null) {
            return;
        }
        if (items == null) {
            return;
        }

        for (ListRow item : items) {
            if (item.type == 2) {
                if (((SoftItem) item.data).name.equals(softItem.name)) {
                    softItem.sizeBytes = ((SoftItem) item.data).sizeBytes;
                    softItem.authorUrl = ((SoftItem) item.data).authorUrl;
                    softItem.authorName = ((SoftItem) item.data).authorName;
                    item.data = softItem;
                    notifyItemChanged(items.indexOf(item), payloadKey);
                    break;
                }
            }
        }
    }

    /**
     * Matches by uniqueKey rather than by name. Resets the first match's download mode, count and
     * publish time, then rebinds it with the payload.
     */
    public void resetDownload(String uniqueKey) {
        for (ListRow item : items) {
            if (item.type == 2) {
                SoftItem soft = ((SoftItem) item.data);
                if (soft.uniqueKey.equals(uniqueKey)) {
                    soft.downloadMode = DownloadStatus.NORMAL;
                    soft.downloadCount = 0;
                    soft.publishTime = 0L;
                    notifyItemChanged(items.indexOf(item), payloadKey);
                    return;
                }
            }
        }
    }

    public void setSoftListener(SoftItemListener listener) {
        this.softListener = listener;
    }

    /**
     * Rebuilds every row but sends no notify, so the caller must call notifyDataSetChanged for the
     * list to redraw.
     */
    public void setItems(@NonNull List<SoftTopic> data) {
        items = buildRows(data);
    }

    public static class EssentialViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recyclerView;
        TextView button;
        EssentialRcmdAdapter adapter;

        EssentialViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SoftViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView desc;
        ImageView icon;
        SelnoNoButton button;
        TextView sizeText;

        SoftViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Skips null topics, topics with an empty title and topics with no software. The topic whose
     * timestamp equals the fixed value parsed here becomes the header instead of a titled group.
     * Example: a topic with five items yields one title row and three software rows.
     */
    private List<ListRow> buildRows(List<SoftTopic> data) {
        List<ListRow> rows = new ArrayList<>();
        for (SoftTopic topic : data) {
            if (topic == null || TextUtils.isEmpty(topic.title) || topic.softItems == null || topic.softItems.isEmpty()) {
                continue;
            }
            if (topic.timestamp == Long.valueOf("5000121")) {
                headerRow = new ListRow(3, topic);
                rows.add(headerRow);
                continue;
            }

            ListRow listRow = new ListRow(1, topic.title);
            listRow.topic = topic;
            rows.add(listRow);
            for (SoftItem softItem : topic.softItems.subList(0, topic.softItems.size() > 3 ? 3 : topic.softItems.size())) {
                rows.add(new ListRow(2, softItem));
            }
        }
        return rows;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 2 and 3 build their own holders. Anything else, which means the title row, or 0
        // when items is null, uses the title layout.
        switch (viewType) {
            case 2:
                View topicSoft = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_oa_main_category_rcmd_soft_item, parent, false);
                SoftViewHolder softViewHolder = new SoftViewHolder(topicSoft);
                softViewHolder.title = topicSoft.findViewById(R.id.title);
                softViewHolder.desc = topicSoft.findViewById(R.id.desc);
                softViewHolder.icon = topicSoft.findViewById(R.id.icon);
                softViewHolder.button = topicSoft.findViewById(R.id.btn);
                softViewHolder.sizeText = topicSoft.findViewById(R.id.size_and_dltimes);
                return softViewHolder;
            case 3:
                View essentialSoft = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_oa_main_essential_rcmd, parent, false);
                essentialHolder = new EssentialViewHolder(essentialSoft);
                essentialHolder.title = essentialSoft.findViewById(R.id.title);
                essentialHolder.recyclerView = essentialSoft.findViewById(R.id.rv_essential_rcmd);
                essentialHolder.button = essentialSoft.findViewById(R.id.btn_dl_essential);
                // Any change to the grid's selection recomputes the quick-install button.
                GridLayoutManager manager = new GridLayoutManager(parent.getContext(), 4);
                essentialHolder.recyclerView.setLayoutManager(manager);
                essentialHolder.recyclerView.setHasFixedSize(true);
                essentialHolder.adapter = new EssentialRcmdAdapter(parent.getContext());
                essentialHolder.adapter.setSelectionListener(new EssentialRcmdAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged() {
                        updateQuickInstallButton();
                    }
                });
                essentialHolder.recyclerView.setAdapter(essentialHolder.adapter);
                return essentialHolder;
            default:
                View topic = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_oa_main_category_rcmd_title, parent, false);
                TitleViewHolder titleViewHolder = new TitleViewHolder(topic);
                titleViewHolder.title = topic.findViewById(R.id.title);
                return titleViewHolder;
        }
    }

    /**
     * Enables the button with the count and total size of the selected items, or disables it with
     * the plain label when nothing is selected. The sum builds up in a long, so #.## prints a
     * whole number: items of 12 and 25 give count 2 and "37".
     */
    private void updateQuickInstallButton() {
        if (essentialHolder == null)
            return;
        List<SoftItem> rcmd = essentialHolder.adapter.getSelectedItems();
        if (null != rcmd && !rcmd.isEmpty()) {
            long size = 0, count = 0;
            for (SoftItem item : rcmd) {
                count++;
                size += item.getSizeMb();
            }
            String formattedString = new DecimalFormat("#.##").format(size);
            essentialHolder.button.setText(AppContext.context.getString(R.string.offline_alliance_quick_install_with_param, (int) count, formattedString));
            essentialHolder.button.setEnabled(true);
        } else {
            essentialHolder.button.setText(R.string.offline_alliance_quick_install);
            essentialHolder.button.setEnabled(false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        FileLog.logInfo(toString(), "onBindViewHolder(holder,position,payload)");
        ListRow item = items.get(position);
        switch (item.type) {
            case 2:
                SoftViewHolder softViewHolder = ((SoftViewHolder) holder);
                SoftItem softItem = (SoftItem) item.data;
                // The full bind runs only when there is no payload. Payload rebinds from the
                // update methods skip straight to the button state below.
                if (null == payloads || payloads.isEmpty()) {
                    softViewHolder.title.setText(softItem.packageName);
                    softViewHolder.desc.setText(softItem.authorName);
                    // If the icon load fails to start, the error is logged and the icon is left as
                    // it was.
                    try {
                        Glide.with(context).load(softItem.summary).apply(ImageLoader.getRequestOptions()).into(softViewHolder.icon);
                    } catch (Exception e) {
                        FileLog.logError(toString(), e.toString());
                    }
                    softViewHolder.button.setTag(position);
                    softViewHolder.button.setOnClickListener(itemClick);
                    softViewHolder.sizeText.setText(softItem.getSizeMb() + "MB " + DownloadCountFormatter.formatDownloadCount(softItem.authorUrl));
                }
                softViewHolder.button.setItemState(softItem);
                break;
            case 3:
                // Each header bind reloads the grid's items and updates the button to match the
                // grid's current selection.
                SoftTopic essential = (SoftTopic) item.data;
                essentialHolder.adapter.setItems(essential.softItems);
                essentialHolder.adapter.notifyDataSetChanged();
                updateQuickInstallButton();
                essentialHolder.button.setOnClickListener(quickInstallClick);
                break;
            default:
                TitleViewHolder titleViewHolder = ((TitleViewHolder) holder);
                String title = (String) item.data;
                titleViewHolder.title.setText(title);
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(itemClick);
                break;
        }

        Drawable background = backgroundFor(position);
        holder.itemView.setBackgroundDrawable(background);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Hands the selected grid items to softListener, then removes the header row.
     * notifyDataSetChanged follows the removal so every row rebinds, which refreshes the position
     * tags and card backgrounds that the removal shifted. With no header row, remove returns false
     * and nothing is notified.
     */
    private View.OnClickListener quickInstallClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (essentialHolder == null)
                return;
            List<SoftItem> selectedItems = essentialHolder.adapter.getSelectedItems();
            if (null == selectedItems || selectedItems.isEmpty())
                return;
            softListener.onQuickInstall(selectedItems);
            int i = items.indexOf(headerRow);
            if (items.remove(headerRow)) {
                notifyItemRemoved(i);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Looks the row up by the position tag set at bind time. A software row asks for a single
     * install. A title row opens SoftwareListActivity with a TopicItem built from its topic, with
     * the timestamp as the topic id.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            ListRow tag = items.get(position);
            if (tag.type == 2) {
                if (softListener != null)
                    softListener.onItemInstall((SoftItem) tag.data);
            } else if (tag.type == 1) {
                Intent intent = new Intent(context, SoftwareListActivity.class);
                SoftTopic topic0 = tag.topic;
                TopicItem topicItem = new TopicItem();
                topicItem.topicId = String.valueOf(topic0.timestamp);
                topicItem.title = topic0.title;
                topicItem.softItems = topic0.softItems;

                intent.putExtra("LIST_DATA", topicItem);
                context.startActivity(intent);
            }
        }
    };

    @Override
    public int getItemViewType(int position) {
        if (items == null)
            return 0;
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private class ListRow {
        int type;
        Object data;
        /**
         * Set only on title rows; itemClick reads it to build the list screen.
         */
        SoftTopic topic;

        public ListRow(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Host callbacks: one install per tapped software row, or one call with every selected header
     * item.
     */
    public interface SoftItemListener {
        void onItemInstall(SoftItem item);

        void onQuickInstall(List<SoftItem> item);
    }

    /**
     * The last row always gets the bottom piece. Otherwise the header is a whole card, a title
     * starts a card, and a software row ends a card if a title follows it; any other row is a
     * middle piece. Example: types [3,1,2,2,1,2] give whole, head, middle, bottom, head, bottom.
     */
    private Drawable backgroundFor(int position) {
        if (position + 1 >= items.size()) {
            return lineButtonBg;
        }
        ListRow cur = items.get(position);
        ListRow next = items.get(position + 1);
        if (cur.type == 3) {
            return wholeBg;
        }
        if (cur.type == 1) {
            return headBg;
        }
        if (next.type == 1) {
            return lineButtonBg;
        }

        return middleBg;
    }
}
