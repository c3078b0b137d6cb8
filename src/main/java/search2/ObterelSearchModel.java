/*
 * Each public method builds a request carrying ObterelRequestBuilder device info, sends it through
 * the SharkNetworkManager singleton with a fresh response object and its own inner callback, and
 * returns without a result. A callback acts only when the transport resultCode is 0 and the entity
 * has the expected response type; otherwise the listener hears nothing at all. Inside, resp.result
 * 0 converts the payload, while -2, -1 and any other value leave the lists empty, yet the listener
 * is still called. Nothing compares seqNo, so a late reply to an older keyword is delivered like
 * any other.
 */
package search2;

import BELNONOR.HotWord;
import BELNONOR.SearchHotWordReq;
import BELNONOR.SearchHotWordResp;
import BELNONOR.SearchSoftReq;
import BELNONOR.SearchSoftResp;
import BELNONOR.SearchSoftKeywordReq;
import BELNONOR.SearchSoftKeywordResp;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.SearchTipItem;
import com.tencent.belnonor.apps.obterel.protocol.ObterelConverter;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the three obterel search requests and hands each reply to the one SearchResultCallback
 * given at construction. Replies arrive later, through the callbacks below.
 */
public class ObterelSearchModel {

    /**
     * One method per request type: onSoftSearched answers searchSoft, onSoftSearchedWithKeywords
     * answers searchSoftSuggest and onHotWordsLoaded answers requestHotWords. Each receives a list
     * that may be empty but is never null.
     */
    public interface SearchResultCallback {
        void onSoftSearchedWithKeywords(List<BaseItemInfo> ls, List<String> keywords);

        void onHotWordsLoaded(List<SearchTipItem> l);

        void onSoftSearched(List<BaseItemInfo> ls);
    }

    /**
     * Set once by the constructor; every callback checks it for null, so a model built with null
     * sends requests but drops the results.
     */
    private SearchResultCallback listener;

    public ObterelSearchModel(SearchResultCallback result) {
        listener = result;
    }

