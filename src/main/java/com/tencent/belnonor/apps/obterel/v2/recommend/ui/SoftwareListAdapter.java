/*
 * RecyclerView adapter that shows each SoftItem as a card row with an icon, name, description,
 * size text, and either a download button or a progress panel. The constructor creates a
 * SelnoNoManager whose status callback finds the matching item, copies the new values into it on
 * the UI thread, and calls notifyItemChanged with a payload. onBindViewHolder uses that payload to
 * choose its path. A full bind (empty payload) loads the icon, sets the texts and background,
 * sends exposure reports and attaches click listeners. Every bind, full or payload, ends in
 * updateItemView, which draws the button and progress state from item.downloadMode.
 */
package com.tencent.belnonor.apps.obterel.v2.recommend.ui;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem.DisplayStyle;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.HashSet;
import java.util.List;

import app.AppContext;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.util3.SizeFormatter;
import app.util4.MainThread2;
import obterel.SelnoNoManager;

public class SoftwareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = "a";

    private Activity activity;

    /**
     * This is the caller's list object, not a copy. SoftwareListActivity removes entries from the
     * same list, so getItemCount follows those removals.
     */
    private List<SoftItem> softItems;

    /**
     * Starts downloads from the download click area and reports their progress back through the
     * listener set up in the constructor.
     */
    private SelnoNoManager downloadHelper;

    /**
     * Built once and reused for every icon load. It rounds the icon corners with a radius of 12.
     */
    RequestOptions requestOptions;

    /**
     * The from argument is not stored. items must not be null, because the loop that builds the
     * filter set iterates it directly.
     */
    public SoftwareListAdapter(List<SoftItem> items, Activity act, int from) {
        this.softItems = items;
        this.activity = act;
        this.requestOptions = new RequestOptions()
                .transform(new RoundedCornerTransformation(AppContext.context, 12));
        // Download callbacks may arrive off the main thread. Item fields are updated and the row
        // is refreshed on the UI thread.
        this.downloadHelper = new SelnoNoManager(act, new SelnoNoManager.DownloadStatusListener() {
            @Override
            public void onStatusChanged(String id, final DownloadStatus info, final int process, final long totalSize,
                                        final int errorCode, final String filePath, final String fileName) {
                FileLog.logInfo(LOG_TAG, id + "   " + Long.toString(totalSize));
                // A status id matches a row by either uniqueKey or packageName. The break stops at
                // the first match, so if two rows share an id only the earlier one updates.
                for (int index = 0; index < softItems.size(); index++) {
                    if (!id.equals(softItems.get(index).uniqueKey) &&
                            !id.equals(softItems.get(index).packageName)) {
                        continue;
                    }

                    final int position = index;
                    // Item fields are changed only inside this runnable, so onBindViewHolder,
                    // which runs on the UI thread, never sees them half-updated.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            softItems.get(position).downloadMode = info;
                            // A value of -1 means the callback has no new value, so the stored one
                            // is kept. For example, a status-only callback with process -1 leaves
                            // the last shown percent in place.
                            if (process != -1) {
                                softItems.get(position).downloadCount = process;
                            }
                            if (totalSize != -1) {
                                softItems.get(position).downloadedSize = totalSize;
                            }
                            if (errorCode != -1) {
                                softItems.get(position).rank = errorCode;
                            }
                            // Blank strings are treated like -1: the existing value stays.
                            if (!StringUtil.isBlank(filePath)) {
                                softItems.get(position).language = filePath;
                            }
                            if (!StringUtil.isBlank(fileName)) {
                                softItems.get(position).extraThree = fileName;
                            }
                            // A non-empty payload sends RecyclerView into the payload branch of
                            // onBindViewHolder. That branch skips the icon reload, the reports and
                            // the listener setup and runs only updateItemView.
                            SoftwareListAdapter.this.notifyItemChanged(position, 1);
                        }
                    });
                    break;
                }
            }
        });

        // Limits the manager to this list's uniqueKeys. Duplicate keys collapse into one entry in
        // the set.
        HashSet<String> set = new HashSet<>();
        for (SoftItem temp : items) {
            set.add(temp.uniqueKey);
        }
        this.downloadHelper.setFilterIds(set);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater in = activity.getLayoutInflater();
        View v = in.inflate(R.layout.soft_list_line_item, viewGroup, false);

        return new SoftItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i, List<Object> payload) {
        SoftItemViewHolder holder = (SoftItemViewHolder)viewHolder;
        // An empty payload means a new or full rebind. A payload from the download callback skips
        // to updateItemView.
        if (payload == null || payload.isEmpty()) {
            // The icon URL is read from summary. A blank one skips loading and clears the image.
            if (!StringUtil.isBlank(softItems.get(i).summary)) {
                Glide.with(AppContext.context)
                        .load(StringUtil.nullToEmpty(softItems.get(i).summary))
                        .apply(requestOptions)
                        .into(holder.iconView);
            } else {
                Glide.with(AppContext.context).clear(holder.iconView);
            }
            holder.nameView.setText(StringUtil.nullToEmpty(softItems.get(i).packageName));
            // The description view collapses when authorName is blank, so the row shrinks instead
            // of leaving an empty gap.
            if (StringUtil.isBlank(softItems.get(i).authorName)) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(StringUtil.nullToEmpty(softItems.get(i).authorName));
            }
            // The background is chosen by position. With three items, rows 0, 1 and 2 get head,
            // middle and bottom. A single item has i == 0, so it gets the head style with no
            // divider.
            if (i == 0) {
                holder.dividerLine.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.drawable.card_head);
            } else if (i == softItems.size() - 1) {
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.drawable.card_line_button);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.drawable.card_line_middle);
            }
            // 上报
            boolean isShown = false;
            // Sends an exposure report on every full bind, so a row scrolled out and back in is
            // reported again. isShown is always passed as false here.
            ObteRelUsageReporter.addObteRelItemLegacy(0x02, 3, softItems.get(i).packageName,
                    softItems.get(i).name, softItems.get(i).iconUrl, softItems.get(i).installType,
                    softItems.get(i).reportInfo, softItems.get(i).hasUpdate, isShown,
                    softItems.get(i).sizeBytes,softItems.get(i).versionName, softItems.get(i).developer,
                    softItems.get(i).category, softItems.get(i).language, softItems.get(i).screenshotUrl);
            // A second count report, keyed on the item name and its hasUpdate flag.
            SoftUseUploadController.reportCountWithParam(30881, ReportKeyBuilder.buildReportKey(
                    ObterelEntryScene.NEW_SOFTWARE_BOX, 0, softItems.get(i).name, "",
                    DisplayStyle.GRID, softItems.get(i).hasUpdate), false);

            // 条目点击
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with a new SoftItem built from the row's item, not
                    // the list element itself.
                    SoftItem item = new SoftItem(softItems.get(i));
                    ObterelSoftwareDetailActivity.jumpToMe(activity, item,
                            ObterelEntryScene.NEW_SOFTWARE_BOX, 0);
                }
            });
            // 下载点击
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exposure report is sent on each click, before any permission result
                    // arrives.
                    ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_TOPIC);
                    final String[] permissions;

                    // Below Android Q the request also includes READ_PHONE_STATE. The rationale
                    // text below is chosen by the same SDK check, so it matches the permissions
                    // actually requested.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        permissions = new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                        };
                    } else {
                        permissions = new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        };
                    }
                    new PermissionRequest.PermissionRequestBuilder()
                            .with(activity)
                            .permissions(permissions)
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    FileLog.logInfo(LOG_TAG + "    PERMISSION", "onAllowed");
                                    ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_TOPIC);
                                    // The download starts only after every requested permission is
                                    // granted. Progress then comes back through the constructor's
                                    // listener.
                                    downloadHelper.downloadItem(softItems.get(i));
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_TOPIC, deniedPermissions);
                                    FileLog.logInfo(LOG_TAG + "    PERMISSION", "onDenied : " + deniedPermissions);
                                    // The denial callback is not assumed to run on the main
                                    // thread, so the Toast is posted there.
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AppContext.context,
                                                    R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            })
                            .rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                                    R.string.str_obterel_download_permission_rationale :
                                    R.string.str_obterel_download_permission_rationale_without_imei)
                            .build()
                            .request();
                }
            });
            // Shows the backup label only for items marked supported. This is set explicitly both
            // ways because holders are recycled.
            if (softItems.get(i).supported) {
                holder.backupLabel.setVisibility(View.VISIBLE);
            } else {
                holder.backupLabel.setVisibility(View.GONE);
            }
        }
        // Runs for both full and payload binds, so the download state is always redrawn.
        updateItemView(holder, softItems.get(i));
    }



    @Override
    public int getItemCount() {
        // Reads the shared list at call time, so removals made by the activity show up after its
        // notify call.
        return softItems.size();
    }



    /**
     * Resets sizeView to visible and sets the name and total size first, then adjusts both buttons
     * and texts for the item's downloadMode. The reset matters because INSTALL_SUCCESS and IGNORE
     * hide sizeView and holders are reused.
     */
    public void updateItemView(SoftItemViewHolder holder, SoftItem item) {

        FileLog.logInfo(LOG_TAG, item.uniqueKey + " " + item.downloadMode + "   " + item.downloadedSize);
        holder.sizeView.setVisibility(View.VISIBLE);
        holder.nameView.setText(item.packageName);
        // Sizes are passed in kilobytes by integer division. For example, sizeBytes 2,097,152
        // becomes 2048, and any remainder under 1024 bytes is dropped.
        String sizeStr = SizeFormatter.formatSizes(item.sizeBytes / 1024, 0).get(1);
        holder.sizeView.setText(sizeStr);

        switch (item.downloadMode) {
            case WIFI_WAITING:
            case NORMAL:
            case PRE_DOWNLOADED:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.pausePanel.setVisibility(View.GONE);

                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                // These three states share a bordered download button. Only WIFI_WAITING uses the
                // fixed wait-for-Wi-Fi label; the other two use buttonText, or a recover or
                // download label chosen by supported.
                if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
                    holder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                } else {
                    if (!StringUtil.isBlank(item.buttonText)) {
                        holder.downloadButton.setText(item.buttonText);
                    } else {
                        holder.downloadButton.setText(item.supported ? R.string.str_recover : R.string.obterel_download);
                        String sizeStr1 = SizeFormatter.formatSizes(item.sizeBytes / 1024, 0).get(1);
                        holder.sizeView.setText(sizeStr1);
                    }
                }

                holder.pausePanel.setVisibility(View.GONE);

                break;
            // A queued download shows the progress panel with the last known percent and a waiting
            // message in place of the size.
            case WAITING:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pausePanel.setVisibility(View.VISIBLE);
                // Casting to float before dividing keeps the fraction. downloadCount 45 gives
                // 0.45, where integer division would give 0.
                holder.progressText.setTextWhiteLenth((float) item.downloadCount / 100);
                holder.progressText.setText(item.downloadCount + "%");
                holder.progressBar.setProgress(item.downloadCount);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_waiting_download));
                break;
            // An active download shows the percent, the bar, and a size text built from the
            // downloaded and total kilobytes separated by a slash.
            case RUNNING:
            case START:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pausePanel.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth((float) item.downloadCount / 100);
                holder.progressText.setText(item.downloadCount + "%");
                holder.progressBar.setProgress(item.downloadCount);

                List<String> sizes = SizeFormatter.formatSizes(item.sizeBytes / 1024,item.downloadedSize / 1024);
                holder.sizeView.setText(sizes.get(0) + "/" + sizes.get(1));
                break;
            // A paused download keeps the bar at its last percent and shows the continue labels.
            case PAUSE:
                holder.downloadButton.setVisibility(View.GONE);
                holder.pausePanel.setVisibility(View.VISIBLE);

                holder.progressText.setTextWhiteLenth((float) item.downloadCount / 100);
                holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                holder.progressBar.setProgress(item.downloadCount);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_click_to_continue_download));

                break;
            // A finished download turns the button into a solid install button. The count report
            // runs on each bind of the row, payload binds included, when the download came from
            // SOFT_BOX_CATEGORY.
            case FINISH:
                holder.downloadButton.setVisibility(View.VISIBLE);

                holder.downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                holder.downloadButton.setText(R.string.obterel_install);
                holder.downloadButton.setTextColor(Color.WHITE);



                holder.pausePanel.setVisibility(View.GONE);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_had_download));
                if (item.downloadSource == DownloadScene.SOFT_BOX_CATEGORY) {
                    SoftUseUploadController.reportCount(36422, false);
                }
                break;
            // A failed download shows a retry button on the failure background color.
            case FAIL:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                holder.downloadButton.setTextColor(Color.WHITE);

                holder.downloadButton.setText(R.string.obterel_retry);
                holder.pausePanel.setVisibility(View.GONE);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_download_fail));

                break;
            // The button uses a disabled-looking style and label while the install runs.
            case INSTALLING:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
                holder.downloadButton.setText(R.string.obterel_installing);
                holder.pausePanel.setVisibility(View.GONE);
                holder.sizeView.setText(AppContext.context.getString(R.string.obterel_installing));
                break;
            // sizeView is not touched here, so it keeps the total size set at the top of this
            // method.
            case INSTALL_FAIL:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.downloadButton.setText(R.string.obterel_install);
                holder.pausePanel.setVisibility(View.GONE);

                break;
            // An installed app shows an open button. INVISIBLE hides the size text but keeps its
            // space in the layout.
            case INSTALL_SUCCESS:
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setText(R.string.obterel_open);
                holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.pausePanel.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.INVISIBLE);
                break;
            // Hides the button, the panel and the size text, keeping their space, and then falls
            // through to default, which does nothing more.
            case IGNORE:
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.pausePanel.setVisibility(View.INVISIBLE);
                holder.sizeView.setVisibility(View.INVISIBLE);
                holder.sizeView.setVisibility(View.INVISIBLE);
            default:
                break;
        }

    }

    /**
     * Looks up the row's views once per inflated layout, so binding does no findViewById calls.
     */
    class SoftItemViewHolder extends RecyclerView.ViewHolder {

        // 基本信息区域
        TextView nameView;
        ImageView iconView;
        View clickArea;

        // 下载 - 进度条/进度text/暂停按钮
        ProgressBar progressBar;
        // 可以显示进度的text
        ObterelModelColorChangeTextView progressText;
        // 下载 - 普通按钮
        Button downloadButton;
        /**
         * Holds the progress bar and progress text, and is shown instead of downloadButton while a
         * download is queued, running or paused.
         */
        View pausePanel;

        // 描述区域
        TextView descView;
        TextView sizeView;

        // 机型备份标签
        View backupLabel;

        View dividerLine;

        /**
         * Every id must exist in soft_list_line_item, or the matching field stays null and binding
         * fails when it uses it.
         */
        SoftItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.soft_recommend_line_app_name);
            iconView = itemView.findViewById(R.id.soft_recommend_line_icon);
            clickArea = itemView.findViewById(R.id.soft_recommend_line_click);
            progressBar = itemView.findViewById(R.id.soft_recommend_line_progressbar);
            progressText = itemView.findViewById(R.id.soft_recommend_line_progress_tv);
            downloadButton = itemView.findViewById(R.id.soft_recommend_line_app_normal_download);
            pausePanel = itemView.findViewById(R.id.soft_recommend_line_download_pr_pause);
            descView = itemView.findViewById(R.id.soft_recommend_line_app_desc);
            sizeView = itemView.findViewById(R.id.soft_recommend_line_app_size);
            backupLabel = itemView.findViewById(R.id.soft_recommend_line_app_backup_label);
            dividerLine = itemView.findViewById(R.id.divide_line);
        }
    }
}
