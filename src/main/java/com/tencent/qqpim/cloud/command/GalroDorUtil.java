/*
 * Builds, sends and decodes sync-push requests for the cloud push service. buildRequest gathers
 * account, device, stored preference and version values into a CloudCmd. getPush2 turns that
 * CloudCmd, through constructRequestData2, into a Base64-encoded UniPacket body, posts it to the
 * stored cloud URL and passes the reply to handleCodeResp2. handleCodeResp2 decodes a PushResponse
 * and converts each supported PushItem, chosen by its cmd number, into a model object appended to
 * PushResult.pushList by one private handler per command. The static pushRequested flag is set
 * while a request is built and read when its reply is decoded, so each request must be built and
 * its reply decoded before the next request is built.
 */
package com.tencent.qqpim.cloud.command;

import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import com.tencent.qqpim.promotion.model.ActivityDetail;
import com.tencent.qqpim.promotion.model.ActivityInfo;
import com.tencent.qqpim.cloud.command.model.CloudAdaptationCmd;
import com.tencent.qqpim.promotion.model.DisplayInfo;
import com.tencent.qqpim.promotion.model.DisplayInfo.AnimType;
import com.tencent.qqpim.promotion.model.ImageAdsCmd;
import com.tencent.qqpim.promotion.model.PromotionData;
import com.tencent.qqpim.promotion.model.RedDotInfo;
import com.tencent.qqpim.promotion.model.SimpleInfo;
import com.tencent.qqpim.promotion.model.SplashScreenCmd;
import com.tencent.qqpim.promotion.model.StatInfo;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DeviceIdProvider;
import app.util.AppInfo;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.service.background.cloud.CloudCmd;
import com.tencent.qqpim.service.background.cloud.CloudCmd.Platform;
import com.tencent.qqpim.service.background.cloud.CloudCmd.RequestType;
import com.tencent.qqpim.service.background.cloud.PushNotifyActivity;
import com.tencent.qqpim.service.background.cloud.PushNotifyDownloadUrl;
import com.tencent.qqpim.service.background.cloud.PushNotifyUrl;
import com.tencent.qqpim.service.background.cloud.PushResult;
import com.tencent.wscl.wslib.codec.Base64Codec;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.jce.ConfigInfo;
import app.jce.ContactInfo;
import app.jce.CredentialInfo;
import app.jce.ErrorInfo;
import app.jce.ExtraInfo;
import app.jce.FlagInfo;
import app.jce.IdNameInfo;
import app.jce.IntTriple;
import app.jce.ItemInfo;
import app.jce.ListResponse;
import protocol.ProductInfo;
import app.jce.ProfileInfo2;
import protocol.PushItem;
import protocol.PushResponse;
import protocol.ReportInfo;
import app.jce.ScoreInfo;
import protocol.ShareActivityInfo;
import app.jce.StatusInfo;
import protocol.CloudRequest;

public class GalroDorUtil {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static String logTag = "GalroDorUtil";
    /**
     * True only when the last request built by constructRequestData2 was a REQ_PUSH, and reset at
     * the start of each build. handleCodeResp2 reads it to turn retCode 2 into result code 604, so
     * it carries state from building a request to reading its reply, and being static it is shared
     * by all callers.
     */
    private static boolean pushRequested = false;

    /**
     * 发送请求到push系统
     */
    public static PushResult getPush2(CloudCmd cmd) {
        byte[] requestData = null;
        PushResult result = null;
        try {
            // Any exception while building the body is logged and turned into a null body, so it
            // never leaves this method from here.
            requestData = constructRequestData2(cmd);
        } catch (Exception e) {
            Logger.i(logTag, "getPush constructRequestData exception e=" + e.toString());
            requestData = null;
        }

        // The do/while(false) runs once and lets each failure break out to the single return
        // below.
        do {
            // A null cmd and a failed build both end here, so the caller gets null back instead of
            // a PushResult with a code.
            if (null == requestData) {
                Logger.i(logTag, "getPush requestData = null");
                break;
            }

            // Receives the HTTP status code set by NetworkUtil.post.
            AtomicInteger retHttp = new AtomicInteger();
            Logger.i(logTag, "getPush() url = " + PreferenceStore.getCloudUrl());
            // The URL is read from PreferenceStore again here, so the request goes to whatever the
            // store holds at this moment, not necessarily the value just logged.
            byte[] respon = NetworkUtil.post(requestData, PreferenceStore.getCloudUrl(), retHttp);
            // A null body or any status other than 200 yields a fresh PushResult whose only set
            // field is resultCode 602; the body is not decoded in that case.
            if (null == respon || retHttp.get() != 200) {
                Logger.i(logTag, "respon == null || getPush sendHttpData retHttp not 200");
                // 返回HTTP状态异常
                result = new PushResult();
                result.resultCode = 602;
                break;
            }
            // Only a 200 reply with a non-null body reaches decoding, and handleCodeResp2 relies
            // on pushRequested still holding the value set while this request was built.
            result = handleCodeResp2(respon);
        } while (false);

        return result;
    }

