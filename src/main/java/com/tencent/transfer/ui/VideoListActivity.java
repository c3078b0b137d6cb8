/*
 * Shows a list of videos, taken either from paths passed in the intent or from a MediaStore query
 * on a worker thread, and keeps the user's picks in checkedList. Every source of paths goes
 * through buildEntries and a what=1 message to handler. On the handler's thread, the handler
 * replaces entries, restores row flags from checkedList with syncCheckState and rebuilds the
 * adapter. Row clicks and the select-all button edit checkedList, then refresh the summary text,
 * the top bar image and the confirm button. Confirm and back both start OldPickActivity with
 * checkedList as a Serializable extra.
 */
package com.tencent.transfer.ui;

import com.tencent.transfer.ui.adapter.IListViewAdapterObsv;
import com.tencent.transfer.ui.adapter.VideoListAdapter;

import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.t4p.oldphone.OldPickActivity;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.services.dataprovider.media.dao.FileUtil;
import com.tencent.transfer.tool.ScanFile;
import com.tencent.transfer.ui.component.BigButton;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.SelectSingleResult;
import com.tencent.transfer.ui.component.SingleItem;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick videos to transfer and hands the picks back to OldPickActivity. checkedList
 * holds one SelectGroupResult per picked video, each with count 1. The row flags in entries are always
 * rebuilt from it by path.
 */
public class VideoListActivity extends TBaseActivity implements IListViewAdapterObsv {

    /**
     * Picked videos, matched to rows when rootURI equals the row's fileName. It is non-null once
     * loadIntentData has run, and it is sent whole on confirm or back.
     */
    private List<SelectGroupResult> checkedList;

    private VideoListAdapter adapter;

    /**
     * Rows now shown. The handler replaces the whole list on each what=1 message, so row
     * isSelected flags must be worked out again every time.
     */
    private List<SingleItem> entries;

    private ListView listView;

    private TopBar topBar = null;

    private TextView packTimeText = null;

    /**
     * Tells whether every row is picked. It decides which way the select-all toggle goes and which
     * color the top bar image uses.
     */
    private boolean allChecked = false;

    private BigButton confirmButton;

    private ProgressDialog waitingDialog = null;

    /**
     * Equals the literal 1 that the handler checks and that every sender sets as what.
     */
    private final int msgLoaded = 1;

    /**
     * Set true while queryVideos runs on the worker thread. It is volatile so the handler's thread
     * reads the latest value. While it is true, the handler shows the select-all image gray even
     * if all rows are picked.
     */
    private volatile boolean loading = false;

