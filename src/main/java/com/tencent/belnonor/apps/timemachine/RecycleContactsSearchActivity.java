/*
 * An Android screen that searches the contact recycle bin by name or phone number and lets the
 * user restore or permanently delete the selected entries. initData wires the views, creates the
 * RecycleLogic presenter with this activity as its listener, and calls getData; loaded contacts
 * and restore success come back through notifyRecycleLogicResult under message ids 0 and 2. Typing
 * goes through filterBySearchText, which narrows or rebuilds searchResults and swaps the adapter's
 * items. Restore runs permission request, then confirm dialog, then restoreRecycle, which fetches
 * a GUID and calls the presenter on a background thread; restore and delete both finish in
 * onRestoreFinished on the main thread. One progressDialog field is shared by loading and
 * restoring, and isOnStop with pendingSuccessDialog holds back the success dialog until the screen
 * resumes.
 */
package com.tencent.belnonor.apps.timemachine;

import common.display.StatusBarUtil2;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.StatusBarUtil;
import app.ui.util.UiTaskManager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.MiuiHelpGuideActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.object.RecycleContact;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.recycle.ui.RecycleCallbackAdapter;

import app.AppContext;

import storage.StorageInfo;
import storage.StorageManager2;

import account.AccountApiProvider;
import account.AccountInfoApi;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.util4.CollectionUtils;
import app.util4.MainThread2;

import app.report2.SoftUseUploadController;

import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;

import doctor.stats.RunningState;

import contact.monitor.ContactMonitorHelper;

import prefs.SharedPrefsSettings;

import recycle.RecycleListener;
import recycle.RecycleLogic;

import executor.BackgroundExecutor;

public class RecycleContactsSearchActivity extends PimBaseActivity implements RecycleListener {

    private static final String TAG = "RecycleContactsSearchActivity";
    public static final String CONTACT_DATA = "CONTACT_DATA";

    private TextView emptyTipView;
    private ListView contactListView;
    private android.view.View deleteButton;
    /**
     * Full list of recycled contacts; cleared by getData, refilled by message 0, and shrunk by
     * onRestoreFinished. Selection is always read from this list, not from searchResults.
     */
    private ArrayList<RecycleContact> recycleContacts;
    private android.widget.RelativeLayout restoreLayout;
    private EditText searchEditText;
    /**
     * Subset of recycleContacts matching lastKeyword; it holds the same objects, so selecting a
     * row in search mode sets the flag seen by the restore and delete scans.
     */
    private ArrayList<RecycleContact> searchResults = new ArrayList<RecycleContact>();

    private RecycleLogic presenter;
    private RecycleCallbackAdapter contactAdapter = null;
    private boolean searchDirty = false;
    /**
     * Number of selected rows, moved by one in each adapter selection callback and reset to 0
     * after a load or a successful restore or delete.
     */
    private int restoreCount = 0;
    /**
     * Single slot for whichever blocking dialog is up (loading or restoring); a new one is always
     * created only after dismissProgressDialog has tried to close the old one.
     */
    private Dialog progressDialog = null;
    /**
     * Ids of the contacts being restored, stored as strings; handed to ContactMonitorHelper when
     * the restore success message arrives.
     */
    private List<String> restoredNames = new ArrayList<String>();
    /**
     * Contacts processed by the last restore or delete, filled on a background thread and then
     * read on the main thread by onRestoreFinished to remove them from the list.
     */
    private List<RecycleContact> deletedContacts = new ArrayList<RecycleContact>();
    /**
     * True until the first keystroke of a search session; it gates a single search report and is
     * set back when the query becomes empty or the search is reset.
     */
    private boolean firstSearchPending = true;
    private boolean isOnStop;
    /**
     * Set when restore success arrives while the activity is stopped, so handleOnResume shows the
     * dialog once on the next resume.
     */
    private boolean pendingSuccessDialog;
    /**
     * Trimmed, lower-cased previous query; null means no search is active. It lets a query that
     * extends it filter the previous results instead of rescanning.
     */
    private String lastKeyword;

