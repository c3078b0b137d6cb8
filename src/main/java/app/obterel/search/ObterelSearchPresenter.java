/*
 * Runs a software search screen by merging three sources into the rows shown to a SearchListener.
 * The sources are restore entries passed in through the launch Intent or a file store, network
 * search results, and download task state. The constructor builds the restore rows once and
 * registers downloadListener with the shared DownloadCenter. From then on download events are
 * forwarded to the listener until unregisterListener is called. search and suggest record the
 * keyword and ask the model. The model answers through searchResultCallback, which calls fillItems
 * to combine restore rows matching the keyword with network rows before pushing the list out.
 * keyword, searchItems and hasLocalMatch are shared between these callbacks and the public
 * methods.
 */
package app.obterel.search;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverToSearchObject;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.SearchTipItem;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.ObterelSearchItem;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.ObterelSearchItem.SearchItemType;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.software.LocalAppScanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.AppContext;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import search2.ObterelSearchModel;
import search2.ObterelSearchModel.SearchResultCallback;
import app.util3.FileStore;
import app.util3.StringSanitizer;

/**
 * 
 * ObterelSearchPresenter drives the search module's entire process
 */
public class ObterelSearchPresenter {
    /**
     * May be null; every forwarding call checks it before use.
     */
    private SearchListener listener;
    
    private ObterelSearchModel searchEngine;
    
    /**
     * Read by fillItems when results arrive, so it must be set by search, suggest or setKeyword
     * before the model responds.
     */
    private String keyword;
    
    /**
     * Restore rows built only in the constructor; getSearchItems returns this same list, not a
     * copy.
     */
    private List<ObterelSearchItem> searchItems = new ArrayList<>();
    
    private List<SearchTipItem> suggestionItems = new ArrayList<>();
    
    /**
     * Set by fillItems and cleared by the result callbacks.
     */
    private boolean hasLocalMatch;
    
