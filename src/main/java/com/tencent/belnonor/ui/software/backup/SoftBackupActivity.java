/*
 * Shows the apps that can be backed up, lets the user pick some, and hands the picks to
 * SoftBackupingActivity. onCreate builds the views and the processor, then loadBackupList asks the
 * processor for the list on a background thread once a guid is ready. The processor's reply is
 * repacked into a what-1 message for ActivityHandler, which builds backupItems and gives them to
 * both the adapter and the search controller. backupItems is the shared state that the selection
 * helpers, the button label, the risk check and the index list sent to the next page all read.
 * Results from the backup page and from the login page come back through onActivityResult.
 */
package com.tencent.belnonor.ui.software.backup;

import app.postlogin.FinishOkTaskAc;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.pridano.RecoverVersionCheck;
import app.pridano.PridaNoItem;
import app.ui.util.UiTaskManager;
import app.util4.FileSizeFormat;
import app.AppContext;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import login.LoginHelper;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupProcessor;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 软件备份Activity
 */
public class SoftBackupActivity extends ListActivity {

    private static final String TAG = "SoftBackupActivity";

    /**
     * 传入备份页面的已选软件序号列表
     */
    public static final String INTENT_EXTRA_KEY_SOFT_BACKUP_ID_LIST = "SOFT_BACKUP_ID_LIST";

    /**
     * 备份成功的软件包名
     */
    public static final String INTENT_EXTRA_KEY_SOFT_BACKUP_SUCC_APP_NAME_LIST = "SOFT_BACKUP_SUCC_ID_LIST";

    /**
     * 列表结点
     */
    private ArrayList<SoftBackupItem> backupItems;

    /**
     * 软件备份处理器
     */
    private ISoftBackupProcessor processor = null;

    /**
     * 适配器
     */
    private SoftBackupAdapter adapter;

    /**
     * 结果进度框
     */
    private Dialog progressDialog;

    /**
     * 备份按钮
     */
    private Button backupButton = null;

    /**
     * Request code for the backup progress page; onActivityResult matches on it to mark returned
     * packages as backed up.
     */
    int REQUEST_BACKUP = 1;
    /**
     * Request code for the login started when the list request returns -2; a RESULT_OK reply
     * reloads the list.
     */
    int REQUEST_CLEAR = 2;

    /**
     * The top bar.
     */
    AndroidLTopbar topbar;
    private TextView selectAllTip;
    private View bottomBar;
    /**
     * Receives the list view and this activity's handler, and gets a fresh copy of backupItems
     * after every successful load.
     */
    private SoftBackupSearchController searchHelper;

    /**
     * 消息handler
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * 持有Activity弱引用的消息处理。
     */
    private static final class ActivityHandler extends Handler {


        /**
         * A weak reference, so a queued message does not keep a destroyed activity reachable; once
         * it is collected, handleMessage returns without doing anything.
         */
        private WeakReference<SoftBackupActivity> activityRef;

        ActivityHandler(SoftBackupActivity activity) {
            activityRef = new WeakReference<SoftBackupActivity>(activity);
        }


