/*
 * Builds a category-search card for a software list, made of a heading, a rolling search box fed
 * by history entries, and a six-column grid of recommended categories. Each new holder hides its
 * own row, then starts two asynchronous loads through SoftBackupManager. History entries become
 * search hints and also fill the adapter-wide softItems list. Recommended categories are filtered
 * to those with at least one uninstalled app before the row is shown, and both results are applied
 * on the main thread. Tapping a hint or the empty placeholder opens ObterelSearchActivity, which
 * receives softItems either inside the Intent or through a file, depending on its parcelled size.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.backup.SelectableItem;
import app.restore.RestorePresenterImpl;
import app.obterel.item.PaddingItem;
import app.pridano.SoftwareUtils;
import app.util3.FileStore;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.category.SoftwareCategoryAdapter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverToSearchObject;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.ObterelSearchActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.components.AbstractTextList;
import com.tencent.belnonor.ui.components.VerticalRollingTextView;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdCategory;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

//分类搜索
public class SoftCategoryAdapter implements AdapterDelegate {
    private int viewType;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Shared by every holder of this adapter: loadHotWords rewrites it and startSearch sends it to
     * the search screen. It is an ArrayList because putParcelableArrayListExtra requires one.
     */
    private ArrayList<SoftItem> softItems = new ArrayList<>();

    public SoftCategoryAdapter(LayoutInflater inflater, Activity activity, int viewType) {
        this.inflater = inflater;
        this.activity = activity;
        this.viewType = viewType;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return (viewHolder instanceof SoftCategoryHolder);
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new SoftCategoryHolder(inflater.inflate(R.layout.soft_list_items_category, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, boolean isLastItem) {
        SoftCategoryHolder vh = (SoftCategoryHolder) holder;
        PaddingItem myItem = (PaddingItem) item;
        vh.title.setText("分类搜索");
        // Rolling follows visibility. showHotWords makes the box visible only when hints exist, so
        // a hidden box stays paused and a visible one resumes when the row is bound again.
        if (vh.searchText.getVisibility() == View.GONE){
            vh.searchText.stopRolling();
        }else {
            vh.searchText.resumeRolling();
        }
    }

    class SoftCategoryHolder extends RecyclerView.ViewHolder {

        /**
         * Clickable placeholder that stays visible until hints arrive; a tap opens search with no
         * preset text.
         */
        private View emptyView;
        private RecyclerView categoryList;
        private TextView title;
        private RelativeLayout searchLayout;
        private VerticalRollingTextView searchText;
        /**
         * Each holder owns its own category adapter, so grids in different holders never share
         * items.
         */
        private SoftwareCategoryAdapter categoryAdapter;

        public SoftCategoryHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_category_title);
            searchLayout = (RelativeLayout) itemView.findViewById(R.id.rl_search_layout);
            categoryList = (RecyclerView) itemView.findViewById(R.id.rv_category_list);
            categoryAdapter = new SoftwareCategoryAdapter();
            searchText = (VerticalRollingTextView) itemView.findViewById(R.id.software_box_search_tv);
            emptyView = itemView.findViewById(R.id.view_empty);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoftUseUploadController.reportCount(36419, false);
                    startSearch("");
                }
            });
            // The row stays hidden until loadCategories receives a non-empty list; an empty load
            // or onEmpty keeps it hidden.
            itemView.setVisibility(View.GONE);
            // Both loads start when a holder is created, not on bind, so they run once per holder
            // rather than on every rebind.
            loadHotWords(emptyView, searchText);
            loadCategories(itemView, categoryList, categoryAdapter);
        }
    }

    /**
     * Requests backup data and turns the history list given to onRestoreAppended into hint words,
     * one per entry, built from each entry's package name. Only onRestoreAppended acts; the other
     * callbacks do nothing.
     */
    private void loadHotWords(final View view, final VerticalRollingTextView searchText) {
        SoftBackupManager.getInstance().getData(new RestorePresenterImpl.BackupCallback() {
            @Override
            public void onRestoreStarted() {
            }

            @Override
            public void onRestoreAppended(List<SelectableItem> added, List<SelectableItem> addedHistory) {
                final ArrayList<String> words = new ArrayList<>();
                // Cleared before refilling, so softItems matches the latest history and stays
                // index-aligned with words.
                softItems.clear();
                if (!CollectionUtils.isCollectionEmpty(addedHistory)) {
                    for (SelectableItem item : addedHistory) {
                        String appName = item.getItem().packageName;
                        int length = appName.length();
                        // Names longer than 15 characters are cut to their first 14; a
                        // 20-character name keeps characters 0 through 13.
                        if (length > 15) {
                            appName = appName.substring(0, 14);
                        }
                        words.add(appName);
                        softItems.add(item.getItem());
                    }
                }
                // The view changes in showHotWords go through MainThread2 so that they run on the
                // main thread, whatever thread delivers this callback.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showHotWords(view, searchText, words);
                    }
                });
            }

            @Override
            public void onRestoreError(int reason) {

            }

            @Override
            public void onRestoreDone(List<SelectableItem> added, List<SelectableItem> addedHistory) {

            }
        });

    }

    /**
     * With at least one word, swaps the placeholder for the rolling box and starts it. With none,
     * the placeholder stays and nothing rolls. Count 36418 is reported in both cases.
     */
    private void showHotWords(View view, final VerticalRollingTextView searchText, final ArrayList<String> words) {
        if (!CollectionUtils.isCollectionEmpty(words)) {
            view.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            // formatItem returns each word unchanged, so the box shows exactly the truncated
            // names.
            AbstractTextList<String> list = new AbstractTextList<String>(words) {
                @Override
                protected String formatItem(String data) {
                    return data;
                }
            };
            searchText.setDataSetAdapter(list);
            searchText.setOnItemClickListener(new VerticalRollingTextView.OnItemClickListener() {
                @Override
                public void onItemClick(VerticalRollingTextView textView, int index) {
                    SoftUseUploadController.reportCount(36368, false);
                    SoftUseUploadController.reportCount(36419, false);
                    if (CollectionUtils.isCollectionEmpty(words)) {
                        startSearch("");
                    } else {
                        // index is the position of the tapped line in words, and that word becomes
                        // the preset query.
                        startSearch(words.get(index));
                    }
                }
            });
            searchText.startRolling();
        }
        SoftUseUploadController.reportCount(36418, false);
    }

    /**
     * Measures softItems by parcelling it inside a RecoverToSearchObject, then chooses how to
     * deliver it to the search screen.
     */
    private void startSearch(String defaultText) {
        RecoverToSearchObject object = new RecoverToSearchObject();
        object.softItems = softItems;
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        object.writeToParcel(parcel, 0);
        final byte[] bytes = parcel.marshall();
        // Recycled right after marshall, once the bytes have been copied out.
        parcel.recycle();
        // 128*1024 is 131072 bytes. At or above that size, the list goes to a file and the Intent
        // carries only the IS_USE_FILE flag and the default text; Intent extras travel in a
        // size-limited Binder transaction. Below that size, the list is sent in RECOVER_LIST.
        if(bytes.length >= 128*1024){
            Intent intent = new Intent(activity, ObterelSearchActivity.class);
            intent.putExtra("IS_USE_FILE", true);
            intent.putExtra("DEFAULT_TEXT", defaultText);
            // The file is written before startActivity, so it already exists when the search
            // screen starts.
            FileStore.writeToFile("parceable_file_data", bytes);
            activity.startActivity(intent);
        }else {
            Intent intent = new Intent(activity, ObterelSearchActivity.class);
            intent.putParcelableArrayListExtra("RECOVER_LIST", softItems);
            intent. putExtra("DEFAULT_TEXT", defaultText);
            activity.startActivity(intent);
        }
    }

    /**
     * Sets up the six-column grid, then fetches recommended categories. onLoaded shows parent and
     * gives the adapter only categories with missing apps, while an empty list or onEmpty hides
     * parent. parent is the holder's itemView, which the constructor hid.
     */
    private void loadCategories(final View parent, RecyclerView categoryList, final SoftwareCategoryAdapter adapter) {
        categoryList.setLayoutManager(new GridLayoutManager(activity, 6));
        categoryList.setAdapter(adapter);
        SoftBackupManager.getInstance().fetchData(new SoftBackupManager.SoftBackupCallback() {
            @Override
            public void onLoaded(final List<RcmdCategory> data) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CollectionUtils.isCollectionEmpty(data)) {
                            SoftUseUploadController.reportCount(36420, false);
                            // The row is shown once the list is non-empty, even if the filter
                            // below keeps no category and the grid stays empty.
                            parent.setVisibility(View.VISIBLE);
                            List<RcmdCategory> validData = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                RcmdCategory category = data.get(i);
                                // A category whose apps are all installed is dropped. With three
                                // apps of which two are installed, countMissingApps returns 1 and
                                // the category is kept.
                                if (countMissingApps(category) > 0) {
                                    validData.add(category);
                                }
                            }
                            adapter.setItems(validData);
                        } else {
                            parent.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onEmpty() {
                Log.i("CategoryTest", "onFail: ");
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        parent.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Counts the apps in the category whose package SoftwareUtils reports as not installed. An
     * empty apps list gives 0, so such a category is never shown.
     */
    private int countMissingApps(RcmdCategory category) {
        int missingApps = 0;
        for (RcmAppInfo appInfo : category.apps) {
            boolean installed = SoftwareUtils.isPackageInstalled(AppContext.context, appInfo.packageName);
            if (!installed) {
                missingApps++;
            }
        }

        return missingApps;
    }
}