    /**
     * 将外部请求数据构建给push系统的请求结构体
     *
     * @param reqType 请求类型
     *
     * @return push请求结构体
     */
    public static CloudCmd buildRequest(RequestType reqType) {
        // Every field is filled from the account, device and preference state at call time, so
        // each call builds a fresh snapshot. constructRequestData2 reads these fields back in the
        // same pairing; for example clientVersion holds the account and is copied to
        // ProductInfo.account. Changing an assignment here therefore needs the matching change
        // there.
        DeviceIdProvider idp = new DeviceIdProvider();
        CloudCmd args = new CloudCmd();
        args.clientVersion = AccountInfoImpl.getInstance().getAccount();
        args.channelId = PlatformInfo.getSdkVersion();
        args.model = StringUtil.nullToEmpty(idp.getDeviceId());
        args.brand = ImeiUtil.getImei();
        args.deviceName = PlatformInfo.getImsi();
        // These two stored values become lastPushSeqNo and lastPushTime of the outgoing
        // CloudRequest; the given defaults apply when nothing is stored under the keys.
        args.requestSource = PreferenceStore.getInstance().getString("P_L_P_S_N",
                "");
        args.netType = PreferenceStore.getInstance().getInt("P_L_P_T_M", 0);
        args.guid = PreferenceStore.getInstance().getLocaleCode();

        args.imei = AccountInfoImpl.getInstance().getLoginKey();

        args.productName = PlatformInfo.getModel();
        // Always ANDROID here. constructRequestData2 calls value() on this field, so a CloudCmd
        // built elsewhere must not leave it null.
        args.result = Platform.ANDROID;
        args.versionCode = AppInfo.getVersionCode(ContextHolder.context);

        args.sdkVersion = AppInfo.getChannelIdAsInt();
        // Both stored strings go through inflateString, which returns an empty string when the
        // stored value is missing or either decode step fails, so signature and language are never
        // null here.
        String oa = inflateString(PreferenceStore.getInstance().getString("O_A_W", ""));
        String la = inflateString(PreferenceStore.getInstance().getString("W_A_L", ""));
        args.signature = oa;
        args.language = la;

        args.requestType = reqType;
        // The product version triple comes from static PreferenceStore fields and is sent
        // unchanged as ProductInfo.ver.
        args.httpClient = new IntTriple(PreferenceStore.pVersion, PreferenceStore.cVersion,
                PreferenceStore.hotfix);

        Logger.i(logTag, "account = " + args.clientVersion);
        Logger.i(logTag, "apiLevel = " + args.channelId);
        Logger.i(logTag, "buildNo = " + args.sdkVersion);
        Logger.i(logTag, "channelId = " + args.model);
        Logger.i(logTag, "imei = " + args.brand);
        Logger.i(logTag, "imsi = " + args.deviceName);
        Logger.i(logTag, "lc = " + args.guid);
        Logger.i(logTag, "model = " + args.productName);
        // 登录密钥不写入日志，只记录是否存在
        Logger.i(logTag, "loginkey = " + (TextUtils.isEmpty(args.imei) ? "" : "***"));
        // la is the same value as args.language, so both log lines only show whether that value is
        // present.
        Logger.i(logTag, "loginKey 2 = " + (TextUtils.isEmpty(la) ? "" : "***"));
        Logger.i(logTag, "platform = " + args.result);
        Logger.i(logTag, "versionCode = " + args.versionCode);
        Logger.i(logTag, "reqType = " + args.requestType);
        Logger.i(logTag, "openId = " + args.signature);
        Logger.i(logTag, "loginkeyForOpenId = " + (TextUtils.isEmpty(args.language) ? "" : "***"));

        Logger.i(logTag, "productVer.pversion = " + args.httpClient.first);
        Logger.i(logTag, "productVer.cversion = " + args.httpClient.second);
        Logger.i(logTag, "productVer.hotfix = " + args.httpClient.third);

        return args;
    }

