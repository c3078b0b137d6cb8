/*
 * Binds a list of DownloadItem objects to rows that show an icon, a name, size or status text, an
 * action button and a progress bar. inflateViewHolder builds each DownloadViewHolder from a single
 * layout, and bindHolder fills it: it tags the row with its position, loads the icon with Glide,
 * calls updateState to choose texts, colours and visibility from item.status, and attaches the
 * shared click listener. Rebinds that carry a payload go only through updateState, so progress
 * refreshes skip the icon reload. The DownloadItemListener hears of each full bind and of each
 * click, with the item and its list position.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.request.RequestOptions;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import app.AppContext;
import app.util3.SizeFormatter;
import app.util4.FileSizeFormat;

public class DownloadDetailAdapter extends RecyclerView.Adapter {

    private Context context;
    private int layoutType = 1;

    /**
     * Backing list, held by reference as passed in. Positions from RecyclerView and from the row
     * tags index straight into it, so its size must stay in step with what the adapter has been
     * notified of.
     */
    private List<DownloadItem> downloads;

    /**
     * Centre-crop plus rounded corners (radius argument 10), built once in the constructor and
     * reused for every icon load.
     */
    private RequestOptions imageOptions;
    private DownloadItemListener listener;

    /**
     * The listener may be null; both the click handler and bindHolder check for it before calling.
     */
    public DownloadDetailAdapter(Context context, List<DownloadItem> items, DownloadItemListener l) {
        this.context = context;
        this.downloads = items;
        imageOptions = new RequestOptions().centerCrop()
                .transform(new RoundedCornerTransformation(AppContext.context, 10));

        this.listener = l;
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Ids are simply positions, so an item's id changes whenever items are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Plain bind with no payloads, which always does the full bind; the cast holds because every
     * holder comes from inflateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh,
                                 final int position) {
        bindHolder((DownloadViewHolder) vh, position);
    }

    /**
     * Payload variant; with a non-empty payload list only the status part of the row is redrawn.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position, List list) {
        bindHolder((DownloadViewHolder) vh, position, list);
    }

    /**
     * Holds the row's child views. The fields are filled by inflateViewHolder, not by the
     * constructor, so a holder built any other way has null views.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView descView;
        private TextView actionButton;
        private ProgressBar progressBar;
        private ObterelModelColorChangeTextView progressText;
        private View actionLayout;
        private CheckBox checkBox;

        public DownloadViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Inflates the row without attaching it to parent and looks up each child view once, so binds
     * avoid repeated findViewById calls. viewType is not consulted, so every row uses the same
     * layout. The holder is also stored as the row's default tag.
     */
    public DownloadViewHolder inflateViewHolder(
            ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.syncinit_download_detail_item_layout, null);
        DownloadViewHolder holder = new DownloadViewHolder(v);
        holder.actionButton = (TextView) v.findViewById(R.id.obterel_manage_center_btn);
        holder.descView = (TextView) v.findViewById(R.id.obterel_manage_center_des);
        holder.iconView = (ImageView) v.findViewById(R.id.obterel_manage_center_icon);
        holder.nameView = (TextView) v.findViewById(R.id.obterel_manage_center_name);
        holder.progressText = (ObterelModelColorChangeTextView) v.findViewById(R.id.obterel_manage_number_progress_tv);
        holder.actionLayout = v.findViewById(R.id.obterel_manage_center_btn_layout);
        holder.progressBar = (ProgressBar) v.findViewById(R.id.obterel_manage_number_progressbar);
        holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        v.setTag(holder);
        return holder;
    }

    /**
     * Shows name, description, button and progress for the item's download status.
     */
    public void updateState(final DownloadViewHolder holder, final DownloadItem item) {
        // Each call first resets the checkbox, the action area and the button background because
        // holders are reused: a row that last showed FINISH would otherwise keep the install
        // background in another state.
        holder.checkBox.setVisibility(View.GONE);
        holder.actionLayout.setVisibility(View.VISIBLE);
        holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
        switch (item.status) {
            case NORMAL:

                holder.nameView.setText(item.appName);
                // fileSize is shifted right by 10, which divides it by 1024 before formatting; for
                // example 5,242,880 becomes 5120.
                holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case WIFI_WAITING:

                holder.nameView.setText(item.appName);
                holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                holder.actionButton.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
                holder.actionButton.setTextColor(Color.BLUE);
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);

                break;
            case WAITING:

                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_waiting_download));
                holder.actionButton.setText(context.getString(R.string.obterel_downlaod_waiting));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case START:
            case RUNNING:

                holder.nameView.setText(item.appName);
                // Both sizes are divided by 1024 and formatted together, and the two returned
                // strings are shown as first/second.
                List<String> sizes = SizeFormatter.formatSizes(item.fileSize / 1024L, item.downloadedSize / 1024L);
                holder.descView.setText(sizes.get(0) + "/" + sizes.get(1));
                // The button text is cleared while running because the percentage is drawn by
                // progressText and the bar instead.
                holder.actionButton.setText(null);
                // progress is treated as a percentage: 45 gives 0.45 to the text view, 45 to the
                // bar and the label "45%".
                holder.progressText.setTextWhiteLenth(item.progress / 100f);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.progress);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressText.setText(item.progress + "%");
                break;
            case PAUSE:

                // position 3: paused while waiting for Wi-Fi
                if (item.position == 3) {
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                    holder.actionButton.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                } else {

                    // Any position other than 3 shows the prompt to resume the paused download.
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(context.getString(R.string.obterel_click_to_continue_download));
                    holder.actionButton.setText(context.getString(R.string.obterel_download_continue));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                }

                break;
            case FINISH:

                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_had_download));
                holder.actionButton.setText(context.getString(R.string.obterel_install));
                // Only this state swaps in the install-style background and colour. The reset at
                // the top of the method undoes it for every other state.
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg_install);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor_install));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case FAIL:

                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_download_fail));
                holder.actionButton.setText(context.getString(R.string.obterel_retry));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                break;
            // Both the description and the button show the installing string, with the button in
            // the disabled colour.
            case INSTALLING:

                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_installing));
                holder.actionButton.setText(context.getString(R.string.obterel_installing));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_disable));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case INSTALL_FAIL:

                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_had_download));
                // A failed install keeps the downloaded description and offers the continue label
                // on the button.
                holder.actionButton.setText(context.getString(R.string.obterel_download_continue));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case INSTALL_SUCCESS:

                holder.nameView.setText(item.appName);
                {
                    holder.descView.setText(context.getString(R.string.obterel_had_install));
                    holder.actionButton.setText(context.getString(R.string.obterel_open));
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                }
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            // Statuses not listed leave the name, texts and progress views as the previous binding
            // set them, apart from the reset done above.
            default:
                break;
        }
    }


    /**
     * One listener is shared by all rows. It reads the position that bindHolder stored in the
     * clicked view's tag and checks it again against the current list size, because the list may
     * have changed since binding. Clicks without a tag, with an out-of-range position or with no
     * listener are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            FileLog.logInfo(DownloadDetailAdapter.this.toString(), "onClick " + v);
            if (listener != null) {
                Object o = v.getTag(R.id.syncinit_soft_item_tag_data);
                if (o != null) {
                    Integer position = (Integer) o;
                    if (position >= 0 && position < downloads.size()) {
                        DownloadItem item = downloads.get(position);
                        listener.onItemClick(item, DownloadDetailAdapter.this, position);
                    }
                }

            }
        }
    };

    /**
     * Full bind. A null item leaves the holder untouched, including its old tag and listener. The
     * default app icon is set first, so a reused row never shows the previous item's icon while
     * Glide loads. Glide is only called when downloadUrl is non-empty, and any exception thrown
     * while starting the load is logged rather than rethrown.
     */
    public void bindHolder(final DownloadViewHolder holder, int position) {
        final DownloadItem item = downloads.get(position);
        if (item != null) {
            holder.itemView.setTag(R.id.syncinit_soft_item_tag_data, position);
            holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            if (!TextUtils.isEmpty(item.downloadUrl)) {
                try {
                    RequestBuilder request = Glide.with(context)
                            .load(item.downloadUrl);
                    request.apply(imageOptions)
                           .into(holder.iconView);
                } catch (Exception e) {
                    FileLog.logError(toString(), e.getMessage());
                }
            }
            updateState(holder, item);
            holder.itemView.setOnClickListener(itemClickListener);
            if (listener != null) {
                // Called after the views are filled, once per full bind, so a row that scrolls
                // back into view reports again.
                listener.onItemBound(item, position);
            }
        }
    }

    /**
     * RecyclerView passes the collected payloads here. Null or empty means a full bind is needed;
     * anything else refreshes only the status views and keeps the loaded icon, tag and listener.
     */
    public void bindHolder(DownloadViewHolder holder, int position, List<Object> list) {

        if (list == null || list.isEmpty()) {
            bindHolder(holder, position);
        } else {
            final DownloadItem item = downloads.get(position);
            if (item != null) {
                updateState(holder, item);
            }
        }
    }

    /**
     * Callbacks for the owner of the adapter; onItemClick also receives this adapter alongside the
     * item and its position.
     */
    public interface DownloadItemListener {

        public void onItemBound(DownloadItem item, int position);

        public void onItemClick(DownloadItem item, DownloadDetailAdapter adapter, int position);
    }

}
