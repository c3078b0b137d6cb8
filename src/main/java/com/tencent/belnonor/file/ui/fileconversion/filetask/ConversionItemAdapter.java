/*
 * Backs the normal task list: each row shows a conversion item's result name, type icon, type
 * name, date, status text and, by state, a progress ring, a done icon or a retry button. Progress
 * updates arrive through updateItem, which swaps the item in place and triggers a payload bind
 * that only refreshes status, progress and the state views. Click handlers read the row's position
 * at click time; retry goes to ConversionManager, and opening a finished result needs the context
 * to be an Activity. The allTasks flag only chooses which usage counter ids are reported.
 */
package com.tencent.belnonor.file.ui.fileconversion.filetask;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;

import java.util.HashSet;
import java.util.List;

import app.util4.CollectionUtils;

import app.report2.SoftUseUploadController;
import file.conversion.FileOpener;

public class ConversionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ConversionItem> items;
    /**
     * Set by the hosting fragment from its all-tasks mode; true when the list holds tasks of every
     * type.
     */
    private boolean allTasks = false;
    /**
     * Exposure keys already reported by this adapter instance; a new adapter starts empty and
     * reports again.
     */
    private HashSet<String> reportedKeys = new HashSet<>();

    public ConversionItemAdapter(Context context, boolean allTasks) {
        this.context = context;
        this.allTasks = allTasks;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so updateItem writes into that same
     * list; notifyDataSetChanged rebinds every row.
     */
    public void setItems(List<ConversionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void updateItem(ConversionItem item) {
        // Matches by equals and identical time and replaces every matching index, since the loop
        // does not stop at the first; setItems must have supplied the list first.
        for (int i = 0; i < items.size(); i++) {
            long time = items.get(i).time;
            if (items.get(i).equals(item) && time == item.time) {
                items.set(i, item);
                notifyItemChanged(i, 1);// set payload = 1 means update progress
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_conversion_task, parent, false);
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Without payloads this is a normal full bind; with payload 1 from updateItem only the
        // state-dependent views are refreshed, leaving title, icon, date and click listeners as
        // they were.
        if (CollectionUtils.isCollectionEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else {
            ItemViewHolder vh = (ItemViewHolder) holder;
            // contains(1) matches the autoboxed Integer passed by notifyItemChanged(i, 1).
            if (payloads.contains(1)) {
                ConversionItem item = items.get(position);
                String statusText = FileConvertUtils.getConversionStateText(item.getState());
                int progress = item.progress;
                vh.statusText.setText(statusText);
                vh.progressView.setProgress(progress);
                bindState(vh, item);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        ConversionItem item = this.items.get(position);
        String titleText = item.resultFileName;
        String statusText = FileConvertUtils.getConversionStateText(item.getState());
        // The sizeText view receives the conversion type name from FileConvertUtils.
        String sizeText = FileConvertUtils.getConversionTypeName(item.type);
        String dateText = FileConvertUtils.formatDate(item.time);
        int progress = item.progress;
        int fileType = item.type;
        ConversionIcons.setStatusIcon(vh.typeIcon, fileType);
        vh.titleText.setText(titleText);
        vh.progressView.setProgress(progress);
        vh.statusText.setText(statusText);
        vh.sizeText.setText(sizeText);
        vh.dateText.setText(dateText);
        bindState(vh, item);

        int state = item.getState();
        // Runs on every full bind; reportExposure suppresses repeats for the same state and
        // position.
        reportExposure(state, position);

        vh.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because the holder may have been rebound or
                // moved since the listener was set; NO_POSITION means the row is being removed or
                // not laid out, so the click is ignored.
                int pos = vh.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                ConversionManager.getInstance().retryItem(items.get(pos));
                // The counter id depends only on which list this adapter serves.
                if (allTasks) {
                    SoftUseUploadController.reportCount(36888, false);
                } else {
                    SoftUseUploadController.reportCount(36882, false);
                }
            }
        });

        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = vh.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only state 203, the one bindState shows with the done icon, opens the result
                // file; row clicks in other states do nothing.
                if (items.get(pos).getState() == 203) {
                    int type = items.get(pos).type;
                    String path = items.get(pos).resultFilePath;
                    // The cast requires the adapter to have been constructed with an Activity
                    // context.
                    FileOpener.openFileDetail((Activity) context, type, path, false);
                    if (allTasks) {
                        SoftUseUploadController.reportCount(36885, false);
                    } else {
                        SoftUseUploadController.reportCount(36879, false);
                    }
                }
            }
        });
    }

    /**
     * Shows one of the three state views: 203 the done icon, 201 the progress ring, 202 the retry
     * button with the failure text color; any other state leaves the views as they were last
     * bound.
     */
    private void bindState(ItemViewHolder vh, ConversionItem item) {
        if (item.getState() == 203) {
            vh.progressView.setVisibility(View.GONE);
            vh.retryButton.setVisibility(View.GONE);
            vh.doneIcon.setVisibility(View.VISIBLE);
            vh.statusText.setTextColor(context.getResources().getColor(R.color.conversion_status_normal));
        } else if (item.getState() == 201) {
            vh.progressView.setVisibility(View.VISIBLE);
            vh.retryButton.setVisibility(View.GONE);
            vh.doneIcon.setVisibility(View.GONE);
            vh.statusText.setTextColor(context.getResources().getColor(R.color.conversion_status_normal));
        } else if (item.getState() == 202) {
            vh.progressView.setVisibility(View.GONE);
            vh.retryButton.setVisibility(View.VISIBLE);
            vh.doneIcon.setVisibility(View.GONE);
            vh.statusText.setTextColor(context.getResources().getColor(R.color.conversion_status_failed));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems.
        return CollectionUtils.isCollectionEmpty(items) ? 0 : items.size();
    }

    // reports each state/position pair only once
    private void reportExposure(int state, int position) {
        // Keys are a per-counter prefix plus position, e.g. state 203 at position 3 in the
        // all-tasks list gives "tag368843"; deduplication is by position, so another item later
        // bound at that position in the same state is not reported.
        if (state == 203) {
            if (allTasks) {
                String tag = "tag36884" + position;
                if (!reportedKeys.contains(tag)) {
                    SoftUseUploadController.reportCount(36884, false);
                    reportedKeys.add(tag);
                }
            } else {
                String tag = "tag36878" + position;
                if (!reportedKeys.contains(tag)) {
                    SoftUseUploadController.reportCount(36878, false);
                    reportedKeys.add(tag);
                }
            }
        } else if (state == 201) {
            if (allTasks) {
                String tag = "tag36886" + position;
                if (!reportedKeys.contains(tag)) {
                    SoftUseUploadController.reportCount(36886, false);
                    reportedKeys.add(tag);
                }
            } else {
                String tag = "tag36880" + position;
                if (!reportedKeys.contains(tag)) {
                    SoftUseUploadController.reportCount(36880, false);
                    reportedKeys.add(tag);
                }
            }
        } else if (state == 202) {
            if (allTasks) {
                String tag = "tag36887" + position;
                if (!reportedKeys.contains(tag)) {
                    SoftUseUploadController.reportCount(36887, false);
                    reportedKeys.add(tag);
                }
            } else {
                String tag = "tag36881" + position;
                if (!reportedKeys.contains(tag)) {
                    SoftUseUploadController.reportCount(36881, false);
                    reportedKeys.add(tag);
                }
            }
        }
    }

    /**
     * Looks up the row's child views once per inflated layout so every bind reuses them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView retryButton;
        TextView titleText;
        ImageView typeIcon;
        TextView statusText;
        TextView sizeText;
        TextView dateText;
        CircleProgressView progressView;
        View rootView;
        ImageView doneIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            retryButton = itemView.findViewById(R.id.retry_button);
            titleText = itemView.findViewById(R.id.title_text);
            progressView = itemView.findViewById(R.id.progress_view);
            statusText = itemView.findViewById(R.id.status_text);
            typeIcon = itemView.findViewById(R.id.type_icon);
            sizeText = itemView.findViewById(R.id.type_text);
            dateText = itemView.findViewById(R.id.date_text);
            doneIcon = itemView.findViewById(R.id.done_icon);
        }
    }
}