    /**
     * Toggles between picking no rows and picking every row. Picking all rebuilds checkedList from
     * scratch with one SelectGroupResult per row, each with num 1.
     */
    View.OnClickListener allCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (VideoListActivity.this.allChecked) {
                VideoListActivity.this.topBar.setAllCheckImage(R.color.common_gray);
                VideoListActivity.this.allChecked = false;
                // Clearing the list and every flag together keeps them in step, so no lookup per
                // row is needed.
                VideoListActivity.this.checkedList.clear();
                for (SingleItem mediaEntry : VideoListActivity.this.entries) {
                    mediaEntry.isSelected = false;
                }
                VideoListActivity.this.adapter.notifyDataSetChanged();
                VideoListActivity.this.setButtonStats();
            } else {
                VideoListActivity.this.topBar.setAllCheckImage(R.color.select_light_blue);
                VideoListActivity.this.allChecked = true;
                // Cleared before the loop so a row that was already picked is added exactly once,
                // not twice.
                VideoListActivity.this.checkedList.clear();
                for (SingleItem mediaEntry2 : VideoListActivity.this.entries) {
                    mediaEntry2.isSelected = true;
                    SelectGroupResult mediaFolder = new SelectGroupResult();
                    mediaFolder.num = 1;
                    mediaFolder.size = mediaEntry2.photoSize;
                    mediaFolder.rootURI = mediaEntry2.fileName;
                    ArrayList arrayList = new ArrayList();
                    SelectSingleResult selectedFile = new SelectSingleResult();
                    selectedFile.fileName = mediaEntry2.fileName;
                    selectedFile.displayName = FileUtil.getFileNameByPath(mediaEntry2.fileName);
                    arrayList.add(selectedFile);
                    mediaFolder.fileNames = arrayList;
                    VideoListActivity.this.checkedList.add(mediaFolder);
                }
                VideoListActivity.this.adapter.notifyDataSetChanged();
                VideoListActivity.this.setButtonStats();
            }
            VideoListActivity.this.updateConfirmButton();
        }
    };

    /**
     * Created as a field while the activity is built, so messages from the worker thread or the
     * scan callback are handled on that thread and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                VideoListActivity.this.entries = (List) message.obj;
                // Rows from buildEntries all start unselected. This call restores their flags from
                // checkedList and returns whether every row is picked.
                VideoListActivity.this.allChecked = syncCheckState(VideoListActivity.this.entries, VideoListActivity.this.checkedList);
                if (VideoListActivity.this.entries.size() > 0) {
                    VideoListActivity.this.packTimeText.setVisibility(View.VISIBLE);
                }
                // With no rows, the select-all button is hidden and the empty-state layout is
                // shown on the pack background color.
                if (VideoListActivity.this.entries.size() <= 0) {
                    VideoListActivity.this.topBar.setAllCheckButton(false, (View.OnClickListener) null, 0);
                    VideoListActivity.this.findViewById(R.id.layout_source_zero).setVisibility(View.VISIBLE);
                    VideoListActivity.this.findViewById(R.id.layout_source_zero).setBackgroundColor(VideoListActivity.this.getResources().getColor(R.color.pack_background));
                } else if (!VideoListActivity.this.loading && VideoListActivity.this.allChecked && VideoListActivity.this.entries.size() > 0) {
                    VideoListActivity.this.topBar.setAllCheckButton(true, VideoListActivity.this.allCheckListener, R.color.select_light_blue);
                    VideoListActivity.this.findViewById(R.id.layout_source_zero).setVisibility(View.GONE);
                } else {
                    VideoListActivity.this.topBar.setAllCheckButton(true, VideoListActivity.this.allCheckListener, R.color.common_gray);
                    VideoListActivity.this.findViewById(R.id.layout_source_zero).setVisibility(View.GONE);
                }
                // A new adapter is made for each message because entries is a new list each time.
                // The scroll listener is attached again along with it.
                VideoListActivity.this.adapter = new VideoListAdapter(VideoListActivity.this, VideoListActivity.this, VideoListActivity.this.entries);
                VideoListActivity.this.listView.setAdapter(VideoListActivity.this.adapter);
                VideoListActivity.this.listView.setOnScrollListener(VideoListActivity.this.scrollListener);
                VideoListActivity.this.listView.setDivider(null);
                VideoListActivity.this.setButtonStats();
                // Closes the dialog that loadData opens before the worker query. Otherwise the
                // call does nothing, because dismissWaitingDialog checks isShowing.
                VideoListActivity.this.dismissWaitingDialog();
            }
        }
    };
    /**
     * Raw paths that feed buildEntries. They come from the intent, from queryVideos, or are
     * appended by scanObserver.
     */
    private List<String> mediaPaths = null;

    /**
     * 扫描监听器
     */
    ScanFile.ScanObserver scanObserver = new ScanFile.ScanObserver() {
        @Override
        public void onFilesFound(Message message) {
            // Only what 11 is handled. Its obj must be a String[] of paths, and those paths are
            // appended to mediaPaths.
            if (message.what == 11) {
                if (VideoListActivity.this.mediaPaths == null) {
                    VideoListActivity.this.mediaPaths = new ArrayList();
                }
                if (message.obj != null) {
                    String[] strArr = (String[]) message.obj;
                    for (String str : strArr) {
                        VideoListActivity.this.mediaPaths.add(str);
                    }
                    // The whole accumulated list is rebuilt and posted, so every batch redraws all
                    // rows. Example: batches of 3 and then 2 paths post lists built from 3 paths
                    // and then from 5.
                    List builtEntries = VideoListActivity.this.buildEntries(VideoListActivity.this.mediaPaths);
                    Message obtainMessage = VideoListActivity.this.handler.obtainMessage();
                    obtainMessage.obj = builtEntries;
                    obtainMessage.what = 1;
                    VideoListActivity.this.handler.sendMessage(obtainMessage);
                }
            }
        }

        // Never asks the scanner to stop.
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    /**
     * Sends the current picks to OldPickActivity. Unlike the back key, this does not finish the
     * activity.
     */
    private final View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(VideoListActivity.this, OldPickActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("INTENT_EXTRA_MEDIA_TYPE", UTransferDataType.TRANSFER_VIDEO);
            bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) VideoListActivity.this.checkedList);
            intent.putExtras(bundle);
            // A failed start is only printed, and the user stays on this screen.
            try {
                VideoListActivity.this.startActivity(intent);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override // android.widget.AbsListView.OnScrollListener
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // States 0, 1 and 2 are AbsListView idle, touch scroll and fling. Thumbnails load only
            // when the list is idle and stop during any scroll.
            switch (scrollState) {
                case 0:
                    VideoListActivity.this.adapter.loadImage();
                    return;
                case 1:
                    VideoListActivity.this.adapter.stopLoadImage();
                    return;
                case 2:
                    VideoListActivity.this.adapter.stopLoadImage();
                    return;
                default:
                    return;
            }
        }

        @Override // android.widget.AbsListView.OnScrollListener
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    public VideoListActivity() {
        super();
    }

    @Override // com.tencent.transfer.ui.TBaseActivity
    protected void initData() {
        // Only reads the intent extras into checkedList and mediaPaths.
        loadIntentData();
    }

    @Override // com.tencent.transfer.ui.TBaseActivity
    protected void initView() {
        setContentView(R.layout.activity_video_list);
        this.listView = (ListView) findViewById(R.id.video_list_view);
        this.listView.setAlwaysDrawnWithCacheEnabled(true);
        this.topBar = (TopBar) findViewById(R.id.video_list_top_bar);
        this.topBar.setTitleTextId(R.string.video_list_topbar, R.color.black);
        this.topBar.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoListActivity.this.finish();
            }
        }, R.drawable.bg_btn_back);
        this.topBar.setRightButton(false, (View.OnClickListener) null);
        // Select-all stays hidden until the handler knows whether any rows exist.
        this.topBar.setAllCheckButton(false, (View.OnClickListener) null, 0);
        this.confirmButton = (BigButton) findViewById(R.id.video_list_btn);
        // Starts in the white go-back state. Only updateConfirmButton changes it, after a pick
        // changes.
        this.confirmButton.setWhiteButton(getString(R.string.goback));
        this.confirmButton.setOnClickListener(this.confirmListener);
        this.packTimeText = (TextView) findViewById(R.id.video_list_packtime);
        // INVISIBLE rather than GONE keeps its space in the layout. The handler shows it once rows
        // exist.
        this.packTimeText.setVisibility(View.INVISIBLE);
    }

    @Override // com.tencent.transfer.ui.TBaseActivity
    protected void loadData() {
        // Paths passed in the intent skip the MediaStore query. Entries are built on the calling
        // thread and posted with no waiting dialog.
        if (mediaPaths != null) {
            Message obtainMessage = this.handler.obtainMessage();
            obtainMessage.obj = buildEntries(mediaPaths);
            obtainMessage.what = 1;
            this.handler.sendMessage(obtainMessage);
            return;
        }
        showWaitingDialog(getString(R.string.please_wait));
        // The query and the file checks run off the calling thread. Results come back through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoListActivity.this.queryVideos();
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back always starts OldPickActivity with the picks and finishes this activity. If the
        // start fails, the error is logged. super.onKeyDown runs for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, OldPickActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) this.checkedList);
            bundle.putSerializable("INTENT_EXTRA_MEDIA_TYPE", UTransferDataType.TRANSFER_VIDEO);
            boolean scanning = this.loading;
            intent.putExtras(bundle);
            try {
                startActivity(intent);
                finish();
            } catch (Exception e2) {
                LogUtil.e("VideoListActivity", e2.toString());
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Blue confirm when at least one video is picked, white go-back when none. The null check
     * covers calls made before initView has run.
     */
    private void updateConfirmButton() {
        if (this.confirmButton != null) {
            if (this.checkedList.size() != 0) {
                this.confirmButton.setBlueButton(getString(R.string.media_list_confirm));
            } else {
                this.confirmButton.setWhiteButton(getString(R.string.goback));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Serializable serializable = extras.getSerializable("INTENT_SELECT_MEDIA_LIST");
            if (serializable != null) {
                // Copies the passed list, so later adds and removes do not change the list held by
                // the extras.
                this.checkedList = new ArrayList((List) serializable);
                LogUtil.i("VideoListActivity", "initData() checkDataList size = " + this.checkedList.size());
            }
            Serializable serializable2 = extras.getSerializable("INTENT_EXTRA_NEW_MEDIA_LIST");
            if (serializable2 != null) {
                this.mediaPaths = (List) serializable2;
                LogUtil.i("VideoListActivity", "initData() checkDataList size = " + this.mediaPaths.size());
            }
        }
        // Makes sure the list is not null when the extras or the key were missing.
        if (this.checkedList == null) {
            this.checkedList = new ArrayList();
        }
    }

    /**
     * Resets every row's isSelected, then sets it when some result's rootURI equals the row's
     * fileName. Returns false for a null list, and true for an empty one because no row fails.
     * Example: rows A and B with checked [A] give A selected and B not, and the method returns
     * false.
     */
    private static boolean syncCheckState(List<SingleItem> list, List<SelectGroupResult> list2) {
        if (list == null) {
            return false;
        }
        boolean z = true;
        for (SingleItem mediaEntry : list) {
            mediaEntry.isSelected = false;
            if (list2 != null && list2.size() > 0) {
                Iterator<SelectGroupResult> it = list2.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (it.next().rootURI.equals(mediaEntry.fileName)) {
                        mediaEntry.isSelected = true;
                        break;
                    }
                }
            }
            if (!mediaEntry.isSelected) {
                z = false;
            }
        }
        return z;
    }

    /**
     * Runs on the worker thread started by loadData. It replaces any earlier mediaPaths contents
     * with the _data paths of external-storage videos whose _size exceeds 5120 bytes.
     */
    private void queryVideos() {
        this.loading = true;
        if (this.mediaPaths == null) {
            this.mediaPaths = new ArrayList();
        }
        this.mediaPaths.clear();
        String[] strArr = {"_data", "_id"};
        // The threshold is passed as a selection argument and bound to the single ? placeholder.
        Cursor query = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, strArr, "_size>?", new String[]{"5120"}, null);
        if (query != null) {
            if (query.moveToFirst()) {
                do {
                    this.mediaPaths.add(query.getString(query.getColumnIndexOrThrow("_data")));
                } while (query.moveToNext());
            }
            query.close();
        }
        // loading is cleared before the post, so it is already false when the handler processes
        // this message.
        this.loading = false;
        LogUtil.i("VideoListActivity", "initImageData end ");
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.obj = buildEntries(this.mediaPaths);
        obtainMessage.what = 1;
        this.handler.sendMessage(obtainMessage);
    }

    /**
     * Keeps only non-empty paths that name an existing regular file of nonzero length. photoSize
     * is the byte length when the row is built, and every row starts unselected. A null list gives
     * an empty list, never null.
     */
    private final List<SingleItem> buildEntries(List<String> list) {
        ArrayList arrayList = new ArrayList();
        if (list != null) {
            for (String str : list) {
                if (!TextUtils.isEmpty(str)) {
                    File file = new File(str);
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        SingleItem mediaEntry = new SingleItem();
                        mediaEntry.fileName = str;
                        mediaEntry.isSelected = false;
                        mediaEntry.photoSize = file.length();
                        arrayList.add(mediaEntry);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * A row tap toggles that row's pick: it removes the matching result or adds a new one with num
     * 1. It then recomputes all row flags and the select-all image.
     */
    @Override
    public void onClick(int position, View view, Object obj) {
        SingleItem mediaEntry = this.entries.get(position);
        if (mediaEntry.isSelected) {
            // The lookup is by path, so the result removed is the one whose rootURI equals this
            // row's fileName.
            SelectGroupResult findSelected = findSelected(this.entries.get(position).fileName, this.checkedList);
            this.checkedList.remove(findSelected);
            this.allChecked = syncCheckState(this.entries, this.checkedList);
            if (this.allChecked) {
                this.topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                this.topBar.setAllCheckImage(R.color.common_gray);
            }
        } else {
            SelectGroupResult mediaFolder2 = new SelectGroupResult();
            mediaFolder2.num = 1;
            mediaFolder2.size = mediaEntry.photoSize;
            mediaFolder2.rootURI = mediaEntry.fileName;
            ArrayList arrayList = new ArrayList();
            SelectSingleResult selectedFile = new SelectSingleResult();
            selectedFile.fileName = mediaEntry.fileName;
            selectedFile.displayName = FileUtil.getFileNameByPath(mediaEntry.fileName);
            arrayList.add(selectedFile);
            mediaFolder2.fileNames = arrayList;
            this.checkedList.add(mediaFolder2);
            // Recomputing from checkedList, instead of flipping one flag, keeps every row
            // consistent with the list.
            this.allChecked = syncCheckState(this.entries, this.checkedList);
            if (this.allChecked) {
                this.topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                this.topBar.setAllCheckImage(R.color.common_gray);
            }
        }
        setButtonStats();
        updateConfirmButton();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The same toggle as onClick, for the row's button. Only the order of the adapter refresh and
     * the confirm button update differs.
     */
    @Override
    public void onClickButton(int position, View view, Object obj) {
        SingleItem mediaEntry = this.entries.get(position);
        if (mediaEntry.isSelected) {
            SelectGroupResult findSelected = findSelected(this.entries.get(position).fileName, this.checkedList);
            this.checkedList.remove(findSelected);
            this.allChecked = syncCheckState(this.entries, this.checkedList);
            if (this.allChecked) {
                this.topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                this.topBar.setAllCheckImage(R.color.common_gray);
            }
        } else {
            SelectGroupResult mediaFolder2 = new SelectGroupResult();
            mediaFolder2.num = 1;
            mediaFolder2.size = mediaEntry.photoSize;
            mediaFolder2.rootURI = mediaEntry.fileName;
            ArrayList arrayList = new ArrayList();
            SelectSingleResult selectedFile = new SelectSingleResult();
            selectedFile.fileName = mediaEntry.fileName;
            selectedFile.displayName = FileUtil.getFileNameByPath(mediaEntry.fileName);
            arrayList.add(selectedFile);
            mediaFolder2.fileNames = arrayList;
            this.checkedList.add(mediaFolder2);
            this.allChecked = syncCheckState(this.entries, this.checkedList);
            if (this.allChecked) {
                this.topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                this.topBar.setAllCheckImage(R.color.common_gray);
            }
        }
        setButtonStats();
        this.adapter.notifyDataSetChanged();
        updateConfirmButton();
    }

    /**
     * Returns the first result in the checkedList field whose rootURI equals the path. Returns
     * null for a blank path or when nothing matches.
     */
    private SelectGroupResult findSelected(String str, List<SelectGroupResult> list) {
        if (this.checkedList == null) {
            return null;
        }
        if (str == null || str.trim().equals("")) {
            return null;
        }
        for (SelectGroupResult mediaFolder : this.checkedList) {
            if (mediaFolder.rootURI.equals(str)) {
                return mediaFolder;
            }
        }
        return null;
    }

    /**
     * Rewrites the summary text under the list from checkedList.
     */
    public void setButtonStats() {
        SpannableString statsText = buildStatsText(this.checkedList);
        this.packTimeText.setText(statsText);
    }

    /**
     * Adds up num as the count and size as bytes across the results. A null or empty list gives
     * the no-pick text, colored plain across its full length.
     */
    private SpannableString buildStatsText(List<SelectGroupResult> list) {
        int count;
        long totalSize = 0;
        SpannableString spannableString;
        if (list != null) {
            count = 0;
            for (SelectGroupResult mediaFolder : list) {
                count += mediaFolder.num;
                totalSize += mediaFolder.size;
            }
        } else {
            count = 0;
        }
        if (count != 0) {
            String valueOf = String.valueOf(count);
            String sizeText = TimeAndSizeUtil.convertMediaByteSizeToString(totalSize);
            spannableString = new SpannableString(getString(R.string.video_list_button_word, valueOf, sizeText));
            // The span offsets assume a fixed layout of the formatted string. With count "12",
            // they color [0,1) plain, [2,4) blue over the count, [5,8) plain and [9,end) blue.
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), 0, 1, 33);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)), 1 + 1, valueOf.length() + 1 + 1, 33);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), valueOf.length() + 1 + 1 + 1, valueOf.length() + 1 + 1 + 1 + 3, 33);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)), valueOf.length() + 1 + 1 + 1 + 3 + 1, spannableString.length(), 33);
        } else {
            spannableString = new SpannableString(getString(R.string.video_list_null_word));
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), 0, spannableString.length(), 33);
        }
        return spannableString;
    }

    private void showWaitingDialog(String dialogMessage) {
        LogUtil.d("VideoListActivity", "createWaitingDialog()");
        // A dialog is made only when none is showing, so repeated calls do not stack dialogs. The
        // dialog can't be cancelled by back or by an outside touch.
        if (this.waitingDialog == null || !this.waitingDialog.isShowing()) {
            this.waitingDialog = DialogUtil.showLoadingDialog(this, dialogMessage, true, false, null);
            this.waitingDialog.setCanceledOnTouchOutside(false);
            this.waitingDialog.setCancelable(false);
            return;
        }
        LogUtil.e("VideoListActivity", "createWaitingDialog() dialog is showing return");
    }

    private void dismissWaitingDialog() {
        // Skipped while the activity is finishing and when no dialog is showing.
        if (!isFinishing() && this.waitingDialog != null && this.waitingDialog.isShowing()) {
            this.waitingDialog.dismiss();
        }
    }
}
