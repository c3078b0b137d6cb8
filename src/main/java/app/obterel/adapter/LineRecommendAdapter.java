/*
 * Binds AppRowItem entries into the list-row layout of a RecyclerView through the AdapterDelegate
 * contract. createViewHolder inflates the row and LineViewHolder caches its views. bindViewHolder
 * loads the icon, fills the name and an optional author line, wires clicks and a once-per-adapter
 * report, then shows the metadata line chosen by layoutType. It ends with the adapter's
 * bindItemUi, which restyles the button, progress and metadata views for the item's download
 * state. With refresh set, listener wiring and reporting are skipped, so a row can be redrawn for
 * progress alone.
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
import app.obterel.item.AppRowItem;
import app.util3.SizeFormatter;
import com.bumptech.glide.request.RequestOptions;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import recommend.ui2.RecommendCardManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the raw AdapterDelegate type, so bindViewHolder takes a plain Object and casts it
 * without checking.
 */
public class LineRecommendAdapter implements AdapterDelegate {
    /**
     * Log tag for the FileLog lines written during binding: each reported key and each
     * download-state redraw.
     */
    private static final String TAG = "j";
    private LayoutInflater inflater;
    private Activity activity;
    private int viewType;
    /**
     * May be null. The click handlers read this field at click time, so setting it later also
     * affects rows that are already bound.
     */
    private RecommendCardManager.SoftItemListener listener;
    /**
     * Created once and shared by every icon load, so all rows get the same center-crop and
     * rounded-corner transform.
     */
    private RequestOptions requestOptions;
    /**
     * uniqueKey values already reported by this adapter. The set only grows, so a row scrolled
     * back into view is not reported again; a new adapter starts with an empty set.
     */
    private Set<String> reportedIds = new HashSet<>();

    public void setListener(RecommendCardManager.SoftItemListener listener) {
        this.listener = listener;
    }

    public LineRecommendAdapter(LayoutInflater inflater, Activity activity, int viewType) {
        this.inflater = inflater;
        this.activity = activity;
        this.viewType = viewType;
        // Built with AppContext.context, not with the activity given to the constructor.
        requestOptions = new RequestOptions().centerCrop().transform(new RoundedCornerTransformation(AppContext.context, 12));
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder holder) {
        // Claims holders by class only; viewType is not consulted, so any LineViewHolder matches.
        return holder instanceof LineViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false since RecyclerView attaches the row itself; parent is passed so
        // the layout's root parameters resolve against it.
        return new LineViewHolder(inflater.inflate(R.layout.soft_recommend_line_item, parent, false));
    }


