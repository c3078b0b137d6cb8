/*
 * Shows the device's local contacts in a lettered list inside a pager hosted by
 * MainUI4ContactPreviewActivity. Each time the page becomes visible, it checks READ_CONTACTS or an
 * earlier grant, then shows a spinner. It reads every contact on a background thread and turns
 * each into a name-and-phones summary, sorted ascending. It then asks the host activity for its
 * local add and delete lists and passes all three to the adapter, which calls back when it has
 * finished building rows. The header count is fetched from the host separately, and the dataLoaded
 * flag lets later visits skip the permission check.
 */
package com.tencent.qqpim.apps.previewcontacts.mainui4.preview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.belnonor.apps.previewcontacts.PreviewContactDetailActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;

import app.AppContext;

import app.util4.MainThread2;

import app.transfer.BackupItem;

import contact.vcard.ContactHelper;

import contactchange.model.ContactChangeItem;

import app.report2.SoftUseUploadController;

/**
 * 联系人预览页面 本地联系人列表
 *
 */
public class LocalContactPreviewFragment extends Fragment {

    /**
     * Log tag for every FileLog call here, including the error logged when the detail screen fails
     * to open.
     */
    public static final String TAG = "LocalContactPreviewFragment";

    // 列表视图
    private PinnedHeaderListView listView;

    // 列表适配器
    private ContactListAdapter adapter;

    // 侧边栏控件
    private ContactsPreviewSideBar sideBar;

    // loading视图
    private View loadingView;

    // 本地联系人为空时的布局
    private View emptyBlock;

    // 无权限布局
    private View noPermissionBlock;

    // 无数据时的txt
    private TextView emptyTips;

    // 无数据时的img
    private ImageView emptyImage;

    // 申请权限按钮
    private Button applyPermissionButton;

    // loading container
    private View loadingContainer;

    /**
     * Set INVISIBLE while loading, so it keeps its layout space, and made visible again by
     * hideLoading.
     */
    private View serverTitleBlock;

    /**
     * Header showing the local contact count; hidden in the no-permission state and shown again by
     * updateLocalNum.
     */
    private TextView titleLabel;

    // 是否已获准加载数据
    private boolean dataLoaded = false;

    /**
     * Only finds views and wires listeners here; the letter sidebar is set up later in
     * onActivityCreated, and no data is loaded until the page becomes visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_prev_cont, container, false);
        listView = (PinnedHeaderListView) root.findViewById(R.id.cont_list);
        listView.setDivider(null);
        // The adapter starts with no data (0 and null); loadData fills it later through setData.
        adapter = new ContactListAdapter(0, null, getActivity());
        adapter.setLocalMode(true);
        adapter.setSyncEnabled(true);
        listView.setAdapter(adapter);

        // The delete button in the shared layout is not used on the local list, so it is removed
        // from layout entirely.
        View btn = root.findViewById(R.id.delete_btn);
        btn.setVisibility(View.GONE);

        titleLabel = (TextView)root.findViewById(R.id.title_label);
        // Placeholder text only; updateLocalNum replaces it with the string formatted with the
        // real count.
        titleLabel.setText(R.string.local_cont_num);

        serverTitleBlock = root.findViewById(R.id.server_title_block);
        emptyBlock = root.findViewById(R.id.empty_block);
        emptyTips = (TextView) root.findViewById(R.id.empty_tips);
        emptyImage = (ImageView) root.findViewById(R.id.empty_img);
        noPermissionBlock = root.findViewById(R.id.rl_no_premission);
        applyPermissionButton = (Button) root.findViewById(R.id.btn_contact_apply_premission);
        applyPermissionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are ContactChangeItem objects, and only those whose type is 2 or 4 open a
                // detail page; any other row type is ignored.
                ContactChangeItem contactChangeItem = (ContactChangeItem) adapter.getItem(position);
                int type = contactChangeItem.type;
                if (type != 2 && type != 4) {
                    return;
                }
                // Usage is counted only for clicks that go on to open the detail page, because the
                // type check above returns first.
                SoftUseUploadController.reportCount(38165, false);
                ContactSummary summary = new ContactSummary();
                summary.name = contactChangeItem.name;
                summary.phone = contactChangeItem.phone;

                Intent intent = new Intent(getActivity(), PreviewContactDetailActivity.class);
                // The detail screen receives only the name and phone taken from the row, plus a
                // source marker of 2.
                intent.putExtra("key_cont_summary", summary);
                intent.putExtra("from", 2);
                // A failure to start the detail activity is logged instead of crashing the list.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    FileLog.logError(TAG, e.getMessage());
                }

            }
        });

        sideBar = (ContactsPreviewSideBar) root.findViewById(R.id.prev_cont_letters_side_bar);
        loadingView = root.findViewById(R.id.prev_cont_loading);
        loadingContainer = root.findViewById(R.id.prev_cont_loading_container);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        FileLog.logInfo(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so sideBar and adapter already exist when the listener is
        // attached.
        setupLetterSidebar();
    }

    /**
     * Every visible call reloads the list and the count. Once dataLoaded is true, the permission
     * is not checked again on later visits.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        FileLog.logInfo(TAG, "setUserVisibleHint : " + isVisibleToUser);
        if (isVisibleToUser) {
            // Any successful path sets the flag, so a grant seen once is remembered for the
            // fragment's lifetime.
            if (dataLoaded || PermissionChecker.checkPermission("android.permission.READ_CONTACTS")) {
                dataLoaded = true;
                // 显示loading
                showLoading();
                loadData();
                // 设置总数
                updateLocalNum();
            } else {
                // 无权限
                showNoPermission();
            }
        }
        // The parent is told about the visibility change only after the reload or the
        // no-permission view has been scheduled.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        // Asks for READ_CONTACTS through the library builder. Both callbacks post their UI work
        // through MainThread2, so the views are changed on the main thread.
        new PermissionRequest.PermissionRequestBuilder().with(getActivity())
                .permissions("android.permission.READ_CONTACTS").callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // 可以看到本地联系人了
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Marks the grant so setUserVisibleHint skips the permission check
                                // next time; the steps that follow match the granted branch there.
                                dataLoaded = true;
                                // 显示loading
                                showLoading();
                                loadData();
                                // 设置总数
                                updateLocalNum();
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // The denied list is logged, but the fragment reacts the same way
                        // whichever permissions are denied.
                        FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + deniedPermissions);
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast uses the application context, so it does not need the
                                // fragment to be attached.
                                Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                showLoading();
                                hideLoading();
                                showNoPermission();
                            }
                        });
                    }
                }).build().request();
    }

    /**
     * 设置字母导航
     */
    private void setupLetterSidebar() {
        // 27 section labels: A to Z, then '#'.
        sideBar.setLetters(new char[]{
                'A', 'B', 'C', 'D', 'E',
                'F', 'G', 'H', 'I', 'J',
                'K', 'L', 'M', 'N', 'O',
                'P', 'Q', 'R',  'S', 'T',
                'U', 'V', 'W', 'X', 'Y',
                'Z', '#'});
        sideBar.setOnLetterChangedListener(new LetterChangedListener(){

            @Override
            public void onLetterChanged(char label) {
                // The adapter maps a letter to its section's first row; -1 means no section
                // exists, and the list then stays where it is.
                int pos = adapter.getPositionForLetter(label);
                FileLog.logInfo(TAG, "onLetterChanged letter|pos " + label + "|" + pos);
                if (pos != -1) {
                    listView.setSelection(pos);
                }
            }

        });
    }

