/*
 * Hosts a two-page pager that previews local and cloud contacts, and holds the counts and change
 * lists its pages read. onCreate builds the pages, keeps the left-aligned nav view and the pager
 * in step, and binds four shortcut buttons that open tool activities for a result. Callers start a
 * change check with checkLocalChangeData or checkCloudChangeData. Each lazily creates a
 * CloudDataLogic loader whose observer fills the cached lists and then notifies the most recently
 * passed DataChangedListener. Getters return those cached lists, and finish drops both loaders so
 * late callbacks are ignored.
 */
package com.tencent.belnonor.apps.previewcontacts.mainui4.preview;

import common.display.StatusBarUtil2;

import app.ui.util.MiuiJumpUtil;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.multiphonecontact.ui.MultiPhoneContactActivity;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AlignLeftNavView;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.LocalContactPreviewFragment;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.ServerContactPreviewFragment;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.cloud.CloudDataObserver;
import app.cloud.CloudDataLogic;
import app.contacts2.ContactCache;
import app.contactsync.ContactSyncManager;
import app.transfer.BackupItem;
import contact.vcard.ContactHelper;
import app.report2.SoftUseUploadController;
import ui.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MainUI4ContactPreviewActivity extends PimBaseFragmentActivity {

    public static final String TAG = "MainUI4ContactPreviewActivity";

    protected ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private int selectedTab;
    private AlignLeftNavView navView;

    /**
     * 服务器数量
     */
    private int serverNum = -1;
    /**
     * 本地数量
     */
    private int localNum = -1;
    /**
     * 服务器添加集合
     */
    private List<ContactSummary> serverAddList;
    /**
     * 服务器删除集合
     */
    private List<ContactSummary> serverDeleteList;
    /**
     * 本地添加集合
     */
    private List<ContactSummary> localAddList;
    /**
     * 本地删除集合
     */
    private List<ContactSummary> localDeleteList;
    /**
     * 服务器数据加载
     */
    private CloudDataLogic serverDataLoader;
    /**
     * 本地数据加载
     */
    private CloudDataLogic localDataLoader;

    /**
     * Only the latest listener passed to each check method is kept, and it is called after that
     * loader's lists are stored.
     */
    private DataChangedListener cloudCallback;
    private DataChangedListener localCallback;

    /**
     * These request codes go both to startActivityForResult and to the switch in onActivityResult,
     * so any new code must be added in both places to reach the fragments.
     */
    public static final int CONTACT_BATCH_IMPORT = 0x00000065;
    public static final int REQUEST_CODE_FOR_RECYCLE = 0x00000066;
    public static final int MULTI_PHONE_CONTACT = 0x00000067;
    public static final int MERGE_CONTACT_TO_SYNC = 0x00000068;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are handled only by the superclass and are not
        // forwarded.
        switch (requestCode) {
            case CONTACT_BATCH_IMPORT:
            case REQUEST_CODE_FOR_RECYCLE:
            case MULTI_PHONE_CONTACT:
            case MERGE_CONTACT_TO_SYNC: {
                // 将结果转发给各个 Fragment
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // The null check guards the list from the fragment manager, and each returned
                // fragment gets the same result.
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null adapter means onCreate has not built the pager, and then no page is hidden.
        if (pagerAdapter != null) {
            int currentItem = viewPager.getCurrentItem();
            pagerAdapter.hidePage(currentItem);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_preview_contact_mainui4);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.problem_contacts_activity_bg));
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // createTabs puts the local page at index 0 and the cloud page at index 1, matching the
        // title order given to navView below.
        ArrayList<TabInfo> tabs = createTabs();
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the nav view's highlighted tab in step when the page is changed by swiping
                // rather than by a tab click.
                navView.clickTab(position);
                FileLog.logInfo(TAG, "onPageSelected : " + Integer.toString(position));
                // The branch reads selectedTab, which only the nav view's tab listener updates,
                // rather than the position passed in.
                if (selectedTab == 0) {
                    SoftUseUploadController.reportCount(38164, false);
                } else {
                    SoftUseUploadController.reportCount(38161, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.mainui4_new_topbar);
        topBar.setTitleText(R.string.new_sync_main_contact_title);
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.logInfo(TAG, "BACK CLICK");
                MainUI4ContactPreviewActivity.this.finish();
                // Shared sync data is cleared right after finish is requested.
                ContactSyncManager.getInstance().clearData2();
            }
        });
        navView = (AlignLeftNavView) findViewById(R.id.nav_view);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(MainUI4ContactPreviewActivity.this.getString(R.string.syncinit_select_local));
        titles.add(MainUI4ContactPreviewActivity.this.getString(R.string.syncinit_select_cloud));
        // Tab clicks move the pager with animation and record the index in selectedTab, and both
        // are skipped while viewPager is null.
        navView.setTitles(titles).setOnTabSelectListener(new AlignLeftNavView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position, true);
                    selectedTab = position;
                }
            }
        }).buildTabs();
        // Index 1 is the cloud title, so the cloud page is the one chosen when the screen opens.
        navView.clickTab(1);
        SoftUseUploadController.reportCount(38161, false);

        //获取本地通讯录数量
        ContactCache.getInstance().getLocalContactNum(new ContactCache.LocalContactNumCallback() {
            @Override
            public void onNumGot(final int contactNum) {
                MainUI4ContactPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainUI4ContactPreviewActivity.this.localNum = contactNum;
                    }
                });
            }

            @Override
            public void onFail8() {

            }
        });
        SoftUseUploadController.reportCount(35023, false);
        SoftUseUploadController.reportCount(37255, false);
        View btnImportContactFromOutskirts = findViewById(R.id.contact_batch_import);
        btnImportContactFromOutskirts.setOnClickListener(clickListener);
        View btnOpenRecycle = findViewById(R.id.contact_find_back);
        btnOpenRecycle.setOnClickListener(clickListener);
        View btnInvalidContact = findViewById(R.id.contact_clean_invalid_number);
        btnInvalidContact.setOnClickListener(clickListener);
        View btnMergeContact = findViewById(R.id.contact_merge_heavy);
        btnMergeContact.setOnClickListener(clickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button id maps to one helper, and ids not listed here are ignored.
            switch (v.getId()) {
                case R.id.contact_batch_import:
                    openBatchImport();
                    break;
                case R.id.contact_find_back:
                    openRecycleBin();
                    break;
                case R.id.contact_clean_invalid_number:
                    requestMultiPhoneContact();
                    break;
                case R.id.contact_merge_heavy:
                    requestMergeContact();
                    break;
            }
        }
    };

    /**
     * 打开批量导入
     */
    private void openBatchImport() {
        SoftUseUploadController.reportCount(38157, false);
        Intent importContactFromOutskirts = new Intent(MainUI4ContactPreviewActivity.this, ImportAndExportActivity.class);
        // CONTACT_BATCH_IMPORT brings the result back through onActivityResult to every fragment.
        MainUI4ContactPreviewActivity.this.startActivityForResult(importContactFromOutskirts, CONTACT_BATCH_IMPORT);
    }

    /**
     * 打开回收站
     */
    private void openRecycleBin() {
        SoftUseUploadController.reportCount(38158, false);
        FileLog.logInfo(TAG, "recycle clicked");
        Intent i = new Intent();
        // The recycle screen receives a flag marking this screen as the caller.
        i.putExtra("IS_FROM_MAINPAGE", true);
        i.setClass(MainUI4ContactPreviewActivity.this, TimemachineAndRecycleFragmentActivity.class);
        MainUI4ContactPreviewActivity.this.startActivityForResult(i, REQUEST_CODE_FOR_RECYCLE);
        SoftUseUploadController.reportCount(35026, false);
        SoftUseUploadController.reportCount(37256, false);
    }

    /**
     * 多号码联系人权限拦截
     */
    private void requestMultiPhoneContact() {
        SoftUseUploadController.reportCount(38159, false);
        SoftUseUploadController.reportCount(31066, false);
        // The tool opens only after both contact read and write permissions are granted, and the
        // rationale string is passed to the request.
        new PermissionRequest.PermissionRequestBuilder()
                .with(MainUI4ContactPreviewActivity.this)
                .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        Intent data = new Intent();
                        data.putExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", false);
                        data.setClass(MainUI4ContactPreviewActivity.this, MultiPhoneContactActivity.class);
                        // The intent, request code and the tool's title string go to
                        // MiuiJumpUtil.jumpOrStartForResult, which opens the tool for a result
                        // with MULTI_PHONE_CONTACT.
                        MiuiJumpUtil.jumpOrStartForResult(
                                MainUI4ContactPreviewActivity.this,
                                data, MULTI_PHONE_CONTACT,
                                MainUI4ContactPreviewActivity.this.getString(R.string.setting_multi_phone_contact)
                        );
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // The toast is posted with runOnUiThread so it is shown on the main thread
                        // whichever thread delivers onDenied.
                        MainUI4ContactPreviewActivity.this.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .rationaleTips(R.string.rationale_invalid_contact).build().request();
    }

    /**
     * 合并联系人权限拦截
     */
    private void requestMergeContact() {
        SoftUseUploadController.reportCount(30111, false);
        SoftUseUploadController.reportCount(38160, false);
        // Follows the same permission flow as requestMultiPhoneContact, but it opens the
        // auto-merge screen with MERGE_CONTACT_TO_SYNC.
        new PermissionRequest.PermissionRequestBuilder()
                .with(this)
                .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        Intent intent = new Intent();
                        intent.putExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", false);
                        intent.setClass(MainUI4ContactPreviewActivity.this, MergeContactAutoActivity.class);
                        MiuiJumpUtil.jumpOrStartForResult(
                                MainUI4ContactPreviewActivity.this,
                                intent,
                                MERGE_CONTACT_TO_SYNC,
                                MainUI4ContactPreviewActivity.this.getString(R.string.setting_merge)
                        );
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        MainUI4ContactPreviewActivity.this.runOnUiThread(
                                () -> Toast.makeText(MainUI4ContactPreviewActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show()
                        );
                    }
                })
                .rationaleTips(R.string.rationale_merge_contact).build().request();
    }

    //本地数据
    public synchronized void checkLocalChangeData(DataChangedListener callback) {
        // Synchronized with checkCloudChangeData on this activity, so the loader creation and the
        // listener swap do not interleave with a cloud check.
        FileLog.logInfo(TAG, "checkCloudData : fromLocal");
        localCallback = callback;
        //只创建一次
        if (localDataLoader == null) {
            // The observer stores only the local delete list. localAddList is built separately in
            // getLocalAdd.
            localDataLoader = new CloudDataLogic(new CloudDataObserver() {
                @Override
                public void getCloudDataFinish(Message msg) {
                    // finish sets localDataLoader to null, so a result arriving after the screen
                    // is closing is dropped instead of being read from a released loader.
                    if (isFinishing() || localDataLoader == null) {
                        return;
                    }
                    localDeleteList = ContactSummaries.fromCloudSummaries(localDataLoader.getDataDelOnLocalBeforeSync());
                    FileLog.logInfo(TAG, localDataLoader.toString() + "------------" + "mLocalDelete : " + (localDeleteList == null ? "null" : localDeleteList.size()));
                    if (localCallback != null) {
                        localCallback.onDataChanged();
                    }
                }
            });
        }
        // The local count is read fresh before each check, while serverNum is passed as it stands,
        // which is -1 if getServerNum has not run yet.
        localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
        if (localDataLoader != null) {
            localDataLoader.checkCloudDataChange(localNum, serverNum, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //云端数据
    public synchronized void checkCloudChangeData(DataChangedListener callback) {
        FileLog.logInfo(TAG, "checkCloudData : fromServer");
        // The listener is replaced on every call, even when the existing loader is reused.
        cloudCallback = callback;
        //只创建一次
        if (serverDataLoader == null) {
            serverDataLoader = new CloudDataLogic(new CloudDataObserver() {
                @Override
                public void getCloudDataFinish(Message msg) {
                    if (isFinishing() || serverDataLoader == null) {
                        return;
                    }
                    // The add and delete lists are both converted from the loader's before-sync
                    // data before the listener fires, so the listener sees both lists updated
                    // together.
                    serverAddList = ContactSummaries.fromCloudSummaries(serverDataLoader.getDataAddOnWebBeforeSync());
                    FileLog.logInfo(TAG, serverDataLoader.toString() + "------------" + "mServerAdd : " + (serverAddList == null ? "null" : serverAddList.size()));
                    serverDeleteList = ContactSummaries.fromCloudSummaries(serverDataLoader.getDataDelOnWebBeforeSync());
                    FileLog.logInfo(TAG, serverDataLoader.toString() + "------------" + "mServerDelete : " + (serverDeleteList == null ? "null" : serverDeleteList.size()));
                    if (cloudCallback != null) {
                        cloudCallback.onDataChanged();
                    }
                }
            });
        }
        localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
        if (serverDataLoader != null) {
            serverDataLoader.checkCloudDataChange(localNum, serverNum, true);
        }
    }

    public int getServerNum(boolean forceRefresh) {
        // Returns the cached count unless it is still -1 or a refresh is forced. For example, once
        // a query returns 250, later calls with false return 250 without querying again.
        if (serverNum != -1 && !forceRefresh) {
            return serverNum;
        }
        // The latch holds the calling thread in await until one of the two callbacks counts it
        // down once.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
                @Override
                public void onCloudContactNumGot(int allServerContactCount) {
                    FileLog.logInfo(TAG, "All server contacts :" + allServerContactCount);
                    serverNum = allServerContactCount;
                    latch.countDown();
                }

                @Override
                public void onFail() {
                    // A failure stores 0, which is not -1, so later calls without forceRefresh
                    // return 0 and do not retry.
                    serverNum = 0;
                    FileLog.logInfo(TAG, "onFail");
                    latch.countDown();
                }
            }, false);
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverNum;
    }

    public int getLocalNum() {
        // Every call reads the local count again and also updates the cached field.
        localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
        return localNum;
    }

    public List<ContactSummary> getServerAdd(boolean forceRefresh) {
        // The list is filled only by the cloud loader's callback in checkCloudChangeData. Both
        // paths return it as it stands, which is null until that callback has run.
        if (serverAddList != null && !forceRefresh) {
            FileLog.logInfo(TAG, "getServerAdd : " + (serverAddList == null ? "null" : Integer.toString(serverAddList.size())));
            return serverAddList;
        }
        FileLog.logInfo(TAG, "getServerAdd : " + (serverAddList == null ? "null" : Integer.toString(serverAddList.size())));
        return serverAddList;
    }

    public List<ContactSummary> getServerDelete(boolean forceRefresh) {
        FileLog.logInfo(TAG, "getServerDelete : " + (serverDeleteList == null ? "null" : Integer.toString(serverDeleteList.size())));
        return serverDeleteList;
    }

    public List<ContactSummary> getLocalAdd() {
        // A non-null list is reused. A null result, as for an empty id list, is built again on the
        // next call.
        if (localAddList != null) {
            FileLog.logInfo(TAG, "getLocalAdd : " + (localAddList == null ? "null" : Integer.toString(localAddList.size())));
            return localAddList;
        }
        // For example, three added ids are queried and give three summaries, while zero ids give
        // null.
        localAddList = convertToContacts(ContactCache.getInstance().getLocalChangeDetail().getAddIds());
        FileLog.logInfo(TAG, "getLocalAdd : " + (localAddList == null ? "null" : Integer.toString(localAddList.size())));
        return localAddList;
    }

    private List<ContactSummary> convertToContacts(List<String> newAdd) {
        // Returning null for null or empty input avoids a contact query when nothing was added.
        if (newAdd == null || newAdd.isEmpty()) {
            return null;
        }
        // The query keeps name, phone and email, and the result is converted to ContactSummary
        // objects.
        return ContactSummaries.toSummaries(ContactHelper.queryContacts(newAdd, BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL, true));
    }

    public List<ContactSummary> getLocalDelete() {
        FileLog.logInfo(TAG, "getLocalDelete : " + (localDeleteList == null ? "null" : Integer.toString(localDeleteList.size())));
        // Null until the local loader's callback in checkLocalChangeData has stored the list.
        return localDeleteList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLog.logInfo(TAG, "onDestroy");
    }

    @Override
    public void finish() {
        FileLog.logInfo(TAG, "finish");
        // Clearing both loaders before finishing makes any pending observer callback hit its null
        // guard. A later check call would create a new loader.
        localDataLoader = null;
        serverDataLoader = null;
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.logInfo(TAG, "onResume");
        if (pagerAdapter != null) {
            // Mirrors onPause, telling the adapter that the current page is visible again.
            int currentItem = viewPager.getCurrentItem();
            pagerAdapter.showPage(currentItem);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private ArrayList<TabInfo> createTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        // The TabInfo ids and data values are swapped between the two tabs, while list order alone
        // places local first and cloud second.
        TabInfo tab = new TabInfo(1, "云端",
                ServerContactPreviewFragment.class);
        tab.data = 0;

        TabInfo tab1 = new TabInfo(0, "本地",
                LocalContactPreviewFragment.class);
        tab1.data = 1;
        tabs.add(tab1);
        tabs.add(tab);
        return tabs;
    }

    /**
     * Implemented by callers of the two check methods, and invoked only after the matching
     * loader's lists are stored.
     */
    public interface DataChangedListener {
        void onDataChanged();
    }
}
