/*
 * Converts news items from the server model to the display model in two steps. fromRemote picks a
 * local class from ItemInfo.index: a plain, link or image item. It copies the shared content
 * fields and the extras of that subtype. toViewItem later flattens such an item into a
 * NewsViewDataItem. It chooses a list layout from the display style and image count, and a content
 * type from the runtime class. Many content fields land under different names in the view model,
 * so the mapping here, not the field names, defines what each view field holds.
 */
package app.news.util;

import com.tencent.belnonor.apps.news.object.NewsBaseInfoItem;
import com.tencent.belnonor.apps.news.object.NewsCardType;
import com.tencent.belnonor.apps.news.object.NewsContentType;
import com.tencent.belnonor.apps.news.object.NewsImageItem;
import com.tencent.belnonor.apps.news.object.NewsLinkItem;
import com.tencent.belnonor.apps.news.object.NewsViewDataItem;
import com.tencent.belnonor.apps.news.object.NewsViewItem;
import com.tencent.belnonor.apps.news.ui.NewsListAdapter;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

import app.jce.model.ItemInfo;

public class NewsItemConverter {

    public static NewsViewItem fromRemote(ItemInfo remote) {
        NewsViewItem local;
        NewsLinkItem link;
        NewsImageItem image;
        // Index 0 and any unknown value both give a plain NewsViewItem. Index 1 gives a link item
        // and index 2 an image item.
        switch (remote.index) {
            case 0:
                local = new NewsViewItem();
                buildBaseItem(remote, local);
                break;
            case 1:
                link = new NewsLinkItem();
                buildBaseItem(remote, link);
                // Without a detail block, url, title and imageUrl are left unassigned.
                if (remote.detail != null) {
                    link.url = StringUtil.nullToEmpty(remote.detail.url);
                    link.title = StringUtil.nullToEmpty(remote.detail.title);
                    link.imageUrl = StringUtil.nullToEmpty(remote.detail.imageUrl);
                }
                local = link;
                break;
            case 2:
                image = new NewsImageItem();
                buildBaseItem(remote, image);
                // Both lists are always non-null, and empty when meta or its lists are missing.
                // Their elements are copied in, so later changes to the remote lists do not reach
                // them.
                image.imageUrls = new ArrayList<String>();
                image.thumbUrls = new ArrayList<String>();
                if (remote.meta!= null) {
                    if (remote.meta.imageUrls != null) {
                        image.imageUrls.addAll(remote.meta.imageUrls);
                    }
                    if (remote.meta.thumbUrls != null) {
                       image.thumbUrls.addAll(remote.meta.thumbUrls);
                    }
                }
                local = image;
                break;
            default:
                local = new NewsViewItem();
                buildBaseItem(remote, local);
                break;
        }
        return local;
    }

    /**
     * Writes into local.content, which must already exist on a freshly built item. Every field is
     * assigned by reference, so tags is the same list object as the remote one.
     */
    private static void buildBaseItem(ItemInfo remote, NewsViewItem local) {
        local.content.size = remote.size;
        local.content.type = remote.type;
        local.content.extra = remote.extra;
        local.content.packageName = remote.packageName;
        local.content.state = remote.state;
        local.content.name = remote.name;
        local.content.version = remote.version;
        local.content.icon = remote.icon;
        local.content.url = remote.url;
        local.content.desc = remote.desc;
        local.content.tags = remote.tags;
        local.content.enabled = remote.enabled;
        local.content.flag = remote.flag;
        local.content.count = remote.count;
    }

