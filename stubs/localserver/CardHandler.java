// Part of the local replacement of the app's server (see LocalServer): the WeChat business-card
// server, WUP servant "wechat". The cards are the list "wechat_cards" of the server's store (see
// Catalog), one object a card: {"owner" (the open id of the WeChat user who holds it), "group"
// (the name of the card group it came from; the group's id too), "collected" (true for a card its
// owner collected), "vcard" (the card as a vCard)}. A card's id (token) is "c" and its place in
// the list.
// - AuthToken (the WeChat user the sign-in stand-in vouched for, by the open id the page keeps, who
//   signed in through 7019) and AuthCode (a WeChat code, "<open id>.<nonce>") open a session:
//   result 0 (AuthCode 1001) with the card login key; an open id the server never signed in, or an
//   empty code, asks for the authorisation again (1001, AuthCode 2001).
// - Every other function needs the session (the header's open id and key), else 2001, and answers
//   1001 from the owner's cards: GetWCUserInfo (the nickname 7019 gave, no head picture), GetConfig
//   (no card pages: no addresses), GetBCCount (the collected cards), GetNameList (the groups, each
//   with its count of cards), GetCollectBC/GetBCForCollect (the collected cards), GetCLBC/GetBCForCL
//   (the cards of a group), GetBCBatch (the cards of the ids asked for); DropOutCL takes the owner
//   out of a group (his cards of it go), DissolveCL ends a group (its cards go, whoever holds
//   them); 2002 when there is no such group.
// The page's load sends GetWCUserInfo, GetConfig, GetBCCount and GetNameList in one body, each
// packet after its length (4 bytes); they are answered the same way, one packet each.
package localserver;

