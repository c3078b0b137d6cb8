/*
 * Fetches one page of content cards from the server and turns each raw entry into a ContentGroup.
 * fetchContents first obtains a guid asynchronously, then sends a ContentListRequest. When the
 * reply comes, it passes the items to convertItems, which picks a parseType method by the entry's
 * type. Each parser decodes the entry's bytes into a ContentCardInfo and copies its fields into
 * ContentItem and ContentExtra objects; a parser that throws returns null, so its entry is
 * dropped. Each reply, successful or not, leads to one onContentsLoaded call.
 */
package app.newscard.style;

import android.graphics.Color;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util4.ReportBuilder;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import protocol.ContentOptionInfo;
import protocol.ContentListRequest;
import protocol.ContentCardInfo;
import protocol.ContentCardItem;
import app.jce.model.ContentListResponse;
import app.jce.model.RawContentItem;

/**
 * 拉取内容
 *
 */
public class ContentLoader {
    public static final String TAG = "d";

    /**
     * A null callback is logged and no request is sent, because the result would have nowhere to
     * go.
     */
    public static void fetchContents(final String key, final ContentCallback callback) {
        if (null == callback) {
            FileLog.logError(TAG, "null==callback!");
            return;
        }

        // The request is built only after the guid arrives, because the report info is derived
        // from it.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(final String guid) {
                ContentListRequest req = new ContentListRequest();
                // reportInfo comes from ReportBuilder using the guid. key selects what to fetch,
                // and the request asks for a page size of 10.
                req.reportInfo = ReportBuilder.buildReportInfo(guid);
                req.key = key;
                req.pageSize = 10;
                // An empty ContentListResponse is supplied alongside the request, and the reply
                // comes back in onFinish as rsp together with the error code.
                SharkNetworkManager.getInstance().sendRequestWithCallback(7133, req, new ContentListResponse(), new ResponseCallback() {
                    @Override
                    public void onFinish(int cmd, int seq, int errCode, int result, PrileLia rsp) {
                        // Both switches start as false, and the failure branch reports them that
                        // way.
                        boolean showComment = false;
                        boolean showApprove = false;
                        // Success needs a zero error code and a response of the expected type.
                        // Anything else, including a null rsp, falls to the failure branch.
                        if (0 == errCode && rsp != null && rsp instanceof ContentListResponse) {
                            ContentListResponse resp = (ContentListResponse) rsp;
                            List<RawContentItem> items = resp.items;
                            // A null item list is only logged. convertItems then returns null, so
                            // the callback gets the key and the switches with a null list rather
                            // than an empty one.
                            if(items == null){
                                FileLog.logError(TAG,"null == itemList");
                            }
                            List<ContentGroup> groups = convertItems(items);
                            // The key handed back is the one in the response, not the key that was
                            // requested.
                            callback.onContentsLoaded(resp.key, groups, resp.commentSwitch, resp.approveSwitch);
                        } else {
                            FileLog.logError(TAG, "\u8fd4\u56de\u9519\u8bef\uff01");
                            // On failure the callback still fires, with a null key, a null list
                            // and both switches false, so receivers must handle nulls.
                            callback.onContentsLoaded(null, null, showComment, showApprove);
                        }
                    }
                });
            }
        });
    }

    /*
     * 将服务器返回的条目按类型转换为内容卡片
     */
    private static List<ContentGroup> convertItems(List<RawContentItem> items) {
        // Returns null for a null input. Otherwise it returns a new list in input order that holds
        // only the groups whose parser returned non-null. Example: raw types 1, 9, and 6 with an
        // empty items list give a one-element list with the type 1 group, because 9 is logged as
        // unknown and that type 6 parser returns null.
        List<ContentGroup> contents = null;
        if (null == items) {
            return contents;
        } else {
            contents = new ArrayList<ContentGroup>();
        }

        // The try wraps each entry separately, so a null entry or an escaping exception skips only
        // that entry and the loop goes on.
        for (RawContentItem raw : items) {
            try {
                switch (raw.type) {
                    case 1:
                        ContentGroup group1 = parseType1(raw);
                        if (null != group1) {
                            contents.add(group1);
                        }
                        break;
                    case 2:
                        ContentGroup group2 = parseType2(raw);
                        if (null != group2) {
                            contents.add(group2);
                        }
                        break;
                    case 3:
                        ContentGroup group3 = parseType3(raw);
                        if (null != group3) {
                            contents.add(group3);
                        }
                        break;
                    case 4:
                        ContentGroup group4 = parseType4(raw);
                        if (null != group4) {
                            contents.add(group4);
                        }
                        break;
                    case 5:
                        ContentGroup group5 = parseType5(raw);
                        if (null != group5) {
                            contents.add(group5);
                        }
                        break;
                    case 6:
                        ContentGroup group6 = parseType6(raw);
                        if (null != group6) {
                            contents.add(group6);
                        }
                        break;
                    case 7:
                        ContentGroup group7 = parseType7(raw);
                        if (null != group7) {
                            contents.add(group7);
                        }
                        break;
                    // Types outside 1 to 7 are logged and skipped, so they add nothing to the
                    // list.
                    default:
                        FileLog.logError(TAG, "default!");
                }
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
            }
        }


        return contents;
    }

    /**
     * 解析类型5的条目
     */
    private static ContentGroup parseType5(RawContentItem raw) {
        // Builds a single-card group for type 5, with the same mapping as types 1 and 3; only the
        // type value differs. It returns null, and the entry is dropped, when decoding or any of
        // the three color parses throws.
        try {
            byte[] objs = raw.data;
            ContentCardInfo req = new ContentCardInfo();
            // raw.data holds the card as JCE-encoded bytes. The stream decodes strings as UTF-8
            // before readFrom fills req.
            JceInputStream jceInputStream = new JceInputStream(objs);
            jceInputStream.setServerEncoding("UTF-8");
            req.readFrom(jceInputStream);

            ContentGroup group = new ContentGroup();
            // The top item gets no url or jumpUrl on this path, so both stay null.
            group.item = new ContentItem();
            group.item.id = raw.id;
            
            group.item.time = raw.time;
            group.item.type = 5;
            group.item.key = req.key;
            group.item.title = req.title;
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse. The
            // catch below turns that into a null result, dropping the whole card.
            group.item.textColor = Color.parseColor(req.textColor);
            group.item.subTextColor = Color.parseColor(req.subTextColor);
            group.item.backgroundColor = Color.parseColor(req.bgColor);
            group.item.summary = req.summary;
            group.item.tag = req.tag;
            // Integer flags from the card become booleans, and only 1 counts as true; for example
            // 2 or -1 become false.
            group.item.top = (req.top == 1);
            group.item.picUrl = req.picUrl;
            group.item.viewCount = req.viewCount;
            group.item.commentCount = req.commentCount;
            group.item.approveCount = req.approveCount;
            group.item.source = req.source;
            group.item.selected = (req.selected == 1);
            
            // extra is never null on a returned group. Its fields are copied only when the card's
            // extra has at least one option, so an extra with a url or title but no options stays
            // blank here.
            group.item.extra = new ContentExtra();
            if (req.extra != null && req.extra.options != null && req.extra.options.size() > 0) {
                group.item.extra.url = req.extra.url;
                group.item.extra.title = req.extra.title;
                group.item.extra.desc = req.extra.desc;
                group.item.extra.checked = (req.extra.checked == 1);
                group.item.extra.index = req.extra.index;
                group.item.extra.options = new ArrayList<ContentExtra.ContentOption>();
                // Each option is copied field by field into a new ContentOption, keeping the
                // server's order.
                for (ContentOptionInfo ao : req.extra.options) {
                    ContentExtra.ContentOption option = new ContentExtra.ContentOption();
                    option.link = ao.link;
                    option.name = ao.name;
                    option.count = ao.count;
                    group.item.extra.options.add(option);
                }
            }

            return group;
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return null;
    }

    /**
     * 解析类型6的条目
     */
    private static ContentGroup parseType6(RawContentItem raw) {
        // Decoding works as in the other parsers; a failure anywhere in this method is caught
        // below and yields null.
        try {
            byte[] objs = raw.data;
            ContentCardInfo req = new ContentCardInfo();
            JceInputStream jceInputStream = new JceInputStream(objs);
            jceInputStream.setServerEncoding("UTF-8");
            req.readFrom(jceInputStream);

            // The top item carries only id, time, type 6 and tag. The visible entries are the
            // second-level items built from the card's item list.
            ContentGroup group = new ContentGroup();
            group.item = new ContentItem();
            group.item.id = raw.id;
            
            group.item.time = raw.time;
            group.item.type = 6;
            group.item.tag = req.tag;

            // A missing or empty item list falls through to return null, so the entry is dropped
            // instead of showing an empty group.
            group.items = new ArrayList<ContentItem>();
            if (null != req.items && req.items.size() > 0) {
                for (ContentCardItem rci : req.items) {
                    // Each child takes its time from the raw entry and keeps the default type 0
                    // and id 0. Of types 4, 6 and 7, only this parser copies source.
                    ContentItem item = new ContentItem();
                    item.time = raw.time;
                    item.key = rci.key;
                    item.picUrl = rci.picUrl;
                    item.jumpUrl = rci.jumpUrl;
                    item.url = rci.url;
                    item.title = rci.title;
                    item.approveCount = rci.approveCount;
                    item.commentCount = rci.commentCount;
                    item.viewCount = rci.viewCount;
                    item.summary = rci.summary;
                    // Colors are parsed for each child, so one bad color string throws to the
                    // outer catch and drops the whole group, not just that child.
                    item.backgroundColor = Color.parseColor(rci.bgColor);
                    item.subTextColor = Color.parseColor(rci.subTextColor);
                    item.textColor = Color.parseColor(rci.textColor);
                    item.source = rci.source;
                    item.selected = (rci.selected == 1);
                    
                    // The child's extra stays blank unless the child's extra lists at least one
                    // option.
                    item.extra = new ContentExtra();
                    if (null != rci.extra && null != rci.extra.options && rci.extra.options.size() > 0) {
                        item.extra.url = rci.extra.url;
                        item.extra.title = rci.extra.title;
                        item.extra.desc = rci.extra.desc;
                        item.extra.checked = (rci.extra.checked == 1);
                        item.extra.index = rci.extra.index;
                        item.extra.options = new ArrayList<ContentExtra.ContentOption>();
                        for (ContentOptionInfo ao : rci.extra.options) {
                            ContentExtra.ContentOption option = new ContentExtra.ContentOption();
                            option.link = ao.link;
                            option.name = ao.name;
                            option.count = ao.count;
                            item.extra.options.add(option);
                        }
                    }

                    group.items.add(item);
                }

                // Reached only when at least one child was processed; every child is added and
                // none is filtered out.
                return group;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return null;
    }
    
    /**
     * 解析类型7的条目
     */
    private static ContentGroup parseType7(RawContentItem raw) {
        // Same structure as type 6, with type 7 on the top item, except that children get no
        // source copied.
        try {
            byte[] objs = raw.data;
            ContentCardInfo req = new ContentCardInfo();
            JceInputStream jceInputStream = new JceInputStream(objs);
            jceInputStream.setServerEncoding("UTF-8");
            req.readFrom(jceInputStream);

            ContentGroup group = new ContentGroup();
            group.item = new ContentItem();
            group.item.id = raw.id;
            
            group.item.time = raw.time;
            group.item.type = 7;
            group.item.tag = req.tag;

            // As with type 6, no children means null and the entry is dropped.
            group.items = new ArrayList<ContentItem>();
            if (null != req.items && req.items.size() > 0) {
                for (ContentCardItem rci : req.items) {
                    // Children keep type 0, and their time comes from the raw entry, so every
                    // child shares the group's time.
                    ContentItem item = new ContentItem();
                    item.time = raw.time;
                    item.key = rci.key;
                    item.picUrl = rci.picUrl;
                    item.jumpUrl = rci.jumpUrl;
                    item.url = rci.url;
                    item.title = rci.title;
                    item.approveCount = rci.approveCount;
                    item.commentCount = rci.commentCount;
                    item.viewCount = rci.viewCount;
                    item.summary = rci.summary;
                    // A bad color in any child makes the whole group fail.
                    item.backgroundColor = Color.parseColor(rci.bgColor);
                    item.subTextColor = Color.parseColor(rci.subTextColor);
                    item.textColor = Color.parseColor(rci.textColor);
                    item.selected = (rci.selected == 1);
                    
                    // Copied only when options are present; otherwise extra stays blank but
                    // non-null.
                    item.extra = new ContentExtra();
                    if (null != rci.extra && null != rci.extra.options && rci.extra.options.size() > 0) {
                        item.extra.url = rci.extra.url;
                        item.extra.title = rci.extra.title;
                        item.extra.desc = rci.extra.desc;
                        item.extra.checked = (rci.extra.checked == 1);
                        item.extra.index = rci.extra.index;
                        item.extra.options = new ArrayList<ContentExtra.ContentOption>();
                        for (ContentOptionInfo ao : rci.extra.options) {
                            ContentExtra.ContentOption option = new ContentExtra.ContentOption();
                            option.link = ao.link;
                            option.name = ao.name;
                            option.count = ao.count;
                            item.extra.options.add(option);
                        }
                    }

                    group.items.add(item);
                }

                // Returned only with a non-empty children list.
                return group;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return null;
    }

    /**
     * 解析类型4的条目
     */
    private static ContentGroup parseType4(RawContentItem raw) {
        // Same structure and field mapping as type 7, differing only in the type value 4 on the
        // top item; children carry no source either.
        try {
            byte[] objs = raw.data;
            ContentCardInfo req = new ContentCardInfo();
            JceInputStream jceInputStream = new JceInputStream(objs);
            jceInputStream.setServerEncoding("UTF-8");
            req.readFrom(jceInputStream);

            ContentGroup group = new ContentGroup();
            group.item = new ContentItem();
            group.item.id = raw.id;
            
            group.item.time = raw.time;
            group.item.type = 4;
            group.item.tag = req.tag;

            // Null or empty children lead to a null return and the entry is dropped.
            group.items = new ArrayList<ContentItem>();
            if (null != req.items && req.items.size() > 0) {
                for (ContentCardItem rci : req.items) {
                    ContentItem item = new ContentItem();
                    item.key = rci.key;
                    item.time = raw.time;
                    item.picUrl = rci.picUrl;
                    item.jumpUrl = rci.jumpUrl;
                    item.url = rci.url;
                    item.title = rci.title;
                    item.approveCount = rci.approveCount;
                    item.commentCount = rci.commentCount;
                    item.viewCount = rci.viewCount;
                    item.summary = rci.summary;
                    // Colors are parsed per child, and one failure drops the group.
                    item.backgroundColor = Color.parseColor(rci.bgColor);
                    item.subTextColor = Color.parseColor(rci.subTextColor);
                    item.textColor = Color.parseColor(rci.textColor);
                    item.selected = (rci.selected == 1);
                    
                    // Having options gates the extra copy, as in every parser here.
                    item.extra = new ContentExtra();
                    if (null != rci.extra && null != rci.extra.options && rci.extra.options.size() > 0) {
                        item.extra.url = rci.extra.url;
                        item.extra.title = rci.extra.title;
                        item.extra.desc = rci.extra.desc;
                        item.extra.checked = (rci.extra.checked == 1);
                        item.extra.index = rci.extra.index;
                        item.extra.options = new ArrayList<ContentExtra.ContentOption>();
                        for (ContentOptionInfo ao : rci.extra.options) {
                            ContentExtra.ContentOption option = new ContentExtra.ContentOption();
                            option.link = ao.link;
                            option.name = ao.name;
                            option.count = ao.count;
                            item.extra.options.add(option);
                        }
                    }

                    group.items.add(item);
                }

                // Only groups with children are returned.
                return group;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return null;
    }

    /**
     * 解析类型3的条目
     */
    private static ContentGroup parseType3(RawContentItem raw) {
        // Single card, with the same fields as types 1 and 5; items
        // stays null.
        try {
            byte[] objs = raw.data;
            ContentCardInfo req = new ContentCardInfo();
            JceInputStream jceInputStream = new JceInputStream(objs);
            jceInputStream.setServerEncoding("UTF-8");
            req.readFrom(jceInputStream);

            ContentGroup group = new ContentGroup();
            group.item = new ContentItem();
            // id and time come from the raw entry, not from the decoded card.
            group.item.id = raw.id;
            
            group.item.time = raw.time;
            group.item.type = 3;
            group.item.key = req.key;
            group.item.title = req.title;
            // A color string the platform cannot parse throws, and the entry is dropped.
            group.item.textColor = Color.parseColor(req.textColor);
            group.item.subTextColor = Color.parseColor(req.subTextColor);
            group.item.backgroundColor = Color.parseColor(req.bgColor);
            group.item.summary = req.summary;
            group.item.tag = req.tag;
            // top and selected are true only when the card holds 1.
            group.item.top = (req.top == 1);
            group.item.picUrl = req.picUrl;
            group.item.viewCount = req.viewCount;
            group.item.commentCount = req.commentCount;
            group.item.approveCount = req.approveCount;
            group.item.source = req.source;
            group.item.selected = (req.selected == 1);
            
            // extra is non-null for every returned group; its fields are copied only when the
            // card's extra lists options.
            group.item.extra = new ContentExtra();

            if (req.extra != null && req.extra.options != null && req.extra.options.size() > 0) {
                group.item.extra.url = req.extra.url;
                group.item.extra.title = req.extra.title;
                group.item.extra.desc = req.extra.desc;
                group.item.extra.checked = (req.extra.checked == 1);
                group.item.extra.index = req.extra.index;
                group.item.extra.options = new ArrayList<ContentExtra.ContentOption>();
                for (ContentOptionInfo ao : req.extra.options) {
                    ContentExtra.ContentOption option = new ContentExtra.ContentOption();
                    option.link = ao.link;
                    option.name = ao.name;
                    option.count = ao.count;
                    group.item.extra.options.add(option);
                }
            }

            // Returned whenever decoding and color parsing succeed, even if key or title is null.
            return group;
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return null;
    }

    /**
     * 解析类型1的条目
     */
    private static ContentGroup parseType1(RawContentItem raw) {
        // Single card; items stays null. Any exception, including a
        // bad color, returns null and the card is skipped.
        try {
            byte[] objs = raw.data;
            ContentCardInfo req = new ContentCardInfo();
            JceInputStream jceInputStream = new JceInputStream(objs);
            jceInputStream.setServerEncoding("UTF-8");
            // Any exception while decoding is caught below, like the color failures.
            req.readFrom(jceInputStream);

            ContentGroup group = new ContentGroup();
            group.item = new ContentItem();
            // id and time come from the raw entry; all other fields come from the decoded card.
            group.item.id = raw.id;
            group.item.time = raw.time;
            group.item.type = 1;
            group.item.key = req.key;
            group.item.title = req.title;
            group.item.textColor = Color.parseColor(req.textColor);
            group.item.subTextColor = Color.parseColor(req.subTextColor);
            group.item.backgroundColor = Color.parseColor(req.bgColor);
            group.item.summary = req.summary;
            group.item.tag = req.tag;
            // Only the value 1 turns a flag on; any other value leaves it false.
            group.item.top = (req.top == 1);
            group.item.picUrl = req.picUrl;
            group.item.viewCount = req.viewCount;
            group.item.commentCount = req.commentCount;
            group.item.approveCount = req.approveCount;
            group.item.source = req.source;
            group.item.selected = (req.selected == 1);
            
            group.item.extra = new ContentExtra();
            // Having options is the only condition for copying the extra's url, title, desc,
            // checked and index.
            if (req.extra != null && req.extra.options != null && req.extra.options.size() > 0) {
                group.item.extra.url = req.extra.url;
                group.item.extra.title = req.extra.title;
                group.item.extra.desc = req.extra.desc;
                group.item.extra.checked = (req.extra.checked == 1);
                group.item.extra.index = req.extra.index;
                group.item.extra.options = new ArrayList<ContentExtra.ContentOption>();
                for (ContentOptionInfo ao : req.extra.options) {
                    ContentExtra.ContentOption option = new ContentExtra.ContentOption();
                    option.link = ao.link;
                    option.name = ao.name;
                    option.count = ao.count;
                    group.item.extra.options.add(option);
                }
            }

            return group;
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return null;
    }

    /**
     * 解析类型2的条目，含二级列表
     */
    private static ContentGroup parseType2(RawContentItem raw) {
        // Builds a group with a full top item, like types 1, 3 and 5 but without top. Unlike types
        // 4, 6 and 7, its children list is kept even when empty.
        try {
            byte[] objs = raw.data;
            ContentCardInfo req = new ContentCardInfo();
            JceInputStream jceInputStream = new JceInputStream(objs);
            jceInputStream.setServerEncoding("UTF-8");
            req.readFrom(jceInputStream);

            ContentGroup group = new ContentGroup();
            group.item = new ContentItem();
            group.item.id = raw.id;
            
            group.item.time = raw.time;
            group.item.type = 2;
            group.item.title = req.title;
            group.item.key = req.key;
            group.item.tag = req.tag;
            // Top-level colors are parsed here, and a bad one drops the whole group through the
            // outer catch.
            group.item.textColor = Color.parseColor(req.textColor);
            group.item.subTextColor = Color.parseColor(req.subTextColor);
            group.item.backgroundColor = Color.parseColor(req.bgColor);
            group.item.summary = req.summary;
            group.item.picUrl = req.picUrl;
            group.item.viewCount = req.viewCount;
            group.item.commentCount = req.commentCount;
            group.item.approveCount = req.approveCount;
            group.item.source = req.source;
            group.item.selected = (req.selected == 1);
            
            group.item.extra = new ContentExtra();
            if (req.extra != null && req.extra.options != null && req.extra.options.size() > 0) {
                group.item.extra.url = req.extra.url;
                group.item.extra.title = req.extra.title;
                group.item.extra.desc = req.extra.desc;
                group.item.extra.checked = (req.extra.checked == 1);
                group.item.extra.index = req.extra.index;
                group.item.extra.options = new ArrayList<ContentExtra.ContentOption>();
                for (ContentOptionInfo ao : req.extra.options) {
                    ContentExtra.ContentOption option = new ContentExtra.ContentOption();
                    option.link = ao.link;
                    option.name = ao.name;
                    option.count = ao.count;
                    group.item.extra.options.add(option);
                }
            }

            // A null item list leaves an empty children list, and the group is still returned.
            group.items = new ArrayList<ContentItem>();
            if (null != req.items) {
                for (ContentCardItem rci : req.items) {
                    // Each child has its own try, so a failure skips that child alone and the rest
                    // are kept.
                    try {
                        // Children here get only title, key, time, picUrl, the three counts,
                        // source, selected and extra. No colors, url, jumpUrl or summary are
                        // copied, and type stays 0.
                        ContentItem item = new ContentItem();
                        item.title = rci.title;
                        item.key = rci.key;
                        item.time = raw.time;
                        item.picUrl = rci.picUrl;
                        item.viewCount = rci.viewCount;
                        item.commentCount = rci.commentCount;
                        item.approveCount = rci.approveCount;
                        item.source = rci.source;
                        item.selected = (rci.selected == 1);
                        
                        item.extra = new ContentExtra();
                        if (null != rci.extra && null != rci.extra.options && rci.extra.options.size() > 0) {
                            item.extra.url = rci.extra.url;
                            item.extra.title = rci.extra.title;
                            item.extra.desc = rci.extra.desc;
                            item.extra.checked = (rci.extra.checked == 1);
                            item.extra.index = rci.extra.index;
                            item.extra.options = new ArrayList<ContentExtra.ContentOption>();
                            for (ContentOptionInfo ao : rci.extra.options) {
                                ContentExtra.ContentOption option = new ContentExtra.ContentOption();
                                option.link = ao.link;
                                option.name = ao.name;
                                option.count = ao.count;
                                item.extra.options.add(option);
                            }
                        }

                        group.items.add(item);
                    } catch (Exception e) {
                        FileLog.logError(TAG, e.toString());
                    }
                }
            }

            // Returned with however many children were added, possibly none.
            return group;
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
        return null;
    }
}
