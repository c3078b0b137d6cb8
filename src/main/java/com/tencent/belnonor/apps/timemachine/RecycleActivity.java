/*
 * Shows a recycle-bin list of contacts, lets the user filter it by name and select items, and
 * restores the selected ones. Loading and restoring go through a RecyclePresenter, and its results
 * come back through onMessageReceived as Handler messages. RecycleMessageHandler then updates the
 * list, the restore button and the progress dialog on the handler's thread. Loading needs a
 * logged-in user; otherwise a login page is opened for a result, and loading resumes in
 * onActivityResult. A restore may first go through an authorization or password activity, and each
 * of these calls startRestore again on RESULT_OK.
 */
package com.tencent.belnonor.apps.timemachine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import auth.AuthManager;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import app.ids.SoftUseInfoUploader;
import com.tencent.belnonor.ui.PimPwdDialogActivity;
import com.tencent.belnonor.ui.accesslayer.DoctorEntryState;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.GuideFold;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.ui.components.ScrollFirstGuide;
import com.tencent.belnonor.ui.object.ContactItem;
import com.tencent.belnonor.ui.securtauthorization.AuthorizationActivity;
import com.tencent.wscl.wslib.platform.AOSPAppUtil;
import com.tencent.belnonor.ui.dialog.CustomDialog;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import errors.ErrorCodes;
import loading.LoadingHelper;
import login.LoginManager;
import login.LoginState;
import prefs.PrefsManager;
import recyclelogic.RecyclePresenter;
import recyclelogic.RecycleView;
import recycleui.RecycleAdapter;
import reporting.StatsReporter;
import reporting.SyncCache;
import restore.RestoreResult;
import router.ActivityRouter;
import routes.LoginRequestPage;
import statistics.Stats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 回收站
 *
 */
public class RecycleActivity extends PimBaseActivity implements RecycleView {

    //过滤后的联系人
    ArrayList<ContactItem> filteredContacts;
    /**
     * 搜索
     */
    String searchKey;
    /**
     * Read only in onTextChanged, together with searchKey, to decide whether an unchanged key can
     * skip filtering.
     */
    boolean searchChanged = false;
    /**
     * 是否为本次搜索的首次输入
     */
    boolean firstSearch = true;
    /**
     * Shows either the full contacts list or filteredContacts, whichever was last passed to
     * setAdapterData.
     */
    private ListView listView;
    /**
     * Built with the UI handler; handler messages 16 to 19 are the ones that change selectedCount.
     */
    private RecycleAdapter adapter;
    /**
     * 联系人
     */
    ArrayList<ContactItem> contacts;
    /**
     * 已经被选中的个数
     */
    private int selectedCount = 0;
    /**
     * Works as the restore button: a click opens the confirmation dialog, and updateRestoreButton
     * enables it only when something is selected and the list is not empty.
     */
    private RelativeLayout restoreLayout;
    /**
     * 顶部菜单栏
     */
    AndroidLTopbar topbar;
    
    /**
     * Shown by showContacts when the list passed to it is empty, and hidden again when the search
     * bar closes.
     */
    private TextView searchNoMatchText;

    /**
     * Shared text inside errorView; showLoadFailed and updateContentView write different messages
     * into it.
     */
    private TextView noContactText;

    /**
     * Visible only after a load failure; updateContentView hides it when the loaded list is empty.
     */
    private Button refreshButton;

    /**
     * Created in initView with this activity as both context and view; loadData and the three
     * restore calls report back as messages.
     */
    private RecyclePresenter presenter;

    /**
     * Holds whichever progress dialog is open, for loading or for restoring; handler cases 0 to 4
     * dismiss it and set it back to null.
     */
    private Dialog progressDialog = null;

    /**
     * 首次启动引导页
     */
    View firstGuideView;
    /**
     * The three guide dots are assigned in onCreateDialog and then recolored by FoldFinishListener
     * as the guide pages change.
     */
    ImageView guideDot1;
    ImageView guideDot2;
    ImageView guideDot3;

    /**
     * 是否自动选中 LOCAL 类型的联系人
     */
    private boolean autoSelectNew = false;

    /**
     * False from onResume until onStop; while it is true, a restore-success dialog is deferred
     * instead of shown.
     */
    private boolean paused;
    /**
     * Set by handler case 2 when a restore succeeds while the activity is stopped; onResume shows
     * the dialog and clears the flag.
     */
    private boolean pendingRestoreSuccess;

    /**
     * UI线程Handler
     */
    private final Handler handler = new RecycleMessageHandler(this);
    

    /**
     * One panel used both for a failed load and for an empty bin; only the text in noContactText
     * tells them apart.
     */
    private View errorView;
	EditText searchInput;

