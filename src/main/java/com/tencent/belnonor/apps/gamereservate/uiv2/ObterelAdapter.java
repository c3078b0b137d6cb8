/*
 * Shows a list of SoftItem rows in a RecyclerView. An item at the first or last position whose
 * enabled flag is false becomes a header or footer placeholder that shows only a card background;
 * every other item becomes a full row. A full row shows an icon loaded by Glide, a name, a size
 * and one action area, whose look updateButtonState picks from the item's download status. Each
 * bind stores the row's position as its view tag, and the click handlers read the tag back to tell
 * ItemActionListener which row was tapped. The list passed in is kept by reference, so the caller
 * changes it and then notifies the adapter.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.util4.FileSizeFormat;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ObterelAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ItemActionListener listener;
    /**
     * Replaced by the constructor argument, which may be null; getItemCount treats null as an
     * empty list.
     */
    private List<SoftItem> softItems = new ArrayList<>();

    /**
     * onItemButtonClick fires for both the action button and the progress area, onItemClick for
     * the rest of the row, and onItemBound after each full row is bound.
     */
    public interface ItemActionListener {
        void onItemClick(int position);
        void onItemButtonClick(int position);
        void onItemBound(int position);
    }

    public ObterelAdapter(Activity activity, List<SoftItem> softItems, ItemActionListener listener) {
        this.softItems = softItems;
        this.activity = activity;
        this.listener = listener;
    }
    /**
     * The ordinals of these constants serve as RecyclerView view types.
     */
    public enum ItemType {
        HEADER,
        DATA,
        FOOTER
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only DATA gets the full row layout; HEADER, FOOTER and any other type share the
        // placeholder layout.
        if (viewType == ItemType.DATA.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.obterel_gamecenter_item_layout, parent, false);
            return new SoftItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.obterel_gamecenter_item_not_data, parent, false);
            return new PlaceholderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An out-of-range position binds nothing and leaves the holder as it was.
        if (position >= softItems.size() || position < 0) {
            return;
        }
        SoftItem item = softItems.get(position);

        if (holder instanceof PlaceholderViewHolder) {
            PlaceholderViewHolder placeholder = (PlaceholderViewHolder) holder;
            // A header placeholder gets one card drawable and every other placeholder gets the
            // other, with the type recomputed from the same position.
            if (getItemViewType(position) == ItemType.HEADER.ordinal()) {
                placeholder.backgroundView.setBackgroundResource(R.drawable.cards);
            } else {
                placeholder.backgroundView.setBackgroundResource(R.drawable.cardx);
            }
        } else {
            SoftItemViewHolder softItemViewHolder = (SoftItemViewHolder) holder;
            // Resets the icon to the system default and makes it visible before anything else,
            // because holders are reused and an IGNORE row leaves its icon invisible. Glide then
            // replaces the default only when summary is non-empty.
            softItemViewHolder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            softItemViewHolder.iconView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.summary)) {
                Glide.with(activity).load(item.summary).into(softItemViewHolder.iconView);
            }
            softItemViewHolder.itemView.setTag(position);//每个item注册下标位置
            // The second-to-last item shows no bottom divider
            if (position == softItems.size() - 2) {
                softItemViewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                // Every other row shows the divider again, since a recycled holder may have hidden
                // it at the second-to-last position.
                softItemViewHolder.bottomLine.setVisibility(View.VISIBLE);
            }

            softItemViewHolder.nameView.setText(item.packageName);
            // sizeBytes is divided by 1024 before formatting, so 5242880 becomes 5120; if the
            // field is an integer type, any remainder is dropped.
            String size = FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024);
            softItemViewHolder.descriptionView.setText(size);
            softItemViewHolder.backgroundView.setBackgroundResource(R.drawable.cardz);

            updateButtonState(softItemViewHolder, item); // Update button state based on download mode

            if (listener != null) {
                listener.onItemBound(position);
            }
        }
    }


    /**
     * Sets the action button, the progress area (pauseView with its bar and text) and, for IGNORE,
     * the icon from item.downloadMode. Each case sets the visibility of its areas itself, because
     * a recycled holder may carry any earlier state. A status with no case leaves the views as the
     * previous bind set them.
     */
    public void updateButtonState(SoftItemViewHolder holder, SoftItem item) {
        switch (item.downloadMode) {
            case NORMAL:
            case PRE_DOWNLOADED:
            case WIFI_WAITING:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.pauseView.setVisibility(View.GONE);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                // In this shared idle group only WIFI_WAITING ignores buttonText. The others show
                // buttonText unless it is blank, and the default download label otherwise.
                if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
                    holder.actionButton.setText(R.string.obterel_smart_download_wait_wifi);
                } else {
                    if (!StringUtil.isBlank(item.buttonText)) {
                        holder.actionButton.setText(item.buttonText);
                    } else {
                        holder.actionButton.setText(R.string.obterel_download);
                    }
                }
                holder.pauseView.setVisibility(View.GONE);
                break;
            case WAITING:
                holder.actionButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                // downloadCount is read as a percentage: 45 gives a text fill fraction of 0.45,
                // the label "45%" and a bar value of 45.
                holder.progressText.setTextWhiteLenth(item.downloadCount / 100.0f);
                holder.progressText.setText(item.downloadCount + "%");
                holder.progressBar.setProgress(item.downloadCount);
                break;
            // START and RUNNING draw exactly as WAITING does.
            case START:
            case RUNNING:
                holder.actionButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth(item.downloadCount / 100.0f);
                holder.progressText.setText(item.downloadCount + "%");
                holder.progressBar.setProgress(item.downloadCount);
                break;
            case PAUSE:
                holder.actionButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth(item.downloadCount / 100.0f);
                // A paused row keeps the bar and text fill at the reached percentage but swaps the
                // number for the continue label.
                holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                holder.progressBar.setProgress(item.downloadCount);
                break;
            case FINISH:
                holder.actionButton.setVisibility(View.VISIBLE);
                // A finished download shows a filled install button with white text.
                holder.actionButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                holder.actionButton.setText(R.string.obterel_install);
                holder.actionButton.setTextColor(Color.WHITE);
                holder.pauseView.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                holder.actionButton.setTextColor(Color.WHITE);
                holder.actionButton.setText(R.string.obterel_retry);
                holder.pauseView.setVisibility(View.GONE);
                break;
            case INSTALLING:
                holder.actionButton.setVisibility(View.VISIBLE);
                // While installing, the button stays visible with the disabled-looking background
                // and colour.
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
                holder.actionButton.setText(R.string.obterel_installing);
                holder.pauseView.setVisibility(View.GONE);
                break;
            case INSTALL_FAIL:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.actionButton.setText(R.string.obterel_install);
                holder.pauseView.setVisibility(View.GONE);
                break;
            case INSTALL_SUCCESS:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.obterel_open);
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.pauseView.setVisibility(View.GONE);
                break;
            case IGNORE:
                // INVISIBLE rather than GONE keeps the row's size while hiding the button, the
                // progress area and the icon; the next bind makes the icon visible again.
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.pauseView.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows.
        if (softItems == null || softItems.size() == 0) {
            return 0;
        }
        return softItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the two ends can be placeholders, and only when their enabled flag is false. A
        // one-item list whose item has enabled false is a header, because position 0 is tested
        // first.
        if (position == 0 && softItems.get(position).enabled == false) {
            return ItemType.HEADER.ordinal();
        } else if (position == softItems.size() - 1 && softItems.get(position).enabled == false) {
            return ItemType.FOOTER.ordinal();
        } else {
            return ItemType.DATA.ordinal();
        }
    }

    /**
     * Holds only the card background used by header and footer rows.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public View backgroundView;

        public PlaceholderViewHolder(View view) {
            super(view);
            backgroundView = view.findViewById(R.id.bg);
        }
    }

    /**
     * Looks up the row's views once and installs click handlers that last across every later bind
     * of this holder.
     */
    public class SoftItemViewHolder extends RecyclerView.ViewHolder {
        public View backgroundView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public Button actionButton;
        public View bottomLine;
        public View middleLine;
        public ProgressBar progressBar;
        public View buttonLayout;
        public View pauseView;
        public ObterelModelColorChangeTextView progressText;

        public SoftItemViewHolder(View view) {
            super(view);
            backgroundView = view.findViewById(R.id.bg);
            iconView = view.findViewById(R.id.obterel_manage_center_icon);
            actionButton = view.findViewById(R.id.obterel_manage_center_btn);
            descriptionView = view.findViewById(R.id.obterel_manage_center_des);
            nameView = view.findViewById(R.id.obterel_manage_center_name);
            progressBar = view.findViewById(R.id.obterel_history_adapter_progressbar);
            middleLine=view.findViewById(R.id.middle);
            buttonLayout = view.findViewById(R.id.obterel_manage_center_btn_layout);
            pauseView = view.findViewById(R.id.obterel_history_adapter_download_pr_pause);
            progressText = view.findViewById(R.id.obterel_history_adapter_progress_tv);
            bottomLine = view.findViewById(R.id.bottomline);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tag holds the position from the latest bind, not the live adapter
                        // position. After inserts or removals without a rebind, it can point at a
                        // different item.
                        int position = (int) itemView.getTag();
                        listener.onItemButtonClick(position);
                    }
                }
            });

            // The progress area reports the same onItemButtonClick as the action button.
            pauseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = (int) itemView.getTag();
                        listener.onItemButtonClick(position);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = (int) itemView.getTag();
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }
}