    /**
     * 构造发送到服务器的http body数据
     *
     * @param args 请求结构体
     *
     * @return http body数据
     */
    private static byte[] constructRequestData2(CloudCmd args) {
        // A null cmd returns null, which getPush2 handles the same way as a build failure.
        if (null == args) {
            return null;
        }
        // Cleared before anything else, so a flag left over from an earlier push request cannot
        // change how the reply to this request is read.
        pushRequested = false;

        CloudRequest request = new CloudRequest();

        ProductInfo productInfo = new ProductInfo();
        productInfo.account = args.clientVersion;
        productInfo.productId = args.channelId;
        productInfo.productVersion = args.sdkVersion;
        productInfo.channelId = args.model;
        productInfo.imei = args.brand;
        productInfo.imsi = args.deviceName;
        productInfo.lc = args.guid;
        productInfo.loginKey = args.imei;
        productInfo.model = args.productName;
        // value() gives the numeric form of the Platform enum that ProductInfo carries.
        productInfo.platform = args.result.value();
        productInfo.versionCode = args.versionCode;
        productInfo.openId = args.signature;
        productInfo.loginKeyForOpenId = args.language;
        productInfo.ver = args.httpClient;
        request.info = productInfo;

        // The last push sequence number and time come from the stored values gathered in
        // buildRequest.
        request.lastPushSeqNo = args.requestSource;
        request.lastPushTime = args.netType;
        // Request types map to numeric codes: REQ_PUSH 4, REQ_CLOUD_CMD 3, REQ_AUTO_SOFT_UPDATE 1,
        // REQ_MANUAL_SOFT_UPDATE 2. Any other type leaves reqType unassigned, and only REQ_PUSH
        // sets pushRequested.
        if (args.requestType == RequestType.REQ_PUSH) {
            Logger.i(logTag, "constructRequestData() REQ_PUSH");
            pushRequested = true;
            request.reqType = 4;
        } else if (args.requestType == RequestType.REQ_CLOUD_CMD) {
            Logger.i(logTag, "constructRequestData() REQ_CLOUD_CMD");
            request.reqType = 3;
        } else if (args.requestType == RequestType.REQ_AUTO_SOFT_UPDATE) {
            Logger.i(logTag, "constructRequestData() REQ_AUTO_SOFT_UPDATE");
            request.reqType = 1;
        } else if (args.requestType == RequestType.REQ_MANUAL_SOFT_UPDATE) {
            Logger.i(logTag, "constructRequestData() REQ_MANUAL_SOFT_UPDATE");
            request.reqType = 2;
        }
        Logger.i(logTag, "args.reqType = " + args.requestType);
        Logger.i(logTag, "request.lastPushSeqNo = " + request.lastPushSeqNo);

        // The packet is addressed to servant "syncpush" and function "SyncPush" with request id 1,
        // carries the request under key "req", and encodes strings as UTF-8; setEncodeName is
        // reached through the packet's UniAttribute type.
        UniPacket packet = new UniPacket(true);
        ((UniAttribute) packet).setEncodeName("UTF-8");
        packet.setRequestId(1);
        packet.setServantName("syncpush");
        packet.setFuncName("SyncPush");
        packet.put("req", request);

        byte[] data = packet.encode();
        // The encoded packet is Base64-encoded before it is returned, so the HTTP body is the
        // Base64 text, not the raw packet bytes.
        byte[] dataBase64 = Base64Util.encode(data);

        return dataBase64;
    }