    /**
     * 输入框监听，更新数据
     *
     */
    private class SearchTextWatcher implements TextWatcher {
        /**
         * Filters contacts by substring on every edit. When the new key extends the old one, for
         * example "a" becoming "an", only the already-filtered items are checked again. Otherwise
         * the filter is rebuilt from the full list.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the first edit of a search session reports the statistic; firstSearch becomes
            // true again when the field is emptied.
            if (firstSearch) {
                firstSearch = false;
                Stats.report(30023, false);
            }
            // Empty or whitespace-only input ends the search: the full list returns and the filter
            // state is reset, so the next key is filtered from scratch.
            if (s == null || s.length() == 0 || s.toString().trim().length() == 0) {
                firstSearch = true;
                showContacts(contacts);
                if (filteredContacts != null) {
                    filteredContacts.clear();
                }
                searchKey = null;
                return;
            }
            // Before any contacts are loaded there is nothing to filter, and the view is left as
            // it is.
            if (contacts == null || contacts.size() == 0) {
                return;
            }
            if (filteredContacts == null) {
                filteredContacts = new ArrayList<ContactItem>();
            }
            // The key is trimmed and lower-cased with Locale.US; matchesSearch lower-cases names
            // the same way, so matching ignores case the same way on every device locale.
            String lowerCaseSearchKey = s.toString().trim().toLowerCase(Locale.US);
            // The same effective key as last time, for example after adding a trailing space,
            // needs no new filtering.
            if (lowerCaseSearchKey.equals(searchKey) && !searchChanged) {
                searchChanged = false;
                return;
            }
            // 新关键字包含旧关键字时，只需在已过滤的结果中继续过滤
            if (searchKey != null && searchKey.length() < s.length()
                    && lowerCaseSearchKey.contains(searchKey)) {
                // Walks backwards so that remove(i) does not shift the elements still waiting to
                // be checked.
                for (int i = filteredContacts.size() - 1; i >= 0; i--) {
                    if (!matchesSearch(filteredContacts.get(i), lowerCaseSearchKey)) {
                        filteredContacts.remove(i);
                    }
                }
            } else {
                // A shorter or unrelated key can match items that were dropped earlier, so the
                // filter is rebuilt from the full contacts list.
                filteredContacts.clear();
                if (contacts != null) {
                    for (ContactItem ci : contacts) {
                        if (matchesSearch(ci, lowerCaseSearchKey)) {
                            filteredContacts.add(ci);
                        }
                    }
                }
            }
            // Stored so that the next edit can take the incremental path.
            searchKey = lowerCaseSearchKey;
            showContacts(filteredContacts);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 关闭搜索栏的点击监听器
     *
     */
    private class ClearSearchClickListener implements View.OnClickListener {
        /**
         * Restores the normal topbar and clears the text; emptying the field runs onTextChanged,
         * which puts the full list back.
         */
        public void onClick(View v) {
            topbar.setNearRightImageViewVisible(true);
            topbar.setRightImageViewVisible(true);
            topbar.setSearchBarVisible(false);
            topbar.setTitleVisible(true);
            clearSearch();
            AOSPAppUtil.hideSoftInput(RecycleActivity.this);
            findViewById(R.id.recycle_search_no_contact_match_tv).setVisibility(View.GONE);
        }
    }

