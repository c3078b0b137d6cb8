/*
 * Shows the recycle-bin list of deleted contacts, lets the user search and check entries, and
 * restores the checked ones. Loading and restoring are started on a RecycleLogic built in onAttach
 * with this fragment as its callback. Results come back through onResult and are reposted to a
 * Handler, whose switch drives the progress dialogs, the list, empty and failure views, and the
 * restore button label. Text typed into the host activity's top-bar search field filters the full
 * list into a reusable result list. A restore success is shown at once, or held in a flag while
 * the fragment is stopped and shown when l() runs.
 */
package com.tencent.qqpim.apps.timemachine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorTaskState;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.timemachine.recycle.RecycleListAdapter;
import com.tencent.qqpim.bll.account.SyncProcessor;
import com.tencent.qqpim.bll.recycle.RecycleCallback;
import com.tencent.qqpim.bll.recycle.RecycleLogic;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.sdk.apps.ProtectionConfig;
import app.report2.SoftUseUploadController;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.ui.PimPwdDialogActivity;
import com.tencent.qqpim.ui.controller.DoctorModeState;
import com.tencent.qqpim.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.friendmap.FriendMapActivity;
import com.tencent.qqpim.ui.friendmap.FriendMapGate;
import com.tencent.qqpim.ui.object.ContactBackupItem;
import com.tencent.qqpim.ui.securtauthorization.AuthorizationActivity;
import com.tencent.qqpim.ui.util.SoftInputUtil;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.qqpim.ui.util.SoundPlayer;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model.Order;

/**
 * Acts as the RecycleCallback for its own RecycleLogic, so that logic's results reach onResult.
 * The host must be a TimemachineAndRecycleFragmentActivity, because e() and the clean-search
 * button cast to it. It must also contain the top-bar search views that initViews looks up.
 */
public class RecycleBinFragment extends Fragment implements RecycleCallback {

    private Activity activity = null;
    private LayoutInflater inflater;

    private ListView listView;
    private RecycleListAdapter adapter;

    private View exceptionView;
    private TextView emptyText;
    private TextView searchNoMatchText;
    private RelativeLayout restoreLayout;
    private Button refreshButton;
    /**
     * Inflated in onCreateView; initViews and handler case 0 look views up in it, so it must be
     * set before either runs.
     */
    View rootView;

    private RecycleLogic recycleManager;
    /**
     * Full, unfiltered list, rebuilt on each successful load; restoreSelected and the
     * checked-count messages use it rather than the search result.
     */
    private ArrayList<ContactBackupItem> recycleItems;
    private boolean stopped; // 界面退后台，主要用于显示返回结果
    /**
     * Set when a restore succeeds while stopped is true, so the success dialog waits until l()
     * calls showPendingResult.
     */
    private boolean resultPending;

    private EditText searchInput;
    /**
     * Trimmed, lower-cased keyword last applied by filterBySearch, or null when no filter is
     * active; compared with the next keyword to choose between narrowing and rebuilding.
     */
    private String lastKeyword;
    private ImageView cleanSearchButton;
    /**
     * Search result list, created on the first non-empty search and then cleared and refilled in
     * place.
     */
    private ArrayList<ContactBackupItem> filteredItems;
    /**
     * Checked together with lastKeyword; while it is false, a repeated keyword is ignored.
     */
    private boolean searchPending = false;
    /**
     * Number of checked items: reset to 0 on each load, raised for entries pre-checked when
     * openedFromEntry is set, and moved by one on handler messages 16 and 17.
     */
    private int selectedCount = 0;
    /**
     * Loading or restoring dialog; dismissProgressDialog clears this reference only after a
     * successful dismiss.
     */
    private Dialog progressDialog = null;

