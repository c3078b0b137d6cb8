/*
 * Shows the photos of one album in a four-column grid and lets the user select single photos or
 * the whole album, keeping a selection list that is handed back to MediaListActivity. initData
 * reads the album, the incoming selection and a list of new media paths from the intent, and
 * initView builds one entry per photo, marking it selected when a group in selectedList covers it.
 * Selection is stored either as one album-wide group or as one-file groups. Each photo tap or
 * all-check tap rewrites those groups, updates the entries' flags and then recounts this album's
 * groups for the summary text and button. The confirm button and the back key both start
 * MediaListActivity with the selection and a changed flag and finish; the top-bar back arrow only
 * finishes.
 */
package com.tencent.transfer.ui;

import com.tencent.transfer.ui.adapter.IListViewAdapterObsv;
import com.tencent.transfer.ui.adapter.MediaAdapter;

import com.tencent.transfer.ui.util.TimeAndSizeUtil;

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
import com.tencent.transfer.services.dataprovider.media.dao.FileUtil;
import com.tencent.transfer.ui.component.AlbumItem;
import com.tencent.transfer.ui.component.BigButton;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.SelectSingleResult;
import com.tencent.transfer.ui.component.SingleItem;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个相册照片列表
 */
public class OneImageListActivity extends TBaseActivity implements IListViewAdapterObsv {

    /**
     * Album being shown, replaced by the INTENT_EXTRA_MEDIA_LIST extra when present. Its
     * isAllSelected flag is flipped by the all-check button and by photo taps, and it picks the
     * top-bar check image.
     */
    private AlbumItem mediaBucket      = new AlbumItem();  // 相册信息
    private RecyclerView        recyclerView;              // 照片列表

    private MediaAdapter        adapter;
    private TopBar              topBar                     = null;

    /**
     * One entry per path in mediaBucket.getItems(), in the same order, so the adapter position
     * passed to onClick indexes both lists.
     */
    private ArrayList<SingleItem>     entries                    = new ArrayList<SingleItem>();  // 所有照片列表
    private TextView            packTimeText;
    private BigButton           confirmButton;

    private List<String>        newMediaPaths              = new ArrayList<String>();

    /**
     * Selection shared with MediaListActivity. An album appears either as one folder whose path is
     * the album path and whose files list every photo, or as one-file folders whose path is the
     * photo path. Empty when the intent carries no selection.
     */
    private ArrayList<SelectGroupResult>    selectedList = new ArrayList<SelectGroupResult>();

    /**
     * Set by any photo tap or all-check tap and sent back as INTENT_EXTRA_SUB_MEDIA_CHANGE. It is
     * never reset, so undoing a change still reports true.
     */
    private boolean             selectionChanged           = false;                           // 判断选中是否有变化

    @Override
    protected void initData() {
        // Each extra is optional; a missing one keeps the field's default. The casts are
        // unchecked, so an extra of another type throws ClassCastException here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Object listObj = bundle.getSerializable("INTENT_EXTRA_MEDIA_LIST");
            if (listObj != null) {
                mediaBucket = (AlbumItem) listObj;
                Logger.i("OneImageListActivity", "initData() all size = " + mediaBucket.getItems().size());
            }
            listObj = bundle.getSerializable("INTENT_SELECT_MEDIA_LIST");
            if (listObj != null) {
                selectedList = (ArrayList<SelectGroupResult>) listObj;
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
        // Four columns, scrolling vertically. With the item animator removed, notifyDataSetChanged
        // redraws the grid without change animations.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(null);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.pack_background));

        packTimeText = (TextView) findViewById(R.id.picture_one_packtime);
        confirmButton = (BigButton) findViewById(R.id.picture_one_btn);
        getResources().getDisplayMetrics();
        // Entries must exist before the adapter is built from them. The click handlers flip
        // isSelected on these same objects and then call notifyDataSetChanged.
        entries = buildEntries((ArrayList<String>) mediaBucket.getItems(), selectedList);
        adapter = new MediaAdapter(this, entries, this);
        recyclerView.setAdapter(adapter);

        // Starts as the white "go back" button; setButtonStats switches it to the blue confirm
        // button as soon as this album has any selected group.
        confirmButton.setWhiteButton(getString(R.string.goback));
        setButtonStats();
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the selection on by starting MediaListActivity with it, not by setting a
                // result, then closes this screen.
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
        // The back arrow finishes without starting MediaListActivity, so it does not hand on the
        // selection or the changed flag.
        topBar.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        }, R.drawable.bg_btn_back);