    @Override
    protected void initData() {
        setContentView(R.layout.layout_recycle_search);
        StatusBarUtil.setStatusBarMode(this, true);

        contactListView = (ListView) findViewById(R.id.recycle_list);

        // The presenter reports back through notifyRecycleLogicResult because this activity is
        // passed as its listener.
        presenter = new RecycleLogic(this, this, true);

        recycleContacts = new ArrayList<RecycleContact>();

        // Each callback moves the selection count by exactly one and hides the keyboard so the
        // list and buttons are not covered; the button label and enabled state are then recomputed
        // against the full list size.
        contactAdapter = new RecycleCallbackAdapter(this, new RecycleCallbackAdapter.SelectionListener() {

            @Override
            public void onSelectAll() {
                KeyboardUtil.hideSoftInput(RecycleContactsSearchActivity.this);
                restoreCount++;
                updateRestoreButton(restoreCount, recycleContacts.size());
            }

            @Override
            public void onDeselectAll() {
                KeyboardUtil.hideSoftInput(RecycleContactsSearchActivity.this);
                restoreCount--;
                updateRestoreButton(restoreCount, recycleContacts.size());
            }
        });
        // The adapter starts out bound to the same list object that message 0 later fills, so
        // notifyDataSetChanged alone is enough to show loaded data.
        contactAdapter.setItems(recycleContacts);
        contactListView.setAdapter(contactAdapter);
        contactListView.setDivider(null);

        emptyTipView = (TextView) findViewById(R.id.recycle_search_no_contact_match_tv);
        deleteButton = findViewById(R.id.recycle_delete);
        searchEditText = (EditText) findViewById(R.id.input_edit_text);
        restoreLayout = (android.widget.RelativeLayout) findViewById(R.id.recycle_restore_layout);

        View cancel = findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getData returns early with no dialog when no account is logged in, leaving the list
        // empty; the count is still 0 here, so the restore button starts disabled.
        getData();
        updateRestoreButton(restoreCount, recycleContacts.size());

        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加权限申请逻辑
                PermissionRequest.PermissionRequestBuilder builder = new PermissionRequest.PermissionRequestBuilder();
                // Restoring writes into the device address book, so both contact permissions are
                // requested; only when both are granted does the confirm dialog appear.
                builder.permissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")
                        .rationaleTips(R.string.str_recycle_contact_permission_rationale)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                SoftUseUploadController.reportCount(34737, false);
                                jumpToBackUriIfNeeded();
                            }

