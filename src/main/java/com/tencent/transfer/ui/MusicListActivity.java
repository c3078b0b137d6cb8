/*
 * Shows the device's audio files as a checkable list and hands the chosen ones back to
 * OldPickActivity as a serializable list of SelectGroupResult entries. Paths come from the
 * launching intent or, if none were passed, from a MediaStore query run on a worker thread. Either
 * source ends in a what=1 message to the handler, which rebuilds the adapter on the main thread.
 * Row clicks, the top bar's select-all button and the confirm button all edit or read the one
 * shared selectedMedia list. The check marks, the select-all icon, the summary text and the
 * confirm button's style are all derived from that list.
 */
package com.tencent.transfer.ui;

import com.tencent.transfer.ui.adapter.IListViewAdapterObsv;
import com.tencent.transfer.ui.adapter.MusicListAdapter;

import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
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
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐列表界面
 */
public class MusicListActivity extends TBaseActivity implements IListViewAdapterObsv {

    // 头布局
    private TopBar topBar = null;
    // top_bar全选button监听处理
    View.OnClickListener selectAllListener = new View.OnClickListener() {

        // Toggles between selecting nothing and selecting every listed song, then refreshes the
        // icon, the rows, the summary and the confirm button.
        @Override
        public void onClick(View v) {
            if (allSelected) {
                topBar.setAllCheckImage(R.color.common_gray);
                allSelected = false;

                // Clearing drops every selected entry, including any passed in by the intent that
                // are not in the current list.
                selectedMedia.clear();
                for (SingleItem entry : musicItems) {
                    entry.isSelected = false;
                }
                adapter.notifyDataSetChanged();
                setButtonStats();
            } else {
                topBar.setAllCheckImage(R.color.select_light_blue);
                allSelected = true;

                // The list is cleared before it is rebuilt so that songs already selected are not
                // added twice. Afterwards it holds exactly one entry per listed song.
                selectedMedia.clear();
                for (SingleItem entry : musicItems) {
                    entry.isSelected = true;
                    // Each song becomes its own group with num 1, the file size and rootURI set to
                    // the path. rootURI is the key that isAllSelected and findSelectedMedia match
                    // against.
                    SelectGroupResult mediaFolder = new SelectGroupResult();
                    mediaFolder.num = 1;
                    mediaFolder.size = entry.photoSize;
                    mediaFolder.rootURI = entry.fileName;
                    List<SelectSingleResult> selectedFileList = new ArrayList<SelectSingleResult>();
                    SelectSingleResult selectedFile = new SelectSingleResult();
                    selectedFile.fileName = entry.fileName;
                    selectedFile.displayName = FileUtil.getFileNameByPath(entry.fileName);
                    selectedFileList.add(selectedFile);
                    mediaFolder.fileNames = selectedFileList;

                    selectedMedia.add(mediaFolder);
                }
                adapter.notifyDataSetChanged();
                setButtonStats();
            }
            // Runs after both branches, so the button turns blue when all songs are selected and
            // white when none are.
            updateConfirmButton();
        }
    };
    // listview
    private ListView listView;
    // music数据源
    private List<SingleItem> musicItems;
    // 勾选的数据源
    private ArrayList<SelectGroupResult> selectedMedia;
    // 所有都全选了，初始化为否
    private boolean allSelected = false;
    // 适配器
    private MusicListAdapter adapter;
    // 统计选择数据大小视图
    private TextView summaryText;
    // 媒体类型
    private final int mediaType = 1;
    // 是否正在扫描
    private volatile boolean scanning = false;
    // 处理扫描结果，刷新列表
    Handler handler = new Handler() {

        // Only what == 1 is handled. Both the background scan and the direct path in loadData post
        // that code, with a List of SingleItem in obj. A Handler built with no arguments is tied
        // to the looper of the thread that creates the activity, so the views are touched only
        // there.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Replaces the whole list rather than merging into it, so every delivery must
                // carry the full item set.
                musicItems = (List<SingleItem>) msg.obj;

                if (musicItems.size() > 0) {
                    summaryText.setVisibility(View.VISIBLE);
                }
                // Besides returning the flag, this sets each item's isSelected from selectedMedia,
                // so selections passed in from the intent show up as checked rows.
                allSelected = isAllSelected(musicItems, selectedMedia);
                if (musicItems.size() <= 0) {// 0条没有全选按钮
                    topBar.setAllCheckButton(false, null, 0);
                    findViewById(R.id.layout_source_zero).setVisibility(View.VISIBLE);
                } else {
                    if (allSelected) {
                        topBar.setAllCheckButton(true, selectAllListener, R.color.select_light_blue);
                        findViewById(R.id.layout_source_zero).setVisibility(View.GONE);
                    } else {
                        topBar.setAllCheckButton(true, selectAllListener, R.color.common_gray);
                        findViewById(R.id.layout_source_zero).setVisibility(View.GONE);
                    }
                }

                // A new adapter is created for each delivery because musicItems now points to a
                // new list object.
                adapter = new MusicListAdapter(MusicListActivity.this, MusicListActivity.this, musicItems);
                listView.setAdapter(adapter);
                listView.setDivider(null);

                setButtonStats();
                // On the intent path no dialog was shown, and dismissWaitingDialog then does
                // nothing.
                dismissWaitingDialog();
            }
        }
    };
    // 等待对话框
    private ProgressDialog waitingDialog = null;

    /**
     * 是否全选
     * @param entryList 要全选的歌曲列表
     * @param folderList 已选的歌曲列表
     * @return 已选歌曲列表是否包含了要全选的歌曲列表
     */
    private static boolean isAllSelected(List<SingleItem> entryList, List<SelectGroupResult> folderList) {
        // Marks an entry selected when some group's rootURI equals its fileName, and returns true
        // only if every entry matched. For an empty entryList the loop never runs and the result
        // is true. The handler checks for the empty case before it uses this result.
        if (entryList == null) {
            return false;
        }

        // Worked example: items A, B, C with groups for A and C gives A and C checked, B
        // unchecked, and a result of false.
        boolean isAllSelected = true;
        SingleItem entry;
        for (int index = 0; index < entryList.size(); ++index) {
            entry = entryList.get(index);
            // Every flag is reset first, so an item whose group was removed is unchecked here. The
            // click handlers rely on this to flip a row's state.
            entry.isSelected = false;
            if (folderList != null && folderList.size() > 0) {
                for (SelectGroupResult folder : folderList) {
                    // The loop breaks at the first match, so duplicate groups for one path still
                    // mark the item only once.
                    if (folder.rootURI.equals(entry.fileName)) {
                        entry.isSelected = true;
                        break;
                    }
                }
            }

            if (!entry.isSelected) {
                isAllSelected = false;
            }
        }

        return isAllSelected;
    }

    /**
     * 扫描音乐
     */
    private void scanMedia() {
        // Runs on the worker thread started by loadData. scanning is volatile so the true and
        // false writes are visible to the main thread.
        scanning = true;
        if (scannedPaths == null) {
            scannedPaths = new ArrayList<String>();
        }
        // Starts from an empty list so that a repeated scan does not keep paths from an earlier
        // run.
        scannedPaths.clear();
        // 获得路径
        String[] mediaProjection = {
                MediaColumns.DATA, BaseColumns._ID
        };
        // Asks MediaStore for external audio larger than 5120 bytes and reads only the file path
        // column.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaProjection,
                 "_size>?", new String[] {
                        "5120"
                }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int dataIndex;
                do {
                    // The index is looked up again for every row. getColumnIndexOrThrow throws if
                    // the DATA column is missing.
                    dataIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
                    String path = cursor.getString(dataIndex);
                    scannedPaths.add(path);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        scanning = false;
        Logger.d("MusicListActivity", "initImageData end ");

        // buildMusicItems runs here on the worker thread, so the file checks stay off the main
        // thread. Only the finished list is posted.
        Message message = handler.obtainMessage();
        message.obj = buildMusicItems(scannedPaths);
        message.what = 1;
        handler.sendMessage(message);

    }

    /**
     * 扫描音乐回调
     */
    ScanFile.ScanObserver scanCallback = new ScanFile.ScanObserver() {

        @Override
        public boolean isCancelled() {
            return false;
        }

        // For what == 12 with a String[] in obj, appends the paths to scannedPaths and posts a
        // rebuilt list of all paths gathered so far. Messages with other codes, or with a null
        // obj, are ignored.
        @Override
        public void onFilesFound(Message paramMessage) {
            if (paramMessage.what == 12) {
                if (scannedPaths == null) {
                    scannedPaths = new ArrayList<String>();
                }
                if (paramMessage.obj != null) {
                    String[] mPaths = (String[]) paramMessage.obj;
                    for (int i = 0; i < mPaths.length; i++) {
                        scannedPaths.add(mPaths[i]);
                    }
                    // The whole accumulated list is rebuilt, not just the new batch, because the
                    // handler replaces musicItems on every delivery.
                    List<SingleItem> fileList = buildMusicItems(scannedPaths);

                    Message msg = handler.obtainMessage();
                    msg.obj = fileList;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    };
    // 刚开始设置没数据的时候 传进来的已经选择的音乐路径数据， 这里做新一次扫描的结果
    private List<String> scannedPaths = null;

    /**
     * 构造函数
     */
    public MusicListActivity() {
    };

    @Override
    protected void initData() {
        // Reads the intent extras before loadData uses scannedPaths and the handler uses
        // selectedMedia.
        initData2();
    }

    /**
     * Finds all the views that the handler and the click methods use later. The select-all button
     * stays hidden until the handler knows whether any items exist.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_music_list);

        // 获得对象
        listView = (ListView) findViewById(R.id.music_list_view);
        // Sets the list's cache hint to the same color as the page background.
        listView.setCacheColorHint(getResources().getColor(R.color.pack_background));
        listView.setAlwaysDrawnWithCacheEnabled(true);
        topBar = (TopBar) findViewById(R.id.music_list_top_bar);
        topBar.setTitleTextId(R.string.music_list_topbar, R.color.black);
        // 设置返回按钮
        topBar.setLeftButton(
                true, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                }, R.drawable.bg_btn_back);
        // 设置取消按钮
        topBar.setRightButton(false, null);
        topBar.setBackgroundColor(getResources().getColor(R.color.pack_background));
        // 设置全选按钮
        topBar.setAllCheckButton(false, null, 0);
        // 打包大小视图对象
        summaryText = (TextView) findViewById(R.id.music_list_packtime);
        // 设置为不可见
        summaryText.setVisibility(View.INVISIBLE);
        // 下一步按钮对象
        confirmButton = (BigButton) findViewById(R.id.music_list_btn);
        // 取消按钮
        confirmButton.setWhiteButton(getString(R.string.goback));
        // 设置确定listener
        confirmButton.setOnClickListener(pickListener);
    }

    /**
     * 刷新确定按钮
     */
    private void updateConfirmButton() {
        // A white "go back" button when nothing is selected, a blue confirm button otherwise. Both
        // run the same pickListener.
        if (confirmButton != null) {
            // 如果没有选择，改成取消按钮
            if (selectedMedia.size() == 0) {
                confirmButton.setWhiteButton(getString(R.string.goback));
            } else {
                // 如果有选择，改成确定按钮
                confirmButton.setBlueButton(getString(R.string.media_list_confirm));
            }
        }
    }

    /**
     * 配置数据
     * @param photoPaths 数据源的路径列表
     * @return 数据源的项列表
     */
    private final List<SingleItem> buildMusicItems(List<String> photoPaths) {
        // Turns raw paths into unselected rows. It never returns null, so an empty or null input
        // gives an empty list.
        List<SingleItem> items = new ArrayList<SingleItem>();
        if (photoPaths == null) {
            return items;
        }
        for (String path : photoPaths) {
            SingleItem entry;
            // Skips null or empty paths, and below it skips paths that are missing, are
            // directories or are zero bytes long. The result can therefore be shorter than the
            // input.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() > 0) {
                entry = new SingleItem();
                entry.fileName = path;
                // 设置资源名
                if (file.getAbsolutePath().toLowerCase()
                        .startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqmusic/song/")) {
                    // Sets the source label when the lower-cased absolute path starts with one of
                    // six known folders under the external storage directory. For any other path
                    // fileFrom is left unset.
                    entry.fileFrom = this.getString(R.string.qq_music);
                } else if (file.getAbsolutePath().toLowerCase()
                        .startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kugou/download/")) {
                    entry.fileFrom = this.getString(R.string.kugou_music);
                } else if (file.getAbsolutePath().toLowerCase()
                        .startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ttpod/song/")) {
                    entry.fileFrom = this.getString(R.string.ttpod_music);
                } else if (file.getAbsolutePath().toLowerCase()
                        .startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kuwomusic/music/")) {
                    entry.fileFrom = this.getString(R.string.kuwo_music);
                } else if (file.getAbsolutePath().toLowerCase()
                        .startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu_music/download/")) {
                    entry.fileFrom = this.getString(R.string.baidu_music);
                } else if (file.getAbsolutePath().toLowerCase()
                        .startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/duomi/down/")) {
                    entry.fileFrom = this.getString(R.string.duomi_music);
                }

                entry.isSelected = false;
                // photoSize holds the byte length. The selection groups copy it into size, and
                // buildSummary adds those sizes up.
                entry.photoSize = file.length();
                items.add(entry);
            }
        }
        return items;
    }

    /**
     * 获取Intent传递参数
     */
    private void initData2() {
        // Both extras are optional. Without the path list, loadData falls back to scanning.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            Serializable checkData = extras.getSerializable("INTENT_SELECT_MEDIA_LIST");
            if (checkData != null) {
                // Copies the passed selection into a new ArrayList, so edits here change only that
                // copy.
                selectedMedia = new ArrayList<SelectGroupResult>((List<SelectGroupResult>) checkData);
                Logger.d("MusicListActivity", "initData() checkDataList size = " + selectedMedia.size());
            }

            Serializable checkData2 = extras.getSerializable("INTENT_EXTRA_NEW_MEDIA_LIST");
            if (checkData2 != null) {
                // A non-null list here, even an empty one, makes loadData skip the MediaStore
                // scan.
                scannedPaths = (List<String>) checkData2;
                Logger.d("MusicListActivity", "initData() checkDataList size = " + scannedPaths.size());
            }
        }
        // Ensures selectedMedia is never null, because the click, summary and button code call
        // methods on it without a check.
        if (selectedMedia == null) {
            selectedMedia = new ArrayList<SelectGroupResult>();
        }
    }

    @Override
    protected void loadData() {
        // Paths supplied by the intent are built on the main thread and posted at once, with no
        // waiting dialog.
        if (scannedPaths != null) {
            Message msg = handler.obtainMessage();
            msg.obj = buildMusicItems(scannedPaths);
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            // The dialog cannot be cancelled. It stays up until the handler's first what=1 message
            // dismisses it.
            showWaitingDialog(this.getString(R.string.please_wait));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanMedia();
                }
            }).start();
        }
    }

    /**
     * Toggles one row. It removes or adds the song's group in selectedMedia, and isAllSelected
     * then updates the row's isSelected flag and the select-all flag.
     */
    @Override
    public void onClick(int viewPosition, View view, Object object) {
        SingleItem entry = musicItems.get(viewPosition);
        if (entry.isSelected) {
            SelectGroupResult mFolder = findSelectedMedia(musicItems.get(viewPosition).fileName, selectedMedia);
            // When no group matches, findSelectedMedia returns null, and ArrayList.remove(null)
            // then leaves the list unchanged.
            selectedMedia.remove(mFolder);

            allSelected = isAllSelected(musicItems, selectedMedia);
            if (allSelected) {
                topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                topBar.setAllCheckImage(R.color.common_gray);
            }
        } else {
            // Builds the same single-file group that the select-all branch builds, so both ways of
            // selecting give identical entries.
            SelectGroupResult mediaFolder = new SelectGroupResult();
            mediaFolder.num = 1;
            mediaFolder.size = entry.photoSize;
            mediaFolder.rootURI = entry.fileName;
            List<SelectSingleResult> selectedFileList = new ArrayList<SelectSingleResult>();
            SelectSingleResult selectedFile = new SelectSingleResult();
            selectedFile.fileName = entry.fileName;
            selectedFile.displayName = FileUtil.getFileNameByPath(entry.fileName);
            selectedFileList.add(selectedFile);
            mediaFolder.fileNames = selectedFileList;

            selectedMedia.add(mediaFolder);

            allSelected = isAllSelected(musicItems, selectedMedia);
            if (allSelected) {
                topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                topBar.setAllCheckImage(R.color.common_gray);
            }
        }
        // Runs after the selection has changed, so the button style, the summary and the checked
        // rows all match the new list.
        updateConfirmButton();
        setButtonStats();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, starts OldPickActivity with the current selection and the music type, then
        // finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 向上一步传递数据
            Intent intent = new Intent();
            intent.setClass(MusicListActivity.this, OldPickActivity.class);
            Bundle bundle = new Bundle();
            // Passes the live list, so the next screen receives the edits made here, including the
            // ones from select-all.
            bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", selectedMedia);
            bundle.putSerializable("INTENT_EXTRA_MEDIA_TYPE", UTransferDataType.TRANSFER_MUSIC);
            boolean isScanning = scanning;
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does the same toggle as onClick, for clicks on a row's button rather than the row itself.
     */
    @Override
    public void onClickButton(int viewPosition, View view, Object object) {
        SingleItem entry = musicItems.get(viewPosition);
        if (entry.isSelected) {
            SelectGroupResult mFolder = findSelectedMedia(musicItems.get(viewPosition).fileName, selectedMedia);
            selectedMedia.remove(mFolder);

            // Recomputing here rewrites every row's isSelected, so the removed song appears
            // unchecked after notifyDataSetChanged.
            allSelected = isAllSelected(musicItems, selectedMedia);
            if (allSelected) {
                topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                topBar.setAllCheckImage(R.color.common_gray);
            }

        } else {
            SelectGroupResult mediaFolder = new SelectGroupResult();
            mediaFolder.num = 1;
            mediaFolder.size = entry.photoSize;
            mediaFolder.rootURI = entry.fileName;
            List<SelectSingleResult> selectedFileList = new ArrayList<SelectSingleResult>();
            SelectSingleResult selectedFile = new SelectSingleResult();
            selectedFile.fileName = entry.fileName;
            selectedFile.displayName = FileUtil.getFileNameByPath(entry.fileName);
            selectedFileList.add(selectedFile);
            mediaFolder.fileNames = selectedFileList;

            selectedMedia.add(mediaFolder);

            allSelected = isAllSelected(musicItems, selectedMedia);
            if (allSelected) {
                topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                topBar.setAllCheckImage(R.color.common_gray);
            }
        }
        // Runs the same refresh sequence as onClick.
        updateConfirmButton();
        setButtonStats();
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置底部统计
     */
    public void setButtonStats() {
        // Shows the summary built from selectedMedia. It needs initView to have set summaryText
        // first.
        SpannableString builder = buildSummary(selectedMedia);
        summaryText.setText(builder);
    }

    /**
     * 生成底部统计文字
     * @param selected 选择的数据列表
     * @return 带颜色的统计文字
     */
    private SpannableString buildSummary(List<SelectGroupResult> selected) {
        // count adds up each group's num and size adds up each group's byte size. Each group made
        // on this screen has num 1, so count equals the number of selected songs.
        int count = 0;
        long size = 0;
        if (selected != null) {
            for (SelectGroupResult folder : selected) {
                count += folder.num;
                size += folder.size;
            }
        }
        SpannableString ss;
        // When count is 0, including for a null or empty list, the plain "nothing selected" text
        // is shown instead.
        if (count != 0) {
            String counts = String.valueOf(count);
            String sizeStr = TimeAndSizeUtil.convertMediaByteSizeToString(size);

            ss = new SpannableString(this.getString(R.string.music_list_button_word, counts, sizeStr));

            // Colors the first character of the formatted text.
            ss.setSpan(
                    new ForegroundColorSpan(this.getResources().getColor(R.color.common_text)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colors the count digits, which are assumed to start at index 2. With count "12" this
            // span covers [2,4).
            ss.setSpan(
                    new ForegroundColorSpan(this.getResources().getColor(R.color.common_light_blue)), 2,
                    counts.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colors three characters placed one character after the count. With count "12" this
            // span covers [5,8).
            ss.setSpan(
                    new ForegroundColorSpan(this.getResources().getColor(R.color.common_text)),
                    counts.length() + 2 + 1, counts.length() + 2 + 1 + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colors from one character after that span to the end, where the size string is
            // expected. With count "12" this starts at index 9.
            ss.setSpan(
                    new ForegroundColorSpan(this.getResources().getColor(R.color.common_light_blue)),
                    counts.length() + 2 + 1 + 3 + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // Colors the whole empty-state text in the normal text color.
            ss = new SpannableString(this.getString(R.string.music_list_null_word));

            ss.setSpan(
                    new ForegroundColorSpan(this.getResources().getColor(R.color.common_text)), 0, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return ss;
    }

    /**
     * 选择传入要显示的文字，显示等待窗口
     * 
     * @param string 要显示的信息
     */
    private void showWaitingDialog(String string) {
        Logger.i("MusicListActivity", "createWaitingDialog()");
        // Returns early while a dialog is already showing, so repeated calls do not stack dialogs.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            Logger.e("MusicListActivity", "createWaitingDialog() dialog is showing return");
            return;
        }
        // Touching outside the dialog and pressing back are both disabled, so only
        // dismissWaitingDialog closes it.
        waitingDialog = DialogUtil.showLoadingDialog(this, string, true, false, null);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);
    }

    /**
     * 取消等待窗口
     */
    private void dismissWaitingDialog() {
        // Does nothing while the activity is finishing or when no dialog is currently showing.
        if (!this.isFinishing() && waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * 找到勾选过的媒体
     * @param path 路径
     * @param selected 勾选列表
     * @return 找到的勾选歌曲
     */
    private SelectGroupResult findSelectedMedia(String path, List<SelectGroupResult> selected) {
        // Returns null for a null list or a blank path. Otherwise it walks selectedMedia and
        // returns the first group whose rootURI equals the path.
        if (selectedMedia == null) {
            return null;
        }
        if ((path == null) || (path.trim().equals(""))) {
            return null;
        }
        for (SelectGroupResult media : selectedMedia) {
            if (media.rootURI.equals(path)) {
                return media;
            }
        }
        return null;
    }

    /**
     * Set in initView. updateConfirmButton checks it for null before restyling.
     */
    private BigButton confirmButton;
    /**
     * Sends the current selection and the music type to OldPickActivity. Unlike the back key, it
     * does not finish this screen.
     */
    private final View.OnClickListener pickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MusicListActivity.this, OldPickActivity.class);
            Bundle bundle = new Bundle();
            boolean isScanning = scanning;
            bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", selectedMedia);
            bundle.putSerializable("INTENT_EXTRA_MEDIA_TYPE", UTransferDataType.TRANSFER_MUSIC);
            intent.putExtras(bundle);

            // Any error thrown by startActivity is caught and printed, so a failed launch does not
            // crash this screen.
            try {
                startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
}