import BELNONOR.ActionCallback;
import BELNONOR.AuthCodeReq;
import BELNONOR.AuthCodeResponse;
import BELNONOR.AuthTokenReq;
import BELNONOR.CardBatchResponse;
import BELNONOR.CardCountResp;
import BELNONOR.CardGroupItem;
import BELNONOR.CardListReq;
import BELNONOR.CardsForListReq;
import BELNONOR.CheckSubscribeResponse;
import BELNONOR.CollectBCResponse;
import BELNONOR.ConfigResp;
import BELNONOR.DissolveCardListReq;
import BELNONOR.DropOutCardReq;
import BELNONOR.DropOutResponse;
import BELNONOR.ExtraInfo;
import BELNONOR.NameListItem;
import BELNONOR.PacketEntry;
import BELNONOR.PageInfo;
import BELNONOR.ReportDetail;
import BELNONOR.ReqHeader;
import BELNONOR.RequestPacket;
import BELNONOR.ResponseItem;
import BELNONOR.UserInfoReq;
import BELNONOR.UserInfoResp;
import BELNONOR.WCUserInfo;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CardHandler {

    private static final int OK = 1001;
    private static final int NEED_AUTH = 2001;
    private static final int NO_DATA = 2002;

    private final LocalServer server;
    /** The card sessions: open id -> card login key. */
    private final Map<String, String> sessions = new HashMap<>();

    CardHandler(LocalServer server) {
        this.server = server;
    }

    /** Whether body is packets laid end to end, each after its length (the page's load). */
    static boolean isMerged(byte[] body) {
        if (body.length < 8) {
            return false;
        }
        int outer = (body[0] & 0xff) << 24 | (body[1] & 0xff) << 16 | (body[2] & 0xff) << 8 | body[3] & 0xff;
        int inner = (body[4] & 0xff) << 24 | (body[5] & 0xff) << 16 | (body[6] & 0xff) << 8 | body[7] & 0xff;
        return outer == inner && outer + 4 <= body.length;
    }

    /** Answers each packet of a merged body, the answers laid end to end the same way. */
    byte[] answerMerged(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        while (in.available() >= 4) {
            byte[] packet = new byte[in.readInt()];
            in.readFully(packet);
            UniPacket request = new UniPacket(true);
            request.setEncodeName("UTF-8");
            request.decode(packet);
            // The function name sits at tag 6 of the packet, after its length.
            JceInputStream envelope = new JceInputStream(Arrays.copyOfRange(packet, 4, packet.length));
            envelope.setServerEncoding("UTF-8");
            String function = envelope.readString(6, false);
            Map<String, Object> answer = new LinkedHashMap<>();
            answerWup(function, request, answer);
            UniPacket reply = new UniPacket(true);
            reply.setEncodeName("UTF-8");
            reply.setRequestId(request.getRequestId());
            reply.setServantName("wechat");
            reply.setFuncName(function);
            for (Map.Entry<String, Object> e : answer.entrySet()) {
                reply.put(e.getKey(), e.getValue());
            }
            byte[] encoded = reply.encode();
            out.writeInt(encoded.length);
            out.write(encoded);
        }
        return bytes.toByteArray();
    }

    synchronized void answerWup(String function, UniPacket request, Map<String, Object> answer) {
        if ("AuthToken".equals(function) || "AuthCode".equals(function)) {
            answer.put("resp", authorise(function, request));
            return;
        }
        // Each request holds the header at tag 0, the group drop-out's at tag 3.
        ReqHeader header = "DropOutCL".equals(function) ? request.getByClass("req", new DropOutCardReq()).header
                : request.getByClass("req", new UserInfoReq()).header;
        String owner = header == null || header.openId.isEmpty() || !header.accessToken.equals(sessions.get(header.openId)) ? null : header.openId;
        JSONArray cards = Catalog.list(server, "wechat_cards");
        PrileLia reply;
        int result = owner == null ? NEED_AUTH : OK;
        switch (function) {
            case "GetWCUserInfo": {
                UserInfoResp resp = new UserInfoResp();
                resp.userInfo = new WCUserInfo();
                resp.userInfo.nickName = owner == null ? "" : "wx_" + owner.substring(Math.max(0, owner.length() - 6));
                resp.userInfo.nickname = resp.userInfo.nickName;
                resp.result = result;
                reply = resp;
                break;
            }
            case "GetConfig": {
                ConfigResp resp = new ConfigResp();
                resp.result = result;
                reply = resp;
                break;
            }
            case "GetBCCount": {
                CardCountResp resp = new CardCountResp();
                resp.count = cards(cards, owner, null, true, null).size();
                resp.result = result;
                reply = resp;
                break;
            }
            case "GetNameList": {
                CheckSubscribeResponse resp = new CheckSubscribeResponse();
                resp.nameList = new ArrayList<>();
                Map<String, Integer> groups = new LinkedHashMap<>();
                for (JSONObject card : cards(cards, owner, null, false, null)) {
                    groups.merge(card.optString("group"), 1, Integer::sum);
                }
                for (Map.Entry<String, Integer> group : groups.entrySet()) {
                    NameListItem item = new NameListItem();
                    item.title = group.getKey();
                    item.taskId = group.getKey();
                    item.status = group.getValue();
                    resp.nameList.add(item);
                }
                resp.result = result;
                reply = resp;
                break;
            }
            case "GetCollectBC": {
                CollectBCResponse resp = new CollectBCResponse();
                resp.cardList = summaries(cards(cards, owner, null, true, null));
                resp.result = result;
                reply = resp;
                break;
            }
            case "GetCLBC": {
                CardListReq req = request.getByClass("req", new CardListReq());
                ResponseItem resp = new ResponseItem();
                resp.cardList = summaries(cards(cards, owner, req.groupId.isEmpty() ? req.batchId : req.groupId, false, null));
                resp.result = result;
                reply = resp;
                break;
            }
            case "GetBCForCL": {
                ExtraInfo resp = new ExtraInfo();
                resp.cardList = full(cards(cards, owner, request.getByClass("req", new CardsForListReq()).cardGroupId, false, null));
                resp.result = result;
                reply = resp;
                break;
            }
            case "GetBCForCollect": {
                RequestPacket resp = new RequestPacket();
                resp.cardList = full(cards(cards, owner, null, true, null));
                resp.result = result;
                reply = resp;
                break;
            }
            case "GetBCBatch": {
                CardBatchResponse resp = new CardBatchResponse();
                resp.cardList = full(cards(cards, owner, null, false, request.getByClass("req", new ReportDetail()).batchIdList));
                resp.result = result;
                reply = resp;
                break;
            }
            case "DropOutCL": {
                DropOutResponse resp = new DropOutResponse();
                resp.result = owner == null ? NEED_AUTH : remove(cards, owner, request.getByClass("req", new DropOutCardReq()).cardGroupId);
                reply = resp;
                break;
            }
            case "DissolveCL": {
                PageInfo resp = new PageInfo();
                resp.result = owner == null ? NEED_AUTH : remove(cards, null, request.getByClass("req", new DissolveCardListReq()).cardId);
                reply = resp;
                break;
            }
            default:
                return;
        }
        answer.put("resp", reply);
    }

    private AuthCodeResponse authorise(String function, UniPacket request) {
        AuthCodeResponse resp = new AuthCodeResponse();
        String openId;
        if ("AuthToken".equals(function)) {
            AuthTokenReq req = request.getByClass("req", new AuthTokenReq());
            openId = req.header == null || req.code.isEmpty() ? "" : req.header.openId;
        } else {
            String code = request.getByClass("req", new AuthCodeReq()).code;
            openId = code == null || code.isEmpty() ? "" : code.split("\\.")[0];
        }
        if (openId.isEmpty() || server.accounts.get("UN" + openId) == null) {
            resp.result = "AuthToken".equals(function) ? OK : NEED_AUTH;
            return resp;
        }
        resp.loginKey = server.accounts.token(16);
        resp.openId = openId;
        sessions.put(openId, resp.loginKey);
        resp.result = "AuthToken".equals(function) ? 0 : OK;
        return resp;
    }

    /**
     * The owner's cards (none without one): of the group named (any when null), only collected
     * ones when collected is set, only those of the ids given (any when null).
     */
    private static List<JSONObject> cards(JSONArray cards, String owner, String group, boolean collected, List<String> ids) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; owner != null && i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card != null && owner.equals(card.optString("owner")) && (group == null || group.equals(card.optString("group")))
                    && (!collected || card.optBoolean("collected")) && (ids == null || ids.contains("c" + i))) {
                try {
                    found.add(card.put("id", "c" + i));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return found;
    }

    /** The cards as the lists show them: id, name and company from the vCard. */
    private static ArrayList<CardGroupItem> summaries(List<JSONObject> cards) {
        ArrayList<CardGroupItem> items = new ArrayList<>();
        for (JSONObject card : cards) {
            CardGroupItem item = new CardGroupItem();
            item.cardId = card.optString("id");
            byte[] vcard = card.optString("vcard").getBytes(StandardCharsets.UTF_8);
            item.name = RecycleBin.name(CloudContacts.plain(vcard));
            for (String line : new String(CloudContacts.plain(vcard), StandardCharsets.UTF_8).split("\r?\n")) {
                item.company = line.startsWith("ORG") ? line.substring(line.indexOf(':') + 1).replace(';', ' ').trim() : item.company;
            }
            item.remark = card.optString("group");
            items.add(item);
        }
        return items;
    }

    /** The cards as the import reads them: the vCard, the id, the group. */
    private static ArrayList<ActionCallback> full(List<JSONObject> cards) {
        ArrayList<ActionCallback> items = new ArrayList<>();
        for (JSONObject card : cards) {
            ActionCallback item = new ActionCallback();
            item.vcard = card.optString("vcard");
            item.token = card.optString("id");
            item.groupName = card.optString("group");
            items.add(item);
        }
        return items;
    }

    /** Takes the group's cards (the owner's only, when given) out of the store; NO_DATA when it has none. */
    private int remove(JSONArray cards, String owner, String group) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card == null || !card.optString("group").equals(group) || (owner != null && !owner.equals(card.optString("owner")))) {
                kept.put(card);
            }
        }
        if (kept.length() == cards.length()) {
            return NO_DATA;
        }
        try {
            Files.write(new File(new File(server.getDataDir(), "store"), "wechat_cards.json").toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
            return OK;
        } catch (IOException e) {
            return 1002;
        }
    }
}
