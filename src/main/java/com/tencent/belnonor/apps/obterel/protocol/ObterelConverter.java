/*
 * Converts between the protocol structures (RecoverItemInfo, LocationInfo, TopicItem, JumpUrlItem,
 * FeedItem) and the app-side models (LocalAppInfo, RcmAppInfo, TopicInfo, JumpUrlInfo,
 * RecoverSoftInfo). Every method is static. toLocalAppInfo and toRcmAppInfo share one
 * ReportListener and report each input to it before building the result. fillItems is the entry
 * point for a feed: it dispatches each FeedItem by type to toRcmAppInfo, toTopicInfo or
 * toJumpUrlInfo, and toTopicInfo in turn reuses toRcmAppInfo for the apps inside a topic. Most
 * string fields go through StringUtil.nullToEmpty so the results carry empty strings instead of
 * null, and int codes are remapped by switch statements that fall back to fixed values.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.FeedItem;
import BELNONOR.JumpUrlItem;
import BELNONOR.LocationInfo;
import BELNONOR.RecoverItemInfo;
import BELNONOR.RecoverSoftInfo;
import BELNONOR.TopicItem;

import android.text.TextUtils;

import app.device.ConfigFacade;
import report2.ReportListener;
import report2.ReportSender;

import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.JumpUrlInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议转换，提供转换需要的接口
 */
public abstract class ObterelConverter {
    /**
     * Created once when the class loads and shared by every call to toLocalAppInfo and
     * toRcmAppInfo.
     */
    private static ReportListener reporter = new ReportSender();

    /**
     * 转换App名单项为LocalAppInfo
     */
    public static LocalAppInfo toLocalAppInfo(RecoverItemInfo item) {
        // The raw protocol item is reported first, before any field is copied.
        reporter.reportRecoverInfo(item);
        
        LocalAppInfo info = new LocalAppInfo();
        info.setPackageName(item.packageName);
        info.setAppName(item.appName);
        info.setSignature(item.signature);
        info.setMd5(item.md5);
        info.setInstallerPackage(item.installerPackage);
        // This assigns the protocol list by reference rather than copying it, so the add calls
        // below also append to item.permissions.
        info.permissions = item.permissions;
        // A null list is replaced by a fresh empty one so that receiverName and providerName can
        // still be appended.
        if (info.permissions == null) {
            info.permissions = new ArrayList<String>();
        }
        // Each name is appended only when it is non-empty. For example, permissions ["a"] with
        // receiverName "r" and providerName "" gives ["a", "r"].
        if (!TextUtils.isEmpty(item.receiverName)) {
            info.permissions.add(item.receiverName);
        }
        if (!TextUtils.isEmpty(item.providerName)) {
            info.permissions.add(item.providerName);
        }
        
        info.setInstallSource(item.installSource);
        // The long literal forces long arithmetic when KB are converted to bytes. For example,
        // 3,000,000 KB becomes 3,072,000,000 bytes without wrapping past the int range.
        info.setSize(item.sizeKb * 1024L);
        info.setUid(item.uid);
        info.setVersionName(item.versionName);
        info.setSourceDir(item.sourceDir);
        info.setDataDir(item.dataDir);
        
        return info;
    }
    
    /**
     * 转换LocalAppInfo为App名单项
     */
    public static RecoverSoftInfo toProtocolAppInfo(LocalAppInfo appInfo) {
        // Works in the opposite direction to toLocalAppInfo but copies only a subset of fields.
        // Both versionName and version take the app's version name.
        RecoverSoftInfo softInfo = new RecoverSoftInfo();
        softInfo.versionName = StringUtil.nullToEmpty(appInfo.getVersionName());
        softInfo.version = StringUtil.nullToEmpty(appInfo.getVersionName());
        softInfo.packageName = StringUtil.nullToEmpty(appInfo.getPackageName());
        softInfo.signature = StringUtil.nullToEmpty(appInfo.getSignature());
        softInfo.uid = appInfo.getUid();
        // The location code is 2 when the app is on the SD card and 1 otherwise.
        softInfo.installLocation = (byte)(appInfo.getOnSdCard() ? 2 : 1);
        softInfo.size = appInfo.getSize();
        softInfo.appName = StringUtil.nullToEmpty(appInfo.getAppName());
        softInfo.displayName = StringUtil.nullToEmpty(appInfo.getDisplayName());
        
        return softInfo;
    }

