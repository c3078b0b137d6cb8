/*
 * Shows the device's photos as one row per folder. The user can select whole folders or keep the
 * single-file selections made on the per-folder page, and the selection is then returned to the
 * calling page. Photo paths come either from an intent extra or from a MediaStore query run on a
 * worker thread. groupByAlbum turns them into AlbumItem rows and posts them to the main-thread
 * handler, which installs the adapter, refreshes the all-check button and summary, and closes the
 * waiting dialog. selectedItems is the shared selection state: the row callbacks, the all-check
 * listener and onNewIntent edit or reload it, and isAllSelected copies it onto each album's flags.
 * The handler uses views that initView sets, so initView must run before the first message
 * arrives.
 */
package com.tencent.transfer.ui;

import com.tencent.transfer.ui.adapter.FourImageAdapter;
import com.tencent.transfer.ui.adapter.IListViewAdapterObsv;

import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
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
import com.tencent.transfer.services.dataprovider.media.dataProcess.PictureProvider;
import com.tencent.transfer.services.dataprovider.media.dao.FileUtil;
import com.tencent.transfer.tool.ScanFile;
import com.tencent.transfer.ui.component.AlbumItem;
import com.tencent.transfer.ui.component.BigButton;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.SelectSingleResult;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists photo folders as albums. A selected whole album is stored in selectedItems as a
 * SelectGroupResult whose path is the album folder. A single selected file is stored as an entry whose
 * parent path is the album.
 */