                            @Override
                            public void onDenied(List<String> list) {
                                // The denial toast is posted through MainThread2 so it is raised
                                // on the UI thread whatever thread delivers the callback.
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).with(RecycleContactsSearchActivity.this).build().request();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion proceeds only when at least one contact in the full list is selected;
                // otherwise the tap does nothing and no dialog appears.
                boolean delegateSelected = false;
                Iterator<RecycleContact> iterator = recycleContacts.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().isSelected()) {
                        delegateSelected = true;
                        break;
                    }
                }
                if (delegateSelected) {
                    SoftUseUploadController.reportCount(34736, false);
                    showDeleteConfirmDialog();
                }
            }
        });
    }

    // 显示恢复确认对话框
    private void jumpToBackUriIfNeeded() {
        // Confirms the restore. On OK, MIUI devices are sent to the help guide and no restore
        // starts; on other devices the usage counters are reported and restoreRecycle runs.
        Resources resources = getResources();
        String title = resources.getString(R.string.str_timemachine_rollback_dialog_title);
        String content = resources.getString(R.string.str_restore_cont_to_loacl_tip);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessage(title).setSecondaryMessage(content).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MiuiJumpUtil.isMiuiVersion()) {
                            MiuiHelpGuideActivity.jumpToMeFromFunction(RecycleContactsSearchActivity.this, null, getString(R.string.str_recycle_bin));
                            dialog.dismiss();
                        } else {
                            SoftUseUploadController.reportCount(34738, false);
                            UseStateTracker.getInstance().onCode(3);
                            reportStats(30050, 0, 0, 0);
                            SoftUseUploadController.reportCount(30025, false);

                            restoreRecycle();
                        }
                    }
                }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create(2);
        dialog.show();
    }

    /**
     * Forwards the values in the order code, r, t, s, so the third and fourth parameters trade
     * places in the upload call.
     */
    private void reportStats(int code, int r, int s, int t) {
        SoftUseUploadController.reportQuad(code, r, t, s);
    }

    @Override
    protected void onStop() {
        // Marks the screen as stopped so a restore success arriving in the background is held back
        // rather than shown as a dialog.
        super.onStop();
        setOnStop(true);
    }

    /**
     * Shows a held-back success dialog at most once, clearing the flag after showing it.
     */
    public void handleOnResume() {
        if (pendingSuccessDialog) {
            showRestoreSuccessDialog();
            pendingSuccessDialog = false;
        }
    }

    @Override
    protected void onResume() {
        // The stopped flag is cleared before handleOnResume, so a later success message on this
        // resume shows its dialog directly.
        super.onResume();
        setOnStop(false);
        handleOnResume();
    }

    public void setOnStop(boolean isOnStop) {
        this.isOnStop = isOnStop;
    }

    private void updateRestoreButton(int restoreCount, int recycleCount) {
        // The label gets the count in parentheses only when it is non-zero; for 3 selected it
        // reads as the button text followed by "(3)", and for 0 it has no suffix.
        String countText = restoreCount != 0 ? "(" + restoreCount + ")" : "";

        android.widget.RelativeLayout recycleContactsSearchLayout = restoreLayout;
        android.widget.TextView restoreText = (android.widget.TextView) recycleContactsSearchLayout.findViewById(R.id.recycle_restore_layout_tv);

        restoreText.setText(getString(R.string.recycle_restore_btn_text) + countText);
        // The button is disabled when nothing is selected or the list is empty, which keeps
        // restore from starting with no ids.
        restoreText.setEnabled(restoreCount == 0 || recycleCount == 0 ? false : true);
        restoreLayout.setEnabled(restoreCount == 0 || recycleCount == 0 ? false : true);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @Override
    protected void onUIInitFinished() {
        // Filtering runs on every text change; afterTextChanged only strips a trailing line break
        // so a typed Enter never becomes part of the query.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
                filterBySearchText(input);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputString = s.toString();
                int len = inputString.length();
                // For input "ab\n" the text is reset to "ab" with the cursor at index 2; setText
                // fires the watcher again with "ab", which equals lastKeyword and returns early in
                // filterBySearchText.
                if (len > 0) {
                    char last = inputString.charAt(len - 1);
                    if (last == '\n' || last == '\r') {
                        searchEditText.setText(inputString.subSequence(0, len - 1));
                        try {
                            // setSelection is guarded so a cursor position the new text does not
                            // allow only logs a stack trace instead of crashing the watcher.
                            searchEditText.setSelection(inputString.length() - 1);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void filterBySearchText(CharSequence inputText) {
        // The search report fires before the emptiness check, so typing "a", clearing it, then
        // typing "b" reports twice because the empty branch sets the flag back.
        if (firstSearchPending) {
            firstSearchPending = false;
            SoftUseUploadController.reportCount(30023, false);
        }
        // Empty or all-space input ends the search: the full list is shown again and the cached
        // results and keyword are dropped.
        if (inputText == null || inputText.length() == 0 || inputText.toString().trim().length() == 0) {
            firstSearchPending = true;
            updateListVisibility(recycleContacts);
            if (searchResults != null) {
                searchResults.clear();
            }
            lastKeyword = null;
        } else if (recycleContacts != null && recycleContacts.size() > 0) {
            if (searchResults == null) {
                searchResults = new ArrayList<RecycleContact>();
            }

            // Queries are trimmed and lower-cased with Locale.US so matching ignores case and
            // surrounding spaces; matchesKeyword lower-cases the fields the same way.
            String newSearch = inputText.toString().trim().toLowerCase(Locale.US);

            // Three cases: an unchanged normalized query returns at once, a query that extends the
            // previous one filters the previous results, and any other query rescans the full
            // list.
            if (newSearch.equals(lastKeyword) && !searchDirty) {
                // Do nothing.
                searchDirty = false;
                return;
            } else if (lastKeyword != null && lastKeyword.length() < inputText.length() && newSearch.startsWith(lastKeyword)) {
                // Filter existing search results.
                for (int i = searchResults.size() - 1; i >= 0; i--) {
                    // Extending "ab" to "abc" can only remove matches, so the previous results are
                    // filtered again; walking from the end keeps indices valid as items are
                    // removed.
                    RecycleContact result = searchResults.get(i);
                    if (!matchesKeyword(result, newSearch)) {
                        searchResults.remove(i);
                    }
                }
            } else {
                // New keyword does not extend the old keyword, so we have to restart our search.
                searchResults.clear();
                // Rescan for a query that does not start with the previous one, for example "abc"
                // changed to "ac".
                for (RecycleContact c : recycleContacts) {
                    if (matchesKeyword(c, newSearch)) {
                        searchResults.add(c);
                    }
                }
            }
            // The normalized query is stored only after the results were rebuilt, so the next
            // keystroke compares against what is shown.
            lastKeyword = newSearch;
            updateListVisibility(searchResults);
        }
    }

    private void updateListVisibility(ArrayList<RecycleContact> lists) {
        // An empty list hides the list, delete and restore controls and shows the no-match tip; a
        // non-empty one reverses that and rebinds the adapter.
        if (lists == null || lists.size() <= 0) {
            contactListView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
            restoreLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            refreshListView(lists);
        }
    }

    public void refreshListView(ArrayList<RecycleContact> recycleList) {
        StorageInfo i = StorageManager2.getInstance().getStorageInfo();
        // Sorting runs only when no storage info is present or the level is NORMAL; other levels
        // keep the order the list already has.
        if (i == null || i.vipLevel == StorageInfo.VipLevel.NORMAL) {
            // Orders entries by subtracting deleteTime values and sorts the passed list in place,
            // so passing recycleContacts reorders the full list itself.
            Collections.sort(recycleList, new Comparator() {

                @Override
                public int compare(Object pLeft, Object pRight) {
                    return compareDeleteTime((RecycleContact) pLeft, (RecycleContact) pRight);
                }

                public int compareDeleteTime(RecycleContact pLeft, RecycleContact pRight) {
                    return (int) (pLeft.deleteTime - pRight.deleteTime);
                }
            });
        }

        // The adapter is switched to whichever list was passed, so in search mode it shows
        // searchResults rather than recycleContacts.
        contactAdapter.setItems(recycleList);
        contactAdapter.notifyDataSetChanged();
    }

    private boolean matchesKeyword(RecycleContact contact, String keyword) {
        String name = contact.name;
        String phoneNumber = contact.phoneNumber;
        // Substring match on either field; for keyword "an", a name "Anna" matches, and keyword
        // "38" matches a phone number containing 38.
        return (name != null && name.toLowerCase(Locale.US).contains(keyword)) || (phoneNumber != null && phoneNumber.toLowerCase(Locale.US).contains(keyword));
    }

    public void restoreRecycle() {
        FileLog.logInfo(TAG, "restoreRecycle()");
        // An extra counter is reported when more than one contact is being restored.
        if (restoreCount > 1) {
            FileLog.logInfo(TAG, "restoreContactCnt > 1");
            SoftUseUploadController.reportCount(30131, false);
        }

        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, RecycleContactsSearchActivity.class);
        dialogBuilder.setSecondaryMessageRes(R.string.restoring).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Any open loading dialog is closed first, since the new progress dialog takes the same
        // field.
        dismissProgressDialog();

        progressDialog = dialogBuilder.create(3);
        progressDialog.show();

        // Ids come from the full list's selection flags, so contacts selected in search mode are
        // included.
        final ArrayList<Integer> ids = new ArrayList<Integer>();
        restoredNames.clear();

        if (!CollectionUtils.isCollectionEmpty(recycleContacts)) {
            for (RecycleContact c : recycleContacts) {
                if (c.isSelected()) {
                    ids.add(c.contactId);
                    restoredNames.add(String.valueOf(c.contactId));
                }
            }
        }
        // The running flag is set before the async work; on success it is cleared by the message-2
        // handler, on failure by the main-thread runnable below.
        RunningState.setRunning(true);
        if (ids.size() > 0) {
            // 开一个线程去取GUID
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The GUID is fetched off the UI thread and passed both to the restore call
                    // and to handleResult.
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(final String guid) {
                            presenter.restoreFromRecycle(ids, guid, new RecycleLogic.ResultCallback() {
                                @Override
                                public void onResult(final boolean success) {
                                    presenter.handleResult(success, guid);

                                    // deletedContacts is rebuilt from the current selection after
                                    // the restore returns, so onRestoreFinished removes exactly
                                    // the rows that were selected.
                                    deletedContacts.clear();
                                    Iterator<RecycleContact> iterator = recycleContacts.iterator();
                                    while (iterator.hasNext()) {
                                        RecycleContact c = iterator.next();
                                        if (c.isSelected()) {
                                            deletedContacts.add(c);
                                        }
                                    }
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only failure dismisses the progress dialog here; on
                                            // success the dialog stays up until
                                            // notifyRecycleLogicResult receives message 2 and
                                            // dismisses it.
                                            if (!success) {
                                                dismissProgressDialog();
                                                RunningState.setRunning(false);
                                            }
                                            onRestoreFinished(success, deletedContacts);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // With nothing selected the progress dialog is closed and a reload starts; getData
            // sets the running flag, which the next line clears.
            dismissProgressDialog();
            getData();
            RunningState.setRunning(false);
        }
    }

    private void dismissProgressDialog() {
        // Returns without action when no dialog exists or the activity is finishing.
        if (progressDialog == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        // The field is nulled only after a successful dismiss; a dialog that is not showing keeps
        // its reference until the next create overwrites it.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Throwable t) {
                FileLog.logInfo(TAG, "clearProgressDialog() t = " + t.toString());
            }
        }
    }

    public void getData() {
        FileLog.logInfo(TAG, "getData for getRecycleData");
        // Without a logged-in account no refresh is requested and no loading dialog is shown.
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        if (accountInfo == null || !accountInfo.isLogined()) {
            return;
        }
        RunningState.setRunning(true);
        // The old list is cleared before the refresh so stale rows are not mixed with the result
        // that message 0 delivers.
        if (recycleContacts != null) {
            recycleContacts.clear();
        }
        presenter.refresh();

        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        dialogBuilder.setSecondaryMessageRes(R.string.loading).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // The loading dialog is built non-cancelable, then switched to cancelable after show, so
        // back can close it during loading.
        dismissProgressDialog();
        progressDialog = dialogBuilder.create(3);
        progressDialog.show();
        progressDialog.setCancelable(true);
    }

    @Override
    public void notifyRecycleLogicResult(final PMessage msg) {
        // Message 0 carries the loaded contacts in obj1; message 2 reports a successful restore.
        // Other ids are ignored.
        switch (msg.msgId) {
            case 0: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Message 0 handling replaces the list contents in place, keeping the
                        // adapter's reference valid, and resets the selection count to 0; it does
                        // not reapply an active search filter.
                        findViewById(R.id.recycle_restore_layout).setVisibility(View.VISIBLE);
                        dismissProgressDialog();
                        recycleContacts.clear();
                        recycleContacts.addAll((ArrayList<RecycleContact>) msg.obj1);
                        contactAdapter.notifyDataSetChanged();
                        restoreCount = 0;
                        updateRestoreButton(restoreCount, recycleContacts.size());
                    }
                });
            }
            break;
            case 2: {
                SoftUseUploadController.reportCount(34740, false);
                // Message 2 handling resets the count at once, while bookkeeping and the success
                // dialog follow on a background thread and then the UI thread.
                restoreCount = 0;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileLog.logInfo(TAG, "RecycleFragment RESTORE_RECYCLE_DATA_SUCC");
                        // 记录已经恢复了哪些联系人
                        if (restoredNames.size() > 0) {
                            // The restored ids are recorded with ContactMonitorHelper only when
                            // there are any.
                            ContactMonitorHelper.saveDeletedContacts(restoredNames);
                        }
                        RunningState.setRunning(false);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // When the flow came from doctor detection, an extra task code is
                                // queued for the UI task manager.
                                if (MainUIState.isJumpFromDoctorDetect()) {
                                    UiTaskManager.setExtraTask(513);
                                }
                                int num = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
                                // The current local contact count is saved under
                                // LAST_SYNC_CONTACT_NUM after the restore.
                                SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", num);
                                dismissProgressDialog();
                                // While stopped, the success dialog is deferred to handleOnResume;
                                // otherwise it is shown now.
                                if (isOnStop) {
                                    pendingSuccessDialog = true;
                                } else {
                                    FileLog.logDebug(RecycleContactsSearchActivity.TAG, "RecycleFragment isOnStop false");
                                    showRestoreSuccessDialog();
                                    pendingSuccessDialog = false;
                                }
                            }
                        });
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    private void onRestoreFinished(boolean success, List<RecycleContact> deletedContacts) {
        if (success) {
            // Restore and delete both end here. On success the processed contacts leave the full
            // list and their count is passed to presenter.addOffset; on failure nothing changes
            // and the selection stays.
            recycleContacts.removeAll(deletedContacts);
            Log.i(TAG, "refreshList size: " + recycleContacts.size());
            presenter.addOffset(deletedContacts.size());

            restoreCount = 0;
            updateRestoreButton(restoreCount, recycleContacts.size());
            contactAdapter.notifyDataSetChanged();
            // An emptied list hides the list and restore layout right away; resetSearch then runs
            // the empty-query branch, which also hides the delete button and shows the tip.
            if (recycleContacts.isEmpty()) {
                hideListViews();
            }
            // Clearing the text fires the watcher, which shows the full list again through
            // updateListVisibility.
            resetSearch();
        }
    }

    private void hideListViews() {
        // Only the list and restore layout are hidden; the delete button and empty tip are left to
        // updateListVisibility.
        contactListView.setVisibility(View.GONE);
        restoreLayout.setVisibility(View.GONE);
    }

    private void resetSearch() {
        firstSearchPending = true;
        // firstSearchPending is set before setText, so the watcher call triggered here sends the
        // search report and then sets the flag back.
        searchEditText.setText("");
        if (searchResults != null) {
            searchResults.clear();
        }
        lastKeyword = null;
    }

    private void showRestoreSuccessDialog() {
        // Shown after a restore succeeds; tapping outside does not close it, so the user must
        // confirm.
        Resources resources = getResources();
        String title = resources.getString(R.string.str_warmtip_title);
        String content = resources.getString(R.string.restore_succ);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
        builder.setMessage(title).setSecondaryMessage(content).setIconRes(0)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK the usage tracker is reset before deciding where to go next.
                        UseStateTracker.getInstance().resetAll();
                        dialog.dismiss();
                        // Normally the recycle bin is reloaded in place; when the flow came from
                        // doctor detection, the user returns to that screen with CLEAR_TOP and
                        // this activity finishes.
                        if (!MainUIState.isJumpFromDoctorDetect()) {
                            SyvaTraManager.getInstance().setScene(SyvaTraScene.RECYCLE_CONTACT_SUCCESS);
                            getData();
                        } else {
                            Intent intent = new Intent(RecycleContactsSearchActivity.this, DoctorDetectNewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDeleteConfirmDialog() {
        // Asks for confirmation before deleting the selected contacts for good; OK reports a
        // counter and starts the deletion.
        Resources resources = getResources();
        String title = resources.getString(R.string.miui_timemachinefaq_title);
        String content = resources.getString(R.string.str_delete_confirm);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessage(title).setSecondaryMessage(content).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(34739, false);

                        deleteSelectedContacts();
                    }
                }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog customDialog = builder.create(18);
        customDialog.show();
    }

    private void deleteSelectedContacts() {
        // The background task works on a copy of the list, so main-thread changes to
        // recycleContacts during the deletion do not affect its loop.
        final ArrayList<RecycleContact> contactsSnapshot = new ArrayList<RecycleContact>(recycleContacts);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // deletedContacts is shared with the restore flow and is rebuilt here for
                // onRestoreFinished.
                deletedContacts.clear();
                ArrayList<Integer> webRecycleList = new ArrayList<Integer>();
                ArrayList<Integer> localRecycleList = new ArrayList<Integer>();
                for (RecycleContact c : contactsSnapshot) {
                    if (c.isSelected()) {
                        deletedContacts.add(c);
                        Log.i(TAG, "serverId: " + c.contactId + "     clientId: " + c.groupId);
                        // WEB_RECYCLE entries are sent by contactId and all others by groupId;
                        // selected A (WEB_RECYCLE, contactId 5) and B (other, groupId 9) give web
                        // [5] and local [9].
                        if (c.state == RecycleContact.RemoveState.WEB_RECYCLE) {
                            Log.i(TAG, "serverId: " + c.contactId + "    name : " + c.name);
                            webRecycleList.add(c.contactId);
                        } else {
                            Log.i(TAG, "clientId: " + c.groupId + "    name : " + c.name);
                            localRecycleList.add(c.groupId);
                        }
                    }
                }
                // The presenter is called only when at least one contact was selected; with an
                // empty selection the task ends silently.
                if (localRecycleList.size() != 0 || webRecycleList.size() != 0) {
                    presenter.deleteRecycleData(localRecycleList, webRecycleList, new RecycleLogic.ResultCallback() {
                        @Override
                        public void onResult(final boolean success) {
                            // The result is not shown once the activity is finishing; otherwise a
                            // toast reports it on the UI thread.
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i(TAG, "delRecycleData:" + success);
                                        Toast.makeText(RecycleContactsSearchActivity.this, success ? getResources().getString(R.string.time_machine_detail_title_delete_succ) :
                                                getResources().getString(R.string.time_machine_detail_title_delete_fail), Toast.LENGTH_SHORT).show();
                                        // A successful delete removes the rows the same way a
                                        // restore does, through the shared onRestoreFinished.
                                        onRestoreFinished(success, deletedContacts);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