    /**
     * 转换LocationInfo为RcmAppInfo
     */
    public static RcmAppInfo toRcmAppInfo(LocationInfo locationInfo) {

        //上报
        reporter.reportSoftwareInfo(locationInfo);

        // Builds the recommendation model from a LocationInfo. It is called by fillItems for feed
        // types 0 and 4 and by toTopicInfo for each topic app whose itemType is 1.
        RcmAppInfo rcmAppInfo = new RcmAppInfo();
        rcmAppInfo.certSignature = StringUtil.nullToEmpty(locationInfo.certSignature);
        // As in toLocalAppInfo, the protocol permissions list is shared by reference, and
        // permissionOne and permissionTwo are appended to that same list.
        rcmAppInfo.permissions = locationInfo.permissions;
        rcmAppInfo.channel = locationInfo.channel;
        rcmAppInfo.reason = locationInfo.reason;
        // This check runs on the original list before the null replacement below, so it logs for
        // both a null list and an empty one.
        if (locationInfo.permissions == null || locationInfo.permissions.size() == 0) {
            FileLog.logDebug("AbsObteRelProtocloHandle", "重试链接为空：" + locationInfo.itemDetail.uniqueId + " " + locationInfo.appName);
        }
        if (rcmAppInfo.permissions == null) {
            rcmAppInfo.permissions = new ArrayList<String>();
        }
        if (!TextUtils.isEmpty(locationInfo.permissionOne)) {
            rcmAppInfo.permissions.add(locationInfo.permissionOne);
        }
        if (!TextUtils.isEmpty(locationInfo.permissionTwo)) {
            rcmAppInfo.permissions.add(locationInfo.permissionTwo);
        }
        
        rcmAppInfo.logoUrl =  StringUtil.nullToEmpty(locationInfo.logoUrl);
        rcmAppInfo.screenshotUrls = locationInfo.screenshotUrls;
        rcmAppInfo.summary = StringUtil.nullToEmpty(locationInfo.summary);
        rcmAppInfo.appName = StringUtil.nullToEmpty(locationInfo.appName);
        rcmAppInfo.detailUrl = StringUtil.nullToEmpty(locationInfo.detailUrl);
        rcmAppInfo.extraInfo = StringUtil.nullToEmpty(locationInfo.extraInfo);
        // Values 0, 1 and 2 pass through unchanged; any other value falls back to 1, so 7 becomes
        // 1.
        switch(locationInfo.versionCode) {
            case 0:
                rcmAppInfo.versionCode = 0;
                break;
            case 1:
                rcmAppInfo.versionCode = 1;
                break;
            case 2:
                rcmAppInfo.versionCode = 2;
                break;
            default:
                rcmAppInfo.versionCode = 1;
                break;
        }
        // 应用包相关信息
        if(locationInfo.itemDetail != null) {
            rcmAppInfo.md5 = String.valueOf(locationInfo.itemDetail.md5Code);
            rcmAppInfo.versionName = StringUtil.nullToEmpty(locationInfo.itemDetail.versionName);
            rcmAppInfo.apkUrl =  StringUtil.nullToEmpty(locationInfo.itemDetail.apkUrl);
            rcmAppInfo.packageName =  StringUtil.nullToEmpty(locationInfo.itemDetail.packageName);
            rcmAppInfo.uniqueId = StringUtil.nullToEmpty(locationInfo.itemDetail.uniqueId);
            rcmAppInfo.bannerUrl = StringUtil.nullToEmpty(locationInfo.itemDetail.bannerUrl);
            // KB转换为字节
            rcmAppInfo.fileSize = locationInfo.itemDetail.fileSizeKb * 1024;
            rcmAppInfo.description =  locationInfo.itemDetail.description;

            rcmAppInfo.updateTime = locationInfo.itemDetail.updateTime;

        }
        if(locationInfo.detailEntry != null) {
            rcmAppInfo.updateUrl = StringUtil.nullToEmpty(locationInfo.detailEntry.updateUrl);
            rcmAppInfo.thumbUrl = StringUtil.nullToEmpty(locationInfo.detailEntry.thumbUrl);
            rcmAppInfo.shortUrl = StringUtil.nullToEmpty(locationInfo.detailEntry.shortUrl);
            rcmAppInfo.reviewCount = locationInfo.detailEntry.reviewCount;
            rcmAppInfo.source = locationInfo.detailEntry.source;
            rcmAppInfo.channelUrl = locationInfo.detailEntry.channel;
            rcmAppInfo.downloadUrl = locationInfo.detailEntry.downloadUrl;
            rcmAppInfo.iconUrl = locationInfo.detailEntry.iconUrl;
            rcmAppInfo.downloadCount = locationInfo.detailEntry.downloadCount;
            rcmAppInfo.sizeText = locationInfo.detailEntry.sizeText;
            rcmAppInfo.autoInstall = locationInfo.detailEntry.autoInstall;
            rcmAppInfo.visible = locationInfo.detailEntry.visible;
            // Values 0 and 1 pass through, while 2 and every unknown value map to 3, so the result
            // never holds 2.
            switch(locationInfo.detailEntry.appType) {
                case 0:
                    rcmAppInfo.appType = 0;
                    break;
                case 1:
                    rcmAppInfo.appType = 1;
                    break;
                case 2:
                    rcmAppInfo.appType = 3;
                    break;
                default:
                    rcmAppInfo.appType = 3;
                    break;
            }
        }
        // TOOL is set before the switch, so an unknown category such as 9 leaves TOOL in place.
        rcmAppInfo.category = AppCategory.TOOL;
        switch(locationInfo.category) {
        	case 0:
        		rcmAppInfo.category = AppCategory.LIFE;
        		break;
        	case 1:
        		rcmAppInfo.category = AppCategory.TOOL;
        		break;
        	case 2:
        		rcmAppInfo.category = AppCategory.SOCIAL;
        		break;
        	case 3:
        		rcmAppInfo.category = AppCategory.GAME;
        		break;
        	default:
        		break;
        }
        
        // These checks only log; the item is still returned whatever they find.
        if(TextUtils.isEmpty(rcmAppInfo.logoUrl)) {
            FileLog.logError("AbsObteRelProtocloHandle", rcmAppInfo.uniqueId + " logo url为空");
        }
        if(rcmAppInfo.fileSize == 0) {
            FileLog.logError("AbsObteRelProtocloHandle", rcmAppInfo.uniqueId + " apk size 为 0");
        }
        rcmAppInfo.developerName = locationInfo.developerName;
        rcmAppInfo.priority = locationInfo.priority;

        // 以当前时间作为标记
        rcmAppInfo.tag = String.valueOf(System.currentTimeMillis());
        FileLog.logInfo("fordownload", rcmAppInfo.packageName + ":" + rcmAppInfo.appName + ":" +
                rcmAppInfo.developerName);

        // This runs only when the feature switch is on and developerName contains "_". It appends
        // everything from the first underscore onward to uniqueId; for example, uniqueId "123" and
        // developerName "dev_abc" give "123_abc". The log lines above see the unmodified uniqueId.
        if(ConfigFacade.isFeatureSwitch() && !TextUtils.isEmpty(rcmAppInfo.developerName)) {
            boolean hit = StringUtil.nullToEmpty(rcmAppInfo.developerName).contains("_");
            if(hit) {
                rcmAppInfo.uniqueId = rcmAppInfo.uniqueId + rcmAppInfo.developerName.substring(rcmAppInfo.developerName.indexOf("_"));
            }
        }

        return rcmAppInfo;
    }
    