    /**
     * 返回按钮点击监听器
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 信息按钮点击监听器
     *
     */
    private class InfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only reports a statistic; no other action is attached to the info button.
            Stats.report(30050, 0, 0, 0);
        }
    }

    /**
     * 查询按钮点击监听器
     *
     */
    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Swaps the title and the two right-hand icons for the search bar, then focuses the
            // input so typing goes straight into the filter.
            topbar.setSearchBarVisible(true);
            topbar.setTitleVisible(false);
            topbar.setNearRightImageViewVisible(false);
            topbar.setRightImageViewVisible(false);
            searchInput.requestFocus();
        }
    }

    /**
     * 恢复按钮点击监听器
     *
     */
    private class RestoreClickListener implements View.OnClickListener {
        /**
         * Asks for confirmation before restoring; only the positive button goes on to
         * startRestore, and cancel does nothing.
         */
        public void onClick(View v) {
            Resources res = getResources();
            String title = res.getString(R.string.str_timemachine_rollback_dialog_title);
            String message = res.getString(R.string.str_restore_cont_to_loacl_tip);
            DialogBuilder builder = new DialogBuilder(RecycleActivity.this, RecycleActivity.class);
            builder.setTitle(title).setMessage(message).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new RestoreConfirmListener())
                .setNegativeButtonRes(R.string.str_CANCEL, new RestoreConfirmCancelListener());
            builder.create(2).show();
        }
    }

    /**
     * 刷新按钮点击监听
     *
     */
    private class RefreshClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Runs the whole load again, including the login check.
            loadRecycleData();
        }
    }

    @Override
    public final void initView() {
        presenter = new RecyclePresenter(this, this);
        // When this extra is true, handler case 0 pre-checks every LOCAL contact as soon as the
        // list arrives.
        autoSelectNew = getIntent().getBooleanExtra("BO_MA_DE_ON_LO", false);
        setContentView(R.layout.layout_recycle);
        topbar = (AndroidLTopbar) findViewById(R.id.recycle_new_topbar);
        topbar.setLeftImageView(true, new BackClickListener(), R.drawable.topbar_back_def);
        topbar.setRightEdgeImageView(true, new InfoClickListener(), R.drawable.topbar_info_def);
        topbar.setNearRightImageView(true, new SearchClickListener(), R.drawable.topbar_search_def);
        topbar.setNearRightImageViewVisible(true);
        topbar.setTitleText(getString(R.string.str_recycle_bin));
        errorView = findViewById(R.id.recycle_exception_cant_get_data);
        noContactText = (TextView) findViewById(R.id.recycle_no_contact_text);
        searchNoMatchText = (TextView) findViewById(R.id.recycle_search_no_contact_match_tv);
        restoreLayout = (RelativeLayout) findViewById(R.id.recycle_restore_layout);
        restoreLayout.setOnClickListener(new RestoreClickListener());
        refreshButton = (Button) findViewById(R.id.fresh_recycle_btn);
        refreshButton.setOnClickListener(new RefreshClickListener());
        searchInput = (EditText) findViewById(R.id.topbar_search_input);
        // Filtering runs on every text change through this watcher; clearSearch relies on it to
        // restore the full list.
        searchInput.addTextChangedListener(new SearchTextWatcher());
        ((ImageView)findViewById(R.id.topbar_btn_clean_search)).setOnClickListener(new ClearSearchClickListener());
        // The adapter gets the handler that also receives the presenter's messages, so both go
        // through one queue on one thread.
        adapter = new RecycleAdapter(this, handler);
        listView = (ListView) findViewById(R.id.recycle_list);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        // A pinned header is attached only when the layout really holds a PinnedHeaderListView; a
        // plain ListView works without one.
        if (listView instanceof PinnedHeaderListView) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pinnedHeaderView = inflater.inflate(R.layout.recycle_list_header, listView, false);
            ((PinnedHeaderListView) listView).setPinnedHeaderView(pinnedHeaderView);
        }

        // The scroll listener keeps the pinned header in step with the first visible row.
        listView.setOnScrollListener(new ListScrollListener());
        listView.setOnTouchListener(new ListTouchListener());

        // contacts is normally null at this point, so the usual path is a fresh load.
        if (contacts != null) {
            updateContentView();
        } else {
            loadRecycleData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingRestoreSuccess) {
            showRestoreSuccess();
            pendingRestoreSuccess = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
    }

    /**
     * 清除搜索关键字
     */
    final void clearSearch() {
        // Acts only when the field has text; setText("") runs onTextChanged, which shows the full
        // list again.
        if (searchInput != null) {
            if (searchInput.length() > 0) {
                searchInput.setText("");
                searchKey = null;
            }
        }
    }

    /**
     * 读取回收站数据
     */
    final void loadRecycleData() {
        // Without a logged-in user, opens the login page for a result instead of loading.
        // onActivityResult then calls onLoginResult with the login state read again from
        // LoginManager.
        final LoginState loginInfo = LoginManager.getInstance();
        if (loginInfo == null || !loginInfo.isLoggedIn()) {
            StatsReporter.report(34);
            ActivityRouter.getInstance().startForResult(this, LOGIN_REQUEST_CODE, new LoginRequestPage());
            return;
        }
        // Resets the views from a possible earlier failure before the request starts.
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        restoreLayout.setVisibility(View.VISIBLE);
        // This loading flag is cleared again in handler cases 0 to 3, or in startRestore when
        // nothing is selected.
        LoadingHelper.setLoading(true);
        // Results are queued through handler.sendMessage and handled after this method returns, so
        // progressDialog is assigned before any handler case reads it.
        presenter.loadData();
        
        DialogBuilder builder = new DialogBuilder(this, RecycleActivity.class);
        builder.setMessageRes(R.string.loading).setCancelable(false)
            .setOnCancelListener(new ProgressCancelListener());
        // Cannot be cancelled by the user; handler case 0 or 1 dismisses it.
        progressDialog = builder.create(3);
        progressDialog.show();
    }
    
    /**
     * Request code for the login page; onActivityResult tells it apart from PWD_REQUEST_CODE and
     * AUTHRIZATION_REQUESTCODE.
     */
    private static final int LOGIN_REQUEST_CODE = 34;
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PWD_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				startRestore();
			}
		} else if (requestCode == AUTHRIZATION_REQUESTCODE) {
			if (resultCode == Activity.RESULT_OK) {
				startRestore();
			}
		} else if (requestCode == LOGIN_REQUEST_CODE) {
			LoginState loginState = LoginManager.getInstance();
			// The login outcome comes from LoginManager, not from resultCode, so a login that
			// succeeded but returned without RESULT_OK still loads.
			if (loginState != null && loginState.isLoggedIn()) {
				onLoginResult(true);
			} else {
				onLoginResult(false);
			}
		}
	}

    /**
     * 登录完成结果
     * 
     * @param success
     *            成功或者失败
     */
    private void onLoginResult(boolean success) {
        // Repeats the loading steps of loadRecycleData without its login check; a failed login
        // shows the load-failure panel.
        if (success) {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.VISIBLE);
            LoadingHelper.setLoading(true);
            presenter.loadData();

            DialogBuilder builder = new DialogBuilder(this, RecycleActivity.class);
            builder.setMessageRes(R.string.loading).setCancelable(false)
                .setOnCancelListener(new ProgressCancelListener());
            progressDialog = builder.create(3);
            progressDialog.show();
        } else {
            showLoadFailed();
        }
    }


    /**
     * Matches when the key is a substring of either displayName or name, after both are
     * lower-cased; for example, "Ann Lee" matches the key "n l". Null fields never match.
     */
    private static boolean matchesSearch(ContactItem pci, String lowerCaseSearchKey) {
        final String pciDisplayName = pci.displayName;
        final String pciName = pci.name;
        if ((pciDisplayName != null && pciDisplayName.toLowerCase(Locale.US).contains(lowerCaseSearchKey))
                || (pciName != null && pciName.toLowerCase(Locale.US).contains(lowerCaseSearchKey))) {
            return true;
        } else {
            return false;
        }
    }

    private void setAdapterData(ArrayList<ContactItem> contactItems) {
        // The adapter is told to refresh right after its data is replaced, so the list redraws at
        // once.
        adapter.setData(contactItems);
        adapter.notifyDataSetChanged();
    }

    
    /**
     * 列表
     */
    final void showContacts(ArrayList<ContactItem> filteredContacts) {
        // Used for both the full list and the filtered list. An empty list hides the restore
        // button and shows the no-match text.
        if (filteredContacts != null && filteredContacts.size() > 0) {
            searchNoMatchText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            restoreLayout.setVisibility(View.VISIBLE);
            setAdapterData(filteredContacts);
        } else {
            listView.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);
            searchNoMatchText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 加载失败
     */
    private void showLoadFailed() {
        // The only state in which the refresh button is visible.
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        restoreLayout.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        noContactText.setText(R.string.get_recycle_fail);
    }

    /**
     * 更新列表
     */
    private void updateContentView() {
        // Shows the loaded contacts or the empty-bin message, and clears any search so the new
        // list is not left under an old filter.
        if (contacts != null && contacts.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.VISIBLE);
            // With no selection, handler case 0 has already set the button text and disabled the
            // button.
            if (selectedCount > 0) {
                updateRestoreButton(selectedCount, contacts.size());
            }
            clearSearch();
            setAdapterData(contacts);
        } else {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            restoreLayout.setVisibility(View.GONE);
            // For an empty bin, the refresh button is hidden.
            refreshButton.setVisibility(View.GONE);
            noContactText.setText(R.string.pack_contacts_no_contact);
        }
    }

    /**
     * 更新恢复按钮文字
     * 
     * @param selectedCount
     *            被选中的个数
     * @param totalItems
     *            一共多少个
     */
    private void updateRestoreButton(int selectedCount, int totalItems) {
        // Builds the button label from the selected count. For example, 3 selected gives the label
        // text followed by "(3)", and 0 selected gives the plain text. The button is disabled when
        // either count is 0.
        String count = "";
        if (selectedCount == 0) {
            count = "";
        } else {
            count = "(" + selectedCount + ")";
        }
        TextView view = (TextView) restoreLayout.findViewById(R.id.recycle_restore_layout_tv);
        view.setText(getString(R.string.recycle_restore_btn_text) + count);
        restoreLayout.setEnabled(selectedCount == 0 || totalItems == 0 ? false : true);
    }

    @Override
    public final void onMessageReceived(PMessage pMsg) {
        // Copies msgId, arg1, arg2 and obj1 into a Message, so every result is handled later in
        // handleMessage on the handler's looper.
        Message uiMessage = handler.obtainMessage(pMsg.msgId, pMsg.arg1, pMsg.arg2, pMsg.obj1);
        handler.sendMessage(uiMessage);
    }

    
    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; a message is dropped once the activity is gone.
     */
    static final class RecycleMessageHandler extends Handler {
        private final WeakReference<RecycleActivity> activityRef;

        RecycleMessageHandler(RecycleActivity recycleActivity) {
            activityRef = new WeakReference<RecycleActivity>(recycleActivity);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            final RecycleActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Cases 0 to 4 come from the presenter's load and restore work. Cases 16 to 19 only
            // change the selection count.
            switch (msg.what) {
            // Load succeeded; msg.obj carries the ArrayList of ContactItem that replaces contacts.
            case 0: {
                LoadingHelper.setLoading(false);
                activity.findViewById(R.id.recycle_restore_layout).setVisibility(View.VISIBLE);
                // Dismisses only a dialog that is showing while the activity is not finishing. Any
                // error from dismiss is caught, and the handler goes on.
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    if (activity.progressDialog.isShowing()) {
                        try {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        } catch (Throwable t) {
                            new StringBuilder("clearProgressDialog() t = ").append(t.toString());
                        }
                    }
                }
                // Resets the selection first; the button is updated using the size of the old
                // list, before the new list is assigned.
                activity.selectedCount = 0;
                activity.updateRestoreButton(activity.selectedCount,
                        activity.contacts == null ? 0 : activity.contacts.size());
                activity.contacts = (ArrayList<ContactItem>) msg.obj;
                // For example, 5 contacts with 2 of type LOCAL gives selectedCount 2 and the label
                // suffix "(2)".
                if (activity.autoSelectNew) {
                    for (ContactItem ci : activity.contacts) {
                        if (ci.type == ContactItem.Type.LOCAL) {
                            ci.setChecked(true);
                            activity.selectedCount++;
                        }
                    }
                    activity.updateRestoreButton(activity.selectedCount, activity.contacts.size());
                }
                // Redraws with the new list; with a selection in place, updateContentView sets the
                // button text again.
                activity.updateContentView();
                break;
            }

            // Load failed: arg1 holds a code, and arg2 chooses which of the two code tables below
            // applies.
            case 1: {
                LoadingHelper.setLoading(false);
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    if (activity.progressDialog.isShowing()) {
                        try {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        } catch (Throwable t) {
                            new StringBuilder("clearProgressDialog() t = ").append(t.toString());
                        }
                    }
                }
                activity.showLoadFailed();
                new StringBuilder("Handler handleMessage: get recycle data failed,return ").append(msg.arg1);
                String errMsg;
                // With arg2 == 1, codes 1, 3 and 6 have their own messages. Any other code is
                // appended to the generic failure text, so code 7 gives that text followed by "7".
                if (msg.arg2 == 1) {
                    switch (msg.arg1) {
                    case 1:
                        errMsg = activity.getString(R.string.str_tm_rollback_loginkey_expired);
                        break;
                    case 3:
                    case 6:
                        errMsg = activity.getString(R.string.str_tm_rollback_fail_net_error);
                        break;
                    default:
                        errMsg = activity.getString(R.string.restore_fail) + msg.arg1;
                        break;
                    }
                } else {
                    // With any other arg2 value, the second table applies: 2, 3, 5, 601 and 602
                    // are mapped, and any other code is appended to the error-code text.
                    switch (msg.arg1) {
                    case 2:
                        errMsg = activity.getString(R.string.str_tm_rollback_loginkey_expired);
                        break;
                    case 3:
                        errMsg = activity.getString(R.string.str_tm_rollback_version_limit);
                        break;
                    case 5:
                        errMsg = activity.getString(R.string.str_tm_rollback_server_maintance);
                        break;
                    case 601:
                        errMsg = activity.getString(R.string.str_tm_rollback_param_error);
                        break;
                    case 602:
                        errMsg = activity.getString(R.string.str_mobileregister_err_neterr);
                        break;
                    default:
                        errMsg = activity.getString(R.string.str_tm_rollback_error_code) + msg.arg1;
                        break;
                    }
                }
                new StringBuilder("GET_RECYCLE_DATA_FAIL : ").append(errMsg);
                break;
            }

            // Restore succeeded: saves the current local contact count under
            // LAST_SYNC_CONTACT_NUM, clears SyncCache and closes the progress dialog.
            case 2: {
                LoadingHelper.setLoading(false);
                if (DoctorEntryState.isSupported()) {
                    StatsReporter.reportResult(513);
                }
                int localContactsTotal = StatisticsFactory.getStatisticsUtil().getLocalContactNum(activity);
                PrefsManager.getInstance().putInt("LAST_SYNC_CONTACT_NUM", localContactsTotal);
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    if (activity.progressDialog.isShowing()) {
                        try {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        } catch (Throwable t) {
                            new StringBuilder("clearProgressDialog() t = ").append(t.toString());
                        }
                    }
                }
                SyncCache.clear();

                // The success dialog's OK finishes the activity, so it is shown only while the
                // activity is visible; otherwise onResume shows it later.
                if (!activity.paused) {
                    activity.showRestoreSuccess();
                    activity.pendingRestoreSuccess = false;
                } else {
                    activity.pendingRestoreSuccess = true;
                }
                break;
            }

            // Restore failed: msg.obj may carry a RestoreResult, and arg1 and arg2 are mapped to a
            // message with the same tables as the load failure.
            case 3: {
                LoadingHelper.setLoading(false);
                if (DoctorEntryState.isSupported()) {
                    StatsReporter.reportResult(514);
                }
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    if (activity.progressDialog.isShowing()) {
                        try {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        } catch (Throwable t) {
                            new StringBuilder("clearProgressDialog() t = ").append(t.toString());
                        }
                    }
                }
                RestoreResult restoreResult = null;
                if (msg.obj != null) {
                    restoreResult = (RestoreResult) msg.obj;
                }
                String errMsg;
                if (msg.arg2 == 1) {
                    switch (msg.arg1) {
                    case 1:
                        errMsg = activity.getString(R.string.str_tm_rollback_loginkey_expired);
                        break;
                    case 3:
                    case 6:
                        errMsg = activity.getString(R.string.str_tm_rollback_fail_net_error);
                        break;
                    default:
                        errMsg = activity.getString(R.string.restore_fail) + msg.arg1;
                        break;
                    }
                } else {
                    switch (msg.arg1) {
                    case 2:
                        errMsg = activity.getString(R.string.str_tm_rollback_loginkey_expired);
                        break;
                    case 3:
                        errMsg = activity.getString(R.string.str_tm_rollback_version_limit);
                        break;
                    case 5:
                        errMsg = activity.getString(R.string.str_tm_rollback_server_maintance);
                        break;
                    case 601:
                        errMsg = activity.getString(R.string.str_tm_rollback_param_error);
                        break;
                    case 602:
                        errMsg = activity.getString(R.string.str_mobileregister_err_neterr);
                        break;
                    default:
                        errMsg = activity.getString(R.string.str_tm_rollback_error_code) + msg.arg1;
                        break;
                    }
                }
                // A retryable error code gets a dialog whose OK runs startRestore again, with the
                // auth checks and the same checked contacts. Other failures only show a short
                // toast with the mapped message.
                if (restoreResult != null && ErrorCodes.isRetryable(restoreResult.getErrorCode())) {
                    Stats.report(31242, false);
                    DialogBuilder builder = new DialogBuilder(activity, RecycleActivity.class);
                    DialogInterface.OnClickListener positiveListener = new RestoreFailListener(activity);
                    builder.setTitle(activity.getString(R.string.restore_fail))
                        .setMessage(activity.getString(R.string.restore_fail) + restoreResult.getErrorCode()).setIconRes(0)
                        .setPositiveButtonRes(R.string.str_OK, positiveListener);
                    builder.create(1).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.restore_fail) + ":" + errMsg,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Closes the progress dialog and opens password verification; its result comes back to
            // onActivityResult under PWD_REQUEST_CODE.
            case 4:
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    if (activity.progressDialog.isShowing()) {
                        try {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        } catch (Throwable t) {
                            new StringBuilder("clearProgressDialog() t = ").append(t.toString());
                        }
                    }
                }
                activity.startPwdVerify();
                break;
                
            // One more item checked; like cases 17 to 19, it also hides the keyboard and does
            // nothing until contacts is loaded.
            case 16:
                AOSPAppUtil.hideSoftInput(activity);
                if (activity.contacts != null) {
                    activity.selectedCount++;
                    activity.updateRestoreButton(activity.selectedCount, activity.contacts.size());
                }
                break;

            case 17:
                AOSPAppUtil.hideSoftInput(activity);
                if (activity.contacts != null) {
                    // No lower bound is applied here; the count follows the adapter's own uncheck
                    // messages.
                    activity.selectedCount--;
                    activity.updateRestoreButton(activity.selectedCount, activity.contacts.size());
                }
                break;

            case 18:
                AOSPAppUtil.hideSoftInput(activity);
                if (activity.contacts != null) {
                    // Selecting all counts every loaded contact, not only the ones currently shown
                    // by a filter.
                    activity.selectedCount = activity.contacts.size();
                    activity.updateRestoreButton(activity.selectedCount, activity.contacts.size());
                }
                break;

            case 19:
                AOSPAppUtil.hideSoftInput(activity);
                if (activity.contacts != null) {
                    // Clearing the selection sets the count to 0, which disables the restore
                    // button.
                    activity.selectedCount = 0;
                    activity.updateRestoreButton(activity.selectedCount, activity.contacts.size());
                }
                break;

            default:
                break;
            }
        }
    }

    private class ListTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves every touch to the list's own scrolling and click handling.
            return false;
        }
    }

    /**
     * 创建对话框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 1, the guide dialog, is built here; any other id returns null.
        Dialog dialog = null;
        switch (id) {
        case 1:

            // The guide view is inflated once and kept until GuideConfirmListener clears it, so
            // the next dialog inflates a fresh one.
            if (firstGuideView == null) {
                firstGuideView = LayoutInflater.from(this).inflate(R.layout.recover_contact_guide, null, false);
                guideDot1 = (ImageView) firstGuideView.findViewById(R.id.first_guide_dot_1);
                guideDot2 = (ImageView) firstGuideView.findViewById(R.id.first_guide_dot_2);
                guideDot3 = (ImageView) firstGuideView.findViewById(R.id.first_guide_dot_3);
                final ScrollFirstGuide scrollGuide = (ScrollFirstGuide) firstGuideView.findViewById(R.id.first_guide);
                // Page changes in the scrolling guide recolor the three dots through
                // foldFinishListener.
                scrollGuide.setOnFoldFinishListener(foldFinishListener);
            }

            DialogBuilder builder = new DialogBuilder(this, this.getClass());
            DialogInterface.OnClickListener positiveClick = new GuideConfirmListener();
            builder.setTitle("").setCustomView(firstGuideView).setAutoDismiss(true)
                .setPositiveButtonRes(R.string.str_new_feature_btn_confirme, positiveClick);
            dialog = builder.create(10);
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * 启动密码验证
     */
    private void startPwdVerify() {
        // Skipped while finishing, so no password screen opens over an activity that is closing.
        if (!isFinishing()) {
            Intent intent = new Intent(this, PimPwdDialogActivity.class);
            startActivityForResult(intent, PWD_REQUEST_CODE);
        }
    }
    
    /**
     * Request code for the password screen; a RESULT_OK answer runs startRestore again.
     */
    private static final int PWD_REQUEST_CODE = 1;

    /**
     * 开始联系人恢复
     */
    final void startRestore() {
        // The checks come in a fixed order: authorization first, then password, then the restore
        // itself. Each detour comes back through onActivityResult, so startRestore can run several
        // times for one tap.
        if (AuthManager.getInstance().isAuthorizing()) {
            if (!isFinishing()) {
                Intent intent = new Intent(this, AuthorizationActivity.class);
                startActivityForResult(intent, AUTHRIZATION_REQUESTCODE);
            }
        } else if (AuthManager.getInstance().needsPwdVerify()) {
            startPwdVerify();
        } else {
            if (selectedCount > 1) {
                Stats.report(30131, false);
            }

            // Splits the checked contacts by type: LOCAL ids go to one list and every other type
            // to the other.
            ArrayList<Integer> cloudIds = new ArrayList<Integer>();
            ArrayList<Integer> localIds = new ArrayList<Integer>();
            if (contacts != null) {
                for (ContactItem ci : contacts) {
                    if (ci.isChecked()) {
                        if (ci.type == ContactItem.Type.LOCAL) {
                            localIds.add(ci.id);
                        } else {
                            cloudIds.add(ci.id);
                        }
                    }
                }
            }
            LoadingHelper.setLoading(true);
            // Both kinds selected calls restoreBoth, one kind calls its own method, and nothing
            // selected clears the loading flag and returns without a dialog.
            if (cloudIds.size() > 0 && localIds.size() > 0) {
                presenter.restoreBoth(cloudIds, localIds);
            } else if (cloudIds.size() > 0) {
                presenter.restoreIds(cloudIds);
            } else if (localIds.size() > 0) {
                presenter.restoreSelected(localIds);
            } else {
                LoadingHelper.setLoading(false);
                return;
            }

            // This progress dialog cannot be cancelled by the user; handler case 2, 3 or 4
            // dismisses it.
            DialogBuilder builder = new DialogBuilder(this, RecycleActivity.class);
            builder.setMessageRes(R.string.restoring).setCancelable(false)
                .setOnCancelListener(new RestoreCancelListener());
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }
    
    @Override
    protected final void initData() {
        
    }
    
	/**
	 * Request code for the authorization screen; its RESULT_OK leads back into startRestore.
	 */
	protected static final int AUTHRIZATION_REQUESTCODE = 2;

    /**
     * 显示恢复成功对话框
     */
    private void showRestoreSuccess() {
        // A touch outside cannot dismiss this dialog; only OK closes it, and
        // RestoreSuccessListener then finishes the activity.
        Resources res = getResources();
        String tips = res.getString(R.string.str_warmtip_title);
        String title = res.getString(R.string.restore_succ);
        DialogBuilder b = new DialogBuilder(this, RecycleActivity.class);
        DialogInterface.OnClickListener ok_listener = new RestoreSuccessListener();
        b.setTitle(tips).setMessage(title).setIconRes(0).setPositiveButtonRes(R.string.str_OK, ok_listener);
        Dialog activationDialog = b.create(1);
        activationDialog.setCanceledOnTouchOutside(false);
        activationDialog.show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // With the search bar open, the first back press only closes it; the typed key and the
        // filtered list stay as they are.
        if (topbar.isSearchBarVisible()) {
            topbar.setSearchBarVisible(false);
            topbar.setTitleVisible(true);
            topbar.setNearRightImageViewVisible(true);
            topbar.setRightImageViewVisible(true);
            findViewById(R.id.recycle_search_no_contact_match_tv).setVisibility(View.GONE);
            return;
        }
        // Before leaving, uploads usage info and reports the page exit.
        SoftUseInfoUploader.getInstance().upload();
        CustomDialog.reportPageExit(RecycleActivity.this.getClass());
        // When DoctorEntryState is supported, brings that activity forward with
        // FLAG_ACTIVITY_CLEAR_TOP before this one finishes.
        if (DoctorEntryState.isSupported()) {
            Intent intent = new Intent(this, DoctorDetectNewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 分页的监听--------------------------------------
     */
    private final GuideFold.OnFoldFinishListener foldFinishListener =
        new FoldFinishListener();

    /**
     * Highlights the dot for page 0, 1 or 2 and ignores any other index; it relies on
     * onCreateDialog having assigned the dots.
     */
    private class FoldFinishListener implements GuideFold.OnFoldFinishListener {
        public void onFoldFinish(int toPage) {
            switch (toPage) {
            case 0:
                guideDot1.setImageResource(R.drawable.guide_dot_current);
                guideDot2.setImageResource(R.drawable.guide_dot_others);
                guideDot3.setImageResource(R.drawable.guide_dot_others);
                break;
            case 1:
                guideDot1.setImageResource(R.drawable.guide_dot_others);
                guideDot2.setImageResource(R.drawable.guide_dot_current);
                guideDot3.setImageResource(R.drawable.guide_dot_others);
                break;
            case 2:
                guideDot1.setImageResource(R.drawable.guide_dot_others);
                guideDot2.setImageResource(R.drawable.guide_dot_others);
                guideDot3.setImageResource(R.drawable.guide_dot_current);
                break;

            default:
                break;
            }
        }
    }

    /**
     * 引导页确认按钮监听
     *
     */
    private class GuideConfirmListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Dropping the view makes the next onCreateDialog(1) inflate the guide again, from its
            // first page.
            firstGuideView = null;
        }
    }

    
    /**
     * 列表滚动监听
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The cast is guarded because the list may be a plain ListView.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }
    }

    /**
     * 恢复确认对话框的确认监听
     */
    private class RestoreConfirmListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Goes through the full check order in startRestore, so confirming may open
            // authorization or password screens first.
            startRestore();
        }
    }

    /**
     * 恢复确认对话框的取消监听
     */
    private class RestoreConfirmCancelListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * 恢复失败对话框的确认监听
     */
    private static class RestoreFailListener implements DialogInterface.OnClickListener {
    	
        /**
         * Held directly, because this static listener has no outer instance to reach the activity
         * through.
         */
        RecycleActivity recycleActivity;
        public RestoreFailListener(RecycleActivity recycleActivity) {
        	this.recycleActivity = recycleActivity;
        }

        public void onClick(DialogInterface dialog, int which) {
            recycleActivity.startRestore();
        }
    }

    /**
     * 恢复进度框取消监听
     */
    private class RestoreCancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * 加载进度框取消监听
     */
    private class ProgressCancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * 恢复成功监听
     */
    private class RestoreSuccessListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leaves the screen once the user acknowledges the restore.
            finish();
        }

    }
}