        topBar.setRightButton(false, null);
        topBar.setAllCheckButton(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing: removes the album-wide group and this album's one-file groups, leaving
                // groups of other albums in selectedList untouched.
                if (mediaBucket.isAllSelected) {
                    topBar.setAllCheckImage(R.color.common_gray);
                    mediaBucket.isAllSelected = false;

                    List<SelectGroupResult> filterList = filterFolders(mediaBucket.albumPath, selectedList);
                    selectedList.removeAll(filterList);

                    for (SingleItem data : entries) {
                        data.isSelected = false;
                    }
                    adapter.notifyDataSetChanged();
                    setButtonStats();
                } else {
                    topBar.setAllCheckImage(R.color.select_light_blue);
                    mediaBucket.isAllSelected = true;

                    // Any existing groups for this album are removed first, so the new album-wide
                    // group replaces them instead of being counted on top. Example: two photos
                    // picked one by one give two one-file groups; both go and one group with num =
                    // photoNum is added.
                    List<SelectGroupResult> filterList = filterFolders(mediaBucket.albumPath, selectedList);
                    selectedList.removeAll(filterList);

                    SelectGroupResult folder = new SelectGroupResult();
                    // Count and size come from the album's stored photoNum and photoSize, not from
                    // summing the file list built below.
                    folder.num = mediaBucket.photoNum;
                    folder.size = mediaBucket.photoSize;
                    folder.rootURI = mediaBucket.albumPath;

                    List<SelectSingleResult> files = new ArrayList<SelectSingleResult>();
                    for (String imagePath : (List<String>) mediaBucket.getItems()) {
                        SelectSingleResult file = new SelectSingleResult();
                        file.fileName = imagePath;
                        file.displayName = FileUtil.getFileNameByPath(imagePath);
                        files.add(file);
                    }
                    folder.fileNames = files;

                    selectedList.add(folder);

                    for (SingleItem data : entries) {
                        data.isSelected = true;
                    }

                    adapter.notifyDataSetChanged();
                    setButtonStats();
                }

                selectionChanged = true;
            }
        }, R.color.common_gray);

        // The initial check image follows the isAllSelected value that arrived with the album.
        if (mediaBucket.isAllSelected) {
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
        // Back key does the same as the confirm button and consumes the event; other keys go to
        // the default handling.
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
     * Builds one unselected entry per path and marks it selected when a group's rootURI equals the
     * photo path (one-file group) or its parent directory (album group). Example: /a/b/1.jpg is
     * selected if a group has rootURI /a/b/1.jpg or /a/b. A null path list gives an empty list.
     */
    private ArrayList<SingleItem> buildEntries(ArrayList<String> paths, ArrayList<SelectGroupResult> selected) {
        ArrayList<SingleItem> list = new ArrayList<SingleItem>();
        if (paths == null) {
            return list;
        }

        for (String path : paths) {
            SingleItem entry = new SingleItem();
            File file = new File(path);
            // File.length returns 0 when the file is missing, so such a photo shows and counts as
            // size 0.
            entry.photoSize = file.length();
            entry.fileName = path;
            entry.isSelected = false;

            if (selected != null) {
                for (SelectGroupResult folder : selected) {
                    if (folder.rootURI.equals(path) || folder.rootURI.equals(FileUtil.getParentPath(path))) {
                        entry.isSelected = true;
                        break;
                    }
                }
            }
            list.add(entry);
        }

        return list;
    }

    @Override
    public void onClick(int position, View view, Object object) {
        selectionChanged = true;
        SingleItem data = entries.get(position);
        if (!data.isSelected) {
            data.isSelected = true;

            // Checks every entry after marking this one. Example: in a 3-photo album with 2
            // selected, tapping the third makes allChecked true.
            boolean allChecked = true;
            for (SingleItem it : entries) {
                if (!it.isSelected) {
                    allChecked = false;
                    break;
                }
            }

            if (allChecked) {
                topBar.setAllCheckImage(R.color.select_light_blue);

                // Same replacement as the all-check button: the album's one-file groups are
                // dropped before the album-wide group is added, so photos are not counted twice.
                List<SelectGroupResult> filterList = filterFolders(mediaBucket.albumPath, selectedList);
                selectedList.removeAll(filterList);

                SelectGroupResult folder = new SelectGroupResult();
                folder.num = mediaBucket.photoNum;
                folder.size = mediaBucket.photoSize;
                folder.rootURI = mediaBucket.albumPath;
                mediaBucket.isAllSelected = true;

                List<SelectSingleResult> files = new ArrayList<SelectSingleResult>();
                for (String path : (List<String>) mediaBucket.getItems()) {
                    SelectSingleResult file = new SelectSingleResult();
                    file.fileName = path;
                    file.displayName = FileUtil.getFileNameByPath(path);
                    files.add(file);
                }
                folder.fileNames = files;

                selectedList.add(folder);
            } else {
                // One-file group: rootURI is the photo path itself, which is what buildEntries and
                // filterFolders match for single photos.
                SelectGroupResult folder = new SelectGroupResult();
                folder.num = 1;
                folder.size = data.photoSize;
                folder.rootURI = data.fileName;

                List<SelectSingleResult> files = new ArrayList<SelectSingleResult>();
                SelectSingleResult file = new SelectSingleResult();
                file.fileName = data.fileName;
                file.displayName = FileUtil.getFileNameByPath(data.fileName);
                files.add(file);
                folder.fileNames = files;

                selectedList.add(folder);
            }

        } else {
            data.isSelected = false;

            // Filtering by the photo path removes a one-file group whose rootURI is this photo.
            List<SelectGroupResult> filterList = filterFolders(data.fileName, selectedList);
            selectedList.removeAll(filterList);

            // If the photo was covered by the album-wide group instead, that group is removed and
            // the remaining photos become one-file groups. Example: a 3-photo album fully
            // selected, one tapped off, becomes 2 one-file groups and the summary shows 2.
            SelectGroupResult folder = findFolder(data.fileName, selectedList);
            if (folder != null) {
                selectedList.remove(folder);

                // Edits the file list of the group already taken out of selectedList; only the
                // first entry with a matching path is removed, and the loop breaks right after so
                // the list is not changed while iteration goes on.
                List<SelectSingleResult> files = (List<SelectSingleResult>) folder.fileNames;
                for (SelectSingleResult file : files) {
                    if (file.fileName.equals(data.fileName)) {
                        files.remove(file);
                        break;
                    }
                }

                List<SelectGroupResult> folders = buildFolders(files);
                selectedList.addAll(folders);

                topBar.setAllCheckImage(R.color.common_gray);
                // The all-selected state is cleared only on this album-group path.
                mediaBucket.isAllSelected = false;
            }
        }

        setButtonStats();
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns each file into its own one-file group with num 1, reading its size again from disk
     * through File.length.
     */
    private List<SelectGroupResult> buildFolders(List<SelectSingleResult> files) {
        List<SelectGroupResult> ret = new ArrayList<SelectGroupResult>();
        for (SelectSingleResult file : files) {
            File bigFile = new File(file.fileName);

            SelectGroupResult folder = new SelectGroupResult();
            folder.num = 1;
            folder.size = bigFile.length();
            folder.rootURI = file.fileName;

            List<SelectSingleResult> subFiles = new ArrayList<SelectSingleResult>();
            SelectSingleResult subFile = new SelectSingleResult();
            subFile.fileName = file.fileName;
            subFile.displayName = FileUtil.getFileNameByPath(file.fileName);
            subFiles.add(subFile);
            folder.fileNames = subFiles;

            ret.add(folder);
        }
        return ret;
    }

    /**
     * Returns the first group whose rootURI is the parent directory of the given path, which is
     * the album-wide group covering that photo. Returns null for a null list, a null or blank
     * path, or no match.
     */
    private SelectGroupResult findFolder(String path, List<SelectGroupResult> lisFolder) {
        if (lisFolder == null) {
            return null;
        }

        if (path != null && !path.trim().equals("")) {
            for (SelectGroupResult folder : lisFolder) {
                if (folder.rootURI.equals(FileUtil.getParentPath(path))) {
                    return folder;
                }
            }
        }

        return null;
    }

    /**
     * Matches the path itself or the one-file entries directly under it (not another album's entry),
     * so the result holds the album entry and the one-file entries under the path. A null list or
     * blank path gives null, which buildButtonText treats as no selection.
     */
    private static List<SelectGroupResult> filterFolders(String path, List<SelectGroupResult> lisFolder) {
        if (lisFolder == null) {
            return null;
        }

        if (path != null && !path.trim().equals("")) {
            List<SelectGroupResult> results = new ArrayList<SelectGroupResult>();
            for (SelectGroupResult folder : lisFolder) {
                // && binds tighter than ||, so the directory check applies only to the parent-path
                // test; an exact rootURI match is always kept.
                if (folder.rootURI.equals(path) || path.equals(FileUtil.getParentPath(folder.rootURI))
                        && !new File(folder.rootURI).isDirectory()) {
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
     * Only groups of this album count, so selections from other albums in selectedList do not
     * change this screen's totals.
     */
    public void setButtonStats() {
        List<SelectGroupResult> folders = filterFolders(mediaBucket.albumPath, selectedList);
        SpannableString content = buildButtonText(folders);
        packTimeText.setText(content);
    }

    /**
     * The parameter shadows the selectedList field. It sums num and size over the given groups,
     * shows the go-back button for a null or empty list and the confirm button otherwise, and
     * builds the colored summary text.
     */
    private SpannableString buildButtonText(List<SelectGroupResult> selectedList) {
        int count = 0;
        long size = 0;
        if (selectedList != null) {
            for (SelectGroupResult folder : selectedList) {
                count += folder.num;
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
            String sizeStr = TimeAndSizeUtil.convertMediaByteSizeToString(size);

            content = new SpannableString(getString(R.string.picture_sub_list_button_word, countStr, sizeStr));

            // Span offsets are fixed: the first 6 characters plain, then the count digits blue,
            // one character skipped, 3 characters plain, one skipped, and the rest blue. Example:
            // count 12 gives blue 6 to 8, plain 9 to 12 and blue from 13 to the end.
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
            // A zero count, including a null list, shows the no-selection text in one plain color.
            content = new SpannableString(getString(R.string.picture_list_null_word));
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), 0, content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return content;
    }
}
