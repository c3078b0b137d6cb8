/*
 * Sends two kinds of content requests through the SharkNetworkManager singleton and turns the
 * decoded replies into view objects for callers. setStatsListener sends a request with an empty
 * header and hands the NewsPageReply to ContentListResponse, which builds a NewsPageData page.
 * submitApprove sends the caller's stat key and counts, and ContentDetailResponse turns the
 * ContentReply into a NewsListInfo. Each call builds its own response object holding the listener,
 * so calls share no state. Both response objects report failure when the return code is nonzero or
 * the reply is missing or of the wrong type.
 */
package app.news.request;

import app.jce.model.ContentReply;
import app.jce.model.ContentRequestHeader;
import app.jce.model.GroupInfo;
import app.jce.model.ItemInfo;
import app.jce.model.NewsContentRequest;
import app.jce.model.NewsPageReply;
import app.jce.model.TwoCardReply;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.object.NewsCardType;
import com.tencent.belnonor.apps.news.object.NewsListInfo;
import com.tencent.belnonor.apps.news.object.NewsPageData;
import com.tencent.belnonor.apps.news.object.NewsStatInfo;
import com.tencent.belnonor.apps.news.object.NewsViewItem;
import com.tencent.belnonor.apps.news.object.TwoCardInfo;
import com.tencent.belnonor.apps.news.protocol.NewsAdCallback;
import com.tencent.belnonor.apps.news.protocol.NewsApproveProtocol;
import com.tencent.wscl.wslib.platform.FileLog;

import app.news.util.NewsItemConverter;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import java.util.ArrayList;
import java.util.List;

public class NewsContentClient implements NewsApproveProtocol {
    private static final String TAG = "e";

