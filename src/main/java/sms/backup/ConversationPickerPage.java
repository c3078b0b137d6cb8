/*
 * Shared screen logic for picking SMS conversations from a list, specialised by SmsBackupPage and
 * SmsRestorePage. load wires up the views and starts loading: a progress dialog appears, a
 * background task obtains a guid, the subclass fills conversations in requestConversations, and
 * onConversationsLoaded posts message 1. The handler then fills the adapter, toggles the empty
 * view and applies the subclass's initial selection through onRefresh. Afterwards onIndexSelected
 * feeds updateButton, which drives the button label, enabled state and select-all icon; subclasses
 * supply the label, tip and button action.
 */
package sms.backup;

import executor.BackgroundExecutor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import doctor.stats.RunningState;
import ui.adapter.SelectionCallback;
import ui.adapter.SmsConversationAdapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.object.SelectableContact;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Functioner for sms backup/restore automatic
 */
public abstract class ConversationPickerPage extends ProgressDialogHost
        implements SelectionCallback {
    /**
     * Tag for log
     */
    protected static final String TAG = "d";
    /**
     * RootView
     */
    protected View rootView;
    /**
     * List data backed by the listview
     */
    protected List<SelectableContact> conversations = null;
    /**
     * The Adapter
     */
    protected SmsConversationAdapter adapter = null;
    /**
     * Button
     */
    private Button backupButton = null;
    /**
     * Total count
     */
    protected int totalCount;
    /**
     * Selected count
     */
    protected int selectedCount = 0;
    /**
     * TextView
     */
    private TextView selectAllTip;
    /**
     * Select all flag
     */
    protected boolean allSelected = false;
    /**
     * The view for empty tip
     */
    private View emptyView;
    /**
     * The Handler
     */
    protected final Handler handler = new ConversationHandler(this);

    /**
     * activity goes into the field inherited from ProgressDialogHost and must be non-null before
     * load, because showProgress and initViews both use it.
     */
    public ConversationPickerPage(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public void load() {
        // The views must exist before loading starts, because message 1 uses the adapter and the
        // empty view.
        this.initViews();
        loadConversations();
    }

    /**
     * Initialize UI
     */
    private void initViews() {
        ListView list = (ListView) rootView.findViewById(R.id.listview_sms_conversation_select);
        adapter = new SmsConversationAdapter(activity, this);
        list.setAdapter(adapter);
        list.setDivider(null);
        backupButton = (Button) rootView.findViewById(R.id.btn_sms_backup);
        backupButton.setOnClickListener(clickListener);
        selectAllTip = (TextView) rootView.findViewById(R.id.textview_sms_all_select_tip);
        RelativeLayout allSelectedlayout = (RelativeLayout) rootView.findViewById(R.id.linearlayout_select_all_sms);
        allSelectedlayout.setOnClickListener(clickListener);
        backupButton.setText(getButtonTextRes());
        // isButtonEnabled only sets the starting state; updateButton changes it afterwards.
        if (isButtonEnabled()) {
            backupButton.setEnabled(true);
        } else {
            backupButton.setEnabled(false);
        }

    }

    @Override
    public void onTextSelected(String index) {
    }

    @Override
    public void onIndexSelected(int index) {
        // The value is handed to updateButton, which treats it as the number of checked items.
        updateButton(index);
    }

    /**
     * Handler to update UI
     */
    protected static final class ConversationHandler extends Handler {
        /**
         * The load mode
         */
        int loadMode = 0;

        /**
         * Held weakly so a pending message does not keep a closed page alive; messages arriving
         * after the page is collected are ignored.
         */
        private WeakReference<ConversationPickerPage> pageRef;

        /**
         * Constructor
         *
         * @param page
         */
        ConversationHandler(final ConversationPickerPage page) {
            this.pageRef = new WeakReference<ConversationPickerPage>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            final ConversationPickerPage page = pageRef.get();
            if (page == null) {
                return;
            }

            final int type = msg.what;
            // Every message, including the toast and label ones, dismisses the progress dialog
            // first.
            page.dismissProgress();
            switch (type) {
                case 1:
                    FileLog.logVerbose(TAG, "ConverstationLoadThread handleMessage get_conversation_finished");
                    RunningState.setRunning(false);
                    // A null list means the subclass set nothing. The empty view is shown and
                    // onRefresh is skipped, so no initial selection is applied.
                    if (null == page.conversations) {
                        page.showEmptyView();
                        FileLog.logError(TAG, "null == mConversations");
                        return;
                    }
                    page.adapter.setItems(page.conversations, loadMode);

                    if (page.adapter.getCount() > 0) {
                        page.hideEmptyView();
                    } else {
                        page.showEmptyView();
                    }
                    // onRefresh runs after setItems so the initial select or deselect acts on the
                    // new items.
                    page.onRefresh();
                    break;
                case 2:
                    ToastUtil.showToastByResId(page.getSelectTipRes(), Toast.LENGTH_SHORT);
                    break;
                case 3:
                    // arg1 carries the count, so an arg1 of 5 makes the label the button text
                    // followed by (5).
                    page.backupButton.setText(page.activity.getString(page.getButtonTextRes()) + "(" + msg.arg1 + ")");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Click listener
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.btn_sms_backup) {
                onButtonClick();
            } else if (id == R.id.linearlayout_select_all_sms) {
                toggleSelectAll();
            }
        }
    };

    protected abstract int getButtonTextRes();

    protected abstract int getSelectTipRes();

    protected abstract boolean isButtonEnabled();

    /**
     * Load conversations
     */
    protected void loadConversations() {
        // The dialog is shown on the calling thread before the work is queued, and the next
        // handler message dismisses it.
        showProgress(activity.getString(R.string.dialog_please_wait));
        // RunningState is set true here and cleared only when message 1 is handled.
        RunningState.setRunning(true);
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // requestConversations runs on whatever thread delivers the guid, so
                    // implementations reach the UI through the handler, as onConversationsLoaded
                    // does.
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                        @Override
                        public void onGuid(String guid) {
                            FileLog.logInfo(TAG, "startLoadConversationList() guid = " + guid);

                            requestConversations(guid, new SmsRestorePage.RestoreLoadCallback() {

                                @Override
                                public void onFinished() {
                                    onConversationsLoaded();
                                }
                            });
                        }
                    });

                } catch (Throwable e) {
                    // An exception while obtaining the guid is only logged. No message is posted,
                    // so the dialog stays up and RunningState stays true.
                    FileLog.logError(TAG, e.toString());
                }
            }
        });
    }

    /**
     * 拉取会话列表
     *
     * @param guid
     * @param callback
     */
    protected abstract void requestConversations(String guid, SmsRestorePage.RestoreLoadCallback callback);

    protected void onConversationsLoaded() {
        FileLog.logVerbose(TAG, "mConversations SIZE="
                + (conversations == null ? "null" : conversations.size()));

        // selectedCount is the number of checked conversations; checked, unchecked, checked give 2.
        countSelected();
        // Posting moves the UI update onto the handler's thread, since this runs on the thread
        // that ran requestConversations or its callback.
        handler.sendEmptyMessage(1);
        FileLog.logVerbose(TAG, "ConverstationLoadThread run sendMessage MSG_SMS_BACKUP_GET_CONVERSATION_FINISHED end");
    }

    private void countSelected() {
        // With no list, selectedCount keeps its previous value.
        if (conversations == null) {
            return;
        }

        int count = 0;
        for (SelectableContact contact : conversations) {
            count += contact.isChecked() ? 1 : 0;
        }
        selectedCount = count;
    }

    private void toggleSelectAll() {
        if (adapter == null) {
            return;
        }
        // The field is flipped here because setAllSelected changes only the adapter and the icon.
        if (allSelected) {
            deselectAll();
            allSelected = false;
        } else {
            selectAll();
            allSelected = true;
        }
    }

    /**
     * Update button text
     *
     * @param count
     */
    private void updateButton(int count) {
        if (backupButton == null) {
            return;
        }
        // Zero checked items disables the button, restores the plain label and clears the
        // select-all state and icon.
        if (count == 0) {
            backupButton.setText(getButtonTextRes());
            backupButton.setEnabled(false);
            allSelected = false;
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        } else {
            backupButton.setEnabled(true);
            // updateSelectAllIcon relies on isAllSelected, which a subclass may base on a
            // different total.
            updateSelectAllIcon(count);
            if (!backupButton.isEnabled()) {
                backupButton.setEnabled(true);
            }
            int textid = getButtonTextRes();
            // For 3 checked items the label reads the plain button text followed by (3).
            backupButton.setText(activity.getString(textid) + "(" + count + ")");
        }
    }

    /**
     * Update select all icon
     *
     * @param count
     */
    private void updateSelectAllIcon(int count) {
        if (isAllSelected(count)) {
            allSelected = true;
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
        } else {
            allSelected = false;
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        }
    }

    /**
     * @param count
     */
    protected boolean isAllSelected(int count) {
        // selectedCount is the number of items already checked when the list arrived. For 4 items
        // of which 3 came checked, a count of 3 counts as all selected.
        return count == selectedCount;
    }

    protected void disableButton() {
        // load must have run first, since backupButton is assigned in initViews.
        backupButton.setEnabled(false);
    }

    /** Show empty view */
    private void showEmptyView() {
        // The empty view is looked up once and cached for later calls.
        if (emptyView == null) {
            emptyView = rootView.findViewById(R.id.empty_view);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Hide empty view */
    private void hideEmptyView() {
        if (emptyView == null) {
            emptyView = rootView.findViewById(R.id.empty_view);
        }
        emptyView.setVisibility(View.GONE);
    }

    protected void onRefresh() {
        // The base page starts with every item checked; SmsRestorePage overrides this.
        selectAll();
    }

    protected void selectAll() {
        setAllSelected(true);
    }

    protected void deselectAll() {
        setAllSelected(false);
    }

    /**
     * The parameter shadows the allSelected field, which this method leaves unchanged; callers
     * such as toggleSelectAll set the field themselves.
     */
    private void setAllSelected(boolean allSelected) {
        adapter.setAllChecked(allSelected);
        if (allSelected) {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
        } else {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        }
    }

    /**
     * Button click
     */
    public abstract void onButtonClick();

}