    /**
     * 处理收到push系统的响应数据
     *
     * @param data http body数据
     *
     * @return push结果
     */
    public static PushResult handleCodeResp2(byte[] data) {
        Logger.i(logTag, "GalroDorUtil handleCodeResp()");
        // Reads the object stored under key "resp" in the reply body; a null result is handled
        // like a transport failure.
        PushResponse result = (PushResponse) PacketCodec.decode(data, "resp", new PushResponse());
        PushResult r = null;

        do {
            // This is the same code 602 that getPush2 uses for an HTTP failure, so a caller cannot
            // tell the two apart by resultCode alone.
            if (null == result) {
                Logger.i(logTag, "handleCodeResp() result == null");
                r = new PushResult();
                r.resultCode = 602;
                break;
            }

            Logger.i(logTag, "handleCodeResp() retCode.retCode = " + result.retCode);

            // retCode 2 becomes 604 only when the request just built was a push request; for other
            // request types, retCode 2 is copied through unchanged below. The 604 result carries
            // no sequence number, time or items.
            if (result.retCode == 2 && pushRequested) {
                Logger.i(logTag, "PUSHRETCODE._PUSH_RETCODE_LOGINKEY_EXP");
                r = new PushResult();
                r.resultCode = 604;
                break;
            }

            // From here the server retCode, the last push sequence number and the time are copied
            // for every reply, even one with no items. pushList starts null and each case creates
            // it on first use, so it stays null when nothing is added.
            r = new PushResult();
            r.pushList = null;
            r.resultCode = result.retCode;
            r.lastPushSeqNo = result.lastPushSeqNo;
            r.lastPushTime = result.lastPushTime;
            Logger.i(logTag, "r.lastPushSeqNo = " + r.lastPushSeqNo);
            Logger.i(logTag, "r.lastPushTime = " + r.lastPushTime);

            // Items are handled only on retCode 0 with a non-empty list; for any other code the
            // reply is only logged.
            if (result.retCode == 0 && result.pushItemList != null
                    && result.pushItemList.size() > 0) {
                Logger.i(logTag, "result.pushItemList != null && result.pushItemList.size() > 0");
                for (PushItem item : result.pushItemList) {
                    // Each case decodes item.data, read as UTF-8, into the structure for that cmd
                    // number and builds a client object from it. Cmd 10010 and any unknown number
                    // fall to default and are skipped, so pushList keeps the order of the
                    // supported items only.
                    switch (item.cmd) {

                        case 10001: {
                            Logger.i(logTag, "_PUSH_CMD_URL_NOTIFY");
                            ContactInfo notify = new ContactInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            notify.readFrom(is);

                            if (r.pushList == null) {
                                r.pushList = new ArrayList<Object>();
                            }
                            PushNotifyUrl n = new PushNotifyUrl();
                            n.title = notify.name;
                            n.content = notify.phone;
                            n.url = notify.email;
                            n.seqId = item.seqId;
                            // The L suffix makes this multiplication run in long arithmetic, so a
                            // time of 1500 gives 1500000 and a large time does not overflow int.
                            n.executeTime = item.time * 1000L;

                            r.pushList.add(n);
                        }
                        break;

                        case 10002: {
                            Logger.i(logTag, "_PUSH_CMD_ACTIVITY_NOTIFY");
                            ListResponse notify = new ListResponse();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            notify.readFrom(is);

                            if (r.pushList == null) {
                                r.pushList = new ArrayList<Object>();
                            }
                            PushNotifyActivity n = new PushNotifyActivity();
                            n.title = notify.requestId;
                            n.content = notify.sourceId;
                            n.activityName = notify.traceId;
                            n.flags = notify.total;
                            Logger.i(logTag, "notify.para = " + notify.total);
                            n.seqId = item.seqId;
                            n.executeTime = item.time * 1000L;

                            Logger.i(logTag, "n.title = " + n.title);
                            Logger.i(logTag, "n.content = " + n.content);
                            Logger.i(logTag, "n.activity = " + n.activityName);
                            Logger.i(logTag, "n.para = " + n.flags);

                            // The message payload of the decoded structure is kept as activityData
                            // for whoever handles the notification.
                            n.activityData = notify.message;

                            r.pushList.add(n);
                        }
                        break;

                        case 10003: {
                            Logger.i(logTag, "_PUSH_CMD_SWITCH_FOR_FRIEND_MAP");
                            ScoreInfo cmd = new ScoreInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            // Cases 10003 through 10012 pass the decoded object and r to a handler
                            // that appends one model object; each handler does its own null check
                            // and list creation.
                            handleFriendMapCmd(cmd, r);
                        }
                        break;

                        case 10004: {
                            Logger.i(logTag, "_PUSH_CMD_SWITCH_FOR_SERVER_COND");
                            FlagInfo cmd = new FlagInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            handleServerCondCmd(cmd, r);
                        }
                        break;

                        case 10005: {
                            Logger.i(logTag, "_PUSH_CMD_FOR_LOG_INFO");
                            ConfigInfo cmd = new ConfigInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            handleLogInfoCmd(cmd, r);
                        }
                        break;

                        case 10006: {
                            Logger.i(logTag, "_PUSH_CMD_FOR_IMAGE_ADS");
                            ReportInfo cmd = new ReportInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            handleActivityImageAdsCmd(cmd, r);
                        }
                        break;

                        case 10007: {
                            Logger.i(logTag, "_PUSH_CMD_FOR_SPLASH_SCREEN");
                            StatusInfo cmd = new StatusInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            handleSplashScreenCmd(cmd, r);
                        }
                        break;

                        case 10008: {
                            Logger.i(logTag, "_PUSH_CMD_FOR_SOFT_UPDATE");
                            ProfileInfo2 cmd = new ProfileInfo2();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            handleSoftUpdateCmd(cmd, r);
                        }
                        break;

                        case 10009: {
                            Logger.i(logTag, "_PUSH_CMD_FOR_ADAPTATION");
                            IdNameInfo cmd = new IdNameInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            handleCloudAdaptationCmd(cmd, r);
                        }
                        break;

                        case 10011: {
                            Logger.i(logTag, "_PUSH_CMD_FOR_DESK_ANIMATION");
                            ItemInfo cmd = new ItemInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            handleDeskAnimationCmd(cmd, r);
                        }
                        break;

                        case 10012: {
                            Logger.i(logTag, "_PUSH_CMD_FOR_SHARE_ACTIVITY");
                            ShareActivityInfo cmd = new ShareActivityInfo();
                            JceInputStream is = new JceInputStream(item.data);
                            is.setServerEncoding("UTF-8");
                            cmd.readFrom(is);
                            handleShareActivityCmd(cmd, r);
                        }
                        break;

                        case 10013: {
                            Logger.i(logTag, "_PUSH_CMD_DOWNLOADNEW_NOTIFY");
                            // Unlike the other cases, 10013 passes the whole item, so its handler
                            // reads seqId and time itself and does its own decoding inside a try.
                            handleDownloadNotifyCmd(item, r);
                        }
                        break;

                        default: {
                            Logger.i(logTag, "item.cmd = " + item.cmd);
                            Logger.i(logTag, "handleCodeResp() default");
                        }
                        break;
                    }
                }
            } else {
                // These branches only log. r already holds the copied retCode, so the caller
                // learns the reason from resultCode.
                if (result.retCode == 2) {
                    Logger.i(logTag, "PUSHRETCODE._PUSH_RETCODE_LOGINKEY_EXP");
                } else if (result.retCode == 3) {
                    Logger.i(logTag, "PUSHRETCODE._PUSH_RETCODE_NO_PUSH");
                } else if (result.retCode == 1) {
                    Logger.i(logTag, "PUSHRETCODE._PUSH_RETCODE_SERVER_FAIL");
                } else if (result.retCode == 4) {
                    Logger.i(logTag, "PUSHRETCODE._PUSH_RETCODE_NO_TOKEN");
                } else {
                    Logger.i(logTag, "result.pushItemList == null || result.pushItemList.size() <= 0");
                }
            }
        } while (false);

        return r;
    }