    public static NewsViewDataItem toViewItem(NewsViewItem bean) {
        NewsViewDataItem newsViewDataItem = new NewsViewDataItem();
        newsViewDataItem.baseInfo = new NewsBaseInfoItem();
        // Only NORMAL cards are flattened. Any other card type just passes cardType and payload
        // through unchanged.
        if (bean.cardType == NewsCardType.NORMAL) {
            try {
                newsViewDataItem.baseInfo.priority = bean.content.count;
                newsViewDataItem.baseInfo.source = bean.content.desc;
                if (bean.content.tags != null && bean.content.tags.size() > 0) {
                    // publishTime is the first tag, or an empty string when tags is null or empty.
                    newsViewDataItem.baseInfo.publishTime = bean.content.tags.get(0);
                } else {
                    newsViewDataItem.baseInfo.publishTime = "";
                }
                // imageList is the same list as content.tags, so the layout below depends on the
                // tag count.
                newsViewDataItem.baseInfo.imageList = bean.content.tags;
                // 根据展示样式和图片数量选择列表项的布局
                if (bean.content.state == 1) {
                    if (newsViewDataItem.baseInfo.imageList != null && newsViewDataItem.baseInfo.imageList.size() > 0) {
                        newsViewDataItem.baseInfo.position = NewsListAdapter.ItemViewType.BIG_PICTURE.toInt();
                    } else {
                        newsViewDataItem.baseInfo.position = NewsListAdapter.ItemViewType.NO_PICTURE.toInt();
                    }
                } else if (bean.content.state == 2) {
                    if (newsViewDataItem.baseInfo.imageList != null && newsViewDataItem.baseInfo.imageList.size() > 0) {
                        newsViewDataItem.baseInfo.position = NewsListAdapter.ItemViewType.SMALL_PICTURE.toInt();
                    } else {
                        newsViewDataItem.baseInfo.position = NewsListAdapter.ItemViewType.NO_PICTURE.toInt();
                    }
                } else if (bean.content.state == 3) {
                    if (newsViewDataItem.baseInfo.imageList != null && newsViewDataItem.baseInfo.imageList.size() >= 3) {
                        newsViewDataItem.baseInfo.position = NewsListAdapter.ItemViewType.THREE_PICTURE.toInt();
                    } else if (newsViewDataItem.baseInfo.imageList != null && newsViewDataItem.baseInfo.imageList.size() >= 1) {
                        newsViewDataItem.baseInfo.position = NewsListAdapter.ItemViewType.SMALL_PICTURE.toInt();
                    } else {
                        newsViewDataItem.baseInfo.position = NewsListAdapter.ItemViewType.NO_PICTURE.toInt();
                    }
                } else {
                    newsViewDataItem.baseInfo.position = NewsListAdapter.ItemViewType.NO_PICTURE.toInt();
                }
                newsViewDataItem.baseInfo.tag = bean.content.version;
                newsViewDataItem.baseInfo.title = bean.content.name;
                newsViewDataItem.baseInfo.category = bean.content.packageName;
                newsViewDataItem.baseInfo.commentCount = bean.content.type;
                newsViewDataItem.baseInfo.displayStyle = bean.content.state;
                newsViewDataItem.baseInfo.author = bean.content.icon;
                newsViewDataItem.baseInfo.url = bean.content.url;
                newsViewDataItem.baseInfo.isRead = bean.content.enabled;
                newsViewDataItem.baseInfo.summary = bean.content.extra;

                // The content type follows the runtime class set by fromRemote. Link items become
                // TOPIC, with url, title and image copied into extra, extraUrl and icon. Image
                // items become QUESTION and carry their image and thumbnail lists. Everything else
                // becomes NEWS.
                if (bean instanceof NewsLinkItem) {
                    NewsLinkItem link = (NewsLinkItem) bean;
                    newsViewDataItem.baseInfo.contentType = NewsContentType.TOPIC;
                    newsViewDataItem.baseInfo.extra = link.url;
                    newsViewDataItem.baseInfo.extraUrl = link.title;
                    newsViewDataItem.baseInfo.icon = link.imageUrl;
                } else if (bean instanceof NewsImageItem) {
                    NewsImageItem image = (NewsImageItem) bean;
                    newsViewDataItem.baseInfo.contentType = NewsContentType.QUESTION;
                    newsViewDataItem.baseInfo.tagList = image.imageUrls;
                    newsViewDataItem.baseInfo.relatedList = image.thumbUrls;
                } else {
                    newsViewDataItem.baseInfo.contentType = NewsContentType.NEWS;
                }
                // Negative flag values are clamped; for example, -5 gives a duration of 0.
                newsViewDataItem.baseInfo.duration = bean.content.flag;
                if (newsViewDataItem.baseInfo.duration < 0) {
                    newsViewDataItem.baseInfo.duration = 0;
                }
                // cardType is set last, so if any step above throws, the caught error leaves a
                // partly filled item with cardType unset.
                newsViewDataItem.cardType = NewsCardType.NORMAL;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else { // 卡片等特定类型数据
            newsViewDataItem.cardType = bean.cardType;
            newsViewDataItem.payload = bean.payload;
        }
        return newsViewDataItem;
    }

}
