/*
 * Binds PresentItem entries, held by reference, to RecyclerView rows, drawing each from the
 * DownloadItem it wraps plus its own appName on a details line. Every bind is full: bindViewHolder
 * tags the clickable views, loads the icon through ImageLoader at the size the layout params give,
 * runs bindItemState and attaches the click listener, then reports onItemBound. Unlike
 * DownloadItemAdapter, status content is drawn for every sourceType and clicks pass the position
 * rather than the item to ManageItemActionListener. Selection reuses
 * DownloadItemAdapter.SelectionChecker.
 */
package app.valrorex;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.notify.PresentItem;
import app.ui.util.ImageLoader;
import app.util3.SizeFormatter;
import app.util4.FileSizeFormat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

public class ManageItemAdapter extends RecyclerView.Adapter {

    private static int viewTypeDefault = 1;
    private static int viewTypeCompact = 2;
    private Context context;
    private List<PresentItem> items;
    private ManageItemActionListener actionListener;
    private int sourceType;
    private boolean selectionMode = false;
    private DownloadItemAdapter.SelectionChecker selectionChecker;
    /**
     * actionListener is called without a null check, so a listener has to be supplied to the
     * constructor; the tag position is passed on as it is.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            if (selectionMode) {
                actionListener.onItemSelected(pos, sourceType);
                // A full rebind redraws the checkbox from selectionChecker's current answer after
                // onItemSelected returns.
                notifyItemChanged(pos);
            } else {
                actionListener.onItemClicked(pos, sourceType);
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ManageItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }


    public interface ManageItemActionListener {
        void onItemBound(DownloadItem item, int position, int sourcetype);

        void onItemClicked(int pos, int sourcetype);

        void onItemSelected(int pos, int sourcetype);
    }

    /**
     * The list is kept by reference and getItemCount reads its size each call, so it must not be
     * null and changes need a notify call; the type argument is not stored.
     */
    public ManageItemAdapter(Context context, List<PresentItem> items, ManageItemActionListener actionListener,
                             int sourceType, int type) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
        this.sourceType = sourceType;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Runs in full on every bind; there is no payload path here, so each refresh also reloads the
     * icon and resets listeners.
     */
    public void bindViewHolder(ManageItemViewHolder holder, int position) {

        DownloadItem item = items.get(position).item;
        // A PresentItem whose item is null gets no tags, text, icon or listeners, but onItemBound
        // below still runs with a null item.
        if (item != null) {
            holder.actionButton.setTag(position);
            holder.deleteButton.setTag(position);
            holder.buttonLayout.setTag(position);
            holder.checkBox.setTag(position);
            // The details line shows PresentItem.appName, while bindItemState puts
            // DownloadItem.appName in the name view.
            holder.detailsView.setText(items.get(position).appName);
            // The default icon goes in first so a recycled row does not keep another app's icon
            // while the new one loads or when downloadUrl is empty.
            holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);

            // 下载图标
            if (!TextUtils.isEmpty(item.downloadUrl)) {
                // The requested size comes straight from the layout params, so MATCH_PARENT or
                // WRAP_CONTENT arrive as their negative constants and missing params as 0 by 0.
                Point p = getImageSize(holder.iconView);
                ImageLoader.getInstance(context.getApplicationContext()).display(
                        (View) holder.iconView, item.downloadUrl, p.x, p.y);
            }
            bindItemState(holder, item, sourceType);

            holder.actionButton.setOnClickListener(clickListener);
            holder.buttonLayout.setOnClickListener(clickListener);
            holder.checkBox.setOnClickListener(clickListener);
        }

