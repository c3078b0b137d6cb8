/*
 * Draws each download-for-coins task row. bindViewHolder fills icon, title, description and
 * received count from a GoldAppItem, attaches click handlers that claim a reward, finish a task,
 * or save a binding record and start an install, and reports an exposure once per app signature.
 * It then calls refreshItemUi, which sets the button, progress and finish views from two nested
 * states: the task state and the download mode. reportedKeys lives as long as this delegate, so
 * exposure is deduplicated across all rows and rebinds. Listeners are read at click time, so
 * setListener may come after binding.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.device.ConfigFacade;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.obterel.item.GoldAppItem;
import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.tallemex.ui.ObterelGoldColorChangeTextView;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.bumptech.glide.request.RequestOptions;
import recommend.ui2.RecommendCardManager;

import java.util.HashSet;
import java.util.Set;

/*
 * 任务列表Item的展示
 *
 **/

public class SoftRecommendGoldAdapter implements AdapterDelegate {

    /**
     * Log tag passed to every FileLog call in this class.
     */
    private static final String TAG = "f";

    private int viewType;
    private LayoutInflater inflater;
    private Activity activity;
    private RecommendCardManager.CardEventListener listener;

    /**
     * Built once in the constructor and applied to every icon load: a centre crop followed by a
     * rounded-corner transformation, so all icons share one shape.
     */
    private RequestOptions imageOptions;

    /**
     * Signatures whose exposure has already been reported; a rebind of the same row, or another
     * row with the same signature, reports nothing. Nothing in this class clears it, so it grows
     * with each distinct signature bound.
     */
    private Set<String> reportedKeys = new HashSet<String>();
    private Set<String> pendingKeys = new HashSet<String>();

