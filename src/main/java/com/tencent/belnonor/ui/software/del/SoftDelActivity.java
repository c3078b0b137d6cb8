/*
 * Lists software records from the server and lets the user pick some and delete them. onCreate
 * shows a wait dialog and calls loadData, which runs getRecoverCount on a background thread and
 * posts message 1. On code 8193 the handler calls loadItems and binds the rows to the adapter and
 * the searcher. deleteSelected removes the chosen rows at once, deletes them on the server off the
 * UI thread and posts message 2. A result of 0 reloads the list and moves the request's package
 * names into deletedPackages, which finishWithResult hands back when the screen closes. The items
 * list is one shared object, read and changed by both this activity and its adapter.
 */
package com.tencent.belnonor.ui.software.del;

import BELNONOR.RecoverSoftInfo;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.wscl.wslib.platform.KeyboardUtil;

import account.AccountApiProvider;
import executor.BackgroundExecutor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.obterel.loader.RecoverDataManager;
import app.pridano.SoftDeleteFacade;
import app.pridano.PridaNoManager;
import app.pridano.SoftwareUtils;
import app.util4.FileSizeFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoftDelActivity extends ListActivity {
    /**
     * Supplies the recover count, the recover list and the soft-info lookups. It is read from
     * background tasks, so onCreate must assign it before calling loadData.
     */
    private PridaNoManager processor = null;

    private AndroidLTopbar topBar;

    private Button deleteButton;

    private TextView selectAllTip;

    /**
     * This is the same list instance the adapter was built with. Clearing it or removing from it
     * changes the adapter's rows once the adapter is notified. loadItems refills it in place.
     */
    private ArrayList<SoftDelItem> items;

    private SoftDelAdapter adapter;

    /**
     * Package names from every delete that returned 0 during this visit. They build up across
     * repeated deletes.
     */
    private ArrayList<String> deletedPackages = new ArrayList<String>();

    /**
     * Package names of the delete request whose result is being handled. They are collected on a
     * background thread, passed with the result message, and moved into deletedPackages only when
     * the handler receives result 0.
     */
    private ArrayList<String> pendingDeletePackages = new ArrayList<String>();

    /**
     * Records whether every row was selected at the last toggle or click. onDeleteResult uses it
     * to skip the success toast.
     */
    private boolean allSelected = false;

    /**
     * Read from the "COME_FROM_OBTEREL" extra. Only when it is true does finishWithResult set a
     * result intent.
     */
    private boolean comeFromObteRel;

    /**
     * Created while the activity is constructed on the main thread. Messages posted from
     * background tasks are therefore handled on the UI thread.
     */
    private final Handler handler = new MessageHandler(this);

    private Dialog waitDialog;

    /**
     * Receives the loaded rows through bindItems and is given the same handler.
     */
    private SoftDelSearcher searchBarController;

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.realtivelayout_select_all) {
                SoftUseUploadController.reportCount(30366, false);
                toggleSelectAll();
            } else if (id == R.id.soft_del_btn) {
                // This dialog is closed in the delete callback after the server answers, not when
                // deleteSelected returns.
                showWaitDialog(getString(R.string.dialog_please_wait));
                SoftUseUploadController.reportCount(30270, false);
                deleteSelected();
            } else if (id == R.id.right_edge_image_relative) {
                enterSearchMode();
            } else if (id == R.id.left_edge_image_relative) {
                // The back arrow first leaves search mode. Only a press with the search bar hidden
                // closes the screen.
                if (topBar.isSearchBarShown()) {
                    restoreTopBar();
                    if (searchBarController != null) {
                        searchBarController.clearSearch();
                    }
                } else {
                    // The result is set before finish() so the caller receives it.
                    finishWithResult();
                    finish();
                }
            }
        }

        // Hides the title, both right icons and the bottom delete bar, then focuses the input and
        // opens the keyboard. restoreTopBar undoes this.
        private void enterSearchMode() {
            topBar.setTitleVisible(false);
            topBar.setSearchBarVisible(true);
            topBar.setNearRightImageViewVisible(false);
            topBar.setRightImageViewVisible(false);
            topBar.findViewById(R.id.topbar_search_input).requestFocus();
            KeyboardUtil.showSoftInput(SoftDelActivity.this, getWindow());
            findViewById(R.id.soft_del_bottom).setVisibility(View.GONE);
        }

        private void toggleSelectAll() {
            if (null == items || items.isEmpty()) {
                return;
            }

            if (!adapter.hasItems()) {
                return;
            }

            // Decides from the items' current flags, not from the allSelected field, so selections
            // made one row at a time are taken into account.
            if (isAllSelected()) {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.discard_select, 0);
                adapter.selectAll(false);
                allSelected = false;
            } else {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.select_icon_whlie, 0);
                adapter.selectAll(true);
                allSelected = true;
            }
            refreshDeleteButton();
        }
    };

    /**
     * Hands the deleted package names to RecoverDataManager. When comeFromObteRel is set, it also
     * returns them under "DEL_PACKAGE_NAME_LIST" with RESULT_OK.
     */
    private void finishWithResult() {

        if (deletedPackages != null && deletedPackages.size() > 0) {
            RecoverDataManager.getInstance().removeInstalledApps(deletedPackages);
        }

        RecoverDataManager.getInstance().removeInstalledApps(deletedPackages);

        if (comeFromObteRel) {
            Intent it = new Intent();
            it.putStringArrayListExtra("DEL_PACKAGE_NAME_LIST", deletedPackages);
            setResult(RESULT_OK, it);
        }
    }

    private void restoreTopBar() {
        topBar.setRightImageViewVisible(true);
        topBar.setSearchBarVisible(false);
        topBar.setTitleVisible(true);
        KeyboardUtil.hideSoftInput(SoftDelActivity.this);
        // The bottom bar comes back only when the adapter has rows to delete.
        if (adapter.hasItems()) {
            findViewById(R.id.soft_del_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.soft_del_bottom).setVisibility(View.GONE);
        }
    }

    /**
     * Example: with 3 rows selected, the button is enabled and reads the delete label followed by
     * "(3)". With 0 it is disabled and shows the plain label.
     */
    private void refreshDeleteButton() {
        int selectedCount = countSelected();
        if (selectedCount > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.soft_del_btn_del) + "(" + selectedCount + ")");
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setText(getString(R.string.soft_del_btn_del));
        }
    }

    private void refreshRightEdge() {
        // It is called from handler messages that can arrive after the activity has started
        // finishing, so it checks topBar and isFinishing first.
        if (null != topBar && !isFinishing()) {
            topBar.setRightEdgeImageView(false, clickListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.soft_del);
        findViewById(R.id.soft_del_btn).setOnClickListener(clickListener);
        selectAllTip = (TextView) findViewById(R.id.textview_all_select_tip);
        findViewById(R.id.realtivelayout_select_all).setOnClickListener(clickListener);

        topBar = (AndroidLTopbar) findViewById(R.id.soft_del_top_bar);
        topBar.setTitleText(R.string.str_other_data_del_soft);
        topBar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
        topBar.setRightEdgeImageView(true, clickListener, R.drawable.pimui_topbar_search_def);
        // This hides the search icon that the call above set. onListLoaded shows it again only
        // when rows exist.
        topBar.setRightEdgeImageView(false, clickListener);

        deleteButton = (Button) findViewById(R.id.soft_del_btn);

        searchBarController = new SoftDelSearcher(
                topBar.findViewById(R.id.topbar_search_relative), getListView(), handler);

        processor = SoftProcessorFactory.getPridaNoQueueProcessor();
        items = new ArrayList<SoftDelItem>();
        adapter = new SoftDelAdapter(this, items);
        setListAdapter(adapter);

        comeFromObteRel = getIntent().getBooleanExtra("COME_FROM_OBTEREL", false);

        // The handler dismisses this dialog when message 1 arrives, whatever the result code.
        showWaitDialog(getString(R.string.dialog_please_wait));

        loadData();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 清除等待框
        DialogManager.dismissAll(SoftDelActivity.class);

        // This empties the items list itself, because the adapter shares it.
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * A static nested class holding only a weak reference, so queued messages do not keep a
     * destroyed activity reachable. Messages that arrive after the activity is collected are
     * dropped.
     */
    private static final class MessageHandler extends Handler {

        private WeakReference<SoftDelActivity> activityRef;

        MessageHandler(SoftDelActivity activity) {
            this.activityRef = new WeakReference<SoftDelActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SoftDelActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // arg1 is the code from getRecoverCount. Only 8193 loads the list. Any other
                    // code hides the search icon and shows the login-key-expired toast.
                    if (msg.arg1 == 8193) {
                        onListLoaded(activity);
                    } else {
                        activity.refreshRightEdge();
                        ToastUtil.showToastByResId(R.string.soft_loginkey_expired, 1);
                    }
                    activity.dismissWaitDialog();
                    break;
                case 2:
                    // The selected rows were already removed in deleteSelected, so the button goes
                    // back to its plain, disabled state before the result is read.
                    activity.deleteButton.setEnabled(false);
                    activity.deleteButton.setText(activity.getString(R.string.soft_del_btn_del));
                    int result = msg.arg1;
                    // obj carries the package names that the background task resolved for this
                    // delete request.
                    activity.pendingDeletePackages = (ArrayList<String>) msg.obj;
                    onDeleteResult(activity, result);

                    break;
                case 8197:
                    // The same handler is also given to the search controller.
                    activity.restoreTopBar();
                    break;
                default:
                    break;
            }
        }

        private void onListLoaded(SoftDelActivity activity) {
            // If getRecoverList returns null, items keeps its previous content.
            activity.loadItems();

            // 有项目可以显示，右上角加搜索框，否则，去掉右上角。
            if (null == activity.items || activity.items.size() == 0) {
                activity.refreshRightEdge();
                activity.findViewById(R.id.soft_del_bottom).setVisibility(View.GONE);
            } else {
                activity.topBar.setRightEdgeImageView(true, activity.clickListener);
            }
            // onCreate already sets an adapter, so normally the else branch runs and hands the
            // refreshed list to it.
            if (activity.adapter == null) {
                activity.adapter = new SoftDelAdapter(activity, activity.items);
                activity.setListAdapter(activity.adapter);
                activity.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            } else {
                activity.adapter.setItems(activity.items);
                activity.adapter.notifyDataSetChanged();
            }
            // 搜索列表更新
            activity.searchBarController.bindItems(activity.items);
        }

        /**
         * Only result 0 reloads the list and commits the pending package names. -1 and -2 only
         * show a toast (and -1 reports a count), and other codes are ignored.
         */
        private void onDeleteResult(SoftDelActivity activity, int result) {

            switch (result) {
                case 0:// 删除成功
                    // 全选时不显示成功提示
                    if (!activity.allSelected) {
                        ToastUtil.showToastByResId(R.string.soft_del_success, 0);
                    }
                    // The reload runs in the background. Its message 1 later repopulates items.
                    activity.loadData();
                    activity.deletedPackages.addAll(activity.pendingDeletePackages);
                    activity.pendingDeletePackages.clear();

                    SoftUseUploadController.reportCount(30269, false);

                    break;
                case -1:// 删除失败
                    ToastUtil.showToastByResId(R.string.soft_del_fail, 0);

                    SoftUseUploadController.reportCount(30268, false);

                    break;
                case -2:// 云端LOGIN KEY 校验失败
                    ToastUtil.showToastByResId(R.string.soft_loginkey_expired, 0);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing once the activity is finishing. The dialog is tagged with this activity's
     * class, the same key onDestroy passes to DialogManager.dismissAll. waitDialog keeps only the
     * latest dialog.
     */
    private void showWaitDialog(String text) {
        if (isFinishing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SoftDelActivity.this,
                SoftDelActivity.class);
        builder.setSecondaryMessage(text).setCancelable(true);
        waitDialog = builder.create(3);
        waitDialog.show();
    }

    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Only the count call runs off the UI thread. loadItems then fetches the list itself when the
     * handler receives message 1.
     */
    private void loadData() {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                int resultCode = processor.getRecoverCount();

                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = resultCode;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The shown rows are updated before the server is asked. Selected indices are captured for the
     * background task, and the account id, device id and login key are read here on the calling
     * thread.
     */
    private void deleteSelected() {

        final SoftDeleteFacade deleteFacade = new SoftDeleteFacade();
        final String userId = AccountApiProvider.getAccount().getAccount();
        final ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        Queue<SoftDelItem> queue = new LinkedBlockingQueue<SoftDelItem>();
        // Gathers the selected rows' server indices and the rows themselves in list order.
        for (SoftDelItem item : items) {
            if (!item.selected) {
                continue;
            }
            selectedIds.add(item.index);
            queue.offer(item);
        }

        // 统计需在移除选中项之前进行
        reportDeleteStats();

        // Drops the selected rows from the shared list so the screen updates at once. A result of
        // 0 later reloads the whole list.
        while (!queue.isEmpty()) {
            SoftDelItem item = queue.poll();
            items.remove(item);
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        final String deviceId = PlatformInfo.getDeviceId();
        final String userKey = AccountApiProvider.getAccount().getLoginKey();
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {

                // Resolves the indices into soft info only to collect package names for the result
                // message. A null or empty lookup leaves packages empty.
                ArrayList<RecoverSoftInfo> recoverInfos = processor.getSoftInfoList(selectedIds);
                final ArrayList<String> packages = new ArrayList<String>();
                if (recoverInfos != null && recoverInfos.size() > 0) {
                    for (RecoverSoftInfo info : recoverInfos) {
                        packages.add(info.packageName);
                    }
                }

                // The delete call is made only inside the callback, once the GUID is available.
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                    @Override
                    public void onGuid(String g) {
                        // The same indices are looked up again to build the delete request.
                        int resultCode = deleteFacade.deleteSoftware(userId,
                                processor.getSoftInfoList(selectedIds), deviceId, userKey, g);
                        // Closes the dialog that the click handler opened, before the result is
                        // posted.
                        dismissWaitDialog();

                        Message msg = handler.obtainMessage();
                        // Message 2 carries the result code in arg1 and the package names in obj.
                        // MessageHandler routes it to onDeleteResult.
                        msg.what = 2;
                        msg.arg1 = resultCode;
                        msg.obj = packages;
                        handler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Counts only selected rows, so it must run before they are removed. Example: 2 selected
     * installed rows and 1 selected row that is not installed report 2 under event 30266 and 1
     * under event 30267.
     */
    private void reportDeleteStats() {
        int installedAppCount = 0;
        int preInstallAppCount = 0;
        for (SoftDelItem item : items) {
            if (!item.selected) {
                continue;
            }
            if (item.installed) {
                installedAppCount++;
            } else {
                preInstallAppCount++;
            }
        }

        SoftUseUploadController.reportIntTriple(30266, 1, installedAppCount);
        SoftUseUploadController.reportIntTriple(30267, 1, preInstallAppCount);
    }

    /**
     * Runs on the UI thread from the handler. It stops early when there is no processor or no
     * list, leaving items as it was.
     */
    private void loadItems() {

        if (processor == null) {
            return;
        }
        ArrayList<SoftwareRecoverInfo> infos = processor.getRecoverList(false);
        if (infos == null) {
            return;
        }
        // Refilling the existing list keeps the adapter's reference to it valid.
        if (items == null) {
            items = new ArrayList<SoftDelItem>(infos.size());
        } else {
            items.clear();
        }
        LocalAppScanner appScanner = new LocalAppScanner(this);
        for (SoftwareRecoverInfo info : infos) {
            SoftDelItem item = new SoftDelItem();
            item.name = info.name;
            // The size is divided by 1024 before formatting. Example: 2097152 becomes 2048.
            item.sizeText = FileSizeFormat.formatSizeMinimal(info.software_size / 1024L);
            item.version = info.software_version;
            item.downloadUrl = info.software_url;
            item.iconUrl = info.software_icon;
            // The icon comes from the locally scanned app matching software_name and versioncode.
            // When it is null, the adapter falls back to iconUrl.
            item.icon = SoftwareUtils.getSoftIcon(SoftDelActivity.this,
                    appScanner, info.software_name, info.versioncode);
            // This index is what deleteSelected later passes to getSoftInfoList.
            item.index = info.indexInRespRecoverList;
            item.installed = SoftwareUtils.isInstalled(appScanner, info.software_name);
            items.add(item);
        }
        if (items.isEmpty()) {
            findViewById(R.id.soft_del_no_app_tv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.soft_del_bottom).setVisibility(View.VISIBLE);
        }
        // The comparator puts installed rows first. Collections.sort is stable, so rows otherwise
        // keep their server order.
        Collections.sort(items, new SoftDelItem());
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Flips the checkbox and the selected flag of the item at this position in the adapter's
        // current list, which may be the search results.
        adapter.toggleItem(l, v, position, id);

        // In search mode, a click on a position with no item leaves search and clears it.
        if (topBar.isSearchBarShown()) {
            SoftDelItem delItem = (SoftDelItem) getListView().getItemAtPosition(position);

            if (delItem != null) {
                for (Iterator<SoftDelItem> iterator = items.iterator(); iterator.hasNext();) {
                    SoftDelItem item = iterator.next();
                    if (item.name.equals(delItem.name) && item.version.equals(delItem.version)) {
                        break;
                    }
                }
            } else {
                // 没有数据，复原搜索界面
                restoreTopBar();
                searchBarController.clearSearch();
            }
        }

        // Recomputes the select-all icon and allSelected from items after every click.
        if (isAllSelected()) {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.select_icon_whlie, 0);
            allSelected = true;
        } else {
            allSelected = false;
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.discard_select, 0);
        }
        refreshDeleteButton();
    }

    private int countSelected() {
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (SoftDelItem item : items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * An empty list counts as not all selected.
     */
    private boolean isAllSelected() {
        if (items == null || items.size() == 0) {
            return false;
        }
        for (SoftDelItem item : items) {
            if (!item.selected) {
                return false;
            }
        }
        return true;
    }
}
