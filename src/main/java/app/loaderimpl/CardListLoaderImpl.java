/*
 * Requests one page of cards on BackgroundExecutor and turns the reply into two lists for a
 * CardLoadListener. load builds a CardRequest from the page start, stores the listener and start
 * in fields, and sends the request through SharkNetworkManager with a CardResponseHandler. The
 * handler decodes each card's payload by card type: type 1 payloads become banner entries (apps,
 * topics or links, chosen by jump type), type 0 payloads become topics that each hold a list of
 * converted apps, and other types are dropped. Any transport, return code or missing-card failure
 * reports FAIL with the stored start.
 */
package app.loaderimpl;

import executor.BackgroundExecutor;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.JumpUrlInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import app.loadcallback.CardListLoader;
import app.obterel.convert.SoftItemConverter;
import app.prilelia.BannerDetail;
import app.prilelia.BannerResponse;
import app.prilelia.CardItem;
import app.prilelia.CardRequest;
import app.prilelia.CardResponse;
import app.prilelia.CategoryListItem;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import java.util.ArrayList;
import java.util.List;

public class CardListLoaderImpl implements CardListLoader {
    /**
     * Listener and start of the latest load call; they are set on the background thread just
     * before the request is sent, and the handler reads them when the reply arrives, so a newer
     * load replaces the listener and start that an older reply reports with.
     */
    private CardLoadListener listener;
    private int pageStart;
    private final static String TAG = "d";