    /**
     * 处理下载提醒消息
     */
    private static void handleDownloadNotifyCmd(PushItem item, PushResult r) {
        Logger.i(logTag, "handlePushDownloadNofityCmd()");

        // A decode failure is caught and printed, so a bad 10013 payload drops only this item and
        // the loop in handleCodeResp2 moves on to the next one.
        try {
            CredentialInfo notify = new CredentialInfo();
            JceInputStream is = new JceInputStream(item.data);
            is.setServerEncoding("UTF-8");
            notify.readFrom(is);

            Logger.i(logTag, "downloadNotify.title = " + notify.appId);
            Logger.i(logTag, "downloadNotify.content = " + notify.appKey);
            Logger.i(logTag, "downloadNotify.url = " + notify.appSecret);

            if (r.pushList == null) {
                r.pushList = new ArrayList<Object>();
            }

            PushNotifyDownloadUrl n = new PushNotifyDownloadUrl();
            n.title = notify.appId;
            n.content = notify.appKey;
            n.downloadUrl = notify.appSecret;
            n.seqId = item.seqId;
            // Same seconds-free scaling as the other notify types: item.time times 1000 in long
            // arithmetic.
            n.executeTime = item.time * 1000L;

            r.pushList.add(n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理动态桌面命令
     */
    private static void handleDeskAnimationCmd(ItemInfo cmd, PushResult r) {
        Logger.i(logTag, "handleDeskAnimationGalroDor()");
        // A null cmd adds nothing and leaves pushList as it was; the same guard opens each handler
        // below.
        if (null == cmd) {
            Logger.w(logTag, "deskAnimation == null");
            return;
        }

        Logger.i(logTag, "deskAnimation.startTime = " + cmd.type);
        Logger.i(logTag, "deskAnimation.endTime = " + cmd.subType);
        Logger.i(logTag, "deskAnimation.type = " + cmd.level);
        Logger.i(logTag, "deskAnimation.urlList = " + cmd.label);

        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        DisplayInfo da = new DisplayInfo();
        da.startTime = cmd.type;
        da.endTime = cmd.subType;
        // level 0 selects DEFAULT_ANIM; any other value, negative included, selects
        // CLOUD_CMD_ANIM.
        if (cmd.level == 0) {
            da.animation = AnimType.DEFAULT_ANIM;
        } else {
            da.animation = AnimType.CLOUD_CMD_ANIM;
        }
        da.imageUrl = cmd.label;
        r.pushList.add(da);
    }

    /**
     * 处理好友地图命令
     */
    private static void handleFriendMapCmd(ScoreInfo cmd, PushResult r) {
        Logger.i(logTag, "handleFriendMapGalroDor()");
        if (null == cmd) {
            Logger.w(logTag, "friendMap == null");
            return;
        }

        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        // One StatInfo is added per 10003 item; its three values are copied without checks or
        // conversion.
        StatInfo st = new StatInfo();
        st.code = cmd.score;
        st.count = cmd.maxScore;
        st.message = cmd.label;
        r.pushList.add(st);
    }

    /**
     * 处理运营活动图片广告命令
     */
    private static void handleActivityImageAdsCmd(ReportInfo cmd, PushResult r) {
        Logger.i(logTag, "handleActivityImageAdsGalroDor()");
        if (null == cmd) {
            Logger.w(logTag, "ads == null");
            return;
        }

        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        // All six event fields are copied unchanged; none is validated.
        ImageAdsCmd ads = new ImageAdsCmd();
        ads.eventId = cmd.eventId;
        ads.eventName = cmd.eventName;
        ads.eventType = cmd.eventType;
        ads.eventCount = cmd.eventCount;
        ads.eventLevel = cmd.eventLevel;
        ads.eventDetail = cmd.eventDetail;
        r.pushList.add(ads);
    }

    /**
     * 处理分享活动命令
     */
    private static void handleShareActivityCmd(ShareActivityInfo cmd, PushResult r) {
        Logger.i(logTag, "handleShareActivityGalroDor()");
        if (null == cmd) {
            Logger.w(logTag, "ads == null");
            return;
        }

        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        // The seven share fields are copied unchanged and then logged one by one from the new
        // object.
        ActivityInfo shareActivityGalroDor = new ActivityInfo();
        shareActivityGalroDor.title = cmd.title;
        shareActivityGalroDor.linkUrl = cmd.linkUrl;
        shareActivityGalroDor.isShowRTButton = cmd.isShowRTButton;
        shareActivityGalroDor.thumbnailUrl = cmd.thumbnailUrl;
        shareActivityGalroDor.sharedTitle = cmd.sharedTitle;
        shareActivityGalroDor.sharedContent = cmd.sharedContent;
        shareActivityGalroDor.wechatUrl = cmd.wechatUrl;
        Logger.i(logTag, "shareActivityGalroDor.title=" + shareActivityGalroDor.title);
        Logger.i(logTag, "shareActivityGalroDor.linkUrl=" + shareActivityGalroDor.linkUrl);
        Logger.i(logTag, "shareActivityGalroDor.isShowRTButton=" + shareActivityGalroDor.isShowRTButton);
        Logger.i(logTag, "shareActivityGalroDor.thumbnailUrl=" + shareActivityGalroDor.thumbnailUrl);
        Logger.i(logTag, "shareActivityGalroDor.sharedTitle=" + shareActivityGalroDor.sharedTitle);
        Logger.i(logTag, "shareActivityGalroDor.sharedContent=" + shareActivityGalroDor.sharedContent);
        Logger.i(logTag, "shareActivityGalroDor.wechatUrl=" + shareActivityGalroDor.wechatUrl);
        r.pushList.add(shareActivityGalroDor);
    }

    /**
     * 处理日志信息命令
     */
    private static void handleLogInfoCmd(ConfigInfo cmd, PushResult r) {
        Logger.i(logTag, "handleLogInfoGalroDor()");
        if (null == cmd) {
            Logger.w(logTag, "logInfo == null");
            return;
        }

        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        ActivityDetail loginfo = new ActivityDetail();
        // Scalar fields are copied as they are; only the two lists get special handling.
        loginfo.enabled = cmd.enabled;
        loginfo.visible = cmd.visible;
        loginfo.version = cmd.version;
        loginfo.flags = cmd.flags;
        // Tags are copied element by element into a new list, and a null or empty source leaves
        // tags null rather than empty, so consumers must check for null. For example, ["a","b"]
        // gives a new list ["a","b"], while [] gives null.
        if (cmd.tags != null && cmd.tags.size() > 0) {
            loginfo.tags = new ArrayList<String>();
            for (int i = 0; i < cmd.tags.size(); ++i) {
                loginfo.tags.add(cmd.tags.get(i));
            }
        } else {
            loginfo.tags = null;
        }
        loginfo.limit = cmd.limit;
        loginfo.offset = cmd.offset;
        loginfo.quota = cmd.quota;
        // Codes follow the same rule as tags: a fresh copy when non-empty, null otherwise.
        if (cmd.codes != null && cmd.codes.size() > 0) {
            loginfo.codes = new ArrayList<String>();
            for (int i = 0; i < cmd.codes.size(); ++i) {
                loginfo.codes.add(cmd.codes.get(i));
            }
        } else {
            loginfo.codes = null;
        }

        r.pushList.add(loginfo);
    }

    /**
     * 处理服务器条件命令
     */
    private static void handleServerCondCmd(FlagInfo cmd, PushResult r) {
        Logger.i(logTag, "handleServerCondGalroDor()");
        if (null == cmd) {
            Logger.w(logTag, "serverCond == null");
            return;
        }

        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        SimpleInfo serverCondGalroDor = new SimpleInfo();
        // The decoded count is stored as sequence; flag is copied as is.
        serverCondGalroDor.sequence = cmd.count;
        serverCondGalroDor.flag = cmd.flag;
        r.pushList.add(serverCondGalroDor);
    }

    /**
     * 处理闪屏的push命令
     */
    private static void handleSplashScreenCmd(StatusInfo cmd, PushResult r) {
        Logger.i(logTag, "handleSplashScreenGalroDor()");
        if (null == cmd) {
            Logger.w(logTag, "splashScreen == null");
            return;
        }

        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        SplashScreenCmd ss = new SplashScreenCmd();
        // All six splash fields are copied unchanged into a new SplashScreenCmd.
        ss.status = cmd.status;
        ss.code = cmd.code;
        ss.retries = cmd.retries;
        ss.timeout = cmd.timeout;
        ss.delay = cmd.delay;
        ss.message = cmd.message;
        r.pushList.add(ss);
    }

    /**
     * 处理软件更新的push命令
     */
    private static void handleSoftUpdateCmd(ProfileInfo2 cmd, PushResult r) {
        Logger.i(logTag, "handleSoftUpdateGalroDor()");
        if (null == cmd) {
            Logger.w(logTag, "softUpdate == null");
            return;
        }

        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        PromotionData pd = new PromotionData();
        pd.name = cmd.name;
        pd.age = cmd.age;
        pd.profileLevel = cmd.profileLevel;
        // Each nested object is copied field by field into a fresh instance, so the PromotionData
        // shares no nested object with the decoded ProfileInfo2; a null nested object stays null.
        if (cmd.base != null) {
            pd.base = new IntTriple();
            pd.base.first = cmd.base.first;
            pd.base.second = cmd.base.second;
            pd.base.third = cmd.base.third;
        } else {
            pd.base = null;
        }
        pd.score = cmd.score;
        pd.rank = cmd.rank;
        pd.avatar = cmd.avatar;
        pd.banner = cmd.banner;
        if (cmd.secure != null) {
            pd.secure = new ErrorInfo();
            pd.secure.first = cmd.secure.first;
            pd.secure.second = cmd.secure.second;
            pd.secure.third = cmd.secure.third;
        } else {
            pd.secure = null;
        }
        pd.signature = cmd.signature;
        pd.online = cmd.online;
        // ExtraInfo is copied the same way, with all five of its fields.
        if (cmd.extra != null) {
            pd.extra = new ExtraInfo();
            pd.extra.first = cmd.extra.first;
            pd.extra.second = cmd.extra.second;
            pd.extra.third = cmd.extra.third;
            pd.extra.fourth = cmd.extra.fourth;
            pd.extra.fifth = cmd.extra.fifth;
        } else {
            pd.extra = null;
        }
        r.pushList.add(pd);
    }

    /**
     * 处理云端适配命令
     */
    private static void handleCloudAdaptationCmd(IdNameInfo cmd, PushResult r) {
        Logger.i(logTag, "handleCloudAdapation()");
        if (null == cmd) {
            Logger.w(logTag, "splashScreen == null");
            return;
        }
        if (r.pushList == null) {
            r.pushList = new ArrayList<Object>();
        }
        CloudAdaptationCmd cloudAdaptationGalroDor = new CloudAdaptationCmd();
        // The three decoded fields are stored under different names, and the log lines below read
        // them from the source object.
        cloudAdaptationGalroDor.switchType = cmd.startIndex;
        cloudAdaptationGalroDor.extParam = cmd.keyword;
        cloudAdaptationGalroDor.numberLimit = cmd.count;

        Logger.i(logTag, "cloudAdaptationGalroDor.switchType = " + cmd.startIndex);
        Logger.i(logTag, "cloudAdaptationGalroDor.extParam = " + cmd.keyword);
        Logger.i(logTag, "cloudAdaptationGalroDor.numberLimit = " + cmd.count);

        r.pushList.add(cloudAdaptationGalroDor);
    }

    /**
     * 先经 Base64Codec 解码，再经 Base64Util 解码，最后按 UTF-8 转为字符串；任一步失败返回空串
     */
    private static String inflateString(String src) {
        // dest starts empty and is replaced only after both decode steps succeed and the bytes
        // convert, so the method never returns null.
        String dest = "";
        do {
            if (TextUtils.isEmpty(src)) {
                break;
            }
            // A null from either decoder breaks out at once and leaves dest empty.
            byte[] data = Base64Codec.decode(src);
            if (null == data) {
                break;
            }

            byte[] decompress = Base64Util.decode(data);
            if (null == decompress) {
                break;
            }
            // An exception from the String conversion is caught here, and dest then keeps its
            // empty starting value.
            try {
                dest = new String(decompress, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        return dest;
    }

    public static void enableSync() {
        // Only switches sync on in NetworkUtil; no state in this class changes.
        NetworkUtil.setSyncEnabled(true);
    }

    // 解析 "name:isOpen|x:isUse" 格式的字符串，得到活动id、是否显示小红点、是否已点击
    public static RedDotInfo parseSwitchItem(String msg) {
        // Null or empty input returns null without parsing.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        RedDotInfo ret = null;
        String[] strs = null;
        String[] strs1 = null;
        String name = null;
        String isOpen = null;
        String isUse = null;

        // Precondition: msg must contain a '|' and each half must contain a ':', because strs[1]
        // and strs1[1] are read without length checks. The key before ':' in the second half is
        // never read.
        strs = msg.split("\\|");
        Logger.i(logTag, "strs = " + strs[0] + " " + strs[1]);

        strs1 = strs[0].split(":");
        name = strs1[0];
        Logger.i(logTag, "name = " + name);
        isOpen = strs1[1];
        Logger.i(logTag, "isOpen = " + isOpen);

        strs1 = strs[1].split(":");
        isUse = strs1[1];
        Logger.i(logTag, "isUse = " + isUse);

        ret = new RedDotInfo();

        ret.activityId = name;

        // Only the exact string "1" counts as true; "0", "true" or " 1" all give false. For
        // example, "act9:1|x:0" gives activityId "act9", redDotShown true and clicked false.
        if (isOpen.equals("1")) {
            ret.redDotShown = true;
        } else {
            ret.redDotShown = false;
        }

        // Same rule as above: a value of "1" sets clicked, anything else clears it.
        if (isUse.equals("1")) {
            ret.clicked = true;
        } else {
            ret.clicked = false;
        }

        Logger.i(logTag, "ret.isOpen = " + ret.redDotShown);
        Logger.i(logTag, "ret.isUse = " + ret.clicked);

        return ret;
    }
}
