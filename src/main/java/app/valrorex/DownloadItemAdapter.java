/*
 * Binds DownloadItem objects, held by reference, to RecyclerView rows built from one layout. A
 * full bind, with an empty payload list, tags each clickable view with its position, loads the
 * icon with Glide, attaches the shared click listener and reports onItemBound; every bind then
 * runs bindItemState. bindItemState picks the checkbox or the button area by selection mode and,
 * only when sourceType is 1, fills name, size, progress and button text from the item's status.
 * updateItem merges new download state into the held item and requests a payload-only rebind of
 * that row.
 */
package app.valrorex;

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

import app.AppContext;
import app.pelnevio.PelneVioUtil;
import app.util3.SizeFormatter;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class DownloadItemAdapter extends RecyclerView.Adapter {

    /**
     * Compared with sourceType, not with a RecyclerView view type: adapters built with any other
     * sourceType get no status text, progress or button label.
     */
    private static int viewTypeItem = 1;
    private Context context;
    private List<DownloadItem> items;
    /**
     * Passed by updateItem as the payload; any non-empty payload list makes bindItem skip tags,
     * icon and listeners and only rerun bindItemState.
     */
    private int payloadUpdate = 1;
    private ItemActionListener actionListener;
    private int sourceType;
    /**
     * Read on every bind and every click; setSelectionMode does not notify, so rows already on
     * screen keep their old layout until they are rebound.
     */
    private boolean selectionMode = false;
    /**
     * Called without a null check whenever selectionMode is true, so it has to be set before
     * selection mode is turned on and rows are bound.
     */
    private SelectionChecker selectionChecker;

    /**
     * Built once and applied to every Glide icon load: center crop, then rounded corners with the
     * value 10 passed to RoundedCornerTransformation.
     */
    private RequestOptions imageOptions = new RequestOptions().centerCrop()
            .transform(new RoundedCornerTransformation(
                    AppContext.context, 10));
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FileLog.logInfo(DownloadItemAdapter.this.toString(), "onClick " + v);
            if (actionListener != null) {
                // The tag is the adapter position that bindItem wrote on this row's last full
                // bind.
                Integer pos = (Integer) v.getTag();
                // A tag at or past the current list size is ignored, so a click on a row whose
                // item was removed does nothing.
                if (pos < items.size()) {
                    DownloadItem presentItem = items.get(pos);
                    if (selectionMode) {
                        //在编辑模式下，点击事件是选择与否
                        actionListener.onItemSelected(presentItem, sourceType);
                        // A payload-free change forces a full rebind, so the checkbox is redrawn
                        // from selectionChecker's current answer after onItemSelected returns.
                        notifyItemChanged(pos);
                    } else {
                        actionListener.onItemClicked(presentItem, sourceType, DownloadItemAdapter.this, pos);
                    }
                }

            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DownloadItemViewHolder) holder, position);
    }

    /**
     * RecyclerView binds through this payload overload, so this path does the work; an empty
     * payload list means a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((DownloadItemViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    /**
     * bindItem calls onItemBound with the row position as its int argument, while onItemClicked
     * and onItemSelected receive this adapter's sourceType.
     */
    public interface ItemActionListener {
        void onItemBound(DownloadItem item, int type);

        void onItemClicked(DownloadItem item, int which, DownloadItemAdapter adapter, int pos);

        void onItemSelected(DownloadItem item, int which);
    }

    /**
     * The list is kept, not copied, and getItemCount reads its size on each call, so it must not
     * be null and changes to it need a notify call.
     */
    public DownloadItemAdapter(Context context, List<DownloadItem> items, ItemActionListener actionListener, int sourceType) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
        this.sourceType = sourceType;
    }


    /**
     * Finds the row for newItem by equals first and, failing that, by apkMd5, then copies only
     * status, progress and downloadedSize into the held item; every other field of newItem is
     * ignored.
     */
    public void updateItem(DownloadItem newItem) {
        // An item without apkMd5 is skipped even when an equal item is in the list, and so is a
        // call on a null list.
        if (newItem == null || TextUtils.isEmpty(newItem.apkMd5) || items == null) {
            return;
        }
        int index = -1;
        if (items.contains(newItem)) {
            index = items.indexOf(newItem);
        }
        if (index == -1) {
            // Fallback for a different instance describing the same download: the first item whose
            // apkMd5 matches wins, so duplicate hashes update only the earliest row.
            for (DownloadItem itemDL : items) {
                if (newItem.apkMd5.equals(itemDL.apkMd5)) {
                    index = items.indexOf(itemDL);
                    break;
                }
            }
        }
        if (index != -1) {
            DownloadItem item = items.get(index);
            item.status = newItem.status;
            item.progress = newItem.progress;
            item.downloadedSize = newItem.downloadedSize;
            // With the payload only this row's state is redrawn; for example an item at index 4
            // moving from 40 to 55 percent updates row 4's bar and label without reloading its
            // icon or resetting listeners.
            notifyItemChanged(index, payloadUpdate);
        }

    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public DownloadItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not resolved against the
        // RecyclerView; viewType is not read and every row uses this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.obterel_manage_normal_item_layout, null);
        DownloadItemViewHolder vh = new DownloadItemViewHolder(view);
        vh.actionButton = view.findViewById(R.id.obterel_manage_center_btn);
        vh.descView = view.findViewById(R.id.obterel_manage_center_des);
        vh.iconView = view.findViewById(R.id.obterel_manage_center_icon);
        vh.nameView = view.findViewById(R.id.obterel_manage_center_name);
        vh.progressText = view.findViewById(R.id.obterel_manage_number_progress_tv);
        vh.buttonLayout = view.findViewById(R.id.obterel_manage_center_btn_layout);
        vh.progressBar = view.findViewById(R.id.obterel_manage_number_progressbar);
        vh.checkBox = view.findViewById(R.id.checkbox);
        return vh;
    }

    /**
     * The payloads argument is not read, so full binds and payload updates run the same code here.
     */
    public void bindItemState(DownloadItemViewHolder holder, DownloadItem item, int sourceType,
                              List<Object> payloads) {
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (selectionChecker.isSelected(item)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.buttonLayout.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
        }
        // Only sourceType 1 reaches the status switch; for any other value rows keep whatever text
        // the layout or a recycled holder already holds.
        if (sourceType == DownloadItemAdapter.viewTypeItem) {
            // Background and text color are reset before the switch because holders are recycled
            // and the INSTALL_SUCCESS branch may have left a red background and white text.
            holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
            // A status with no case leaves every text and visibility as the recycled holder last
            // had it.
            switch (item.status) {
                case NORMAL:
                    holder.nameView.setText(item.appName);
                    // fileSize >> 10 divides by 1024 rounding down, so 5,242,880 becomes 5120
                    // before formatting; this branch sets no button text, so the button keeps its
                    // previous label.
                    holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                    holder.actionButton.setTextColor(context.getResources()
                            .getColor(R.color.obterel_button_bordercolor));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                // START has no body and falls through, so it is drawn exactly like RUNNING.
                case START:

                case RUNNING:
                    holder.nameView.setText(item.appName);
                    // Both sizes are divided by 1024 first, so a 10,485,760 fileSize and 5,242,880
                    // downloadedSize are passed as 10240 and 5120; the first two returned strings
                    // are joined with a slash.
                    List<String> fsList = SizeFormatter.formatSizes(item.fileSize / 1024L, item.downloadedSize / 1024L);
                    holder.descView.setText(fsList.get(0) + "/" + fsList.get(1));
                    holder.actionButton.setText(null);
                    // progress is treated as a percent: 45 gives 0.45 for the text fill, 45 for
                    // the bar and the label 45%.
                    holder.progressText.setTextWhiteLenth(item.progress / 100f);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(item.progress);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressText.setText(item.progress + "%");
                    break;
                case WAITING:
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(context.getString(R.string.obterel_waiting_download));
                    holder.actionButton.setText(context.getString(R.string.obterel_download_downloading));
                    holder.actionButton.setTextColor(context.getResources()
                            .getColor(R.color.obterel_button_bordercolor));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(context.getString(R.string.obterel_download_fail));
                    holder.actionButton.setText(context.getString(R.string.obterel_retry));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setTextColor(context.getResources()
                            .getColor(R.color.obterel_button_bordercolor));
                    break;
                case FINISH:
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(context.getString(R.string.obterel_had_download));
                    holder.actionButton.setText(context.getString(R.string.obterel_install));
                    holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                    holder.actionButton.setTextColor(context.getResources()
                            .getColor(R.color.obterel_button_bordercolor));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case PAUSE:
                    // Only position 3 selects the obterel_smart_download_wait_wifi label for a
                    // paused item; every other position gets the continue strings.
                    if (item.position == 3) {
                        holder.nameView.setText(item.appName);
                        holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                        holder.actionButton.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.actionButton.setTextColor(context.getResources()
                                .getColor(R.color.obterel_button_bordercolor));
                    } else {

                        holder.nameView.setText(item.appName);
                        holder.descView.setText(context.getString(R.string.obterel_click_to_continue_download));
                        holder.actionButton.setText(context.getString(R.string.obterel_download_continue));
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.actionButton.setTextColor(context.getResources()
                                .getColor(R.color.obterel_button_bordercolor));
                    }
                    break;

                case INSTALL_FAIL:
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(context.getString(R.string.obterel_had_download));
                    holder.actionButton.setText(context.getString(R.string.obterel_download_continue));
                    holder.actionButton.setTextColor(context.getResources()
                            .getColor(R.color.obterel_button_bordercolor));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;

                case INSTALLING:
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(context.getString(R.string.obterel_installing));
                    holder.actionButton.setText(context.getString(R.string.obterel_installing));
                    holder.actionButton.setTextColor(context.getResources()
                            .getColor(R.color.obterel_button_disable));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;

                case WIFI_WAITING:
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                    holder.actionButton.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
                    // This branch alone uses the platform blue color instead of a color resource.
                    holder.actionButton.setTextColor(Color.BLUE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case INSTALL_SUCCESS:
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(context.getString(R.string.obterel_had_install));
                    // Sampled packages get a hard-coded label on a red background with white text;
                    // the else branch restores the bordered background so a recycled holder does
                    // not keep the red one.
                    if (PelneVioUtil.isSampledPackage(item.packageName)) {
                        holder.actionButton.setText("请打开激活");
                        holder.actionButton.setBackgroundResource(R.drawable.pimui_btn_red);
                        holder.actionButton.setTextColor(context.getResources()
                                .getColor(R.color.white));
                    } else {
                        holder.actionButton.setText(context.getString(R.string.obterel_open));
                        holder.actionButton.setTextColor(context.getResources()
                                .getColor(R.color.obterel_button_bordercolor));
                        holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                    }
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

    }

    public void bindViewHolder(DownloadItemViewHolder holder, int position) {

    }

    /**
     * A null item at this position draws nothing and calls no listener.
     */
    public void bindItem(DownloadItemViewHolder holder, int position, List<Object> payloads) {
        DownloadItem item = items.get(position);
        if (item != null) {
            // An empty or absent payload list means a full bind; updateItem's payload skips
            // straight to bindItemState.
            if (CollectionUtils.isCollectionEmpty(payloads)) {
                // Each clickable view carries the position as its tag, which clickListener reads
                // back to find the item.
                holder.actionButton.setTag(position);
                holder.buttonLayout.setTag(position);
                holder.checkBox.setTag(position);
                holder.progressText.setTag(position);
                holder.progressBar.setTag(position);
                holder.itemView.setTag(position);
                // The default icon is set first so a recycled row never shows the previous app's
                // icon while Glide loads or when downloadUrl is empty.
                holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);

                // 下载图标
                if (!TextUtils.isEmpty(item.downloadUrl)) {
                    // The icon is loaded from downloadUrl; an exception thrown while starting the
                    // load is logged and the default icon stays.
                    try {
                        Glide
                                .with(context)
                                .load(item
                                        .downloadUrl)
                                .apply(imageOptions)
                                .into(holder.iconView);
                    } catch (Exception e) {
                        FileLog.logError(toString(), e.getMessage());
                    }
                }
                holder.actionButton.setOnClickListener(clickListener);
                holder.buttonLayout.setOnClickListener(clickListener);
                holder.progressText.setOnClickListener(clickListener);
                holder.progressBar.setOnClickListener(clickListener);
                holder.checkBox.setOnClickListener(clickListener);
                holder.itemView.setOnClickListener(clickListener);

                // onItemBound runs only on full binds, never for payload updates from updateItem.
                if (actionListener != null) {
                    actionListener.onItemBound(item, position);
                }
            }
            bindItemState(holder, item, sourceType, payloads);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows shift.
        return position;
    }

    public void setSelectionChecker(SelectionChecker selectionChecker) {
        this.selectionChecker = selectionChecker;
    }

    /**
     * Answers whether an item is selected; both this adapter and ManageItemAdapter ask it on every
     * bind in selection mode.
     */
    public interface SelectionChecker {
        boolean isSelected(DownloadItem item);
    }

    /**
     * Its fields are filled once in inflateViewHolder and read by the adapter directly; as an
     * inner class it keeps a reference to the adapter.
     */
    public class DownloadItemViewHolder extends RecyclerView.ViewHolder {

        private TextView actionButton;
        private View buttonLayout;
        private TextView descView;
        private CheckBox checkBox;
        private ImageView iconView;
        private TextView nameView;
        private ObterelModelColorChangeTextView progressText;
        private ProgressBar progressBar;

        public DownloadItemViewHolder(View itemView) {
            super(itemView);
        }
    }


}