    public SoftRecommendGoldAdapter(LayoutInflater inflater, Activity activity, int viewType) {
        this.inflater = inflater;
        this.activity = activity;
        this.viewType = viewType;

        imageOptions = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCornerTransformation(AppContext.context, 12));
    }

    /**
     * Each click handler reads this field when clicked, not when bound, so a listener set later
     * still receives clicks; while it is null every click on a bound row does nothing.
     */
    public void setListener(RecommendCardManager.CardEventListener listener) {

        this.listener = listener;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof SoftRecommendViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new SoftRecommendViewHolder(inflater.inflate(R.layout.soft_recommend_gold_line_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull final RecyclerView.ViewHolder viewHolder, final boolean hasHeader) {

        // Both casts throw ClassCastException unless the owner passes only GoldAppItem data and
        // holders made by createViewHolder.
        final SoftRecommendViewHolder holder = (SoftRecommendViewHolder) viewHolder;
        final GoldAppItem data = (GoldAppItem) item;

        // icon处理
        if (!StringUtil.isBlank(data.softItem.iconUrl)) {
            // Runs only for a non-blank URL. A blank URL clears the icon view instead.
            Glide.with(AppContext.context)
                    .load(StringUtil.nullToEmpty(data.softItem.iconUrl))
                    .apply(imageOptions)
                    .into(holder.iconView);
        } else {
            // Clearing the Glide request matters for recycled holders: otherwise a load started
            // for the previous row could finish later and put that row's icon here.
            Glide.with(AppContext.context).clear(holder.iconView);
            holder.iconView.setImageDrawable(null);
        }
        // Outside the release environment the title is prefixed with the task's info value and
        // name, joined by underscores; for example, value 7, name "abc" and app "Foo" give
        // "7_abc_Foo". Release builds show only the app name, with null shown as empty.
        // refreshItemUi applies the same rule again at the end of the bind.
        if(!ConfigFacade.isReleaseEnv()) {
            holder.titleText.setText(data.info.value+"_"+data.info.name+"_"+StringUtil.nullToEmpty(data.softItem.name));
        }else{
            holder.titleText.setText(StringUtil.nullToEmpty(data.softItem.name));
        }
        // Hidden when extraData is null or empty; both branches set visibility because a recycled
        // holder keeps its previous state.
        if (TextUtils.isEmpty(data.softItem.extraData)) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(data.softItem.extraData);
        }
        holder.receiveNumText.setText(GoldScoreManager.getInstance().getReceivedText(data.softItem));

        // Click handlers and exposure reporting are set up only when hasHeader is false; with a
        // header the row is only drawn by refreshItemUi below.
        if (!hasHeader) {
            // The click block decides by download mode alone: an installed app goes to
            // onGroupClick to claim the reward, and any other mode first saves a binding record
            // with NORMAL status, then calls onInstallClick.
            holder.clickBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (data.softItem.downloadMode == DownloadStatus.INSTALL_SUCCESS) {
                            listener.onGroupClick(data); // 领取积分操作

                        } else {
                            // 安装操作
                            GoldScoreItemStore.saveBinding(data.info.value, data.softItem.packageName, data.softItem.iconUrl, data.softItem.name, GoldScoreItemStore.BoundItem.BindStatus.NORMAL,
                                    data.softItem.signature, data.info.reportedCount, data.softItem.extraData, data.softItem.extraText);
                            listener.onInstallClick(data.softItem);
                        }
                    }
                }
            });

            // The whole row checks task state first, so a FINISH task goes to onFinishClick even
            // when the app is installed. Otherwise an installed app claims through onGroupClick,
            // and the rest report a click count, save the same binding record and call onItemClick
            // rather than onInstallClick.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (data.state == GoldScoreItem.ItemStatus.FINISH) {
                            listener.onFinishClick(data); // 领取积分操作
                        } else if (data.softItem.downloadMode == DownloadStatus.INSTALL_SUCCESS) {
                            listener.onGroupClick(data); // 领取积分操作
                        } else {
                            // 软件盒子点击埋点
                            SoftUseUploadController.reportCount(35747, false);

                            // 安装操作
                            GoldScoreItemStore.saveBinding(data.info.value, data.softItem.packageName, data.softItem.iconUrl, data.softItem.name, GoldScoreItemStore.BoundItem.BindStatus.NORMAL,
                                    data.softItem.signature, data.info.reportedCount, data.softItem.extraData, data.softItem.extraText);
                            listener.onItemClick(data.softItem);
                        }
                    }
                }
            });
            // Always calls onFinishClick, whatever the state; refreshItemUi makes this icon
            // visible only for FINISH tasks.
            holder.finishIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFinishClick(data); // 领取积分操作
                    }
                }
            });

            // 软件盒子曝光埋点上报
            final int pos = !data.softItem.recommended ? 1 : 3;
            // Exposure is keyed by app signature, so rows sharing a signature are reported once.
            // pos, set just above, is 1 for a non-recommended app and 3 for a recommended one and
            // is passed as the second report argument.
            String key = data.softItem.signature;
            if (!reportedKeys.contains(key)) {
                FileLog.logInfo(TAG, data.softItem.signature);
                // The key is added before the reports are sent, so if a report call throws, a
                // later bind of the same signature still does not report again.
                reportedKeys.add(key);
                ObteRelUsageReporter.addObteRelItem(
                        2,
                        pos,
                        data.softItem.name,
                        data.softItem.packageName,
                        data.softItem.iconUrl,
                        data.softItem.installType,
                        data.softItem.description,
                        data.softItem.recommended,
                        false,
                        data.softItem.sizeBytes,
                        data.softItem.versionName,
                        data.softItem.developer,
                        data.softItem.category,
                        data.softItem.language,
                        data.softItem.screenshotUrl,
                        data.softItem.permissions,
                        data.softItem.position);


                // Builds the report key for the new-software-box scene in grid style, with 0 and
                // an empty string as the second and fourth arguments, then sends it with an
                // exposure count.
                String reportKey = ReportKeyBuilder.buildReportKey(
                        ObterelEntryScene.NEW_SOFTWARE_BOX,
                        0,
                        data.softItem.packageName,
                        "",
                        RcmReportItem.DisplayStyle.GRID,
                        data.softItem.recommended);
                SoftUseUploadController.reportCountWithParam(30881, reportKey, false);
                // 软件盒子曝光埋点上报
                SoftUseUploadController.reportCount(35746, false);
            }
        }

        // Runs on every bind, with or without a header, so the button and progress views always
        // match the item's current states.
        refreshItemUi(holder, data);
    }

    /***
     * 按照状态统一刷新OtherView
     */
    public void refreshItemUi(SoftRecommendViewHolder holder, GoldAppItem boxItem) {
        // Depends only on the holder and item, not on hasHeader, so it can redraw a row that is
        // already bound; each call logs the signature, download count and trace id.
        FileLog.logInfo(TAG, "reflushItemUi : " + boxItem.softItem.signature + "    " + boxItem.softItem.downloadCount + "  " + boxItem.softItem.traceId);
        holder.titleText.setText(boxItem.softItem.name);

        if(!ConfigFacade.isReleaseEnv()) {
            holder.titleText.setText(boxItem.info.value+"_"+boxItem.info.name+"_"+StringUtil.nullToEmpty(boxItem.softItem.name));
        }else {
            holder.titleText.setText(StringUtil.nullToEmpty(boxItem.softItem.name));
        }

        // The coin layout is shown here and hidden again only in the FINISH branch, so a recycled
        // holder turns back from finished to pending; the reward text is formatted with
        // info.reportedCount.
        holder.goldScoreLayout.setVisibility(View.VISIBLE);
        holder.scoreText.setText(activity.getString(R.string.gold_socre_add_score, boxItem.info.reportedCount));
        // The outer switch chooses by task state, and only NORMAL looks at the download mode; a
        // state with no case here leaves the state-specific views as the previous bind set them.
        switch (boxItem.state) {
            case NORMAL:
                // A NORMAL task shows the action area and progress views and hides the finish
                // icon, undoing what a FINISH bind may have set on this recycled holder.
                holder.layoutView.setVisibility(View.VISIBLE);
                holder.finishIcon.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // The inner switch maps each download mode to either the button or the pause and
                // progress views; a mode with no case leaves them unchanged.
                switch (boxItem.softItem.downloadMode) {
                    // Not-started modes show the button with white text. WIFI_WAITING shows the
                    // wait-for-wifi label; the others show the item's buttonText, or the default
                    // download label when it is blank.
                    case NORMAL:
                    case WIFI_WAITING:
                    case PRE_DOWNLOADED:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.pauseView.setVisibility(View.GONE);
                        holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.white));
                        holder.downloadButton.setBackgroundResource(R.drawable.gold_recommend_btn_corner_sharp);
                        if (boxItem.softItem.downloadMode == DownloadStatus.WIFI_WAITING) {
                            holder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                        } else {
                            if(!StringUtil.isBlank(boxItem.softItem.buttonText)) {
                                holder.downloadButton.setText(boxItem.softItem.buttonText);
                            }else {
                                holder.downloadButton.setText(R.string.obterel_download);
                            }
                        }
                        holder.pauseView.setVisibility(View.GONE);
                        break;
                    // WAITING, START, RUNNING and PAUSE hide the button and show the pause view.
                    // downloadCount is a percentage: 45 gives a text fill fraction of 0.45, the
                    // label "45%" and bar progress 45.
                    case WAITING:
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.pauseView.setVisibility(View.VISIBLE);
                        holder.progressText.setTextWhiteLenth(boxItem.softItem.downloadCount / 100f);
                        holder.progressText.setText(boxItem.softItem.downloadCount + "%");
                        holder.progressBar.setProgress(boxItem.softItem.downloadCount);
                        break;
                    case START:
                    case RUNNING:
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.pauseView.setVisibility(View.VISIBLE);
                        holder.progressText.setTextWhiteLenth(boxItem.softItem.downloadCount / 100f);
                        holder.progressText.setText(boxItem.softItem.downloadCount + "%");
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(boxItem.softItem.downloadCount);
                        break;
                    // Keeps the bar and text fill at the last percentage but replaces the label
                    // with the continue text.
                    case PAUSE:
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.pauseView.setVisibility(View.VISIBLE);
                        holder.progressText.setTextWhiteLenth(boxItem.softItem.downloadCount / 100f);
                        holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                        holder.progressBar.setProgress(boxItem.softItem.downloadCount);
                        break;
                    // A finished download shows the button again with the install label and white
                    // text.
                    case FINISH:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                        holder.downloadButton.setText(R.string.obterel_install);
                        holder.downloadButton.setTextColor(0xffffffff);
                        holder.pauseView.setVisibility(View.GONE);
                        break;
                    // A failed download shows the retry label on the fail background colour.
                    case FAIL:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                        holder.downloadButton.setTextColor(0xffffffff);
                        holder.downloadButton.setText(R.string.obterel_retry);
                        holder.pauseView.setVisibility(View.GONE);
                        break;
                    // Uses the disabled colours and the installing label; the button's enabled
                    // state is not changed here.
                    case INSTALLING:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                        holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
                        holder.downloadButton.setText(R.string.obterel_installing);
                        holder.pauseView.setVisibility(View.GONE);
                        break;
                    case INSTALL_FAIL:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                        holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                        holder.downloadButton.setText(R.string.obterel_install);
                        holder.pauseView.setVisibility(View.GONE);
                        break;
                    // Shows the receive label, matching the click handlers that route this mode to
                    // onGroupClick.
                    case INSTALL_SUCCESS:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setText(R.string.obterel_receive);
                        holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                        holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                        holder.pauseView.setVisibility(View.GONE);
                        break;
                    // INVISIBLE rather than GONE keeps the hidden views' space in the layout.
                    case IGNORE:
                        holder.downloadButton.setVisibility(View.INVISIBLE);
                        holder.downloadButton.setVisibility(View.INVISIBLE);
                        holder.pauseView.setVisibility(View.INVISIBLE);
                        break;
                }

                break;
            // A finished task hides the coin layout, action area and progress views, shows the
            // finish icon, and restyles the button with the task-finished label and tips colour.
            case FINISH:
                holder.goldScoreLayout.setVisibility(View.GONE);
                holder.finishIcon.setVisibility(View.VISIBLE);
                holder.layoutView.setVisibility(View.GONE);
                holder.downloadButton.setBackgroundResource(R.drawable.gold_score_finish_borderbg);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.tips_color));
                holder.downloadButton.setText(AppContext.context.getString(R.string.golde_score_task_finish));
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;

        }


    }

    /**
     * Holds every view that the bind and refresh steps touch, looked up once at creation so
     * rebinding needs no findViewById calls.
     */
    class SoftRecommendViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleText;
        TextView descText;
        TextView scoreText;
        TextView receiveNumText; // 领取人数
        View layoutView;
        ImageView finishIcon;
        /**
         * Its setTextWhiteLenth takes the download progress as a fraction from 0 to 1, which
         * refreshItemUi derives from the percentage.
         */
        ObterelGoldColorChangeTextView progressText;
        ProgressBar progressBar;
        View clickBlock; // 整行点击区域
        Button downloadButton; // 普通下载或者已安装、领取奖励按钮
        View pauseView;

        View goldScoreLayout; // 包含领取金币的布局

        public SoftRecommendViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.soft_recommend_line_app_name);
            iconView = (ImageView) view.findViewById(R.id.soft_recommend_line_icon);
            clickBlock = view.findViewById(R.id.soft_recommend_line_click_block);
            progressBar = (ProgressBar) view.findViewById(R.id.soft_recommend_line_progressbar);
            progressText = (ObterelGoldColorChangeTextView) view.findViewById(R.id.soft_recommend_line_progress_tv);
            downloadButton = (Button) view.findViewById(R.id.soft_recommend_line_app_normal_download);
            pauseView = view.findViewById(R.id.soft_recommend_line_download_pr_pause);
            scoreText = (TextView) view.findViewById(R.id.soft_recommend_score);
            layoutView = view.findViewById(R.id.soft_recommend_layout);
            finishIcon = (ImageView) view.findViewById(R.id.gold_finish_icon);
            descText = (TextView) view.findViewById(R.id.soft_recommend_line_app_desc);
            receiveNumText = (TextView) view.findViewById(R.id.soft_recommend_line_app_receivenum);
            goldScoreLayout = view.findViewById(R.id.gold_score_layout);
        }

    }

}
