/*
 * Binds AppGridItem entries into the grid cell layout of a RecyclerView through the
 * AdapterDelegate contract. createViewHolder inflates the cell and GridViewHolder looks its views
 * up once. bindViewHolder then loads the icon, wires clicks to the SoftItemListener, reports each
 * app at most once per adapter and chooses the secondary line from topicType. It finishes with
 * GridViewHolder.bindItemUi, which restyles the button, progress and size views for the download
 * state. With refresh set to true the cell is redrawn without registering listeners or reporting
 * again, and reportedIds lives as long as the adapter and is shared by every holder it binds.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.SoftDetailRatingBar;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.obterel.helper.DownloadCountFormatter;
import app.obterel.item.AppGridItem;
import app.util3.SizeFormatter;
import com.bumptech.glide.request.RequestOptions;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import recommend.ui2.RecommendCardManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the raw AdapterDelegate type, so bindViewHolder receives a plain Object and has to
 * test the item's class itself.
 */
public class GridRecommendAdapter implements AdapterDelegate {
    /**
     * Log tag for the FileLog lines written while binding: the reported key and the download state
     * of each bound item.
     */
    private static final String TAG = "h";
    /**
     * Set once in the constructor and returned as is by getViewType; isForViewType ignores it and
     * tests the holder class instead.
     */
    private int viewType;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * May be null. Both click handlers read this field when the click happens, not when they are
     * created, so a listener set after binding still receives clicks from cells already on screen.
     */
    private RecommendCardManager.SoftItemListener listener;
    /**
     * Built once in the constructor and applied to every icon request, so all cells share one
     * center-crop plus rounded-corner transform instead of building options on each bind.
     */
    RequestOptions requestOptions;
    /**
     * uniqueKey values this adapter has already reported. Entries are only added, never removed,
     * so a cell scrolled out and back in is not reported twice; a new adapter instance starts with
     * an empty set.
     */
    private Set<String> reportedIds = new HashSet<>();

    public void setListener(RecommendCardManager.SoftItemListener listener) {
        this.listener = listener;
    }

    public GridRecommendAdapter(LayoutInflater inflater, Activity activity, int viewType) {
        this.inflater = inflater;
        this.activity = activity;
        this.viewType = viewType;
        // The transformation is created with AppContext.context rather than with the activity
        // passed to the constructor.
        requestOptions = new RequestOptions().centerCrop().transform(new RoundedCornerTransformation(AppContext.context, 12));
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder holder) {
        // Matching is by holder class alone, so a GridViewHolder from any GridRecommendAdapter
        // instance is claimed here whatever its viewType.
        return holder instanceof GridViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // lets the layout's root parameters be resolved against it.
        return new GridViewHolder(inflater.inflate(R.layout.soft_recommend_grid_item, parent, false));
    }