    /**
     * 转换TopicItem为TopicInfo
     */
    public static TopicInfo toTopicInfo(TopicItem topicItem) {
        // Builds a topic and converts its app entries. The detail, title, type and expanded fields
        // are copied first, then sortOrder, subtitle, the apps and bgUrl.
        TopicInfo topicInfo = new TopicInfo();
        if(topicItem.detail != null) {
            topicInfo.topicId = StringUtil.nullToEmpty(topicItem.detail.id);
            topicInfo.name = StringUtil.nullToEmpty(topicItem.detail.name);
            topicInfo.iconUrl = StringUtil.nullToEmpty(topicItem.detail.iconUrl);
            topicInfo.imageUrl = StringUtil.nullToEmpty(topicItem.detail.imageUrl);
            topicInfo.description = StringUtil.nullToEmpty(topicItem.detail.description);
            // Maps 0 to 2, 1 to 8, and 2 or any other value to 4, the same table that mapSortType
            // uses.
            switch(topicItem.detail.layoutType) {
            case 0:
                topicInfo.layoutType = 2;
                break;
            case 1:
                topicInfo.layoutType = 8;
                break;
            case 2:
                topicInfo.layoutType = 4;
                break;
            default:
                topicInfo.layoutType = 4;
                break;
            }
            // Values 0 and 1 pass through, while 2 and every unknown value become 3.
            switch(topicItem.detail.displayMode) {
                case 0:
                    topicInfo.displayMode = 0;
                    break;
                case 1:
                    topicInfo.displayMode = 1;
                    break;
                case 2:
                    topicInfo.displayMode = 3;
                    break;
                default:
                    topicInfo.displayMode = 3;
                    break;
            }
            topicInfo.showBadge = topicItem.detail.showBadge;
        }
        topicInfo.title = StringUtil.nullToEmpty(topicItem.title);
        topicInfo.type = topicItem.type;
        topicInfo.expanded = topicItem.expanded;
        
        // A fresh empty list, filled below only with converted app entries.
        topicInfo.apps = new ArrayList<>();
        // Values 0 to 3 are copied as they are; any other value leaves TopicInfo's existing
        // sortOrder untouched.
        switch(topicItem.detail.sortOrder) {
            case 0:
                topicInfo.sortOrder = 0;
                break;
            case 1:
                topicInfo.sortOrder = 1;
                break;
            case 2:
                topicInfo.sortOrder = 2;
                break;
            case 3:
                topicInfo.sortOrder = 3;
                break;
            default:
                break;
        }
        topicInfo.subtitle = StringUtil.nullToEmpty(topicItem.detail.subtitle);
        
        // Only entries whose itemType is 1 are kept. Each goes through toRcmAppInfo, so each one
        // is also reported; all other entries are dropped.
        if(topicItem.appItems != null && topicItem.appItems.size() > 0) {
            for(LocationInfo t : topicItem.appItems) {
                if(t.itemType == 1) {
                    topicInfo.apps.add(toRcmAppInfo(t));
                }
            }
        }
        topicInfo.bgUrl = topicItem.detail.bgUrl;
        return topicInfo;
    }
    
