/*
 * Lists apps that can be restored and lets the user pick which ones to pass to
 * SoftRestoringActivity. onCreate wires the views and opens a progress dialog, then loadSoftList
 * queries the recover queue on a background thread and posts the result to RestoreHandler. On
 * success the handler rebuilds softList through refreshList, turns on multiple choice and gives
 * the list to the search helper. Selection lives in each SoftRestoreInfo's selected flag, which
 * the adapter, select-all, the bottom button and startRestore all read; status 3 entries are never
 * counted or sent. Entering search hides the bottom bar, and leaving it shows the bar again unless
 * every entry is installed.
 */
package com.tencent.belnonor.ui.software.restore;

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
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import comparator.SoftInfoComparator;

import executor.BackgroundExecutor;

import app.report2.SoftUseUploadController;

import app.util4.FileSizeFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import app.pridano.PridaNoManager;
import app.pridano.SoftwareUtils;

/**
 * 已删除软件列表，只负责
 * 1、列表展示需要恢复的应用
 * 2、按名称搜索需要恢复的应用
 */
public class SoftRestoreActivity extends ListActivity {

    /** 软件恢复队列 */
    private PridaNoManager recoverQueue = null;

    /** 当前展示的软件列表 */
    private ArrayList<SoftRestoreInfo> softList;

    /** 下载信息的适配器 */
    private SoftRestoreAdapter adapter;

    /** 软件管理类 */
    private LocalAppScanner softManager;


    private Button restoreButton;

    /** 全选按钮  */
    private TextView selectAllTip;

    /**
     * Bottom bar holding the restore button; hidden while searching and whenever the adapter
     * reports every entry as installed.
     */
    private View bottomView;

    /**
     * 传给恢复界面的用户选中项序号列表的键
     */
    public static final String INTENT_ARRAY_FROM_USER_SELECTED = "USER_SELECTED";


    private AndroidLTopbar topbar;
    private SoftRestoreListManager searchHelper;
    /**
     * Created during field initialization, so the search helper and the background loader can post
     * to it from onCreate onwards.
     */
    private final Handler handler = new RestoreHandler(this);

    /**
     * Holds the activity weakly, so a message still queued after the activity is gone is dropped
     * instead of keeping the activity alive.
     */
    private static final class RestoreHandler extends Handler{

        private WeakReference<SoftRestoreActivity> activityRef;

        RestoreHandler(SoftRestoreActivity activity){
            activityRef = new WeakReference<SoftRestoreActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SoftRestoreActivity activity = activityRef.get();
            // Activity 已被回收
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 用户信息加载
                case 1:
                    // arg1 carries the value getRecoverCount returned in loadSoftList; only 8193
                    // counts as a successful load, and any other value takes the expired-login
                    // path.
                    if(msg.arg1 == 8193) {
                        onLoadSuccess(activity);
                    } else {
                        // 显示登录已过期
                        ToastUtil.showToastByResId(R.string.soft_loginkey_expired, 1);
                        onLoginExpired(activity);
                    }
                    // The progress dialog opened in onCreate is closed on either outcome.
                    activity.dismissProgress();
                    break;
                // 搜索栏发来的消息
                case 8197:
                    // Leaves search mode and brings back the normal top bar.
                    activity.restoreTopbar();
                default:
                    break;
            }
        }

        private void onLoginExpired(SoftRestoreActivity activity) {
            if(activity.topbar != null && !activity.isFinishing()) {
                // Hides the search button, so search stays unavailable after an expired login.
                activity.topbar.setRightEdgeImageView(false, activity.clickListener);
            }
        }

        private void onLoadSuccess(SoftRestoreActivity activity) {
            // 刷新
            activity.refreshList();
            activity.adapter.notifyDataSetChanged();

            // 引入多选功能
            ListView listView = activity.getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // 为helper设置要过滤的数据
            activity.searchHelper.setDataList(activity.softList);

            // 判断是否要显示底部布局
            if (activity.adapter.allInstalled()) {
                activity.bottomView.setVisibility(View.GONE);
            } else {
                activity.bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    private Dialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.soft_restore);
        topbar = (AndroidLTopbar) findViewById(R.id.soft_restore_top_bar);
        topbar.setTitleText(R.string.soft_restore_title);
        topbar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
        topbar.setRightEdgeImageView(true, clickListener, R.drawable.pimui_topbar_search_def);

        // The restore button, the select-all row and the top bar images share clickListener, which
        // dispatches on the clicked view's id.
        findViewById(R.id.soft_restore_btn).setOnClickListener(clickListener);
        restoreButton = (Button) findViewById(R.id.soft_restore_btn);

        selectAllTip = (TextView) findViewById(R.id.textview_all_select_tip);
        // 全选按钮
        findViewById(R.id.realtivelayout_select_all).setOnClickListener(clickListener);

        bottomView = findViewById(R.id.soft_restore_bottom);

        // The search helper filters rows of this same list view and sends its messages back
        // through handler.
        searchHelper = new SoftRestoreListManager(topbar.findViewById(R.id.topbar_search_relative), getListView(), handler);

        softManager = new LocalAppScanner(this);
        recoverQueue = SoftProcessorFactory.getPridaNoQueueProcessor();

        softList = new ArrayList<SoftRestoreInfo>();
        // The adapter keeps this list instance; each load refills it in place.
        adapter = new SoftRestoreAdapter(this, softList);
        setListAdapter(adapter);

        // RestoreHandler closes this dialog once loadSoftList has reported back.
        showProgress(getString(R.string.dialog_please_wait));
        // 加载
        loadSoftList();
    }