    /**
     * 显示无权限时界面
     */
    private void showNoPermission() {
        // Posted to the main thread, so it can be called from any thread. It clears loading and
        // hides the title, list, sidebar and empty block before showing the permission block.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                titleLabel.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                emptyBlock.setVisibility(View.GONE);
                noPermissionBlock.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 显示空数据界面
     */
    private void showEmpty() {
        // Leaves titleLabel and the loading views alone; its caller in loadData calls hideLoading
        // right after.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                noPermissionBlock.setVisibility(View.GONE);
                emptyBlock.setVisibility(View.VISIBLE);
                emptyTips.setText(R.string.local_empty);
                emptyImage.setImageResource(R.drawable.local_empty);
            }
        });
    }

    /**
     * 加载本地联系人数据
     */
    private void loadData() {
        // The contact query and conversion run on the background executor; the activity is checked
        // first so no query runs after the fragment has lost its host.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(TAG, "loadData");
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // A null result is treated like an empty list: no summaries are built.
                List<BackupItem> entities = ContactHelper.queryAllContacts();

                FileLog.logInfo(TAG, "entities : " + (entities == null ? "null" : entities.size()));
                final List<ContactSummary> summaries = new ArrayList<ContactSummary>();
                if (null != entities) {
                    for (BackupItem et : entities) {
                        // Numbers are joined with "|" and no trailing separator, e.g.
                        // ["123","456"] gives "123|456"; a contact with no numbers gets "".
                        String phones = "";
                        List<String> numbers = ContactHelper.getPhoneNumbers(et);
                        if (numbers != null && numbers.size() > 0) {
                            for (int x = 0; x < numbers.size(); ++x) {
                                phones += numbers.get(x);
                                if (x != numbers.size()-1) {
                                    phones += "|";
                                }
                            }
                        }
                        String name = ContactHelper.getDisplayName(et);
                        ContactSummary summary = new ContactSummary();
                        summary.name = name;
                        summary.phone = phones;
                        // The summary id is parsed from the item's source id; Integer.parseInt
                        // throws NumberFormatException on a non-numeric value, which ends this run
                        // before any UI update.
                        summary.id = Integer.parseInt(et.getSourceId());
                        summaries.add(summary);

                    }
                }
                FileLog.logInfo(TAG, "get data finish");
                // Sorted before the adapter sees the list, which depends on this order for letter
                // sections.
                ContactSummaries.sortSummariesAsc(summaries);
                FileLog.logInfo(TAG, "sortContSummaryAsc");

                // Checked again after the query, because the fragment may have been detached while
                // contacts were read.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                ((MainUI4ContactPreviewActivity) getActivity()).checkLocalChangeData(new MainUI4ContactPreviewActivity.DataChangedListener() {
                    @Override
                    public void onDataChanged() {
                        // The host calls back once its local change check is done; the lists read
                        // below come from that check.
                        FileLog.logInfo(TAG, "checkCloudData finish");

                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // 获取修改数据
                        final List<ContactSummary> newData = ((MainUI4ContactPreviewActivity) getActivity()).getLocalAdd();
                        // Checked between the two reads so a host that is finishing is not asked
                        // for the delete list.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        final List<ContactSummary> changedData = ((MainUI4ContactPreviewActivity) getActivity()).getLocalDelete();

                        // The empty view is shown only when all three lists are null or empty;
                        // e.g. zero local contacts but one deleted entry still shows the list.
                        if ((summaries == null || summaries.size() == 0)
                                && (newData == null || newData.size() == 0)
                                && (changedData == null || changedData.size() == 0)) {
                            // 无记录
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 空界面
                                    showEmpty();
                                    hideLoading();
                                }
                            });
                        } else {
                            // The adapter works on the data and signals onDataReady; view changes
                            // are then moved to the UI thread, because the callback thread is not
                            // assumed to be the main one.
                            adapter.setData(summaries, newData, changedData, true, new ContactListAdapter.DataReadyListener() {
                                @Override
                                public void onDataReady() {
                                    FileLog.logInfo(TAG, "onDataProcessFinishAndRefreshView");
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileLog.logInfo(TAG, "runOnUiThread");
                                            // The adapter is notified before the list is made
                                            // visible, so stale rows are not shown.
                                            adapter.notifyDataSetChanged();
                                            hideLoading();
                                            // The empty and no-permission blocks are hidden, since
                                            // an earlier state may have left either visible.
                                            emptyBlock.setVisibility(View.GONE);
                                            noPermissionBlock.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                            sideBar.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        FileLog.logInfo(TAG, "onResume");
        super.onResume();
    }

    /**
     * Request codes 101 to 104 reload the list and count when any such screen returns, whatever
     * its result code; other codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo(TAG, "onActivityResult");
        switch (requestCode) {
            case 101:
            case 102:
            case 103:
            case 104:
                // 重新刷新
                FileLog.logInfo(TAG, "refresh data");
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        FileLog.logInfo(TAG, "onHiddenChanged : " + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * 刷新界面
     */
    private void refreshData() {
        // 是否有权限
        if (PermissionChecker.checkPermission("android.permission.READ_CONTACTS")) {
            // 显示loading
            showLoading();
            // Unlike setUserVisibleHint, this path checks the permission every time and does not
            // read or set dataLoaded.
            loadData();
            // 设置总数
            updateLocalNum();
        } else {
            // 无权限
            showNoPermission();
        }
    }

    /**
     * 设置总数
     */
    private void updateLocalNum() {
        // Touches the view directly, so this must be called on the main thread; the count itself
        // is fetched on the background executor.
        titleLabel.setVisibility(View.VISIBLE);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 本地联系人
                int localNum = 0;
                // Stops if the host is gone, finishing, or not the preview activity, since the
                // count comes from that class.
                if (getActivity() == null || getActivity().isFinishing() || !(getActivity() instanceof MainUI4ContactPreviewActivity)) {
                    return;
                }
                // The count comes from the host activity, not from the summaries loadData builds,
                // so the two can be fetched in either order.
                localNum = ((MainUI4ContactPreviewActivity) getActivity()).getLocalNum();

                final int finalLocalNum = localNum;
                MainThread2.runOnMainThread(new Runnable() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the host may finish between
                        // the fetch and this post.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // Formats the same string resource used as the placeholder, now with the
                        // count as its argument.
                        titleLabel.setText(AppContext.context.getString(R.string.local_cont_num, finalLocalNum));
                    }
                });
            }
        });
    }

    /**
     * 显示loading界面
     */
    private void showLoading() {
        FileLog.logInfo(TAG, "showLoading");
        // Posted so it can be called from any thread; the animation is loaded again on each call.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Animation loadingAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);
                noPermissionBlock.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
                loadingView.startAnimation(loadingAnimation);
                loadingView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the layout stable while the spinner shows.
                serverTitleBlock.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
                sideBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 隐藏loading
     */
    private void hideLoading() {
        // Runs directly, not posted: callers must already be on the main thread, as the runnables
        // in this class are.
        loadingView.clearAnimation();
        loadingContainer.setVisibility(View.GONE);
        // The spinner view is left VISIBLE but disappears with its container, which is GONE;
        // showLoading restarts its animation next time.
        loadingView.setVisibility(View.VISIBLE);
        serverTitleBlock.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        sideBar.setVisibility(View.VISIBLE);
    }
}