        @Override
        public void handleMessage(final Message msg) {
            final SoftBackupActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // loadBackupList repacks each reply so that what is 1, arg1 holds the processor's
            // original what, and arg2 holds the processor's original arg1 (the result code).
            switch (msg.what) {
                case 1:
                    // Every reply closes the wait dialog and may show the one-time traffic tip,
                    // even when it is an error.
                    activity.dismissProgressDialog();

                    // 显示流量提示
                    activity.showTrafficTip();

                    switch (msg.arg1) {
                        case 8193:
                            // A zero result code means msg.obj holds the app list; it replaces
                            // backupItems and is pushed to both the adapter and the search
                            // controller so they stay in step.
                            if (msg.arg2 == 0) {
                                activity.backupItems = activity.buildItems((List<PridaNoItem>) msg.obj);
                                activity.adapter.setItems(activity.backupItems);
                                activity.adapter.notifyDataSetChanged();
                                activity.searchHelper.setSourceItems(activity.backupItems);

                                // When every app is already backed up, the bottom bar with
                                // select-all and the backup button is hidden, since there is
                                // nothing left to select.
                                if (activity.adapter.allBackuped()) {
                                    activity.bottomBar.setVisibility(View.GONE);
                                } else {
                                    activity.bottomBar.setVisibility(View.VISIBLE);
                                }
                                activity.updateBackupButton();

                            } else if (msg.arg2 == -2) {
                                UiTaskManager.setTask(1);
                                LoginHelper.getInstance().login(activity, activity.REQUEST_CLEAR, new FinishOkTaskAc());
                            } else {
                                // Any other code is shown to the user as a raw number, for example
                                // "错误码-1".
                                ToastUtil.showToast("错误码" + msg.arg2, Toast.LENGTH_SHORT);
                            }
                            break;
                        case 8194:
                            ToastUtil.showToastByResId(R.string.soft_loginkey_expired, Toast.LENGTH_LONG);
                            break;
                        default:
                            break;
                    }
                    break;

                // This case closes the search bar only if it is showing, so a stray message does
                // nothing. The handler is also given to the search controller.
                case 8197:
                    if (activity.topbar.isSearchBarShown()) {
                        activity.restoreTopbar();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id_ = v.getId();
            if (id_ == R.id.left_edge_image_relative) {// 顶部 左返回按钮

                // While search is open, back only closes the search bar; it finishes the page only
                // when search is closed.
                if (topbar.isSearchBarShown()) {
                    restoreTopbar();
                } else {
                    finish();
                }

            } else if (id_ == R.id.right_edge_image_relative) {// 顶部 右边搜索按钮

                openSearch();

            } else if (id_ == R.id.soft_btn_backup) {// 备份按钮
                startBackup();

            } else if (id_ == R.id.realtivelayout_select_all) {// 全选
                SoftUseUploadController.reportCount(30366, false);
                toggleSelectAll();
            }
        }

        /**
         * 展示搜索框。
         */
        private void openSearch() {

            // Hides the title and both right icons so the search input can take over the top bar.
            topbar.setTitleVisible(false);
            topbar.setNearRightImageViewVisible(false);
            topbar.setRightImageViewVisible(false);
            topbar.setSearchBarVisible(true);
            topbar.findViewById(R.id.topbar_search_input).requestFocus();

            // The bottom bar is hidden during search; restoreTopbar brings it back unless every
            // app is already backed up.
            bottomBar.setVisibility(View.GONE);
            KeyboardUtil.showSoftInput(SoftBackupActivity.this, getWindow());
        }
    };

    /**
     * Restore the top bar and cancel the search.
     */
    private void restoreTopbar() {

        topbar.setRightImageViewVisible(true);
        topbar.setSearchBarVisible(false);
        topbar.setTitleVisible(true);
        KeyboardUtil.hideSoftInput(this);

        // The bar stays hidden when nothing is left to back up, which matches the rule used after
        // a list load.
        if (!adapter.allBackuped()) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 全选和取消全选
     */
    private void toggleSelectAll() {
        // With no items there is nothing to toggle, and the icon and button stay as they are.
        if (adapter.hasItems() == false) {
            return;
        }

        // If every selectable item is already selected, this deselects them all; otherwise it
        // selects them all. Items already backed up are never changed by either branch.
        if (isSelectAll()) {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
            adapter.selectAllSelectable(false);
        } else {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
            adapter.selectAllSelectable(true);
        }

        updateBackupButton();
    }

    /**
     * 执行备份。
     */
    private void startBackup() {
        SoftUseUploadController.reportCount(30262, false);

        // A selection with a risky item first shows a warning, and its positive button still goes
        // on to the backup page. With no risky item, the page opens at once.
        if (hasRiskySelection()) {
            showRiskDialog();
        }
        else {
            openBackupingPage();
        }
    }

    /**
     * 跳转到备份进度页面。
     */
    private void openBackupingPage() {

        Intent intent1 = new Intent(SoftBackupActivity.this, SoftBackupingActivity.class);
        // Sends the positions of the selected items in backupItems, not package names, so the next
        // page relies on the same list order.
        intent1.putIntegerArrayListExtra(INTENT_EXTRA_KEY_SOFT_BACKUP_ID_LIST, getSelectedIndexes());
        startActivityForResult(intent1, REQUEST_BACKUP);
        // This page closes as soon as the progress page is launched.
        finish();

    }

    /**
     * 当startActivityForResult得到的回调会执行到这里
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BACKUP && resultCode == Activity.RESULT_OK) {
            // Holds the package names that were backed up successfully; each one updates only the
            // first list item with that package name.
            ArrayList<String> backuped = data.getStringArrayListExtra(INTENT_EXTRA_KEY_SOFT_BACKUP_SUCC_APP_NAME_LIST);

            if (backuped != null) {
                for (String touid : backuped) {
                    for (SoftBackupItem t : backupItems) {
                        if (t.packageName.equals(touid)) {
                            // Marking an item as backed up also clears its selection, so it no
                            // longer counts in getSelectNum or isSelectAtLeastOne.
                            t.state = BackupState.BACKUPED;
                            t.selected = false;
                            break;
                        }
                    }
                }
            }

            // Once nothing is left to back up, select-all and the button are disabled. The
            // updateBackupButton call below then sets the plain label.
            if (adapter.allBackuped()) {
                findViewById(R.id.realtivelayout_select_all).setEnabled(false);
                backupButton.setEnabled(false);
            }

            updateBackupButton();

            adapter.notifyDataSetChanged();

        } else if (requestCode == REQUEST_CLEAR) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful login reloads the list. The current UI task is removed on
                // every result, so a cancelled login does not leave it in place.
                loadBackupList();
            }
            FileLog.logError(TAG, "clear removeTask 这里");
            UiTaskManager.removeCurrentTask();
        }


    }

    private ArrayList<Integer> getSelectedIndexes() {
        if (backupItems == null) {
            // Before any list has loaded this returns null rather than an empty list.
            return null;
        }

        ArrayList<Integer> indexes = new ArrayList<Integer>();

        int size = backupItems.size();
        // Each index is a position in backupItems. For example, if items 0 and 2 of three are
        // selected, the result is [0, 2].
        for (int i = 0; i < size; i++) {
            if (backupItems.get(i).selected) {
                indexes.add(i);
            }
        }

        return indexes;
    }

    private boolean hasRiskySelection() {
        if (backupItems == null) {
            return false;
        }

        for (SoftBackupItem item : backupItems) {
            // An item counts as risky only when it is selected and
            // RecoverVersionCheck.isNewerProtocol accepts its size value. One such item is enough
            // to return true.
            if (item.selected && RecoverVersionCheck.isNewerProtocol(item.size)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLog.logInfo(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.soft_backup);

        backupButton = (Button) findViewById(R.id.soft_btn_backup);

        bottomBar = findViewById(R.id.soft_backup_bottom);
        selectAllTip = (TextView) findViewById(R.id.textview_all_select_tip);
        findViewById(R.id.realtivelayout_select_all).setOnClickListener(clickListener);
        findViewById(R.id.soft_btn_backup).setOnClickListener(clickListener);

        initTopbar();

        // backupItems is still null here; the adapter only gets items when the handler receives a
        // successful load.
        adapter = new SoftBackupAdapter(this, backupItems);
        setListAdapter(adapter);

        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        searchHelper = new SoftBackupSearchController(topbar.findViewById(R.id.topbar_search_relative),
               getListView(), handler);
        // The processor must exist before loadBackupList, because the background callback calls
        // it.
        processor = SoftProcessorFactory.getSoftBackupProcessor(SoftBackupActivity.this, null);

        loadBackupList();
    }

    /**
     * 初始化top bar。
     */
    private void initTopbar() {

        topbar = (AndroidLTopbar) findViewById(R.id.software_backup_top_bar);
        topbar.setTitleText(R.string.str_soft_backu_title);
        topbar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
        topbar.setRightEdgeImageView(true, clickListener, R.drawable.pimui_topbar_search_def);
    }

    /**
     * 根据设置决定是否显示流量提示对话框，仅首次显示。
     */
    private void showTrafficTip() {

        // "S_T_T" defaults to true and is set to false before the dialog is shown, so the tip
        // appears only once per install, even if the dialog is never confirmed.
        if (SharedPrefsSettings.getInstance().getBoolean("S_T_T", true)) {

            SharedPrefsSettings.getInstance().putBoolean("S_T_T", false);

            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SoftBackupActivity.class);
            builder.setSecondaryMessageRes(R.string.str_soft_traffic)
                    .setMessageRes(R.string.str_warmtip_title)
                    .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create(1).show();
        }
    }

    /**
     * 加载备份列表
     */
    private void loadBackupList() {

        // With no network, no request is made; the error dialog's OK button closes the page.
        if (NetworkChecker.isNetworkAvailable(AppContext.context) == false) {
            showNetworkError();
            return;

        }

        this.showProgressDialog(this.getString(R.string.dialog_please_wait));

        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {

                // The guid is fetched asynchronously, and the processor call runs in its callback.
                // The result only reaches the UI through handler.sendMessage.
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                    @Override
                    public void onGuid(String guid) {
                        Message msg = processor.softwareBackupCheck(guid);
                        // The order matters: arg1 is copied to arg2 before arg1 is overwritten
                        // with what, and what is overwritten last. This is the layout
                        // ActivityHandler expects.
                        msg.arg2 = msg.arg1;
                        msg.arg1 = msg.what;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
            }
        });

    }

