/*
 * Shows one row per app group from FileListCache, each with the app name and the number of local
 * files matching that group's file records. The rows are rebuilt in onResume, so the counts are
 * recomputed whenever the activity returns to the foreground. An empty view replaces the list when
 * there are no groups. The group names are also reported in one call per rebuild.
 */
package com.tencent.belnonor.file.ui.arrangement;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import filescan.AppDirRule;
import filescan.ArrangeFileRecord;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import common.display.StatusBarUtil;

import app.report2.SoftUseUploadController;

import filecache.FileListCache;

import common.display.ScreenUtil;
import file.TextStyler;

import java.util.ArrayList;

public class ArrangementListActivity extends Activity {
    private RecyclerView recyclerView;
    private RankAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this,true);
        setContentView(R.layout.activity_arrangement_list);
        recyclerView = findViewById(R.id.arrangement_list);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once per decoration, converting 10dp to pixels for the current screen.
            final int spacing = ScreenUtil.dpToPx(10.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the bottom offset is set, so every row, the last one included, gets the gap
                // below it.
                outRect.bottom = spacing;
            }
        });
        emptyView = findViewById(R.id.arrangement_empty);
        adapter = new RankAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.arrangement_back).setOnClickListener(v -> finish());
        TextStyler.applyStroke((TextView) findViewById(R.id.arrangement_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<AppDirRule> groups = FileListCache.getGroups();
        // A null or empty group list shows the empty view instead and leaves the adapter's
        // previous items untouched.
        if (groups != null && !groups.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            int groupSize = groups.size();
            ArrayList<RankAdapter.RankItem> items = new ArrayList<>(groupSize);
            String[] appNames = new String[groupSize];
            for (int j = 0; j < groupSize; ++j) {
                AppDirRule theGroup = groups.get(j);

                // RankItem is an inner class of RankAdapter, so it is created through the adapter
                // instance.
                RankAdapter.RankItem item = adapter.new RankItem();
                ArrayList<LocalFileInfo> fileInfos = collectMatchedFiles(theGroup.fileRecords);
                item.name = theGroup.appName;
                // The count is matched files, not records: a group with 3 records, of which 2 name
                // existing local files, shows 2.
                item.count = fileInfos.size();
                items.add(item);

                // appNames stays index-aligned with groups for the report below.
                appNames[j] = item.name;
            }
            SoftUseUploadController.reportStringParams(35874,false,appNames);

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Matches a record to a local file named name + "." + extension, for example "report" and
     * "pdf" give "report.pdf". Records missing either part are skipped. Each record takes the
     * first file not yet matched, so no file is counted twice, and the count never exceeds the
     * number of records.
     */
    private ArrayList<LocalFileInfo> collectMatchedFiles(ArrayList<ArrangeFileRecord> recordList) {
        ArrayList<LocalFileInfo> localFileInfos = LocalUniqueIdMap.getInstance().getLocalFiles();
        // Matching runs over a copy of the list held by LocalUniqueIdMap.
        ArrayList<LocalFileInfo> collectFiles = new ArrayList<>(localFileInfos);
        ArrayList<LocalFileInfo> tmpMatchedFiles = new ArrayList<>();
        for (int j = 0; j < recordList.size(); ++j) {
            ArrangeFileRecord fileRecord = recordList.get(j);
            if (fileRecord.extension == null || fileRecord.name == null) {
                continue;
            }
            String fileName = fileRecord.name + "." + fileRecord.extension;
            for (int k = 0; k < collectFiles.size(); ++k) {
                LocalFileInfo localFileInfo = collectFiles.get(k);
                // contains relies on LocalFileInfo.equals and scans the matched list on each
                // check, so the cost grows with records times files. With two records for a.txt
                // and only one such file, the second record matches nothing.
                if (fileName.equals(localFileInfo.name) && !tmpMatchedFiles.contains(localFileInfo)) {
                    tmpMatchedFiles.add(localFileInfo);
                    break;
                }
            }
        }

        return tmpMatchedFiles;
    }
}
