/*
 * Shows a card of cloud-backed apps and lets the user open the backup screen or queue those apps
 * for download. loadData asks SoftBackupManager for the backup and recommended lists, copies them
 * into fields and reports readiness through BlockListener. createView may run repeatedly: it
 * inflates the layout on its first call, then on every call rebinds the title, subtitle, icons and
 * button from those fields. The download button asks for storage permissions, hands the backup
 * items' SoftItems to SelnoNoManager under the OBTEREL_RECOVER scene and switches the card to its
 * downloading layout. refreshDownloadState keeps the isDownloading flag, which decides whether
 * taps open the download center or the backup activity.
 */
package com.tencent.belnonor.apps.obterel.v3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.softbackup.ui.SoftBackUpActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.backup.SelectableItem;
import app.restore.RestorePresenterImpl;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import obterel.SelnoNoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份区块
 */
class BackupBlock extends ObteRelSection {

    BackupBlock(Context context) {
        super(context);
    }

    /**
     * Views looked up once, during createView's first call; they stay null until then, which is
     * why refreshDownloadState returns early while view is null.
     */
    private TextView titleView;
    private TextView subtitleView;
    private TextView buttonView;
    private TextView tipsView;
    private RecyclerView iconList;
    private View downloadingLayout;
    private TextView downloadingText;
    private View normalLayout;
    private View manageView;

    /**
     * Drives the count, the button and the download queue; when it is empty, the icon row uses
     * allItems instead.
     */
    private List<SelectableItem> backupItems;
    /**
     * Read only when building allItems.
     */
    private List<SelectableItem> recommendItems;
    /**
     * Backup items followed by recommended items; when it is empty, the card hides the icons and
     * the button.
     */
    private List<SelectableItem> allItems;


    /**
     * Cap on icons shown. Example: with 8 items the row has 5 cells, where cells 0 to 3 show app
     * icons and cell 4 a fixed image; with exactly 5 items, all five cells show app icons.
     */
    private final int maxIcons = 5;

    /**
     * Priority 0, also stored as the view's tag in createView.
     */
    @Override
    int priority() {
        return 0;
    }

    @Override
    public void loadData(@NonNull final BlockListener listener) {
        // Each callback ends by calling onBlockReady, so the listener hears back whichever outcome
        // is delivered.
        SoftBackupManager.getInstance().getData(new RestorePresenterImpl.BackupCallback() {
            @Override
            public void onRestoreStarted() {
                // A start signal is handled as an empty result: all three lists are reset and the
                // block is reported ready at once.
                FileLog.logInfo(BackupBlock.this.toString(), "onListEmpty");
                backupItems = new ArrayList<>();
                recommendItems = new ArrayList<>();
                allItems = new ArrayList<>();
                listener.onBlockReady(BackupBlock.this);
            }

            @Override
            public void onRestoreError(int error) {
                // Errors leave the lists as they were, but the block is still reported ready.
                FileLog.logInfo(BackupBlock.this.toString(), "onFail " + error);
                listener.onBlockReady(BackupBlock.this);
            }

            @Override
            public void onRestoreDone(List<SelectableItem> recommend,
                                      List<SelectableItem> backupBackup) {
                FileLog.logInfo(BackupBlock.this.toString(), "onFinish");
                // Null lists become empty ones and non-null ones are copied, so later changes to
                // the caller's lists do not reach this block.
                if (backupBackup != null) {
                    backupItems = new ArrayList<>(backupBackup);
                } else {
                    backupItems = new ArrayList<>();
                }
                if (recommend != null) {
                    recommendItems = new ArrayList<>(recommend);
                } else {
                    recommendItems = new ArrayList<>();
                }
                // Backup items come first; allItems only feeds the icons when backupItems is
                // empty, so in that case the row shows recommended apps.
                allItems = new ArrayList<>();
                allItems.addAll(backupItems);
                allItems.addAll(recommendItems);

                listener.onBlockReady(BackupBlock.this);
            }

            @Override
            public void onRestoreAppended(List<SelectableItem> forDisplayItems,
                                          List<SelectableItem> all) {
                // The lists in full: after the last page, or at once when they are already loaded.
                FileLog.logInfo(BackupBlock.this.toString(), "onFetchOnePage");
                // The argument order maps forDisplayItems to the recommend list and all to the
                // backup list.
                onRestoreDone(forDisplayItems, all);
            }
        });
    }

    /**
     * Set only by refreshDownloadState; jumpToBackup reads it to choose the download center over
     * the backup activity.
     */
    private boolean isDownloading = false;