    /**
     * Returns at once; the request is built and sent on BackgroundExecutor, and the result comes
     * back only through the listener.
     */
    @Override
    public void load(final int pageStart, final CardLoadListener listener) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // beginPos carries the caller's start unchanged; on success the reply's
                // nextBeginPos is what the caller is handed as the start of the following page.
                CardRequest cardReq = new CardRequest();
                cardReq.beginPos = pageStart;
                cardReq.scene = 5001;
                // Stored before sending so the fields already hold this call's values by the time
                // the handler can run.
                CardListLoaderImpl.this.listener = listener;
                CardListLoaderImpl.this.pageStart = pageStart;
                // The reply object reaches CardResponseHandler.onFinish as inner, and the handler
                // only accepts it when it is a CardResponse.
                SharkNetworkManager.getInstance().sendRequestWithCallback(2236, 0, cardReq, new CardResponse(), new CardResponseHandler());
            }
        });
    }

    /**
     * Inner class so it reaches the outer listener and pageStart fields; for each reply it makes
     * exactly one onLoaded call when a listener is set, on every success and failure path.
     */
    public class CardResponseHandler implements ResponseCallback {
        @Override
        public void onFinish(int type, int seq, int ret, int timeElapsed, PrileLia inner) {
            // Transport success means ret 0 plus a CardResponse reply; anything else, including a
            // null reply, ends in the last branch with FAIL.
            if (ret == 0 && inner != null && inner instanceof CardResponse) {
                CardResponse res = (CardResponse) inner;
                // retCode is the server's own status inside the reply; a non-zero value goes to
                // FAIL even though the transport worked.
                if (res.retCode == 0) {
                    FileLog.logInfo(TAG, "hasNextPage:" + res.hasNextPage);
                    FileLog.logInfo(TAG, "nextBeginPos:" + res.nextBeginPos);
                    // A null card list is reported as FAIL, while an empty list reaches onLoaded
                    // as SUCCESS with two empty lists.
                    if (res.cards != null) {
                        FileLog.logInfo(TAG, "scCardInfo.vecCard.size()=" + res.cards.size());
                        // list gathers banner entries as BaseItemInfo (apps, topics or links);
                        // topics gathers one TopicInfo per non-empty batch of a software list
                        // card. Both keep the order of cards and entries in the reply.
                        List<BaseItemInfo> list = new ArrayList<>();
                        List<TopicInfo> topics = new ArrayList<>();
                        for (CardItem item : res.cards) {
                            // Each card carries its own serialized payload in item.data; the type
                            // picks which structure it is decoded as, and unknown types are
                            // skipped without changing the overall result.
                            switch (item.type) {
                                case 1://广告卡片
                                {
                                    // The payload is JCE-encoded; the stream is set to decode
                                    // strings as UTF-8 before readFrom fills the BannerResponse.
                                    JceInputStream jis = new JceInputStream(item.data);
                                    jis.setServerEncoding("UTF-8");
                                    BannerResponse banner = new BannerResponse();
                                    banner.readFrom(jis);

                                    // A card whose own retCode is non-zero is only logged and
                                    // contributes nothing, but the page still reports SUCCESS.
                                    if (banner.retCode == 0) {
                                        FileLog.logInfo(TAG, "banner.showType:" + banner.showType);
                                        FileLog.logInfo(TAG, "banner.adsPosition:" + banner.adsPosition);
                                        FileLog.logInfo(TAG, "banner.adsId:" + banner.adsId);

                                        if (banner.banners != null && banner.banners.size() > 0) {
                                            for (BannerDetail bannerDetail : banner.banners) {
                                                FileLog.logInfo(TAG, "===========");
                                                FileLog.logInfo(TAG, "bannerDetail.bannerId:" + bannerDetail.bannerId);
                                                FileLog.logInfo(TAG, "bannerDetail.jumpType:" + bannerDetail.jumpType);
                                                FileLog.logInfo(TAG, "bannerDetail.jumpUrl:" + bannerDetail.jumpUrl);
                                                FileLog.logInfo(TAG, "bannerDetail.categoryId:" + bannerDetail.categoryId);
                                                FileLog.logInfo(TAG, "bannerDetail.showType:" + bannerDetail.showType);
                                                FileLog.logInfo(TAG, "bannerDetail.activityId:" + bannerDetail.activityId);
                                                FileLog.logInfo(TAG, "bannerDetail.bannerShowType:" + bannerDetail.bannerShowType);
                                                FileLog.logInfo(TAG, "bannerDetail.groupId:" + bannerDetail.groupId);
                                                if (bannerDetail.softKey != null) {
                                                    FileLog.logInfo(TAG, "bannerDetail.softKey:" + bannerDetail.softKey.iconUrl);
                                                }
                                                if (bannerDetail.pictureUrl != null) {
                                                    FileLog.logInfo(TAG, "bannerDetail.pictureUrl:" + bannerDetail.pictureUrl.url);
                                                }
                                                // jumpType picks the entry class: 1 gives an
                                                // RcmAppInfo, 2 a TopicInfo, 3 a JumpUrlInfo; any
                                                // other jump type is logged above but not added. For
                                                // example, banner details with jump types 1, 4 and 3
                                                // yield two entries in list.
                                                switch (bannerDetail.jumpType) {
                                                    case 1://应用
                                                    {
                                                        RcmAppInfo info = new RcmAppInfo();
                                                        // Without softKey the app entry is still added,
                                                        // carrying only the picture url if there is one.
                                                        if (bannerDetail.softKey != null) {
                                                            info.packageName = bannerDetail.softKey.packageName;
                                                            info.md5 = String.valueOf(bannerDetail.softKey.versionCode);
                                                            info.versionName = bannerDetail.softKey.versionName;
                                                            info.iconUrl = bannerDetail.softKey.iconUrl;
                                                            info.appName = String.valueOf(bannerDetail.softKey.appName);
                                                            info.developerName = bannerDetail.softKey.developerName;
                                                        }
                                                        if (bannerDetail.pictureUrl != null) {
                                                            info.imageUrl = bannerDetail.pictureUrl.url;
                                                        }
                                                        list.add(info);
                                                    }
                                                    break;
                                                    case 2://专题
                                                    {
                                                        TopicInfo info = new TopicInfo();
                                                        if (bannerDetail.pictureUrl != null) {
                                                            info.imageUrl = bannerDetail.pictureUrl.url;
                                                        }
                                                        // The topic entry gets only an image and a title
                                                        // made from categoryId; the code sets no other field
                                                        // on it.
                                                        info.title = String.valueOf(bannerDetail.categoryId);
                                                        list.add(info);
                                                    }
                                                    break;
                                                    case 3://链接
                                                    {
                                                        JumpUrlInfo info = new JumpUrlInfo();
                                                        // The link target is copied from jumpUrl directly;
                                                        // only the picture url needs a null check because it
                                                        // is read through pictureUrl.
                                                        info.url = bannerDetail.jumpUrl;
                                                        if (bannerDetail.pictureUrl != null) {
                                                            info.imageUrl = bannerDetail.pictureUrl.url;
                                                        }
                                                        list.add(info);
                                                    }
                                                    break;
                                                    default:
                                                        break;
                                                }
                                                FileLog.logInfo(TAG, "===========");
                                            }
                                        } else {
                                            FileLog.logInfo(TAG, "banner.vecBannerDetail:空");
                                        }
                                    } else {
                                        FileLog.logInfo(TAG, "banner.retCode:" + banner.retCode);
                                    }
                                }
                                break;
                                case 0://软件列表卡片
                                {
                                    // Same JCE decoding as the banner card, here into a
                                    // CategoryListItem whose batches each become one topic.
                                    JceInputStream jis = new JceInputStream(item.data);
                                    jis.setServerEncoding("UTF-8");
                                    CategoryListItem softList = new CategoryListItem();
                                    softList.readFrom(jis);

                                    if (softList.retCode == 0) {
                                        // A null or empty batch list leaves topics unchanged for
                                        // this card.
                                        if (softList.batches != null && softList.batches.size() > 0) {
                                            FileLog.logInfo(TAG, "===========");
                                            List<RcmAppInfo> apps = new ArrayList<>();
                                            for (ConfigFileBatch batch : softList.batches) {
                                                // Batches with no items are skipped, but a batch
                                                // whose items all fail conversion is still added
                                                // with an empty apps list. For example, batches of
                                                // 0, 3 and 2 items, where one of the 3 converts to
                                                // null, give two topics holding 2 and 2 apps.
                                                if (batch.batchItems != null && batch.batchItems.size() > 0) {
                                                    TopicInfo topicInfo = new TopicInfo();
                                                    topicInfo.title = String.valueOf(batch.batchTime);
                                                    topicInfo.expanded = batch.batchFlag;
                                                    topicInfo.type = batch.batchSize;
                                                    // Icon, summary and picture come only from
                                                    // batchStatus; when it is null the topic has none of
                                                    // them.
                                                    if (batch.batchStatus != null) {
                                                        topicInfo.iconUrl = batch.batchStatus.iconUrl;
                                                        topicInfo.description = batch.batchStatus.summary;
                                                        if (batch.batchStatus.picture != null) {
                                                            topicInfo.imageUrl = batch.batchStatus.picture.url;
                                                        }
                                                    }
                                                    topicInfo.apps = new ArrayList<>();
                                                    for (ConfigFileResponse configFileResponse : batch.batchItems) {
                                                        // Items the converter returns null for are dropped,
                                                        // so a topic's app count can be lower than its item
                                                        // count.
                                                        RcmAppInfo app = SoftItemConverter.toRcmAppInfo(configFileResponse);
                                                        if (app != null) {
                                                            FileLog.logInfo(TAG, app.packageName + ":" + app.description);
                                                            topicInfo.apps.add(app);
                                                        }
                                                    }
                                                    topics.add(topicInfo);
                                                }
                                            }
                                            FileLog.logInfo(TAG, "===========");
                                        }
                                    } else {
                                        FileLog.logInfo(TAG, "softList.retCode:" + softList.retCode);
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                        // Success passes on the reply's hasNextPage and nextBeginPos, so paging
                        // continues from nextStart rather than from the requested start.
                        if (listener != null) {
                            listener.onLoaded(CardLoadResult.SUCCESS, list, topics, res.hasNextPage, res.nextBeginPos);
                        }
                    } else {
                        if (listener != null) {
                            // Failure reports null lists, hasNext true and the start that was
                            // requested, so a caller paging by nextStart asks for the same page
                            // again.
                            listener.onLoaded(CardLoadResult.FAIL, null, null, true, pageStart);
                        }
                        FileLog.logInfo(TAG, "scCardInfo.vecCard null");
                    }
                } else {
                    if (listener != null) {
                        // Same failure report as above; the server's retCode is only logged.
                        listener.onLoaded(CardLoadResult.FAIL, null, null, true, pageStart);
                    }
                    FileLog.logInfo(TAG, "返回码失败:" + res.retCode);
                }
            } else {
                if (listener != null) {
                    // Transport failure or an unexpected reply type; ret is logged and the same
                    // failure values are reported.
                    listener.onLoaded(CardLoadResult.FAIL, null, null, true, pageStart);
                }
                FileLog.logInfo(TAG, "拉取失败:" + ret);
            }
        }
    }
}
