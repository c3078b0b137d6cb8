/*
 * Lets the user search local files of the kind a given conversion type accepts and start a
 * conversion on one of them. loadFiles reads the conversion type from the launch intent, keeps
 * only existing files whose fileType matches it, and shows them. After that, every edit and every
 * filter-chip tap calls refreshList, which runs filterFiles over that stored list with the current
 * keyword and chip states and hands the result to the adapter. Tapping a row opens the detail
 * screen for that file, while the confirm button converts the file checked in the adapter. The
 * chip views' selected flags are the only record of the filter state.
 */
package com.tencent.belnonor.file.ui.fileconversion.filesearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.report2.SoftUseUploadController;
import app.util4.CollectionUtils;
import common.display.StatusBarUtil;
import file.conversion.ConversionLauncher;
import filecache.FileListCache;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.ui.fileconversion.filedetail.FileConversionDetaiActivity;
import com.tencent.belnonor.file.ui.fileconversion.fileselect.FileConvesionSelectAdapter;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileConversionFileSearchActvity extends Activity {
    /**
     * Intent extra key for the conversion type; jump writes it and loadFiles reads it, defaulting
     * to 0.
     */
    public static final String FILE_CONVERSION_TYPE = "FILE_CONVERSION_TYPE";
    
    private static final String TAG = FileConversionFileSearchActvity.class.getSimpleName();
    private EditText searchInput;
    private TextView backButton;

    private View searchContainer;
    private ImageView clearSearchButton;
    private TextView confirmButton;

    private TextView filterAllView;
    private TextView filterTypeOneView;
    private TextView filterTypeThreeView;
    private TextView filterTypeTwoView;
    private TextView filterTypeFourView;
    private TextView resultHintView;
    private View headerView;
    private View emptyView;
    /**
     * Current search text. It is null until the first edit or clear, and filterFiles treats null
     * as no keyword.
     */
    private String keyword;


    /**
     * Set from the intent in loadFiles and passed on unchanged to the detail screen and the
     * conversion launcher.
     */
    private int fileConversionType = 0;
    private RecyclerView resultList;
    private FileConvesionSelectAdapter resultAdapter;

    /**
     * Files allowed for this conversion type, filled by loadFiles; refreshList always filters from
     * this list.
     */
    private ArrayList<LocalFileInfo> allFiles = new ArrayList<LocalFileInfo>();
    /**
     * Single handler for the clear, back, chip and confirm buttons, dispatched on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text also fires the text watcher. keyword is then set to empty, so
            // filterFiles skips name matching.
            if (v.getId() == R.id.search_clear) {
                searchInput.setText("");
                keyword = "";
                refreshList();

            } else if (v.getId() == R.id.back_button) {
                FileConversionFileSearchActvity.this.finish();

            } else if (v.getId() == R.id.filter_all) {
                // The all chip toggles. Turning it off leaves no chip selected, which filterFiles
                // treats the same as all. Turning it on clears every type chip, so only all stays
                // selected.
                if (filterAllView.isSelected()) {
                    filterAllView.setSelected(false);
                    filterAllView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));

                } else {
                    filterAllView.setSelected(true);
                    filterTypeOneView.setSelected(false);
                    filterTypeThreeView.setSelected(false);
                    filterTypeFourView.setSelected(false);
                    filterTypeTwoView.setSelected(false);
                    filterAllView.setTextColor(getResources().getColor(R.drawable.filter_text_selected));
                    filterTypeFourView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                    filterTypeTwoView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                    filterTypeThreeView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                    filterTypeOneView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                }

                // Each chip tap filters again at once, using the selected flags set just above,
                // then hides the keyboard.
                refreshList();
                KeyboardUtil.hideSoftInput(FileConversionFileSearchActvity.this);


            } else if (v.getId() == R.id.filter_type_one) {
                // Choosing any type chip first deselects all, so type chips combine as a union;
                // for example, with one and three selected, only items whose from is 1 or 3 are
                // kept before keyword matching.
                if (filterAllView.isSelected()) {
                    filterAllView.setSelected(false);
                    filterAllView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                }
                // Toggles this chip. Deselecting the last type chip leaves none selected, which
                // shows every source again.
                if (filterTypeOneView.isSelected()) {
                    filterTypeOneView.setSelected(false);
                    filterTypeOneView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                } else {
                    filterTypeOneView.setSelected(true);
                    filterTypeOneView.setTextColor(getResources().getColor(R.drawable.filter_text_selected));

                }
                refreshList();
                KeyboardUtil.hideSoftInput(FileConversionFileSearchActvity.this);

            } else if (v.getId() == R.id.filter_type_three) {
                if (filterAllView.isSelected()) {
                    filterAllView.setSelected(false);
                    filterAllView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                }

                if (filterTypeThreeView.isSelected()) {
                    filterTypeThreeView.setSelected(false);
                    filterTypeThreeView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                } else {
                    filterTypeThreeView.setSelected(true);
                    filterTypeThreeView.setTextColor(getResources().getColor(R.drawable.filter_text_selected));

                }
                refreshList();
                KeyboardUtil.hideSoftInput(FileConversionFileSearchActvity.this);

            } else if (v.getId() == R.id.filter_type_two) {
                if (filterAllView.isSelected()) {
                    filterAllView.setSelected(false);
                    filterAllView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                }

                if (filterTypeTwoView.isSelected()) {
                    filterTypeTwoView.setSelected(false);
                    filterTypeTwoView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                } else {
                    filterTypeTwoView.setSelected(true);
                    filterTypeTwoView.setTextColor(getResources().getColor(R.drawable.filter_text_selected));

                }
                refreshList();
                KeyboardUtil.hideSoftInput(FileConversionFileSearchActvity.this);


            } else if (v.getId() == R.id.filter_type_four) {
                if (filterAllView.isSelected()) {
                    filterAllView.setSelected(false);
                    filterAllView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                }
                if (filterTypeFourView.isSelected()) {
                    filterTypeFourView.setSelected(false);
                    filterTypeFourView.setTextColor(getResources().getColor(R.drawable.filter_text_normal));
                } else {
                    filterTypeFourView.setSelected(true);
                    filterTypeFourView.setTextColor(getResources().getColor(R.drawable.filter_text_selected));
                }

                refreshList();
                KeyboardUtil.hideSoftInput(FileConversionFileSearchActvity.this);

            } else if (v.getId() == R.id.confirm_button) {
                // Converts the file checked in the adapter, not a row that was tapped; with
                // nothing checked, only a hint toast is shown.
                if (resultAdapter != null) {
                    // 获取选中的文件
                    LocalFileInfo targetFile = resultAdapter.getCheckedFile();
                    if (targetFile != null) {
                        ConversionLauncher.launchFromPath(fileConversionType, targetFile.path, FileConversionFileSearchActvity.this, ConversionLauncher.EntryPoint.SEARCH);
                    } else {
                        Toast.makeText(FileConversionFileSearchActvity.this, getString(R.string.select_file_hint), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Starts this screen with the conversion type stored under FILE_CONVERSION_TYPE.
     */
    public static void jump(Activity activity, int conversionType) {
        Intent intent = new Intent(activity, FileConversionFileSearchActvity.class);
        intent.putExtra(FILE_CONVERSION_TYPE, conversionType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_file_conversion_search);
        resultHintView = findViewById(R.id.result_hint);
        backButton = findViewById(R.id.back_button);
        searchContainer = findViewById(R.id.search_container);
        searchInput = findViewById(R.id.search_input);
        headerView = findViewById(R.id.header);

        clearSearchButton = findViewById(R.id.search_clear);
        filterAllView = findViewById(R.id.filter_all);
        filterTypeOneView = findViewById(R.id.filter_type_one);
        filterTypeThreeView = findViewById(R.id.filter_type_three);
        filterTypeTwoView = findViewById(R.id.filter_type_two);
        filterTypeFourView = findViewById(R.id.filter_type_four);
        // The view with id list_container is held as emptyView; refreshList and loadFiles show it
        // when there are results and hide it otherwise.
        emptyView = findViewById(R.id.list_container);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(clickListener);
        clearSearchButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        filterAllView.setOnClickListener(clickListener);
        filterTypeOneView.setOnClickListener(clickListener);
        filterTypeThreeView.setOnClickListener(clickListener);
        filterTypeTwoView.setOnClickListener(clickListener);
        filterTypeFourView.setOnClickListener(clickListener);


        resultList = findViewById(R.id.result_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(linearLayoutManager);
        // Starts with the full local file list; loadFiles replaces it with the type-filtered list
        // later in onCreate.
        resultAdapter = new FileConvesionSelectAdapter(this, LocalUniqueIdMap.getInstance().getLocalFiles(), new FileConvesionSelectAdapter.ItemClickListener() {
            @Override
            public void onItemClick(LocalFileInfo file) {
                // Reports a usage count, then opens the detail screen for the tapped file with the
                // current conversion type.
                SoftUseUploadController.reportCount(36908, false);
                FileConversionDetaiActivity.show(FileConversionFileSearchActvity.this, file, fileConversionType, 0);
            }
        });

        resultList.setAdapter(resultAdapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                FileLog.logDebug(TAG, "afterTextChanged input: " + s);
                if (s != null) {
                    keyword = s.toString();
                    refreshList();
                }
            }
        });
        // Must run after the adapter and the hint and list views are set up, since it fills the
        // adapter and toggles their visibility.
        loadFiles();
        searchInput.requestFocus();
        KeyboardUtil.showSoftInputDelayed(this, searchInput, 200);
    }

    /**
     * Rebuilds the shown list from allFiles with the current keyword and chips. When nothing
     * matches, the hint view is shown and the list container hidden; when there are results, the
     * reverse.
     */
    private void refreshList() {
        ArrayList<LocalFileInfo> filterFiles = filterFiles(allFiles, keyword);
        resultAdapter.updateItems(filterFiles);
        resultAdapter.notifyDataSetChanged();
        if (resultAdapter.isEmpty()) {
            resultHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            resultHintView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true only if every term occurs in the file name, ignoring case, and stops at the
     * first miss. For the terms rep and q3, Report_Q3.docx passes and Report.docx fails on q3. An
     * empty array returns false, but filterFiles never passes one.
     */
    private boolean matchesKeywords(String[] searchArray, LocalFileInfo fileItem) {
        /*如果包含搜索的关键词，则记录下来
         * 其中任何一个不匹配，也算不通过
         */
        boolean keywordsMatches = false;
        for (String keyword : searchArray) {
            if (fileItem.name.toLowerCase().contains(keyword.toLowerCase())) {
                keywordsMatches = true;
            } else {
                keywordsMatches = false;
                break;
            }
        }
        return keywordsMatches;
    }
    /**
     * Keeps a file only if its name is non-empty, its from value is 1 to 4, the matching chip, the
     * all chip or no chip is selected, and its name contains every keyword term. Other from values
     * are dropped, and an empty or null source gives a new empty list.
     */
    private ArrayList<LocalFileInfo> filterFiles(ArrayList<LocalFileInfo> sourceList, String keyword) {

        if (CollectionUtils.isCollectionEmpty(sourceList)) {
            return new ArrayList<LocalFileInfo>();
        }

        boolean keywordsMatches;
        // Stays as one empty term when the keyword is whitespace only. An empty term matches every
        // name, so such a keyword filters by chips alone.
        String[] searchArray = {""};

        if (keyword != null && !keyword.isEmpty() && !keyword.trim().isEmpty()) {
            searchArray = getSearchArray(keyword);
        }

        ArrayList<LocalFileInfo> filterList = new ArrayList<>();
        // True when no chip is selected; each case below then lets its source through, as if all
        // were selected.
        boolean empty = !filterAllView.isSelected() && !filterTypeThreeView.isSelected() && !filterTypeOneView.isSelected() && !filterTypeTwoView.isSelected() && !filterTypeFourView.isSelected();
        for (LocalFileInfo fileItem : sourceList) {
            if (fileItem.name != null && !fileItem.name.isEmpty()) {

                // The cases differ only in which chip gates them: from 1 uses chip one, 2 chip
                // two, 3 chip three and 4 chip four.
                switch (fileItem.from) {
                    case 1:
                        if (!filterTypeOneView.isSelected() && !filterAllView.isSelected() && !empty) {
                            continue;
                        }

                        // Name matching is skipped when keyword is null or empty, for example
                        // right after the clear button.
                        if (!TextUtils.isEmpty(keyword)) {
                            keywordsMatches = matchesKeywords(searchArray, fileItem);
                            if (!keywordsMatches) {
                                continue;
                            }

                        }
                        filterList.add(fileItem);
                        break;
                    case 2:
                        if (!filterTypeTwoView.isSelected() && !filterAllView.isSelected() && !empty) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(keyword)) {
                            keywordsMatches = matchesKeywords(searchArray, fileItem);
                            if (!keywordsMatches) {
                                continue;
                            }
                        }

                        filterList.add(fileItem);
                        break;
                    case 3:
                        if (!filterTypeThreeView.isSelected() && !filterAllView.isSelected() && !empty) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(keyword)) {
                            keywordsMatches = matchesKeywords(searchArray, fileItem);
                            if (!keywordsMatches) {
                                continue;
                            }
                        }
                        filterList.add(fileItem);
                        break;
                    case 4:
                        if (!filterTypeFourView.isSelected() && !filterAllView.isSelected() && !empty) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(keyword)) {
                            keywordsMatches = matchesKeywords(searchArray, fileItem);
                            if (!keywordsMatches) {
                                continue;
                            }
                        }
                        filterList.add(fileItem);
                        break;
                    default:
                        break;
                }


            }
        }
        return filterList;
    }


    /**
     * Splits on runs of whitespace and drops the empty pieces that a leading space produces; for
     * example, " rep  q3" gives rep and q3. A keyword of only whitespace gives an empty array.
     */
    public String[] getSearchArray(String keyword) {
        // 按多个空格分割
        String[] result = keyword.split("\\s+");
        List<String> resultList = new ArrayList<>();
        for (String r : result) {
            if (r == null || r.length() == 0) {
                continue;
            }
            resultList.add(r);
        }
        return resultList.toArray(new String[]{});
    }

    /**
     * Reads the conversion type from the intent, maps it to one fileType value, and refills
     * allFiles with the existing files of that fileType. The adapter then shows this unfiltered
     * list.
     */
    private void loadFiles() {
        Intent intent = getIntent();
        if (intent != null) {
            fileConversionType = intent.getIntExtra(FILE_CONVERSION_TYPE, 0);
        }
        FileListCache.markDirty();
        ArrayList<LocalFileInfo> localFiles = LocalUniqueIdMap.getInstance().getLocalFiles();
        // 按转换类型确定需要列出的文件类型
        int type = 4;
        if (fileConversionType == 1
                || fileConversionType == 3
                || fileConversionType == 2
                || fileConversionType == 0) {
            type = 4;
        } else if (fileConversionType == 5) {
            type = 2;
        } else if (fileConversionType == 4) {
            type = 1;
        } else if (fileConversionType == 6) {
            type = 3;
        }
        // Cleared first so that a repeat call does not add the same files twice.
        allFiles.clear();
        for (LocalFileInfo localFile : localFiles) {
            // Null entries and empty paths are skipped. Each remaining path is checked on disk, so
            // files that no longer exist are left out.
            if (localFile == null || TextUtils.isEmpty(localFile.path)) {
                continue;
            }
            File file = new File(localFile.path);
            if (file.exists()) {
                if (localFile.fileType == type) {
                    allFiles.add(localFile);
                }
            }
        }
        // Applies the same visibility rule as refreshList, here to the unfiltered list.
        resultAdapter.updateItems(allFiles);
        resultAdapter.notifyDataSetChanged();
        if (resultAdapter.isEmpty()) {
            resultHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            resultHintView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }
}