    /**
     * DialogManager.dismissAll is keyed by this class, the same key showProgress builds its dialog
     * under, so the progress dialog is closed if still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果当前有Dialog正在显示，则关闭之
        DialogManager.dismissAll(SoftRestoreActivity.class);

        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * 加载
     */
    private void loadSoftList() {
        // getRecoverCount runs off the main thread, and its result travels back as arg1 of a
        // message with what = 1, which the handler processes on the main thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int loadResult = recoverQueue.getRecoverCount();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = loadResult;
                handler.sendMessage(msg);
            }
        });
    }


    private void showProgress(String progress) {
        // Nothing is shown while the activity is finishing; progressDialog then stays unset, and
        // dismissProgress does nothing for a null dialog.
        if (!isFinishing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SoftRestoreActivity.class);
            builder.setSecondaryMessage(progress).setCancelable(true);
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }


    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 重新加载列表
     */
    private void refreshList() {
        if (recoverQueue == null) {
            return;
        }
        // 取得要被显示出来的队列
        final ArrayList<SoftwareRecoverInfo> recoverList4Display = recoverQueue.getRecoverList(true);
        if (recoverList4Display == null) {
            return;
        }

        String unkownName = getString(R.string.soft_restore_unkown_name);
        String unkownSize = getString(R.string.soft_restore_unkown_size);
        String unkownVersion = getString(R.string.soft_restore_unkown_version);
        softList.clear();
        for (SoftwareRecoverInfo item : recoverList4Display) {

            SoftRestoreInfo info = new SoftRestoreInfo();
            // 构建界面组件
            info.title = (item.name != null && item.name.length() != 0) ? item.name : unkownName;
            // A null or empty name or version, or a size of zero or less, falls back to the
            // unknown strings; a positive size is divided by 1024 before formatting, so 2,097,152
            // is formatted from 2048.
            info.sizeText = (item.software_size <= 0) ? unkownSize : FileSizeFormat.formatSizeMinimal(item.software_size / 1024);
            info.size = item.software_size;
            info.version = (item.software_version != null && item.software_version.length() != 0) ? item.software_version: unkownVersion;
            info.softName = item.software_url;
            info.iconUrl = item.software_icon;
            info.icon = SoftwareUtils.getSoftIcon(this, softManager, item.software_name, item.versioncode);
            // respIndex is copied from the recover item and is the value startRestore sends,
            // because the sort below reorders softList.
            info.respIndex = item.indexInRespRecoverList;
            info.softVersion = item.software_name;
            info.index = item.versioncode;
            info.protocolVersion = item.secureFlags;
            //处理Item状态信息
            switch (SoftwareUtils.getInstalledType(softManager, item.software_name, item.versioncode)) {
            case 0:
                info.status = 1;
                break;
            case 1:
                info.status = 2;
                break;
            case 2:
                // 状态 3 的条目不可选
                info.status = 3;
                break;
            case 3:
                info.status = 4;
                SoftUseUploadController.reportCount(30372, false);
                break;
            }
            softList.add(info);
        }

        // Row order is whatever SoftInfoComparator defines, so list positions need not match the
        // order the queue returned.
        Collections.sort(softList, new SoftInfoComparator());
    }


    /**
     * Assigned as a field initializer, so it already exists when onCreate passes it to the top bar
     * and the buttons.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.right_edge_image_relative) {
                // 当点击搜索按钮时
                enterSearchMode();
            }else if(id == R.id.realtivelayout_select_all){
                // 全选、反选
                SoftUseUploadController.reportCount(30366, false);
                toggleSelectAll();
            }else if (id == R.id.left_edge_image_relative) {// 返回键
                // While searching, back only leaves search mode; outside search it closes the
                // activity.
                if(topbar.isSearchBarShown()) {
                    restoreTopbar();
                } else {
                    finish();
                }
            }else if(id == R.id.soft_restore_btn){
                /** 开始恢复 */
                startRestore();
            }
        }

        /**
         * 立即恢复
         */
        private void startRestore(){
            SoftUseUploadController.reportCount(30263, false);
            Intent intent = new Intent(SoftRestoreActivity.this, SoftRestoringActivity.class);
            // Collects respIndex for each entry that is selected and not status 3, in display
            // order; for example, selected rows with respIndex 4 and then 1 send [4, 1].
            ArrayList<Integer> useSelected = new ArrayList<Integer>();
            for(SoftRestoreInfo info : softList){
                if(info.selected && info.status != 3){//只记录选中且可恢复的条目序号
                    useSelected.add(info.respIndex);
                }
            }
            intent.putIntegerArrayListExtra(INTENT_ARRAY_FROM_USER_SELECTED, useSelected);
            // 跳转到恢复中界面
            startActivity(intent);
            // Finishing removes this screen from the back stack, so leaving the restoring screen
            // does not return here.
            finish();
        }

        private void enterSearchMode() {
            topbar.setTitleVisible(false);
            topbar.setSearchBarVisible(true);
            topbar.setNearRightImageViewVisible(false);
            topbar.setRightImageViewVisible(false);
            topbar.findViewById(R.id.topbar_search_input).requestFocus();
            KeyboardUtil.showSoftInput(SoftRestoreActivity.this, getWindow());
            bottomView.setVisibility(View.GONE);
        }

        // Does nothing on a null or empty list and shows a toast instead when the adapter reports
        // nothing selectable. Otherwise a fully selected list is cleared and any other state
        // becomes all selected, with the tip icon switched to match.
        private void toggleSelectAll() {
            if (softList == null || softList.isEmpty() ) {
                return;
            }
            if (adapter.hasSelectable() == false) {
                ToastUtil.showToastByResId(R.string.soft_restore_no_need_to_download, 1);
                return ;
            }
            // 反选
            if (isSelectAll()) {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.discard_select , 0);
                adapter.selectAll(false);
            }
            // 全选
            else {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.select_icon_whlie, 0);
                adapter.selectAll(true);
            }
            freshBottomView();
        }
    };

    /**
     * Shows the title and right image again, hides the search bar and keyboard, and shows the
     * bottom bar unless every entry is installed.
     */
    private void restoreTopbar() {
        topbar.setRightImageViewVisible(true);
        topbar.setSearchBarVisible(false);
        topbar.setTitleVisible(true);
        KeyboardUtil.hideSoftInput(this);

        if (adapter.allInstalled()) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter toggles the row first, so the select-all checks below already see the new
        // state.
        adapter.toggleItem(l, v, position, id);
        // While searching, position refers to the filtered rows shown in the list view, so the
        // item is read from the view rather than from softList.
        final SoftRestoreInfo clickedInfo = topbar.isSearchBarShown()
                ? (SoftRestoreInfo) getListView().getItemAtPosition(position) : softList.get(position);
        if(topbar.isSearchBarShown()){
            SoftRestoreInfo localInfo = (SoftRestoreInfo) getListView().getItemAtPosition(position);
            if(localInfo != null){
                int index = 0;
                // Finds the full-list position by matching title and version; when nothing
                // matches, index ends at softList.size().
                for(SoftRestoreInfo info : softList){
                    if(info.title.equals(localInfo.title) && info.version.equals(localInfo.version)){
                        break;
                    }
                    index++;
                }
                restoreTopbar();
                searchHelper.resetSearch();
                final int targetPosition = index;
                // Posted so the selection is applied only after resetSearch has changed the list's
                // contents.
                getListView().post(new Runnable() {
                    public void run() {
                        getListView().setSelection(targetPosition);
                    }
                });
            } else {
                restoreTopbar();
                searchHelper.resetSearch();
            }
        }
        // Status 3 rows cannot be selected, so the select-all icon and the button are left as they
        // were.
        if(clickedInfo != null && clickedInfo.status == 3){
            return;
        }
        // 根据是否全选更新全选图标
        if (isSelectAll()) {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0,  0, R.drawable.select_icon_whlie, 0);
        } else {
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.discard_select, 0);
        }
        freshBottomView();
    }

    /**
     * Enables the button and appends the count when at least one selectable entry is chosen, so
     * three give the label followed by (3); otherwise it disables the button and shows the bare
     * label.
     */
    public void freshBottomView(){
        if (isSelectAtLeastOne()) {
            restoreButton.setEnabled(true);
            restoreButton.setText(getString(R.string.soft_restore_restore) + "(" + getSelectNum() + ")");
        } else {
            restoreButton.setEnabled(false);
            restoreButton.setText(getString(R.string.soft_restore_restore));
        }
    }

    /**
     * Skips status 3 entries; a null or empty list gives false, while a list made only of status 3
     * entries gives true.
     */
    public boolean isSelectAll() {
        if (softList == null || softList.size() == 0) {
            return false;
        }
        for (SoftRestoreInfo info : softList) {
            if (info.status == 3) {
                continue;
            }
            if (!info.selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true at the first entry that is selected and not status 3.
     */
    public boolean isSelectAtLeastOne() {
        if (softList == null) {
            return false;
        }
        for (SoftRestoreInfo info : softList) {
            if (info.selected && info.status != 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums info.size over every selected entry and returns 0 for a null list.
     */
    public long getSelectedSoftSizeInKB(){
        if(softList == null){
            return 0;
        }

        long size = 0L;
        for(SoftRestoreInfo info : softList){
            if(info.selected){
                size += info.size;
            }
        }
        return size;
    }

    /**
     * Counts the same entries that isSelectAtLeastOne looks for and startRestore sends.
     */
    public int getSelectNum() {
        if(softList == null){
            return 0;
        }
        int number = 0;
        for(SoftRestoreInfo info : softList){
            if(info.selected && info.status != 3){
                number ++;
            }
        }
        return number;
    }

}
