/*
 * Renders one download-history row for a RecyclerView list. The constructor looks up each child
 * view once and keeps it in a public field. `bind` then switches on the item's `downloadMode` to
 * pick between the action button and the progress area (`pauseView`), and sets the button's text
 * and colours and the subtitle in `sizeText`. Recycled rows keep whatever an earlier `bind` left
 * behind, so each case sets the visibility of the views it depends on. The two resets at the top
 * undo the hiding done by the `INSTALL_SUCCESS` and `IGNORE` cases.
 */
package app.obterel.history;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import app.AppContext;
import app.util3.SizeFormatter;
import app.util4.FileSizeFormat;

/**
 * Holds the views of one history row so that `bind` can update them without searching the layout
 * again.
 */
public class ObterelHistoryViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public View adapterBg;

    public ImageView icon;

    public TextView appName;

    public PatchedTextView sizeText;

    public Button downloadButton;

    public ProgressBar progressBar;

    public ObterelModelColorChangeTextView progressText;

    /**
     * Progress container that holds the bar and the percentage text. It is shown only for
     * `WAITING`, `START`, `RUNNING` and `PAUSE`, and hidden or made invisible in every other mode.
     */
    public View pauseView;

    public View clickView;

    public ImageView topicImage;
    public ImageView recommendImage;

    /**
     * Each id is looked up once. If the layout lacks an id that `bind` uses, that field stays null
     * and `bind` throws a NullPointerException the first time it touches it.
     */
    public ObterelHistoryViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        adapterBg = itemView.findViewById(R.id.obterel_history_adapter_bg);
        icon = itemView.findViewById(R.id.obterel_history_icon);
        appName = itemView.findViewById(R.id.obterel_history_appName);
        sizeText = itemView.findViewById(R.id.obterel_history_textSize);

        downloadButton = itemView.findViewById(R.id.obterel_history_adapter_app_normal_download);
        progressBar = itemView.findViewById(R.id.obterel_history_adapter_progressbar);
        pauseView = itemView.findViewById(R.id.obterel_history_adapter_download_pr_pause);
        clickView = itemView.findViewById(R.id.obterel_history_click);
        topicImage = itemView.findViewById(R.id.obterel_history_adapter_topic);
        recommendImage = itemView.findViewById(R.id.obterel_history_adapter_recommend);
        progressText = itemView.findViewById(R.id.obterel_history_adapter_progress_tv);
    }

    /**
     * Writes only to the `holder` argument, not to `this`. The switch has no default, so a mode
     * not listed leaves the button and progress views as the row's previous binding left them;
     * only `sizeText` and `icon` are made visible again.
     */
    public void bind(ObterelHistoryViewHolder holder, SoftItem softItem) {
        // Restore visibility first, because `INSTALL_SUCCESS` and `IGNORE` hide these views and a
        // recycled row would otherwise stay hidden.
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        switch (softItem.downloadMode) {
            case NORMAL:
            case WIFI_WAITING:
            case PRE_DOWNLOADED:
                // These three modes share the bordered button style and differ only in the button
                // label chosen below.
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.pauseView.setVisibility(View.GONE);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                if (softItem.downloadMode == DownloadStatus.WIFI_WAITING) {
                    holder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                } else {
                    // A blank or missing `buttonText` falls back to the recover string, so the
                    // button is never left without a label.
                    if (!StringUtil.isBlank(softItem.buttonText)) {
                        holder.downloadButton.setText(softItem.buttonText);
                    } else {
                        holder.downloadButton.setText(R.string.obterel_recover);
                    }
                }
                // The size is divided by 1024 before formatting, so the formatter receives units
                // of 1024 bytes; for example 5,242,880 gives 5120.
                String sizeString = FileSizeFormat.formatSizeMinimal(softItem.sizeBytes / 1024);
                // An item with an update and a non-empty `tagTwo` shows that tag in place of the
                // size. In every other case it shows the formatted size.
                if (softItem.hasUpdate && !TextUtils.isEmpty(softItem.tagTwo)) {
                    holder.sizeText.setText(softItem.tagTwo);
                } else {
                    holder.sizeText.setText(sizeString);
                }
                holder.pauseView.setVisibility(View.GONE);
                break;
            case WAITING:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                // `downloadCount` is treated as a percentage. For example, 45 passes 0.45 to
                // `setTextWhiteLenth`, shows "45%" and sets the bar to 45.
                holder.progressText.setTextWhiteLenth(softItem.downloadCount / 100f);
                holder.progressText.setText(softItem.downloadCount + "%");
                holder.progressBar.setProgress(softItem.downloadCount);
                // While waiting, the subtitle shows the waiting message instead of sizes.
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_waiting_download));
                break;
            case START:
            case RUNNING:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth(softItem.downloadCount / 100f);
                holder.progressText.setText(softItem.downloadCount + "%");
                holder.progressBar.setProgress(softItem.downloadCount);

                // Both values are divided by 1024 and formatted together. The subtitle joins the
                // two returned strings as "first/second", so the list must hold at least two
                // entries.
                List<String> list = SizeFormatter.formatSizes(softItem.sizeBytes / 1024,
                        softItem.publishTime / 1024);

                holder.sizeText.setText(list.get(0) + "/" + list.get(1));
                break;
            case PAUSE:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth(softItem.downloadCount / 100f);
                // When paused, the percentage label is replaced by the continue text. The bar and
                // the `setTextWhiteLenth` fraction still reflect `downloadCount`.
                holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                holder.progressBar.setProgress(softItem.downloadCount);
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_click_to_continue_download));
                break;
            case FINISH:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                holder.downloadButton.setText(R.string.obterel_install);
                holder.downloadButton.setTextColor(Color.WHITE);
                holder.pauseView.setVisibility(View.GONE);
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_had_download));
                break;
            case FAIL:
                holder.downloadButton.setVisibility(View.VISIBLE);
                // Unlike the other modes, the failure button uses a colour resource as its
                // background rather than a drawable.
                holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                holder.downloadButton.setTextColor(Color.WHITE);
                holder.downloadButton.setText(R.string.obterel_retry);
                holder.pauseView.setVisibility(View.GONE);
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_download_fail));
                break;
            case INSTALLING:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
                holder.downloadButton.setText(R.string.obterel_installing);
                holder.pauseView.setVisibility(View.GONE);
                holder.sizeText.setText(AppContext.context.getString(R.string.obterel_installing));
                break;
            case INSTALL_FAIL:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.downloadButton.setText(R.string.obterel_install);
                holder.pauseView.setVisibility(View.GONE);
                // After a failed install, the subtitle goes back to the formatted size and the
                // button offers install again.
                holder.sizeText.setText(FileSizeFormat.formatSizeMinimal(softItem.sizeBytes / 1024));
                break;
            case INSTALL_SUCCESS:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setText(R.string.obterel_open);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.pauseView.setVisibility(View.GONE);
                // INVISIBLE rather than GONE, so the subtitle's space stays in the layout.
                holder.sizeText.setVisibility(View.INVISIBLE);
                break;
            case IGNORE:
                // Hides everything but the app name. INVISIBLE keeps the row's layout size
                // unchanged.
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.pauseView.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.sizeText.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