    /**
     * True until the first edit of a search session, so the 30023 count is reported once per
     * session; reset whenever the search text becomes blank.
     */
    private boolean firstSearch = true;
    /**
     * Copied from the host activity in e(); when true, a successful load pre-checks every item in
     * the LOCAL_DEL_EXIST_ON_WEB bucket.
     */
    private boolean openedFromEntry;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity, its inflater and the RecycleLogic are kept because onCreateView, initViews
        // and every dialog use them; the logic receives this fragment so results come back through
        // onResult.
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        recycleManager = new RecycleLogic(this.activity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater saved in onAttach rather than the parameter;
        // attachToRoot is false because the returned view is attached by the fragment machinery.
        rootView = this.inflater.inflate(R.layout.layout_timemachine_and_recycle_recycle, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity. The flag is read
        // before loading starts, since handler case 0 uses it when the data arrives.
        openedFromEntry = ((TimemachineAndRecycleFragmentActivity) activity).launchedFromOutside;
        loadRecycleData();
    }

    @Override
    public void l() {
        super.l();
        // Clearing stopped first means a restore result arriving from now on is shown directly; a
        // result that arrived while stopped is then shown once.
        setStopped(false);
        showPendingResult();
    }

    @Override
    public void n() {
        super.n();
        // While stopped, a restore success only sets resultPending instead of opening a dialog.
        setStopped(true);
    }

    public void setStopped(boolean isStopped) {
        this.stopped = isStopped;
    }

    public void showPendingResult() {
        // The flag is cleared after showing, so the dialog appears once per restore.
        if (resultPending) {
            showRestoreSuccessDialog();
            resultPending = false;
        }
    }

    public void clearSearch() {
        // Does nothing when the field is already empty. Setting empty text fires the TextWatcher,
        // so filterBySearch runs with a blank keyword and shows the full list again before
        // lastKeyword is cleared here.
        if (searchInput != null && searchInput.length() > 0) {
            searchInput.setText("");
            lastKeyword = null;
        }
    }

    private void initViews() {
        {
            // Shared by showEmptyState and showLoadFailed, which differ only in the refresh
            // button's visibility and the text put on emptyText.
            exceptionView = rootView.findViewById(R.id.recycle_exception_cant_get_data);
            emptyText = (TextView) rootView.findViewById(R.id.recycle_no_contact_text);
        }

        searchNoMatchText = (TextView) rootView.findViewById(R.id.recycle_search_no_contact_match_tv);

        restoreLayout = (RelativeLayout) rootView.findViewById(R.id.recycle_restore_layout);
        // Tapping the restore bar only asks for confirmation; the restore itself starts from the
        // dialog's positive button.
        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRollbackConfirm();
            }
        });

        refreshButton = (Button) rootView.findViewById(R.id.fresh_recycle_btn);
        // Visible only after a failed load; it repeats the whole load with a new progress dialog.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecycleData();
            }
        });

        // search
        searchInput = (EditText) activity.findViewById(R.id.topbar_search_input);

        // The search field belongs to the host activity's top bar, so it is found through
        // activity, not rootView. Filtering runs in onTextChanged, on every edit.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterBySearch(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips a trailing newline or carriage return typed into the field. setText fires
                // this watcher again, and the recursion stops because the new last character is no
                // longer a line break. For example, "ab\n" (length 3) becomes "ab" and the cursor
                // is placed at 2, the end.
                String str = s.toString();
                int len = str.length();
                if (len > 0) {
                    char ch = str.charAt(len - 1);
                    if (ch == '\n' || ch == '\r') {
                        searchInput.setText(str.subSequence(0, len - 1));
                        searchInput.setSelection(len - 1);
                    }
                }
            }
        });

        // Acts as a clear button when there is text, and as an exit from search mode when the
        // field is already empty.
        cleanSearchButton = (ImageView) activity.findViewById(R.id.topbar_btn_clean_search);
        cleanSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchInput.getText() != null && !searchInput.getText().toString().equals("")) {
                    clearSearch();
                    SoftInputUtil.hideSoftInput(activity);
                } else {
                    ((TimemachineAndRecycleFragmentActivity) activity).exitSearchMode();
                }
            }
        });

        // The same handler that receives RecycleLogic results is given to the adapter.
        adapter = new RecycleListAdapter(activity, handler);

        listView = (ListView) rootView.findViewById(R.id.recycle_list);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        // The pinned header is installed only when the layout supplies a PinnedHeaderListView; the
        // scroll listener below checks the same type before updating it.
        if (listView instanceof PinnedHeaderListView) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pinnedHeaderView = inflater.inflate(R.layout.recycle_list_header,
                    listView, false);
            ((PinnedHeaderListView) listView).setPinnedHeaderView(pinnedHeaderView);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Moves the pinned header to match the first visible row on each scroll.
                if (view instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when the user touches the list; returning false leaves
                // scrolling and item clicks to the list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SoftInputUtil.hideSoftInput(activity);
                }
                return false;
            }
        });
    }

    public void loadRecycleData() {
        // Marks the task running and starts the load timer that handler case 0 ends. The fetch is
        // started before the dialog is shown; the dialog cannot be cancelled and is dismissed when
        // handler case 0 or 1 arrives.
        DoctorTaskState.setRunning(true);
        PerfTracker.begin("get_recyclebin_list");
        recycleManager.fetchRecycleList();

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.loading).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // 3: progress dialog
        progressDialog = builder.create(3);
        progressDialog.show();
    }

    private void filterBySearch(CharSequence keywords) {
        // Reports 30023 once per search session; a blank keyword sets the flag back, so the next
        // typed keyword reports again. For example, typing "a", then "ab", clearing, then "c"
        // reports twice.
        if (firstSearch) {
            firstSearch = false;
            SoftUseUploadController.reportCount(30023, false);
        }
        // Null, empty and all-whitespace text count as no filter: the full list is shown, and the
        // previous result and keyword are dropped. If nothing has loaded yet, recycleItems is null
        // and refreshListVisibility shows the no-match text.
        if (keywords == null || keywords.length() == 0 || keywords.toString().trim().length() == 0) {
            firstSearch = true;

            refreshListVisibility(recycleItems);

            if (filteredItems != null) {
                filteredItems.clear();
            }
            lastKeyword = null;
        } else {
            // With nothing loaded there is nothing to filter, and lastKeyword stays unchanged.
            if (recycleItems == null || recycleItems.size() == 0) {
                return;
            }
            if (filteredItems == null) {
                filteredItems = new ArrayList<ContactBackupItem>();
            }
            // Lower-casing with Locale.US matches matchesKeyword, which lower-cases name and note
            // the same way, so the match ignores case.
            String keywordStr = keywords.toString().trim().toLowerCase(Locale.US);
            // A repeated keyword leaves the list as it is, for example "ab" followed by "ab " once
            // trimming makes them equal.
            if (keywordStr.equals(lastKeyword) && !searchPending) {
                searchPending = false;
            } else {
                // A keyword that does not contain the last keyword rebuilds the result from the
                // full list, and one that does only narrows the previous result. For example, "ab"
                // then "abc" narrows, while "abc" then "ab" rebuilds.
                if (lastKeyword == null || !keywordStr.contains(lastKeyword)) {
                    filteredItems.clear();
                    for (ContactBackupItem item : recycleItems) {
                        if (matchesKeyword(item, keywordStr)) {
                            filteredItems.add(item);
                        }
                    }
                } else {
                    // 关键字变长时只在上次的结果中继续筛选
                    int index = filteredItems.size() - 1;
                    // Walks backward so that removing index i does not shift the items still to be
                    // checked, which all sit below i.
                    while (index >= 0) {
                        if (!matchesKeyword((ContactBackupItem) filteredItems.get(index), keywordStr)) {
                            filteredItems.remove(index);
                        }
                        index--;
                    }
                }
                // Saved only after a filter pass, so the next call can tell whether it may narrow
                // this result.
                lastKeyword = keywordStr;

                refreshListVisibility(filteredItems);
            }
        }
    }

    /**
     * Matches when the keyword occurs in the lower-cased name or note; a null field simply fails
     * its half of the test.
     */
    private boolean matchesKeyword(ContactBackupItem aItem, String keyword) {
        Order item = aItem.getSource();
        String name = item.name;
        String note = item.note;
        return (name != null && name.toLowerCase(Locale.US).contains(keyword))
                || (note != null && note.toLowerCase(Locale.US).contains(keyword));
    }

    private void dismissProgressDialog() {
        // Skips the dismiss while the activity is finishing or the dialog is not showing; in those
        // cases the field keeps its reference. An exception from dismiss is logged and swallowed,
        // and the field is cleared only when dismiss returned normally.
        if (progressDialog != null) {
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Throwable t) {
                        Logger.i("RecycleFragment", "clearProgressDialog() t = " + t.toString());
                    }
                }
            }
        }
    }

    /**
     * Hands the given list to the adapter and redraws; callers pass either the full list or the
     * search result.
     */
    public void updateAdapter(ArrayList<ContactBackupItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one ContactBackupItem per Order, with a single threshold date computed once for the
     * whole list. Null or empty names are overwritten on the Order itself with the no-name text,
     * so the change is visible through those Order objects as well.
     */
    private ArrayList<ContactBackupItem> convertToItems(ArrayList<Order> srcList) {
        ArrayList<ContactBackupItem> destList = new ArrayList<>();

        String noNameString = activity.getString(R.string.no_name);
        Date thresholdDate = getThresholdDate();

        for (Order item : srcList) {
            if (item.name == null || item.name.length() == 0) {
                item.name = noNameString;
            }
            destList.add(new ContactBackupItem(item, thresholdDate));
        }

        return destList;
    }

    // 获得时间阀值：今天零点往前7天
    private Date getThresholdDate() {
        Calendar cal = Calendar.getInstance();
        // Uses the Date constructor whose year counts from 1900 to rebuild today's date at
        // 00:00:00 in the default time zone, dropping the time of day, then moves back seven days.
        // For example, called on the 10th at 15:30, it returns the 3rd at 00:00.
        cal.setTime(new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0));
        cal.add(Calendar.DATE, -7);
        return cal.getTime();
    }

    private void refreshListVisibility(ArrayList<ContactBackupItem> items) {
        // Used for search results. An empty result hides the list and the restore bar and shows
        // the no-match text, while a non-empty one shows them and loads the adapter; exceptionView
        // is left untouched.
        if (items == null || items.size() <= 0) {
            listView.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);
            // 搜索无匹配
            searchNoMatchText.setVisibility(View.VISIBLE);
        } else {
            searchNoMatchText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            restoreLayout.setVisibility(View.VISIBLE);
            updateAdapter(items);
        }
    }

    private void showEmptyState() {
        // Loaded but empty: the exception view shows the no-contact text, with the refresh button
        // hidden, unlike showLoadFailed.
        listView.setVisibility(View.GONE);

        exceptionView.setVisibility(View.VISIBLE);
        restoreLayout.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        emptyText.setText(R.string.pack_contacts_no_contact);
    }

    private void showLoadFailed() {
        // Failed load: same layout as the empty state, but with the refresh button shown so
        // loadRecycleData can be run again.
        listView.setVisibility(View.GONE);
        exceptionView.setVisibility(View.VISIBLE);
        restoreLayout.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.get_recycle_fail);
    }

    private void showContent() {
        // A null or empty list falls back to the empty state.
        if (recycleItems != null && recycleItems.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.VISIBLE);
            // Handler case 0 has already set the label to zero, so it is rewritten here only when
            // items were pre-checked.
            if (selectedCount > 0) {
                updateRestoreButton(selectedCount, recycleItems.size());
            }
            // The search is cleared before loading the adapter, so a filter from the previous list
            // does not stay applied; clearSearch may itself refresh the list through the
            // TextWatcher.
            clearSearch();
            updateAdapter(recycleItems);
        } else {
            showEmptyState();
        }
    }

    private void updateRestoreButton(int count, int total) {
        TextView tv = ((TextView) restoreLayout.findViewById(R.id.recycle_restore_layout_tv));
        // The label is the restore text followed by the count in parentheses, so a count of 3
        // gives "...(3)". The bar is enabled only when both count and total are non-zero, so a
        // count of 0 disables it.
        tv.setText(activity.getString(R.string.recycle_restore_btn_text) + "(" + count + ")");
        restoreLayout.setEnabled(count != 0 && total != 0);
    }

    private void notifyContactChanged() {
        SoundPlayer.onRestoreFinished();
    }

    private String getRestoreErrorText(Message msg) {
        String retStr = "";
        // An arg2 of 1 selects the first code table, and any other arg2 selects the second. The
        // same arg1 means different things in each: 3 is a network error when arg2 is 1 but a
        // version limit otherwise. Unknown codes append the number to a generic prefix, so arg2 0
        // with arg1 7 gives the error-code text followed by "7".
        if (msg.arg2 == 1) {
            switch (msg.arg1) {
                case 1:
                    // 登录态过期
                    retStr = activity.getString(R.string.str_tm_rollback_loginkey_expired);
                    break;
                case 3:
                case 6:
                    // 网络异常
                    retStr = activity.getString(R.string.str_tm_rollback_fail_net_error);
                    break;
                default:
                    retStr = activity.getString(R.string.restore_fail) + msg.arg1;
                    break;
            }

        } else {
            switch (msg.arg1) {
                case 3:
                    // 回退版本限制
                    retStr = activity.getString(R.string.str_tm_rollback_version_limit);
                    break;
                case 5:
                    // 服务器维护
                    retStr = activity.getString(R.string.str_tm_rollback_server_maintance);
                    break;
                case 601:
                    // 回复参数错误
                    retStr = activity.getString(R.string.str_tm_rollback_param_error);
                    break;
                case 602:
                    // 服务器异常
                    retStr = activity.getString(R.string.str_mobileregister_err_neterr);
                    break;
                case 2:
                    // 登录态过期
                    retStr = activity.getString(R.string.str_tm_rollback_loginkey_expired);
                    break;
                default:
                    retStr = activity.getString(R.string.str_tm_rollback_error_code) + msg.arg1;
                    break;
            }
        }

        return retStr;
    }

    @Override
    public void onResult(PMessage message) {
        // Converts the callback's PMessage into an Android Message on the handler, mapping msgId
        // to what, copying both args and putting obj1 in obj. All UI work then runs in
        // handleMessage on the handler's thread.
        Message msg = handler.obtainMessage(message.msgId,
                message.arg1, message.arg2, message.obj1);
        handler.sendMessage(msg);
    }

    private void showRollbackConfirm() {
        // Only the positive button starts the restore; before that it records the sync flow type
        // and reports two statistics.
        Resources res = activity.getResources();
        String title = res.getString(R.string.str_timemachine_rollback_dialog_title);
        String message = res.getString(R.string.str_restore_cont_to_loacl_tip);
        /** Bulid the confirmation dialog */
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(title).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 监控同步数据流向
                        SyncFlowCollector.getInstance().record(SyncProcessor.SyncType.SYNC_RECYCLEBIN);
                        reportStatistic(30050, 0, 0, 0);
                        SoftUseUploadController.reportCount(30025, false);
                        restoreSelected();
                    }
                })
                .setNegativeButton(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(2).show();
    }

    private void startPwdVerify() {
        // Skipped while the activity is finishing. The request is started on the activity, so
        // request code 1 is delivered to the activity's onActivityResult, not to this fragment.
        if (!activity.isFinishing()) {
            Intent intent = new Intent(activity, PimPwdDialogActivity.class);
            activity.startActivityForResult(intent, 1);
        }
    }

    private void startAuthorization() {
        // Same as startPwdVerify, but with request code 3.
        if (!activity.isFinishing()) {
            Intent intent = new Intent(activity, AuthorizationActivity.class);
            activity.startActivityForResult(intent, 3);
        }

    }
    
    // 恢复按钮点击
    public void restoreSelected() {
        // The restore timer starts even when a verification screen is opened instead, and in that
        // branch nothing is restored here. Authorization-code protection is checked before
        // password protection, so at most one screen opens.
        PerfTracker.begin("recyclebin_restore");
        if (ProtectionConfig.getInstance().isAuthCodeProtected()) {
            // 已经启用授权码保护 启动授权码验证
            startAuthorization();
        } else {
            if (ProtectionConfig.getInstance().isPasswordProtected()) {
                // 已经启用密码保护 启动密码验证
                startPwdVerify();
            } else {
                // 已经经过初始化和验证 [启用密码保护|授权码保护]

                if (selectedCount > 1) {
                    // Counts only restores of more than one checked item.
                    SoftUseUploadController.reportCount(30131, false);
                }
                // 恢复被删除的
                ArrayList<Integer> aliveIds = new ArrayList<>();
                // 恢复已删除的
                ArrayList<Integer> delIds = new ArrayList<>();
                // Collects checked items from the full list, so items hidden by the current search
                // are still restored. Items in the LOCAL_DEL_EXIST_ON_WEB bucket go to delIds, and
                // every other bucket goes to aliveIds.
                for (ContactBackupItem contactBackupItem : recycleItems) {
                    if (contactBackupItem.isChecked()) {
                        if (contactBackupItem.getBucket() == ContactBackupItem.TimeBucket.LOCAL_DEL_EXIST_ON_WEB) {
                            delIds.add(contactBackupItem.getSource().id);
                        } else {
                            aliveIds.add(contactBackupItem.getSource().id);
                        }
                    }
                }
                PerfTracker.mark("recyclebin_restore");
                DoctorTaskState.setRunning(true);

                // Chooses one RecycleLogic call according to which groups are non-empty. With
                // nothing checked, the running flag set just above is cleared and no dialog is
                // shown.
                if (aliveIds.size() > 0 && delIds.size() > 0) {
                    recycleManager.restoreAll(aliveIds, delIds);
                } else if (aliveIds.size() > 0) {
                    recycleManager.restoreAlive(aliveIds);
                } else if (delIds.size() > 0) {
                    recycleManager.restoreDeleted(delIds);
                } else {
                    DoctorTaskState.setRunning(false);
                    return;
                }

                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setMessageRes(R.string.restoring).setCancelable(false)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                // This restoring dialog is dismissed by handler case 2 or 3.
                progressDialog = builder.create(3);
                progressDialog.show();
            }
        }
    }

    private void showRestoreSuccessDialog() {
        Resources res = activity.getResources();
        final String title = res.getString(R.string.str_warmtip_title);
        String message = res.getString(R.string.restore_succ);
        /** Bulid the confirmation dialog */
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // OK resets the sync flow record. Outside doctor mode it reloads the list, which resets
        // the selection; in doctor mode it returns to DoctorDetectNewActivity with CLEAR_TOP and
        // finishes this activity.
        builder.setTitle(title).setMessage(message)
                .setIcon(0)
                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SyncFlowCollector.getInstance().reset();
                        dialog.dismiss();
                        if (!DoctorModeState.isDoctorMode()) {
                            loadRecycleData();
                        } else {
                            Intent intent = new Intent(activity, DoctorDetectNewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        }

                    }
                });
        // When not in doctor mode and the friend map gate is on, a second button opens
        // FriendMapActivity. The message is then replaced with one formatted with selectedCount,
        // which still holds the checked count because the list is reloaded only after OK is
        // tapped.
        final boolean fromNotification = !DoctorModeState.isDoctorMode()
                && FriendMapGate.isEnabled();
        if (fromNotification) {
            builder.setNegativeButton(R.string.friend_map_check_map, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SoftUseUploadController.reportCount(30449, false);
                    Intent intent = new Intent(activity, FriendMapActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }

            });

            builder.setMessage(res.getString(R.string.friend_map_str_recycle, selectedCount));
        }
        // The builder is created with 2 when the second button was added and 1 otherwise; a touch
        // outside the dialog does not close it.
        Dialog dialog = builder.create(fromNotification ? 2 : 1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void reportStatistic(int anID, int arg1, int arg2, int arg3) {
        SoftUseUploadController.reportQuad(anID, arg1, arg3, arg2);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment.
     * Values 0 to 3 of what arrive through onResult, while 16 and 17 adjust the checked count.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.i("RecycleFragment", "handleMessage");
            int totalNum = 0;
            switch (msg.what) {
                case 0:
                    // 数据读取成功
                    DoctorTaskState.setRunning(false);
                    PerfTracker.end("get_recyclebin_list", 30593, false, null);
                    Logger.i("RecycleFragment", "GET_RECYCLE_DATA_SUCC");
                    // The restore bar is shown and its label reset to 0 using the old list's size,
                    // before recycleItems is replaced; with a count of 0 the bar is disabled
                    // whatever the total.
                    rootView.findViewById(R.id.recycle_restore_layout).setVisibility(
                            View.VISIBLE);
                    dismissProgressDialog();
                    selectedCount = 0;
                    totalNum = recycleItems == null ? 0 : recycleItems.size();
                    updateRestoreButton(
                            selectedCount, totalNum);
                    // 重建备份数据
                    recycleItems = convertToItems((ArrayList<Order>) msg.obj);
                    // When opened from an entry point, every LOCAL_DEL_EXIST_ON_WEB item is
                    // pre-checked and counted. For example, 5 items with 2 in that bucket give a
                    // label of (2) with the bar enabled, and showContent keeps that count.
                    if (openedFromEntry) {
                        for (ContactBackupItem item : recycleItems) {
                            if (item.getBucket() == ContactBackupItem.TimeBucket.LOCAL_DEL_EXIST_ON_WEB) {
                                item.setChecked(true);
                                selectedCount++;
                            }
                        }
                        updateRestoreButton(selectedCount, recycleItems.size());
                    }
                    showContent();
                    break;
                case 1:
                    // 数据读取失败
                    DoctorTaskState.setRunning(false);
                    dismissProgressDialog();
                    // Shows the failure view with its refresh button; the error code is only
                    // logged, translated through the restore error table.
                    showLoadFailed();
                    Logger.e("RecycleFragment", "Handler handleMessage: get recycle data failed,return "
                            + msg.arg1);

                    Logger.e("RecycleFragment", "GET_RECYCLE_DATA_FAIL : "
                            + getRestoreErrorText(msg));
                    break;
                case 2:
                    // 数据恢复成功
                    Logger.i("RecycleFragment", "RecycleFragment RESTORE_RECYCLE_DATA_SUCC");

                    DoctorTaskState.setRunning(false);
                    PerfTracker.end("recyclebin_restore", 260223, false, null);
                    if (DoctorModeState.isDoctorMode()) {
                        UITaskManager.sendNotify(513);
                    }

                    // Stores the local contact count after the restore under
                    // LAST_SYNC_CONTACT_NUM.
                    int numContact = StatisticsFactory.getStatisticsUtil().getLocalContactNum(
                            activity);
                    com.tencent.securedownload.sdk.util.PreferenceStore.getInstance().putInt("LAST_SYNC_CONTACT_NUM", numContact);

                    dismissProgressDialog();

                    notifyContactChanged();

                    if (stopped) {
                        // 记录消息，界面恢复时再显示
                        resultPending = true;
                    } else {
                        // 直接显示
                        Logger.d("RecycleFragment", "RecycleFragment isOnStop false");
                        showRestoreSuccessDialog();
                        resultPending = false;
                    }
                    break;
                case 3:
                    DoctorTaskState.setRunning(false);
                    if (DoctorModeState.isDoctorMode()) {
                        // 通知医生界面
                        UITaskManager.sendNotify(514);
                    }
                    // 数据恢复失败
                    dismissProgressDialog();
                    Logger.e("RecycleFragment", "handleMessage RESTORE_RECYCLE_DATA_FAIL " + msg.arg1);

                    // The toast shows the restore-failure text, a colon and the table text from
                    // getRestoreErrorText. The list and the checks are left as they were, so the
                    // same selection can be restored again.
                    String error_info = getRestoreErrorText(msg);
                    Toast.makeText(activity,
                            activity.getString(R.string.restore_fail) + ":" + error_info,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 16:
                    // 列表项被勾选
                    SoftInputUtil.hideSoftInput(activity);
                    // Both cases move the count by one and relabel the bar, using the full list's
                    // size as the total; when the count returns to 0, the bar is disabled.
                    selectedCount++;
                    updateRestoreButton(selectedCount,
                            recycleItems.size());
                    break;
                case 17:
                    // 列表项取消勾选
                    SoftInputUtil.hideSoftInput(activity);
                    selectedCount--;
                    updateRestoreButton(selectedCount,
                            recycleItems.size());
                    break;
            }
        }
    };
}