    /**
     * Forwards installs, errors, package checks, progress, start, record updates and pause changes
     * to the listener. Removal, cancellation, item loading, list changes and refresh are ignored.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onRemoved(String downloadKey) {
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> loadedItems) {
        }

        @Override
        public void onCancelled(String downloadKey) {
        }

        @Override
        public void onDownloadsChanged() {
        }

        @Override
        public void onInstalled(String packageName, String versionName) {
            if (listener != null) listener.onInstalled(packageName, versionName);
        }

        @Override
        public void onError(String downloadKey, int errorCode, String message) {
            if (listener != null) listener.onError(downloadKey, errorCode, message);
        }

        @Override
        public void onPackagesChecked(List<String> packageNameList) {
            if (listener != null) listener.onPackagesChecked(packageNameList);
        }

        @Override
        public void onProgress(String downloadKey, int progress, long speed) {
            // The download speed is dropped; the listener only receives key and progress.
            if (listener != null) listener.onProgress(downloadKey, progress);
        }

        @Override
        public void onDownloadStarted(String downloadKey) {
            if (listener != null) listener.onDownloadStarted(downloadKey);
        }

        @Override
        public void onRecordUpdated(String downloadKey, String post_asl, String post_aslc) {
            if (listener != null) listener.onRecordUpdated(downloadKey, post_asl, post_aslc);
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onPausedChanged(String downloadKey, boolean isPaused) {
            // The listener's onPaused is called for both pause and resume, since isPaused is not
            // passed on.
            if (listener != null) listener.onPaused(downloadKey);
        }
    };
    
    private final SearchResultCallback searchResultCallback = new SearchResultCallback() {
        @Override
        public void onHotWordsLoaded(List<SearchTipItem> searchItems) {
            // Hot words are stored in suggestionItems only while a listener is attached.
            if (listener != null) {
                suggestionItems.clear();
                suggestionItems.addAll(searchItems);
                listener.onSuggestionItems(searchItems);
            }
        }
        
        @Override
        public void onSoftSearchedWithKeywords(List<BaseItemInfo> searchItems, List<String> downloadKeys) {
            List<ObterelSearchItem> result = new ArrayList<>();
            
            fillItems(searchItems, result, DownloadScene.OBTEREL_SEARCH_SUGGESTION);
            
            if (downloadKeys != null && downloadKeys.size() > 0) {
                ObterelSearchItem item;
                for (String str : downloadKeys) {
                    item = new ObterelSearchItem();
                    item.name = str;
                    item.type = SearchItemType.DOWNLOAD_KEY;
                    result.add(item);
                }
                // Any returned key string clears the local-match flag that fillItems may have set.
                hasLocalMatch = false;
            }
            
            if (listener != null) listener.onSearchItems(result);
        }
        
        // Full search results use the same merge as suggestions but are tagged with the
        // search-result download scene and carry no key rows.
        @Override
        public void onSoftSearched(List<BaseItemInfo> searchItems) {
            List<ObterelSearchItem> result = new ArrayList<>();

            fillItems(searchItems, result, DownloadScene.OBTEREL_SEARCH_RESULT);

            if (listener != null) listener.onSearchItems(result);
        }
    };
    
    public interface SearchListener {
        void onSuggestionItems(List<SearchTipItem> searchItems);
        void onSearchItems(List<ObterelSearchItem> searchItems);
        void onInstalled(String packageName, String version);
        void onError(String downloadId, int errorCode, String errorMessage);
        void onProgress(String downloadId, int progress);
        void onRecordUpdated(String downloadId, String post_asl, String post_aslc);
        void onPaused(String downloadId);
        void onDownloadStarted(String downloadId);
        void onPackagesChecked(List<String> packageNameList);
    }
    
    private LocalAppScanner packageChecker = new LocalAppScanner(AppContext.context);
    
    /**
     * Registers with the shared DownloadCenter and caps its concurrent downloads at 2; both affect
     * that global instance, not just this presenter.
     */
    public ObterelSearchPresenter(SearchListener listener, Intent launchIntent) {
        this.listener = listener;
        
        searchEngine = new ObterelSearchModel(searchResultCallback);
        
        DownloadCenter.getInstance().addListener(downloadListener);
        DownloadCenter.getInstance().setMaxConcurrent(2);
        
        if (launchIntent != null) {
            List<SoftItem> softItems = null;
            
            // IS_USE_FILE chooses where the restore list comes from: a parcel saved as bytes in
            // the file store, or a parcelable list extra named RECOVER_LIST.
            boolean useFileTransit = launchIntent.getBooleanExtra("IS_USE_FILE", false);
            
            if (useFileTransit) { // use filestore
                Object ins = FileStore.readFromFile("parceable_file_data");
                
                if(null != ins){
                    byte[] datas = (byte[])ins;
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(datas, 0, datas.length);
                    // unmarshall leaves the read position at the end of the data, so it is reset
                    // to 0 before the object is rebuilt from the parcel.
                    parcel.setDataPosition(0);
                    RecoverToSearchObject obj = RecoverToSearchObject.CREATOR.createFromParcel(parcel);
                    if(null != obj){
                        softItems = obj.softItems;
                    }
                    parcel.recycle();
                }
            } else {
                softItems = launchIntent.getParcelableArrayListExtra("RECOVER_LIST");
            }
            
            if (softItems != null) {
                for (SoftItem item : softItems) {
                    // Only visible restore items become rows. Each is marked not downloadable and
                    // given the restore button text.
                    if (item.visible) {
                        ObterelSearchItem copy = copySoftItem(item);
                        
                        copy.type = SearchItemType.DOWNLOAD_ITEM;
                        copy.downloadable = false;
                        copy.buttonText = AppContext.context.getString(R.string.soft_restore_restore);
                        
                        // Live task state is looked up by the item's unique key, so a restore row
                        // shows any download already in progress for it.
                        DownloadInfo info = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                        
                        copy.downloadMode = info.status;
                        copy.downloadCount = info.attempts;
                        copy.downloadedSize = info.sizeBytes;
                        copy.downloadSource = DownloadScene.OBTEREL_SEARCH_RECOVER;
                        
                        // The task's md5 and url fill the report fields only when the item has no
                        // report context of its own.
                        if (TextUtils.isEmpty(copy.reportContext) && !TextUtils.isEmpty(info.md5)) {
                            copy.reportContext = info.md5;
                            copy.reportContextExt = info.url;
                        }
                        
                        searchItems.add(copy);
                    }
                }
            }
        }
    }
    
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    
    /**
     * In practice this is true only when a restore row matched the keyword, the network list was
     * null or empty, and, for suggestions, no key strings came back. Each of those other cases
     * clears the flag.
     */
    public boolean isLocalMatch() {
        return hasLocalMatch;
    }
    
