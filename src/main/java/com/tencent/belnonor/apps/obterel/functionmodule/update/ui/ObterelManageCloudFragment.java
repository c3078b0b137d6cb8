/*
 * Shows the software records saved in the cloud for the current account and lets the user select
 * and delete them. A background task asks the processor from SoftProcessorFactory for its count
 * and posts the result to CloudHandler. On the main thread, CloudHandler rebuilds SoftDelItem rows
 * from getRecoverList and binds them to the adapter and the searcher. A delete removes the
 * selected rows at once, then on a background thread resolves their indexes to RecoverSoftInfo
 * records, waits for a guid and calls SoftDeleteFacade; its result comes back as message 2. The
 * search topbar belongs to the host activity, so this fragment and the activity both switch it in
 * and out of search mode.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui;

import BELNONOR.RecoverSoftInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.software.del.SoftDelSearcher;
import com.tencent.belnonor.ui.software.del.SoftDelAdapter;
import com.tencent.belnonor.ui.software.del.SoftDelItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;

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
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ObterelManageCloudFragment extends Fragment {

    private View rootView;
    private Activity activity;
    private TextView selectAllTip;
    private Button deleteButton;
    private ListView listView;
    /**
     * Assigned in onCreateView; buildItems does nothing while it is still null.
     */
    private PridaNoManager recoverManager = null;
    private AndroidLTopbar topbar;
    private SoftDelAdapter adapter;
    private View noDataView;
    private boolean comeFromObterel;
    /**
     * One list instance is shared by the adapter, the searcher and the selection helpers, so
     * buildItems clears and refills it rather than replacing it.
     */
    private ArrayList<SoftDelItem> allItems;

    /**
     * Only filled when a delete reports result 0; returnResult hands it to RecoverDataManager and
     * to the caller's result intent.
     */
    private ArrayList<String> deletedPackages = new ArrayList<>();//存放本次删除的app包名
    /**
     * Filled on the background thread with the package names of the records being deleted, and
     * moved into deletedPackages only after a successful result.
     */
    private ArrayList<String> pendingPackages = new ArrayList<>();
    private SoftDelSearcher searchBarController;
    /**
     * Set by enterSearch and cleared by exitSearch; while true, restoreTopbar leaves the right
     * image hidden.
     */
    private boolean searchActive = false;

    /**
     * Tracks whether every row is selected; when true at a successful delete, the success toast is
     * skipped.
     */
    private boolean allSelected = false;
    /**
     * Set before each cloud request and cleared only by the refresh button, so later page switches
     * do not reload data.
     */
    private boolean loading = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * results posted from background tasks are handled on that thread.
     */
    private final Handler handler = new CloudHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static final class CloudHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a discarded fragment reachable.
         */
        private WeakReference<ObterelManageCloudFragment> fragmentRef;

        CloudHandler(ObterelManageCloudFragment f){
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            ObterelManageCloudFragment frag = fragmentRef.get();
            if (frag == null) return;
            // Drops messages once the activity is finishing or the fragment is detached, because
            // every branch touches views or shows toasts.
            if (frag.activity == null || frag.activity.isFinishing() || !frag.isAdded()) return;
            switch (msg.what) {
                // Message 1 carries the getRecoverCount result in arg1; only 8193 is taken as
                // success, and any other value shows the login-expired toast and the no-data view.
                case 1:
                    if (msg.arg1 == 8193) {
                        refreshItems(frag);
                        frag.noDataView.setVisibility(View.GONE);
                    } else {
                        frag.hideRightEdge();
                        ToastUtil.showToastByResId(R.string.soft_loginkey_expired, Toast.LENGTH_LONG);
                        frag.noDataView.setVisibility(View.VISIBLE);
                    }
                    // The wait dialog is closed on both the success and the failure path.
                    frag.dismissWaitDialog();
                    break;
                case 2:
                    // The selected rows were already removed from the list, so the button returns
                    // to its plain, disabled state whatever the result.
                    frag.deleteButton.setEnabled(false);
                    frag.deleteButton.setText(frag.getString(R.string.soft_del_btn_del));
                    handleDeleteResult(frag, msg.arg1);
                    break;
                case 8197:
                    frag.restoreTopbar();
                    break;
                default:
                    break;
            }
        }

        /**
         * Rebuilds the rows, shows or hides the search icon and bottom bar to match, and rebinds
         * the same list to the adapter and searcher. If buildItems returns early, the old rows
         * stay.
         */
        private void refreshItems(ObterelManageCloudFragment frag) {
            frag.buildItems();
            if (frag.allItems == null || frag.allItems.size() == 0) {
                frag.hideRightEdge();
                frag.rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.GONE);
            } else {
                frag.topbar.setRightEdgeImageView(true, frag.clickListener);
            }
            // The adapter is normally already set by onCreateView; the null branch creates one in
            // multiple-choice mode.
            if (frag.adapter == null) {
                frag.adapter = new SoftDelAdapter(frag.activity, frag.allItems);
                frag.listView.setAdapter(frag.adapter);
                frag.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            } else {
                frag.adapter.setItems(frag.allItems);
                frag.adapter.notifyDataSetChanged();
            }
            frag.searchBarController.bindItems(frag.allItems);
        }

        /**
         * Result -1 means failure, 0 success and -2 an expired login; any other value is ignored
         * without feedback.
         */
        private void handleDeleteResult(ObterelManageCloudFragment frag, int result) {
            switch (result) {
                case -1:
                    ToastUtil.showToastByResId(R.string.soft_del_fail, Toast.LENGTH_SHORT);
                    SoftUseUploadController.reportCount(30268, false);
                    break;
                case 0:
                    if (!frag.allSelected) {
                        ToastUtil.showToastByResId(R.string.soft_del_success, Toast.LENGTH_SHORT);
                    }
                    // On success the list is fetched again from the cloud, and only then do the
                    // pending package names count as deleted.
                    frag.requestCloudData();
                    frag.deletedPackages.addAll(frag.pendingPackages);
                    frag.pendingPackages.clear();
                    SoftUseUploadController.reportCount(30269, false);
                    break;
                case -2:
                    ToastUtil.showToastByResId(R.string.soft_loginkey_expired, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The adapter flips the row's selection; the select-all icon and the delete button are
            // then recomputed from allItems.
            adapter.toggleItem(parent, view, position, id);
            if (topbar.isSearchBarShown()) {
                SoftDelItem item = (SoftDelItem) listView.getItemAtPosition(position);
                if (item != null) {
                    for (SoftDelItem each : allItems) {
                        if (each.name.equals(item.name) && each.version.equals(item.version)) {
                            break;
                        }
                    }
                } else {
                    // A click that resolves to no item while searching leaves search mode and
                    // clears the query.
                    restoreTopbar();
                    searchBarController.clearSearch();
                }
            }
            // Recomputed on every click so the select-all icon follows manual selection; for
            // example, selecting the last unselected row turns it on.
            if (isAllSelected()) {
                allSelected = true;
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
            } else {
                allSelected = false;
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
            }
            updateDeleteButton();
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_edge_image_relative:
                    // In search mode the back control only closes search; otherwise it just
                    // records results through returnResult, and nothing here finishes the
                    // activity.
                    if (topbar.isSearchBarShown()) {
                        restoreTopbar();
                        if (searchBarController != null) searchBarController.clearSearch();
                    } else {
                        returnResult();
                    }
                    break;
                case R.id.right_edge_image_relative:
                    openSearch();
                    break;
                case R.id.obterel_del_btn:
                    // The wait dialog is shown before the delete starts and is dismissed from the
                    // guid callback inside deleteSelected.
                    showWaitDialog(getString(R.string.dialog_please_wait));
                    SoftUseUploadController.reportCount(30270, false);
                    deleteSelected();
                    break;
                case R.id.obterel_realtivelayout_select_all:
                    SoftUseUploadController.reportCount(30366, false);
                    toggleSelectAll();
                    break;
                case R.id.obterel_del_fresh_recycle_btn:
                    // Clearing loading first lets loadIfNeeded pass its guard and request the data
                    // again.
                    loading = false;
                    loadIfNeeded();
                    break;
                default:
                    break;
            }
        }

        // Hides the title and right icons, focuses the search input, opens the keyboard and hides
        // the bottom bar so only the list and search field remain.
        private void openSearch() {
            topbar.setTitleVisible(false);
            topbar.setSearchBarVisible(true);
            topbar.setNearRightImageViewVisible(false);
            topbar.setRightImageViewVisible(false);
            topbar.findViewById(R.id.topbar_search_input).requestFocus();
            KeyboardUtil.showSoftInput(activity, activity.getWindow());
            rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.GONE);
        }

        private void toggleSelectAll() {
            // Does nothing when there are no rows. Otherwise it selects all rows, or clears all of
            // them when every row is already selected.
            if (allItems == null || allItems.isEmpty()) return;
            if (!adapter.hasItems()) return;
            if (isAllSelected()) {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
                adapter.selectAll(false);
                allSelected = false;
            } else {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
                adapter.selectAll(true);
                allSelected = true;
            }
            updateDeleteButton();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the activity stored in onAttach, which runs before onCreateView.
        rootView = activity.getLayoutInflater().inflate(R.layout.obterel_del_cloud, container, false);
        rootView.findViewById(R.id.obterel_del_btn).setOnClickListener(clickListener);
        noDataView = rootView.findViewById(R.id.obterel_del_cant_get_data);
        rootView.findViewById(R.id.obterel_del_fresh_recycle_btn).setOnClickListener(clickListener);
        selectAllTip = (TextView) rootView.findViewById(R.id.textview_all_select_tip);
        rootView.findViewById(R.id.obterel_realtivelayout_select_all).setOnClickListener(clickListener);
        // The topbar is looked up in the activity layout, not in rootView, because the activity
        // owns it and shares it with this fragment.
        topbar = (AndroidLTopbar) activity.findViewById(R.id.topbar_obterel_manage_soft);
        deleteButton = (Button) rootView.findViewById(R.id.obterel_del_btn);
        listView = (ListView) rootView.findViewById(R.id.obterel_del_listview);
        View searchBar = topbar.findViewById(R.id.topbar_search_relative);
        searchBarController = new SoftDelSearcher(searchBar, listView, handler);
        recoverManager = SoftProcessorFactory.getPridaNoQueueProcessor();
        listView.setOnItemClickListener(itemClickListener);
        // Starts with an empty list so the ListView has an adapter before the first load
        // completes.
        allItems = new ArrayList<SoftDelItem>();
        adapter = new SoftDelAdapter(activity, allItems);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        this.activity = a;
        // Defaults to false, in which case returnResult sets no activity result.
        comeFromObterel = activity.getIntent().getBooleanExtra("COME_FROM_OBTEREL", false);
    }

    @Override
    public void onResume() {
        FileLog.logInfo("ObterelManageCloudFragment", "onResume");
        super.onResume();
    }

    private Dialog waitDialog;

    /**
     * Builds a dialog the user cannot cancel and stores it in waitDialog, replacing any earlier
     * reference; nothing is shown while the activity is finishing.
     */
    private void showWaitDialog(String msg) {
        if (!activity.isFinishing()) {
            DialogManager.DialogBuilder dlgBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
            dlgBuilder.setSecondaryMessage(msg).setCancelable(false);
            waitDialog = dlgBuilder.create(3);
            waitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        // Dismisses only a dialog that is still showing, so repeated calls are harmless.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FileLog.logInfo("ObterelManageCloudFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // When UPDATE_SOFT is set, the activity opens on the local tab, and the cloud load waits
        // until loadIfNeeded runs on a page switch.
        if (!getActivity().getIntent().getBooleanExtra(ObterelManageSoftFragmentActivity.UPDATE_SOFT, false)) {
            topbar.setRightEdgeImageView(true, clickListener, R.drawable.pimui_topbar_search_def);
            loading = true;
            showWaitDialog(getString(R.string.dialog_please_wait));
            requestCloudData();
        }
    }

    public void loadIfNeeded() {
        // While loading is true, repeated calls do nothing, so returning to the cloud tab does not
        // refetch.
        if (!loading) {
            topbar.setRightEdgeImageView(true, clickListener, R.drawable.pimui_topbar_search_def);
            loading = true;
            showWaitDialog(getString(R.string.dialog_please_wait));
            requestCloudData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void requestCloudData() {
        // getRecoverCount runs off the main thread; its value reaches the handler as message 1 in
        // arg1. After a successful delete this runs without a wait dialog.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int result = recoverManager.getRecoverCount();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        });
    }

    public void hideRightEdge() {
        if (topbar != null && !activity.isFinishing()) {
            topbar.setRightEdgeImageView(false, clickListener);
        }
    }

    /**
     * Leaves search mode. The bottom bar is shown only when the adapter has rows, so an empty list
     * keeps it hidden.
     */
    public void restoreTopbar() {
        if (!searchActive) {
            topbar.setRightImageViewVisible(true);
        }
        topbar.setSearchBarVisible(false);
        topbar.setTitleVisible(true);
        KeyboardUtil.hideSoftInput(activity);
        if (adapter.hasItems()) {
            rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.GONE);
        }
    }

    /**
     * Maps each SoftwareRecoverInfo to a SoftDelItem and sorts the result. A null list returns
     * early and leaves the previous rows unchanged.
     */
    private void buildItems() {
        if (recoverManager == null) return;
        ArrayList<SoftwareRecoverInfo> list = recoverManager.getRecoverList(false);
        if (list == null) return;
        if (allItems == null) {
            allItems = new ArrayList<SoftDelItem>(list.size());
        } else {
            allItems.clear();
        }
        LocalAppScanner scanner = new LocalAppScanner(activity);
        for (SoftwareRecoverInfo info : list) {
            SoftDelItem item = new SoftDelItem();
            item.name = info.name;
            // The byte size is divided by 1024 before formatting; for example, 2097152 is passed
            // on as 2048.
            item.sizeText = FileSizeFormat.formatSizeMinimal(info.software_size / 1024L);
            item.version = info.software_version;
            item.downloadUrl = info.software_url;
            item.iconUrl = info.software_icon;
            item.icon = SoftwareUtils.getSoftIcon(activity, scanner, info.software_name, info.versioncode);
            // Keeps the record's position in the response list; deleteSelected uses it to find the
            // record again, so sorting the rows does not break that lookup.
            item.index = info.indexInRespRecoverList;
            item.installed = SoftwareUtils.isInstalled(scanner, info.software_name);
            allItems.add(item);
        }
        // An empty result shows the no-app text; otherwise the bottom bar is shown.
        if (allItems.isEmpty()) {
            rootView.findViewById(R.id.obterel_del_no_app_tv).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.obterel_del_bottom).setVisibility(View.VISIBLE);
        }
        // A fresh SoftDelItem serves as the Comparator that orders the rows.
        Collections.sort(allItems, new SoftDelItem());
    }

    private void deleteSelected() {
        FileLog.logInfo("ObterelManageCloudFragment", "delSoft()");
        final SoftDeleteFacade facade = new SoftDeleteFacade();
        final String userId = account.AccountApiProvider.getAccount().getAccount();
        final ArrayList<Integer> selectedIndexes = new ArrayList<>();
        // Selected rows are gathered first and removed afterwards, because removing from allItems
        // inside the for-each would throw ConcurrentModificationException.
        Queue<SoftDelItem> selectedItems = new LinkedBlockingQueue<SoftDelItem>();

        for (SoftDelItem item : allItems) {
            if (item.selected) {
                selectedIndexes.add(item.index);
                selectedItems.offer(item);
            }
        }

        // Removes the rows from the screen before the server answers; a failed delete shows a
        // toast but does not put them back.
        while (!selectedItems.isEmpty()) {
            SoftDelItem item = selectedItems.poll();
            allItems.remove(item);
        }

        adapter.setItems(allItems);
        adapter.notifyDataSetChanged();

        // The device id and login key are read on the calling thread and captured as finals for
        // the background task.
        final String deviceId = PlatformInfo.getDeviceId();
        final String accountKey = account.AccountApiProvider.getAccount().getLoginKey();

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Turns the saved indexes into records in order to collect the package names for
                // pendingPackages.
                ArrayList<RecoverSoftInfo> deleteRecoverList = recoverManager.getSoftInfoList(selectedIndexes);
                pendingPackages.clear();
                if (deleteRecoverList != null && deleteRecoverList.size() > 0) {
                    for (RecoverSoftInfo recoverSoftInfo : deleteRecoverList) {
                        pendingPackages.add(recoverSoftInfo.packageName);
                    }
                }
                // The delete call waits for an asynchronous guid, and the records are resolved
                // from the same indexes again inside the callback.
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        int result = facade.deleteSoftware(userId, recoverManager.getSoftInfoList(selectedIndexes), deviceId, accountKey, guid);
                        // The dialog is closed before message 2 posts the result to the handler.
                        dismissWaitDialog();
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = result;
                        handler.sendMessage(msg);
                    }
                });
            }
        });

        reportSelectionStats();
    }

    /**
     * Counts the rows in allItems that are still marked selected, split by installed state, and
     * reports both counts.
     */
    private void reportSelectionStats() {
        int withKey = 0;
        int withoutKey = 0;
        for (SoftDelItem i : allItems) {
            if (i.selected) {
                if (i.installed) {
                    withKey++;
                } else {
                    withoutKey++;
                }
            }
        }
        SoftUseUploadController.reportIntTriple(30266, 1, withKey);
        SoftUseUploadController.reportIntTriple(30267, 1, withoutKey);
    }

    /**
     * Called by the activity before it finishes. With an empty list no removal happens, but a
     * obterel caller still receives RESULT_OK with the empty list.
     */
    public void returnResult() {
        if (deletedPackages != null && deletedPackages.size() > 0) {
            RecoverDataManager.getInstance().removeInstalledApps(deletedPackages);
        }
        // Sets a result only for callers that set COME_FROM_OBTEREL; the activity finishes later,
        // after this has run.
        if (comeFromObterel) {
            Intent i = new Intent();
            i.putStringArrayListExtra("DEL_PACKAGE_NAME_LIST", deletedPackages);
            activity.setResult(Activity.RESULT_OK, i);
        }
    }

    /**
     * Runs when the cloud tab is selected; searchActive is cleared before restoreTopbar so the
     * right image comes back, then the search icon is restored.
     */
    public void exitSearch() {
        searchActive = false;
        restoreTopbar();
        topbar.setRightEdgeImageView(true, clickListener, R.drawable.pimui_topbar_search_def);
    }

    /**
     * Runs when the local tab is selected; any query is cleared and the search icon is removed
     * while searchActive keeps the right image hidden.
     */
    public void enterSearch() {
        searchActive = true;
        if (searchBarController != null) searchBarController.clearSearch();
        topbar.setRightEdgeImageView(false, null);
    }

    /**
     * Shows the selection count on the button; for example, three selected rows give the label
     * followed by "(3)", and zero disables it.
     */
    private void updateDeleteButton() {
        int count = countSelected();
        if (count > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.soft_del_btn_del) + "(" + count + ")");
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setText(getString(R.string.soft_del_btn_del));
        }
    }

    private int countSelected() {
        if (allItems == null) return 0;
        int count = 0;
        for (SoftDelItem item : allItems) {
            if (item.selected) count++;
        }
        return count;
    }

    private boolean isAllSelected() {
        // An empty list is never treated as all-selected, so the select-all icon cannot turn on
        // with no rows.
        if (allItems == null || allItems.size() == 0) return false;
        for (SoftDelItem item : allItems) {
            if (!item.selected) return false;
        }
        return true;
    }
}
