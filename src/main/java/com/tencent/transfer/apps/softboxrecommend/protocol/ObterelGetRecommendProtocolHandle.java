/*
 * Fetches app recommendations from the soft server and turns the reply into local display objects.
 * Each request gathers device info, and on one path the installed app list, into a
 * RecoverReqStruct. That struct is serialized with Jce, deflated, wrapped in a UniPacket and
 * encrypted with the default key before BelnoNorHttpUtil sends it to ServerConst.getSoftUrl(). On
 * the list-filling path the reply is decrypted and split into length-prefixed UniPackets; the
 * packet tagged with the request id is inflated and read into a RecoverObterelRespStruct, whose
 * CompactInfo lists are converted and appended to caller lists. The other getRecommend overload
 * decodes the reply as one packet and fills a caller-supplied struct, and all state travels
 * through arguments.
 */
package com.tencent.transfer.apps.softboxrecommend.protocol;

import QQPIMTRANSFER.CompactInfo;
import QQPIMTRANSFER.MobileInfo;
import QQPIMTRANSFER.RecoverReqStruct;
import QQPIMTRANSFER.RecoverObterelReq;
import QQPIMTRANSFER.RecoverObterelResp;
import QQPIMTRANSFER.RecoverObterelRespStruct;
import QQPIMTRANSFER.ObterelAppInfo;
import QQPIMTRANSFER.SoftwareInfo;

import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.transfer.apps.net.util.BelnoNorHttpUtil;
import com.tencent.transfer.apps.serverinteract.ServerConst;
import com.tencent.transfer.apps.softboxrecommend.object.JumpUrlInfo;
import com.tencent.transfer.apps.softboxrecommend.object.TopicInfo;
import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.transferqqpim.sdk.utils.log.Plog;
import com.tencent.transferwscl.wslib.platform.TextUtil;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.util.WupUtils;
import app.util.ZipUtils;
import com.tencent.wscl.wslib.platform.EncryptTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import com.tencent.transfer.services.dataprovider.object.AppInfo;

/**
 * Every method is static, so the class is used without an instance; getMobileInfo, getTerminalInfo
 * and getAllRetryUrlList are not declared here and resolve through the superclass.
 */
public class ObterelGetRecommendProtocolHandle extends AbsObteRelProtocloHandle {
    /**
     * These codes are compared directly against the server's resp.ret, so a reply carrying ret 0,
     * -1 or -2 maps straight onto the value returned to callers.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = -1;
    public static final int RESULT_LOGINKEY_EXPIRE = -2;

    /**
     * Request id stamped on each outgoing packet; the reply packet carrying this same id is the
     * one parsed, while packets with REQ_RECOMMEND_ID are passed over.
     */
    private final static int REQ_RECOVER_ID = 1;
    private final static int REQ_RECOMMEND_ID = 2;

    /**
     * Returns RESULT_FAIL when the request cannot be built, the HTTP call yields null, or no reply
     * packet carries REQ_RECOVER_ID; otherwise returns whatever handlerecommendQueryResp reports.
     * Result lists are appended to, not cleared, so callers should pass empty lists to get only
     * this reply's items.
     */
    public static int getRecommend(List listInstalledApp, List appList, List bannerList, List cardList, List topicCardList, List extraAppList, AtomicInteger pagetype, List retryUrls, String guidStr) {
        byte[] data = constructRecoverQueryData(listInstalledApp, guidStr);
        if (data == null)
            return RESULT_FAIL;
        // A fresh AtomicInteger is passed as the last argument and is not read afterwards.
        data = BelnoNorHttpUtil.sendHttpData(data, ServerConst.getSoftUrl(), new AtomicInteger());
        if (data == null)
            return RESULT_FAIL;
        // splitResult never returns null, but it returns an empty list when decryption fails,
        // which leaves result at RESULT_FAIL.
        List<UniPacket> packetDatas = splitResult(data);
        int result = RESULT_FAIL;
        if (packetDatas != null && packetDatas.size() > 0) {
            // If several packets carry REQ_RECOVER_ID, each one is parsed into the same lists and
            // the code from the last one is returned.
            for (UniPacket packetData : packetDatas) {
                if (packetData.getRequestId() == REQ_RECOMMEND_ID) {
                    continue;
                } else if (packetData.getRequestId() == REQ_RECOVER_ID) {
                    result = handlerecommendQueryResp(packetData, appList, bannerList, cardList, topicCardList, extraAppList, pagetype);
                }
            }
        }
        return result;
    }