    public void unregisterListener() {
        DownloadCenter.getInstance().removeListener(downloadListener);
    }
    
    public List<ObterelSearchItem> getSearchItems() {
        return searchItems;
    }
    
    public boolean hasSearchItems() {
        return searchItems.size() > 0;
    }
    
    public void search(String keyword) {
        this.keyword = keyword;
        searchEngine.searchSoft(keyword);
    }
    
    public void suggest(String keyword) {
        Log.i("SearchTest", "suggestSearch: " + keyword);
        this.keyword = keyword;
        searchEngine.searchSoftSuggest(keyword);
    }
    
    /**
     * Asks for hot words instead of results; they come back through onHotWordsLoaded.
     */
    public void cancelSearch() {
        searchEngine.requestHotWords();
    }
    
    // 恢复数据 > 其他
    private void fillItems(List<BaseItemInfo> searchItems, List<ObterelSearchItem> items, DownloadScene downloadScene) {
        Set<String> packageNameSet = new HashSet<String>();
        hasLocalMatch = false;
        
        if (this.searchItems != null && this.searchItems.size() > 0) {
            if (!TextUtils.isEmpty(this.keyword)) {
                for (ObterelSearchItem item : this.searchItems) {
                    if (item.name.contains(this.keyword)) {
                        items.add(item);
                        packageNameSet.add(item.packageName);
                        hasLocalMatch = true; // 在恢复数据中搜索到了相关的应用
                    }
                }
            }
        }
        
        if (searchItems != null && searchItems.size() > 0) {
            for (BaseItemInfo info : searchItems) {
                // Only RcmAppInfo entries become rows; any other BaseItemInfo in the list is
                // dropped.
                if (info instanceof RcmAppInfo) {
                    ObterelSearchItem item = toSearchItem((RcmAppInfo) info);
                    item.type = SearchItemType.DOWNLOAD_ITEM;
                    
                    // Setting this to true overrides the value toSearchItem derived from
                    // downloadType.
                    item.downloadable = true;
                    
                    if (!packageNameSet.contains(item.packageName)) {
                        PackageInfo packageInfo = packageChecker.getPackageInfo(item.packageName);
                        
                        if (packageInfo != null) {
                            // For an installed package, a lower installed version gives an update
                            // button. For example, installed 10 and offered 12 shows update, while
                            // installed 12 or higher marks the row as installed.
                            if (packageInfo.versionCode < item.versionCode) { // 有新版本
                                item.downloadable = true;
                                item.buttonText = AppContext.context.getString(R.string.obterel_search_update_btn);
                                item.downloadMode = DownloadStatus.NORMAL;
                            } else {
                                item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                            }
                        } else {
                            // Packages that are not installed take their size, status and attempt
                            // count from the download task keyed by uniqueKey.
                            DownloadInfo info2 = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                            
                            item.downloadedSize = info2.sizeBytes;
                            item.downloadMode = info2.status;
                            item.downloadCount = info2.attempts;

                            if (TextUtils.isEmpty(item.reportContext) && !TextUtils.isEmpty(info2.md5)) {
                                item.reportContext = info2.md5;
                                item.reportContextExt = info2.url;
                            }
                        }

                        item.downloadSource = downloadScene;
                        items.add(item);
                    }
                }
            }
            
            // A non-empty network list always clears the flag, even if a restore row matched
            // above.
            hasLocalMatch = false;
        }
    }
    
