package com.tencent.transfer.ui;

import adapter.ItemActionListener;
import adapter.MediaAdapter;

import helper.TimeFormatter;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tencent.belnonor.R;
import com.tencent.transfer.tool.FileUtil;
import com.tencent.transfer.ui.component.AlbumItem;
import com.tencent.transfer.ui.component.BigButton;
import com.tencent.transfer.ui.component.MediaEntry;
import com.tencent.transfer.ui.component.MediaFolder;
import com.tencent.transfer.ui.component.SelectedFile;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个相册照片列表
 */
public class OneImageListActivity extends TBaseActivity implements ItemActionListener {

    /**
     * Stays an empty album when the intent carries no album extra.
     */
    private AlbumItem mediaBucket      = new AlbumItem();  // 相册信息
    private RecyclerView        recyclerView;              // 照片列表

    private MediaAdapter        adapter;
    private TopBar              topBar                     = null;

    private ArrayList<MediaEntry>     entries                    = new ArrayList<MediaEntry>();  // 所有照片列表
    private TextView            packTimeText;
    private BigButton           confirmButton;

    private List<String>        newMediaPaths              = new ArrayList<String>();

    /**
     * Selection shared with MediaListActivity. An album appears either as one folder whose path is
     * the album path and whose files list every photo, or as one-file folders whose path is the
     * photo path. Null when the intent carries no selection.
     */
    private ArrayList<MediaFolder>    selectedList;

    /**
     * Set on every toggle, even one later undone, and handed back with the selection.
     */
    private boolean             selectionChanged           = false;                           // 判断选中是否有变化