    /**
     * Shared target for taps on the card and on the icon row.
     */
    private void jumpToBackup() {
        if (isDownloading) {
            // 跳转下载中心
            TransferCenterJumpUtils.start(context, ObterelEntryScene.NEW_SOFTWARE_BOX);
        } else {
            // 跳转备份
            context.startActivity(new Intent(context, SoftBackUpActivity.class));
        }
    }

    @Override
    @UiThread
    public View createView() {
        // Inflation and listener wiring happen only on the first call; later calls go straight to
        // the rebinding below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.obterel_v3_block_backup, null);
            titleView = (TextView) view.findViewById(R.id.tv_obterel_backup_title);
            subtitleView = (TextView) view.findViewById(R.id.tv_obterel_backup_subtitle);
            buttonView = (TextView) view.findViewById(R.id.tv_obterel_backup_button);
            tipsView = (TextView) view.findViewById(R.id.tv_obterel_backup_download_tips);
            iconList = (RecyclerView) view.findViewById(R.id.rv_obterel_backup_icons);
            downloadingLayout = view.findViewById(R.id.ll_obterel_backup_downloading);
            downloadingText = (TextView) view.findViewById(R.id.tv_obterel_backup_downloading);
            normalLayout = view.findViewById(R.id.ll_obterel_backup_normal);
            manageView = view.findViewById(R.id.tv_obterel_backup_manage);
            manageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackupBlock.this.context.startActivity(new Intent(BackupBlock.this.context, SoftBackUpActivity.class));
                }
            });
            // A frozen layout plus an item touch listener that returns true keeps the icon row
            // from scrolling or taking taps of its own; an ACTION_UP seen there goes to
            // jumpToBackup, like a tap on the card.
            iconList.setLayoutFrozen(true);
            iconList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        jumpToBackup();
                    }
                    return true;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToBackup();
                }
            });
            iconList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            iconList.setAdapter(new RecyclerView.Adapter() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View iconView = LayoutInflater.from(context).inflate(R.layout.item_obterel_v3_backup_icons, parent, false);
                    return new IconViewHolder(iconView);
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    IconViewHolder iconHolder = (IconViewHolder) holder;
                    String url = iconUrlAt(position);

                    Glide.with(iconHolder.icon).load(url).into(iconHolder.icon);
                }

                // Picks its list the same way getItemCount does. Positions 0 to 3 take their
                // item's icon; position 4 shows a fixed image when more than five items exist, and
                // otherwise the fifth item's own icon.
                private String iconUrlAt(int position) {
                    List<SelectableItem> items;
                    if (CollectionUtils.collectionSize(backupItems) == 0) {
                        items = allItems;
                    } else {
                        items = backupItems;
                    }
                    if (position < maxIcons - 1) {
                        return items.get(position).getItem().iconUrl;
                    } else if (items.size() > maxIcons) {
                        return "https://pimcdn.3g.qq.com/Android/pic/dots.png";
                    } else {
                        return items.get(position).getItem().iconUrl;
                    }
                }

                @Override
                public int getItemCount() {
                    // An empty backup list falls back to allItems; either way there are at most
                    // maxIcons cells, e.g. 2 backup items give 2 cells and 12 give 5.
                    if (CollectionUtils.collectionSize(backupItems) == 0) {
                        return Math.min(allItems.size(), maxIcons);
                    }
                    return Math.min(backupItems.size(), maxIcons);
                }

                class IconViewHolder extends RecyclerView.ViewHolder {

                    ImageView icon;

                    IconViewHolder(View itemView) {
                        super(itemView);
                        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                    }
                }
            });


            // The tag carries priority() (0) along with the view.
            view.setTag(priority());
        }
        // 显示图标
        if (iconList.getAdapter() != null) {
            // Rebinding every cell picks up any lists that loadData replaced since the last call.
            iconList.getAdapter().notifyDataSetChanged();
        }

        // 更新标题
        titleView.setText(context.getString(R.string.obterel_backup_title));
        // With no items at all, the icon row, button and tips are hidden and the subtitle shows a
        // fixed message.
        if (CollectionUtils.isCollectionEmpty(allItems)) {
            iconList.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            subtitleView.setText("暂无云端软件");
        } else {
            iconList.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.VISIBLE);

            // Final so the click listener below captures this call's count; 0 here means only
            // recommended items exist.
            final int count = CollectionUtils.collectionSize(backupItems);
            if (count == 0) {
                // Only recommendations: a neutral button that opens the backup screen, and no
                // tips.
                subtitleView.setText(context.getString(R.string.obterel_backup_desc_all_installed));

                // 查看
                buttonView.setTextColor(context.getResources().getColor(R.color.black));
                buttonView.setBackgroundResource(R.drawable.gray_corner_stroke_dddddd);
                buttonView.setText(R.string.view);

                tipsView.setVisibility(View.GONE);
            } else {
                // Backup items exist: the count goes into the subtitle and the green button, and
                // the tips line shows; e.g. 3 items give both texts formatted with 3.
                subtitleView.setText(Html.fromHtml(context.getString(R.string.obterel_backup_desc, count)));

                // 立即下载
                buttonView.setTextColor(context.getResources().getColor(R.color.white));
                buttonView.setBackgroundResource(R.drawable.pimui_btn_green);
                buttonView.setText(context.getString(R.string.obterel_download_now_with_num, count));


                tipsView.setVisibility(View.VISIBLE);
            }

            // Replaced on each createView call, so the branch follows the latest count.
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count == 0) {
                        context.startActivity(new Intent(context, SoftBackUpActivity.class));
                    } else {
                        final String[] NEEDED_PERMISSIONS;
                        // Below Android Q, READ_PHONE_STATE is requested too, and the rationale
                        // text chosen further down differs to match.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            NEEDED_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE
                            };
                        } else {
                            NEEDED_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            };
                        }
                        // The context must be an Activity here, or the cast throws
                        // ClassCastException.
                        new PermissionRequest.PermissionRequestBuilder()
                                .with((Activity) context)
                                .permissions(NEEDED_PERMISSIONS)
                                .callback(new PermissionRequest.IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {

                                        // The queued count is shown directly rather than counted
                                        // from DownloadCenter; e.g. 4 backup items show 4
                                        // downloading.
                                        enqueueRecoverDownloads();
                                        refreshDownloadState(backupItems.size());
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedList) {
                                        // The toast is posted to the main thread before it is
                                        // shown.
                                        MainThread2.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.str_obterel_download_permission_rationale : R.string.str_obterel_download_permission_rationale_without_imei)
                                .build()
                                .request();
                    }
                }
            });
        }

        // Passing zero makes refreshDownloadState count active OBTEREL_RECOVER tasks, so rebinding
        // reflects downloads still running.
        refreshDownloadState(0);

        return view;
    }

    /**
     * Switches between the downloading and normal layouts and sets isDownloading. A positive
     * argument is shown as is; zero or less falls back to countDownloading. Example: 0 with two
     * active recover tasks shows 2 and the downloading layout; with none, it shows the normal
     * layout and isDownloading becomes false.
     */
    private void refreshDownloadState(int curPageDownloads) {
        if (view == null) {
            // 尚未创建，不需要更新
            return;
        }
        int downloadItems;
        if (curPageDownloads <= 0) {
            // 未指定数量时，统计DownloadCenter中正在下载的恢复任务数
            downloadItems = countDownloading();
        } else {
            // 本次入队数量, 直接用这个显示
            downloadItems = curPageDownloads;
        }
        if (downloadItems > 0) {
            downloadingText.setText(Html.fromHtml(context.getString(
                    R.string.recommend_app_is_downloading, downloadItems)));
            downloadingLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            isDownloading = true;
        } else {
            downloadingLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            isDownloading = false;
        }
    }

    /**
     * Counts active DownloadCenter tasks whose scene is OBTEREL_RECOVER and ignores other scenes;
     * a null or empty task list gives 0.
     */
    private int countDownloading() {
        int count = 0;
        List<DownloadItem> tasks = DownloadCenter.getInstance().getActiveTasks();
        if (tasks == null || tasks.size() == 0) {
            return 0;
        }
        for (DownloadItem item : tasks) {
            if (item.scene == DownloadScene.OBTEREL_RECOVER) {
                count++;
            }
        }
        return count;
    }


    /**
     * Returns false without queueing when there are no backup items, and true once the items are
     * handed over. Items whose getItem() is null are skipped. The status listener only logs, and
     * the context must be an Activity for the cast.
     */
    private boolean enqueueRecoverDownloads() {
        if (CollectionUtils.isCollectionEmpty(backupItems)) {
            return false;
        }
        SelnoNoManager recoverDownloadManager =
                new SelnoNoManager(((Activity) context), new SelnoNoManager.DownloadStatusListener() {
                    @Override
                    public void onStatusChanged(String packageName, DownloadStatus status, int process, long size, int reason, String downloadUrl, String realUrl) {
                        FileLog.logInfo(BackupBlock.this.toString(), "onGameItemChanged " + packageName + " " + status);
                    }
                });

        List<SoftItem> softItems = new ArrayList<>();
        for (SelectableItem item : backupItems) {
            if (item.getItem() != null) {
                softItems.add(item.getItem());
            }
        }
        recoverDownloadManager.downloadItemsWithSource(softItems, DownloadScene.OBTEREL_RECOVER);
        return true;
    }
}
