/*
 * Fetches one topic, a titled group of recommended apps, in a blocking call and copies the reply
 * into a caller-owned TopicInfo. fillTopicInfo runs three stages in order. First, sendTopicRequest
 * builds, encodes and encrypts a GetTopic request from info.title and info.type and posts it to
 * the base URL. Next, parseTopicResponse decodes the reply bytes into a TopicInfoResponse.
 * Finally, applyTopicResponse writes the topic fields and app list into info and turns the result
 * into a return code. A null at any stage flows through to the next stage and ends as -1.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.LocationInfo;
import BELNONOR.TopicInfoRequest;
import BELNONOR.TopicInfoResponse;

import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.device.ConfigFacade;
import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import app.util.WupUtils;

/**
 * 软件宝盒专题协议
 * 
 */
public class TopicInfoProtocol extends ObterelConverter {

    /**
     * 填充专题信息内容
     * 
     * @param info
     * @return
     */
    public static int fillTopicInfo(TopicInfo info) {
        // info.title is sent as the topic id. On success, applyTopicResponse overwrites title and
        // type with the server's values, so a later call on the same info sends those.
        byte[] buf = sendTopicRequest(info.title, info.type);
        TopicInfoResponse resp = parseTopicResponse(buf, info);

        // Returns 0 on success, -2 when the server reports -2 (login key expired) and -1
        // otherwise; info is changed only on the 0 path.
        return applyTopicResponse(resp, info);
    }

    private static byte[] sendTopicRequest(String title, int type) {
        byte[] buf = encodeTopicRequest(title, type);
        if (buf == null) {
            return null;
        }

        return NetworkUtil.sendData(buf, ConfigFacade.getBaseUrl());
    }

    /**
     * 构造请求
     * 
     * @param title
     * @param type
     * @return
     */
    private static TopicInfoRequest createTopicRequest(String title, int type) {
        // An empty title or a negative sort type stops the request before any network use, and
        // fillTopicInfo then returns -1.
        if (TextUtils.isEmpty(title) || type < 0) {
            return null;
        }

        TopicInfoRequest req = new TopicInfoRequest();
        req.topicId = title;
        req.sortType = type;

        req.context = ObterelRequestBuilder.buildDeviceInfo();
        req.extra = ObterelRequestBuilder.buildBasicTerminalInfo();

        return req;
    }

    private static byte[] encodeTopicRequest(String title, int type) {
        TopicInfoRequest topicReq = createTopicRequest(title, type);
        if (topicReq == null) {
            return null;
        }

        // The packet layout matches SoftInfoProtocol's except for the function name GetTopic.
        UniPacket req = new UniPacket(true);
        ((UniAttribute) req).setEncodeName("UTF-8");
        req.setRequestId((short) 1);
        req.setServantName("backup");
        req.setFuncName("GetTopic");
        req.put("req", topicReq);
        byte[] buf = req.encode();

        // 加密
        buf = EncryptTool.encryptBytesWithDefaultKey(buf);

        return buf;
    }

    /**
     * 解析专题请求返回
     * 
     * @param buf
     * @param info
     * @return
     */
    private static TopicInfoResponse parseTopicResponse(byte[] buf, TopicInfo info) {
        if (buf == null) {
            return null;
        }

        // wup解密
        UniPacket req = WupUtils.decodePacket(buf);
        if (req == null) {
            return null;
        }

        TopicInfoResponse resp = null;
        try {
            // Any exception while reading the resp entry is logged and treated as if no reply had
            // arrived.
            resp = req.getByClass("resp", new TopicInfoResponse());
        } catch (Exception e) {
            FileLog.logError("AbsObteRelProtocloHandle", "handleRecoverQueryResp():" + e.toString());
            return null;
        }

        return resp;
    }

