/*
 * Shows one scanned file category as a list the user can filter and select from. A header above
 * the list holds time, format and file-name tag rows, a file count and a select-all toggle.
 * onCreate reads the category from ScanSettings using the int passed under key_from, builds the
 * adapter, and then builds the three tag rows. The list must exist first, because the tag setup
 * calls showFiles, which updates the adapter. Each tag change stores its state in ScanSettings as
 * a switch, option or rule keyed by the category id, then refilters allFiles through
 * FileInitHelper and redraws. Selection changes are saved back into the category's selectedItems
 * with setCategory, and the category is marked visited.
 */
package com.tencent.belnonor.file.ui.search.init;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils;
import search.KeyWordItem;
import common.display.ScreenUtil;
import file.TextStyler;

public class FileInitLocalDetailActivity extends FragmentActivity {

    private RecyclerView recyclerView;
    private FileInitAdapter fileAdapter;
    /**
     * Every file of the category as stored by ScanSettings. Each filter pass starts from this
     * list, and the selection listener uses its size as the total in the title.
     */
    private List<LocalFileInfo> allFiles = new ArrayList<>();
    /**
     * Intermediate results of getFilteredFiles: the age-rule pass, then the filterByUserChoice
     * pass. Both simply alias allFiles when filterAll is set.
     */
    private List<LocalFileInfo> filteredFiles = new ArrayList<>();
    private List<LocalFileInfo> displayFiles = new ArrayList<>();
    /**
     * Mirrors the select-all label: true shows 取消全选 (deselect all), false shows 全选 (select all).
     */
    private boolean allSelected = false;
    /**
     * When true, every tag row starts at its All setting and the whole category is listed. It is
     * set on a first visit to a category whose hidden flag is off, or when every item is already
     * selected.
     */
    private boolean filterAll;
    /**
     * Copied from the category's hidden flag. The file-name tag row is shown only when this is
     * true; otherwise the rule keyed _31 is stored as off.
     */
    private boolean featured;
    /**
     * True until ScanSettings records this category as visited. Every selection change and every
     * tag change records it.
     */
    private boolean firstEntry = true;
    /**
     * Category id taken from the intent. It prefixes every ScanSettings key this screen reads or
     * writes, e.g. id 2 gives the switch key 2_100.
     */
    private int jumpFrom;

    private TextView titleText;
    private TextView countText;
    private TextView selectAllText;
    private ImageView backButton;
    /**
     * The FileInitHeader built in initViews. The tag rows and count views are looked up inside it,
     * and it is passed to the adapter.
     */
    private View headerView;

    private TagListView timeTagList;
    private TagListView formatTagList;
    private TagListView nameTagList;

    private FileGroupInfo categoryData;

    public static final String KEY_FROM = "key_from";

    /**
     * Starts this screen for a result. from is the category id that readIntent reads back and uses
     * as the key prefix.
     */
    public static void jumpToMe(Activity activity, int requestCode, int from) {
        Intent intent = new Intent(activity, FileInitLocalDetailActivity.class);
        intent.putExtra(KEY_FROM, from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityFileInitLocalDetail);
        initViews();
        // initViews runs before readIntent, so the header and its listeners exist even when the
        // category turns out to be missing and the activity finishes.
        readIntent();
        if (null == categoryData) {
            finish();
            return;
        }
        // setupList must come before the tag setup for two reasons. setupNameTags calls showFiles,
        // which needs fileAdapter, and setupList may switch filterAll on, which the tag builders
        // then read.
        setupList();
        setupTimeTags();
        setupFormatTags();
        setupNameTags();
    }