    /**
     * The result arrives later in SearchSoftCallback and from there in listener.onSoftSearched.
     */
    public void searchSoft(String keyword) {
        SearchSoftReq request = new SearchSoftReq();
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        request.keyword = StringUtil.nullToEmpty(keyword);
        SearchSoftCallback callback = new SearchSoftCallback();
        // A new SearchSoftResp goes with the request; SearchSoftCallback accepts the returned
        // entity only if it is of this type.
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7015, 0, request, new SearchSoftResp(), callback);

    }

    /**
     * Same flow as searchSoft, but the reply carries both matching items and keyword suggestions,
     * delivered together through onSoftSearchedWithKeywords.
     */
    public void searchSoftSuggest(String keyword) {
        SearchSoftKeywordReq request = new SearchSoftKeywordReq();
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        request.keyword = StringUtil.nullToEmpty(keyword);
        SearchSoftKeywordCallback callback = new SearchSoftKeywordCallback();
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7016, 0, request, new SearchSoftKeywordResp(), callback);

    }

    /**
     * Unlike the two searches, this request carries only device info and no keyword.
     */
    public void requestHotWords() {
        SearchHotWordReq request = new SearchHotWordReq();
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        HotWordCallback callback = new HotWordCallback();
        SharkNetworkManager.getInstance().sendRequestWithCallback(7017, 0, request, new SearchHotWordResp(), callback);
    }

    /**
     * Turns a SearchHotWordResp into SearchTipItem rows for listener.onHotWordsLoaded.
     */
    class HotWordCallback implements ResponseCallback {
        @Override
        public void onFinish(int seqNo, int cmdId, int resultCode,
                             int errorCode, PrileLia entity) {
            // A nonzero resultCode, a missing entity or a different response type ends the call
            // here, and the listener is not notified.
            if (resultCode == 0 && entity != null && entity instanceof SearchHotWordResp) {
                List<SearchTipItem> list = new ArrayList<SearchTipItem>();
                SearchHotWordResp resp = (SearchHotWordResp) entity;
                FileLog.logInfo("ObterelLorlaNixModel", "SearchHotWordResp  result:" + resp.result);
                // Only result 0 fills the list. For example, result -1 logs "fail" and still calls
                // onHotWordsLoaded with an empty list, so the UI cannot tell a failure from an
                // empty answer.
                switch (resp.result) {
                    case -2:
                        FileLog.logInfo("ObterelLorlaNixModel", "loginkey expire");
                        break;
                    case -1:
                        FileLog.logInfo("ObterelLorlaNixModel", "fail");
                        break;
                    case 0:
                        FileLog.logInfo("ObterelLorlaNixModel", "success");
                        // A null or empty hotWords list leaves the result empty rather than null.
                        if (resp.hotWords != null && resp.hotWords.size() > 0
                        ) {
                            for (HotWord hotword : resp.hotWords) {
                                SearchTipItem item = new SearchTipItem();
                                // Only the word text is carried over into the tip item.
                                item.text = hotword.word;
                                list.add(item);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Reached for every resp.result value once the transport check passed, so one
                // successful reply gives exactly one callback.
                if (listener != null) {
                    listener.onHotWordsLoaded(list);
                }
            }
        }
    }

    /**
     * Turns a SearchSoftResp into BaseItemInfo items for listener.onSoftSearched.
     */
    class SearchSoftCallback implements ResponseCallback {

        @Override
        public void onFinish(int seqNo, int cmdId, int resultCode, int errorCode,
                             PrileLia entity) {
            // The same transport and type guard as HotWordCallback; on failure the listener gets
            // no call.
            if (resultCode == 0 && entity != null && entity instanceof SearchSoftResp) {
                ArrayList<BaseItemInfo> softs = new ArrayList<BaseItemInfo>();
                SearchSoftResp resp = (SearchSoftResp) entity;
                FileLog.logInfo("ObterelLorlaNixModel", "SearchSoftResp  result:" + resp.result);
                switch (resp.result) {
                    case -2:
                        FileLog.logInfo("ObterelLorlaNixModel", "loginkey expire");
                        break;
                    case -1:
                        FileLog.logInfo("ObterelLorlaNixModel", "fail");
                        break;
                    case 0:
                        FileLog.logInfo("ObterelLorlaNixModel", "success");
                        if (resp.softs != null
                                && resp.softs.size() > 0) {
                            // ObterelConverter.fillItems appends the converted entries to softs,
                            // which was created empty above.
                            ObterelConverter.fillItems(resp.softs, softs);
                        }
                        break;
                    default:
                        break;
                }
                // Called with an empty list for results -2, -1 and any unlisted value.
                if (listener != null) {
                    listener.onSoftSearched(softs);
                }

            }

        }
    }

    /**
     * Handles the suggest reply, which carries both items and keywords, and delivers them together
     * in one callback.
     */
    class SearchSoftKeywordCallback implements ResponseCallback {

        @Override
        public void onFinish(int seqNo, int cmdId, int resultCode, int errorCode,
                             PrileLia entity) {
            // The same guard as the other callbacks; an unmatched entity type or a nonzero
            // resultCode suppresses the callback.
            if (resultCode == 0 && entity != null && entity instanceof SearchSoftKeywordResp) {
                ArrayList<BaseItemInfo> softs = new ArrayList<BaseItemInfo>();
                List<String> keywords = new ArrayList<String>();
                SearchSoftKeywordResp resp = (SearchSoftKeywordResp) entity;
                FileLog.logInfo("ObterelLorlaNixModel", "SearchSoftResp  result:" + resp.result);
                switch (resp.result) {
                    case -2:
                        FileLog.logInfo("ObterelLorlaNixModel", "loginkey expire");
                        break;
                    case -1:
                        FileLog.logInfo("ObterelLorlaNixModel", "fail");
                        break;
                    case 0:
                        FileLog.logInfo("ObterelLorlaNixModel", "success");
                        // Items and keywords are checked separately, so a reply may yield items
                        // without keywords or the reverse.
                        if (resp.softs != null
                                && resp.softs.size() > 0) {
                            ObterelConverter.fillItems(resp.softs, softs);
                        }

                        if (resp.keywords != null
                                && resp.keywords.size() > 0) {
                            // The keywords are copied into a new list, so the listener never
                            // receives resp.keywords itself.
                            keywords.addAll(resp.keywords);
                        }
                        break;
                    default:
                        break;
                }
                if (listener != null) {
                    listener.onSoftSearchedWithKeywords(softs, keywords);

                }
            }
        }
    }
}
