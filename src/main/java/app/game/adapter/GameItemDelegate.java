/*
 * Binds one game entry (a SoftItem) into a row with an icon, a name, a size line and a download or
 * install control that follows the item's download status. A full bind loads the icon, wires both
 * click targets to the optional listener, sends two usage reports and then sets the status
 * widgets. A payload bind runs only the status part; GameListAdapter triggers one with
 * notifyItemChanged after a download state change. GameListManager reapplies the listener to each
 * new instance it builds.
 */
package app.game.adapter;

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
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.util3.SizeFormatter;

import java.util.List;

public class GameItemDelegate implements ItemDelegate {
    private int viewType;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Optional. When it is null at full-bind time, no click listeners are attached.
     */
    private GameItemDelegate.ItemClickListener itemClickListener;

    public GameItemDelegate(int viewType, Activity activity) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.viewType = viewType;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean accepts(RecyclerView.ViewHolder holder) {
        return holder instanceof GameItemViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new GameItemViewHolder(inflater.inflate(R.layout.game_center_game_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object o, @NonNull RecyclerView.ViewHolder holder, boolean isPayloads) {
        // Both casts assume GameListManager routed a GameItemViewHolder here and that the data
        // source returned a SoftItem at this position; anything else throws ClassCastException.
        GameItemViewHolder gameHolder = (GameItemViewHolder) holder;
        SoftItem softItem = (SoftItem) o;
        // Icon loading, click wiring and reporting run only on a full bind. A progress update
        // therefore neither reloads the image nor repeats the reports.
        if (!isPayloads) {
            // The icon URL is read from softItem.summary. Loading through the application context
            // ties the request to the application, not the activity.
            Glide.with(AppContext.context).load(softItem.summary).into(gameHolder.icon);

            // Listeners are set only when one exists at bind time. The check inside each onClick
            // also covers the field being cleared later through setItemClickListener(null).
            if (itemClickListener != null) {
                gameHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(softItem);
                        }
                    }
                });
                // The dedicated click area gets the same action as the whole row, so a tap on
                // either passes the same SoftItem.
                gameHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(softItem);
                        }
                    }
                });
            }
            // Each full bind, including the rebind of a recycled row while scrolling, adds a usage
            // record for this item under the game-topic scene.
            ObteRelUsageReporter.addObteRelItemLegacy(2, ObterelEntryScene
                    .GAME_TOPIC.toInt(), softItem.packageName, softItem.name, softItem.iconUrl,
                    softItem.installType, softItem.description, softItem.hasUpdate, false, softItem
                            .sizeBytes, softItem.versionName, softItem.developer, softItem.category,
                    softItem.language, softItem.screenshotUrl);
            // A second count report, keyed by the game-topic scene, the item's name and tagOne,
            // and the list display style.
            SoftUseUploadController.reportCountWithParam(30929, ReportKeyBuilder.buildReportKey(ObterelEntryScene
                    .GAME_TOPIC, 0, softItem.name, softItem.tagOne, RcmReportItem.DisplayStyle
                    .LIST, true), false);
        }
        // Runs on both full and payload binds, so it must set every widget it needs from the item
        // alone.
        gameHolder.bindItem(gameHolder, softItem);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Holds the row's widgets, looked up once by id here so that binds don't search the view tree
     * again.
     */
    class GameItemViewHolder extends RecyclerView.ViewHolder {

        TextView appName;
        TextView sizeText;
        ImageView icon;
        View clickArea;

        ProgressBar progressBar;
        ObterelModelColorChangeTextView progressText;
        Button actionButton;
        View pauseButton;

        public GameItemViewHolder(View itemView) {
            super(itemView);
            appName = (TextView) itemView.findViewById(R.id.game_appName);
            sizeText = (TextView) itemView.findViewById(R.id.game_textSize);
            icon = (ImageView) itemView.findViewById(R.id.game_icon);
            clickArea = itemView.findViewById(R.id.game_click);
            progressBar = (ProgressBar) itemView.findViewById(R.id.game_progressbar);
            progressText = (ObterelModelColorChangeTextView) itemView.findViewById(R.id.game_progress_tv);
            actionButton = (Button) itemView.findViewById(R.id.game_app_normal_download);
            pauseButton = itemView.findViewById(R.id.game_download_pr_pause);
        }

        /**
         * Sets the name and a default size line, then applies the block for the item's
         * downloadMode. Each block only touches the widgets it names. A widget a block leaves
         * alone keeps whatever the reused holder showed before. When called from bindViewHolder,
         * the holder argument is this same object.
         */
        public void bindItem(GameItemViewHolder holder, SoftItem softItem) {

            // Reset to visible because INSTALL_SUCCESS and IGNORE hide it and holders are reused.
            holder.sizeText.setVisibility(View.VISIBLE);

            // The game's name: SoftItemConverter puts the record's app name in developer.
            holder.appName.setText(softItem.developer);
            // Default size text, which most status blocks replace. sizeBytes is divided by 1024 in
            // integer arithmetic before formatting; for example, 5,000,000 gives 4882. Entry 1 of
            // the returned list is shown.
            holder.sizeText.setText(SizeFormatter.formatSizes(softItem.sizeBytes / 1024, 0).get(1));

            /* FINISH */
            if (softItem.downloadMode == DownloadStatus.FINISH) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                holder.actionButton.setText(R.string.obterel_install);
                holder.actionButton.setTextColor(0xffffffff);
                holder.pauseButton.setVisibility(View.GONE);

                // "已下载"
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_had_download));
            }

            /* INSTALL_FAIL */
            if (softItem.downloadMode == DownloadStatus.INSTALL_FAIL) {
                // Same install text as FINISH but in the bordered style. The size line keeps the
                // package size set at the top.
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.actionButton.setText(R.string.obterel_install);
                holder.pauseButton.setVisibility(View.GONE);
            }

            /* INSTALLING */
            if (softItem.downloadMode == DownloadStatus.INSTALLING) {
                // Uses the disable-named drawable and colour, but setEnabled is never called, so
                // the button is still enabled.
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
                holder.actionButton.setText(R.string.obterel_installing);
                holder.pauseButton.setVisibility(View.GONE);
                // "安装中"
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_installing));
            }

            /* FAIL (下载失败) */
            if (softItem.downloadMode == DownloadStatus.FAIL) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                holder.actionButton.setTextColor(0xffffffff);
                holder.actionButton.setText(R.string.obterel_retry);
                holder.pauseButton.setVisibility(View.GONE);

                // "下载失败"
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_download_fail));
            }

            /* PAUSE */
            if (softItem.downloadMode == DownloadStatus.PAUSE) {
                // Paused and in-progress states swap the action button for the pause control and
                // its progress bar.
                holder.actionButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.VISIBLE);
                // downloadCount is read as a percent: 37 gives 0.37 for the text fill and 37 on
                // the progress bar.
                holder.progressText.setTextWhiteLenth(softItem.downloadCount / 100.0f);
                holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                holder.progressBar.setProgress(softItem.downloadCount);

                // 已暂停，点击继续下载
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_click_to_continue_download));
            }

            /* START / RUNNING (下载中) */
            if (softItem.downloadMode == DownloadStatus.START
                    || softItem.downloadMode == DownloadStatus.RUNNING) {
                holder.actionButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.VISIBLE);
                // The text shows the raw percent; for example, 62 shows "62%".
                holder.progressText.setTextWhiteLenth(softItem.downloadCount / 100.0f);
                holder.progressText.setText(softItem.downloadCount + "%");
                holder.progressBar.setProgress(softItem.downloadCount);

                // 具体下载进度
                List<String> sizes = SizeFormatter.formatSizes(softItem.sizeBytes / 1024, softItem.publishTime / 1024);
                // Shows the two formatted entries as "first/second". publishTime is passed as the
                // second value and is scaled by /1024 like sizeBytes.
                holder.sizeText.setText(sizes.get(0) + "/" + sizes.get(1));
            }

            /* WAITING */
            if (softItem.downloadMode == DownloadStatus.WAITING) {
                holder.actionButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth(softItem.downloadCount / 100.0f);
                holder.progressText.setText(softItem.downloadCount + "%");
                holder.progressBar.setProgress(softItem.downloadCount);
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_waiting_download));
            }

            /* WIFI_WAITING / NORMAL / PRE_DOWNLOADED */
            if (softItem.downloadMode == DownloadStatus.WIFI_WAITING
                    || softItem.downloadMode == DownloadStatus.NORMAL ||
                    softItem.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                // Shared style for items not yet downloading; the text then depends on the
                // sub-case below.
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.pauseButton.setVisibility(View.GONE);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);

                // Wi-Fi waiting takes priority over custom buttonText, and custom text over the
                // default download label. Only the default case rewrites the size line, which
                // already holds the package size.
                if (softItem.downloadMode == DownloadStatus.WIFI_WAITING) {
                    holder.actionButton.setText(R.string.obterel_smart_download_wait_wifi);
                } else if (!StringUtil.isBlank(softItem.buttonText)) {
                    holder.actionButton.setText(softItem.buttonText);
                } else {
                    holder.actionButton.setText(R.string.obterel_download);
                    // 包大小
                    holder.sizeText.setText(SizeFormatter.formatSizes(softItem.sizeBytes / 1024, 0).get(1));
                }
                holder.pauseButton.setVisibility(View.GONE);
            }

            /* INSTALL_SUCCESS */
            if (softItem.downloadMode == DownloadStatus.INSTALL_SUCCESS) {
                // Open button in the bordered style. The size line is hidden rather than updated.
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.obterel_open);
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.pauseButton.setVisibility(View.GONE);

                holder.sizeText.setVisibility(View.INVISIBLE);
            }

            /* IGNORE */
            if (softItem.downloadMode == DownloadStatus.IGNORE) {
                // INVISIBLE hides the button, the pause control and the size line while keeping
                // their space in the layout.
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.pauseButton.setVisibility(View.INVISIBLE);
                holder.sizeText.setVisibility(View.INVISIBLE);
                holder.sizeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called on a tap on the row or its click area, with the SoftItem bound at that time.
     */
    public interface ItemClickListener {
        void onItemClick(SoftItem softItem);
    }
}