    /**
     * 将JumpUrlItem转换为JumpUrlInfo
     */
    public static JumpUrlInfo toJumpUrlInfo(JumpUrlItem jumpUrlItem) {
        // When target is null, no field is set, not even url, although url is read from
        // jumpUrlItem itself.
        JumpUrlInfo jumpUrlInfo = new JumpUrlInfo();
        if(jumpUrlItem.target != null) {
            jumpUrlInfo.url = jumpUrlItem.url;
            jumpUrlInfo.scheme = jumpUrlItem.target.scheme;
            jumpUrlInfo.params = jumpUrlItem.target.params;
            jumpUrlInfo.packageName = jumpUrlItem.target.packageName;
            jumpUrlInfo.title = jumpUrlItem.target.title;
        }
        return jumpUrlInfo;
    } 
    
    /**
     * 根据下发的FeedItem识别列表项
     */
    public static void fillItems(List<FeedItem> feedItems, List<BaseItemInfo> items) {
        // Appends to the caller's list in feed order without clearing it first. Types 0 and 4 give
        // apps (only when itemType is 1), type 1 gives topics, and types 3 and 5 give jump links.
        // Type 2, other types and items with a null payload are skipped; for example, a feed of
        // [type 0 app, type 2, type 5 jump] adds two entries.
        for(FeedItem item : feedItems) {
            switch(item.type) {
                case 0:
                    if(item.location != null && item.location.itemType == 1) {
                        items.add(toRcmAppInfo(item.location));
                    }
                    break;
                case 1:
                    if(item.topic != null) {
                        items.add(toTopicInfo(item.topic));
                    }
                    break;
                case 3:
                    if(item.jump != null) {
                        items.add(toJumpUrlInfo(item.jump));
                    }
                    break;
                case 4:
                    if(item.location != null && item.location.itemType == 1) {
                        items.add(toRcmAppInfo(item.location));
                    }
                    break;
                case 5:
                    if(item.jump != null) {
                        items.add(toJumpUrlInfo(item.jump));
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 转换SortType
     */
    public static int mapSortType(int sortOrder) {
        // Maps 0 to 2, 1 to 8, and 2 or any other value to 4.
        switch(sortOrder) {
            case 0:
                return 2;
            case 1:
                return 8;
            case 2:
                return 4;
                
            default:
                return 4;
        }
    }
}
