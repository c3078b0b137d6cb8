/*
 * Shows the locally recorded photos in a three-column grid, under a title whose count is tinted.
 * It inflates the server fragment's layout and reuses its title and grid ids. The grid appears
 * only when SyncDataManager reports a local count above 0 and at least one recorded file still
 * exists on disk; otherwise a zero-state view is shown. loadLocalPhotos copies the recorded items,
 * drops those whose file path is gone, and feeds the result to GalleryRcmdAdapter. It then reports
 * one of two counters depending on whether at least 9 photos remain.
 */
package com.tencent.belnonor.apps.galleryrcmd.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;
import app.gallery.rcmd.SyncDataManager;
import app.report2.SoftUseUploadController;
import app.syncdata.LocalDataItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryRcmdLocalFragment extends Fragment {
    public static final String TAG = "GalleryRcmdLocalFragment";

    private GridView gridView;
    private GalleryRcmdAdapter adapter;
    private TextView tittleView;
    private List<LocalDataItem> items;
    /**
     * Assigned only in loadLocalPhotos. onCreateView uses its own local count, which shadows this
     * field.
     */
    private int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.logInfo(TAG, "onCreateView " + this);
        View parent = inflater.inflate(R.layout.fragment_gallery_rcmd_server, container, false);
        tittleView = parent.findViewById(R.id.gallery_rcmd_server_data_title);
        gridView = parent.findViewById(R.id.gallery_rcmd_server_data_gridview);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(ScreenUtil.dpToPx(1.5f));
        gridView.setVerticalSpacing(ScreenUtil.dpToPx(1.5f));
        // This is the count SyncDataManager keeps, not the number of files still present. The
        // title shows it even when some files are missing.
        int count = SyncDataManager.getInstance().getLocalCount();
        if (count > 0 && countExistingPhotos() > 0) {
            String title = getString(R.string.gallery_rcmd_desc_local, count);

            SpannableString spannableString = new SpannableString(title);
            // The tint starts at character 2 and spans the digit count, so the formatted title
            // must place the number at index 2. For example, a count of 128 has 3 digits and tints
            // characters 2 to 5.
            int size = String.valueOf(count).length();
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.merge_wording_blue)), 2, 2 + size, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tittleView.setText(spannableString);
            loadLocalPhotos();
        } else {
            tittleView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            parent.findViewById(R.id.num_zero).setVisibility(View.VISIBLE);
            ((TextView)parent.findViewById(R.id.zero_tv)).setText(getText(R.string.rcm_gallery_local_zero));
        }
        return parent;
    }

    /**
     * Returns how many recorded items remain after dropping those whose file does not exist. A
     * null list counts as 0. Null items are kept and counted, so 5 items with 2 missing files give
     * 3. removeAll runs on the list getLocalData returned.
     */
    private int countExistingPhotos() {
        List<LocalDataItem> disk = SyncDataManager.getInstance().getLocalData();
        if (disk == null) {
            disk = new ArrayList<>();
        }
        List<LocalDataItem> toRemove = new ArrayList<>();
        for (LocalDataItem item : disk) {
            if (item != null) {
                if (!new File(item.value).exists()) {
                    toRemove.add(item);
                }
            }
        }
        disk.removeAll(toRemove);
        return disk.size();

    }

    private void loadLocalPhotos() {
        List<LocalDataItem> data = SyncDataManager.getInstance().getLocalData();
        if (data != null) {
            // Copying into a new list means the filtering below works on this fragment's own list.
            items = new ArrayList<>();
            items.addAll(data);
        } else {
            items = new ArrayList<>();
        }

        // 移除数据库里已经不存在的照片
        List<LocalDataItem> toRemove = new ArrayList<>();
        for (LocalDataItem item : items) {
            if (item != null) {
                if (!new File(item.value).exists()) {
                    toRemove.add(item);
                }
            }
        }
        // Null items survive this filter, so the adapter may receive null entries.
        items.removeAll(toRemove);

        count = SyncDataManager.getInstance().getLocalCount();
        adapter = new GalleryRcmdAdapter(getContext(), 1);
        adapter.setLocalItems(items);
        gridView.setAdapter(adapter);
        // At 9 or more remaining items one counter is reported, otherwise the other. For example,
        // 8 items report the second counter.
        if (items.size()>=9) {
            SoftUseUploadController.reportCount(33235, false);
        } else {
            SoftUseUploadController.reportCount(33236, false);
        }
    }
}