    /**
     * 显示读取进度对话框
     * 
     * @param text 对话框内容
     */
    private void showProgressDialog(String text) {
        // Skipped while the activity is finishing, and progressDialog then keeps its old value.
        // The dialog can be cancelled by the user.
        if (isFinishing() == false) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SoftBackupActivity.this, this.getClass());
            builder.setSecondaryMessage(text).setCancelable(true);
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private ArrayList<SoftBackupItem> buildItems(List<PridaNoItem> items) {
        if (items == null) {
            // A null list gives null, and the handler then stores it in backupItems; null entries
            // inside a list are skipped.
            return null;
        }

        ArrayList<SoftBackupItem> arr = new ArrayList<SoftBackupItem>();

        for (PridaNoItem item : items) {
            if (item == null) {
                continue;
            }
            SoftBackupItem it = new SoftBackupItem();

            it.name = item.appInfo.getAppName();
            it.packageName = item.appInfo.getPackageName();
            // versionName takes the app's signature value. onListItemClick uses it together with
            // packageName to find an item in the full list.
            it.versionName = item.appInfo.getSignature();
            it.summary = FileSizeFormat.formatSizeDecimal(item.appInfo.getSize());
            // The backup state comes from the item's offset field; see toBackupState for how each
            // value maps.
            it.state = toBackupState(item.offset);

            // size is the value that hasRiskySelection passes to RecoverVersionCheck, while
            // sizeBytes keeps the raw byte count.
            it.size = item.size;
            it.sizeBytes = item.appInfo.getSize();

            arr.add(it);
        }

        return arr;
    }

