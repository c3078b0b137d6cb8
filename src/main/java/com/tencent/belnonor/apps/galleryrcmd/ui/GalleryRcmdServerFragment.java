/*
 * Shows the user's server-side albums in a centered two-column grid with a title that highlights
 * the album count. onCreateView reads the count and list from SyncDataManager and copies the list.
 * initData moves the all-photos album to the front and hands the list to a server-type adapter. It
 * also checks whether any cover signature has expired. If one has, a background fetch gets fresh
 * records for every album, and resetData copies them back by index on the UI thread and refreshes
 * the grid.
 */
package com.tencent.belnonor.apps.galleryrcmd.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.gallery.rcmd.SyncDataManager;
import quatevo.GameListFetcher;
import app.syncdata.GameInfoItem;
import app.syncdata.SyncRecord;
import executor.BackgroundExecutor;
import common.display.ScreenUtil;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class GalleryRcmdServerFragment extends Fragment {

    public static final String TAG = "GalleryRcmdServerFragment";

    private GalleryRcmdAdapter adapter;
    private GridView gridView;
    private TextView titleView;

    /**
     * A private copy of the server list, in display order. The refresh callback pairs it by
     * position with fetched records, so its order must not change once the fetch is started.
     */
    private List<GameInfoItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.logInfo(TAG, "onCreateView " + this);
        View v = inflater.inflate(R.layout.fragment_gallery_rcmd_server, container, false);

        gridView = v.findViewById(R.id.gallery_rcmd_server_data_gridview);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(ScreenUtil.dpToPx(27.5f));
        gridView.setVerticalSpacing(ScreenUtil.dpToPx(27.5f));

        // 计算左右margin
        int numColumns = 2;
        // getDimension returns the resource already scaled to pixels, and calcSideMargin uses this
        // item width unconverted.
        float itemWidthDp = getContext().getResources().getDimension(R.dimen.gallery_rcmd_image_width_server);
        float horizontalSpaceDp = 27.5f;
        int sideMargin = GalleryGridUtils.calcSideMargin(numColumns, itemWidthDp, horizontalSpaceDp);

        // The cast requires the grid's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.setMargins(sideMargin, 0, sideMargin, 0);

        titleView = v.findViewById(R.id.gallery_rcmd_server_data_title);
        int count = SyncDataManager.getInstance().getServerTotalCount();
        if (count > 0) {

            String text = getString(R.string.gallery_rcmd_desc_server, count);
            SpannableString ss = new SpannableString(text);
            // The colour span starts at character 2 and covers exactly the digits, so it assumes
            // the formatted text puts the count at index 2. Example: a count of 128 gives len 3
            // and colours characters 2 to 5.
            int len = String.valueOf(count).length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.merge_wording_blue));
            ss.setSpan(colorSpan, 2, 2 + len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            titleView.setText(ss);

            List<GameInfoItem> datas = SyncDataManager.getInstance().getServerData();
            // Copying into a new list means the reordering in initData does not touch
            // SyncDataManager's list. The items themselves are shared, so renaming one is visible
            // there as well.
            items = new ArrayList<>();
            if (datas != null) {
                items.addAll(datas);
            }
            if (items != null && items.size() > 0) {
                initData();
            }

        } else {
            // With no server albums, the title and grid are hidden and the empty-state view is
            // shown instead.
            titleView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            v.findViewById(R.id.num_zero).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.zero_tv)).setText(getText(R.string.rcm_gallery_server_zero));
        }


        return v;
    }

    /**
     * Must run after items is filled and gridView exists, because it reads both and attaches the
     * adapter to the grid.
     */
    private void initData() {
        FileLog.logInfo(TAG, "initData()");
        adapter = new GalleryRcmdAdapter(getActivity(), GalleryRcmdAdapter.TYPE_SERVER);

        // sort
        // 所有云照片移动到第一个位置
        GameInfoItem find = null;

        // Only the first album with either name is moved and renamed. Example: [A, 我的相册, B]
        // becomes [所有云照片, A, B].
        for (GameInfoItem gameInfoItem: items) {
            if ("我的相册".equals(gameInfoItem.name) || "所有云照片".equals(gameInfoItem.name) ) {
                find = gameInfoItem;
                find.name = "所有云照片";
                break;
            }
        }

        // When nothing matched, find stays null, and indexOf returns -1 because the loop above
        // already dereferenced every element; the order is then left as it is.
        int indexOf = items.indexOf(find);
        if (indexOf != -1) {
            items.remove(find);
            items.add(0, find);
        }


        // The grid is shown at once with the current signatures, and a refresh, if one is needed,
        // updates it later.
        handleIfNeedRefreshSign(items);
        adapter.setServerItems(items);
        gridView.setAdapter(adapter);
    }

    /**
     * Record i is applied to item i, which relies on the fetch returning records in the same order
     * as the ids it was given.
     */
    private void resetData(final List<SyncRecord> datas) {
        FileLog.logInfo(TAG, "resetData");
        if (datas == null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        // A fragment detached from its activity drops the results, since there is no UI thread to
        // post to.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    // A missing record or null entry is logged and skipped for that item only, so
                    // the other items still get updated.
                    try {
                        GameInfoItem item = items.get(i);
                        SyncRecord record = datas.get(i);

                        item.signBytes = record.payload;
                        item.sign = record.name;
                        item.startTime = record.createTime;
                        item.validTime = record.updateTime;
                    } catch (IndexOutOfBoundsException e) {
                        FileLog.logError(TAG, e.toString());
                    } catch (NullPointerException e) {
                        FileLog.logError(TAG, e.toString());
                    }
                }
                adapter.setServerItems(items);
                adapter.notifyDataSetChanged();
                FileLog.logInfo(TAG, "resetData notifyDataSetChanged");
            }
        });

    }

    /**
     * One expired signature triggers a refetch for every item in the list, not only the stale
     * ones. Items with no signature are never treated as expired.
     */
    private void handleIfNeedRefreshSign(final List<GameInfoItem> pending) {
        FileLog.logInfo(TAG, "handleIfNeedRefreshSign " + pending);
        if (pending == null) {
            return;
        }
        boolean needRefresh = false;

        for (GameInfoItem item: pending) {
            if (TextUtils.isEmpty(item.sign)) {
                continue;
            }
            FileLog.logInfo(TAG, "name=" + item.name + " startTime=" + item.startTime + " validTime=" + item.validTime);
            // The times are compared in seconds. Example: startTime 1000 and validTime 600 expire
            // at 1600, so a current time of 1700 seconds needs a refresh.
            if (item.startTime + item.validTime < System.currentTimeMillis() / 1000) {
                needRefresh = true;
                break;
            }
        }
        FileLog.logInfo(TAG, "needRefresh=" + needRefresh);
        if (needRefresh) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The ids are collected in list order so that the returned records can be
                    // matched back by index.
                    ArrayList<String> apkIds = new ArrayList<>(pending.size());
                    for (GameInfoItem item: pending) {
                        apkIds.add(item.itemId);
                    }
                    new GameListFetcher().fetch(apkIds, new GameListFetcher.GameDetailCallback() {
                        @Override
                        public void onResult(List<SyncRecord> syncRecords) {
                            // The results are applied only when there is one record per item. A
                            // null result or a size mismatch leaves the current data as it is.
                            if (syncRecords != null && syncRecords.size() == pending.size()) {
                                resetData(syncRecords);
                            }
                        }
                    });
                }
            });
        }

    }

}
