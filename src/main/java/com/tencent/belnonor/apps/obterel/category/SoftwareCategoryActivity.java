/*
 * Shows the recommended apps of one category, named by the TITLE_DATA extra, leaving out apps that
 * are already installed. initData builds the views and, when the intent has extras, asks
 * SoftBackupManager for all categories. The callback keeps the first category whose name matches,
 * drops installed packages and posts the result to the main thread. There showCategory tags the
 * items, fills their download state, attaches a SoftwareListAdapter and registers a package
 * receiver. That receiver shares softItems with the adapter and removes an entry when a matching
 * package is added; onDestroy unregisters it.
 */
package com.tencent.belnonor.apps.obterel.category;

import common.display.StatusBarUtil2;

import app.ui.util.StatusBarUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.ui.SoftwareListAdapter;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdCategory;

import java.util.ArrayList;
import java.util.List;

import app.backup.DataHandleUtils;

import app.obterel.convert.SoftItemConverter;

import app.util4.CollectionUtils;
import app.util4.MainThread2;

import app.pridano.SoftwareUtils;

import app.report2.SoftUseUploadController;
import app.report2.ObteRelUsageReporter;

public class SoftwareCategoryActivity extends PimBaseActivity {
    private RecyclerView listView;
    /**
     * Intent extra key for the category name; it is compared exactly against RcmdCategory.name in
     * loadRecommendedApps.
     */
    public static final String TITLE_DATA = "TITLE_DATA";
    /**
     * Passed to SoftwareListAdapter as the source marker for rows opened from this screen.
     */
    public static final int FROM_CATEGORY = 1;
    private TextView titleView;
    private SoftwareListAdapter adapter;
    /**
     * Set only once showCategory has registered the receiver, so onDestroy skips unregistering
     * when no list was ever shown (no extras, empty result or onEmpty).
     */
    boolean receiverRegistered = false;
    /**
     * The same list object handed to the adapter, so removals made by packageReceiver appear after
     * notifyDataSetChanged.
     */
    private List<SoftItem> softItems;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
    }

    @Override
    protected void initData() {
        // The views are looked up before loading starts because the load callback uses listView
        // and titleView.
        setContentView(R.layout.activity_software_category_list);
        titleView = findViewById(R.id.category_software_list_title);
        listView = findViewById(R.id.category_software_list_recyclerview);
        // Despite its name, this only wires the top bar back button to finish().
        readJumpFromIntent();
        // Without extras nothing is requested, so the list stays empty and no receiver is
        // registered.
        if (getIntent() != null && getIntent().getExtras() != null) {
            loadRecommendedApps(getIntent().getStringExtra(TITLE_DATA));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    /**
     * Reports nothing itself; it fills each item's download state in place, and a null list is
     * ignored.
     */
    private void reportItems(List<SoftItem> softItems) {
        if (softItems == null) {
            return;
        }

        for (SoftItem softItem : softItems) {
            DataHandleUtils.fillDownloadState(softItem);
        }
    }

    private void readJumpFromIntent() {
        findViewById(R.id.category_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Registers packageReceiver for package add and replace broadcasts. The "package" data scheme
     * is required because these broadcasts carry package: URIs and a filter without a scheme would
     * not match them.
     */
    private void jumpToBackUriIfNeeded() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no broadcast reaches the receiver after the activity is gone.
        unregisterPackageReceiver();
        ObteRelUsageReporter.clearObteRel();
        super.onDestroy();
    }

    /**
     * Runs on the main thread. The receiver is registered last, so adapter and softItems are
     * already set when a broadcast arrives.
     */
    private void showCategory(String name, List<SoftItem> items) {
        markCategoryItems(items);
        softItems = items;
        titleView.setText(name);
        reportItems(items);
        adapter = new SoftwareListAdapter(items, this, FROM_CATEGORY);
        listView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
        jumpToBackUriIfNeeded();
    }

    /**
     * Overwrites developer, downloadSource and supported on every item, whatever the converter
     * produced.
     */
    private void markCategoryItems(List<SoftItem> items) {
        for (SoftItem item : items) {
            item.developer = "5000191";
            item.downloadSource = DownloadScene.SOFT_BOX_CATEGORY;
            item.supported = false;
        }
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only PACKAGE_ADDED is acted on; replace broadcasts pass the filter but fall through
            // here.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                String action = intent.getDataString();
                // Strips the scheme, for example "package:com.example.app" becomes
                // "com.example.app".
                if (action != null && action.startsWith("package:")) {
                    action = action.substring("package:".length(), action.length());
                }
                // This count is reported for every add broadcast, whether or not a listed item
                // matches.
                SoftUseUploadController.reportCount(36423, false);
                if (!CollectionUtils.isCollectionEmpty(softItems)) {
                    for (SoftItem softMobileItem : softItems) {
                        // Items are matched by their name field against the package string.
                        if (softMobileItem.name.equals(action)) {
                            // Breaking right after the removal stops the for-each loop before it
                            // can throw ConcurrentModificationException.
                            softItems.remove(softMobileItem);
                            break;
                        }
                    }
                    // Refreshes the list even when nothing was removed.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void unregisterPackageReceiver() {
        if (packageReceiver != null && receiverRegistered == true) {
            unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Runs the lookup through SoftBackupManager and hands all UI work to
     * MainThread2.runOnMainThread. onLoaded builds the list of uninstalled apps; onEmpty hides the
     * list.
     */
    private void loadRecommendedApps(final String categoryName) {
        SoftBackupManager.getInstance().fetchData(new SoftBackupManager.SoftBackupCallback() {
            @Override
            public void onLoaded(List<RcmdCategory> rcmdCategories) {
                final List<SoftItem> softItemList = new ArrayList<>();
                List<RcmAppInfo> rcmAppInfos = null;
                // Only the first category with an equal name is used; if none matches, rcmAppInfos
                // stays null and the result is empty.
                for (RcmdCategory rcmCategory : rcmdCategories) {
                    if (rcmCategory.name.equals(categoryName)) {
                        rcmAppInfos = rcmCategory.apps;
                        break;
                    }
                }
                if (!CollectionUtils.isCollectionEmpty(rcmAppInfos)) {
                    for (RcmAppInfo rcmAppInfo : rcmAppInfos) {
                        // Installed packages are skipped, so only apps not yet on the device are
                        // shown.
                        if (!SoftwareUtils.isPackageInstalled(SoftwareCategoryActivity.this, rcmAppInfo.packageName)) {
                            final SoftItem softItem = SoftItemConverter.toSoftItem(rcmAppInfo);
                            softItemList.add(softItem);
                        }
                    }
                }
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // For an empty result the list stays visible but gets no adapter, title or
                        // receiver.
                        if (CollectionUtils.isCollectionEmpty(softItemList)) {
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            showCategory(categoryName, softItemList);
                        }
                    }
                });
            }

            @Override
            public void onEmpty() {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

}