    @Override
    public void bindViewHolder(@NonNull Object object, @NonNull RecyclerView.ViewHolder holder, boolean refresh) {
        // The holder is cast before the item is checked: a holder of another class throws
        // ClassCastException, while an item that is not an AppGridItem just leaves the holder
        // unchanged.
        final GridViewHolder viewHolder = (GridViewHolder) holder;
        if (object instanceof AppGridItem) {
            // Declared final so the click listeners created below can capture the item of this
            // bind.
            final AppGridItem item = (AppGridItem) object;
            // A blank summary starts no image load and clears whatever drawable the view
            // already holds.
            if (!StringUtil.isBlank(item.app.summary)) {
                // Using the application context ties the request to the application rather than to
                // the activity's lifecycle; requestOptions supplies the crop and rounded corners.
                Glide.with(AppContext.context).load(StringUtil.nullToEmpty(item.app.summary)).apply(requestOptions)
                        .into(viewHolder.iconView);
            } else {
                // Holders are recycled, so without this a reused cell would keep showing the icon
                // of the app it was last bound to.
                Glide.with(AppContext.context).clear(viewHolder.iconView);
            }
            // This text does not last: bindItemUi, called at the end of this method, writes
            // packageName into the same view.
            viewHolder.nameView.setText(StringUtil.nullToEmpty(item.app.summary));
            // On a refresh bind this whole block is skipped, so listeners, the backup label and
            // reporting stay as the last full bind left them, and the listeners keep pointing at
            // that bind's item.
            if (!refresh) {
                // A plain click on clickView is routed to onSoftLongClick, while a click anywhere
                // else on the cell reaches onSoftClick through itemView below.
                viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSoftLongClick(item.app);

                        }
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSoftClick(item.app);
                        }
                    }
                });
                // supported also decides the default button text in bindItemUi, where it selects
                // str_recover over obterel_download.
                if (item.app.supported) {
                    viewHolder.backupLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.backupLabel.setVisibility(View.GONE);
                }

                // hasUpdate selects 3, otherwise 1. The value is the second argument of
                // addObteRelItem.
                int dataSource = (item.app.hasUpdate ? 3 : 1);
                // HashSet accepts null, so all items whose uniqueKey is null share a single report
                // between them.
                if (!reportedIds.contains(item.app.uniqueKey)) {
                    FileLog.logInfo(TAG, item.app.uniqueKey);
                    // The key is recorded before the two reporter calls, so if one of them throws,
                    // the next bind of the same app will not try to report it again.
                    reportedIds.add(item.app.uniqueKey);
                    ObteRelUsageReporter.addObteRelItem(2, dataSource, item.app.packageName, item.app.name, item.app.iconUrl, item.app.installType, item.app.description, item.app.hasUpdate, false, item.app.sizeBytes, item.app.versionName, item.app.developer, item.app.category, item.app.language, item.app.screenshotUrl, item.app.permissions, item.app.position);
                    SoftUseUploadController.reportCountWithParam(30881, ReportKeyBuilder.buildReportKey(
                            ObterelEntryScene.NEW_SOFTWARE_BOX, 0, item.app.name, "",
                            RcmReportItem.DisplayStyle.GRID,
                            item.app.hasUpdate), false);
                }
            }

            // topicType chooses the secondary line: 0 shows the size, 1 the star rating, 2 the
            // download count, and any other value falls back to the size. bindItemUi runs
            // afterwards and may hide the rating bar or replace the size text for most download
            // states.
            switch (item.topicType) {
                //显示大小
                case 0:
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                    // sizeBytes is divided by 1024 and passed with 0; for 2,097,152 bytes that is
                    // 2048. Only the second entry of the returned list is shown.
                    viewHolder.sizeView
                            .setText((CharSequence) SizeFormatter.formatSizes(item.app.sizeBytes / 1024, 0).get(1));
                    break;
                //显示星星
                case 1: {
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                    viewHolder.sizeView.setVisibility(View.GONE);
                    viewHolder.ratingBar.setScore(item.app.score);
                    break;
                }


                //显示下载次数
                case 2:
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                    // The download count text is built from the item's authorUrl by
                    // DownloadCountFormatter.
                    viewHolder.sizeView.setText(DownloadCountFormatter.formatDownloadCount(item.app.authorUrl));
                    break;
                // Unknown topicType values render exactly like case 0.
                default:
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                    viewHolder.sizeView
                            .setText((CharSequence) SizeFormatter.formatSizes(item.app.sizeBytes / 1024, 0).get(1));
                    break;
            }


            // Has to stay last: its switch on downloadMode resets sizeView, ratingBar and the
            // button for every state except the NORMAL group and INSTALL_FAIL, which keep the
            // visibility and text chosen above.
            viewHolder.bindItemUi(viewHolder, item.app);

        }
    }

    /**
     * Caches the cell's child views, found once by id when the cell is inflated, so binding never
     * searches the view tree.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        View clickView;
        ProgressBar progressBar;
        ObterelModelColorChangeTextView progressText;
        Button downloadButton;
        View pauseView;
        ImageView backupLabel;
        SoftDetailRatingBar ratingBar;

        public GridViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.soft_recommend_grid_item_appName);
            sizeView = itemView.findViewById(R.id.soft_recommend_grid_item_textSize);
            iconView = itemView.findViewById(R.id.soft_recommend_grid_item_icon);
            clickView = itemView.findViewById(R.id.soft_recommend_grid_item_click);
            progressBar = itemView.findViewById(R.id.soft_recommend_grid_item_progressbar);
            progressText = itemView.findViewById(R.id.soft_recommend_grid_item_progress_tv);
            downloadButton = itemView.findViewById(R.id.soft_recommend_grid_item_app_normal_download);
            pauseView = itemView.findViewById(R.id.soft_recommend_grid_item_download_pr_pause);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            backupLabel = itemView.findViewById(R.id.soft_recommend_grid_backup_label);
        }

        /**
         * Every change goes through the holder argument rather than this; bindViewHolder passes
         * the same holder for both. A downloadMode with no case below changes nothing, so the cell
         * keeps the state of its previous bind.
         */
        public void bindItemUi(GridViewHolder holder, SoftItem item) {
            FileLog.logInfo(TAG, "reflushItemUi : " + item.uniqueKey + "   " + item.downloadMode + "   " + item.downloadCount + "    " + item.publishTime);
            holder.nameView.setText(item.packageName);

            // downloadMode is switched on as an enum, so a null value throws NullPointerException
            // here.
            switch (item.downloadMode) {
                // These three modes share the outlined button style and differ only in its text;
                // the pause view is hidden so the button takes its place.
                case WIFI_WAITING:
                case NORMAL:
                case PRE_DOWNLOADED:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.pauseView.setVisibility(View.GONE);
                    holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
                    holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                    // Text priority: WIFI_WAITING always shows the smart_download_wait_wifi
                    // string; for the other two a non-blank buttonText wins, and otherwise
                    // supported selects str_recover, else obterel_download.
                    if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
                        holder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                    } else {
                        if (!StringUtil.isBlank(item.buttonText)) {
                            holder.downloadButton.setText(item.buttonText);
                        } else {
                            holder.downloadButton.setText(item.supported ? R.string.str_recover : R.string.obterel_download);
                        }
                    }
                    holder.pauseView.setVisibility(View.GONE);
                    break;
                // The waiting, running and paused states swap the button for the pause view with
                // progress; sizeView shows a status or size text and the rating bar is hidden.
                case WAITING:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.pauseView.setVisibility(View.VISIBLE);
                    // Multiplying by 1.0f makes the division floating-point: a count of 45 gives
                    // 0.45f, where dividing the integer alone would give 0. The label beside it
                    // reads 45%.
                    holder.progressText.setTextWhiteLenth(item.downloadCount * 1.0f / 100);
                    holder.progressText.setText(item.downloadCount + "%");
                    holder.progressBar.setProgress(item.downloadCount);
                    holder.sizeView.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.GONE);
                    holder.sizeView.setText(AppContext.context.getString(R.string.obterel_waiting_download));
                    break;
                case START:
                case RUNNING:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.pauseView.setVisibility(View.VISIBLE);
                    holder.progressText.setTextWhiteLenth(item.downloadCount * 1.0f / 100);
                    holder.progressText.setText(item.downloadCount + "%");
                    holder.progressBar.setProgress(item.downloadCount);
                    // Both values are divided by 1024 before formatting, so 4,194,304 and
                    // 1,048,576 pass 4096 and 1024. The text joins the first and second list
                    // entries with a slash.
                    List<String> sizes = SizeFormatter.formatSizes(item.sizeBytes / 1024, item.publishTime / 1024);
                    holder.sizeView.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.GONE);
                    holder.sizeView.setText(sizes.get(0) + "/" + sizes.get(1));
                    break;
                // PAUSE keeps the bar and the fill at the paused percentage but replaces the
                // percent label with the continue string.
                case PAUSE:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.pauseView.setVisibility(View.VISIBLE);
                    holder.progressText.setTextWhiteLenth(item.downloadCount * 1.0f / 100);
                    holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                    holder.progressBar.setProgress(item.downloadCount);
                    holder.sizeView.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.GONE);

                    holder.sizeView.setText(AppContext.context.getString(R.string.obterel_click_to_continue_download));
                    break;
                case FINISH:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadButton
                            .setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                    holder.downloadButton.setText(R.string.obterel_install);
                    // -1 is the ARGB int 0xFFFFFFFF, opaque white, set directly rather than
                    // through a color resource.
                    holder.downloadButton.setTextColor(-1);
                    holder.pauseView.setVisibility(View.GONE);
                    holder.sizeView.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.GONE);

                    holder.sizeView.setText(AppContext.context.getString(R.string.obterel_had_download));
                    break;
                case FAIL:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    // The background is a color resource here, while the other states use drawable
                    // backgrounds.
                    holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                    holder.downloadButton.setTextColor(-1);
                    holder.downloadButton.setText(R.string.obterel_retry);
                    holder.pauseView.setVisibility(View.GONE);
                    holder.sizeView.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.GONE);

                    holder.sizeView.setText(AppContext.context.getString(R.string.obterel_download_fail));
                    break;
                case INSTALLING:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                    holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
                    holder.downloadButton.setText(R.string.obterel_installing);
                    holder.pauseView.setVisibility(View.GONE);
                    holder.sizeView.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.GONE);

                    holder.sizeView.setText(AppContext.context.getString(R.string.obterel_installing));
                    break;
                // Only the button and pause view change, so sizeView and ratingBar keep what the
                // topicType switch set for this bind.
                case INSTALL_FAIL:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                    holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                    holder.downloadButton.setText(R.string.obterel_install);
                    holder.pauseView.setVisibility(View.GONE);
                    break;
                case INSTALL_SUCCESS:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.setText(R.string.obterel_open);
                    holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                    holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                    holder.pauseView.setVisibility(View.GONE);
                    holder.sizeView.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.GONE);
                    // The later INVISIBLE call decides: the size line keeps its space in the
                    // layout but shows nothing.
                    holder.sizeView.setVisibility(View.INVISIBLE);
                    break;
                // Controls turn INVISIBLE, so they keep their space. The rating bar is the only
                // one left visible, and sizeView ends INVISIBLE after first being set GONE.
                case IGNORE:
                    holder.downloadButton.setVisibility(View.INVISIBLE);
                    holder.downloadButton.setVisibility(View.INVISIBLE);
                    holder.pauseView.setVisibility(View.INVISIBLE);
                    holder.sizeView.setVisibility(View.GONE);
                    holder.ratingBar.setVisibility(View.VISIBLE);

                    holder.sizeView.setVisibility(View.INVISIBLE);
                    holder.sizeView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
}