    /**
     * Each extra is optional; a missing one leaves the field at its default.
     */
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Object listObj = bundle.getSerializable("INTENT_EXTRA_MEDIA_LIST");
            if (listObj != null) {
                mediaBucket = (AlbumItem) listObj;
                Logger.i("OneImageListActivity", "initData() all size = " + mediaBucket.getPaths().size());
            }
            listObj = bundle.getSerializable("INTENT_SELECT_MEDIA_LIST");
            if (listObj != null) {
                selectedList = (ArrayList<MediaFolder>) listObj;
                Logger.i("OneImageListActivity", "initData() select size = " + selectedList.size());
            }
            listObj = bundle.getSerializable("INTENT_EXTRA_NEW_MEDIA_LIST");
            if (listObj != null) {
                newMediaPaths = (List<String>) listObj;
                Logger.i("OneImageListActivity", "initData() checkDataList size = " + newMediaPaths.size());
            }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_one_image_list);
        recyclerView = (RecyclerView) findViewById(R.id.one_media_list_view);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // With no item animator, the full-list refresh after each toggle redraws without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.pack_background));

        packTimeText = (TextView) findViewById(R.id.picture_one_packtime);
        confirmButton = (BigButton) findViewById(R.id.picture_one_btn);
        getResources().getDisplayMetrics();
        // A photo starts checked if the selection holds its own one-file entry or a whole-album
        // entry for its parent folder.
        entries = buildEntries(mediaBucket.getPaths(), selectedList);
        adapter = new MediaAdapter(this, entries, this);
        recyclerView.setAdapter(adapter);

        setButtonStats();
        confirmButton.setWhiteButton(getString(R.string.goback));
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OneImageListActivity.this, MediaListActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", selectedList);
                bundle.putBoolean("INTENT_EXTRA_SUB_MEDIA_CHANGE", selectionChanged);

                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        topBar = (TopBar) findViewById(R.id.picture_one_top_bar);
        topBar.setTitleTextId(R.string.picture_list_topbar, R.color.black);
        topBar.setBackgroundColor(getResources().getColor(R.color.pack_background));
        // This path only finishes, so unlike the confirm button and the back key it does not hand
        // the selection to MediaListActivity.
        topBar.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        }, R.drawable.bg_btn_back);

        topBar.setRightButton(false, null);
        // Every entry under the album path is dropped first. Clearing adds nothing back; selecting
        // adds a single whole-album folder.
        topBar.setAllCheckButton(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaBucket.allChecked) {
                    topBar.setAllCheckImage(R.color.common_gray);
                    mediaBucket.allChecked = false;

                    // Removes the whole-album entry and every one-file entry whose path starts
                    // with the album path.
                    List<MediaFolder> filterList = filterFolders(mediaBucket.path, selectedList);
                    selectedList.removeAll(filterList);

                    for (MediaEntry data : entries) {
                        data.checked = false;
                    }
                    adapter.notifyDataSetChanged();
                    setButtonStats();
                } else {
                    topBar.setAllCheckImage(R.color.select_light_blue);
                    mediaBucket.allChecked = true;

                    List<MediaFolder> filterList = filterFolders(mediaBucket.path, selectedList);
                    selectedList.removeAll(filterList);

                    MediaFolder folder = new MediaFolder();
                    folder.count = mediaBucket.count;
                    folder.size = mediaBucket.size;
                    folder.path = mediaBucket.path;

                    List<SelectedFile> files = new ArrayList<SelectedFile>();
                    for (String imagePath : mediaBucket.getPaths()) {
                        SelectedFile file = new SelectedFile();
                        file.path = imagePath;
                        file.fileName = FileUtil.getFileName(imagePath);
                        files.add(file);
                    }
                    folder.files = files;

                    selectedList.add(folder);

                    for (MediaEntry data : entries) {
                        data.checked = true;
                    }

                    adapter.notifyDataSetChanged();
                    setButtonStats();
                }

                selectionChanged = true;
            }
        }, R.color.common_gray);

        // The icon reflects the allChecked flag the album arrived with.
        if (mediaBucket.allChecked) {
            topBar.setAllCheckImage(R.color.select_light_blue);
        } else {
            topBar.setAllCheckImage(R.color.common_gray);
        }
    }

    @Override
    protected void initListener() {
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key hands the selection back the same way the confirm button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, MediaListActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", selectedList);
            bundle.putBoolean("INTENT_EXTRA_SUB_MEDIA_CHANGE", selectionChanged);

            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Null paths give an empty list. The size comes from File.length(), which is 0 for a missing
     * file.
     */
    private ArrayList<MediaEntry> buildEntries(ArrayList<String> paths, ArrayList<MediaFolder> selected) {
        ArrayList<MediaEntry> list = new ArrayList<MediaEntry>();
        if (paths == null) {
            return list;
        }

        for (String path : paths) {
            MediaEntry entry = new MediaEntry();
            File file = new File(path);
            entry.size = file.length();
            entry.path = path;
            entry.checked = false;

            if (selected != null) {
                for (MediaFolder folder : selected) {
                    // An equal path is a one-file entry; an equal parent dir means the whole album
                    // is selected.
                    if (folder.path.equals(path) || folder.path.equals(FileUtil.getParentDir(path))) {
                        entry.checked = true;
                        break;
                    }
                }
            }
            list.add(entry);
        }

        return list;
    }

    /**
     * Toggles one photo and keeps selectedList in one of the two album forms.
     */
    @Override
    public void onClick(int position, View view, Object object) {
        selectionChanged = true;
        MediaEntry data = entries.get(position);
        if (!data.checked) {
            data.checked = true;

            boolean allChecked = true;
            for (MediaEntry it : entries) {
                if (!it.checked) {
                    allChecked = false;
                    break;
                }
            }

            // Checking the last unchecked photo collapses the one-file entries into one
            // whole-album folder. For example, a and b checked singly plus c now gives one folder
            // with the album's count and size.
            if (allChecked) {
                topBar.setAllCheckImage(R.color.select_light_blue);

                List<MediaFolder> filterList = filterFolders(mediaBucket.path, selectedList);
                selectedList.removeAll(filterList);

                MediaFolder folder = new MediaFolder();
                folder.count = mediaBucket.count;
                folder.size = mediaBucket.size;
                folder.path = mediaBucket.path;
                mediaBucket.allChecked = true;

                List<SelectedFile> files = new ArrayList<SelectedFile>();
                for (String path : mediaBucket.getPaths()) {
                    SelectedFile file = new SelectedFile();
                    file.path = path;
                    file.fileName = FileUtil.getFileName(path);
                    files.add(file);
                }
                folder.files = files;

                selectedList.add(folder);
            } else {
                // Otherwise the photo gets its own entry, with count 1 and the size read when the
                // list was built.
                MediaFolder folder = new MediaFolder();
                folder.count = 1;
                folder.size = data.size;
                folder.path = data.path;

                List<SelectedFile> files = new ArrayList<SelectedFile>();
                SelectedFile file = new SelectedFile();
                file.path = data.path;
                file.fileName = FileUtil.getFileName(data.path);
                files.add(file);
                folder.files = files;

                selectedList.add(folder);
            }

        } else {
            data.checked = false;

            // Removes this photo's one-file entry, if there is one.
            List<MediaFolder> filterList = filterFolders(data.path, selectedList);
            selectedList.removeAll(filterList);

            // A whole-album entry is split up. For example, album a, b, c with b unchecked becomes
            // one-file entries for a and c.
            MediaFolder folder = findFolder(data.path, selectedList);
            if (folder != null) {
                selectedList.remove(folder);

                List<SelectedFile> files = folder.files;
                // Breaking right after remove stops the for-each from advancing over the changed
                // list, which would throw ConcurrentModificationException.
                for (SelectedFile file : files) {
                    if (file.path.equals(data.path)) {
                        files.remove(file);
                        break;
                    }
                }

                List<MediaFolder> folders = buildFolders(files);
                selectedList.addAll(folders);

                topBar.setAllCheckImage(R.color.common_gray);
                mediaBucket.allChecked = false;
            }
        }

        setButtonStats();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each size is reread from disk per file, not taken from the album totals.
     */
    private List<MediaFolder> buildFolders(List<SelectedFile> files) {
        List<MediaFolder> ret = new ArrayList<MediaFolder>();
        for (SelectedFile file : files) {
            File bigFile = new File(file.path);

            MediaFolder folder = new MediaFolder();
            folder.count = 1;
            folder.size = bigFile.length();
            folder.path = file.path;

            List<SelectedFile> subFiles = new ArrayList<SelectedFile>();
            SelectedFile subFile = new SelectedFile();
            subFile.path = file.path;
            subFile.fileName = FileUtil.getFileName(file.path);
            subFiles.add(subFile);
            folder.files = subFiles;

            ret.add(folder);
        }
        return ret;
    }

    /**
     * Matches only a whole-album entry, by the photo's parent dir. A null list or blank path gives
     * null.
     */
    private MediaFolder findFolder(String path, List<MediaFolder> lisFolder) {
        if (lisFolder == null) {
            return null;
        }

        if (path != null && !path.trim().equals("")) {
            for (MediaFolder folder : lisFolder) {
                if (folder.path.equals(FileUtil.getParentDir(path))) {
                    return folder;
                }
            }
        }

        return null;
    }

    /**
     * Prefix match, so the result holds the album entry and the one-file entries under the path. A
     * null list or blank path gives null, which buildButtonText treats as no selection.
     */
    private static List<MediaFolder> filterFolders(String path, List<MediaFolder> lisFolder) {
        if (lisFolder == null) {
            return null;
        }

        if (path != null && !path.trim().equals("")) {
            List<MediaFolder> results = new ArrayList<MediaFolder>();
            for (MediaFolder folder : lisFolder) {
                if (folder.path.startsWith(path)) {
                    results.add(folder);
                }
            }
            return results;
        }

        return null;
    }

    @Override
    public void onClickButton(int position, View view, Object object) {
    }

    /**
     * Text and button state count only the entries under this album, not those of other albums in
     * selectedList.
     */
    public void setButtonStats() {
        List<MediaFolder> folders = filterFolders(mediaBucket.path, selectedList);
        SpannableString content = buildButtonText(folders);
        packTimeText.setText(content);
    }

    /**
     * The button shows confirm once any entry under this album is selected, and go back otherwise.
     */
    private SpannableString buildButtonText(List<MediaFolder> selectedList) {
        int count = 0;
        long size = 0;
        if (selectedList != null) {
            for (MediaFolder folder : selectedList) {
                count += folder.count;
                size += folder.size;
            }
        }

        if (confirmButton != null) {
            if (selectedList == null || selectedList.size() == 0) {
                confirmButton.setWhiteButton(getString(R.string.goback));
            } else {
                confirmButton.setBlueButton(getString(R.string.media_list_confirm));
            }
        }

        SpannableString content = null;
        if (count != 0) {
            String countStr = String.valueOf(count);
            String sizeStr = TimeFormatter.formatSize(size);

            // The spans assume the formatted string has 6 characters before the count, one
            // separator, 3 characters, one separator, then the size to the end. With count "12"
            // that gives count 6..8, middle 9..12, size 13..end.
            content = new SpannableString(getString(R.string.picture_sub_list_button_word, countStr, sizeStr));

            int start1 = 0;
            int end1 = 6;
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), start1, end1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int start2 = end1;
            int end2 = end1 + countStr.length();
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)), start2, end2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int start3 = end2 + 1;
            int end3 = start3 + 3;
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), start3, end3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int start4 = end3 + 1;
            int end4 = content.length();
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)), start4, end4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            content = new SpannableString(getString(R.string.picture_list_null_word));
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), 0, content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return content;
    }
}