    /**
     * 分析专题返回结果,更新信息到列表
     * 
     * @param resp
     * @param info
     * @return
     */
    private static int applyTopicResponse(TopicInfoResponse resp, TopicInfo info) {
        // A missing topic is accepted only for -2, because that case reads nothing from
        // resp.topic. For example, resultCode 0 with a null topic returns -1 before the fields
        // below are read.
        if (resp == null || (resp.topic == null && resp.resultCode != -2)) {
            return -1;
        } else {
            // Only case 0 breaks out to the final return 0; every other code returns early and
            // leaves info untouched.
            switch (resp.resultCode) {
            case 0: // 返回成功
            {
                info.title = resp.topic.title;
                info.type = resp.topic.type;

                // 是否展开显示
                info.expanded = resp.topic.expanded;

                // Without detail, the id, image URLs, times and texts in info keep whatever values
                // they had before.
                if (resp.topic.detail != null) {
                    info.topicId = resp.topic.detail.topicId;
                    info.iconUrl = resp.topic.detail.iconUrl;
                    info.bgUrl = resp.topic.detail.coverUrl;

                    info.startTime = resp.topic.detail.startTime;
                    info.endTime = resp.topic.detail.endTime;

                    info.description = resp.topic.detail.summary;
                    info.remark = resp.topic.detail.remark;
                }

                // 应用列表
                List<RcmAppInfo> list = new ArrayList<RcmAppInfo>();
                if (resp.topic.apps != null) {
                    RcmAppInfo rcmInfo;

                    // Each LocationInfo becomes one RcmAppInfo, in server order. detail and
                    // appInfo are each optional, and fields that come from a missing part stay
                    // unset.
                    for (LocationInfo location : resp.topic.apps) {
                        rcmInfo = new RcmAppInfo();

                        if (location.detail != null) {
                            rcmInfo.title = location.detail.appTitle;
                            rcmInfo.iconUrl = location.detail.iconUrl;
                            // Same codes as ObterelConverter.toRcmAppInfo: 0 life, 1 tool, 2 social,
                            // 3 game; anything else stays a tool.
                            rcmInfo.category = AppCategory.TOOL;
                            switch (location.detail.category) {
                                case 0:
                                    rcmInfo.category = AppCategory.LIFE;
                                    break;
                                case 2:
                                    rcmInfo.category = AppCategory.SOCIAL;
                                    break;
                                case 3:
                                    rcmInfo.category = AppCategory.GAME;
                                    break;
                                default:
                                    break;
                            }
                            rcmInfo.buttonText = location.detail.buttonText;
                            rcmInfo.subtitle = location.detail.description;
                            rcmInfo.tag = location.detail.tag;
                            rcmInfo.tagText = location.detail.label;
                        }

                        if (location.appInfo != null) {
                            // The title from detail takes precedence; appName is used only when
                            // detail gave none. For example, appTitle "" with appName "Foo" gives
                            // "Foo".
                            if (TextUtils.isEmpty(rcmInfo.title)) {
                                rcmInfo.title = location.appInfo.appName;
                            }
                            rcmInfo.packageName = location.appInfo.packageName;
                            rcmInfo.versionName = location.appInfo.versionName;
                            rcmInfo.md5 = String.valueOf(location.appInfo.md5Hash);
                            rcmInfo.apkUrl = location.appInfo.downloadUrl;
                            rcmInfo.bannerUrl = location.appInfo.bannerUrl;
                            rcmInfo.apkUrl = location.appInfo.apkUrl;
                            rcmInfo.fileSize = location.appInfo.fileSize;
                            rcmInfo.description = location.appInfo.description;
                            rcmInfo.updateTime = location.appInfo.updateTime;
                        }

                        // 截屏
                        rcmInfo.screenshotUrls = location.screenshots;

                        rcmInfo.certSignature = location.certSignature;
                        rcmInfo.permissions = location.permissions;
                        // When the server sends a permission list, it is reused and extended;
                        // otherwise a new list is made. For example, a list of one entry plus a
                        // non-empty permissionA gives two entries.
                        if (rcmInfo.permissions == null) {
                            rcmInfo.permissions = new ArrayList<String>();
                        }
                        if (!TextUtils.isEmpty(location.permissionA)) {
                            rcmInfo.permissions.add(location.permissionA);
                        }
                        if (!TextUtils.isEmpty(location.permissionB)) {
                            rcmInfo.permissions.add(location.permissionB);
                        }
                        
                        rcmInfo.versionCode = location.versionCode;
                        rcmInfo.score = location.score;
                        rcmInfo.appName = location.appName;
                        rcmInfo.detailUrl = location.detailUrl;                        
                        // iconUrlFallback is used only when detail supplied no icon or there was
                        // no detail at all.
                        if (TextUtils.isEmpty(rcmInfo.iconUrl)) {
                            rcmInfo.iconUrl = location.iconUrlFallback;
                        }

                        list.add(rcmInfo);
                    }
                }
                // info.apps is replaced even when the topic has no apps, which leaves it as an
                // empty list.
                info.apps = list;

                break;
            }
            case -1: // 返回错误
                return -1;

            case -2: // 登录key过期
                FileLog.logDebug("AbsObteRelProtocloHandle", "RESULT_LOGINKEY_EXPIRE");
                return -2;

            default:
                return -1;
            }
        }

        return 0;
    }

}