public class MediaListActivity extends TBaseActivity
        implements IListViewAdapterObsv
{

    @SuppressWarnings("rawtypes")
    private FourImageAdapter adapter;
    /**
     * This handler is created on the main thread with the activity, so messages posted from the
     * scan thread are handled on the UI thread; what 1 carries the List<AlbumItem> built by
     * groupByAlbum.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                albums = (List) msg.obj;

                // This also rewrites every album's selection flags from selectedItems, so a
                // selection passed in through the intent shows on the new rows.
                allChecked = MediaListActivity.isAllSelected(albums, selectedItems);

                // The summary stays hidden from initView until at least one album exists.
                if (albums.size() > 0) {
                    summaryText.setVisibility(View.VISIBLE);
                }

                // With no albums the all-check button is hidden and the empty layout shown. The
                // button is drawn blue only when the scan has finished and every album is wholly
                // selected; otherwise it is drawn gray.
                if (albums.size() <= 0)
                {
                    topBar.setAllCheckButton(false, null, 0);
                    findViewById(R.id.layout_source_zero).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_source_zero).setBackgroundColor(getResources().getColor(
                            R.color.pack_background));
                }
                else if ((!scanning) && (allChecked))
                {
                    topBar.setAllCheckButton(true, allCheckListener, R.color.select_light_blue);
                    findViewById(R.id.layout_source_zero).setVisibility(View.GONE);
                } else {
                    topBar.setAllCheckButton(true, allCheckListener, R.color.common_gray);
                    findViewById(R.id.layout_source_zero).setVisibility(View.GONE);
                }

                // A new adapter is built for every message, so the rows always reflect the latest
                // albums list.
                adapter = new FourImageAdapter(MediaListActivity.this,MediaListActivity.this,  albums);
                mediaList.setAdapter(adapter);
                mediaList.setOnScrollListener(scrollListener);

                mediaList.setDivider(null);
                setButtonStats();

                // Closes the dialog that initView opened.
                dismissWaitingDialog();
            }
        }
    };
    private TopBar topBar = null;
    private BigButton confirmButton = null;
    private TextView summaryText = null;
    /**
     * This is the current selection and is never null after loadIntentExtras. It is passed whole
     * to the album page and the return page as a serializable extra.
     */
    private List<SelectGroupResult> selectedItems;
    /**
     * Holds the rows shown in the list; it is null until the first handler message and is replaced
     * by each one.
     */
    private List<AlbumItem> albums;
    private ProgressDialog waitingDialog = null;
    private ListView mediaList;
    private boolean allChecked = false;
    private final int mode = 1;
    /**
     * Written by the scan thread and read by the handler on the main thread, hence volatile.
     */
    private volatile boolean scanning = false;
    /**
     * Toggles between selecting nothing and selecting every album whole. Either way selectedItems
     * is cleared first, so single-file entries made on the album page are dropped.
     */
    View.OnClickListener allCheckListener = new View.OnClickListener() {
        public void onClick(View paramAnonymousView) {
            if (allChecked) {
                topBar.setAllCheckImage(R.color.common_gray);
                allChecked = false;
                selectedItems.clear();
                for (AlbumItem localMedia : albums) {
                    localMedia.selectNum = 0;
                    localMedia.isSelected = false;
                    localMedia.isAllSelected = false;
                }
                adapter.notifyDataSetChanged();
                setButtonStats();
            } else {
                topBar.setAllCheckImage(R.color.select_light_blue);
                allChecked = true;
                selectedItems.clear();
                for (AlbumItem localMedia : albums) {
                    localMedia.isSelected = true;
                    localMedia.isAllSelected = true;
                    // Each album becomes one group entry whose rootURI is the folder path and
                    // whose file list holds every photo path, which is the form isAllSelected
                    // treats as a whole-album match.
                    localMedia.selectNum = localMedia.photoNum;
                    SelectGroupResult localMediaFolder = new SelectGroupResult();
                    localMediaFolder.num = localMedia.photoNum;
                    localMediaFolder.size = localMedia.photoSize;
                    localMediaFolder.rootURI = localMedia.albumPath;
                    List<SelectSingleResult> localList = new ArrayList<SelectSingleResult>();
                    for (String pic : (List<String>) localMedia.getItems()) {
                        SelectSingleResult selectedFile = new SelectSingleResult();
                        selectedFile.fileName = pic;
                        selectedFile.displayName = FileUtil.getFileNameByPath(pic);
                        localList.add(selectedFile);
                    }
                    localMediaFolder.fileNames = localList;
                    selectedItems.add(localMediaFolder);
                }

                adapter.notifyDataSetChanged();
                setButtonStats();
            }
            updateConfirmButton();
        }
    };
    /**
     * Raw photo paths waiting to be grouped, filled from an intent extra, by scanPhotos or by
     * scanObserver.
     */
    private List<String> pendingPaths = null;
    ScanFile.ScanObserver scanObserver = new ScanFile.ScanObserver() {
        public void onFilesFound(Message msg) {
            // 10 equals ScanFile.GET_PHOTO_NUM, so results are accepted only when the ScanFile was
            // built with that id.
            if ((msg.what == 10))
            {
                LogUtil.d("MediaListActivity", "PHOTO scanFileObsv finish ");
                // Paths are appended without clearing, so each batch is grouped together with all
                // earlier batches.
                if (pendingPaths == null)
                    pendingPaths = new ArrayList<String>();
                if (msg.obj != null)
                {
                    String[] photos = (String[]) msg.obj;
                    int size = photos.length;
                    for (int i = 0; i < size; i++)
                    {
                        String path = photos[i];
                        File file = new File(path);
                        // Keeps only existing regular files of at least 30720 bytes (30 KB).
                        if ((!file.exists()) || (!file.isFile()) || (file.length() < 30720)) {
                            continue;
                        }
                        // Paths under one fixed folder of external storage are skipped; both sides
                        // are lower-cased so the match ignores case.
                        if (file.getAbsolutePath().toLowerCase()
                                .startsWith((Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/tencent/MicroMsg").toLowerCase()))
                            continue;
                        pendingPaths.add(path);
                    }
                    List<AlbumItem> result = groupByAlbum(pendingPaths);

                    Message obtain = handler.obtainMessage();
                    obtain.obj = result;
                    obtain.what = 1;
                    handler.sendMessage(obtain);
                }
            }
        }

        // Always false, so a scan using this observer is never stopped from here.
        public boolean isCancelled() {
            return false;
        }
    };
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        public void onScroll(AbsListView paramAnonymousAbsListView,
                             int paramAnonymousInt1, int paramAnonymousInt2,
                             int paramAnonymousInt3)
        {
        }

        public void onScrollStateChanged(AbsListView paramAnonymousAbsListView,
                                         int paramAnonymousInt)
        {
            // Images load only while the list is at rest and stop loading during touch scrolling
            // or flinging.
            switch (paramAnonymousInt)
            {
                case SCROLL_STATE_IDLE:
                    adapter.loadImage();
                    break;
                case SCROLL_STATE_FLING:
                case SCROLL_STATE_TOUCH_SCROLL:
                    adapter.stopLoadImage();
                    break;
            }

        }
    };
    private final View.OnClickListener confirmListener = new View.OnClickListener()
    {
        public void onClick(View paramAnonymousView)
        {
            // Goes to the calling page when there is one, otherwise to the old phone's picking
            // page.
            Intent intent = new Intent();
            intent.setComponent(returnPage());

            Bundle data = new Bundle();
            boolean bool = scanning;
            data.putSerializable("INTENT_EXTRA_MEDIA_TYPE", UTransferDataType.TRANSFER_PHOTO);
            // The list itself goes into the bundle as a Serializable; selectedItems is always an
            // ArrayList, which makes the cast hold.
            data.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) selectedItems);
            intent.putExtras(data);
            startActivity(intent);
        }
    };

    @Override
    protected void initData() {
        loadIntentExtras();
    }

    /** The picking page that opened this list for its result (the pack page), else the old phone's. */
    private ComponentName returnPage() {
        // getCallingActivity is non-null only when this activity was started for a result.
        ComponentName caller = getCallingActivity();
        return caller != null ? caller : new ComponentName(this, OldPickActivity.class);
    }

    public void setButtonStats() {
        // Refreshes only the summary line from the selection totals; the confirm button is handled
        // by updateConfirmButton.
        SpannableString packText = buildSummaryText(selectedItems);
        summaryText.setText(packText);
    }

    private SpannableString buildSummaryText(List<SelectGroupResult> folders)
    {
        // Adds up num and size over every entry, whole-album groups and single-file entries alike.
        long size = 0;
        int photoCount = 0;
        if (folders != null) {
            for (SelectGroupResult folder : folders) {
                photoCount += folder.num;
                size += folder.size;
            }
        }

        String countStr;
        String sizeStr;
        SpannableString str;
        if (photoCount != 0) {
            countStr = String.valueOf(photoCount);
            sizeStr = TimeAndSizeUtil.convertMediaByteSizeToString(size);
            str = new SpannableString(getString(R.string.picture_list_button_word, countStr, sizeStr));
            // These offsets assume the formatted text has the count starting at index 2, then one
            // character, a three-character segment, one more character, and the size to the end.
            // For 12 photos the blue count covers indices 2 and 3, the plain segment 5 to 7, and
            // the blue size runs from 9 onwards. The string must be at least that long for setSpan
            // to accept the ranges.
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)), 2, 2 + countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)),
                    2 + countStr.length() + 1,
                    2 + countStr.length() + 1 + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)),
                    2 + countStr.length() + 1 + 3 + 1,
                    str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // With nothing selected, the whole placeholder is drawn in the plain text colour.
            str = new SpannableString(getString(R.string.picture_list_null_word));
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return str;
    }

    protected void onNewIntent(Intent paramIntent)
    {
        super.onNewIntent(paramIntent);
        // setIntent comes first so loadIntentExtras reads the new extras rather than those that
        // started the activity.
        setIntent(paramIntent);
        loadIntentExtras();
        // Re-applies the possibly changed selection to the current rows; isAllSelected returns
        // false if albums is still null.
        allChecked = isAllSelected(albums, selectedItems);
        if (allChecked)
            topBar.setAllCheckImage(R.color.select_light_blue);
        else
            topBar.setAllCheckImage(R.color.common_gray);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        setButtonStats();
    }

    @SuppressWarnings("unchecked")
    private void loadIntentExtras()
    {
        Intent localIntent = getIntent();
        Bundle localBundle = localIntent.getExtras();
        if (localBundle != null)
        {
            Serializable localSerializable2 = localBundle.getSerializable("INTENT_SELECT_MEDIA_LIST");
            if (localSerializable2 != null)
                selectedItems = new ArrayList<SelectGroupResult>((List<SelectGroupResult>) localSerializable2);
            Serializable localSerializable1 = localBundle.getSerializable("INTENT_EXTRA_NEW_MEDIA_LIST");
            // A path list in the extras makes loadData group these paths instead of querying
            // MediaStore.
            if (localSerializable1 != null)
                pendingPaths = (List<String>) localSerializable1;
            boolean bool1 = localBundle.getBoolean("INTENT_EXTRA_SUB_MEDIA_CHANGE");
            // updateConfirmButton returns early until initView creates the button, so on the first
            // call this has no effect.
            if (bool1)
                updateConfirmButton();
        }
        // Gives a non-null list when there are no extras or no selection; on a new intent without
        // a selection the existing list is kept.
        if (selectedItems == null)
            selectedItems = new ArrayList<SelectGroupResult>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_media_list);
        mediaList = ((ListView) findViewById(R.id.media_list_view));
        mediaList.setAlwaysDrawnWithCacheEnabled(true);
        topBar = ((TopBar) findViewById(R.id.picture_list_top_bar));
        topBar.setTitleTextId(R.string.picture_list_topbar, R.color.black);
        topBar.setLeftButton(true, new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                finish();
            }
        }
                , R.drawable.bg_btn_back);
        topBar.setRightButton(false, null);
        topBar.setAllCheckButton(false, null, 0);
        summaryText = ((TextView)findViewById(R.id.picture_list_packtime));
        // Stays hidden until the handler receives at least one album.
        summaryText.setVisibility(View.INVISIBLE);

        confirmButton = ((BigButton) findViewById(R.id.four_picture_btn));
        confirmButton.setWhiteButton(getString(R.string.goback));
        // Turns the button blue straight away if the intent already carried a selection.
        updateConfirmButton();

        confirmButton.setOnClickListener(confirmListener);

        // Stays up until the first handler message dismisses it.
        showWaitingDialog(getString(R.string.please_wait));
    }

    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        // Back sends the current selection to the return page the same way the confirm button does
        // and then finishes; the key event still reaches the superclass.
        if (paramInt == KeyEvent.KEYCODE_BACK)
        {
            Intent localIntent = new Intent();
            localIntent.setComponent(returnPage());

            Bundle localBundle = new Bundle();
            localBundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) selectedItems);
            localBundle.putSerializable("INTENT_EXTRA_MEDIA_TYPE", UTransferDataType.TRANSFER_PHOTO);
            localIntent.putExtras(localBundle);
            startActivity(localIntent);
            finish();
        }

        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    protected void loadData() {
        // Paths supplied by the intent are grouped on the calling thread. Otherwise the MediaStore
        // query runs on a new thread and posts its own result.
        if (pendingPaths != null) {
            List<AlbumItem> result = groupByAlbum(pendingPaths);
            Message obtain = handler.obtainMessage();
            obtain.obj = result;
            obtain.what = 1;
            handler.sendMessage(obtain);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanPhotos();
                }
            }).start();
        }
    }

    private void updateConfirmButton()
    {
        // Can be reached from loadIntentExtras before initView creates the button.
        if (confirmButton == null) {
            return;
        }

        if (selectedItems.size() != 0) {
            confirmButton.setBlueButton(getString(R.string.media_list_confirm));
        } else {
            confirmButton.setWhiteButton(getString(R.string.goback));
        }
    }

    /**
     * Resets and recomputes each album's isSelected, isAllSelected and selectNum from the
     * selection. It returns true only when every album has a group entry whose rootURI equals its
     * folder path. Example: albums A and B with selection [A, B/1.jpg, B/2.jpg] leave A wholly
     * selected and B with selectNum 2, and the method returns false. A null album list gives
     * false, while an empty one gives true because no album fails.
     */
    private static boolean isAllSelected(List<AlbumItem> allItems, List<SelectGroupResult> selectedItems)
    {
        if (allItems == null)
            return false;

        boolean allSelected = true;
        for (AlbumItem item : allItems) {
            item.isSelected = false;
            item.isAllSelected = false;
            item.selectNum = 0;
            if ((selectedItems != null) && (selectedItems.size() > 0)) {
                boolean matched = false;
                for (SelectGroupResult selectedItem : selectedItems) {
                    if (selectedItem.rootURI.equals(item.albumPath)) {
                        // On a whole-album match, the entry's count replaces any single-file count
                        // gathered so far, and the search for this album stops.
                        item.selectNum = selectedItem.num;
                        item.isSelected = true;
                        item.isAllSelected = true;
                        matched = true;
                        break;
                    }

                    // The isDirectory test keeps a subfolder's group entry from being counted as
                    // one file of its parent album.
                    if (FileUtil.getParentPath(selectedItem.rootURI).equals(item.albumPath)
                            && !new File(selectedItem.rootURI).isDirectory())
                    {
                        item.selectNum += 1;
                        item.isSelected = true;
                        item.isAllSelected = false;
                        allSelected = false;
                    }
                }

                if (!matched)
                    allSelected = false;
            } else {
                allSelected = false;
            }
        }

        return allSelected;
    }

    /**
     * Returns every selection entry belonging to albumPath, using the same two tests as
     * isAllSelected. It returns null when the selection is null or the path is null or blank, and
     * an empty list when nothing matches.
     */
    private static List<SelectGroupResult> filterByAlbum(String albumPath, List<SelectGroupResult> selectedItems)
    {
        if (selectedItems == null)
            return null;
        if ((albumPath == null) || (albumPath.trim().equals("")))
            return null;

        List<SelectGroupResult> result = new ArrayList<SelectGroupResult>();
        for (SelectGroupResult item : selectedItems) {
            if ((item.rootURI.equals(albumPath)) || (FileUtil.getParentPath(item.rootURI).equals(albumPath)
                    && !new File(item.rootURI).isDirectory()))
            {
                result.add(item);
            }
        }
        return result;
    }

    private void scanPhotos() {
        scanning = true;

        if (pendingPaths == null)
            pendingPaths = new ArrayList<String>();
        // Cleared so a rescan replaces any paths from the intent or from an earlier scan.
        pendingPaths.clear();
        String[] projection = new String[] {"_data", "_id"};

        ContentResolver cr = getContentResolver();
        // Returns only images whose MediaStore size is above 5120 bytes; each file path is read
        // from the _data column.
        Cursor photoCursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.MediaColumns.SIZE + ">?",
                new String[] { "5120" }, null);

        if (photoCursor != null)
        {
            if (photoCursor.moveToFirst())
            {
                do
                {
                    int indexData = photoCursor.getColumnIndexOrThrow("_data");
                    String path = photoCursor.getString(indexData);
                    pendingPaths.add(path);
                }
                while (photoCursor.moveToNext());
            }
            // When the query returns null, nothing is added and the handler receives an empty
            // album list.
            photoCursor.close();
            photoCursor = null;
        }

        scanning = false;

        // Posted from this worker thread; the handler does the UI work on the main thread.
        Message obtain = handler.obtainMessage();
        obtain.obj = groupByAlbum(pendingPaths);
        obtain.what = 1;
        handler.sendMessage(obtain);
    }

    /**
     * Groups existing, non-empty regular files by their parent folder, counting each path once per
     * album and summing file sizes. For example, a/1.jpg at 100 bytes, a/2.jpg at 200 bytes and
     * a/1.jpg again give one album a with photoNum 2 and photoSize 300. Every path is checked on
     * disk, and the method runs on the scan thread or, from loadData, on the caller's thread.
     */
    private List<AlbumItem> groupByAlbum(List<String> paths)
    {
        Map<String, AlbumItem> albumMap = new HashMap<String, AlbumItem>();
        AlbumItem album;
        for (int i = 0; i < paths.size(); ++i) {
            String path = paths.get(i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            File file = new File(path);
            if ((!file.exists()) || (!file.isFile())) {
                continue;
            }

            if (file.length() > 0L)
            {
                String albumPath = FileUtil.getParentPath(path);
                if (albumMap.containsKey(albumPath)) {
                    album = albumMap.get(albumPath);
                } else {
                    album = new AlbumItem();
                    album.albumPath = albumPath;
                    album.photoAlbumName = FileUtil.getFileNameByPath(albumPath);
                    albumMap.put(albumPath, album);
                }

                // The contains check stops a repeated path from being counted or sized twice.
                if (!album.getItems().contains(path)) {
                    album.addItems(path);
                    album.photoNum += 1;
                    album.photoSize = (album.photoSize + file.length());
                }
            }
        }

        List<AlbumItem> result = new ArrayList<AlbumItem>();
        //若有拍摄相册,将其放在首位
        boolean hasFirst = false;
        // HashMap order is arbitrary, so placement is by index. The camera folder goes to index 0,
        // and the screenshot folder goes to index 1 if the camera folder is already placed, else
        // to 0, where a later camera insert pushes it to 1. Either way the camera folder comes
        // first and screenshots second when both exist, and other folders follow in iteration
        // order.
        for (String item : albumMap.keySet()) {
            if (item.equals(PictureProvider.getPictureSavePath())) {
                albumMap.get(item).photoAlbumName = getString(R.string.picture_album);
                result.add(0, albumMap.get(item));
                hasFirst = true;
            } else if (item.equals(PictureProvider.getScreenShotSavePath())) {
                albumMap.get(item).photoAlbumName = getString(R.string.picture_screenshot);
                if (hasFirst)
                    result.add(1, albumMap.get(item));
                else
                    result.add(0, albumMap.get(item));
            } else {
                albumMap.get(item).photoAlbumName = FileUtil.getFileNameByPath(item);
                result.add(albumMap.get(item));
            }
        }

        return result;
    }

    /**
     * Opens the per-album page with that album and the current selection; a failure to start it is
     * logged and otherwise ignored.
     */
    public void onClick(int paramInt, View paramView, Object paramObject)
    {
        Intent localIntent = new Intent();
        localIntent.setClass(MediaListActivity.this, OneImageListActivity.class);
        Bundle localBundle = new Bundle();
        boolean bool = scanning;
        // paramInt indexes albums, so it must match the row position in the list given to the
        // adapter.
        localBundle.putSerializable("INTENT_EXTRA_MEDIA_LIST", albums.get(paramInt));
        localBundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) selectedItems);
        localIntent.putExtras(localBundle);
        try
        {
            startActivity(localIntent);
        }
        catch (Exception localException)
        {
            LogUtil.e("MediaListActivity", localException.toString());
        }
    }

    @Override
    public void onClickButton(int paramInt, View paramView, Object paramObject) {
        AlbumItem album = albums.get(paramInt);
        // Any selection in the album, whole or single files, makes a tap clear it rather than
        // complete it; an album with two single files selected is emptied, not selected whole.
        if (album.isSelected) {
            List<SelectGroupResult> removeList = filterByAlbum(albums.get(paramInt).albumPath, selectedItems);
            selectedItems.removeAll(removeList);
            allChecked = isAllSelected(albums, selectedItems);
            if (allChecked)
                topBar.setAllCheckImage(R.color.select_light_blue);
            else
                topBar.setAllCheckImage(R.color.common_gray);
        } else {
            // An unselected album is added whole, as one group entry holding all its photo paths.
            SelectGroupResult folder = new SelectGroupResult();

            folder.num = album.photoNum;
            folder.size = album.photoSize;
            folder.rootURI = album.albumPath;

            List<SelectSingleResult> mediaList = new ArrayList<SelectSingleResult>();
            for (String m : (List<String>) album.getItems()) {
                SelectSingleResult selectedMedia = new SelectSingleResult();
                selectedMedia.fileName = m;
                selectedMedia.displayName = FileUtil.getFileNameByPath(m);
                mediaList.add(selectedMedia);
            }
            folder.fileNames = mediaList;

            selectedItems.add(folder);

            allChecked = isAllSelected(albums, selectedItems);
            if (allChecked) {
                topBar.setAllCheckImage(R.color.select_light_blue);
            } else {
                topBar.setAllCheckImage(R.color.common_gray);
            }
        }
        updateConfirmButton();
        setButtonStats();

        // Redraws the rows from the album flags that isAllSelected just rewrote.
        adapter.notifyDataSetChanged();
    }

    private void showWaitingDialog(String message)
    {
        LogUtil.i("MediaListActivity", "createWaitingDialog()");
        // Does not open a second dialog while one is already showing.
        if ((waitingDialog != null) && (waitingDialog.isShowing())) {
            LogUtil.e("MediaListActivity", "createWaitingDialog() dialog is showing return");
            return;
        }

        waitingDialog = DialogUtil.showLoadingDialog(this, message, true, false, null);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);
    }

    private void dismissWaitingDialog() {
        // Skipped while the activity is finishing; any error thrown by dismiss is printed and not
        // rethrown.
        if ((isFinishing()) || (waitingDialog == null) || (waitingDialog.isShowing() != true))
            return;
        try
        {
            waitingDialog.dismiss();
        }
        catch (Throwable localThrowable)
        {
            localThrowable.printStackTrace();
        }
    }
}