    /**
     * Decrypts the whole reply once, then walks it as a chain of packets, each starting with a
     * 4-byte length that counts itself. Example: a 30-byte decrypted buffer whose first prefix
     * reads 12 yields bytes 0..11 as one packet and moves the offset to 12; if the next prefix
     * reads 18 it takes bytes 12..29, the offset reaches 30 and the loop ends.
     */
    private static List<UniPacket> splitResult(byte[] data) {
        List<UniPacket> result = new ArrayList<UniPacket>();
        if (data == null || data.length <= 0)
            return result;
        // The body is encrypted as a whole, so decryption must come before any length parsing; a
        // null or empty decrypted result gives an empty list.
        data = EncryptTool.decryptBytesWithDefaultKey(data);
        if (data == null || data.length <= 0)
            return result;

        final int totalSize = data.length;
        AtomicInteger offset = new AtomicInteger();
        do {
            // Remembers where this pass began so a pass that consumed nothing can be detected
            // below.
            int lastOffset = offset.get();
            UniPacket packetData = findAndGet(data, offset.get(), offset);
            if (packetData != null)
                result.add(packetData);
            // 剩余数据无法解析时停止，避免死循环
            if (offset.get() == lastOffset)
                break;
        } while (offset.get() < totalSize);

        return result;
    }

