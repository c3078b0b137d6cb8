/*
 * Backs a RecyclerView list of backed-up apps split into two groups, each under a header row.
 * Items whose supported flag is false form the unrecovered group and come first; items whose flag
 * is true form the recovered group and follow. allItems holds both groups in that order, and
 * adapter positions map onto it by subtracting the header rows that come before each item. Mode 0
 * shows per-item install and open actions, while mode 2 hides the recovered group and shows
 * checkboxes. Selection is tracked in three sets, and their contents and summed size go to the
 * SelectionListener after each change. Download progress comes back through onItemStateChanged,
 * which redraws only the action button by sending a payload of 1.
 */
package com.tencent.belnonor.apps.obterel.v2.softbackup.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.backup.SelectableItem;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.restore.RecoverDownloadController;
import app.obterel.helper.DownloadCountFormatter;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 选中的所有list
     */
    public Set<SelectableItem> selectedItems;
    /**
     * 包括已恢复和未恢复的所有的Item
     */
    public List<SelectableItem> allItems;
    /**
     * 未恢复的item
     */
    public List<SelectableItem> unrecoveredItems;
    /**
     * 已恢复的item
     */
    public List<SelectableItem> recoveredItems;
    /**
     * 选中的未恢复的软件
     */
    public Set<SelectableItem> selectedUnrecovered;
    /**
     * 选中的已恢复的软件
     */
    public Set<SelectableItem> selectedRecovered;
    /**
     * Controller that starts and stops downloads. It is built with this adapter as its second
     * argument, and bindButtonState asks it whether an item's APK is already downloaded.
     */
    private RecoverDownloadController installManager;
    /**
     * Used for strings, Glide loads, dialogs and launching apps. The edit button casts it to
     * SoftBackUpActivity, so it must be one whenever the unrecovered header can be clicked.
     */
    public Activity activity;
    /**
     * 1 while the unrecovered header row is shown. Only disPatchItems changes it, setting 0 when
     * there are no unrecovered items and 1 otherwise.
     */
    private int headerCount = 1;
    /**
     * View types returned by getItemViewType. Both header types inflate the same header layout
     * into a RecoverItemHolder. The two item types use different item layouts but share
     * ItemViewHolder.
     */
    private static final int TYPE_UNRECOVERED_HEADER = 1;
    private static final int TYPE_UNRECOVERED_ITEM = 2;
    private static final int TYPE_BOTTOM_RECOVERED_HEADER = 3;
    private static final int TYPE_RECOVERED_ITEM = 4;
    /**
     * 0 is the browsing mode, with action buttons and no checkboxes. 2 removes the recovered group
     * from allItems and checks every unrecovered item. Any value other than 0 shows the checkboxes
     * and the select-all controls.
     */
    public int mode = 0;
    /**
     * Must be set through setListener before any selection change, mode change or removal, since
     * those paths call it without a null check.
     */
    private SelectionListener listener = null;


    /**
     * All collections start empty, so getItemCount returns 0 until setItems or resetItems supplies
     * data.
     */
    public BackupAdapter(Activity activity) {
        this.activity = activity;
        // 选中的所有的list
        selectedItems = new HashSet<SelectableItem>();
        // 包括已恢复和未恢复的所有的Item
        allItems = new ArrayList<SelectableItem>();
        // 未恢复的item
        unrecoveredItems = new ArrayList<SelectableItem>();
        // 已恢复的item
        recoveredItems = new ArrayList<SelectableItem>();
        // 选中的未恢复的软件
        selectedUnrecovered = new HashSet<SelectableItem>();
        // 选中的已恢复的软件
        selectedRecovered = new HashSet<SelectableItem>();
        // 恢复下载的Controller
        installManager = new RecoverDownloadController(this.activity, this);
    }


    /**
     * Switching to 2 removes the recovered items from allItems, though they stay in
     * recoveredItems, and then checks every unrecovered item, which also reports to the listener
     * and redraws. Any other mode unchecks both groups and puts the recovered items back only on a
     * change from 2 to 0. It then empties all three selection sets and reports an empty selection.
     */
    public void setMode(int mode) {
        int lastMode = this.mode;
        this.mode = mode;
        if (mode == 2) {
            // 模式2：去掉已恢复的部分，并全选未恢复的软件
            allItems.removeAll(recoveredItems);
            selectAll(false, true);
        } else {
            // Unchecking both groups resets the checked flag of each item currently in allItems,
            // which bindItemBase reads for the checkbox. Clearing the sets alone would leave those
            // flags set.
            selectAll(false, false);
            selectAll(true, false);
            if (lastMode == 2 && this.mode == 0) {
                // Recovered items are appended after the unrecovered ones, restoring the order
                // that the position mapping relies on.
                allItems.addAll(recoveredItems);
            }
            selectedUnrecovered.clear();
            selectedRecovered.clear();
            selectedItems.clear();
            List<SelectableItem> list = new ArrayList<SelectableItem>(selectedItems);
            // The list is copied from the set just cleared, so the listener receives an empty list
            // with size 0 here.
            listener.onSelectionChanged(list, 0);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current group lists without clearing them. resetItems is the variant that
     * replaces them.
     */
    public void setItems(List<SelectableItem> unrecoveredSoftList, List<SelectableItem> recoverItemList) {
        disPatchItems(unrecoveredSoftList, recoverItemList);
    }

    /**
     * Replaces both groups. The selection sets and the items' checked flags are left as they are.
     */
    public void resetItems(List<SelectableItem> unrecoveredSoftList, List<SelectableItem> recoverItemList) {
        unrecoveredItems.clear();
        recoveredItems.clear();
        disPatchItems(unrecoveredSoftList, recoverItemList);
    }

    /**
     * Rebuilds allItems as every unrecovered item followed by every recovered one, which is the
     * layout that getItemViewType and onBindViewHolder assume. Example: 3 unrecovered and 2
     * recovered items give allItems indices 0-2 and 3-4, with headerCount 1.
     */
    private void disPatchItems(List<SelectableItem> unrecoveredSoftList, List<SelectableItem> recoverItemList) {
        unrecoveredItems.addAll(unrecoveredSoftList);
        recoveredItems.addAll(recoverItemList);
        allItems.clear();
        allItems.addAll(unrecoveredItems);
        allItems.addAll(recoveredItems);
        // With no unrecovered items the unrecovered header is dropped, so row 0 becomes the
        // recovered header.
        if (unrecoveredItems.size() == 0) {
            headerCount = 0;
        } else {
            headerCount = 1;
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds both group lists from allItems by the supported flag, keeping the allItems order
     * inside each group. true goes to recoveredItems and false goes to unrecoveredItems.
     */
    private void splitByRecovered() {
        recoveredItems.clear();
        unrecoveredItems.clear();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getItem().supported) {
                recoveredItems.add(allItems.get(i));
            } else {
                unrecoveredItems.add(allItems.get(i));
            }
        }
    }

    /**
     * The combined selectedItems set and both group selection sets are cleared. The listener then
     * gets an empty list and size 0.
     */
    public void removeItems(List<SelectableItem> removedItems) {
        // Items are removed from allItems by equals. The call is skipped when allItems is empty.
        if (!CollectionUtils.isCollectionEmpty(allItems)) {
            allItems.removeAll(removedItems);
        }
        selectedItems.clear();
        selectedRecovered.clear();
        selectedUnrecovered.clear();

        // In mode 2 allItems holds no recovered items, so regrouping from it would empty
        // recoveredItems. The group lists are trimmed directly instead.
        if (mode == 2) {
            unrecoveredItems.removeAll(removedItems);
            recoveredItems.removeAll(removedItems);
        } else {
            splitByRecovered();
        }
        List<SelectableItem> toDealList = new ArrayList<SelectableItem>(selectedItems);
        listener.onSelectionChanged(toDealList, 0);
        notifyDataSetChanged();
    }

    /**
     * isResvoered picks the group by the supported flag, true for recovered and false for
     * unrecovered. isCheck is written to each of that group's items in allItems, and then
     * selectGroup brings the sets in line and reports. When allItems is empty it returns early, so
     * neither the sets nor the listener are touched.
     */
    public void selectAll(boolean isResvoered, boolean isCheck) {
        if (!CollectionUtils.isCollectionEmpty(allItems)) {
            if (isResvoered) {
                for (int i = 0; i < allItems.size(); i++) {
                    if (allItems.get(i).getItem().supported) {
                        allItems.get(i).setChecked(isCheck);
                    }
                }
            } else {
                for (int i = 0; i < allItems.size(); i++) {
                    if (!allItems.get(i).getItem().supported) {
                        allItems.get(i).setChecked(isCheck);
                    }
                }
            }
        } else {
            return;
        }
        selectGroup(isResvoered, isCheck);
        notifyDataSetChanged();
    }

    /**
     * Example with headerCount 1 and 3 unrecovered items: row 0 is the unrecovered header, rows
     * 1-3 are unrecovered items, row 4 is the recovered header and rows 5 onward are recovered
     * items. With headerCount 0, row 0 is the recovered header and every later row is a recovered
     * item.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // 没有未恢复的头部时，第一行就是已恢复的头部
            return headerCount != 0 ? TYPE_UNRECOVERED_HEADER : TYPE_BOTTOM_RECOVERED_HEADER;
        }
        if (position > 0 && position < unrecoveredItems.size() + headerCount) {
            return TYPE_UNRECOVERED_ITEM;
        }
        if (position == unrecoveredItems.size() + headerCount) {
            return TYPE_BOTTOM_RECOVERED_HEADER;
        } else if (position > unrecoveredItems.size() + headerCount) {

            return TYPE_RECOVERED_ITEM;
        } else {

            return super.getItemViewType(position);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Any unknown view type falls back to the unrecovered item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_UNRECOVERED_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.soft_recovered_header, parent, false);
                holder = new RecoverItemHolder(view);
                return holder;
            case TYPE_UNRECOVERED_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.soft_unrecovered_item, parent, false);
                holder = new ItemViewHolder(view);
                return holder;
            case TYPE_RECOVERED_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.soft_recovered_item, parent, false);
                holder = new ItemViewHolder(view);
                return holder;
            case TYPE_BOTTOM_RECOVERED_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.soft_recovered_header, parent, false);
                holder = new RecoverItemHolder(view);
                return holder;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.soft_unrecovered_item, parent, false);
                holder = new ItemViewHolder(view);
                return holder;
        }

    }

    /**
     * Left empty because all binding is done in the payload overload below, which RecyclerView
     * calls for every bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

    }

    // payloads 中有东西表明 是要局部刷新
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position, List<Object> payloads) {
        // The super call forwards to the empty two-argument overload, so it changes nothing on the
        // row.
        super.onBindViewHolder(rawHolder, position, payloads);
        if (CollectionUtils.isCollectionEmpty(allItems)) {
            return;
        }
        switch (rawHolder.getItemViewType()) {
            case TYPE_UNRECOVERED_HEADER:
                bindUnrecoveredHeader(rawHolder);
                break;
            case TYPE_UNRECOVERED_ITEM:
                // Unrecovered rows sit right after the optional header, so subtracting headerCount
                // gives the allItems index. With headerCount 1, row 1 maps to index 0.
                bindUnrecoveredItem(rawHolder, position - headerCount, payloads);
                break;
            case TYPE_BOTTOM_RECOVERED_HEADER:
                bindRecoveredHeader(rawHolder);
                break;
            case TYPE_RECOVERED_ITEM:
                // Recovered rows also skip the recovered header. With headerCount 1 and 3
                // unrecovered items, row 5 maps to allItems index 5 - 1 - 1 = 3, the first
                // recovered item.
                bindRecoveredItem(rawHolder, position - 1 - headerCount, payloads);
                break;
            default:
                break;
        }
    }

    /**
     * The checkbox is ticked when the count of selected unrecovered items equals the group size.
     * With no unrecovered items both counts are 0, so it reads as all selected. The value is
     * captured for the click handler, so a click selects the whole group when not all were
     * selected and clears it otherwise.
     */
    private void bindUnrecoveredHeader(RecyclerView.ViewHolder holder) {
        final RecoverItemHolder recoverItemHolder = (RecoverItemHolder) holder;
        final boolean selectedAll;
        if (selectedUnrecovered.size() == unrecoveredItems.size()) {
            selectedAll = true;
        } else {
            selectedAll = false;
        }
        recoverItemHolder.chooseCheck.setChecked(selectedUnrecovered.size() == unrecoveredItems.size());
        // In mode 0 the edit button is shown and the select-all text and checkbox are hidden. Any
        // other mode reverses that.
        recoverItemHolder.chooseAllText.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        recoverItemHolder.editButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        recoverItemHolder.chooseCheck.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        recoverItemHolder.recoverTitle.setText(activity.getString(R.string.str_unrecovered, unrecoveredItems.size()));
        recoverItemHolder.recoverTitle.setVisibility(View.VISIBLE);
        recoverItemHolder.chooseCheck.setChecked(selectedAll);
        recoverItemHolder.chooseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll(false, !selectedAll);
            }
        });

        // Acts only in mode 0, asking the hosting activity, cast to SoftBackUpActivity, to enter
        // mode 2.
        recoverItemHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    ((SoftBackUpActivity) activity).setCurrentMode(2);
                }
            }
        });

    }

    /**
     * In mode 2 the whole row root is hidden, since allItems then holds no recovered items.
     * Otherwise the same count comparison as in the unrecovered header drives the checkbox and its
     * click. The edit button is never shown on this header.
     */
    private void bindRecoveredHeader(RecyclerView.ViewHolder holder) {
        RecoverItemHolder recoverHeaderHolder = (RecoverItemHolder) holder;
        if (mode == 2) {
            // 模式2下已恢复这一块直接隐藏
            recoverHeaderHolder.itemRoot.setVisibility(View.GONE);
        } else {
            recoverHeaderHolder.itemRoot.setVisibility(View.VISIBLE);
            final boolean isSelectedAll;
            if (recoveredItems.size() == selectedRecovered.size()) {
                isSelectedAll = true;
            } else {
                isSelectedAll = false;
            }
            recoverHeaderHolder.chooseAllText.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
            recoverHeaderHolder.chooseCheck.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
            recoverHeaderHolder.recoverTitle.setVisibility(View.VISIBLE);
            recoverHeaderHolder.recoverTitle.setText(activity.getString(R.string.str_recovered, recoveredItems.size()));
            recoverHeaderHolder.editButton.setVisibility(View.GONE);
            recoverHeaderHolder.chooseCheck.setChecked(isSelectedAll);
            recoverHeaderHolder.chooseCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAll(true, !isSelectedAll);
                }
            });
        }
    }

    /**
     * An empty payload list means a full bind. That sets the name, icon, checkbox, size text and
     * install area, then the action button state, and finally sends exposure reports for the item.
     * A non-empty list is a partial refresh: payload 1, sent by onItemStateChanged, redraws only
     * the action button, so progress updates skip the reports and the image load.
     */
    private void bindUnrecoveredItem(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        if (CollectionUtils.isCollectionEmpty(payloads)) {
            bindItemBase(itemViewHolder, position);
            bindItemPermission(itemViewHolder, position);
            bindItemAt(itemViewHolder, position);
            // position is already an allItems index here, and the same index is used as the report
            // position.
            final SelectableItem selectableItem = allItems.get(position);
            if (null != selectableItem) {
                final SoftItem softItem = selectableItem.getItem();
                ObteRelUsageReporter.addObteRelItem(
                        2, 1,
                        softItem.packageName,
                        softItem.name,
                        softItem.iconUrl,
                        softItem.installType,
                        softItem.description,
                        softItem.hasUpdate,
                        false,
                        softItem.sizeBytes,
                        softItem.versionName,
                        "5000005",
                        softItem.category,
                        softItem.language,
                        softItem.screenshotUrl,
                        softItem.permissions,
                        softItem.position
                );
                String reportKey = ReportKeyBuilder.buildReportKey(
                        ObterelEntryScene.OBTEREL_RECOVER,
                        position,
                        softItem.name,
                        "",
                        RcmReportItem.DisplayStyle.GRID,
                        softItem.hasUpdate
                );
                SoftUseUploadController.reportCountWithParam(30881, reportKey, false);
            }
        } else {
            if (payloads.contains(1)) {
                bindItemAt(itemViewHolder, position);
            }
        }
    }

    /**
     * Recovered rows ignore any partial refresh, since payload binds only touch the download
     * button. A full bind sets the base fields and the open label.
     */
    private void bindRecoveredItem(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        if (CollectionUtils.isCollectionEmpty(payloads)) {
            bindItemBase(itemViewHolder, position);
            bindOpenButton(itemViewHolder, position);
        }
    }

    /**
     * The packageName field is shown as the name text, and the summary field is loaded as the icon
     * URL. The checkbox shows the item's own checked flag and is visible only outside mode 0.
     * position is the allItems index captured at bind time, and every listener below reads
     * allItems at that index when it fires.
     */
    private void bindItemBase(final ItemViewHolder holder, final int position) {
        String name = allItems.get(position).getItem().packageName;
        String iconUrl = allItems.get(position).getItem().summary;
        final boolean isChecked = allItems.get(position).isChecked();
        Glide.with(activity).load(iconUrl).into(holder.icon);
        holder.nameText.setText(name);
        holder.checkBox.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);

        holder.checkBox.setChecked(isChecked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    // Rows whose open label is visible and reads the open string get a
                    // confirmation dialog before the app is launched. Rows without that label open
                    // the detail page instead.
                    if (holder.openText != null && holder.openText.getVisibility() == View.VISIBLE && holder.openText.getText().equals(AppContext.context.getString(R.string.str_open))) {
                        DialogManager.DialogBuilder dlgBuilder = new DialogManager.DialogBuilder(activity, BackupAdapter.class);
                        dlgBuilder.setMessageRes(R.string.soft_download_reminder_title)
                                .setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, allItems.get(position).getItem().packageName))
                                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The name field, not packageName, is used as the
                                            // package to launch. Any exception while resolving or
                                            // starting the launch intent is caught and printed,
                                            // and the dialog is dismissed either way.
                                            String packageName = allItems.get(position).getItem().name;
                                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        dlgBuilder.setCancelable(true);
                        dlgBuilder.create(2).show();
                    } else {
                        SoftItem softItem = allItems.get(position).getItem();
                        ObterelSoftwareDetailActivity.jumpToMe(activity, softItem, ObterelEntryScene.OBTEREL_RECOVER, position);
                    }
                } else {
                    // Outside mode 0, a row click flips the checkbox by hand and passes its state
                    // from before the flip, which is what toggleItem expects.
                    final boolean isChecked1 = holder.checkBox.isChecked();
                    holder.checkBox.setChecked(!isChecked1);
                    toggleItem(isChecked1, position);
                }
            }
        });

        // 点击checkbox
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox has already toggled itself when its click listener runs, so negating
                // the new state gives the state from before the click.
                boolean isChecked = !((CheckBox) view).isChecked();
                toggleItem(isChecked, position);
            }
        });
    }

    /**
     * Sets the size line to sizeBytes formatted by formatSizeDecimal, then two spaces, then
     * authorUrl run through DownloadCountFormatter. The install area is shown only in mode 0, and
     * its click requests storage permissions before starting the download.
     */
    public void bindItemPermission(final ItemViewHolder itemViewHolder, final int position) {
        if (CollectionUtils.isCollectionEmpty(allItems)) {
            FileLog.logInfo("MyBackUpAdapter", "handleBody isEmpty: ");
            return;
        }

        String sizeLength = FileSizeFormat.formatSizeDecimal(allItems.get(position).getItem().sizeBytes);
        String downloadCountTxt = DownloadCountFormatter.formatDownloadCount(allItems.get(position).getItem().authorUrl);
        itemViewHolder.sizeText.setText(sizeLength + "  " + downloadCountTxt);
        itemViewHolder.permissionLayout.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

        // 点击安装和恢复的按钮
        itemViewHolder.permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.OBTEREL_SUB_PAGE_USER_SINGLE);
                // The third permission entry depends on the API level: phone state below 29 and an
                // empty string otherwise. The rationale string is picked on the same condition,
                // and the three detail rationales line up one per permission entry.
                new PermissionRequest.PermissionRequestBuilder().with(activity)
                        .permissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Build.VERSION.SDK_INT < 29 ? Manifest.permission.READ_PHONE_STATE : ""
                        )
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.OBTEREL_SUB_PAGE_USER_SINGLE);
                                FileLog.logInfo("MyBackUpAdapter    PERMISSION", "onAllowed");
                                // The item at the captured index is read only once permission is
                                // granted, so it reflects allItems at that moment.
                                final SelectableItem selectableItem = allItems.get(position);
                                // A count is reported only for items still in the NORMAL state,
                                // before the download is requested.
                                if (selectableItem.getItem().downloadMode == DownloadStatus.NORMAL) {
                                    SoftUseUploadController.reportCount(34520, false);
                                }
                                installManager.downloadItem(selectableItem.getItem());
                            }

                            @Override
                            public void onDenied(List<String> list) {
                                ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_SUB_PAGE_USER_SINGLE, list);
                                FileLog.logInfo("MyBackUpAdapter    PERMISSION", "onDenied : " + list);
                                // The toast is posted through MainThread2, so it runs on the main
                                // thread whichever thread delivers the denial.
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                        .rationaleTips(Build.VERSION.SDK_INT < 29 ? R.string.str_obterel_download_permission_rationale :
                                R.string.str_game_download_permission_rationale_highter_without_imei
                        )
                        .permissionDetailRationale(new int[]{
                                R.string.str_default_permission_rationale,
                                R.string.str_default_permission_rationale,
                                R.string.str_default_permission_rationale
                        })
                        .build().request();
            }
        });
    }

    /**
     * For recovered rows. In mode 0 the open label is shown, and in every mode the size line is
     * replaced by the recovered text. A click on the label shows the same launch confirmation as a
     * row click in bindItemBase, with the dialog built on the main thread via MainThread2.
     */
    public void bindOpenButton(final ItemViewHolder itemViewHolder, final int position) {
        if (CollectionUtils.isCollectionEmpty(allItems)) {
            return;
        }
        itemViewHolder.openText.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        itemViewHolder.openText.setText(activity.getString(R.string.str_open));
        itemViewHolder.sizeText.setText((activity.getString(R.string.str_recovered_default)));
        itemViewHolder.openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder dlgBuilder = new DialogManager.DialogBuilder(activity, BackupAdapter.class);
                        dlgBuilder.setMessageRes(R.string.soft_download_reminder_title)
                                .setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, allItems.get(position).getItem().packageName))
                                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            String packageName = allItems.get(position).getItem().name;
                                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        dlgBuilder.setCancelable(true);
                        dlgBuilder.create(2).show();
                    }
                });
            }
        });
    }

    /**
     * isChecked is the state before the click. The item's flag is set to the opposite, and
     * updateSelection receives the same previous state. Example: an unchecked item passes false,
     * becomes checked, and is added to the sets.
     */
    private void toggleItem(boolean isChecked, int position) {
        allItems.get(position).setChecked(!isChecked);
        updateSelection(isChecked, allItems.get(position).getItem().packageName, allItems.get(position).getItem().uniqueKey);
    }

    /**
     * addToSelected carries the previous checked state, so false adds and true removes. Matching
     * compares packageName and uniqueKey against both targetId and targetKey, so one toggle can
     * match several items. After either branch, the summed bytes and a copy of selectedItems go to
     * the listener, and then the header rows are refreshed.
     */
    private void updateSelection(boolean addToSelected, String targetId, String targetKey) {
        // 之前未选中的，加入[选中]的列表；之前选中的，从[选中]的列表中删除
        if (!addToSelected) {
            Iterator<SelectableItem> iterator = allItems.iterator();
            while (iterator.hasNext()) {
                final SelectableItem item = iterator.next();
                if (item.getItem().packageName.equals(targetId) || item.getItem().packageName.equals(targetKey) || item.getItem().uniqueKey.equals(targetKey) || item.getItem().uniqueKey.equals(targetId)) {
                    // selectedItems skips an item whose name field is already present among the
                    // selected. The group sets are hash sets and drop duplicates only by equals.
                    if (!containPackageName(selectedItems, item.getItem().name)) {
                        selectedItems.add(item);
                    }
                    if (item.getItem().supported) {
                        selectedRecovered.add(item);
                    } else {
                        selectedUnrecovered.add(item);
                    }
                }
            }
        } else {
            removeItem(targetId, targetKey, selectedItems);
            removeItem(targetId, targetKey, selectedRecovered);
            removeItem(targetId, targetKey, selectedUnrecovered);
        }
        // Example: selected items of 10 and 25 bytes give a totalSize of 35.
        long totalSize = 0;
        for (SelectableItem item : selectedItems) {
            totalSize += item.getItem().sizeBytes;
        }
        List<SelectableItem> selectedList = new ArrayList<>(selectedItems);
        listener.onSelectionChanged(selectedList, totalSize);

        // With the unrecovered header shown, these are row 0 and the recovered header at row
        // unrecoveredItems.size() + 1. Refreshing them lets their select-all checkboxes follow the
        // new counts.
        notifyItemChanged(0);
        notifyItemChanged(unrecoveredItems.size() + 1);
    }

    /**
     * Compares by the name field rather than by equals, and returns false for an empty set.
     */
    private boolean containPackageName(Set<SelectableItem> selectedItems, String name) {
        Iterator<SelectableItem> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            final SelectableItem item = iterator.next();
            if (name.equals(item.getItem().name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every element whose packageName or uniqueKey equals either identifier. It removes
     * through the iterator, since removing from the set directly while iterating would throw
     * ConcurrentModificationException.
     */
    private void removeItem(String targetId, String targetKey, Set<SelectableItem> set) {
        Iterator<SelectableItem> iterator = set.iterator();
        while (iterator.hasNext()) {
            final SelectableItem item = iterator.next();
            if (item.getItem().packageName.equals(targetId) || item.getItem().packageName.equals(targetKey) || item.getItem().uniqueKey.equals(targetKey) || item.getItem().uniqueKey.equals(targetId)) {
                iterator.remove();
            }
        }
    }

    /**
     * Selecting a group replaces its set with a new copy of the group list and adds all of it to
     * selectedItems. Deselecting clears the group set and removes the group's items from
     * selectedItems. Either way, the summed sizeBytes and a copy of the selection go to the
     * listener.
     */
    private void selectGroup(boolean isRecovered, boolean isSelected) {
        if (isRecovered) {
            if (isSelected) {
                selectedRecovered = new HashSet<SelectableItem>(recoveredItems);
                selectedItems.addAll(selectedRecovered);
            } else {
                selectedRecovered.clear();
                selectedItems.removeAll(recoveredItems);
            }
        } else {
            if (isSelected) {
                selectedUnrecovered = new HashSet<SelectableItem>(unrecoveredItems);
                selectedItems.addAll(selectedUnrecovered);
            } else {
                selectedUnrecovered.clear();
                selectedItems.removeAll(unrecoveredItems);
            }
        }
        long totalSize = 0;
        for (SelectableItem item : selectedItems) {
            totalSize += item.getItem().sizeBytes;
        }
        List<SelectableItem> list = new ArrayList<SelectableItem>(selectedItems);
        listener.onSelectionChanged(list, totalSize);
    }


    /**
     * Counts every item, the optional unrecovered header and the recovered header, which is always
     * counted. Example: 3 unrecovered and 2 recovered items give 5 + 1 + 1 = 7 rows. In mode 2 the
     * recovered header still counts but bindRecoveredHeader hides it.
     */
    @Override
    public int getItemCount() {
        if (CollectionUtils.isCollectionEmpty(allItems)) {
            return 0;
        } else {
            return allItems.size() + headerCount + 1;
        }
    }

    /**
     * position is an allItems index, and a null element is skipped.
     */
    public void bindItemAt(ItemViewHolder holder, int position) {
        SelectableItem item = allItems.get(position);
        if (item != null) {
            bindButtonState(holder, item.getItem());
        }
    }

    /**
     * Copies downloadMode, downloadCount and publishTime from the update into every item whose
     * uniqueKey or packageName equals either identifier of the update. While a download runs,
     * bindButtonState shows the copied publishTime as the downloaded amount.
     */
    public void onItemStateChanged(SoftItem item) {
        FileLog.logInfo("MyBackUpAdapter", "notifyBtnState : " + item.name + item.downloadCount);
        for (int i = 0; i < allItems.size(); i++) {
            String thisKey = allItems.get(i).getItem().uniqueKey;
            String thisId = allItems.get(i).getItem().packageName;
            if (thisKey.equals(item.packageName) || thisKey.equals(item.uniqueKey) || thisId.equals(item.uniqueKey) || thisId.equals(item.packageName)) {
                allItems.get(i).getItem().downloadMode = item.downloadMode;
                allItems.get(i).getItem().downloadCount = item.downloadCount;
                allItems.get(i).getItem().publishTime = item.publishTime;
                // Row i + 1 is the item's row when the unrecovered header is shown. Payload 1
                // makes bindUnrecoveredItem redraw only the action button.
                notifyItemChanged(i + 1, 1);
            }
        }
    }

    /**
     * Removes every item with this name from allItems, keeps the last one removed, marks it
     * supported and appends it. Regrouping then moves it to the end of the recovered group.
     * Finally, SoftBackupManager is told to select the package by the same name.
     */
    public void markRecovered(String name) {
        Iterator<SelectableItem> unrecoveredIterator = allItems.iterator();
        // This default is used when no item carries the name.
        SelectableItem toDeal = new SelectableItem();
        while (unrecoveredIterator.hasNext()) {
            SelectableItem item = unrecoveredIterator.next();
            if (item.getItem().name.equals(name)) {
                unrecoveredIterator.remove();
                toDeal = item;
            }
        }
        toDeal.getItem().supported = true;
        allItems.add(toDeal);

        splitByRecovered();
        notifyDataSetChanged();

        SoftBackupManager.getInstance().selectPackage(name);
    }

    public void cancelDownloads() {
        if (installManager != null) {
            installManager.stop();
        }
    }

    /**
     * Hands the whole list to the controller in one call. This method itself requests no
     * permissions, unlike the per-item install area.
     */
    public void installItems(List<SelectableItem> selectedList) {
        installManager.downloadItems(selectedList);
    }


    /**
     * WIFI_WAITING and NORMAL fall through their empty blocks into PRE_DOWNLOADED, so all three
     * share one idle style. Its label is chosen in order: the Wi-Fi wait text, then a non-blank
     * buttonText, then the install text in the filled style when the controller reports the APK
     * downloaded, and otherwise the recover text.
     */
    public void bindButtonState(ItemViewHolder holder, final SoftItem item) {
        switch (item.downloadMode) {
            case WIFI_WAITING: {
            }
            case NORMAL: {
            }
            case PRE_DOWNLOADED: {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.actionButton.setTextColor(AppContext.context.getResources()
                        .getColor(R.color.model_recommend_text_color));
                holder.actionButton.setBackgroundResource(R.drawable.soft_backup_button_borderbg);

                if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
                    holder.actionButton.setText(R.string.obterel_smart_download_wait_wifi);
                } else if (!StringUtil.isBlank(item.buttonText)) {
                    holder.actionButton.setText(item.buttonText);
                } else if (installManager.isApkDownloaded(item)) {
                    holder.actionButton.setText(R.string.obterel_install);
                    holder.actionButton.setBackgroundResource(R.drawable.shape_soft_bakup_install);
                    // -1 as a color int is opaque white.
                    holder.actionButton.setTextColor(-1);
                } else {
                    holder.actionButton.setText(R.string.obterel_recover);
                }
                holder.progressLayout.setVisibility(View.GONE);
                break;
            }
            case WAITING: {
                holder.actionButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                // downloadCount is a percentage, scaled here to a fraction: 45 becomes 0.45.
                holder.progressText.setTextWhiteLenth((float) item.downloadCount / 100);
                holder.progressText.setText(AppContext.context.getString(R.string.str_waiting));

                break;
            }
            case START:
            case RUNNING: {
                holder.actionButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth((float) item.downloadCount / (float) 100);
                // Example: downloadCount 45 shows "45%" and sets the bar to 45. The size line
                // shows publishTime over sizeBytes, both run through formatSizeDecimal.
                holder.progressText.setText(item.downloadCount + "%");
                holder.progressBar.setProgress(item.downloadCount);
                String downloadSize = FileSizeFormat.formatSizeDecimal(item.publishTime);
                String totalSize = FileSizeFormat.formatSizeDecimal(item.sizeBytes);
                // 设置更新的详情
                holder.sizeText.setText(downloadSize + "/" + totalSize);
                break;
            }
            // Keeps the last progress on the bar and swaps the label for the continue text. The
            // size line is left as it was last set.
            case PAUSE: {
                holder.actionButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressText.setTextWhiteLenth((float) item.downloadCount / (float) 100);
                holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                holder.progressBar.setProgress(item.downloadCount);
                break;
            }

            case FINISH: {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.shape_soft_bakup_install);
                holder.actionButton.setText(R.string.obterel_install);
                holder.actionButton.setTextColor(-1);
                holder.progressLayout.setVisibility(View.GONE);

                break;
            }
            // FAIL uses a color resource as the background, with white text and the retry label.
            case FAIL: {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                holder.actionButton.setTextColor(-1);
                holder.actionButton.setText(R.string.obterel_retry);
                holder.progressLayout.setVisibility(View.GONE);

                break;
            }
            case INSTALLING: {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
                holder.actionButton.setText(R.string.obterel_installing);
                holder.progressLayout.setVisibility(View.GONE);

                break;
            }
            case INSTALL_FAIL: {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                holder.actionButton.setText(R.string.obterel_install);
                holder.progressLayout.setVisibility(View.GONE);

                break;
            }

            // Other states leave the row as it was last drawn.
            default: {
                break;
            }
        }
    }

    /**
     * Receives a copy of the selected items and their summed sizeBytes. After setMode to a mode
     * other than 2, or after removeItems, the list is empty and the size is 0.
     */
    interface SelectionListener {
        void onSelectionChanged(List<SelectableItem> selectedItems, long selectedSize);
    }

}