        if (actionListener != null) {
            actionListener.onItemBound(item, position, sourceType);
        }
    }

    public ManageItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not resolved against the
        // RecyclerView; viewType is not read.
        View view = LayoutInflater.from(context).inflate(R.layout.obterel_manage_item_layout, null);
        ManageItemViewHolder vh = new ManageItemViewHolder(view);
        vh.actionButton = view.findViewById(R.id.obterel_manage_center_btn);
        vh.deleteButton = view.findViewById(R.id.obterel_manage_center_del);
        vh.descView = view.findViewById(R.id.obterel_manage_center_des);
        vh.iconView = view.findViewById(R.id.obterel_manage_center_icon);
        vh.nameView = view.findViewById(R.id.obterel_manage_center_name);
        vh.progressBar = view.findViewById(R.id.obterel_manage_number_progressbar);
        vh.detailsView = view.findViewById(R.id.obterel_manage_center_packages_details);
        vh.progressText = view.findViewById(R.id.obterel_manage_number_progress_tv);
        vh.buttonLayout = view.findViewById(R.id.obterel_manage_center_btn_layout);
        // The details view is made visible on every created row.
        vh.detailsView.setVisibility(View.VISIBLE);
        vh.checkBox = view.findViewById(R.id.checkbox);
        return vh;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * The sourceType parameter is not read, so status content is drawn for every source; the
     * button background is never set here, only its text and color.
     */
    public void bindItemState(ManageItemViewHolder holder, DownloadItem item, int sourceType) {
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // selectionChecker is called without a null check, so it has to be set before
            // selection mode is on.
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

        // A status with no case leaves texts and visibilities as the recycled holder last had
        // them.
        switch (item.status) {
            case NORMAL:
                holder.nameView.setText(item.appName);
                // fileSize >> 10 divides by 1024 rounding down, so 2,097,152 becomes 2048 before
                // formatting; the button label here is hard-coded rather than a string resource.
                holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                holder.actionButton.setText("下载");
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case WIFI_WAITING:
                holder.nameView.setText(item.appName);
                holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                holder.actionButton.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
                holder.actionButton.setTextColor(
                        context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case WAITING:
                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_waiting_download));
                holder.actionButton
                        .setText(context.getString(R.string.obterel_download_downloading));
                holder.actionButton
                        .setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            // START has no body and falls through to RUNNING.
            case START:

            case RUNNING:
                holder.nameView.setText(item.appName);
                // Both sizes are divided by 1024 before formatting, so 8,388,608 and 2,097,152 go
                // in as 8192 and 2048; the first two returned strings are joined with a slash.
                List<String> fsList = SizeFormatter.formatSizes(item.fileSize / 1024L, item.downloadedSize / 1024L);
                holder.descView.setText(fsList.get(0) + "/" + fsList.get(1));
                holder.actionButton.setText(null);
                // progress is treated as a percent: 70 gives 0.7 for the text fill, 70 for the bar
                // and the label 70%.
                holder.progressText.setTextWhiteLenth(item.progress / 100f);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.progress);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressText.setText(item.progress + "%");
                break;

            case PAUSE:
                // Only position 3 shows the obterel_smart_download_wait_wifi label for a paused
                // item; any other position gets the continue description and a hard-coded button
                // label.
                if (item.position == 3) {
                    holder.nameView.setText(item.appName);
                    holder.descView.setText(FileSizeFormat.formatSizeMinimal(item.fileSize >> 10));
                    holder.actionButton.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
                    holder.actionButton.setTextColor(
                            context.getResources().getColor(R.color.obterel_button_bordercolor));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {

                    holder.nameView.setText(item.appName);
                    holder.descView.setText(context.getString(R.string.obterel_click_to_continue_download));
                    holder.actionButton.setText("继续");
                    holder.actionButton.setTextColor(
                            context.getResources().getColor(R.color.obterel_button_bordercolor));
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
                break;
            case FINISH:
                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_had_download));
                // FINISH and INSTALL_SUCCESS both show this same hard-coded label, and both use
                // the obterel_had_download description.
                holder.actionButton.setText("领取礼包");
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_download_fail));
                holder.actionButton.setText(context.getString(R.string.obterel_retry));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case INSTALLING:
                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_installing));
                holder.actionButton.setText(context.getString(R.string.obterel_installing));
                // INSTALLING is the only state drawn with the disabled button color.
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_disable));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case INSTALL_FAIL:
                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_had_download));
                holder.actionButton.setText(context.getString(R.string.obterel_download_continue));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case INSTALL_SUCCESS:
                holder.nameView.setText(item.appName);
                holder.descView.setText(context.getString(R.string.obterel_had_download));
                holder.actionButton.setText("领取礼包");
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the layout params' raw width and height, or 0 by 0 when the view has none; no
     * measurement is done, so the values are whatever the XML or code set.
     */
    protected Point getImageSize(ImageView imageView) {
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();

        int width = 0;
        int height = 0;
        if (params != null) {
            width = params.width;
            height = params.height;
        }
        return new Point(width, height);

    }

    /**
     * Fields are filled once in inflateViewHolder and read by the adapter directly.
     */
    public class ManageItemViewHolder extends RecyclerView.ViewHolder {

        private Button actionButton;
        private View buttonLayout;
        private ImageView deleteButton;
        private TextView descView;
        private TextView detailsView;
        private CheckBox checkBox;
        private ImageView iconView;
        private TextView nameView;
        private ObterelModelColorChangeTextView progressText;
        private ProgressBar progressBar;

        public ManageItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Must be set before selection mode is turned on, since bindItemState calls it on every bind
     * in that mode.
     */
    public void setSelectionChecker(DownloadItemAdapter.SelectionChecker selectionChecker) {
        this.selectionChecker = selectionChecker;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows shift.
        return position;
    }
}