    @Override
    public void bindViewHolder(@NonNull Object object, @NonNull RecyclerView.ViewHolder holder, boolean refresh) {
        // Both casts are unchecked: a holder other than LineViewHolder or an item other than
        // AppRowItem throws ClassCastException here.
        LineViewHolder viewHolder = (LineViewHolder) holder;
        final AppRowItem rowItem = (AppRowItem) object;
        // A blank summary starts no image load and clears the icon the view already holds.
        if (!StringUtil.isBlank(rowItem.app.summary)) {
            Glide.with(AppContext.context).load(StringUtil.nullToEmpty(rowItem.app.summary)).apply(requestOptions)
                    .into(viewHolder.iconView);
        } else {
            // Rows are recycled, so a reused row would otherwise keep the previous app's icon.
            Glide.with(AppContext.context).clear(viewHolder.iconView);
        }
        // bindItemUi writes packageName into this view again at the end, so both steps show the
        // same text.
        viewHolder.nameView.setText(StringUtil.nullToEmpty(rowItem.app.packageName));
        // GONE collapses the description so the row reflows when authorName is blank.
        if (StringUtil.isBlank(rowItem.app.authorName)) {
            viewHolder.descView.setVisibility(View.GONE);
        } else {
            // The visibility is reset here because a recycled row may arrive with the description
            // hidden by an earlier bind.
            viewHolder.descView.setVisibility(View.VISIBLE);
            viewHolder.descView.setText(StringUtil.nullToEmpty(rowItem.app.authorName));
        }

        // A refresh bind skips this whole block: listeners, backup label and reporting remain from
        // the last full bind, and the listeners still hold that bind's item.
        if (!refresh) {
            // A click on clickView goes to onSoftLongClick; a click elsewhere on the row reaches
            // onSoftClick through itemView.
            viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSoftLongClick(rowItem.app);
                    }
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSoftClick(rowItem.app);
                    }
                }
            });
            // supported also selects str_recover over obterel_download as the default button text
            // in bindItemUi.
            if (rowItem.app.supported) {
                viewHolder.backupLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.backupLabel.setVisibility(View.GONE);
            }
            // hasUpdate selects 3, otherwise 1. It is passed as the second argument of
            // addObteRelItem.
            int dataSource = (rowItem.app.hasUpdate ? 3
                    : 1);
            // HashSet accepts null, so all items without a uniqueKey are covered by one shared
            // report.
            if (!reportedIds.contains(rowItem.app.uniqueKey)) {
                FileLog.logInfo(TAG, rowItem.app.uniqueKey);
                // Recording the key before the reporter calls means an exception from either one
                // does not cause a second attempt on the next bind.
                reportedIds.add(rowItem.app.uniqueKey);
                ObteRelUsageReporter.addObteRelItem(2, dataSource, rowItem.app.packageName,
                        rowItem.app.name, rowItem.app.iconUrl,
                        rowItem.app.installType, rowItem.app.description,
                        rowItem.app.hasUpdate, false, rowItem.app.sizeBytes, rowItem.app.versionName, rowItem.app.developer, rowItem.app.category, rowItem.app.language, rowItem.app.screenshotUrl, rowItem.app.permissions, rowItem.app.position);
                SoftUseUploadController.reportCountWithParam(30881,
                        ReportKeyBuilder.buildReportKey(
                                ObterelEntryScene.NEW_SOFTWARE_BOX, 0, rowItem.app.name, "",
                                RcmReportItem.DisplayStyle.GRID,
                                rowItem.app.hasUpdate), false);
            }
        }

        // Each case sets all three of ratingBar, sizeView and downloadTimesView, so a recycled row
        // never keeps the previous combination. 0 is size, 1 stars, 2 download count, 3 stars and
        // size, 4 size and download count, 5 download count and stars; anything else falls back to
        // size.
        switch (rowItem.layoutType) {
            //显示大小
            case 0:
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.downloadTimesView.setVisibility(View.GONE);
                viewHolder.sizeView
                        .setText((CharSequence) SizeFormatter.formatSizes(rowItem.app.sizeBytes / 1024, 0).get(1));
                break;
            //显示星星
            case 1: {
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.sizeView.setVisibility(View.GONE);
                viewHolder.downloadTimesView.setVisibility(View.GONE);
                viewHolder.ratingBar.setScore(rowItem.app.score);
                break;
            }


            case 2:
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.sizeView.setVisibility(View.GONE);
                viewHolder.downloadTimesView.setVisibility(View.VISIBLE);
                // The count text is produced from the app's authorUrl by DownloadCountFormatter;
                // the same call fills this view in cases 4 and 5.
                viewHolder.downloadTimesView.setText(DownloadCountFormatter.formatDownloadCount(rowItem.app.authorUrl));
                break;
            // The only layoutType that shows the rating bar and the size text together.
            case 3: {
                //显示星星和大小
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.downloadTimesView.setVisibility(View.GONE);
                viewHolder.ratingBar.setScore(rowItem.app.score);
                viewHolder.sizeView
                        .setText((CharSequence) SizeFormatter.formatSizes(rowItem.app.sizeBytes / 1024, 0).get(1));
                break;

            }
            case 4: {
                //大小和下载次数
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.downloadTimesView.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setScore(rowItem.app.score);
                viewHolder.downloadTimesView.setText(DownloadCountFormatter.formatDownloadCount(rowItem.app.authorUrl));
                break;

            }
            case 5: {
                //下载次数和星星
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                viewHolder.sizeView.setVisibility(View.GONE);
                viewHolder.downloadTimesView.setVisibility(View.VISIBLE);
                viewHolder.ratingBar.setScore(rowItem.app.score);
                viewHolder.downloadTimesView.setText(DownloadCountFormatter.formatDownloadCount(rowItem.app.authorUrl));
                viewHolder.ratingBar.setScore(rowItem.app.score);
                break;

            }

            default:
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.downloadTimesView.setVisibility(View.GONE);
                viewHolder.sizeView
                        .setText((CharSequence) SizeFormatter.formatSizes(rowItem.app.sizeBytes / 1024, 0).get(1));
                break;

        }

        // Runs last so download states can override the metadata line chosen above; the NORMAL
        // group and INSTALL_FAIL leave it as layoutType set it.
        bindItemUi(viewHolder, rowItem.app);
    }

    /**
     * Holds the row's child views, found once by id at inflation; it has no binding logic of its
     * own, which lives in the adapter's bindItemUi.
     */
    class LineViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        View clickView;
        ProgressBar progressBar;
        ObterelModelColorChangeTextView progressText;
        Button downloadButton;
        View pauseView;
        TextView descView;
        TextView sizeView;
        /**
         * Typed as a plain View, since only its visibility is ever changed.
         */
        View backupLabel;
        SoftDetailRatingBar ratingBar;
        /**
         * Shown only by layoutType 2, 4 and 5, and hidden by every download state that writes a
         * status into sizeView.
         */
        TextView downloadTimesView;

        public LineViewHolder(View parent) {
            super(parent);
            nameView = parent.findViewById(R.id.soft_recommend_line_app_name);
            iconView = parent.findViewById(R.id.soft_recommend_line_icon);
            clickView = parent.findViewById(R.id.soft_recommend_line_click_block);
            progressBar = parent.findViewById(R.id.soft_recommend_line_progressbar);
            progressText = parent.findViewById(R.id.soft_recommend_line_progress_tv);
            downloadButton = parent.findViewById(R.id.soft_recommend_line_app_normal_download);
            pauseView = parent.findViewById(R.id.soft_recommend_line_download_pr_pause);
            descView = parent.findViewById(R.id.soft_recommend_line_app_desc);
            sizeView = parent.findViewById(R.id.soft_recommend_line_app_size);
            backupLabel = parent.findViewById(R.id.soft_recommend_line_app_backup_label);
            ratingBar = parent.findViewById(R.id.soft_recommend_line_star_rating);
            downloadTimesView = parent.findViewById(R.id.soft_recommend_line_download_times);
        }
    }


    /**
     * Public and takes the holder explicitly, so it can be called apart from bindViewHolder to
     * redraw the download state alone. A downloadMode without a case changes nothing, and a null
     * one throws NullPointerException because the switch is on an enum.
     */
    public void bindItemUi(LineViewHolder holder, SoftItem item) {
        FileLog.logInfo(TAG, "reflushItemUi : " + item.uniqueKey + "    " + item.downloadCount + "  " + item.publishTime);
        holder.nameView.setText(item.packageName);
        switch (item.downloadMode) {
            // These three modes share the outlined button style and differ only in text.
            case WIFI_WAITING:
            case NORMAL:
            case PRE_DOWNLOADED:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.pauseView.setVisibility(View.GONE);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);

                // Text priority: WIFI_WAITING always uses the smart_download_wait_wifi string;
                // otherwise a non-blank buttonText wins, and failing that supported picks
                // str_recover, else obterel_download.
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

            // From WAITING through INSTALLING, each state hides downloadTimesView and the rating
            // bar and writes a status or size text into sizeView, replacing the metadata line.
            case WAITING:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                // The 1.0f forces float division: a count of 30 gives 0.3f and 100 gives 1.0f,
                // where dividing the integer alone would give 0 for 30. The label reads 30%.
                holder.progressText.setTextWhiteLenth(item.downloadCount * 1.0f / 100);
                holder.progressText.setText(item.downloadCount + "%");
                holder.progressBar.setProgress(item.downloadCount);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.downloadTimesView.setVisibility(View.GONE);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_waiting_download));

                break;
            case START:
            case RUNNING: {
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth(item.downloadCount * 1.0f / 100);
                holder.progressText.setText(item.downloadCount + "%");
                // Only the running states make the progress bar visible explicitly; every other
                // state leaves its visibility as the layout or an earlier bind set it.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.downloadCount);
                // Example: sizeBytes 2,097,152 and publishTime 524,288 pass 2048 and 512; the text
                // is the first list entry, a slash, then the second.
                List<String> sizes = SizeFormatter.formatSizes(item.sizeBytes / 1024, item.publishTime / 1024);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.downloadTimesView.setVisibility(View.GONE);
                holder.sizeView.setText(sizes.get(0) + "/" +
                        sizes.get(1));
                break;
            }
            // Progress stays at the paused percentage, but the label switches from a percentage to
            // the continue string.
            case PAUSE:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth(item.downloadCount * 1.0f / 100);
                holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                holder.progressBar.setProgress(item.downloadCount);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.downloadTimesView.setVisibility(View.GONE);

                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_click_to_continue_download));

                break;
            case FINISH:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton
                        .setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                holder.downloadButton.setText(R.string.obterel_install);
                // -1 is the ARGB int 0xFFFFFFFF, opaque white.
                holder.downloadButton.setTextColor(-1);
                holder.pauseView.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.downloadTimesView.setVisibility(View.GONE);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_had_download));

                break;
            case FAIL:
                holder.downloadButton.setVisibility(View.VISIBLE);
                // A color resource serves as the background here, while the other states use
                // drawables.
                holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                holder.downloadButton.setTextColor(-1);
                holder.downloadButton.setText(R.string.obterel_retry);
                holder.pauseView.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.downloadTimesView.setVisibility(View.GONE);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_download_fail));

                break;

            // The disabled look comes from both the disable border drawable and the
            // obterel_button_disable text color.
            case INSTALLING:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
                holder.downloadButton.setText(R.string.obterel_installing);
                holder.pauseView.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.downloadTimesView.setVisibility(View.GONE);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_installing));

                break;

            // Only the button and pause view change; the metadata line stays as layoutType set it.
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
                holder.downloadTimesView.setVisibility(View.GONE);
                // The later INVISIBLE wins, so the size text's space is kept but nothing shows.
                holder.sizeView.setVisibility(View.INVISIBLE);
                break;

            // Every control becomes INVISIBLE rather than GONE, so each keeps its space in the row
            // while none of them shows.
            case IGNORE:
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.pauseView.setVisibility(View.INVISIBLE);
                holder.ratingBar.setVisibility(View.INVISIBLE);
                holder.downloadTimesView.setVisibility(View.INVISIBLE);
                holder.sizeView.setVisibility(View.INVISIBLE);
                break;
        }
    }


}
