/*
 * Shows the contacts that differ between the phone and the cloud copy, in a sectioned list with a
 * pinned header. initData reads the intent extras and asks a CloudDiffManager for either a partial
 * diff (the default) or a full diff. onResume shows a loading dialog until handleMessage2 marks
 * the load done. On success, refreshChangedList builds items and sections and posts what-codes to
 * the handler, which refreshes the list, writes the summary tip, shows the error panel or
 * dismisses the dialog. Errors can be retried through reloadData, and an OK result from the
 * recycle screen started by onDone closes this screen with RESULT_OK.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.bll.cloud.CloudDiffManager;
import com.tencent.belnonor.bll.cloud.DiffListener;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.belnonor.ui.adapter.ContactChangedAdapter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.ui.controller.DoneCallback;
import com.tencent.belnonor.ui.object.SectionItem;
import com.tencent.qqpim.ui.util.FeedbackUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import app.model.Order;

public class ContactChangedDetailsActivity extends PimBaseActivity implements DiffListener, DoneCallback {
    /**
     * Matched in onActivityResult, so only the recycle bin's result closes this screen.
     */
    private final int requestCode = 17;
    /**
     * 数据改变管理类
     */
    private CloudDiffManager changedDataManager = null;

    /**
     * 本地数据改变页适配器
     */
    private ContactChangedAdapter adapter;
    /**
     * Error panel with refresh and feedback buttons; handler code 2 shows it and reloadData hides
     * it again.
     */
    private View netErrView = null;
    /**
     * Contacts found by querying the diff's data keys in the local-diff mode; stays null in the
     * full-diff mode.
     */
    private List<SyncItem> serverContacts = null;
    /**
     * Set by handleMessage2 and cleared by reloadData; while it is false, onResume puts up the
     * loading dialog, so coming back to the screen after loading does not show the dialog again.
     */
    private boolean cloudLoaded = false;

    /**
     * Changed tips
     */
    private TextView tipsTextView = null;

    /**
     * Changed ListView
     */
    private PinnedHeaderListView changedListView = null;

    /**
     * Loading dialog
     */
    private Dialog loadingDialog = null;

    /**
     * local contact num
     */
    private int localContactNum = -1;

    /**
     * is from local data change
     */
    private boolean fromLocal = true;

    /**
     * Opens the cloud-side comparison: FROM_LOCAL false makes initData compare against the cloud
     * instead of the local partial diff.
     *
     * @param act the calling activity
     * @param localContactNum local number
     * @param webContactNum cloud-side number
     */
    public static void jumpToMeForServerContact(final Activity act, int localContactNum, int webContactNum) {
        Intent it = new Intent();
        it.putExtra("FROM_LOCAL", false);
        it.putExtra("LOCAL_CONTACT_NUM", localContactNum);
        // CLOUD_CONTACT_NUM is put in the intent, but initData reads only FROM_LOCAL and
        // LOCAL_CONTACT_NUM.
        it.putExtra("CLOUD_CONTACT_NUM", webContactNum);
        it.setClass(act, ContactChangedDetailsActivity.class);
        act.startActivity(it);
    }

    @Override
    protected void initData() {
        // A missing FROM_LOCAL means the local partial diff, and a missing LOCAL_CONTACT_NUM
        // leaves -1, which falls into the localContactNum <= 2 branches when labels and tips are
        // chosen.
        fromLocal = getIntent().getBooleanExtra("FROM_LOCAL", true);
        localContactNum = getIntent().getIntExtra("LOCAL_CONTACT_NUM", -1);
        Logger.i("ContactLocalChangedDetailsActivity", "mLocalContactNum:" + localContactNum);

        /** 生成数据适配器对象 */
        adapter = new ContactChangedAdapter(this);
        // The manager is given this activity, which implements DiffListener; only the fetch is
        // started here, and the list is filled later by refreshChangedList.
        changedDataManager = new CloudDiffManager(this);
        if (fromLocal) {
            changedDataManager.fetchPartialDiff();
        } else {
            changedDataManager.fetchFullDiff();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_contact_changed_details);

        AndroidLTopbar androidLTopbar = (AndroidLTopbar) findViewById(R.id.layout_contact_changed_details_topbar);
        tipsTextView = (TextView) findViewById(R.id.contact_changed_tips_title);

        /* 设置标题栏 */
        androidLTopbar.setTitleText(R.string.changed_title);
        // Both the back image and the topbar use clickListener; the left_edge_image_relative case
        // finishes the activity, and any id without a case falls to default and does nothing.
        androidLTopbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
        androidLTopbar.setOnClickListener(clickListener);

        /** 数据加载失败的提示 */
        netErrView = findViewById(R.id.contact_changed_net_err);
        findViewById(R.id.contact_changed_refresh).setOnClickListener(clickListener);
        findViewById(R.id.contact_changed_feedback).setOnClickListener(clickListener);

        changedListView = (PinnedHeaderListView) findViewById(R.id.local_change_list);
        changedListView.setAdapter(adapter);
        changedListView.setDivider(null);

        changedListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the pinned section header in step with the first visible row on every
                // scroll; the instanceof check guards the cast.
                if (view instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        /** 显示加载提示 */
        if (!cloudLoaded && loadingDialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactChangedDetailsActivity.class);
            builder.setMessageRes(R.string.changed_loading).setCancelable(false);
            loadingDialog = builder.create(3);
            loadingDialog.show();
        }
    }

    /**
     * 重新加载数据
     */
    private void reloadData() {
        // The null check lets a retry work even when no manager is held.
        if (changedDataManager == null) {
            changedDataManager = new CloudDiffManager(this);
        }
        // Reload requests the same diff that initData requested.
        if (fromLocal) {
            changedDataManager.fetchPartialDiff();
        } else {
            changedDataManager.fetchFullDiff();
        }

        // Resetting cloudLoaded and swapping the error panel back for the list and tips puts the
        // screen into its loading state before the new result arrives.
        cloudLoaded = false;
        netErrView.setVisibility(View.GONE);
        changedListView.setVisibility(View.VISIBLE);
        tipsTextView.setVisibility(View.VISIBLE);

        // A new dialog is built only when none is showing, so a retry during a visible load still
        // leaves a single dialog.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactChangedDetailsActivity.class);
            builder.setMessageRes(R.string.changed_loading).setCancelable(false);
            loadingDialog = builder.create(3);
            loadingDialog.show();
        }
    }

    /**
     * Handler codes: 1 refreshes the list, 2 swaps in the error panel, 3 dismisses the loading
     * dialog, and 4 writes the change summary from arg1 and arg2.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    /* 为简便起见, 直接更新整个listView */
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    changedListView.setVisibility(View.GONE);
                    tipsTextView.setVisibility(View.GONE);
                    netErrView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Skipped while the activity is finishing; clearing the field lets onResume or
                    // reloadData build a fresh dialog later.
                    if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                case 4:
                    // Picks one of three wordings: a single count when the other is zero,
                    // otherwise a string formatted with both. Example: arg1 0 and arg2 5 give
                    // deleteCount 0, so the first string is filled with 5.
                    String message = null;
                    int deleteCount = msg.arg1;
                    int addCount = msg.arg2;

                    if (fromLocal) {
                        // Label sets depend on localContactNum: 2 or fewer, including the -1
                        // default, use the add-oriented strings, and larger counts use the delete
                        // and add strings.
                        if (localContactNum <= 2) {
                            if (deleteCount == 0) {
                                message = getString(R.string.changed_server_to_local_add, addCount);
                            } else if (addCount == 0) {
                                message = getString(R.string.changed_local_to_server_add, deleteCount);
                            } else {
                                message = String.format(getString(R.string.changed_both_to_add), addCount, deleteCount);
                            }
                        } else {
                            if (deleteCount == 0) {
                                message = getString(R.string.changed_local_to_server_del, addCount);
                            } else if (addCount == 0) {
                                message = getString(R.string.changed_local_to_server_add, deleteCount);
                            } else {
                                message = String.format(getString(R.string.changed_local_to_server), deleteCount, addCount);
                            }
                        }
                    } else {
                        // Full-diff mode uses the server-to-local strings whatever localContactNum
                        // is.
                        if (deleteCount == 0) {
                            message = getString(R.string.changed_server_to_local_del, addCount);
                        } else if (addCount == 0) {
                            message = getString(R.string.changed_server_to_local_add, deleteCount);
                        } else {
                            message = String.format(getString(R.string.changed_server_to_local), deleteCount, addCount);
                        }
                    }
                    tipsTextView.setText(message);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void handleMessage2(Message msg) {
        // cloudLoaded is set before the finishing check, so onResume will not raise the dialog
        // again even if the result arrives while the screen is closing.
        cloudLoaded = true;

        if (!isFinishing()) {
            // The loading dialog is dismissed for every arg1 value before branching.
            handler.sendEmptyMessage(3);
            Logger.i("ContactLocalChangedDetailsActivity", "getCloudDataFinish():" + msg.arg1);
            // arg1 0 builds the list; 2 opens login and closes this screen; 602 and every other
            // value show the error panel through handler code 2.
            switch (msg.arg1) {
                case 0:
                    refreshChangedList();
                    break;
                case 2:
                    /* 请求云端数据时发生错误, 会出现要求登陆的提示 */
                    startActivity(AccountIntents.loginIntentNoJump(this));
                    finish();
                    break;
                case 602:
                    handler.sendEmptyMessage(2);
                    break;
                default:
                    handler.sendEmptyMessage(2);
                    break;
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contact_changed_refresh:
                    /* 网络出错时重新加载 */
                    reloadData();
                    break;
                case R.id.contact_changed_feedback:
                    FeedbackUtil.openFeedbackActivity(ContactChangedDetailsActivity.this);
                    break;
                case R.id.left_edge_image_relative:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the sections and items of the changed ListView from the loaded diff.
     */
    private void refreshChangedList() {
        // Sections hold a title and the index of their first item in the one flat list given to
        // the adapter; the second section starts at the list's size before the second group is
        // appended. Example: 3 local diff items and 2 server contacts give sections at 0 and 3
        // over 5 items.
        if (!isFinishing()) {
            /* generate data for ListView */
            ArrayList<SectionItem> mSecionList = new ArrayList<SectionItem>();
            ArrayList<Order> mOrdersDelete;
            ArrayList<Order> mLocalDiffItems;
            int deleteCount = 0;
            int addCount = 0;

            if (fromLocal) { // 云端通讯录与本地不同
                List<String> mContactDatas = changedDataManager.getDataKeys();
                // With no data keys the method returns early, so neither the tips nor the adapter
                // are updated, though the loading dialog is already gone.
                if (mContactDatas == null) {
                    return;
                }
                // Looks up the contacts for those keys with name, phone and email fields; their
                // count becomes addCount.
                serverContacts = ((SYSContactDao) SYSContactDao.getIDao(this)).queryBatch(mContactDatas, SyncItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
                mLocalDiffItems = changedDataManager.getLocalDiffItems();
                // A null diff list is replaced by an empty one, sized to the server contacts when
                // there are any, since those are appended to it below.
                if (mLocalDiffItems == null) {
                    if (serverContacts == null) {
                        mLocalDiffItems = new ArrayList<Order>();
                    } else {
                        mLocalDiffItems = new ArrayList<Order>(serverContacts.size());
                    }
                }
                /*
                 * 本地新增联系人 与 云端新增联系人 处理
                 */
                if (mLocalDiffItems.size() > 0) {
                    deleteCount = mLocalDiffItems.size();
                    if (localContactNum <= 2) {
                        mSecionList.add(new SectionItem(getString(R.string.changed_local_add), 0));
                    } else {
                        /* section的建立规则 */
                        mSecionList.add(new SectionItem(getString(R.string.changed_del), 0));
                        // Only in the branch with more than two local contacts does the adapter
                        // get this activity, which as DoneCallback opens the recycle screen in
                        // onDone.
                        adapter.setHeaderListener(this);
                    }
                }
                if (serverContacts != null && serverContacts.size() != 0) {
                    addCount = serverContacts.size();
                    if (localContactNum <= 2) {
                        mSecionList.add(new SectionItem(getString(R.string.changed_server_add), mLocalDiffItems.size()));
                    } else {
                        mSecionList.add(new SectionItem(getString(R.string.changed_add), mLocalDiffItems.size()));
                    }
                    /* 从云端拿下来的通讯录名字存放 */
                    for (SyncItem item : serverContacts) {
                        // Each server contact becomes an Order holding its first phone in note and
                        // its display name in code.
                        Order order = new Order();
                        order.note = ContactUtil.getFirstPhone(item);
                        order.code = ContactUtil.getDisplayName(item);
                        mLocalDiffItems.add(order);
                    }
                }
                // The counts go to the handler for code 4 as arg1 = addCount and arg2 =
                // deleteCount.
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = addCount;
                msg.arg2 = deleteCount;
                handler.sendMessage(msg);
            } else { // 本地通讯录与云端不同
                // Full-diff mode: getAddedItems fill the first section and getDeletedItems are
                // appended as the second; null lists become empty.
                mLocalDiffItems = changedDataManager.getAddedItems();
                mOrdersDelete = changedDataManager.getDeletedItems();
                if (mLocalDiffItems == null) {
                    mLocalDiffItems = new ArrayList<Order>();
                }
                /*
                 * 本地与云端差异数据的解析, 为对应的section确定items的下标范围
                 */
                if (mLocalDiffItems.size() > 0) {
                    deleteCount = mLocalDiffItems.size();
                    mSecionList.add(new SectionItem(getString(R.string.changed_del), 0));
                }
                if (mOrdersDelete == null) {
                    mOrdersDelete = new ArrayList<Order>();
                }
                if (mOrdersDelete.size() > 0) {
                    addCount = mOrdersDelete.size();
                    /* 添加section的记录 */
                    mSecionList.add(new SectionItem(getString(R.string.changed_add), mLocalDiffItems.size()));
                    mLocalDiffItems.addAll(mOrdersDelete);
                }
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = addCount;
                msg.arg2 = deleteCount;
                handler.sendMessage(msg);
            }

			/* add data to ListView */
            adapter.setData(mLocalDiffItems, mSecionList);
            // Code 1 makes the handler call notifyDataSetChanged once the adapter has the new
            // items and sections.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDone() {
        // Opens the time machine screen with SHOW_RECYCLE_VIEW set, under requestCode so
        // onActivityResult can recognise its result.
        Intent intent = new Intent();
        intent.putExtra("SHOW_RECYCLE_VIEW", true);
        intent.setClass(ContactChangedDetailsActivity.this, TimemachineAndRecycleFragmentActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from that request closes this screen, and it passes RESULT_OK on to
        // the caller.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks DialogManager to dismiss dialogs kept under this class, the same key both builders
        // were given, so none outlive the activity.
        DialogManager.dismissAll(ContactChangedDetailsActivity.class);
    }
}
