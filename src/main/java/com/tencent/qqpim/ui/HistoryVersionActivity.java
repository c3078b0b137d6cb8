/*
 * Lists local backup versions and lets the user open or delete one. Once the views exist, the
 * backups are loaded into the adapter, and an empty tip shows when there are none. Taps and long
 * taps arrive through listeners handed to the adapter, and each reads the item's position from the
 * view id. A tap opens LocalSyncActivity for that backup; a long tap stores the position and asks
 * for confirmation before deleting.
 */
package com.tencent.qqpim.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import com.tencent.belnonor.sdk.apps.localprocessor.BackupTaskUtil;
import com.tencent.belnonor.ui.adapter.HistoryVersionAdapter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.List;

/**
 * 历史版本列表
 */
public class HistoryVersionActivity extends PimBaseActivity {
    private ListView listView = null;
    private HistoryVersionAdapter adapter = null;
    private List<BackupItem> versions = null;
    private final static int DIALOG_DELETE_CONFIRM = 0;
    /**
     * Position saved by the long-click listener and read later, when the delete dialog's OK button
     * is pressed.
     */
    private int selectedIndex;

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The view id is used as the list index, so it must lie within versions for
            // openVersionDetail.
            int position = v.getId();
            openVersionDetail(position);
        }
    };

    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        public boolean onLongClick(View v) {
            selectedIndex = v.getId();
            // showDialog builds the dialog through onCreateDialog once and reuses it, so the OK
            // handler reads selectedIndex at click time instead of capturing a value.
            showDialog(DIALOG_DELETE_CONFIRM);
            return true;
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_history_version);
        // 初始化标题栏
        initTitleBar();

        listView = (ListView) findViewById(R.id.listview_history_version);
        adapter = new HistoryVersionAdapter(this, itemClickListener, itemLongClickListener);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onUIInitFinished() {
        // A null result leaves versions null, so taps and deletes are ignored and the empty tip is
        // shown.
        versions = loadVersions();
        adapter.setVersions(versions);
        adapter.notifyDataSetChanged();
        updateEmptyTips();
    }

    @Override
    protected void initData() {
    }

    /** 初始化标题栏 */
    private final void initTitleBar() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.history_version_top_bar);
        topBar.setTitleText(R.string.str_local_history_version);
        topBar.setLeftImageView(true, new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        }, R.drawable.topbar_back_def);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DELETE_CONFIRM:
                Resources res = getResources();
                String title = res.getString(R.string.str_warmtip_title);
                String message = res.getString(R.string.str_local_history_sure_delete);
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                        HistoryVersionActivity.this,
                        HistoryVersionActivity.class);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButtonRes(R.string.str_OK,
                                new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteVersion();
                                    }
                                })
                        .setNegativeButtonRes(R.string.str_CANCEL,
                                new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });

                dialog = builder.create(2);
                break;
        }
        return dialog;
    }

    /** 打开指定版本的详情 */
    private void openVersionDetail(int position) {
        if (versions != null) {
            // get throws IndexOutOfBoundsException for an id outside the list. The backup travels
            // serialized, with LOCAL_SYNC_TYPE 1.
            BackupItem info = versions.get(position);
            Intent intent = new Intent();
            intent.setClass(this, LocalSyncActivity.class);
            Bundle data = new Bundle();
            data.putInt("LOCAL_SYNC_TYPE", 1);
            data.putSerializable("INTENT_EXTRA_LOCAL_SYNC_BACKUPRECORD", info);
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    /** 删除指定版本 */
    private void deleteVersion() {
        if (versions != null) {
            // Storage deletion is requested before the in-memory removal, and the range check
            // guards only the removal; e.g. selectedIndex 3 with two versions leaves the list
            // unchanged and just refreshes the view.
            BackupTaskUtil.deleteBackups(versions, selectedIndex);
            if (selectedIndex >= 0 && selectedIndex < versions.size()) {
                versions.remove(selectedIndex);
            }

            // Refreshing the adapter and re-checking the tip means deleting the last version shows
            // the empty tip.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                updateEmptyTips();
            }
        }
    }

    private void updateEmptyTips() {
        // A null list is treated like an empty one.
        if (versions == null || versions.size() == 0) {
            findViewById(R.id.local_histroy_none_version_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.local_histroy_none_version_tips).setVisibility(View.GONE);
        }
    }

    private List<BackupItem> loadVersions() {
        List<BackupItem> backups = BackupTaskUtil.listBackups();
        if (backups == null) {
            return null;
        }
        return backups;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Asks DialogManager to dismiss dialogs registered under this class, the key given to the
        // delete-confirm builder.
        DialogManager.dismissAll(HistoryVersionActivity.class);
    }
}