    private BackupState toBackupState(int backupState) {

        // 1 maps to BACKUPED, 2 to BACKUP_CLOUD and 3 to BACKUP_APK. Any other value, such as 0,
        // falls back to BACKUPED, so that app cannot be selected for backup.
        BackupState rval = BackupState.BACKUPED;
        switch (backupState) {
            case 1:
                rval = BackupState.BACKUPED;
                break;
            case 2:
                rval = BackupState.BACKUP_CLOUD;
                break;
            case 3:
                rval = BackupState.BACKUP_APK;
                break;
            default:
                break;
        }
        return rval;

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final SoftBackupItem clickedItem = (SoftBackupItem) l.getItemAtPosition(position);
        adapter.toggleRow(l, v, position, id);

        // When a row is tapped during search, the row is still toggled, and then the search closes
        // and the full list scrolls to that item.
        if (topbar.isSearchBarShown()) {
            final SoftBackupItem selected = (SoftBackupItem)getListView().getItemAtPosition(position);
            if (selected != null) {
                int positionInSource = 0;

                // Finds the item by package name and version together. If nothing matches,
                // positionInSource ends equal to the list size.
                for (SoftBackupItem item : backupItems) {
                    if (item.packageName.equals(selected.packageName) && item.versionName.equals(selected.versionName)) {
                        break;
                    }

                    ++positionInSource;
                }

                restoreTopbar();
                searchHelper.clearSearch();

                final int location = positionInSource;
                // The scroll is posted so it runs after clearSearch has given the list back its
                // full contents.
                SoftBackupActivity.this.getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        SoftBackupActivity.this.getListView().setSelection(location);
                    }
                });
            } else {
                restoreTopbar();
                searchHelper.clearSearch();
            }
        }

        // Tapping an already backed-up item returns before the select-all icon and the button are
        // updated.
        if (clickedItem != null && clickedItem.state == BackupState.BACKUPED) {
            return;
        }

        // The select-all icon is kept in step with the selection after each tap that can change
        // it.
        if (isSelectAll()) {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
        } else {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        }
        updateBackupButton();
    }

    private void updateBackupButton() {
        if (isSelectAtLeastOne()) {
            // Shows the count of items to back up, for example "备份(3)" when three are selected.
            backupButton.setText(getString(R.string.str_backup) + "(" + getSelectNum() + ")");
            backupButton.setEnabled(true);
        } else {
            backupButton.setText(getString(R.string.str_backup));
            backupButton.setEnabled(false);
        }
    }

    public boolean isSelectAll() {

        // An empty or unloaded list counts as not all selected, so select-all starts in the
        // deselected state.
        if (backupItems == null || backupItems.size() == 0) {
            return false;
        }

        for (SoftBackupItem item : backupItems) {
            // Only items in the BACKUP_APK or BACKUP_CLOUD state count; a backed-up item never
            // stops "all selected" from being true.
            if ((item.state == BackupState.BACKUP_APK || item.state == BackupState.BACKUP_CLOUD)
                    && item.selected == false) {
                return false;
            }
        }
        return true;
    }

    public boolean isSelectAtLeastOne() {

        if (backupItems == null) {
            return false;
        }

        for (SoftBackupItem item : backupItems) {
            if (item.selected && item.state != BackupState.BACKUPED) {
                return true;
            }
        }
        return false;
    }

    public int getSelectNum() {
        int rval = 0;
        if (backupItems == null) {
            return 0;
        }
        // Counts selected items that are not yet backed up. For example, three selected items, one
        // of them BACKUPED, give 2.
        for (SoftBackupItem item : backupItems) {
            if (item.selected && item.state != BackupState.BACKUPED) {
                rval++;
            }
        }
        return rval;
    }

    private void showNetworkError() {

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SoftBackupActivity.this, SoftBackupActivity.class);
        builder.setMessageRes(R.string.str_login_error_network_fail)
                .setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Leaves the page, because without a network the list cannot load.
                        finish();
                    }
                });
        builder.create(1).show();
    }

    private void showRiskDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SoftBackupActivity.this, SoftBackupActivity.class);
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessageRes(R.string.str_soft_risk_dialog_msg)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_soft_backuping_cancel_no, new DialogInterface.OnClickListener() {

                    // This button goes on with the backup despite the risk warning.
                    public void onClick(DialogInterface dialog, int which) {
                        openBackupingPage();
                    }
                })
                .setNegativeButtonRes(R.string.str_soft_risk_dialog_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create(2).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes every dialog created under this activity class, so none outlive the page.
        DialogManager.dismissAll(SoftBackupActivity.class);
    }
}
