/*
 * Drives the file search page. Typed text and checked history, common, type and source tags feed
 * the shared FileFilterManager. refreshResultList rebuilds the results from its filtered files,
 * under a SearchHeader holding the tag groups and the file count. Tapping, long-pressing or
 * batch-selecting results hands the list to SearchActivity's selection page and resets the filter.
 * Once a sticky BooleanHolder with a true flag arrives, backup states are looked up off the main
 * thread, and other EventBus events update or remove single rows. On destroy the filter is cleared
 * and the typed keywords are saved as history.
 */
package com.tencent.belnonor.file.ui.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.adapter.LocalFileAdapter;
import com.tencent.belnonor.file.ui.adapter.SelectionFlags;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import uniqueid.DownloadNotifier;
import filecheck.FileCheckHelper;

import executor.BackgroundExecutor;

import model.BooleanHolder;
import model.CloudFileRef;
import model.CloudFileWrapper;
import model.NameList;
import model.SelectedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.report2.SoftUseUploadController;

import app.util4.CollectionUtils;
import app.util4.MainThread2;

import app.share.FileTypeHelper;
import app.share.ViewInjector;

import search.FileFilterManager;
import search.KeyWordItem;
import search.SearchHistoryManager;

import lorlanix.KeyWordInfo;
import lorlanix.KeyWordsProtocol;