    @Override
    public void setStatsListener(NewsAdCallback listener) {
        // The header gets an empty stat key and zero click and expose counts; unlike
        // submitApprove, no caller data goes into it.
        NewsContentRequest request = new NewsContentRequest();
        request.header = new ContentRequestHeader();
        request.header.statKey = "";
        request.header.clickCount = 0;
        request.header.exposeCount = 0;

        // The fresh NewsPageReply tells the network layer which type to decode into, and
        // ContentListResponse checks for that type before using the result.
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7103, 0, request, new NewsPageReply(),
                        new ContentListResponse(listener));
    }


    @Override
    public void submitApprove(NewsStatInfo stat, NewsApproveCallback listener) {
        NewsContentRequest request = new NewsContentRequest();
        request.header = new ContentRequestHeader();

        // stat must be non-null, since its fields are read directly; the key and both counts are
        // assigned to the header as they are.
        request.header.statKey = stat.statKey;
        request.header.clickCount = stat.clickCount;
        request.header.exposeCount = stat.exposeCount;

        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(3152, 0, request, new ContentReply(),
                        new ContentDetailResponse(listener));
    }

    /**
     * Builds a NewsListInfo from a ContentReply and passes it to the NewsApproveCallback. Plain
     * items go in first, then two-card groups are appended to the same list.
     */
    static class ContentDetailResponse implements ResponseCallback {

        private NewsApproveCallback callback;

        public ContentDetailResponse(NewsApproveCallback listener) {
            this.callback = listener;
        }

        @Override
        public void onFinish(int actionId, int extra, int retCode, int seqNo, PrileLia prileLia) {
            // Success needs a zero return code and a ContentReply; anything else, a null body
            // included, goes to onFailure.
            if (retCode == 0 && prileLia != null && prileLia instanceof ContentReply) {
                ContentReply reply = (ContentReply) prileLia;

                NewsListInfo list = new NewsListInfo();
                List<NewsViewItem> news = new ArrayList<>();

                ItemInfo item;

                // Each remote item becomes one NewsViewItem through NewsItemConverter.fromRemote,
                // in reply order. The list and cursor are set only when both body and items exist,
                // so list.items can still be null after this block.
                if (reply.body != null && reply.body.items != null) {
                    for (ItemInfo aReply : reply.body.items) {
                        item = aReply;
                        news.add(NewsItemConverter.fromRemote(item));
                    }
                    list.items = news;
                    list.cursor = reply.body.cursor;
                    FileLog.logInfo(TAG, "reqContext:" + list.cursor);
                }

                GroupInfo twoGroup;
                NewsViewItem twoItem;

                // 仅考虑双图的状况
                if (reply.body != null && reply.body.groups != null) {
                    // Groups can arrive without plain items; in that case list.items is still
                    // null, so it is created here before groups are appended.
                    if (list.items == null) {
                        list.items = new ArrayList<>();
                    }

                    for (GroupInfo item0 : reply.body.groups) {
                        twoGroup = item0;
                        twoItem = new NewsViewItem();

                        // Only group type 1 is handled, and groups of any other type are dropped.
                        // Example: 3 items plus a type-1 group that decodes to two cards and a
                        // type-2 group give list.items 4 entries: the three items and one two-card
                        // entry.
                        switch (twoGroup.type) {
                            case 1: {
                                twoItem.cardType = NewsCardType.TWOCARD;

                                // The group's data field holds a nested JCE-encoded TwoCardReply,
                                // which is decoded here with UTF-8 strings.
                                JceInputStream inputStream = new JceInputStream(twoGroup.data);
                                inputStream.setServerEncoding("UTF-8");

                                TwoCardReply reply2 = new TwoCardReply();
                                reply2.readFrom(inputStream);

                                // A two-card entry needs at least two decoded items. Only the
                                // first two are used and any extra ones are ignored; with fewer,
                                // the group adds nothing.
                                if (reply2.items != null && reply2.items.size() >= 2) {
                                    TwoCardInfo twoInfo = new TwoCardInfo();

                                    NewsViewItem itemInfo = NewsItemConverter.fromRemote(reply2.items.get(0));
                                    // Each card goes through fromRemote and then toViewItem, and
                                    // only the resulting baseInfo is kept.
                                    twoInfo.firstCard = NewsItemConverter.toViewItem(itemInfo).baseInfo;
                                    itemInfo = NewsItemConverter.fromRemote(reply2.items.get(1));
                                    twoInfo.secondCard = NewsItemConverter.toViewItem(itemInfo).baseInfo;

                                    twoItem.payload = twoInfo;

                                    list.items.add(twoItem);
                                } else {
                                    continue;
                                }

                            }
                            break;
                        }
                    }

                    // When groups exist, the cursor is set again from the same body, so it matches
                    // the value set after the items.
                    list.cursor = reply.body.cursor;
                    FileLog.logInfo(TAG, "reqContext:" + list.cursor);
                }

                // Ensures the callback never receives a null item list; a reply with neither items
                // nor groups yields an empty list.
                if (list.items == null) {
                    list.items = new ArrayList<>();
                    FileLog.logInfo(TAG, "请求为空");
                }

                if (callback != null) {
                    callback.onSuccess(list);
                }
            } else {
                FileLog.logInfo(TAG, "请求失败");
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * Builds a NewsPageData from a NewsPageReply, with the reply's page size, page index and
     * converted items, and passes it to the NewsAdCallback.
     */
    static class ContentListResponse implements ResponseCallback {

        NewsAdCallback listener;

        public ContentListResponse(NewsAdCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(int actionId, int extra, int retCode, int seqNo, PrileLia prileLia) {
            if (retCode == 0 && prileLia != null && prileLia instanceof NewsPageReply) {
                NewsPageReply reply = (NewsPageReply) prileLia;

                // With no listener, the reply is not converted at all.
                if (listener != null) {
                    NewsPageData data = new NewsPageData();

                    data.pageSize = reply.pageSize;
                    data.pageIndex = reply.pageIndex;

                    List<NewsViewItem> items = new ArrayList<>();
                    ItemInfo item;
                    // A null item list becomes an empty list, so data.items is never null when
                    // onSuccess runs.
                    if (reply != null && reply.items != null) {
                        for (ItemInfo aReply : reply.items) {
                            item = aReply;
                            items.add(NewsItemConverter.fromRemote(item));
                        }
                        data.items = items;
                    } else {
                        data.items = new ArrayList<>();
                        FileLog.logInfo(TAG, "请求为空");
                    }

                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    }

}