    /**
     * Maps a recommendation entry to a row. The versionCode copy sits inside a try block after a
     * default of 0, so the row keeps 0 if reading it throws.
     */
    public ObterelSearchItem toSearchItem(RcmAppInfo info) {
        ObterelSearchItem item = new ObterelSearchItem();
        item.visible = true;
        item.appId = info.appId;
        item.tagOne = info.tagText;
        item.iconUrl = info.iconUrl;
        item.name = info.name;
        item.sizeBytes = info.fileSize;
        item.versionName = info.versionName;
        item.packageName = info.packageName;
        
        item.versionCode = 0;
        
        try{
            item.versionCode = info.versionCode;
        }catch(Exception e){
            e.printStackTrace();
        }
        
        // A downloadType of 1 marks the row not downloadable; any other value allows download.
        if (info.downloadType != 1) {
            item.downloadable = true;
        } else {
            item.downloadable = false;
        }
        item.signature = info.certSignature;
        item.source = info.source;
        item.description = info.description;
        // The unique key is the sanitized joining of package name, version name and ".apk". For
        // example, "com.a" and "1.0" give "com.a1.0.apk" before sanitizing; fillItems uses this
        // key to look up task state.
        item.uniqueKey = StringSanitizer.sanitizeName(info.packageName + info.versionName + ".apk");
        item.cloudExt = info.cloudExt;
        item.channel = info.channel;
        item.reportContext = info.reportContext;
        item.reportContextExt = info.reportContextExt;
        item.buttonText = info.buttonText;
        item.shortDescription = info.summary;
        item.downloadCount = info.downloadCount;
        item.score = info.score;
        item.detailUrl = info.detailUrl;
        item.bannerUrl = info.bannerUrl;
        item.screenshots = info.screenshotUrls;
        item.updateTime = info.updateTime;
        item.subtitle = info.subtitle;
        item.developer = info.developerName;
        item.source = info.source;
        item.appType = info.appType;
        item.extraText = info.extraInfo;
        
        return item;
    }
    
    /**
     * Copies a restore item field by field into a new row. Reference fields such as screenshots
     * are shared with the original, not duplicated.
     */
    private ObterelSearchItem copySoftItem(SoftItem origin) {
        ObterelSearchItem copy = new ObterelSearchItem();
        
        copy.tagOne = origin.tagOne;
        copy.position = origin.position;
        copy.appId = origin.appId;
        copy.name = origin.name;
        copy.reportContext = origin.reportContext;
        copy.description = origin.description;
        copy.reportContextExt = origin.reportContextExt;
        copy.cloudExt = origin.cloudExt;
        copy.channel = origin.channel;
        copy.speed = origin.speed;
        copy.uniqueKey = origin.uniqueKey;
        copy.downloadedSize = origin.downloadedSize;
        copy.sizeBytes = origin.sizeBytes;
        copy.downloadSource = origin.downloadSource;
        copy.iconUrl = origin.iconUrl;
        copy.downloadable = origin.downloadable;
        copy.topicId = origin.topicId;
        copy.extraOne = origin.extraOne;
        copy.buttonText = origin.buttonText;
        copy.packageName = origin.packageName;
        copy.downloadCount = origin.downloadCount;
        copy.category = origin.category;
        copy.signature = origin.signature;
        copy.source = origin.source;
        copy.downloadMode = origin.downloadMode;
        copy.versionCode = origin.versionCode;
        copy.versionName = origin.versionName;
        copy.shortDescription = origin.shortDescription;
        copy.score = origin.score;
        copy.downloadCount = origin.downloadCount;
        copy.detailUrl = origin.detailUrl;
        copy.bannerUrl = origin.bannerUrl;
        copy.screenshots = origin.screenshots;
        copy.updateTime = origin.updateTime;
        copy.subtitle = origin.subtitle;
        copy.developer = origin.developer;
        copy.source = origin.source;
        copy.appType = origin.appType;
        copy.extraText = origin.extraText;
        
        return copy;
    }
    
    /**
     * A null or empty list does nothing. Storage-unavailable and insufficient-space failures are
     * rethrown as new exceptions of the same type, without the original's details. Any other
     * exception is printed and does not reach the caller.
     */
    public void downloadItems(List<DownloadItem> items) throws StorageUnavailableException, InsufficientSpaceException {
        if (items != null && items.size() != 0) {
            try {
                DownloadCenter.getInstance().retryAddDownloadTasks(items);
            } catch (StorageUnavailableException e) {
                throw new StorageUnavailableException();
            } catch(InsufficientSpaceException e) {
                throw new InsufficientSpaceException();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void monitorPackages(List<String> packageNameList) {
        // Passes this presenter's download listener along with the package names, so check results
        // reported to that listener reach the SearchListener through onPackagesChecked.
        DownloadCenter.getInstance().pauseTasks(downloadListener, packageNameList);
    }
}
