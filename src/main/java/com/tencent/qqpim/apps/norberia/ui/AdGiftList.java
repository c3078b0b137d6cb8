/*
 * Turns a batch of loaded ads into a vertical RecyclerView list and reports impressions and clicks
 * back to the ad handler. The constructor reduces the SparseArray to at most one ad per entry,
 * then builds the list with AdListAdapter, whose bind and click events come back through
 * itemListener. An impression is reported once per list position, but every click is reported.
 */
package com.tencent.qqpim.apps.norberia.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdGiftList {

    private static final String TAG = "b";

    private AdListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Filtered ads in display order. Adapter positions index straight into this list, so the
     * bounds checks in itemListener compare against its size.
     */
    private ArrayList<AdDisplayModel> ads = new ArrayList<AdDisplayModel>();
    private ObterelEntryScene sourceType = ObterelEntryScene.NEW_SOFTWARE_BOX;
    /**
     * Positions already reported as shown, so rebinding the same row while scrolling does not call
     * onAdShown a second time.
     */
    private Set<Integer> shownPositions = new HashSet<>();
    private Activity activity;
    private AdActionHandler handler;

    public AdGiftList(RecyclerView recyclerView, Activity activity, SparseArray<List<AdDisplayModel>> ads, AdActionHandler handler) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.handler = handler;
        this.ads.clear();

        // Keep the first ad of each position, skipping duplicates and incomplete 200/201 templates
        Set<String> appIds = new HashSet<>();
        // keyAt walks the SparseArray in ascending key order, so ads appear sorted by position
        // key, and only element 0 of each list is considered.
        for (int i = 0; i < ads.size(); i++) {
            List<AdDisplayModel> ad = ads.get(ads.keyAt(i));
            if (ad != null && ad.size() > 0) {
                // A null uniqueId becomes an empty string, so several ads without an id count as
                // duplicates and only the first of them is kept.
                if (!appIds.contains(StringUtil.nullToEmpty(ad.get(0).uniqueId))) {
                    if (ad.get(0).templateType == 200 || ad.get(0).templateType == 201) {
                        if (TextUtils.isEmpty(ad.get(0).extraText)) {
                            FileLog.logInfo(TAG, "异常UI:" + StringUtil.nullToEmpty(ad.get(0).uniqueId) + ":" + ad.get(0).templateType);
                            // A skipped ad does not record its id, so a later entry with the same
                            // id and non-empty extraText can still be shown.
                            continue;
                        }
                    }
                    appIds.add(StringUtil.nullToEmpty(ad.get(0).uniqueId));
                    this.ads.add(ad.get(0));
                } else {
                    FileLog.logInfo(TAG, "重复UI:" + StringUtil.nullToEmpty(ad.get(0).uniqueId));
                }
            }
        }

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(0, ScreenUtil.dpToPx(12.0F), 0, 0));
        adapter = new AdListAdapter(ads, itemListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Field initializers run before the constructor body, so this listener is already set when
     * setupRecyclerView hands it to the adapter.
     */
    private AdListAdapter.OnAdEventListener itemListener = new AdListAdapter.OnAdEventListener() {
        @Override
        public void onAdBind(int position) {
            if (position >= 0 && position < ads.size()) {
                if (!shownPositions.contains(position)) {
                    shownPositions.add(position);
                    handler.onAdShown(ads.get(position));
                    SoftUseUploadController.reportCount(34940, false);
                }
            }
        }

        @Override
        public void onClick(int position) {
            if (position >= 0 && position < ads.size()) {
                handler.onAdClicked(ads.get(position));
                SoftUseUploadController.reportCount(34941, false);
            }
        }
    };

}
