/*
 * Client for a set of server commands, each sent as a UniPacket whose request id, servant and
 * function name come from the commands table. Single-command methods build a request carrying a
 * ReqHeader from buildHeader and send it through runHttpSession and post. They decode the "resp"
 * entry into the answer type and return null when the session result is not 0. getJalteRioData
 * instead encodes four requests, joins them with mergeRequests into one POST, splits the answer in
 * runMultiHttpSession and folds the packets into a TaskGroup in handleResponsePacks2. No instance
 * state is kept; the command table is static and each call builds fresh packets.
 */
package app.jalterio;

import BELNONOR.AuthCodeReq;
import BELNONOR.AuthCodeResponse;
import BELNONOR.AuthTokenReq;
import BELNONOR.CardBatchResponse;
import BELNONOR.CardCountReq;
import BELNONOR.CardCountResp;
import BELNONOR.CardListReq;
import BELNONOR.CardsForListReq;
import BELNONOR.CheckSubscribeResponse;
import BELNONOR.CollectBCResponse;
import BELNONOR.CollectCardListReq;
import BELNONOR.ConfigReq;
import BELNONOR.ConfigResp;
import BELNONOR.DissolveCardListReq;
import BELNONOR.DropOutCardReq;
import BELNONOR.DropOutResponse;
import BELNONOR.ExtraInfo;
import BELNONOR.NameListReq;
import BELNONOR.PacketEntry;
import BELNONOR.PageInfo;
import BELNONOR.ReportDetail;
import BELNONOR.ReqHeader;
import BELNONOR.RequestPacket;
import BELNONOR.ResponseItem;
import BELNONOR.UserInfoReq;
import BELNONOR.UserInfoResp;
import BELNONOR.WCUserInfoResponse;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.net.http.RequestLimiter;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.device.ConfigFacade;
import app.gold.model.ScoreInfo;
import app.gold.model.TaskDetail;
import app.gold.model.TaskGroup;
import app.gold.model.TaskItem;
import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class JalteRioWupSession {

    /**
     * Each entry's array index equals its id, and methods look commands up by index, so
     * commands[6] is AuthCode with id 6. Reordering entries would change the request ids sent.
     * handleResponsePacks2 compares answer request ids against 4, 7, 0 and 1 from this table.
     */
    private static final Command[] commands = {
            new Command(0, "wechat", "GetBCCount"),
            new Command(1, "wechat", "GetNameList"),
            new Command(2, "wechat", "GetCollectBC"),
            new Command(3, "wechat", "GetCLBC"),
            new Command(4, "wechat", "GetWCUserInfo"),
            new Command(5, "wechat", "GetBCBatch"),
            new Command(6, "wechat", "AuthCode"),
            new Command(7, "wechat", "GetConfig"),
            new Command(8, "wechat", "GetBCForCL"),
            new Command(9, "wechat", "GetBCForCollect"),
            new Command(10, "wechat", "DropOutCL"),
            new Command(11, "wechat", "DissolveCL"),
            new Command(12, "wechat", "AuthToken"),
    };

    /**
     * Command 6. Unlike getAuthToken, the getByClass call is not wrapped in a try here.
     */
    AuthCodeResponse getAuthCode(String code) {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 6, request, response);
        AuthCodeReq req = new AuthCodeReq();
        req.code = code;
        req.header = buildHeader();
        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[6].cmd);
        if (result == 0) {
            return response.getByClass("resp", new AuthCodeResponse());
        } else {
            FileLog.logError("JalteRioWupSessionNew", "authCode runHttpSession false");
            return null;
        }
    }

    /**
     * The AuthToken answer has the same form as the AuthCode one: a result code and the login key.
     */
    AuthCodeResponse getAuthToken(String code, String uin) {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 12, request, response);
        AuthTokenReq req = new AuthTokenReq();
        req.code = StringUtil.nullToEmpty(code);
        req.uin = StringUtil.nullToEmpty(uin);
        req.header = buildHeader();
        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[12].cmd);
        if (result == 0) {
            // Any Throwable from decoding the "resp" entry is printed and turns into the null
            // return below.
            try {
                return response.getByClass("resp", new AuthCodeResponse());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            FileLog.logError("JalteRioWupSessionNew", "authCode runHttpSession false");
        }
        return null;
    }

    /**
     * The four build methods below only encode a packet and never send it. getJalteRioData
     * merges their output into one request.
     */
    private byte[] buildUserInfoRequest() {
        UserInfoReq req = new UserInfoReq();
        req.header = buildHeader();

        UniPacket request = new UniPacket(true);
        // initPacket, not initPackets: no response packet is made here, because answers come back
        // through runMultiHttpSession.
        initPacket(commands, 4, request);
        request.put("req", req);
        return request.encode();
    }

    private byte[] buildConfigRequest() {
        ConfigReq req = new ConfigReq();
        req.header = buildHeader();

        UniPacket request = new UniPacket(true);
        initPacket(commands, 7, request);
        request.put("req", req);
        return request.encode();
    }

    private byte[] buildCountRequest() {
        CardCountReq req = new CardCountReq();
        req.header = buildHeader();

        UniPacket request = new UniPacket(true);
        initPacket(commands, 0, request);
        request.put("req", req);
        return request.encode();
    }

    private byte[] buildNameListRequest() {
        NameListReq req = new NameListReq();
        req.header = buildHeader();

        UniPacket request = new UniPacket(true);
        initPacket(commands, 1, request);
        request.put("req", req);
        return request.encode();
    }

    /**
     * Command 10. The session result (-1 or -2) is dropped, so callers see only null for any
     * failure.
     */
    DropOutResponse dropOutCard(String cardId, String cardGroupId, String batchId) {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 10, request, response);
        DropOutCardReq req = new DropOutCardReq();
        req.cardId = cardId;
        req.cardGroupId = cardGroupId;
        req.batchId = batchId;
        req.header = buildHeader();
        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[10].cmd);
        if (result == 0) {
            return response.getByClass("resp", new DropOutResponse());
        }
        return null;
    }

    /**
     * 解散卡片列表
     */
    PageInfo dissolveCardList(String cardId, String batchId) {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 11, request, response);
        DissolveCardListReq req = new DissolveCardListReq();
        req.header = buildHeader();
        req.cardId = cardId;
        req.batchId = batchId;
        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[11].cmd);
        if (result == 0) {
            // The answer type differs per command; for command 11 the "resp" entry is read as a
            // PageInfo.
            return response.getByClass("resp", new PageInfo());
        }
        return null;
    }

    /**
     * Command 8 asks for cards of one group; page is passed through as a string unchanged.
     */
    ExtraInfo getCardsForList(String cardGroudId, String page) {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 8, request, response);
        CardsForListReq req = new CardsForListReq();
        req.header = buildHeader();
        req.cardGroupId = cardGroudId;
        req.page = page;
        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[8].cmd);
        if (result == 0) {
            return response.getByClass("resp", new ExtraInfo());
        }
        return null;
    }

    /**
     * Command 9 sends a PacketEntry holding only the header and reads a RequestPacket back.
     */
    RequestPacket getCollectCards() {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 9, request, response);
        PacketEntry req = new PacketEntry();
        req.header = buildHeader();
        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[9].cmd);
        if (result == 0) {
            return response.getByClass("resp", new RequestPacket());
        }
        return null;
    }

    /**
     * Command 2 carries no parameters beyond the header.
     */
    CollectBCResponse getCollectCardList() {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 2, request, response);
        CollectCardListReq req = new CollectCardListReq();
        req.header = buildHeader();
        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[2].cmd);
        if (result == 0) {
            return response.getByClass("resp", new CollectBCResponse());
        }
        return null;
    }

    /**
     * The only public request method. It uses command 4 like buildUserInfoRequest but decodes the
     * answer as WCUserInfoResponse. The merged path in handleResponsePacks2 reads the same
     * command's answer as UserInfoResp.
     */
    public WCUserInfoResponse loadUserInfo() {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 4, request, response);
        UserInfoReq req = new UserInfoReq();
        req.header = buildHeader();
        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[4].cmd);
        if (result == 0) {
            return response.getByClass("resp", new WCUserInfoResponse());
        }
        return null;
    }

    /**
     * Command 3, narrowed by batchId and groupId.
     */
    ResponseItem getCardList(String batchId, String groupId) {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 3, request, response);

        CardListReq req = new CardListReq();
        req.header = buildHeader();
        req.batchId = batchId;
        req.groupId = groupId;

        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[3].cmd);
        if (result == 0) {
            return response.getByClass("resp", new ResponseItem());
        }
        return null;
    }

    /**
     * Command 5. The caller's list is assigned to the request by reference and encoded during this
     * call.
     */
    CardBatchResponse getCardsBatch(ArrayList<String> batchIdItem) {
        UniPacket request = new UniPacket(true);
        UniPacket response = new UniPacket(true);
        initPackets(commands, 5, request, response);
        ReportDetail req = new ReportDetail();
        req.header = buildHeader();
        req.batchIdList = batchIdItem;

        request.put("req", req);
        int result = runHttpSession(request, response, true, ConfigFacade.getAndroidUrl(), commands[5].cmd);
        if (result == 0) {
            return response.getByClass("resp", new CardBatchResponse());
        }
        return null;
    }

    /**
     * Every request carries this header. clientType is always 2. openId and accessToken are the
     * stored WeChat open id and login key; a missing one is sent as an empty string.
     */
    private ReqHeader buildHeader() {
        ReqHeader info = new ReqHeader();
        // account is taken as returned and gets no nullToEmpty call like the two fields below.
        info.account = ConfigFacade.getSyncedText();
        info.openId = StringUtil.nullToEmpty(JalteRioAccount.loadOpenId());
        info.accessToken = StringUtil.nullToEmpty(JalteRioAccount.loadLoginKey());
        info.clientType = 2;
        return info;
    }

    /**
     * 从网络请求会员卡数据
     */
    TaskGroup getJalteRioData() {
        // The four requests are joined in the order user info (4), config (7), count (0), name
        // list (1). The "&"-joined name passed below reaches post only as cmdName, where it
        // appears in log messages.
        byte[] requestData =
                mergeRequests(buildUserInfoRequest(), buildConfigRequest(), buildCountRequest(), buildNameListRequest());
        // Null when any of the four packets was null or writing the merged body failed.
        if (requestData == null) {
            return null;
        }
        FileLog.logInfo("JalteRioWupSessionNew", "getJalteRioProtocolData() init success");

        List<UniPacket> responsePacks =
                runMultiHttpSession(requestData, true, ConfigFacade.getAndroidUrl(), commands[4].cmd + "&" + commands[7].cmd
                        + "&" + commands[0].cmd + "&" + commands[1].cmd);
        // An empty list, meaning no whole packet in the answer, is treated like no answer.
        if (responsePacks != null && responsePacks.size() > 0) {
            return handleResponsePacks2(responsePacks);
        }
        return null;
    }

    /**
     * 处理响应包
     */
    private TaskGroup handleResponsePacks2(List<UniPacket> responsePacks) {
        if (responsePacks == null || responsePacks.size() <= 0) {
            FileLog.logError("JalteRioWupSessionNew", "handleResponsePacks(): packs empty");
            return null;
        }

        // ret is filled piece by piece; header, score and hasMore are complete only after the
        // loop.
        TaskGroup ret = new TaskGroup();
        FileLog.logInfo("JalteRioWupSessionNew", "packs.size = " + responsePacks.size());

        // Config and count values wait in locals and are applied after the loop. They land in
        // ret.header and ret.score, and the header may come from a later packet than the config.
        String myCardUrl = null;
        String collectCardUrl = null;
        boolean hasSub = false;
        int collectCardCount = 0;

        for (UniPacket pack : responsePacks) {
            // A null entry is a packet runMultiHttpSession could not decode; it is skipped, not
            // treated as an error.
            if (pack == null) {
                continue;
            }
            // 设定接受服务器端的字符集
            ((UniAttribute) pack).setEncodeName("utf8");
            // The request id in each answer picks the branch, so the order of packets in the list
            // does not matter.
            int serviceCmd = pack.getRequestId();

            if (serviceCmd == 4) {//用户信息
                try {
                    UserInfoResp userInfoResp = pack.getByClass("resp", new UserInfoResp());

                    // A null answer, an exception or an unknown request id aborts the whole merge
                    // with null, discarding what other packets already gave.
                    if (userInfoResp == null) {
                        return null;
                    }

                    FileLog.logInfo("JalteRioWupSessionNew", "userInfoResp.result = " + userInfoResp.result);
                    // A result of 2001 in any of the four answers returns ret at once with count
                    // 2001, skipping the remaining packets and the fill-in after the loop. For
                    // example, if the config packet comes first and carries 2001, ret.header stays
                    // null.
                    if (userInfoResp.result == 2001) {
                        ret.count = 2001;
                        return ret;
                    }
                    FileLog.logInfo("JalteRioWupSessionNew",
                            "userInfoResp.userInfo.headImgUrl = " + userInfoResp.userInfo.headImgUrl);
                    FileLog.logInfo("JalteRioWupSessionNew",
                            "userInfoResp.userInfo.nickName = " + userInfoResp.userInfo.nickName);

                    ret.header = parseUserInfo(userInfoResp);
                } catch (Exception e) {
                    FileLog.logError("JalteRioWupSessionNew", "getResp(), " + e.toString());
                    return null;
                }
            } else if (serviceCmd == 7) {//配置文件
                try {
                    ConfigResp cardUrlResp = pack.getByClass("resp", new ConfigResp());

                    if (cardUrlResp == null) {
                        return null;
                    }

                    if (cardUrlResp.result == 2001) {
                        ret.count = 2001;
                        return ret;
                    }
                    // Applied after the loop: myCardUrl goes into ret.header.summary,
                    // collectCardUrl into ret.score.message and hasSub into ret.hasMore.
                    myCardUrl = cardUrlResp.myCardUrl;
                    collectCardUrl = cardUrlResp.collectCardUrl;
                    hasSub = cardUrlResp.hasSub;
                    FileLog.logInfo("JalteRioWupSessionNew", "myCardUrl = " + myCardUrl);
                    FileLog.logInfo("JalteRioWupSessionNew", "collectCardUrl = " + collectCardUrl);
                    FileLog.logInfo("JalteRioWupSessionNew", "hasSub = " + hasSub);
                } catch (Exception e) {
                    FileLog.logError("JalteRioWupSessionNew", "getResp(), " + e.toString());
                    return null;
                }
            } else if (serviceCmd == 0) {//收藏数
                try {
                    CardCountResp countResp = pack.getByClass("resp", new CardCountResp());

                    if (countResp == null) {
                        return null;
                    }
                    if (countResp.result == 2001) {
                        ret.count = 2001;
                        return ret;
                    }
                    FileLog.logInfo("JalteRioWupSessionNew", "countResp = " + countResp.count);
                    // Becomes ret.score.score after the loop; it stays 0 if no count packet
                    // arrives.
                    collectCardCount = countResp.count;
                    FileLog.logInfo("JalteRioWupSessionNew", "collectCardCount = " + collectCardCount);
                } catch (Exception e) {
                    FileLog.logError("JalteRioWupSessionNew", "getResp(), " + e.toString());
                    return null;
                }
            } else if (serviceCmd == 1) {
                try {
                    CheckSubscribeResponse nameListResp = pack.getByClass("resp", new CheckSubscribeResponse());
                    if (nameListResp == null) {
                        return null;
                    }
                    if (nameListResp.result == 2001) {
                        ret.count = 2001;
                        return ret;
                    }

                    FileLog.logInfo("JalteRioWupSessionNew", "nameListResp = " + nameListResp.nameList.size());

                    // ret.items is replaced, not appended to.
                    ret.items = parseNameList(nameListResp);

                    if (ret.items != null && ret.items.size() >= 0) {
                        for (int i = 0; i < ret.items.size(); i++) {
                            FileLog.logInfo("JalteRioWupSessionNew",
                                    "retData.cardGroupNameList = " + ret.items.get(i).status);
                            FileLog.logInfo("JalteRioWupSessionNew",
                                    "retData.cardGroupNameList = " + ret.items.get(i).title);
                            FileLog.logInfo("JalteRioWupSessionNew",
                                    "retData.cardGroupNameList = " + ret.items.get(i).taskId);
                            FileLog.logInfo("JalteRioWupSessionNew",
                                    "retData.cardGroupNameList = " + ret.items.get(i).desc);
                        }
                    }
                } catch (Exception e) {
                    FileLog.logError("JalteRioWupSessionNew", "getResp(), " + e.toString());
                    return null;
                }
            } else {
                // An unexpected request id fails the whole result.
                FileLog.logError("JalteRioWupSessionNew", "getResp() no match");
                return null;
            }
        }
        // ScoreInfo is created even when no config or count packet arrived; it then holds 0 and
        // null.
        ret.score = new ScoreInfo();
        ret.score.score = collectCardCount;
        ret.score.message = collectCardUrl;

        ret.hasMore = hasSub;
        // summary is set only when a user info packet produced a header; otherwise myCardUrl is
        // dropped.
        if (ret.header != null) {
            ret.header.summary = myCardUrl;
        }

        FileLog.logInfo("JalteRioWupSessionNew", "handleResponsePacks() end !!!");
        return ret;
    }

    /**
     * 解析登录微信获得的用户信息
     * 
     * @return 微信用户信息头部
     */
    private TaskDetail parseUserInfo(UserInfoResp userInfoResp) {
        if (userInfoResp == null) {
            return null;
        }
        TaskDetail headInfo = new TaskDetail();
        // The head image URL goes into icon and the nickname into url.
        headInfo.icon = userInfoResp.userInfo.headImgUrl;
        headInfo.url = userInfoResp.userInfo.nickName;

        return headInfo;
    }

    /**
     * 解析weChatCard名字列表
     * 
     * @return 微信名字列表
     */
    private List<TaskItem> parseNameList(CheckSubscribeResponse nameListResp) {
        if (nameListResp == null) {
            return null;
        }
        List<TaskItem> cardList = new ArrayList<TaskItem>();
        // nameList is read without a null check. Each entry's four fields are copied into a new
        // TaskItem, in list order.
        int size = nameListResp.nameList.size();
        for (int i = 0; i < size; i++) {
            TaskItem card = new TaskItem();
            card.status = nameListResp.nameList.get(i).status;
            card.title = nameListResp.nameList.get(i).title;
            card.taskId = nameListResp.nameList.get(i).taskId;
            card.desc = nameListResp.nameList.get(i).desc;
            cardList.add(card);
        }
        return cardList;
    }

    /**
     * One server command: its id (the request id of its packets), the servant and the function
     * name.
     */
    private static final class Command {
        final int id;
        final String servant;
        final String cmd;

        Command(int id, String servant, String cmd) {
            this.id = id;
            this.servant = servant;
            this.cmd = cmd;
        }
    }

    /**
     * Addresses request to the command at index; strings are sent as UTF-8.
     */
    private static void initPacket(Command[] commands, int index, UniPacket request) {
        Command command = commands[index];
        ((UniAttribute) request).setEncodeName("UTF-8");
        request.setRequestId(command.id);
        request.setServantName(command.servant);
        request.setFuncName(command.cmd);
    }

    private static void initPackets(Command[] commands, int index, UniPacket request, UniPacket response) {
        initPacket(commands, index, request);
        ((UniAttribute) response).setEncodeName("UTF-8");
    }

    /**
     * Sends one request and decodes the answer into response. 0 is success, -1 no answer (network
     * error or HTTP status other than 200), -2 an answer that does not decode.
     */
    private static int runHttpSession(UniPacket request, UniPacket response, boolean encrypt, String url,
            String cmdName) {
        // Encryption is chosen by the caller; every call in this class passes true.
        byte[] body = post(request.encode(), encrypt, url, cmdName);
        if (body == null) {
            return -1;
        }
        try {
            response.decode(body);
            return 0;
        } catch (Exception e) {
            FileLog.logError("JalteRioWupSessionNew", cmdName + " decode failed, " + e.toString());
            return -2;
        }
    }

    /**
     * Joins encoded packets into one body: each packet is written as its length (4 bytes, big
     * endian) followed by its bytes. A null packet makes the whole result null.
     */
    private static byte[] mergeRequests(byte[]... packets) {
        // Example: packets of 10 and 3 bytes give a 21-byte body: length 10, the 10 bytes, length
        // 3, the 3 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (byte[] packet : packets) {
                // Checked per packet, so a null later in the list aborts after earlier packets
                // were written; those partial bytes are discarded.
                if (packet == null) {
                    return null;
                }
                out.writeInt(packet.length);
                out.write(packet);
            }
            out.flush();
        } catch (Exception e) {
            FileLog.logError("JalteRioWupSessionNew", "mergeRequests, " + e.toString());
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * Sends a body made by mergeRequests and splits the answer the same way, one packet per
     * answered command. Null when nothing usable comes back; a packet that does not decode is
     * given as null.
     */
    private static List<UniPacket> runMultiHttpSession(byte[] requestData, boolean encrypt, String url,
            String cmdName) {
        byte[] body = post(requestData, encrypt, url, cmdName);
        if (body == null) {
            return null;
        }
        List<UniPacket> packets = new ArrayList<UniPacket>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        try {
            // Reads length-prefixed packets while at least 4 bytes remain. A declared length that
            // is negative or longer than what is left stops parsing and keeps the packets read so
            // far. The 21-byte body above yields two packets; 2 trailing bytes would be ignored.
            while (in.available() >= 4) {
                int length = in.readInt();
                if (length < 0 || length > in.available()) {
                    break;
                }
                byte[] packet = new byte[length];
                in.readFully(packet);
                UniPacket pack = new UniPacket(true);
                ((UniAttribute) pack).setEncodeName("UTF-8");
                try {
                    pack.decode(packet);
                    packets.add(pack);
                } catch (Exception e) {
                    FileLog.logError("JalteRioWupSessionNew", "packet decode failed, " + e.toString());
                    // The null placeholder lets the other packets survive one bad packet;
                    // handleResponsePacks2 skips it.
                    packets.add(null);
                }
            }
        } catch (Exception e) {
            // An I/O error midway still returns the packets parsed before it.
            FileLog.logError("JalteRioWupSessionNew", "runMultiHttpSession, " + e.toString());
        }
        // May be an empty list, which getJalteRioData treats as failure.
        return packets;
    }

    /**
     * Posts data (encrypted with the default key when encrypt is set) and returns the decrypted
     * answer; null on any failure or an HTTP status other than 200.
     */
    private static byte[] post(byte[] data, boolean encrypt, String url, String cmdName) {
        if (data == null) {
            return null;
        }
        // A null from encryption counts as failure before any connection is taken.
        byte[] sendData = encrypt ? EncryptTool.encryptBytesWithDefaultKey(data) : data;
        if (sendData == null) {
            return null;
        }
        // The connection comes from RequestLimiter. Once acquired, it is released in the finally
        // block on every path, including non-200 answers and exceptions.
        NetworkUtil http = RequestLimiter.getInstance().acquireRequest(url);
        if (http == null) {
            return null;
        }
        try {
            http.send(sendData, sendData.length);
            if (http.getResponseCode() != 200) {
                FileLog.logError("JalteRioWupSessionNew", cmdName + " http code " + http.getResponseCode());
                return null;
            }
            byte[] body = http.getResponseBody();
            if (body == null) {
                return null;
            }
            // Decryption uses the same default key as the request.
            return encrypt ? EncryptTool.decryptBytesWithDefaultKey(body) : body;
        } catch (Exception e) {
            FileLog.logError("JalteRioWupSessionNew", cmdName + " send failed, " + e.toString());
            return null;
        } finally {
            RequestLimiter.getInstance().releaseRequest(http);
        }
    }
}
