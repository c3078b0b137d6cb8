/*
 * Lists contact items loaded by BradeFenLoader, lets the user pick some and deletes the picked
 * ones through a DAO. Loading and deleting finish off the screen's thread and post their results
 * to a MessageHandler, which updates the list, the empty view and the loading dialog on the
 * handler's thread. The adapter calls back through onSelectedChange whenever the user ticks a row,
 * and this class keeps selectedCount in step so the delete button and the select-all tick match.
 * On leaving, the screen sets a result code for its caller: one pair of codes when it was opened
 * with JUMP_From_DETECT_ACTIVITY, another when opened with JUMP_FROM_MAINUI.
 */
package com.tencent.belnonor.apps.bradefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;
import app.bradefen.BradeFenLoader;
import dao.DaoFactory;

public class BradeFenHandleActivity extends PimBaseActivity implements SelectedChangeListener,
        BradeFenLoader.LoadCallback {

    private static final String LOG_TAG = BradeFenHandleActivity.class.getSimpleName();

    /**
     * Created with the no-argument Handler constructor during field setup, so it posts to the
     * looper of the thread that builds the activity. Load and delete results all pass through it
     * before they touch any view.
     */
    private final Handler handler = new MessageHandler(this);
    private BradeFenLoader presenter;
    private RelativeLayout emptyLayout;
    private ListView listView;
    private List<BradeFenItem> contactList;
    private BradeFenAdapter adapter;
    private Button deleteButton;
    private TextView selectAllTip;
    /**
     * Number of rows currently ticked. It is compared against the adapter's count to decide
     * whether the select-all click selects everything or clears everything.
     */
    private int selectedCount = 0;

    private RelativeLayout selectAllLayout;
    /**
     * Set from the launching intent in initData and read only when leaving, to choose which result
     * codes to send back.
     */
    private boolean comeFromDoctor = false;
    private boolean comeFromMainUi = false;
    private boolean resultEmpty = false;
    /**
     * from mainUi
     */
    public static final String JUMP_FROM_MAINUI = "jump_from_mainui";
    /**
     * Result codes passed to setResult for a caller that opened the screen with JUMP_FROM_MAINUI:
     * 1002 when no rows remain, 1003 otherwise.
     */
    public static final int EXCEPTION_CONTACT_FROM_MAINUI_REQUEST = 1001;
    public static final int EXCEPTION_CONTACT_FROM_MAINUI_RESULT_OK = 1002;
    public static final int EXCEPTION_CONTACT_FROM_MAINUI_RESULT_CANCEL = 1003;

    /**
     * Kept so a second show request is ignored while a dialog is still up, and so any later call
     * can dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * Copies each old item's selection flag onto every new item whose key matches it without
     * regard to case; for example an old ticked "ab" makes a new "AB" ticked. Items with null or
     * empty keys are skipped. The new list is changed in place and returned, so a reload does not
     * lose the user's ticks.
     */
    private List<BradeFenItem> mergeItemStates(List<BradeFenItem> oldItems,
            List<BradeFenItem> newItems) {
        FileLog.logInfo(LOG_TAG, "getMergeItemState()");
        for (BradeFenItem oldItem : oldItems) {
            if (oldItem == null) {
                continue;
            }
            for (BradeFenItem newItem : newItems) {
                if (newItem == null) {
                    continue;
                }
                String oldItemKey = oldItem.getKey();
                String newItemKey = newItem.getKey();
                if (!TextUtils.isEmpty(oldItemKey) && !TextUtils.isEmpty(newItemKey)
                        && oldItemKey.equalsIgnoreCase(newItemKey)) {
                    newItem.setSelected(oldItem.isSelected());
                }
            }
        }
        return newItems;
    }

    /**
     * Removes one item from contactList for each key and returns that same list, or null when keys
     * or the list is null. Keys are compared with equals, so case matters here even though
     * mergeItemStates ignores case.
     */
    private List<BradeFenItem> removeContacts(List<String> keys) {
        if (keys == null || contactList == null) {
            return null;
        }
        for (String key : keys) {
            if (key == null) {
                continue;
            }
            for (BradeFenItem item : contactList) {
                if (item == null || item.key == null) {
                    continue;
                }
                if (item.key.equals(key)) {
                    // The break right after the remove means the for-each iterator is never
                    // advanced over the changed list. Only the first item with a given key is
                    // removed.
                    contactList.remove(item);
                    break;
                }
            }
        }
        return contactList;
    }

    @Override
    public void initData() {
        FileLog.logInfo(LOG_TAG, "initData()");
        selectedCount = 0;
        resultEmpty = false;
        comeFromDoctor = false;
        Intent intent = getIntent();
        if (intent != null) {
            comeFromDoctor = intent.getBooleanExtra("JUMP_From_DETECT_ACTIVITY", false);
            comeFromMainUi = intent.getBooleanExtra(JUMP_FROM_MAINUI, false);
        }

        presenter = new BradeFenLoader(this);
        contactList = new ArrayList<>();
        // The adapter starts with an empty list and is given real items only when the handler
        // receives a load result.
        adapter = new BradeFenAdapter(this, contactList, this);

        setContentView(R.layout.layout_abnormal_contact_handle);

        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.abnormal_handle_top_bar);
        topbar.setTitleText(getString(R.string.doctor_exception_contact));
        topbar.setStyle(4);
        topbar.setBackClickListener(clickListener);

        listView = (ListView) findViewById(R.id.lv_abnormal_select);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);

        deleteButton = (Button) findViewById(R.id.btn_delete_abnormal);
        deleteButton.setOnClickListener(clickListener);
        deleteButton.setEnabled(false);

        selectAllTip = (TextView) findViewById(R.id.textview_abnormal_all_select_tip);
        selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);

        emptyLayout = (RelativeLayout) findViewById(R.id.exception_empty_rl);
        emptyLayout.setVisibility(View.GONE);

        selectAllLayout = (RelativeLayout) findViewById(R.id.exception_select_all_rl);
        selectAllLayout.setOnClickListener(clickListener);
        // Starts with nothing ticked, which matches selectedCount of 0 and the disabled delete
        // button set just above.
        adapter.selectAll(false);
        showLoadingDialog();
        loadContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter.isEditMode()) {
            //有编辑，需要重新查询
            FileLog.logInfo(LOG_TAG, "onResume() getEditSysContact()");
            adapter.setEditMode(false);
            loadContacts();
            selectedCount = 0;
        }
    }

    @Override
    public void onUIInitFinished() {
    }

    /**
     * Sets the caller's result from whether the adapter is empty and then always finishes the
     * screen. If neither launch flag is set, no result code is set before finishing.
     */
    private void jumpToBackUriIfNeeded() {
        FileLog.logInfo(LOG_TAG, "handleExitEvent()");

        resultEmpty = adapter.getCount() == 0;
        if (comeFromDoctor) {
            //诊所首页
            FileLog.logInfo(LOG_TAG, "mComeFromDoctor");
            if (resultEmpty) {
                // An empty adapter means every listed contact was dealt with, so a caller from the
                // detect screen gets RESULT_OK; any rows left give RESULT_CANCELED.
                FileLog.logInfo(LOG_TAG, "Activity.RESULT_OK = -1");
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        } else if (comeFromMainUi) {
            FileLog.logInfo(LOG_TAG, "mComeFromMainui");
            if (resultEmpty) {
                setResult(EXCEPTION_CONTACT_FROM_MAINUI_RESULT_OK);
            } else {
                setResult(EXCEPTION_CONTACT_FROM_MAINUI_RESULT_CANCEL);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        jumpToBackUriIfNeeded();
        super.onBackPressed();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete_abnormal:
                    showDeleteConfirmDialog();
                    break;
                case R.id.left_edge_image_relative:
                    jumpToBackUriIfNeeded();
                    break;
                case R.id.exception_select_all_rl: {
                    int allCount = adapter.getCount();
                    // Toggles the whole list: with 5 rows and 3 ticked, every row becomes ticked
                    // and the count becomes 5; a second click with 5 of 5 clears all and sets the
                    // count to 0. With no rows, 0 equals 0, so the click clears.
                    boolean toSetSelected = selectedCount != allCount;
                    // The flags are set on the items as well as through adapter.selectAll, so a
                    // later deleteSelectedContacts, which reads item.selected, sees the same
                    // choice.
                    for (BradeFenItem item : adapter.getItems()) {
                        item.selected = toSetSelected;
                    }
                    adapter.selectAll(toSetSelected);
                    selectedCount = toSetSelected ? allCount : 0;
                    updateDeleteButton(selectedCount, allCount);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    private void loadContacts() {
        presenter.loadExceptionContacts();
    }

    @Override
    public void onSuccess(List<BradeFenItem> entityList) {
        if (entityList == null || entityList.size() <= 0) {
            FileLog.logInfo(LOG_TAG, "onSuccess entityList = null");
            handler.sendEmptyMessage(MessageHandler.HANDLE_MSG_GET_EXCEPTION_CONTACT_EMPTY);
        } else {
            FileLog.logInfo(LOG_TAG, "onSuccess entityList = " + entityList.size());
            Message message = handler.obtainMessage();
            message.obj = entityList;
            message.what = MessageHandler.HANDLE_MSG_GET_EXCEPTION_CONTACT_SUCCESS;
            handler.sendMessage(message);
        }
    }

    private void showDeleteConfirmDialog() {
        // Asks for confirmation before deleting. Only the positive button starts the work, and the
        // negative button just closes the dialog.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BradeFenHandleActivity.class);
        builder.setMessageRes(R.string.exception_contact_delete)
                .setSecondaryMessageRes(R.string.exception_contact_delete_tips)
                .setMaxHeight(R.drawable.doctor_exception_contact_icon)
                .setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog covers the delete, which runs on BackgroundExecutor;
                        // its result returns to the handler as a success message carrying the
                        // deleted keys, or as a failure message.
                        showLoadingDialog();
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                List<String> keys = deleteSelectedContacts();
                                if (keys == null) {
                                    FileLog.logInfo(LOG_TAG, "handleDeleteBtn() deleteList失败");
                                    handler.sendEmptyMessage(MessageHandler.HANDLE_MSG_DELETE_FAILURE);
                                } else {
                                    FileLog.logInfo(LOG_TAG, "handleDeleteBtn() deleteList成功");
                                    Message message = handler.obtainMessage();
                                    message.what = MessageHandler.HANDLE_MSG_DELETE_SUCCESS;
                                    message.obj = keys;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                });
        builder.create(2).show();
    }

    /**
     * Collects the keys of every ticked item in adapter order and hands them to the DAO in one
     * delete call. Any return code other than 1 is treated as failure and gives null, so the
     * handler can tell success from failure.
     */
    private List<String> deleteSelectedContacts() {
        List<BradeFenItem> list = adapter.getItems();
        List<String> keys = new ArrayList<>();
        for (BradeFenItem item : list) {
            if (item.selected) {
                keys.add(item.key);
            }
        }
        int code = DaoFactory.createDao(1).delete(keys.toArray(new String[keys.size()]));
        if (code != 1) {
            return null;
        }
        return keys;
    }

    /**
     * Returns at once if a loading dialog is already showing, so overlapping loads and deletes
     * never stack dialogs. The dialog is built not cancelable, so the user cannot dismiss it while
     * work is running.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, BradeFenHandleActivity.class);
        dialogBuilder.setSecondaryMessageRes(R.string.dialog_merge_load).setCancelable(false);
        loadingDialog = dialogBuilder.create(3);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Enables the button and adds the count to its label only when both counts are positive, e.g.
     * 2 of 5 gives the delete label followed by "(2)". The select-all tick lights only when the
     * two counts are equal. The call with (-1, 0) after a delete therefore disables the button and
     * shows the unticked icon.
     */
    private void updateDeleteButton(int selectedCount, int allCount) {
        if (selectedCount > 0 && allCount > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.str_log_delete) + "(" + Integer.toString(selectedCount) + ")");
        } else {
            deleteButton.setText(getString(R.string.str_log_delete));
            deleteButton.setEnabled(false);
        }

        if (selectedCount == allCount) {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
        } else {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        }
    }

    @Override
    public void onSelectedChange(int selectedCount, int allCount) {
        this.selectedCount = selectedCount;
        if (selectedCount <= 0) {
            deleteButton.setText(getString(R.string.str_log_delete));
            deleteButton.setEnabled(false);
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.str_log_delete) + "(" + Integer.toString(selectedCount) + ")");
            // 判断全部勾上时，标题右侧的勾亮
            if (this.selectedCount == allCount) {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
            } else {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
            }
        }
    }

    /**
     * Handles load and delete results on the main thread.
     */
    private static final class MessageHandler extends Handler {

        /**
         * Values of Message.what sent by onSuccess and by the delete task. Each one is handled in
         * exactly one branch of handleMessage.
         */
        public static final int HANDLE_MSG_GET_EXCEPTION_CONTACT_SUCCESS = 1;

        public static final int HANDLE_MSG_GET_EXCEPTION_CONTACT_EMPTY = 2;

        public static final int HANDLE_MSG_DELETE_SUCCESS = 3;

        public static final int HANDLE_MSG_DELETE_FAILURE = 4;

        /**
         * A weak reference, so a message still in the queue does not keep a closed activity alive.
         */
        private WeakReference<BradeFenHandleActivity> activityRef;

        public MessageHandler(BradeFenHandleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            BradeFenHandleActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped without touching
            // any view.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLE_MSG_GET_EXCEPTION_CONTACT_SUCCESS:
                    FileLog.logInfo(LOG_TAG, "HANDLE_MSG_GET_EXCEPTION_CONTACT_SUCCESS");
                    activity.dismissLoadingDialog();
                    //拿到了数据
                    activity.contactList = (List<BradeFenItem>) msg.obj;
                    List<BradeFenItem> oldItems = activity.adapter.getItems();
                    if (oldItems != null && oldItems.size() > 0) {
                        FileLog.logInfo(LOG_TAG, "需要保留以前的item状态");
                        List<BradeFenItem> listTmp = activity.mergeItemStates(oldItems, activity.contactList);
                        activity.adapter.setItems(listTmp);
                    } else {
                        activity.adapter.setItems(activity.contactList);
                    }
                    break;
                case HANDLE_MSG_GET_EXCEPTION_CONTACT_EMPTY:
                    // 显示异常联系人为空
                    FileLog.logInfo(LOG_TAG, "HANDLE_MSG_GET_EXCEPTION_CONTACT_EMPTY");
                    activity.dismissLoadingDialog();
                    // Clears the list the activity already holds rather than making a new one,
                    // then shows the empty view.
                    activity.contactList.clear();
                    activity.adapter.setItems(activity.contactList);
                    activity.emptyLayout.setVisibility(View.VISIBLE);
                    break;

                case HANDLE_MSG_DELETE_SUCCESS:
                    FileLog.logInfo(LOG_TAG, "HANDLE_MSG_DELETE_SUCCESS");
                    // The deleted keys are taken out of the activity's list. If nothing is left,
                    // the empty view is shown; otherwise the shorter list goes back to the
                    // adapter. Either way the selection is reset to none.
                    activity.contactList = activity.removeContacts((List<String>) msg.obj);
                    if (activity.contactList == null || activity.contactList.size() <= 0) {
                        FileLog.logInfo(LOG_TAG, "HANDLE_MSG_DELETE_SUCCESS 删完了");
                        activity.emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        activity.adapter.setItems(activity.contactList);
                    }
                    activity.updateDeleteButton(-1, 0);
                    activity.selectedCount = 0;
                    activity.dismissLoadingDialog();
                    activity.adapter.notifyDataSetChanged();
                    break;
                case HANDLE_MSG_DELETE_FAILURE:
                    FileLog.logInfo(LOG_TAG, "HANDLE_MSG_DELETE_FAILURE");
                    activity.dismissLoadingDialog();
                    ToastUtil.showToastByResId(R.string.exception_contact_delete, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }
}
