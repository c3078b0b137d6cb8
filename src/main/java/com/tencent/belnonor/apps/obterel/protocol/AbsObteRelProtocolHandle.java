/*
 * Supplies the static helpers the protocol handlers share: building the account header and
 * device-info body sent with requests, and converting between server records and local model
 * objects. buildCommonHead and buildDeviceInfo read account, package, platform and storage state
 * at the moment they are called, passing most strings through StringUtil.nullToEmpty. addItems
 * walks composite responses and dispatches to toTopicInfo or toAppInfo by id. Those converters map
 * the server's numeric type, style and link codes onto local values. getGuid supplies the device
 * id, preferring the stored one and otherwise fetching one and saving it.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.qqpim.apps.obterel.install.SoftInstaller;
import com.tencent.qqpim.cloudconfig.guid.GuidManager;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.apps.account.Gender;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.DeviceProps;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.jce.AccountInfo;
import app.jce.BodyInfo;
import app.jce.Body;
import app.jce.CompositeRequest;
import app.jce.HeaderInfo;
import app.jce.RecoverAppEntry;
import app.jce.SoftwareRecoverRecord;

public abstract class AbsObteRelProtocolHandle {

    /**
     * Fills an AccountInfo with platform 2, the IMEI, model, account string, login key, OS
     * version, guid, app version name and code, and a level derived from gender. Values go exactly
     * where the code assigns them even where the field name differs, for example the model into
     * token and the version code into gender. If the package lookup throws, city and gender keep
     * their defaults.
     */
    protected static AccountInfo buildCommonHead(boolean isRoot) {
        IAccountInfo account = AccountInfoFactory.getAccountInfo();
        String accountString = account.getAccount();
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.platform = 2;
        accountInfo.userId = StringUtil.nullToEmpty(ImeiUtil.getImei());
        accountInfo.token = StringUtil.nullToEmpty(PlatformInfo.getModel());
        accountInfo.nickname = StringUtil.nullToEmpty(accountString);
        accountInfo.avatarUrl = StringUtil.nullToEmpty(account.getLoginKey());
        accountInfo.region = StringUtil.nullToEmpty(PlatformInfo.getOsVersion());
        accountInfo.country = "YOUR_LC_ID";
        String guid = getGuid();
        accountInfo.deviceId = StringUtil.nullToEmpty(guid);
        try {
            PackageInfo info = ContextHolder.context.getPackageManager()
                    .getPackageInfo(ContextHolder.context.getPackageName(), 0);
            String version = info.versionName;
            accountInfo.city = StringUtil.nullToEmpty(version);
            accountInfo.gender = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gender gender = account.getGender();
        // Gender maps to level as UNKNOWN 0, MALE 1, FEMALE 2; any other value leaves level at its
        // default.
        switch (gender) {
            case UNKNOWN:
                accountInfo.level = 0;
                break;
            case FEMALE:
                accountInfo.level = 2;
                break;
            case MALE:
                accountInfo.level = 1;
                break;
            default:
                break;
        }
        return accountInfo;
    }

    /**
     * Snapshots contact count, storage, hardware, root state, screen, RAM and ROM at call time;
     * channel is fixed at 2.
     */
    protected static Body buildDeviceInfo() {
        Body body = new Body();
        // 联系人数目
        int contactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(
                ContextHolder.context);
        body.contactCount = contactNum;
        body.storagePath = StringUtil.nullToEmpty(StorageUtil.getExternalStoragePath());
        body.totalStorage = StringUtil.nullToEmpty(DeviceProps.getTotalStorage());
        body.manufacturer = StringUtil.nullToEmpty(PlatformInfo.getManufacturer());
        body.cpuAbi = StringUtil.nullToEmpty(PlatformInfo.getCpuAbi());
        body.root = SoftInstaller.isRootGranted();
        body.freeStorage = StringUtil.nullToEmpty(DeviceProps.getFreeStorage());
        body.channel = 2;
        // 上报的SD卡容量不超过1G
        long sdcard = DeviceProps.getStorageSize(false);
        // Capped at 1 GiB: a card of 2147483648 bytes is reported as 1073741824, while smaller
        // sizes pass through unchanged.
        body.sdCardSize = sdcard <= 1024L * 1024L * 1024L ? sdcard : 1024L * 1024L * 1024L;
        int width = DisplayUtil.getScreenWidth();
        int height = DisplayUtil.getScreenHeight();
        // Puts the larger dimension first, so a 1080 by 1920 screen gives "1920*1080" in either
        // orientation.
        if (width < height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        body.resolution = width + "*" + height;
        DeviceProps.MemoryUsage memory = new DeviceProps.MemoryUsage();
        DeviceProps.fillRamUsage(memory);
        body.totalMemory = memory.total;
        body.freeMemory = memory.available;
        // A fresh MemoryUsage is used for the ROM reading so no RAM figure can carry over; only
        // its total is copied.
        memory = new DeviceProps.MemoryUsage();
        DeviceProps.fillRomUsage(memory);
        body.totalRom = memory.total;
        body.romVersion = StringUtil.nullToEmpty(PlatformInfo.getRomVersion());
        return body;
    }

    /**
     * Copies a server backup record into a local SoftwareItem field by field.
     */
    protected static SoftwareItem toBackupItem(SoftwareRecoverRecord backItem) {
        SoftwareItem appItem = new SoftwareItem();
        appItem.setName(backItem.name);
        appItem.setPackageName(backItem.packageName);
        appItem.setVersionName(backItem.versionName);
        appItem.setVersionCode(backItem.versionCode);
        appItem.setDownloadUrl(backItem.downloadUrl);
        appItem.setSize(backItem.size);
        appItem.setIconUrl(backItem.iconUrl);
        appItem.setSource(backItem.source);
        appItem.setBackupTime(backItem.backupTime);
        appItem.setSignature(backItem.signature);
        return appItem;
    }

    /**
     * Does the reverse mapping for upload: the name fills both appName and softName, and type is
     * fixed at 1. The running flag is left for the caller to set.
     */
    protected static RecoverAppEntry toProtoItem(SoftwareItem item) {
        RecoverAppEntry backItem = new RecoverAppEntry();
        backItem.appName = StringUtil.nullToEmpty(item.getName());
        backItem.softName = StringUtil.nullToEmpty(item.getName());
        backItem.packageName = StringUtil.nullToEmpty(item.getPackageName());
        backItem.versionName = StringUtil.nullToEmpty(item.getVersionName());
        backItem.versionCode = item.getVersionCode();
        backItem.type = 1;
        backItem.size = item.getSize();
        backItem.downloadUrl = StringUtil.nullToEmpty(item.getDownloadUrl());
        backItem.signature = StringUtil.nullToEmpty(item.getSignature());
        return backItem;
    }

    /**
     * Type codes 0 to 2 are kept and any other becomes 1. The soft and display parts are optional;
     * when one is null its fields stay at their AppInfo defaults.
     */
    protected static AppInfo toAppInfo(HeaderInfo headerInfo) {
        AppInfo app = new AppInfo();
        app.iconUrl = StringUtil.nullToEmpty(headerInfo.iconUrl);
        app.downloadUrl = StringUtil.nullToEmpty(headerInfo.downloadUrl);
        app.subTitle = StringUtil.nullToEmpty(headerInfo.subTitle);
        app.downloadCount = headerInfo.downloadCount;
        app.category = StringUtil.nullToEmpty(headerInfo.category);
        switch (headerInfo.type) {
            case 0:
                app.type = 0;
                break;
            case 1:
                app.type = 1;
                break;
            case 2:
                app.type = 2;
                break;
            default:
                app.type = 1;
                break;
        }
        if (headerInfo.soft != null) {
            app.versionCode = String.valueOf(headerInfo.soft.versionCode);
            app.versionName = StringUtil.nullToEmpty(headerInfo.soft.versionName);
            app.name = StringUtil.nullToEmpty(headerInfo.soft.name);
            app.packageName = StringUtil.nullToEmpty(headerInfo.soft.packageName);
            app.title = StringUtil.nullToEmpty(headerInfo.soft.title);
            app.certMd5 = StringUtil.nullToEmpty(headerInfo.soft.certMd5);
            app.size = headerInfo.soft.fileSize;
        }
        if (headerInfo.display != null) {
            app.imageUrl = StringUtil.nullToEmpty(headerInfo.display.imageUrl);
            app.linkUrl = StringUtil.nullToEmpty(headerInfo.display.linkUrl);
            app.description = StringUtil.nullToEmpty(headerInfo.display.description);
            // Link codes 0 and 1 are kept while 2 and anything else become 3, so linkType 5 yields
            // 3.
            switch (headerInfo.display.linkType) {
                case 0:
                    app.linkType = 0;
                    break;
                case 1:
                    app.linkType = 1;
                    break;
                case 2:
                    app.linkType = 3;
                    break;
                default:
                    app.linkType = 3;
                    break;
            }
        }
        return app;
    }

    protected static TopicInfo toTopicInfo(BodyInfo bodyInfo) {
        TopicInfo topicInfo = new TopicInfo();
        if (bodyInfo.display != null) {
            topicInfo.title = StringUtil.nullToEmpty(bodyInfo.display.title);
            topicInfo.subTitle = StringUtil.nullToEmpty(bodyInfo.display.subTitle);
            topicInfo.imageUrl = StringUtil.nullToEmpty(bodyInfo.display.imageUrl);
            topicInfo.linkUrl = StringUtil.nullToEmpty(bodyInfo.display.linkUrl);
            topicInfo.description = StringUtil.nullToEmpty(bodyInfo.display.description);
            // Style 0 maps to 2, 1 to 8, and 2 or any other to 4, the same mapping convertFlag
            // applies.
            switch (bodyInfo.display.style) {
                case 0:
                    topicInfo.topicType = 2;
                    break;
                case 1:
                    topicInfo.topicType = 8;
                    break;
                case 2:
                    topicInfo.topicType = 4;
                    break;
                default:
                    topicInfo.topicType = 4;
                    break;
            }
            switch (bodyInfo.display.linkType) {
                case 0:
                    topicInfo.linkType = 0;
                    break;
                case 1:
                    topicInfo.linkType = 1;
                    break;
                case 2:
                    topicInfo.linkType = 3;
                    break;
                default:
                    topicInfo.linkType = 3;
                    break;
            }
        }
        topicInfo.name = StringUtil.nullToEmpty(bodyInfo.name);
        topicInfo.topicId = bodyInfo.topicId;
        topicInfo.sortIndex = bodyInfo.sortIndex;
        // apps is always a non-null list; it stays empty when the body carries no apps.
        topicInfo.apps = new ArrayList<AppInfo>();
        if (bodyInfo.apps != null && bodyInfo.apps.size() > 0) {
            for (HeaderInfo headerInfo : bodyInfo.apps) {
                topicInfo.apps.add(toAppInfo(headerInfo));
            }
        }
        return topicInfo;
    }

    /**
     * Appends to ret in input order: id 0 adds a TopicInfo built from body, id 1 an AppInfo from
     * header. Other ids, or a null body or header, add nothing. Both lists must be non-null.
     */
    protected static void addItems(List<CompositeRequest> a_compositeRequests,
            List<BaseItemInfo> ret) {
        for (CompositeRequest temp : a_compositeRequests) {
            switch (temp.id) {
                case 0:
                    if (temp.body != null) {
                        ret.add(toTopicInfo(temp.body));
                    }
                    break;
                case 1:
                    if (temp.header != null) {
                        ret.add(toAppInfo(temp.header));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps 0 to 2, 1 to 8 and everything else to 4; every branch overwrites the initial 4.
     */
    protected static int convertFlag(int apiFlag) {
        int ret = 4;
        switch (apiFlag) {
            case 0:
                ret = 2;
                break;
            case 1:
                ret = 8;
                break;
            default:
                ret = 4;
                break;
        }
        return ret;
    }

    /**
     * The locally stored guid is tried first; if it is empty a cloud guid is fetched. A null cloud
     * result is returned without being saved, and a non-null one is saved so later calls find it
     * locally. On UnsupportedEncodingException the trace is printed and whatever guid already held
     * is returned.
     */
    protected static String getGuid() {
        String guid = null;
        try {
            guid = GuidManager.getLocalGuid();
            if (TextUtils.isEmpty(guid)) {
                guid = GuidManager.getCloudGuid2();
                Logger.i("AbsObteRelProtocloHandle", "getGuidFromLocal guid == null guid = " + guid);
                if (guid == null) {
                    return null;
                }
                GuidManager.saveGuid(guid);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.i("AbsObteRelProtocloHandle", "guid = " + guid);
        return guid;
    }
}
