/*
 * Supplies the search tag configuration and fetches news list pages, reporting both through
 * callbacks. loadConfig answers from the copy serialized into shared preferences when a fetch in
 * this process has already succeeded. Otherwise it starts a fetch on the background executor,
 * whose success path stores the result through saveCache and sets s_hasCache. That flag gates
 * getCachedConfig, so until a successful fetch sets it, a copy left in preferences by an earlier
 * run is not read. fetchSearchItem runs a list request on the same executor and passes the result
 * to its callback.
 */
package app.news;

import app.ui.util.ObjectCodec;

import com.tencent.belnonor.apps.news.object.NewsListInfo;
import com.tencent.belnonor.apps.news.object.NewsTagGroup;
import com.tencent.belnonor.apps.news.protocol.ApproveRequester;
import com.tencent.belnonor.apps.news.protocol.SearchHintLoader;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;
import app.news.request.NewsListProtocol;
import app.news.request.SourceListClient;
import prefs.SharedPrefsSettings;

/**
 * 搜索项配置的管理类
 */
public class NewsConfigCache {
	private static final String TAG = "f";

	/**
	 * Receives the outcome of loadConfig; onSuccess may get fresh or cached data, and onFailure
	 * runs only when the fetch failed and no cached copy could be read.
	 */
	public static interface ConfigCallback {
		public abstract void onSuccess(NewsTagGroup newsSearchInfo);

		public abstract void onFailure();
	}

	/**
	 * Starts false and is set to true only after a fetch returns a non-null config; nothing in
	 * this class resets it. Both loadConfig and getCachedConfig check it before reading the stored
	 * copy.
	 */
	public static Boolean s_hasCache = false;

	/**
	 * 获得搜索项配置，
	 */
    public static void loadConfig(final ConfigCallback callback) {
        // Cached path: when the flag is set and the stored copy deserializes, the call returns at
        // once on the calling thread without a request. If the stored copy is missing or
        // unreadable, it falls through to a fetch.
        if (s_hasCache) {
        	FileLog.logInfo(TAG, "getSearchItemConfig  hasCache");
        	NewsTagGroup backup = getCachedConfig();
        	if(backup != null) {
            	if (callback == null) {
            		FileLog.logInfo(TAG, "getSearchItemConfig  hasCache " + "缓存工作省略");
            		return;
            	} else {
    	        	FileLog.logInfo(TAG, "getSearchItemConfig  hasCache " + "从缓存拿数据");
    	        	callback.onSuccess(backup);
    	        	return;
            	}
        	}
        }
        // The request is started from a BackgroundExecutor task rather than from the calling
        // thread.
        BackgroundExecutor.getInstance().execute (
        new Runnable() {  
            public void run() {

            	SourceListClient requester = new SourceListClient();
            	requester.loadSearchHints(new SearchHintLoader.SearchHintCallback () {

					@Override
					public void onSuccess(NewsTagGroup newsSearchInfo) {
						// A null result is ignored: nothing is stored, the flag is unchanged and
						// neither callback method runs.
						if(newsSearchInfo != null) {
				        	FileLog.logInfo(TAG, "resultSuccess");
							// The copy is saved before the flag is set, because getCachedConfig
							// reads preferences only once the flag is true.
							saveCache(newsSearchInfo);
	                    	s_hasCache = true;
	                    	if (callback != null) {
	                        callback.onSuccess(newsSearchInfo);
		                    }
	                    }
					}

					@Override
					public void onFailure() {
			        	FileLog.logInfo(TAG, "resultFail");
                    	if (callback != null) {
            	            // On a failed fetch a stored copy is offered instead, but only if an
            	            // earlier fetch in this process set the flag; otherwise onFailure is
            	            // reported.
            	            final NewsTagGroup backup = getCachedConfig();
            	            if (backup != null) {
            	                FileLog.logInfo(TAG, "getSearchItemConfig from Cache");
            	                callback.onSuccess(backup);
            	            } else {
            	                callback.onFailure();
            	            }
            	        }
					}
            	});
            }  
        });
    }

    /**
     * @param info   缓存搜索项
     */
    public static void saveCache(NewsTagGroup info) {
        // Null is ignored, so an existing stored copy is kept.
        if(info == null){
            return;
        }

        final String infoJsonStr = ObjectCodec.serialize(info);
        // The serialized form replaces whatever was stored under this key, which getCachedConfig
        // reads back.
        SharedPrefsSettings.getInstance().putString("N_S_C", infoJsonStr);
    }

    public static NewsTagGroup getCachedConfig() {
        // Returns null when the flag is unset, when the key is absent or blank (the default is an
        // empty string), or when deserialization yields null.
        if (s_hasCache) {
        	String infoStr = SharedPrefsSettings.getInstance().getString("N_S_C", "");
        	if (!StringUtil.isBlank(infoStr)) {
        		NewsTagGroup info = ObjectCodec.deserialize(infoStr, NewsTagGroup.class);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }
	
    public interface SearchItemCallback {
		public abstract void onSuccess(NewsListInfo info);
		public abstract void onFailure();
	}
    
    /**
     * 获得搜索列表数据，
     * @param url   url
     * @param sType   类型
     */
    public static void fetchSearchItem(final String url,
                                       final String sType,
                                       final SearchItemCallback callback) {
        BackgroundExecutor.getInstance().execute (
                new Runnable() {
                    public void run() {
                        // A new requester is made per call, and url and sType are passed through
                        // unchanged.
                        NewsListProtocol requester = new NewsListProtocol();
                        requester.fetchNewsList(url, sType, new ApproveRequester.ApproveCallback () {
                            @Override
                            public void onSuccess(NewsListInfo info) {
                                // A null list result is dropped without calling either method, so
                                // the caller hears nothing for that request.
                                if(info != null) {
                                    callback.onSuccess(info);
                                }
                            }

                            @Override
                            public void onFailure() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }
}
