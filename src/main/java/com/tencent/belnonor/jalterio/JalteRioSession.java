/*
 * Wraps a set of card and card-folder server calls in UniPacket request and response pairs. Each
 * single-call method picks its command from COMMANDS by id and attaches a Credential built from
 * the stored token and the account scope and secret. It sends the packet with runHttpSession to
 * PreferenceStore.getServerUrl() and decodes the "resp" field, returning null on any non-zero
 * result. getJalteRioProtocolData2 instead encodes four requests (ids 4, 7, 0 and 1), merges them
 * into one batch, and passes the returned packets to handleResponsePacks2, which folds them into
 * one ContactGroup.
 */
package com.tencent.belnonor.jalterio;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.wup.BaseSession;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.jalterio.model.ContactCount;
import com.tencent.qqpim.jalterio.model.ContactGroup;
import com.tencent.qqpim.jalterio.model.ContactHeader;
import com.tencent.qqpim.jalterio.model.ContactSummary;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import app.jce.AuthCodeRequest;
import app.jce.AuthCodeResponse;
import app.jce.AuthInfo;
import app.jce.AppSettings;
import app.jce.Ack2;
import app.jce.AuthRecord;
import app.jce.CardBatch;
import app.jce.CardPage;
import app.jce.CredentialHolder;
import app.jce.Credential;
import app.jce.GoodsBatch;
import app.jce.GoodsPage;
import app.jce.Group2;
import app.jce.LoginInfo;
import app.jce.NameList;
import app.jce.Range;
import app.jce.RecordPage;
import app.jce.SignedCredential;
import app.jce.Status2;
import app.jce.StatusEnvelope;
import app.jce.UserBox;
import app.jce.UserCarrier;
import app.jce.UserEnvelope;
import app.jce.UserHolder;
import app.jce.UserRef;

/**
 * Holds no instance fields of its own; every call builds fresh packets and a fresh Credential.
 */
public class JalteRioSession extends BaseSession {
    private static final String TAG = "JalteRioWupSessionNew";

    /**
     * Each entry's first argument equals its array position. The ids passed to initPackets and
     * initRequestPacket below, and the request ids checked in handleResponsePacks2 (0, 1, 4 and
     * 7), are these same numbers.
     */
    static final BaseSession.CommandDef[] COMMANDS = new BaseSession.CommandDef[]{
            new BaseSession.CommandDef(0, "wechat", "GetBCCount"), //名片数
	        new BaseSession.CommandDef(1, "wechat", "GetNameList"), //我的名片 卡夹列表
	        new BaseSession.CommandDef(2, "wechat", "GetCollectBC"),
	        new BaseSession.CommandDef(3, "wechat", "GetCLBC"),
	        new BaseSession.CommandDef(4, "wechat", "GetWCUserInfo"), //获取微信用户信息
	        new BaseSession.CommandDef(5, "wechat", "GetBCBatch"),
	        new BaseSession.CommandDef(6, "wechat", "AuthCode"),
	        new BaseSession.CommandDef(7, "wechat", "GetConfig"), //获取配置信息
	        new BaseSession.CommandDef(8, "wechat", "GetBCForCL"),
	        new BaseSession.CommandDef(9, "wechat", "GetBCForCollect"),
	        new BaseSession.CommandDef(10, "wechat", "DropOutCL"), //退出卡夹
                new BaseSession.CommandDef(11, "wechat", "DissolveCL") //解散卡夹
    };

    public JalteRioSession() {
    }

    /**
     * 微信授权码交换协议封装
     */
    public AuthCodeResponse fetchAuthCode(String code) {
        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);
        // Command 6 is AuthCode; initPackets prepares the request and the response packet for it
        // in one call.
        initPackets(COMMANDS, 6, req, resp);

        AuthCodeRequest authCodeRequest = new AuthCodeRequest();
        authCodeRequest.code = code;
        authCodeRequest.credential = buildBaseRequest();

        req.put("req", authCodeRequest);