public class SearchFileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SearchFileFragment";

    private RecyclerView resultList;
    private RecyclerView.OnScrollListener resultScrollListener;

    /**
     * These tag groups live in the SearchHeader built in bindViews, not in the fragment layout.
     */
    private TagListView historyList;
    private TagListView commonList;
    private TagListView fileTypeList;
    private TagListView fileFromList;

    public static SearchFileFragment newInstance() {
        SearchFileFragment fragment = new SearchFileFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    private TextView resultCountText;
    private LinearLayout searchHeader;
    private LocalFileAdapter resultAdapter;
    private RelativeLayout historyContainer;
    private ImageView emptyImage;
    private TextView searchTagText;
    private EditText searchInput;
    private ImageView clearButton;
    private ImageView deleteHistoryButton;
    private TextView cancelButton;
    private ImageView scrollTopButton;
    /**
     * Limits the search report to the first non-empty text change; nothing in this class sets it
     * back to false.
     */
    private boolean hasReportedSearch = false;

    /**
     * Replaced in onViewCreated by the list from LocalUniqueIdMap, then sent with the keyword
     * request in loadCommonTags.
     */
    private ArrayList<LocalFileInfo> localFiles = new ArrayList<>();
    /**
     * Stays false until initFileBackupState sees a true flag; until then refreshResultList skips
     * the backup-state lookup.
     */
    private boolean fileBackupReady = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_page_layout, container, false);
        ViewInjector.inject(view);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // register throws if this subscriber is already registered, hence the check; registering
        // also delivers any sticky BooleanHolder at once to initFileBackupState.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        localFiles = LocalUniqueIdMap.getInstance().getLocalFiles();

        // Seeds the filter with the launch text before anything is built, so setupSearchInput
        // reads the preset source and type from getFileFrom and getFileType.
        FileFilterManager.getInstance().updateFilter(getDefaultInput());

        showHistoryTags();

        // loadCommonTags only starts a background request; the common tags show up later on the UI
        // thread.
        loadCommonTags();
        loadTagLists();
        setupSearchInput();
        refreshResultList();
    }

    /**
     * Returns an empty string when the fragment has no activity; otherwise whatever SearchActivity
     * read from its Intent, which is null if the extra was missing.
     */
    private String getDefaultInput() {
        SearchActivity searchActivity = ((SearchActivity) getActivity());
        if (searchActivity != null) {
            return searchActivity.getDefaultInput();
        }
        return "";
    }


    /**
     * An empty or missing list hides the whole type group; otherwise only one of its tags can be
     * checked at a time.
     */
    private void updateFileTypeTags(List<KeyWordItem> fileTypeItems) {
        if (CollectionUtils.isCollectionEmpty(fileTypeItems)) {
            fileTypeList.setVisibility(View.GONE);
        } else {
            fileTypeList.setVisibility(View.VISIBLE);
            fileTypeList.setOnlyCheckOne(true);
            fileTypeList.setTags(fileTypeItems, "类型");
        }
    }

    /**
     * Same rule as the type group, applied to the source tags.
     */
    private void updateFileFromTags(List<KeyWordItem> fileFromItems) {
        if (CollectionUtils.isCollectionEmpty(fileFromItems)) {
            fileFromList.setVisibility(View.GONE);
        } else {
            fileFromList.setVisibility(View.VISIBLE);
            fileFromList.setOnlyCheckOne(true);
            fileFromList.setTags(fileFromItems, "来源");
        }
    }

    /**
     * When a source or type filter is preset, the launch text is shown as a chip using the
     * background FileFilterManager picks for it. The empty image is then hidden, and so is each
     * tag group whose value is preset. Otherwise the chip is hidden and the empty image shown.
     */
    private void setupSearchInput() {
        final int fileFrom = FileFilterManager.getInstance().getFileFrom();
        final int fileType = FileFilterManager.getInstance().getFileType();

        if (fileFrom != 0
                || fileType != 0) {
            final int drawableResId  = FileFilterManager.getInstance().getLabelResId(getDefaultInput());

            searchTagText.setVisibility(View.VISIBLE);
            searchTagText.setBackgroundResource(drawableResId);
            searchTagText.setText(getDefaultInput());

            emptyImage.setVisibility(View.GONE);

            if(fileFrom != 0){
                fileFromList.setVisibility(View.GONE);
            }
            if(fileType != 0){
                fileTypeList.setVisibility(View.GONE);
            }
        } else {
            searchTagText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }


        // Only afterTextChanged does work: each edit, including setText and insert calls made by
        // this class, pushes the full text into the filter and rebuilds the list.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged input: " + s);
                if (s == null) {
                    return;
                }
                FileFilterManager.getInstance().setSearchInput(s.toString());
                refreshResultList();
                if(!TextUtils.isEmpty(s.toString())&&!hasReportedSearch){
                    SoftUseUploadController.reportCount(35812, false);
                    hasReportedSearch=true;
                }


            }
        });


        // Runs 500 ms later on the main thread. With a preset source or type it returns early, so
        // the keyboard is not raised. firstFocus limits focusing to once per fragment instance,
        // and a null getContext() means the fragment was detached meanwhile.
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "fileFrom: " + fileFrom);
                Log.i(TAG, "fileType: " + fileType);

                if(fileFrom != 0
                        || fileType != 0) {
                    return;
                }

                if (getContext() != null && firstFocus) {
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput switches the keyboard between shown and hidden, so with the
                    // keyboard hidden at this point it opens it.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    firstFocus = false;
                }
            }
        }, 500);

    }

    private void loadTagLists() {
        List<KeyWordItem> fileTypeItems = FileFilterManager.getInstance().getFileTypeItems();
        List<KeyWordItem> fileFromItems = FileFilterManager.getInstance().getFileFromItems();
        updateFileTypeTags(fileTypeItems);
        updateFileFromTags(fileFromItems);
    }

    /**
     * The header is built in code, and its tag groups, history container, delete button and count
     * text are looked up inside it. The search bar, chip, empty image, scroll button and list come
     * from the inflated layout. The header is later handed to LocalFileAdapter together with the
     * files.
     */
    private void bindViews(View view) {
        SearchHeader searchHeader2 = new SearchHeader(getContext());
        searchHeader = searchHeader2;

        historyList = searchHeader2.findViewById(R.id.history_list);
        commonList = searchHeader2.findViewById(R.id.common_list);
        fileTypeList = searchHeader2.findViewById(R.id.filetype_list);
        fileFromList = searchHeader2.findViewById(R.id.filefrom_list);
        historyContainer = searchHeader2.findViewById(R.id.history_iv_container);
        resultCountText = searchHeader2.findViewById(R.id.file_count);


        searchTagText = view.findViewById(R.id.edt_search_tag);

        emptyImage = view.findViewById(R.id.empty_img);
        scrollTopButton = view.findViewById(R.id.scroll_top_img);
        resultList = view.findViewById(R.id.recyclerview);
        searchInput = view.findViewById(R.id.edt_search_input);

        cancelButton = view.findViewById(R.id.tv_search_cancel);
        clearButton = view.findViewById(R.id.img_search_clear);
        deleteHistoryButton = searchHeader2.findViewById(R.id.history_iv);

        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteHistoryButton.setOnClickListener(this);
        // All four buttons share onClick, which tells them apart by view id.
        scrollTopButton.setOnClickListener(this);

        bindTagListeners();
    }

    /**
     * History and common tags only edit the search text, which the TextWatcher turns into a filter
     * update and refresh. Type and source tags change the filter directly and refresh without
     * touching the text.
     */
    private void bindTagListeners() {
        historyList.setmCheckDataListener(new TagListView.CheckListener() {
            @Override
            public void onCheckChanged(String tag, boolean isAdd) {
                updateSearchText(tag, isAdd);
                if (isAdd) {
                    SoftUseUploadController.reportCount(35813, false);
                }
                Log.i(TAG, "historyList tag : " + tag + "isAdd ： " + isAdd);
            }
        });
        commonList.setmCheckDataListener(new TagListView.CheckListener() {
            @Override
            public void onCheckChanged(String tag, boolean isAdd) {
                updateSearchText(tag, isAdd);
                if (isAdd) {
                    SoftUseUploadController.reportCount(35814, false);
                }
                Log.i(TAG, "commonList tag : " + tag + "isAdd ： " + isAdd);
            }
        });
        fileTypeList.setmCheckDataListener(new TagListView.CheckListener() {
            @Override
            public void onCheckChanged(String tag, boolean isAdd) {
                if (isAdd) {
                    SoftUseUploadController.reportCount(35815, false);
                }
                Log.i(TAG, "fileTypeList tag: " + tag + "isAdd ： " + isAdd);
                if (isAdd) {
                    FileFilterManager.getInstance().updateFilter(tag);
                    refreshResultList();
                } else {
                    // Unchecking a type tag reapplies an empty filter string, while unchecking a
                    // source tag below only sets the source back to 0.
                    FileFilterManager.getInstance().updateFilter("");
                    refreshResultList();
                }

            }
        });

        fileFromList.setmCheckDataListener(new TagListView.CheckListener() {
            @Override
            public void onCheckChanged(String tag, boolean isAdd) {
                Log.i(TAG, "fileFromList tag: " + tag + "  isAdd ： " + isAdd);

                if (isAdd){
                    SoftUseUploadController.reportCount(35815, false);
                    FileFilterManager.getInstance().updateFilter(tag);
                    refreshResultList();
                } else {
                    FileFilterManager.getInstance().setFileFrom(0);
                    refreshResultList();
                }
            }
        });
    }

    /**
     * When a known file key is checked, the first known key already in the text is removed first.
     * E.g. if A and B are both known keys and the text holds A, checking B deletes A before B is
     * added. A tag not yet in the text is inserted with a trailing space. Unchecking removes every
     * occurrence of the tag.
     */
    private void updateSearchText(String tag, boolean isAdd) {
        String input = searchInput.getText().toString();

        if (isAdd) {
            if(FileFilterManager.getInstance().isKnownFileKey(tag)){
                String[] keyWordsList = FileFilterManager.getInstance().splitKeywords(input);
                for(String keyword: keyWordsList){
                    if(FileFilterManager.getInstance().isKnownFileKey(keyword)){
                        Log.i(TAG, "handleSearchString oldString: " + keyword);
                        // replace removes every occurrence of the keyword, even inside other
                        // words, and setText fires the TextWatcher, so the list is refreshed here
                        // and again after the insert below.
                        input = input.replace(keyword,"");
                        searchInput.setText(input);
                        break;
                    }
                }
            }
            if (!input.contains(tag)) {
                String suffix = tag+ " ";
                int pos = searchInput.getSelectionStart();
                Editable editable = searchInput.getEditableText();
                // A cursor at the end, or -1 with no selection, takes the append branch.
                if (pos >= 0 && pos < editable.length()) {
                    editable.insert(pos, suffix);
                } else {
                    editable.append(suffix);
                }
            }
        } else {
            if (input.contains(tag)) {
                String newText = input.replace(tag, "");
                searchInput.setText(newText);
            }
        }
    }

    /**
     * History is read synchronously; an empty result hides the whole history container.
     */
    private void showHistoryTags() {
        List<KeyWordItem> searchHistory = SearchHistoryManager.getSearchHistory();
        if (CollectionUtils.isCollectionEmpty(searchHistory)) {
            historyContainer.setVisibility(View.GONE);
        } else {
            SoftUseUploadController.reportCount(35811, false);
            historyContainer.setVisibility(View.VISIBLE);
            //只显示一行
            historyList.setLINE_LIMIT(1);
            historyList.setTags(searchHistory, "历史");
        }
    }

    /**
     * Requests keyword suggestions for localFiles on a background executor. Both callbacks post to
     * the UI thread only while the fragment still has an activity; otherwise the result is
     * dropped. A failure or an empty list hides the common tag group.
     */
    private void loadCommonTags() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KeyWordsProtocol protocol = new KeyWordsProtocol();
                protocol.requestKeyWords(localFiles, new KeyWordsProtocol.KeyWordsCallback() {
                    @Override
                    public void onFailure() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commonList.setVisibility(View.GONE);
                                }
                            });
                        }
                        Log.i(TAG, "onFail: ");
                    }

                    @Override
                    public void onSuccess(final ArrayList<KeyWordInfo> info) {
                        Log.i(TAG, "onSuccess size: " + info.size());
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (CollectionUtils.isCollectionEmpty(info)) {
                                        commonList.setVisibility(View.GONE);
                                    } else {
                                        List<KeyWordItem> tags = new ArrayList<>();
                                        for (KeyWordInfo keyWordInfo : info) {
                                            KeyWordItem item = new KeyWordItem(keyWordInfo.keyWord);
                                            tags.add(item);
                                        }
                                        commonList.setVisibility(View.VISIBLE);
                                        //设置只显示一行数据
                                        commonList.setLINE_LIMIT(1);
                                        commonList.setTags(tags, "标签");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the whole result view from FileFilterManager. It updates the count, refreshes or
     * creates the adapter, rebinds the layout manager and every listener, and, once backup data is
     * ready, looks up backup states off the main thread. It runs on every text change, tag change
     * and backup-ready event.
     */
    private void refreshResultList() {

        // A non-blank launch text is reapplied to the filter on every refresh, after any change
        // made since by tags or typing.
        if (!StringUtil.isBlank(getDefaultInput())) {
            FileFilterManager.getInstance().updateFilter(getDefaultInput());
        }

        final ArrayList<LocalFileInfo> files = FileFilterManager.getInstance().getFilteredFiles();
        resultCountText.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.VISIBLE);

        String fileCountText = "共";
        // The count is wrapped in a font tag so Html.fromHtml colours only the number, e.g. 12
        // results show the plain prefix, a coloured 12 and the plain suffix.
        String colorCount = "<font color='#2289FF'>" + files.size() + "</font>";
        fileCountText = fileCountText + colorCount + "个文件";
        final Spanned sp = Html.fromHtml(fileCountText);
        resultCountText.setText(sp);

        if (resultAdapter != null) {
            resultAdapter.setFilesWithHeader(files, searchHeader);
        } else {
            resultAdapter = new LocalFileAdapter(getActivity(), files, searchHeader, -3);
        }
        // A new layout manager and detaching then reattaching the adapter make the list rebind
        // from scratch. The listeners below capture this call's files and layoutManager, so they
        // are replaced on every refresh.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(null);
        resultList.setAdapter(resultAdapter);
        // Click and long click both open the selection page with the tapped position. jumpFrom is
        // 1 when neither source nor type filter is set and 3 otherwise. The first fully visible
        // position minus 1 is passed, e.g. 4 when row 5 is the first fully visible item.
        resultAdapter.setItemClickListener(new LocalFileAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int pos) {
                ArrayList<Integer> posList = new ArrayList<>();
                posList.add(pos);
                if (FileFilterManager.getInstance().getFileFrom() == 0
                        && FileFilterManager.getInstance().getFileType() == 0) {
                    openResultPage(files, posList, 1, layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                } else {
                    openResultPage(files, posList, 3, layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                }
                SoftUseUploadController.reportCount(35818, false);
            }
        });

        resultAdapter.setLongClickListener(new LocalFileAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int pos) {
                ArrayList<Integer> posList = new ArrayList<>();
                posList.add(pos);
                if (FileFilterManager.getInstance().getFileFrom() == 0
                        && FileFilterManager.getInstance().getFileType() == 0) {
                    openResultPage(files, posList, 1, layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                } else {
                    openResultPage(files, posList, 3, layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                }
                SoftUseUploadController.reportCount(35818, false);
            }

        });


        // Removing the old scroll listener first keeps refreshes from stacking listeners.
        if (resultScrollListener != null) {
            resultList.removeOnScrollListener(resultScrollListener);
        }
        resultScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the back-to-top button shows once the last visible
                // position exceeds 9 and hides for positions 1 to 9; at 0 or -1 it is left as it
                // was.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //如果有数据，判断显示返回顶部按钮
                    Log.i(TAG, "findLastVisibleItemPosition: " + layoutManager.findLastVisibleItemPosition());
                    if (layoutManager.findLastVisibleItemPosition() > 0) {
                        boolean visibleLarge = layoutManager.findLastVisibleItemPosition() > 9;

                        scrollTopButton.setVisibility(visibleLarge ? View.VISIBLE : View.GONE);
                    }
                }
            }
        };
        resultList.addOnScrollListener(resultScrollListener);

        // The row object is cast to LocalFileInfo and routed by path. Documents open in
        // TBSX5Activity, and paths matched by FileTypeHelper's second check are opened by
        // FileTypeHelper. Everything else goes to FileDetailActivity. The reported key depends on
        // whether a source or type filter is active.
        resultAdapter.setFileClickListener(new LocalFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(Object file) {
                LocalFileInfo fileInfo = (LocalFileInfo) file;
                String path = fileInfo.path;
                if (FileTypeHelper.isDocument(path)) {
                    TBSX5Activity.show(getActivity(), fileInfo, 1, "");
                } else if(FileTypeHelper.isTencentFile(path)){
                    FileTypeHelper.openTencentFile(path);
                } else {
                    FileDetailActivity.start(getActivity(),
                            fileInfo,
                            1,
                            "");
                }
                if (FileFilterManager.getInstance().getFileFrom() == 0
                        && FileFilterManager.getInstance().getFileType() == 0) {
                    SoftUseUploadController.reportCount(35817, false);
                } else {
                    SoftUseUploadController.reportCount(35832, false);
                }
            }
        });
        // Batch selection passes all selected positions, under the same jumpFrom rule as a single
        // tap.
        resultAdapter.setBatchSelectListener(new LocalFileAdapter.OnBatchSelectListener() {
            @Override
            public void onBatchSelect(final boolean selectAll, ArrayList<Integer> positions) {
                if (FileFilterManager.getInstance().getFileFrom() == 0
                        && FileFilterManager.getInstance().getFileType() == 0) {
                    openResultPage(files, positions, 1, layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                } else {
                    openResultPage(files, positions, 3, layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                }
                SoftUseUploadController.reportCount(36068, false);
            }
        });

        // Added only once, since each call would stack another decoration; it belongs to the first
        // adapter, which this fragment keeps for its whole life.
        if (resultList.getItemDecorationCount() == 0) {
            resultList.addItemDecoration(resultAdapter.new HeaderItemDecoration());
        }

        // The count text made visible above is hidden again for an empty result, and the report
        // runs only for a non-empty one.
        if (CollectionUtils.isCollectionEmpty(files)) {
            resultCountText.setVisibility(View.GONE);
        } else {
            SoftUseUploadController.reportCount(35816, false);
        }

        // For each file in this call's list, DownloadNotifier gives a uniqueId and FileCheckHelper
        // looks for a cloud copy. A file with a copy gets true plus a second flag set when the
        // copy's upload field equals 1; one without gets two false flags.
        if(fileBackupReady){
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ConcurrentHashMap<String, SelectionFlags> data = new ConcurrentHashMap<>();
                    for (int i = 0; i < files.size(); i++) {
                        LocalFileInfo localFileInfo = files.get(i);
                        CloudFileInfo cloudFile = FileCheckHelper.findCloudFile(localFileInfo);
                        String uniqueId = DownloadNotifier.getInstance().getUniqueId(localFileInfo);
                        if (cloudFile != null) {
                            data.put(uniqueId, new SelectionFlags(true, cloudFile.uploadedTencentFile == 1));
                        } else {
                            data.put(uniqueId, new SelectionFlags(false, false));
                        }
                        // Keeping the uniqueId on the file object lets later SelectedItem events
                        // skip recomputing it.
                        files.get(i).uniqueId = uniqueId;
                    }
                    // The adapter only receives the finished map, and only on the main thread.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            resultAdapter.setFilesWithBackupStates(data, files);
                        }
                    });
                }
            });
        }
    }

    /**
     * Switches the activity to the selection page, then resets the shared filter even when no
     * activity is attached.
     */
    private void openResultPage(ArrayList<LocalFileInfo> list, ArrayList<Integer> pos, int jumpFrom, int firstVisibleItemPosition) {
        SearchActivity activity = (SearchActivity) getActivity();
        if (activity != null) {
            activity.switchToResultFragment(list, pos, jumpFrom, firstVisibleItemPosition);
        }
        FileFilterManager.getInstance().reset();
    }

    /**
     * Cleared after the first delayed focus request, so later calls never raise the keyboard
     * again.
     */
    private boolean firstFocus = true;

    /**
     * Sticky, so a BooleanHolder posted before registration still arrives on register. It is
     * delivered on a background thread, so the flag and refresh move to the main thread; a false
     * flag changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void initFileBackupState(BooleanHolder holder) {
        if (holder.flag) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    fileBackupReady = true;
                    refreshResultList();
                }
            });
        }
    }

    //设置单个文件备份状态
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SelectedItem selectedItem) {
        // Reacts only to folder items with an empty taskId whose file's belong field is 1. A blank
        // uniqueId is computed and kept on the file. The row is updated on the main thread only if
        // the filtered list contains that file by equals.
        if (selectedItem.isFolder && "".equals(selectedItem.item.taskId) && selectedItem.item.fileInfo.belong == 1) {
            final LocalFileInfo fileInfo = selectedItem.item.fileInfo;
            fileInfo.uniqueId = StringUtil.isBlank(fileInfo.uniqueId) ?
                    DownloadNotifier.getInstance().getUniqueId(fileInfo) : fileInfo.uniqueId;
            if (FileFilterManager.getInstance().getFilteredFiles().contains(fileInfo)) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        resultAdapter.updateBackupState(fileInfo.uniqueId, true, false);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileWrapper fileWrapper) {
        // Marks the row with this uniqueID as backed up with the second flag false; the
        // CloudFileRef handler below sets both flags true.
        resultAdapter.updateBackupState(fileWrapper.cloudFile.uniqueID, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileRef cloudFileRef) {
        resultAdapter.updateBackupState(cloudFileRef.cloudFile.uniqueID, true, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameList nameList) {
        // Each name is removed from the adapter as a path; before the first refresh creates the
        // adapter the event is ignored.
        if (resultAdapter != null) {
            ArrayList<String> list = nameList.names;
            for (int i = 0; i < list.size(); i++) {
                resultAdapter.removeFileByPath(list.get(i));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The filter is cleared and the subscriber unregistered before the remaining text is split
        // into keywords and saved, so the last search becomes history.
        FileFilterManager.getInstance().clearData();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        final String input = searchInput.getText().toString();
        SearchHistoryManager.saveSearchHistory(FileFilterManager.getInstance().splitKeywords(input));

    }

    @Override
    public void onClick(View v) {
        // Cancel finishes the activity. Clear empties the input, which refreshes the list through
        // the TextWatcher, then reloads history and common tags. The delete button hides the
        // history container and clears stored history. The scroll button jumps to the top and
        // hides itself.
        int id = v.getId();
        if (id == R.id.tv_search_cancel) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.img_search_clear) {
            searchInput.setText("");
            showHistoryTags();
            loadCommonTags();
        } else if (id== R.id.history_iv) {
            historyContainer.setVisibility(View.GONE);
            SearchHistoryManager.clearSearchHistory();
        } else if (id== R.id.scroll_top_img) {
            resultList.scrollToPosition(0);
            scrollTopButton.setVisibility(View.GONE);
        }
    }
}