    private void initViews() {
        // The header is created in code here, and its children are found in it rather than in the
        // activity layout.
        headerView = new FileInitHeader(this);
        timeTagList = headerView.findViewById(R.id.timeTagList);
        formatTagList = headerView.findViewById(R.id.formatTagList);
        nameTagList = headerView.findViewById(R.id.nameTagList);
        countText = headerView.findViewById(R.id.headerFileCount);
        selectAllText = headerView.findViewById(R.id.headerSelectAll);

        backButton = findViewById(R.id.detailBack);
        recyclerView = findViewById(R.id.detailRecycler);
        titleText = findViewById(R.id.detailTitle);
        TextStyler.applyStroke(titleText);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, relabels the toggle, and pushes the new state to every row
                // through the adapter.
                allSelected = !allSelected;
                selectAllText.setText(allSelected ? "取消全选" : "全选");
                fileAdapter.setAllChecked(allSelected);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readIntent() {
        if (getIntent() != null) {
            // A missing extra reads as category 0.
            jumpFrom = getIntent().getIntExtra("key_from", 0);
            // Read before anything in this session marks the category visited.
            firstEntry = !ScanSettings.getInstance().isCategoryVisited(jumpFrom);
            categoryData = ScanSettings.getInstance().getCategory(jumpFrom);
            ScanSettings.getInstance().getSwitch("");
            ScanSettings.getInstance().getOption("");
            ScanSettings.getInstance().getRule("");
            // A null category leaves every field at its default, and onCreate then finishes the
            // activity.
            if (null != categoryData) {
                allFiles = categoryData.items;
                featured = categoryData.hidden;
                // filterAll is set only on the first visit to a category whose hidden flag is
                // false. Hidden categories and repeat visits start from the stored filters.
                if (!featured && firstEntry) {
                    filterAll = true;
                } else {
                    filterAll = false;
                }
                Log.i("FileInitTest", "mJumpFrom: " + jumpFrom);
                Log.i("FileInitTest", "mFirstIn: " + firstEntry);
                Log.i("FileInitTest", "mAllData: " + allFiles.size());
                Log.i("FileInitTest", "mIsFeatured: " + featured);
                Log.i("FileInitTest", "mFilterALl: " + filterAll);

            }
        }

    }


    private void setupList() {
        List<LocalFileInfo> filesForDisplay = getFilteredFiles();
        int selectedCount = 0;
        if (null != categoryData && categoryData.selectedItems != null) {
            selectedCount = categoryData.selectedItems.size();
        }
        int totalCount = categoryData.count;
        // With every item already selected, filterAll is forced on. The tag rows below then start
        // at All, and setupNameTags ends with resetFilters.
        if (selectedCount == totalCount) {
            filterAll = true;
        }
        // Title example: displayName Docs with 3 of 10 selected gives Docs(3/10); with none
        // selected it gives Docs(10).
        String selectedTitle = categoryData.displayName + "(" + selectedCount + "/" + totalCount + ")";
        String allTitle = categoryData.displayName + "(" + totalCount + ")";
        if (selectedCount == 0) {
            titleText.setText(allTitle);
            countText.setText(getString(R.string.fileCountFormat, filesForDisplay.size()));
        } else {
            titleText.setText(selectedTitle);
            countText.setText(getString(R.string.fileCountFormat, filesForDisplay.size()));
        }

        fileAdapter = new FileInitAdapter(filesForDisplay, jumpFrom, headerView);
        // The adapter displays filesForDisplay but receives the full category list through
        // setSelectedData.
        fileAdapter.setSelectedData(allFiles);
        fileAdapter.setSelectionListener(new FileInitAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<LocalFileInfo> selectedItems) {
                // Each change marks the category visited and retitles with the selected count over
                // allFiles.size(). It also stores the selection in the category and resyncs the
                // select-all label from the adapter.
                ScanSettings.getInstance().markCategoryVisited(jumpFrom);
                if (selectedItems.size() == 0) {
                    titleText.setText(categoryData.displayName + "(" + allFiles.size() + ")");
                } else {
                    titleText.setText(categoryData.displayName + "(" + selectedItems.size() + "/" + allFiles.size() + ")");
                }
                categoryData.selectedItems = selectedItems;
                ScanSettings.getInstance().setCategory(jumpFrom, categoryData);
                allSelected = fileAdapter.isAllChecked();
                selectAllText.setText(allSelected ? "取消全选" : "全选");
            }
        });
        recyclerView.setAdapter(fileAdapter);
        recyclerView.addItemDecoration(new LocalDetailDividerDecoration());
        // The initial label compares the stored selection count with the number of visible files.
        // For example, 4 selected and 4 shown gives 取消全选, and so does 0 and 0.
        allSelected = selectedCount == filesForDisplay.size();
        selectAllText.setText(allSelected ? "取消全选" : "全选");

    }


    /**
     * Writes the All state back to storage: switch _100 on, _101 and _102 off, rule _31 off and
     * every format option off. It then refilters from allFiles and redraws.
     */
    private void resetFilters() {
        ScanSettings.getInstance().setSwitch(jumpFrom+"_100",true);
        ScanSettings.getInstance().setSwitch(jumpFrom+"_101",false);
        ScanSettings.getInstance().setSwitch(jumpFrom+"_102",false);
        ScanSettings.getInstance().setRule(jumpFrom + "_31", false);
        ScanSettings.getInstance().disableOptions(jumpFrom);
        List<LocalFileInfo> localFileInfos = FileInitHelper.getFilesForDisplay(allFiles, jumpFrom, featured);
        showFiles(localFileInfos);
    }


    /**
     * With filterAll set, the returned list is allFiles itself, not a copy. Otherwise allFiles
     * goes through filterByAgeRule and then filterByUserChoice, and featured categories also go
     * through filterByAppRule. That result is copied into a new list.
     */
    private List<LocalFileInfo> getFilteredFiles() {
        List<LocalFileInfo> list = new ArrayList<>();
        if (filterAll) {
            filteredFiles = allFiles;
            displayFiles = allFiles;
            list = allFiles;
        } else {
            filteredFiles = FileInitHelper.filterByAgeRule(allFiles, jumpFrom);
            displayFiles = FileInitHelper.filterByUserChoice(filteredFiles, jumpFrom);
            if (featured) {
                List<LocalFileInfo> list1 = FileInitHelper.filterByAppRule(displayFiles);
                list.addAll(list1);
            } else {
                list.addAll(displayFiles);
            }
        }
        return list;
    }


    private void setupTimeTags() {
        String title = "时间";
        List<KeyWordItem> list = buildTimeTags();
        timeTagList.setTags(list, title);
        timeTagList.setmCheckDataListener(new TagListView.CheckDataListener() {
            @Override
            public void onCheckChanged(KeyWordItem key, boolean isChecked) {
                // The two dated tags clear switch _100 and set their own switch to the new check
                // state. 全部 (All) sets _100 and clears the other two, so both dated switches can
                // be on at the same time.
                if (key.getKeyWord().equals("3个月前")) {
                    ScanSettings.getInstance().setSwitch(jumpFrom + "_100", false);
                    ScanSettings.getInstance().setSwitch(jumpFrom + "_102", isChecked);
                } else if (key.getKeyWord().equals("3个月内")) {
                    ScanSettings.getInstance().setSwitch(jumpFrom + "_100", false);
                    ScanSettings.getInstance().setSwitch(jumpFrom + "_101", isChecked);
                } else if (key.getKeyWord().equals("全部")) {
                    ScanSettings.getInstance().setSwitch(jumpFrom + "_100", true);
                    ScanSettings.getInstance().setSwitch(jumpFrom + "_101", false);
                    ScanSettings.getInstance().setSwitch(jumpFrom + "_102", false);
                }
                // The file-name rule is read back from storage, so this refilter keeps the current
                // 精选文件 (featured files) choice.
                boolean rule = ScanSettings.getInstance().getRule(jumpFrom + "_31");

                List<LocalFileInfo> filesForDisplay = FileInitHelper.getFilesForDisplay(allFiles, jumpFrom, rule);
                showFiles(filesForDisplay);
                ScanSettings.getInstance().markCategoryVisited(jumpFrom);
            }
        });

    }


    /**
     * Builds three tags: 全部 (All), 3个月内 (within three months) and 3个月前 (older than three months).
     * With filterAll set, only All is selected; otherwise each tag reflects its stored switch
     * _100, _101 or _102.
     */
    private List<KeyWordItem> buildTimeTags() {
        Boolean switch1 = false;
        Boolean switch2 = false;
        Boolean switch3 = false;
        List<KeyWordItem> list = new ArrayList<>();
        KeyWordItem keyWordItem1 = new KeyWordItem("全部");
        KeyWordItem keyWordItem2 = new KeyWordItem("3个月内");
        KeyWordItem keyWordItem3 = new KeyWordItem("3个月前");
        keyWordItem2.setType((byte) 1);
        keyWordItem3.setType((byte) 0);
        if (filterAll) {
            switch1 = true;
        } else {
            switch1 = ScanSettings.getInstance().getSwitch(jumpFrom + "_100");
            switch2 = ScanSettings.getInstance().getSwitch(jumpFrom + "_101");
            switch3 = ScanSettings.getInstance().getSwitch(jumpFrom + "_102");
        }
        keyWordItem1.setSelected(switch1);
        keyWordItem2.setSelected(switch2);
        keyWordItem3.setSelected(switch3);
        list.add(keyWordItem1);
        list.add(keyWordItem2);
        list.add(keyWordItem3);
        return list;
    }


    private void setupFormatTags() {
        String title = "格式";
        List<KeyWordItem> list = buildFormatTags();
        formatTagList.setTags(list, title);
        formatTagList.setmCheckDataListener(new TagListView.CheckDataListener() {
            @Override
            public void onCheckChanged(KeyWordItem key, boolean isChecked) {
                // 全部 turns every stored option off. Any other tag clears the All option _20 and
                // stores its own state under its count, so the count doubles as the option key
                // suffix.
                if (key.getKeyWord().equals("全部")) {
                    ScanSettings.getInstance().disableOptions(jumpFrom);
                } else {
                    ScanSettings.getInstance().setOption(jumpFrom + "_20", false);
                    ScanSettings.getInstance().setOption(jumpFrom + "_" + key.getCount(), isChecked);
                }

                // The rule is read back so the file-name choice survives a format change.
                boolean rule = ScanSettings.getInstance().getRule(jumpFrom + "_31");

                List<LocalFileInfo> filesForDisplay = FileInitHelper.getFilesForDisplay(allFiles, jumpFrom, rule);
                showFiles(filesForDisplay);
                ScanSettings.getInstance().markCategoryVisited(jumpFrom);
            }
        });

    }

    private List<KeyWordItem> buildFormatTags() {
        List<KeyWordItem> list = new ArrayList<>();
        KeyWordItem keyWordItem = new KeyWordItem("全部");
        // Count 20 is the All tag's option key suffix, which matches the _20 option the listener
        // clears.
        keyWordItem.setCount(20);
        list.add(keyWordItem);
        // Category 3 uses FileInitHelper's fixed item set. Every other category builds its items
        // from the files it holds.
        if (jumpFrom == 3) {
            List<KeyWordItem> categoryItems = FileInitHelper.getCategoryItems();
            list.addAll(categoryItems);
        } else {
            List<KeyWordItem> list2 = FileInitHelper.buildCategoryItems(allFiles);
            list.addAll(list2);
        }

        Boolean aBoolean;
        if (filterAll) {
            for (int i = 0; i < list.size(); i++) {
                KeyWordItem keyWordItem1 = list.get(i);
                String kw = keyWordItem1.getKeyWord();
                if (kw.equals("全部")) {
                    keyWordItem1.setSelected(true);
                } else {
                    keyWordItem1.setSelected(false);
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                KeyWordItem keyWordItem1 = list.get(i);
                int count = keyWordItem1.getCount();
                aBoolean = ScanSettings.getInstance().getOption(jumpFrom + "_" + count);
                // A null stored option leaves the item's selection as it was when created.
                if (null != aBoolean) {
                    keyWordItem1.setSelected(aBoolean);
                }
            }
        }
        return list;
    }


    private void setupNameTags() {
        String one = "全部";
        String two = "精选文件";
        Boolean rule = false;
        // With filterAll set, the rule reads as off whatever storage holds.
        if (filterAll) {
            rule= false;
        } else {
            rule= ScanSettings.getInstance().getRule(jumpFrom + "_31");
        }
        // Only categories with the hidden flag set get the 文件名 (file name) row, offering 全部 and
        // 精选文件. Its listener stores the choice as rule _31 and refilters.
        if (featured) {
            List<KeyWordItem> list = new ArrayList<>();
            KeyWordItem keyWordItem1 = new KeyWordItem(one);
            KeyWordItem keyWordItem2 = new KeyWordItem(two);
            keyWordItem1.setSelected(!rule);
            keyWordItem2.setSelected(rule);
            list.add(keyWordItem1);
            list.add(keyWordItem2);
            nameTagList.setVisibility(View.VISIBLE);
            nameTagList.setTags(list, "文件名");
            nameTagList.setmCheckDataListener(new TagListView.CheckDataListener() {
                @Override
                public void onCheckChanged(KeyWordItem item, boolean isChecked) {
                    if ("精选文件".equals(item.getKeyWord())){
                        ScanSettings.getInstance().setRule(jumpFrom + "_31", true);
                    }else if ("全部".equals(item.getKeyWord())){
                        ScanSettings.getInstance().setRule(jumpFrom + "_31", false);
                    }
                    boolean rule = ScanSettings.getInstance().getRule(jumpFrom + "_31");
                    List<LocalFileInfo> filesForDisplay = FileInitHelper.getFilesForDisplay(allFiles, jumpFrom, rule);
                    showFiles(filesForDisplay);
                    ScanSettings.getInstance().markCategoryVisited(jumpFrom);
                }
            });

            // Compute the featured subset with the rule on, then restore the rule to the tag's state.
            ScanSettings.getInstance().setRule(jumpFrom + "_31", true);
            List<LocalFileInfo> filesForDisplay = FileInitHelper.getFilesForDisplay(allFiles, jumpFrom, featured);
            ScanSettings.getInstance().setRule(jumpFrom + "_31", keyWordItem2.isSelected());
            // Picks the list to show. filterAll shows every file, and rule off shows the list
            // filtered without the rule. Rule on shows the featured subset, but if that subset is
            // empty on a first visit it falls back to the list without the rule.
            if (filterAll){
                showFiles(allFiles);
            }else {
                if (!rule){
                    List<LocalFileInfo> localFileInfos = FileInitHelper.getFilesForDisplay(allFiles, jumpFrom, false);
                    showFiles(localFileInfos);
                }else {
                if (CollectionUtils.isCollectionEmpty(filesForDisplay) && firstEntry) {
                    List<LocalFileInfo> localFileInfos = FileInitHelper.getFilesForDisplay(allFiles, jumpFrom, false);
                    showFiles(localFileInfos);
                } else {
                    showFiles(filesForDisplay);
                }
                }
            }


        } else {
            // Other categories hide the row and store the rule as off, so later time and format
            // refilters read it as off.
            nameTagList.setVisibility(View.GONE);
            ScanSettings.getInstance().setRule(jumpFrom + "_31", false);
            List<LocalFileInfo> localFileInfos = FileInitHelper.getFilesForDisplay(allFiles, jumpFrom, false);
            showFiles(localFileInfos);
        }
        // Runs after the list is shown. It overwrites the stored filters with All and refreshes
        // the list once more.
        if (filterAll) {
            resetFilters();
        }

    }

    /**
     * Every refilter ends here. It updates the count and hides select-all for an empty list. It
     * then sorts newest-modified first, swaps the adapter data, and reads the all-checked state
     * back from the adapter.
     */
    private void showFiles(List<LocalFileInfo> list) {
        countText.setText(getString(R.string.fileCountFormat, list.size()));
        selectAllText.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        FileInitHelper.sortByModifiedDesc(list);
        fileAdapter.updateData(list);
        allSelected = fileAdapter.isAllChecked();
        selectAllText.setText(allSelected ? "取消全选" : "全选");
    }


    /**
     * Draws a 0.5dp light grey line over the top edge of each child from the third on, inset 61dp
     * from the left and 11dp from the right. getItemOffsets reserves no space, so the line
     * overlaps the child rather than sitting between rows.
     */
    class LocalDetailDividerDecoration extends RecyclerView.ItemDecoration {
        private final ColorDrawable dividerDrawable = new ColorDrawable(0xFFDDDDDD);
        private final int startX = ScreenUtil.dpToPx(61f);
        private final int dividerHeight = ScreenUtil.dpToPx(0.5f);
        private final int endInset = ScreenUtil.dpToPx(11f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);
            // For example, if the list is 1080 px wide and dpToPx(11f) gives 33, each line ends at
            // x 1047.
            int right = parent.getWidth() - endInset;
            int childCount = parent.getChildCount();
            // No divider above the first two children.
            for (int i = 2; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int top = view.getTop();
                dividerDrawable.setBounds(startX, top, right, top + dividerHeight);
                dividerDrawable.draw(canvas);
            }
        }
    }

}
