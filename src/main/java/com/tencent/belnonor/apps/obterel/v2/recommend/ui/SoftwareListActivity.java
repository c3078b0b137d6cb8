/*
 * Screen that shows one topic's software list. initData reads a RecommendTopicItem from the
 * LIST_DATA extra and fills each item's download state. It then hands the item list to a
 * SoftwareListAdapter and registers a package broadcast receiver. The activity and the adapter
 * share the same softItems list object, so when a matching package is added the receiver removes
 * that entry and refreshes the adapter. onDestroy unregisters the receiver only if it was
 * registered.
 */
package com.tencent.belnonor.apps.obterel.v2.recommend.ui;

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
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.RecommendTopicItem;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import app.backup.DataHandleUtils;
import app.report2.ObteRelUsageReporter;

public class SoftwareListActivity extends PimBaseActivity {
    public static final String DATA = "DATA";
    public static final String LIST_DATA = "LIST_DATA";
    public static final int FROM_INIT = 0x2;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
    }

    @Override
    protected void initData() {
        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_software_list);

        titleView = findViewById(R.id.software_list_title);

        recyclerView = this.findViewById(R.id.software_list_recyclerview);

        // Only wires the top bar back button to finish(). It runs before the extras are read, so
        // back works even when no list is shown.
        readJumpFromIntent();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extra must hold a RecommendTopicItem, or the cast throws ClassCastException.
            topicItem = (RecommendTopicItem) getIntent().getExtras().get(LIST_DATA);
        }
        // A missing topic or a blank title skips the whole list setup. No adapter is created and
        // the receiver is not registered.
        if (topicItem != null && !StringUtil.isBlank(topicItem.title)) {
            titleView.setText(topicItem.title);
            // Fills download state before the adapter exists, so the first bind already shows the
            // right button or progress.
            prepareItems(topicItem.softItems);
            adapter = new SoftwareListAdapter(topicItem.softItems, this, FROM_INIT);
            LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            // Registers the receiver only after the adapter exists, which is what lets onReceive
            // call adapter without a null check.
            jumpToBackUriIfNeeded();
        }

        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * A null list is ignored. Otherwise every item gets its download state filled in place.
     */
    private void prepareItems(List<SoftItem> items) {
        if (items == null) {
            return;
        }
        for (SoftItem item : items) {
            DataHandleUtils.fillDownloadState(item);
        }
    }

    private void readJumpFromIntent() {
        // 顶部返回按钮
        findViewById(R.id.topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private TextView titleView;

    private RecyclerView recyclerView;

    private RecommendTopicItem topicItem;

    private SoftwareListAdapter adapter;

    /**
     * Listens for package installs and replacements. The "package" data scheme is required because
     * these broadcasts carry a package: URI, and a filter without it would match none of them.
     */
    private void jumpToBackUriIfNeeded() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");

        this.registerReceiver(packageReceiver, filter);
        // Records the registration so unregisterPackageReceiver does not unregister a receiver
        // that was never registered, which would throw IllegalArgumentException.
        receiverRegistered = true;
    }



    boolean receiverRegistered = false;

    @Override
    protected void onDestroy(){
        // Unregisters first, then clears the usage reporter state, and calls the superclass last.
        unregisterPackageReceiver();
        ObteRelUsageReporter.clearObteRel();
        super.onDestroy();
    }

    private void unregisterPackageReceiver() {
        // Guarded by the flag because initData registers the receiver only when a titled topic was
        // found.
        if (packageReceiver != null && receiverRegistered) {
            this.unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // REPLACED broadcasts pass the filter, but only ADDED ones change the list.
            if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                return;
            }
            String name = intent.getDataString();
            // Strips the scheme from the data URI, so "package:com.example.app" becomes
            // "com.example.app".
            if (name != null && name.startsWith("package:")) {
                name = name.substring("package:".length(), name.length());
            }

            if (topicItem == null || topicItem.softItems == null) {
                return;
            }

            // Removes the first entry whose name matches. The break is needed because continuing
            // the for-each after remove would throw ConcurrentModificationException. Since the
            // adapter holds the same list, the row disappears on the next refresh.
            for (SoftItem item : topicItem.softItems) {
                if (item.name.equals(name)) {
                    topicItem.softItems.remove(item);
                    break;
                }
            }
            // Runs even when nothing matched, which causes a full rebind.
            adapter.notifyDataSetChanged();
        }
    };
}