        // Any non-zero return from runHttpSession counts as failure and yields null, so callers
        // must handle a null result rather than an exception; the third argument is true here as
        // in every call in this class.
        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            Logger.e(TAG, "authCode runHttpSession false");
            return null;
        }

        // Decodes the payload stored under key "resp", passing a fresh AuthCodeResponse as the
        // type template for getByClass.
        AuthCodeResponse authCodeResponse = (AuthCodeResponse) resp.getByClass("resp", new AuthCodeResponse());
        return authCodeResponse;
    }

    /**
     * 拉取用户信息
     */
    private byte[] buildUserInfoRequest() {

        // Only a request packet is prepared, because the reply comes back through
        // runBatchHttpSession and is decoded in handleResponsePacks2.
        UserCarrier _ureq = new UserCarrier();
        _ureq.credential = buildBaseRequest();

        UniPacket uReq = new UniPacket(true);
        initRequestPacket(COMMANDS, 4, uReq);

        uReq.put("req", _ureq);

        // Returns encoded bytes instead of sending them; getJalteRioProtocolData2 merges them with
        // the other three builders' output.
        return uReq.encode();
    }

    /**
     * 拉取配置
     */
    private byte[] buildConfigRequest() {

        // Command 7 is GetConfig; its reply is decoded as AppSettings in handleResponsePacks2.
        UserRef cReq = new UserRef();
        cReq.user = buildBaseRequest();

        UniPacket encoder = new UniPacket(true);
        initRequestPacket(COMMANDS, 7, encoder);

        encoder.put("req", cReq);

        return encoder.encode();
    }

    /**
     * 拉取名片数
     */
    private byte[] buildCountRequest() {
        // Command 0 is GetBCCount; its reply is decoded as Range, and its end field becomes the
        // card count.
        CredentialHolder cReq = new CredentialHolder();
        cReq.credential = buildBaseRequest();

        UniPacket encoder = new UniPacket(true);
        initRequestPacket(COMMANDS, 0, encoder);

        encoder.put("req", cReq);

        return encoder.encode();
    }

    /**
     * 拉取卡夹列表
     */
    private byte[] buildNameListRequest() {
        // Command 1 is GetNameList; its reply is decoded as RecordPage and converted by
        // toNameListData.
        UserBox _ureq = new UserBox();
        _ureq.user = buildBaseRequest();

        UniPacket uReq = new UniPacket(true);
        initRequestPacket(COMMANDS, 1, uReq);

        uReq.put("req", _ureq);

        return uReq.encode();
    }

    /**
     * Sends command 10 (DropOutCL). The arguments map as follows: userId goes into userId, openId
     * into sessionId and ticket into deviceId. On a failed session it returns null without
     * logging, unlike fetchAuthCode.
     */
    public Ack2 dropOutCollectCard(String userId, String openId, String ticket) {

        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);

        initPackets(COMMANDS, 10, req, resp);

        AuthRecord authRecord = new AuthRecord();

        authRecord.userId = userId;
        authRecord.sessionId = openId;
        authRecord.deviceId = ticket;

        authRecord.credential = buildBaseRequest();

        req.put("req", authRecord);

        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            return null;
        }

        Ack2 ackResp = (Ack2) resp.getByClass("resp", new Ack2());
        return ackResp;
    }

    /**
     * Sends command 11 (DissolveCL). The argument order is ticket then openId, stored as signature
     * and nonce respectively.
     */
    public Status2 dissolveCollectCard(String ticket, String openId) {

        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);

        initPackets(COMMANDS, 11, req, resp);

        SignedCredential signedCredential = new SignedCredential();

        signedCredential.credential = buildBaseRequest();

        signedCredential.signature = ticket;
        signedCredential.nonce = openId;

        req.put("req", signedCredential);

        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            return null;
        }

        Status2 statusResp = (Status2) resp.getByClass("resp", new Status2());
        return statusResp;
    }

    /**
     * Sends command 8 (GetBCForCL) with token and offset; offset is stored in the nonce field.
     */
    public GoodsPage getBcForCollectCard(String token, String offset) {

        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);

        initPackets(COMMANDS, 8, req, resp);

        AuthInfo authInfo = new AuthInfo();

        authInfo.user = buildBaseRequest();
        authInfo.token = token;
        authInfo.nonce = offset;

        req.put("req", authInfo);

        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            return null;
        }

        GoodsPage goodsPage = (GoodsPage) resp.getByClass("resp", new GoodsPage());
        return goodsPage;
    }

    /**
     * Sends command 9 (GetBCForCollect) carrying only the credential, and decodes a GoodsBatch.
     */
    public GoodsBatch getBcForCollect() {

        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);

        initPackets(COMMANDS, 9, req, resp);

        UserHolder holder = new UserHolder();
        holder.user = buildBaseRequest();

        req.put("req", holder);

        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            return null;
        }

        GoodsBatch goodsBatch = (GoodsBatch) resp.getByClass("resp", new GoodsBatch());
        return goodsBatch;
    }

    /**
     * Sends command 2 (GetCollectBC) carrying only the credential, and decodes a CardBatch.
     */
    public CardBatch getCollectBc() {
        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);

        initPackets(COMMANDS, 2, req, resp);

        UserEnvelope holder = new UserEnvelope();
        holder.user = buildBaseRequest();

        req.put("req", holder);

        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            return null;
        }

        CardBatch cardBatch = (CardBatch) resp.getByClass("resp", new CardBatch());
        return cardBatch;
    }

    /**
     * 获取微信用户信息
     * 
     * @return 微信用户信息响应
     */
    public StatusEnvelope getUserInfo() {

        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);

        // Uses the same command 4 and UserCarrier body as buildUserInfoRequest, but as a
        // standalone call whose reply is decoded here.
        initPackets(COMMANDS, 4, req, resp);

        UserCarrier _ureq = new UserCarrier();
        _ureq.credential = buildBaseRequest();

        req.put("req", _ureq);

        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            return null;
        }

        StatusEnvelope userInfoResp = (StatusEnvelope) resp.getByClass("resp", new StatusEnvelope()); // 解析收包
        return userInfoResp;
    }

    /**
     * Sends command 3 (GetCLBC); userId is stored in ticket and sessionId in device.
     */
    public CardPage getClBc(String userId, String sessionId) {

        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);

        initPackets(COMMANDS, 3, req, resp);

        LoginInfo loginInfo = new LoginInfo();

        loginInfo.user = buildBaseRequest();
        loginInfo.ticket = userId;
        loginInfo.device = sessionId;

        req.put("req", loginInfo);

        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            return null;
        }

        CardPage cardPage = (CardPage) resp.getByClass("resp", new CardPage());
        return cardPage;
    }

    /**
     * Sends command 5 (GetBCBatch); the caller's list is assigned to names directly, not copied.
     */
    public Group2 getBcBatch(ArrayList<String> nameList) {

        UniPacket req = new UniPacket(true);
        UniPacket resp = new UniPacket(true);

        initPackets(COMMANDS, 5, req, resp);

        NameList nameListReq = new NameList();
        nameListReq.names = nameList;
        nameListReq.owner = buildBaseRequest();

        req.put("req", nameListReq);

        int ret = runHttpSession(req, resp, true, PreferenceStore.getServerUrl());
        if (ret != 0) {
            return null;
        }

        Group2 cardGroup = (Group2) resp.getByClass("resp", new Group2());
        return cardGroup;
    }

    public ContactGroup getJalteRioProtocolData2() {

        // 构造协议包
        byte[] userInfoRequest = buildUserInfoRequest();
        byte[] configRequest = buildConfigRequest();
        byte[] countRequest = buildCountRequest();
        byte[] nameListRequest = buildNameListRequest();

        // Merging lets one batch round trip return all four replies. If mergeRequests yields null,
        // nothing is sent and the method returns null.
        byte[] ret = mergeRequests(userInfoRequest, configRequest, countRequest, nameListRequest);

        if (ret != null) {
            Logger.i(TAG, "getJalteRioProtocolData() init success");

            // 用基类函数传包
            List<UniPacket> packs = runBatchHttpSession(ret, true, PreferenceStore.getServerUrl());

            // 处理返回包
            if (packs != null && packs.size() > 0) {
                // A null or empty packet list also ends in null. Otherwise the result is whatever
                // handleResponsePacks2 builds, which may be null or a partial result marked with
                // position 2001.
                return handleResponsePacks2(packs);
            }
        }

        return null;
    }

    /**
     * 构造基础请求包
     */
    private Credential buildBaseRequest() {
        // Built anew for each request, so the token is read from PreferenceStore at the time of
        // every call.
        Credential baseRequest = new Credential();
        baseRequest.token = PreferenceStore.getInstance().getToken();

        baseRequest.scope = JalteRioAccount.getScope();
        baseRequest.secret = JalteRioAccount.getSecret();

        // expireTime is the constant 2 for every request built in this class.
        baseRequest.expireTime = 2;
        return baseRequest;
    }

    /**
     * Copies headImgUrl into subtitle and nickName into title; iconUrl is filled later by
     * handleResponsePacks2 from the config reply. A null detail throws here, and the caller's
     * catch turns that into a null result.
     */
    private ContactHeader toUserInfoData(StatusEnvelope userInfoResp) {
        if (userInfoResp == null) {
            return null;
        }

        ContactHeader retUserInfo = null;

        retUserInfo = new ContactHeader();
        retUserInfo.subtitle = userInfoResp.detail.headImgUrl;
        retUserInfo.title = userInfoResp.detail.nickName;

        return retUserInfo;
    }

    /**
     * Maps each item's flags, phone, name and email into a new ContactSummary, keeping order. An
     * empty items list gives an empty list, not null.
     */
    private List<ContactSummary> toNameListData(RecordPage nameListResp) {
        if (nameListResp == null) {
            return null;
        }

        List<ContactSummary> retCardGroupList = new ArrayList<ContactSummary>();

        int gizeOfCardGroupList = nameListResp.items.size();
        for (int index = 0; index < gizeOfCardGroupList; index++) {
            ContactSummary cardGroup = new ContactSummary();
            cardGroup.flags = nameListResp.items.get(index).flags;
            cardGroup.phone = nameListResp.items.get(index).phone;
            cardGroup.name = nameListResp.items.get(index).name;
            cardGroup.email = nameListResp.items.get(index).email;
            retCardGroupList.add(cardGroup);
        }
        return retCardGroupList;
    }

    /**
     * 处理收包
     * 
     * @param packs 响应包数组
     */
    private ContactGroup handleResponsePacks2(List<UniPacket> packs) {
        if ((packs == null) || (packs.size() <= 0)) {
            Logger.e(TAG, "handleResponsePacks(): packs empty");
            return null;
        }

        ContactGroup retData = new ContactGroup();
        Logger.i(TAG, "packs.size = " + packs.size());

        // Values from the config and count replies are kept in locals and applied only after the
        // loop. The packets may come in any order, so header may not exist yet when the config
        // reply is read.
        boolean hasSub = false;
        int collectCardCount = 0;
        String myCardUrl = null;    //我的名片logo
        String collectCardUrl = null;//卡夹url
        // Each reply type carries 2001 in a different field (status, code, start, total). When it
        // is seen, the method returns at once with position 2001 and whatever was filled so far,
        // skipping later packets and the count and icon assignments.
        final int CONST_ERROR_CODE = 2001;
        // These request ids are the command ids used by the four builders that feed the batch.
        final int GET_BC_COUNT_SEQ = 0;
        final int GET_NAME_LIST_SEQ = 1;
        final int GET_WCUSER_INFO_SEQ = 4;
        final int GET_CONFIG_SEQ = 7;
        for (UniPacket pack : packs) {
            // Null packets are skipped. Any packet that fails to decode, or whose request id is
            // not one of the four, makes the whole result null.
            if (pack == null) {
                continue;
            }
            ((UniAttribute) pack).setEncodeName("utf8");
            int requestId = pack.getRequestId();
            if (requestId == GET_WCUSER_INFO_SEQ) {
                // 获取用户个人信息
                try {
                    StatusEnvelope userInfoResp = pack.getByClass("resp", new StatusEnvelope());

                    if (userInfoResp == null) {
                        return null;
                    }

                    Logger.i(TAG, "userInfoResp.result = " + userInfoResp.status);

                    if (userInfoResp.status == CONST_ERROR_CODE) {
                        retData.position = CONST_ERROR_CODE;
                        return retData;
                    }

                    Logger.i(TAG, "userInfoResp.userInfo.headImgUrl = " + userInfoResp.detail.headImgUrl);
                    Logger.i(TAG, "userInfoResp.userInfo.nickName = " + userInfoResp.detail.nickName);

                    retData.header = toUserInfoData(userInfoResp);
                } catch (Exception e) {
                    Logger.e(TAG, "getResp(), " + e.toString());
                    return null;
                }
            } else if (requestId == GET_CONFIG_SEQ) {
                // 获取配置信息
                try {
                    // The reply is decoded as AppSettings even though the local is named
                    // cardCountResp; 2001 is checked in its code field.
                    AppSettings cardCountResp = pack.getByClass("resp", new AppSettings());

                    if (cardCountResp == null) {
                        return null;
                    }

                    if (cardCountResp.code == CONST_ERROR_CODE) {
                        retData.position = CONST_ERROR_CODE;
                        return retData;
                    }

                    // version becomes the user's own card logo URL (later header.iconUrl), model
                    // becomes the card-folder URL (later count.label), and active becomes the
                    // expanded flag.
                    myCardUrl = cardCountResp.version;
                    collectCardUrl = cardCountResp.model;
                    hasSub = cardCountResp.active;

                    // 我的名片logo
                    Logger.i(TAG, "myCardUrl = " + myCardUrl);
                    //卡夹url
                    Logger.i(TAG, "collectCardUrl = " + collectCardUrl);
                    Logger.i(TAG, "hasSub = " + hasSub);
                } catch (Exception e) {
                    Logger.e(TAG, "getResp(), " + e.toString());
                    return null;
                }
            } else if (requestId == GET_BC_COUNT_SEQ) {
                try {
                    Range countResp = pack.getByClass("resp", new Range());

                    if (countResp == null) {
                        return null;
                    }

                    // For this reply the error marker sits in start and the count in end. For
                    // example, start 0 and end 5 give collectCardCount 5, while start 2001 stops
                    // processing.
                    if (countResp.start == CONST_ERROR_CODE) {
                        retData.position = CONST_ERROR_CODE;
                        return retData;
                    }

                    Logger.i(TAG, "countResp = " + countResp.end);
                    collectCardCount = countResp.end;

                    // get collect card group count

                    Logger.i(TAG, "collectCardCount = " + collectCardCount);
                } catch (Exception e) {
                    Logger.e(TAG, "getResp(), " + e.toString());
                    return null;
                }
            } else if (requestId == GET_NAME_LIST_SEQ) {
                try {
                    RecordPage nameListResp = pack.getByClass("resp", new RecordPage());

                    if (nameListResp == null) {
                        return null;
                    }

                    if (nameListResp.total == CONST_ERROR_CODE) {
                        retData.position = CONST_ERROR_CODE;
                        return retData;
                    }

                    Logger.i(TAG, "nameListResp = " + nameListResp.items.size());

                    // The converted list replaces any earlier value, so if two name-list replies
                    // arrive, the last one wins.
                    retData.contacts = toNameListData(nameListResp);
                    if (retData.contacts != null && retData.contacts.size() >= 0) {
                        for (int i = 0; i < retData.contacts.size(); i++) {
                            Logger.i(TAG, "retData.cardGroupNameList = " + retData.contacts.get(i).flags);
                            Logger.i(TAG, "retData.cardGroupNameList = " + retData.contacts.get(i).phone);
                            Logger.i(TAG, "retData.cardGroupNameList = " + retData.contacts.get(i).name);
                            Logger.i(TAG, "retData.cardGroupNameList = " + retData.contacts.get(i).email);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "getResp(), " + e.toString());
                    return null;
                }
            } else {
                // An unexpected request id is treated as a failure of the whole batch.
                Logger.e(TAG, "getResp() no match");
                return null;
            }
        }

        if (retData != null) {
            // count is always created here. If no count or config reply came back, it holds count
            // 0 and a null label, and expanded stays false.
            retData.count = new ContactCount();
            retData.count.count = collectCardCount;
            retData.count.label = collectCardUrl;
            retData.expanded = hasSub;
        }

        if (retData != null && retData.header != null) {
            // iconUrl is set only when a user-info reply created header; without one, the config
            // logo URL is dropped.
            retData.header.iconUrl = myCardUrl;
        }

        Logger.i(TAG, "handleResponsePacks() end !!!");
        return retData;
    }
}