    /**
     * Reads the packet at offset and advances newOffset by its declared length; splitResult passes
     * newOffset's current value as offset, so the two start equal. Returns null without moving
     * newOffset when fewer than 4 bytes remain, the length is zero or negative, or the length runs
     * past the buffer end.
     */
    private static UniPacket findAndGet(byte[] data, int offset, AtomicInteger newOffset) {
        if (data == null || data.length <= 0 || offset >= data.length || data.length < offset + 4)
            return null;

        byte[] lengthInt = new byte[4];
        System.arraycopy(data, offset, lengthInt, 0, lengthInt.length);
        // The decoded length includes the 4 prefix bytes themselves, since the copy below starts
        // at offset rather than offset + 4, and UniPacket.decode receives the prefix too.
        int packetLength = StringUtil.bytesToInt(lengthInt);

        if (packetLength <= 0 || data.length < offset + packetLength)
            return null;

        byte[] packet = new byte[packetLength];
        System.arraycopy(data, offset, packet, 0, packet.length);
        // The offset moves before decoding, so a packet that fails to decode is skipped and
        // splitting continues with the next one.
        newOffset.addAndGet(packetLength);

        try {
            // Decoding errors are caught and printed, and the method then returns null for this
            // packet alone.
            UniPacket packetData = new UniPacket(true);
            packetData.setEncodeName("UTF-8");
            packetData.decode(packet);
            return packetData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the given byte arrays in order and encrypts the result with the default key. Example:
     * arrays of 3 and 5 bytes give an 8-byte buffer with the second array copied at offset 3. With
     * no arguments it returns null without encrypting; with one argument that array is encrypted
     * as is.
     */
    private static byte[] mergeQuery(byte[]... args) {
        byte[] data = null;
        if (args == null || args.length <= 0)
            return data;

        if (args.length <= 1) {
            data = args[0];
        } else {
            int totalSize = 0;
            for (byte[] temp : args) {
                totalSize += temp.length;
            }

            data = new byte[totalSize];

            int offset = 0;
            for (byte[] temp : args) {
                int tempLength = temp.length;
                System.arraycopy(temp, 0, data, offset, tempLength);
                offset += tempLength;
            }
        }
        return EncryptTool.encryptBytesWithDefaultKey(data);
    }

    /**
     * Builds the encrypted request that carries the installed app list; returns null when
     * getRecoverSoftsQueryReq cannot build the body.
     */
    private static byte[] constructRecoverQueryData(List listInstalledApp, String guidStr) {
        RecoverObterelReq userSoftsReq = getRecoverSoftsQueryReq(listInstalledApp, guidStr);
        if (userSoftsReq == null)
            return null;

        UniPacket queryUserSoftsPacket = new UniPacket(true);
        queryUserSoftsPacket.setEncodeName("UTF-8");
        // The reply packet carrying this same id is the one getRecommend picks out of the split
        // response.
        queryUserSoftsPacket.setRequestId(REQ_RECOVER_ID);
        // Servant name, function name and the "req" key address the call on the server side; the
        // reply object is read back under the key "resp".
        queryUserSoftsPacket.setServantName("backup");
        queryUserSoftsPacket.setFuncName("TransferSoftRecommend");
        queryUserSoftsPacket.put("req", userSoftsReq);

        // The whole encoded packet is encrypted, matching splitResult, which decrypts the whole
        // reply before splitting it.
        return EncryptTool.encryptBytesWithDefaultKey(queryUserSoftsPacket.encode());
    }

    /**
     * 发送查询推荐软件的http数据包并解析结果
     * 
     * @return 结果码
     */
    public static int getRecommend(RecoverObterelRespStruct recommendStruct) {
        // recommendQuery returns null on any build or send failure, which handlerecommendQueryResp
        // turns into RESULT_FAIL; on success the caller's struct is filled in place.
        return handlerecommendQueryResp(recommendQuery(), recommendStruct);
    }

    /**
     * Builds and sends the request without an installed app list and returns the raw response
     * bytes, or null.
     */
    private static byte[] recommendQuery() {
        byte[] data = constructRecommendQueryData();
        if (data == null)
            return null;
        return BelnoNorHttpUtil.sendHttpData(data, ServerConst.getSoftUrl(), new AtomicInteger());
    }

    /**
     * 生成查询推荐手机软件的http数据包
     * 
     * @return 加密后的数据包
     */
    private static byte[] constructRecommendQueryData() {
        // getReq returns null when mobile info is missing or serialization fails, and that null is
        // passed up so no request is sent.
        RecoverObterelReq req = getReq();
        if (req == null)
            return null;
        UniPacket queryRecoeverPacket = new UniPacket(true);
        queryRecoeverPacket.setEncodeName("UTF-8");
        // Same request id, servant and function as the list-carrying request, so both flows reach
        // one server function and differ only in the body.
        queryRecoeverPacket.setRequestId(REQ_RECOVER_ID);
        queryRecoeverPacket.setServantName("backup");
        queryRecoeverPacket.setFuncName("TransferSoftRecommend");
        queryRecoeverPacket.put("req", req);
        return EncryptTool.encryptBytesWithDefaultKey(queryRecoeverPacket.encode());
    }

    /**
     * Builds the request body with the caller's installed apps attached. The struct is written
     * with Jce in UTF-8 and deflated, and the compressed bytes become reqData. Returns null when
     * getMobileInfo yields null, when serialization or compression yields null, or when anything
     * throws.
     */
    private static RecoverObterelReq getRecoverSoftsQueryReq(List listInstalledApp, String strGuid) {
        RecoverObterelReq result = null;
        RecoverReqStruct recoverreq = new RecoverReqStruct();
        MobileInfo mobileInfo = getMobileInfo(true, strGuid);
        if (mobileInfo != null) {
            // The guid is written again after getMobileInfo, so the value the caller passed is
            // what gets sent.
            mobileInfo.guid = TextUtil.emptyIfNull(strGuid);
            // TextUtils.isEmpty(null) is true, so the channel sent comes from
            // ReleaseUtil.getChannel().
            mobileInfo.clientChannel = TextUtil.emptyIfNull(TextUtils.isEmpty(null) ? ReleaseUtil.getChannel() : null);
            recoverreq.mobileInfo = mobileInfo;
            recoverreq.terminalInfo = getTerminalInfo();
            // Whatever soft list getTerminalInfo set is replaced by a new list holding only the
            // installed apps passed in; null entries are skipped, and a null or empty input sends
            // an empty list.
            recoverreq.terminalInfo.userSoftList = new ArrayList<SoftwareInfo>();
            if (listInstalledApp != null && listInstalledApp.size() != 0) {
                for (AppInfo appInfo : (List<AppInfo>) listInstalledApp) {
                    if (null != appInfo) {
                        SoftwareInfo softwareInfo = wrapAppInfo2SoftwareInfo(appInfo);
                        recoverreq.terminalInfo.userSoftList.add(softwareInfo);
                    }
                }
            }
            RecoverObterelReq request = new RecoverObterelReq();
            try {
                JceOutputStream writer = new JceOutputStream();
                writer.setServerEncoding("UTF-8");
                recoverreq.writeTo(writer);
                byte[] data = writer.toByteArray();
                if (data != null) {
                    // The body travels compressed; handlerecommendQueryResp likewise inflates
                    // respData before reading a reply.
                    data = ZipUtils.deflate(data);
                    if (data != null) {
                        request.reqData = data;
                        result = request;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same steps as getRecoverSoftsQueryReq but with no guid, no channel override and no installed
     * app list, so terminalInfo is sent as getTerminalInfo built it.
     */
    private static RecoverObterelReq getReq() {
        RecoverObterelReq result = null;
        RecoverReqStruct recoverreq = new RecoverReqStruct();
        MobileInfo mobileInfo = getMobileInfo(false, null);
        if (mobileInfo != null) {
            recoverreq.mobileInfo = mobileInfo;
            recoverreq.terminalInfo = getTerminalInfo();
            RecoverObterelReq request = new RecoverObterelReq();
            try {
                JceOutputStream writer = new JceOutputStream();
                writer.setServerEncoding("UTF-8");
                recoverreq.writeTo(writer);
                byte[] data = writer.toByteArray();
                if (data != null) {
                    data = ZipUtils.deflate(data);
                    if (data != null) {
                        request.reqData = data;
                        result = request;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the "resp" object from one reply packet and, on success, inflates and Jce-decodes its
     * body into a RecoverObterelRespStruct, then appends converted items to whichever caller lists
     * are non-null. A null respData gives RESULT_FAIL whatever ret says, and an unknown ret counts
     * as success with nothing parsed.
     */
    private static int handlerecommendQueryResp(UniPacket data, List appList, List bannerList, List cardList, List topicCardList, List extraAppList, AtomicInteger pagetype) {
        if (data == null)
            return RESULT_FAIL;
        RecoverObterelResp resp = null;
        try {
            resp = data.getByClass("resp", new RecoverObterelResp());
        } catch (Exception e) {
            Plog.e("AbsObteRelProtocloHandle", "handleRecoverQueryResp():" + e.toString());
        }
        if (resp == null)
            return RESULT_FAIL;
        if (resp.respData == null)
            return RESULT_FAIL;
        // Example: ret 0 with a non-empty body parses and returns RESULT_SUCCESS; ret 0 with an
        // empty body returns RESULT_SUCCESS leaving the lists and pagetype untouched; ret -2
        // returns RESULT_LOGINKEY_EXPIRE without reading the body.
        switch (resp.ret) {
            case RESULT_SUCCESS:
                if (resp.respData.length > 0) {
                    try {
                        byte[] recoverdata = ZipUtils.inflate(resp.respData);
                        com.qq.taf.jce.JceInputStream reader = new com.qq.taf.jce.JceInputStream(recoverdata);
                        reader.setServerEncoding("UTF-8");

                        // 读取推荐结果
                        RecoverObterelRespStruct recoverrespstruct = new RecoverObterelRespStruct();
                        recoverrespstruct.readFrom(reader);
                        if (pagetype != null) {
                            // pagetype is set before any list is filled, so it reflects this reply
                            // even if a later conversion throws.
                            pagetype.set(changeProtocolViewType2LocalViewType(recoverrespstruct.viewType));
                        }
                        // Each section is converted only when the server list is non-empty and the
                        // caller passed a target list; a null caller list skips that section.
                        // Retry URLs are not collected on this path because null is passed.
                        if (recoverrespstruct.appList != null && recoverrespstruct.appList.size() > 0) {
                            if (appList != null) {
                                changeObject(recoverrespstruct.appList, appList, null);
                            }
                        }
                        if (recoverrespstruct.bannerList != null && recoverrespstruct.bannerList.size() > 0) {
                            if (bannerList != null) {
                                changeObject(recoverrespstruct.bannerList, bannerList, null);
                            }
                        }
                        if (recoverrespstruct.cardList != null && recoverrespstruct.cardList.size() > 0) {
                            if (cardList != null) {
                                changeObject(recoverrespstruct.cardList, cardList, null);
                            }
                        }
                        if (recoverrespstruct.topicCardList != null && recoverrespstruct.topicCardList.size() > 0) {
                            if (topicCardList != null) {
                                changeObject(recoverrespstruct.topicCardList, topicCardList, null);
                            }
                        }

                        if (recoverrespstruct.extraAppList != null && recoverrespstruct.extraAppList.size() > 0) {
                            if (extraAppList != null) {
                                changeObject(recoverrespstruct.extraAppList, extraAppList, null);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return RESULT_FAIL;
                    }
                }
                return RESULT_SUCCESS;

            case RESULT_FAIL:
                return RESULT_FAIL;

            case RESULT_LOGINKEY_EXPIRE:
                Plog.d("AbsObteRelProtocloHandle", "RESULT_LOGINKEY_EXPIRE");
                return RESULT_LOGINKEY_EXPIRE;

            default:
                return RESULT_SUCCESS;
        }
    }

    /**
     * Converts each CompactInfo by its dataType and appends the result to appList, which can
     * therefore hold a mix of AppInfo, TopicInfo and JumpUrlInfo objects. Type 0 uses its appInfo,
     * types 1 and 4 its topicInfo, types 3 and 5 its jumpUrlInfo; any other type, or a missing
     * payload for the type, is dropped. retryUrlList is handed through to the wrappers.
     */
    protected static void changeObject(List sourceList, List appList, List retryUrlList) {
        com.tencent.transfer.apps.softboxrecommend.object.AppInfo appInfo = null;
        TopicInfo topicInfo = null;
        JumpUrlInfo jumpUrlInfo = null;
        for (CompactInfo compactInfo : (List<CompactInfo>) sourceList) {
            switch (compactInfo.dataType) {
                case 0:
                    if (compactInfo.appInfo != null) {
                        appInfo = wrapObterelAppInfo2AppInfo(compactInfo.appInfo, retryUrlList);
                        appList.add(appInfo);
                    }
                    break;
                case 1:
                    if (compactInfo.topicInfo != null) {
                        topicInfo = wrapProtocolTopicInfo2OwnTopicInfo(compactInfo.topicInfo, retryUrlList);
                        appList.add(topicInfo);
                    }
                    break;
                case 4:
                    if (compactInfo.topicInfo != null) {
                        topicInfo = wrapProtocolTopicInfo2OwnTopicInfo(compactInfo.topicInfo, retryUrlList);
                        appList.add(topicInfo);
                    }
                    break;
                case 3:
                    if (compactInfo.jumpUrlInfo != null) {
                        jumpUrlInfo = wrapProtocolTopicInfo2OwnTopicInfo(compactInfo.jumpUrlInfo);
                        appList.add(jumpUrlInfo);
                    }
                    break;
                case 5:
                    if (compactInfo.jumpUrlInfo != null) {
                        jumpUrlInfo = wrapProtocolTopicInfo2OwnTopicInfo(compactInfo.jumpUrlInfo);
                        appList.add(jumpUrlInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Converts an installed app into the protocol's SoftwareInfo for upload; the certificate MD5
     * fills both software_verify and software_uid, and string fields pass through
     * TextUtil.emptyIfNull.
     */
    protected static SoftwareInfo wrapAppInfo2SoftwareInfo(AppInfo softInfo) {
        SoftwareInfo softwareInfo = new SoftwareInfo();
        softwareInfo.software_verify = TextUtil.emptyIfNull(softInfo.getCertMD5());
        softwareInfo.software_uid = TextUtil.emptyIfNull(softInfo.getCertMD5());
        softwareInfo.software_name = TextUtil.emptyIfNull(softInfo.getPkgName());
        softwareInfo.software_version = TextUtil.emptyIfNull(softInfo.getVersion());
        softwareInfo.software_versioncode = softInfo.getVersionCode();
        // Example: a system app is sent with is_install 2, any other app with 1.
        softwareInfo.is_install = (byte) (softInfo.isSysApp() ? 2 : 1);
        softwareInfo.software_size = softInfo.getSize();
        softwareInfo.productName = TextUtil.emptyIfNull(softInfo.getAppName());
        softwareInfo.fmd5 = TextUtil.emptyIfNull(softInfo.getApkFileMd5());
        return softwareInfo;
    }

    /**
     * Builds a local AppInfo from a protocol app; the retry URL list is built by
     * getAllRetryUrlList from apkUrl, apkBackupUrl, apkHttpsUrl and retryUrlList. Fields from
     * softInfo and topicComm are copied only when those parts are present; otherwise they keep the
     * values a new AppInfo starts with.
     */
    protected static com.tencent.transfer.apps.softboxrecommend.object.AppInfo wrapObterelAppInfo2AppInfo(ObterelAppInfo protocolApp, List<String> retryUrlList) {
        com.tencent.transfer.apps.softboxrecommend.object.AppInfo result = new com.tencent.transfer.apps.softboxrecommend.object.AppInfo();
        result.mApkUrl = TextUtil.emptyIfNull(protocolApp.apkUrl);
        result.mAllRetryUrlList = getAllRetryUrlList(protocolApp.apkUrl, protocolApp.apkBackupUrl, protocolApp.apkHttpsUrl, retryUrlList);
        result.mLogoUrl = TextUtil.emptyIfNull(protocolApp.iconUrl);
        // The screenshot list is assigned by reference, so both objects point at the same list.
        result.mScreenshots = protocolApp.screenshotsList;
        result.mDownloadTimes = TextUtil.emptyIfNull(protocolApp.downloadtimes);
        result.mCategoryId = TextUtil.emptyIfNull(protocolApp.categoryId);
        result.mTopicId = TextUtil.emptyIfNull(protocolApp.topicId);
        // Source values 0, 1 and 2 pass through unchanged; any other value is stored as 1.
        switch (protocolApp.from) {
            case 0:  //云端
                result.mFromSource = 0;
                break;
            case 1:
                result.mFromSource = 1;
                break;
            case 2:
                result.mFromSource = 2;
                break;
            default:
                result.mFromSource = 1;
        }
        if (protocolApp.softInfo != null) {
            // The numeric version code is stored as its decimal string, so 120 becomes "120".
            result.mVersionCode = String.valueOf(protocolApp.softInfo.software_versioncode);
            result.mVersionName = TextUtil.emptyIfNull(protocolApp.softInfo.software_version);
            result.mSignature = TextUtil.emptyIfNull(protocolApp.softInfo.software_uid);
            result.mPackage = TextUtil.emptyIfNull(protocolApp.softInfo.software_name);
            result.mName = TextUtil.emptyIfNull(protocolApp.softInfo.productName);
            result.mApkMD5 = TextUtil.emptyIfNull(protocolApp.softInfo.fmd5);
            result.mApkSize = protocolApp.softInfo.software_size;
            result.mBusinessStream = protocolApp.softInfo.businessStream;
            result.mCloudExt = protocolApp.softInfo.ext;
        }
        if (protocolApp.topicComm != null) {
            result.mPictureUrl = TextUtil.emptyIfNull(protocolApp.topicComm.pictureUrl);
            result.mOperation = TextUtil.emptyIfNull(protocolApp.topicComm.operation);
            result.mDescription = TextUtil.emptyIfNull(protocolApp.topicComm.description);
            result.mIsUp = protocolApp.topicComm.posIsUp;
        }
        return result;
    }

    /**
     * Builds a local TopicInfo and converts each of its apps with wrapObterelAppInfo2AppInfo,
     * passing retryUrlList on. When topicComm is null the name, images, view type and recommend
     * type keep their defaults, while id, page, hasMore and the app list are still set.
     */
    protected static TopicInfo wrapProtocolTopicInfo2OwnTopicInfo(QQPIMTRANSFER.TopicInfo protocolTopic, List<String> retryUrlList) {
        TopicInfo result = new TopicInfo();
        if (protocolTopic.topicComm != null) {
            result.mName = TextUtil.emptyIfNull(protocolTopic.topicComm.name);
            result.mLogoUrl = TextUtil.emptyIfNull(protocolTopic.topicComm.logoUrl);
            result.mPictureUrl = TextUtil.emptyIfNull(protocolTopic.topicComm.pictureUrl);
            result.mOperation = TextUtil.emptyIfNull(protocolTopic.topicComm.operation);
            result.mDescription = TextUtil.emptyIfNull(protocolTopic.topicComm.description);
            result.mIsUp = protocolTopic.topicComm.posIsUp;
            // Example: protocol view type 0 becomes 2, 1 becomes 8, and 2 or any unknown value
            // becomes 4, the same mapping changeProtocolViewType2LocalViewType applies.
            switch (protocolTopic.topicComm.viewType) {
                case 0:
                    result.mViewType = 2;
                    break;
                case 1:
                    result.mViewType = 8;
                    break;
                case 2:
                    result.mViewType = 4;
                    break;
                default:
                    result.mViewType = 4;
                    break;
            }
            // Recommend values 0 and 1 are kept, while 2 and any unknown value both map to 3.
            switch (protocolTopic.topicComm.recommend) {
                case 0:
                    result.mRecommamdType = 0;
                    break;
                case 1:
                    result.mRecommamdType = 1;
                    break;
                case 2:
                    result.mRecommamdType = 3;
                    break;
                default:
                    result.mRecommamdType = 3;
                    break;
            }
        }
        result.mID = TextUtil.emptyIfNull(protocolTopic.id);
        result.mPage = protocolTopic.page;
        result.mHasMore = protocolTopic.hasMore;

        // mAppInfos is always a new list, so callers get an empty list rather than null when the
        // topic carries no apps.
        result.mAppInfos = new ArrayList();
        if (protocolTopic.appInfoList != null && protocolTopic.appInfoList.size() > 0) {
            for (ObterelAppInfo protocolApp : protocolTopic.appInfoList) {
                result.mAppInfos.add(wrapObterelAppInfo2AppInfo(protocolApp, retryUrlList));
            }
        }
        return result;
    }

    /**
     * Builds a local JumpUrlInfo; every field, url included, is copied only when topicComm is
     * present, and values are assigned directly without emptyIfNull, so a null from the protocol
     * stays null.
     */
    protected static JumpUrlInfo wrapProtocolTopicInfo2OwnTopicInfo(QQPIMTRANSFER.JumpUrlInfo protocolJumpUrl) {
        JumpUrlInfo result = new JumpUrlInfo();
        if (protocolJumpUrl.topicComm != null) {
            result.mUrl = protocolJumpUrl.url;
            result.mPictureUrl = protocolJumpUrl.topicComm.pictureUrl;
            result.mDescription = protocolJumpUrl.topicComm.description;
            result.mOperation = protocolJumpUrl.topicComm.operation;
            result.mLogoUrl = protocolJumpUrl.topicComm.logoUrl;
        }
        return result;
    }

    //处理推荐软件查询结果
    private static int handlerecommendQueryResp(byte[] data, RecoverObterelRespStruct struct) {
        // Returns RESULT_FAIL for a null response, an undecodable packet, a missing "resp" object
        // or a null respData; otherwise follows the same ret handling as the list-filling
        // overload.
        if (data == null)
            return RESULT_FAIL;

        // The reply here is decoded as a single packet by WupUtils.decodePacket instead of being
        // decrypted and split as splitResult does.
        UniPacket resp = WupUtils.decodePacket(data);
        if (resp == null)
            return RESULT_FAIL;

        RecoverObterelResp recoverresp = null;
        try {
            recoverresp = resp.getByClass("resp", new RecoverObterelResp());
        } catch (Exception t) {
            t.printStackTrace();
        }
        if (recoverresp == null)
            return RESULT_FAIL;
        if (recoverresp.respData == null)
            return RESULT_FAIL;

        switch (recoverresp.ret) {
            case RESULT_SUCCESS:
                if (recoverresp.respData != null && recoverresp.respData.length > 0) {
                    try {
                        byte[] recoverdata = ZipUtils.inflate(recoverresp.respData);
                        com.qq.taf.jce.JceInputStream reader = new com.qq.taf.jce.JceInputStream(recoverdata);
                        reader.setServerEncoding("UTF-8");
                        // The caller's struct is filled in place; the only other output is the
                        // returned code.
                        if (struct != null) {
                            struct.readFrom(reader);
                        }
                        if (struct.appList != null)
                            struct.appList.size();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return RESULT_FAIL;
                    }
                }
                return RESULT_SUCCESS;

            case RESULT_FAIL:
                return RESULT_FAIL;

            case RESULT_LOGINKEY_EXPIRE:
                return RESULT_LOGINKEY_EXPIRE;

            // Unknown ret values count as success, even though no body was parsed.
            default:
                return RESULT_SUCCESS;
        }
    }

    /**
     * Maps the server's page view type to a local one: 0 gives 2, 1 gives 8, and every other
     * value, including 2 or negatives, gives 4.
     */
    protected static int changeProtocolViewType2LocalViewType(int protocolViewType) {
        int localViewType = 4;
        switch (protocolViewType) {
            case 0:
                localViewType = 2;
                break;
            case 1:
                localViewType = 8;
                break;
            default:
                break;
        }
        return localViewType;
    }
}
