// Part of the local replacement of the app's server (see LocalServer): the account service. The
// sign-in services are not rebuilt; this is a plain stand-in that lets the app's code go on, on
// the accounts it keeps (Accounts):
// - WUP servant "mobile": mobileLogin signs the number typed in (a new number becomes an account
//   with the password given; a known one needs its password, else 203, the app's "wrong password")
//   and answers its login and refresh keys; validateMobile keeps the number and password digest of
//   a registration and sends the number a code by text message (the server's outbox, as
//   SecurityHandler sends); checkVerifyCode opens the account with that code (209 when the number
//   has one already; 6 another code, 9 a code past SecurityHandler.CODE_MS, 201 no registration
//   waiting), and the registration waits until its code is given.
// - shark 7019 signs in a QQ (type 10) or WeChat (type 7) user the SDK stand-ins vouched for; the
//   reply's fields are filled as the app's providers read them. An account signed in already keeps
//   its keys (the app checks a user by a new sign-in, which must not sign the phone out).
// - shark 7042 lists the sync front-ends (LocalServer.ACC_LIST_PROPERTY); 7039, the identity
//   step, checks the account's login key and answers result 0 with new keys r2 and t3, each
//   TEA-sealed with the caller's key r1 and hex coded, as the caller unseals them. The caller
//   sends r1 sealed with the maker's RSA key, whose private half cannot be had: as a plain
//   stand-in in the app's process, this reads r1 where the caller keeps it (crypto.DynamicKey).
//   The caller keeps one r1 at a time and makes a new one when a 7042 answer reaches it, just
//   before its 7039; so identity flows take turns: a 7042 is answered only once the flow before
//   has had its 7039 answered (or TURN_MS passed), and each 7039 is sealed with its own flow's r1.
//   7048 renews a login key against the refresh key.
// - Cancelling an account: 7202 (the login key in the request's account field) answers whether
//   it may go: ret 0 with no tips for a live account asked before (checkFor) and for an account
//   cancelled with that key, 1 for a live account asked after (it was not cancelled), 8 for a key
//   of no account (sign in again); 7230 checks the account's login key and removes the account
//   with what the sync server holds of it (ret 0; 2 for a key that is not the account's), so its
//   keys and sign-ins go as for an unknown account.
// - The older identity step (UserIdentityProcessor of the older login page) posts one body of
//   packets laid end to end (PacketCodec): GetUserIdentity (request id 20) and GetAccServerList
//   (21). It is answered as 7039 and 7042 are, one packet each under "resp" in the same form; that
//   caller unseals r2 with r1 and t3 with r2.
package localserver;

import BELNONOR.AccountCancelCheckReq;
import BELNONOR.AccountCancelCheckResp;
import BELNONOR.AccountCancelReq;
import BELNONOR.AccountCancelResp;
import BELNONOR.CheckVerifyRequest;
import BELNONOR.CheckVerifyResponse;
import BELNONOR.LoginIdentity;
import BELNONOR.MobileLoginRequest;
import BELNONOR.MobileLoginResponse;
import BELNONOR.RegisterResponse;
import BELNONOR.ResponseHead;
import BELNONOR.ValidateMobileRequest;

import app.model.AccountInfo;
import app.model.Batch;
import app.model.IdentityRequest;
import app.model.IdentityResponse;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.PrileLia;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.codec.PacketCodec;

import crypto.DynamicKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import protocol.AccServerInfo;
import protocol.AccServerListResponse;
import protocol.AccountInfo2;
import protocol.ErrorInfo;
import protocol.LoginKeyData;
import protocol.RefreshLoginKeyRequest;
import protocol.RefreshLoginKeyResponse;
import protocol.ServerEntry;
import protocol.UserIdentityRequest;
import protocol.UserIdentityResponse;
import verify.AccountVerifyRequest;
import verify.ChannelManager;

final class AccountHandler {

    /** Account types of the app: 2 phone number, 7 WeChat, 10 QQ. */
    private static final int TYPE_MOBILE = 2;
    private static final int TYPE_WECHAT = 7;
    private static final int TYPE_QQ = 10;

    private final LocalServer server;

    /** How long an identity flow may hold the turn between its 7042 and its 7039 answers. */
    private static final long TURN_MS = 5000;

    /** End of the current identity flow's turn (0: no flow holds it); guarded by itself. */
    private final long[] turnEnds = new long[1];

    /** A registration waiting for its code: the password digest, the code sent and when. */
    private static final class Registration {
        String password;
        String code;
        long sentAt;
    }

    /** Registrations waiting for their code, by number. */
    private final Map<String, Registration> pending = new HashMap<>();

    /** The login keys of the accounts cancelled. */
    private final Set<String> cancelledKeys = new HashSet<>();

    AccountHandler(LocalServer server) {
        this.server = server;
    }

    /** The "mobile" servant's functions; the reply goes under "sinfo". */
    void answerWup(String function, UniPacket request, Map<String, Object> answer) {
        if ("mobileLogin".equals(function)) {
            answer.put("sinfo", mobileLogin(request.getByClass("cinfo", new MobileLoginRequest())));
        } else if ("validateMobile".equals(function)) {
            answer.put("sinfo", validateMobile(request.getByClass("cinfo", new ValidateMobileRequest())));
        } else if ("checkVerifyCode".equals(function)) {
            answer.put("sinfo", checkVerifyCode(request.getByClass("cinfo", new CheckVerifyRequest())));
        }
    }

    PrileLia answer(int cmd, byte[] body) {
        switch (cmd) {
            case 7019:
                return verifyAccount(LocalServer.decode(body, new AccountVerifyRequest()));
            case 7042:
                takeTurn();
                return serverList();
            case 7039:
                try {
                    return identity(LocalServer.decode(body, new UserIdentityRequest()));
                } finally {
                    endTurn();
                }
            case 7048:
                return refresh(LocalServer.decode(body, new RefreshLoginKeyRequest()));
            case 7202:
                return cancelCheck(LocalServer.decode(body, new AccountCancelCheckReq()));
            case 7230:
                return cancel(LocalServer.decode(body, new AccountCancelReq()));
            default:
                return null;
        }
    }

    /**
     * The older identity step's body (PacketCodec packets): each GetUserIdentity (20) and
     * GetAccServerList (21) packet gets its answer packet under "resp", the answers in one body of
     * the same form; null when the body holds neither.
     */
    byte[] answerPackets(List<UniPacket> packets) {
        List<byte[]> replies = new ArrayList<>();
        for (UniPacket packet : packets) {
            int id = packet.getRequestId();
            UniPacket reply = new UniPacket(true);
            reply.setEncodeName("UTF-8");
            reply.setRequestId(id);
            reply.setServantName("norvano");
            if (id == 20) {
                takeTurn();
                try {
                    reply.put("resp", identity(packet.getByClass("req", new IdentityRequest())));
                } finally {
                    endTurn();
                }
                reply.setFuncName("GetUserIdentity");
            } else if (id == 21) {
                reply.put("resp", serverBatch());
                reply.setFuncName("GetAccServerList");
            } else {
                continue;
            }
            replies.add(reply.encode());
        }
        return replies.isEmpty() ? null : PacketCodec.merge(replies.toArray(new byte[0][]));
    }

    private MobileLoginResponse mobileLogin(MobileLoginRequest request) {
        MobileLoginResponse response = new MobileLoginResponse();
        response.result = new ErrorInfo();
        String number = number(request == null ? null : request.loginInfo);
        if (number.isEmpty() || request.password == null || request.password.isEmpty()) {
            response.result.code = 201;
            return response;
        }
        Accounts accounts = server.accounts;
        synchronized (accounts) {
            Accounts.Account account = accounts.get(number);
            if (account == null) {
                account = accounts.getOrCreate(number, TYPE_MOBILE);
                account.passwordMd5 = request.password;
            } else if (!account.passwordMd5.equalsIgnoreCase(request.password)) {
                response.result.code = 203;
                return response;
            }
            accounts.signIn(account);
            response.loginKey = account.loginKey;
            response.refreshKey = account.refreshKey;
        }
        return response;
    }

    private RegisterResponse validateMobile(ValidateMobileRequest request) {
        RegisterResponse response = new RegisterResponse();
        response.head = new ResponseHead();
        String number = number(request == null ? null : request.identity);
        if (number.isEmpty()) {
            response.head.ret = 201;
            return response;
        }
        Registration registration = new Registration();
        registration.password = request.passwordMd5 == null ? "" : request.passwordMd5;
        registration.code = SecurityHandler.sendCode(server, number, "用于注册帐号");
        registration.sentAt = System.currentTimeMillis();
        if (registration.code == null) {
            response.head.ret = 201;
            return response;
        }
        synchronized (pending) {
            pending.put(number, registration);
        }
        return response;
    }

    private CheckVerifyResponse checkVerifyCode(CheckVerifyRequest request) {
        CheckVerifyResponse response = new CheckVerifyResponse();
        response.head = new ResponseHead();
        String number = number(request == null ? null : request.identity);
        Registration registration;
        synchronized (pending) {
            registration = pending.get(number);
            if (registration == null) {
                response.head.ret = 201;
                return response;
            }
            if (!registration.code.equals(request.verifyCode)) {
                response.head.ret = 6;
                return response;
            }
            pending.remove(number);
        }
        if (System.currentTimeMillis() - registration.sentAt > SecurityHandler.CODE_MS) {
            response.head.ret = 9;
            return response;
        }
        Accounts accounts = server.accounts;
        synchronized (accounts) {
            if (accounts.get(number) != null) {
                response.head.ret = 209;
                return response;
            }
            accounts.getOrCreate(number, TYPE_MOBILE).passwordMd5 = registration.password;
        }
        return response;
    }

    private AccountCancelCheckResp cancelCheck(AccountCancelCheckReq request) {
        AccountCancelCheckResp response = new AccountCancelCheckResp();
        String loginKey = request.account == null ? "" : request.account;
        synchronized (cancelledKeys) {
            if (cancelledKeys.contains(loginKey)) {
                return response;
            }
        }
        if (server.accounts.byLoginKey(loginKey) == null) {
            response.ret = 8;
        } else if (!request.checkFor) {
            response.ret = 1;
        }
        return response;
    }

    private AccountCancelResp cancel(AccountCancelReq request) {
        AccountCancelResp response = new AccountCancelResp();
        if (server.accounts.byLoginKey(request.account, request.credential) == null) {
            response.ret = 2;
            return response;
        }
        server.accounts.remove(request.account);
        synchronized (cancelledKeys) {
            cancelledKeys.add(request.credential);
        }
        if (SyncServer.store() != null) {
            SyncServer.store().remove(request.account);
        }
        return response;
    }

    /**
     * The QQ or WeChat user becomes (or is again) an account of the server. The providers read
     * tag 7 as the login key, 8 as the refresh key and 11 as the account's number; the WeChat one
     * also reads tag 2 as the union id (the account), 3 as the open id, 9 as the nickname.
     */
    private ChannelManager verifyAccount(AccountVerifyRequest request) {
        ChannelManager response = new ChannelManager();
        String name;
        int type = request.loginType;
        if (type == TYPE_QQ) {
            name = request.account;
            if (isEmpty(name) || isEmpty(request.openId) || isEmpty(request.accessToken)) {
                response.result = 5;
                return response;
            }
        } else if (type == TYPE_WECHAT) {
            if (isEmpty(request.wxCode)) {
                response.result = 5;
                return response;
            }
            // The code stands for the WeChat user who agreed (see the SDK stand-in): "<openid>.<nonce>".
            name = "UN" + openIdOf(request.wxCode);
        } else {
            response.result = 400;
            return response;
        }
        Accounts accounts = server.accounts;
        synchronized (accounts) {
            Accounts.Account account = accounts.getOrCreate(name, type);
            // A sign-in of an account signed in already (an identity check) joins its session.
            if (account.loginKey.isEmpty()) {
                accounts.signIn(account);
            }
            response.accountId = account.loginKey;
            response.nickName = account.refreshKey;
            response.expireTime = account.uin;
            if (type == TYPE_WECHAT) {
                response.unionId = name;
                response.accessToken = openIdOf(request.wxCode);
                response.refreshToken = accounts.token(16);
                response.scope = accounts.token(16);
                String openId = openIdOf(request.wxCode);
                response.gender = "wx_" + openId.substring(Math.max(0, openId.length() - 6));
            }
        }
        return response;
    }

    /**
     * The sync front-ends named by ACC_LIST_PROPERTY; with none named, result 1 (no list), which
     * leaves the phone's saved list as it is.
     */
    private AccServerListResponse serverList() {
        AccServerListResponse response = new AccServerListResponse();
        response.servers = new ArrayList<>();
        String list = System.getProperty(LocalServer.ACC_LIST_PROPERTY, "");
        if (list.isEmpty()) {
            response.ret = 1;
            return response;
        }
        for (String entry : list.split(",")) {
            int colon = entry.lastIndexOf(':');
            if (colon > 0) {
                AccServerInfo info = new AccServerInfo();
                info.key = entry.substring(0, colon).trim();
                info.value = Integer.parseInt(entry.substring(colon + 1).trim());
                response.servers.add(info);
            }
        }
        return response;
    }

    /** Waits until no other identity flow holds the turn, then takes it. */
    private void takeTurn() {
        synchronized (turnEnds) {
            long now = System.currentTimeMillis();
            while (now < turnEnds[0]) {
                try {
                    turnEnds.wait(turnEnds[0] - now);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                now = System.currentTimeMillis();
            }
            turnEnds[0] = now + TURN_MS;
        }
    }

    private void endTurn() {
        synchronized (turnEnds) {
            turnEnds[0] = 0;
            turnEnds.notifyAll();
        }
    }

    private UserIdentityResponse identity(UserIdentityRequest request) {
        UserIdentityResponse response = new UserIdentityResponse();
        AccountInfo2 info = request.accountInfo;
        Accounts.Account account = info == null ? null : server.accounts.byLoginKey(info.account, info.loginKey);
        if (account == null) {
            // The login key is not (or no longer) the account's: expired.
            response.result = 2;
            return response;
        }
        byte[] r1 = DynamicKey.getKeyR1();
        if (r1 == null || isEmpty(request.keyR1)) {
            response.result = 5;
            return response;
        }
        String[] keys = newKeys(account, r1, false);
        response.r2 = keys[0];
        response.t3 = keys[1];
        return response;
    }

    /** The older identity step (request id 20): as 7039, for the older caller's structs. */
    private IdentityResponse identity(IdentityRequest request) {
        IdentityResponse response = new IdentityResponse();
        AccountInfo info = request == null ? null : request.account;
        Accounts.Account account = info == null ? null : server.accounts.byLoginKey(info.account, info.loginKey);
        if (account == null) {
            response.code = 2;
            return response;
        }
        byte[] r1 = DynamicKey.getKeyR1();
        if (r1 == null || isEmpty(request.token)) {
            response.code = 5;
            return response;
        }
        String[] keys = newKeys(account, r1, true);
        response.key = keys[0];
        response.value = keys[1];
        return response;
    }

    /**
     * New keys for the account: r2 (16 random bytes) and its ticket t3, each TEA-sealed and hex
     * coded as the caller unseals them: r2 with r1, t3 with r1 (7039) or with r2 (t3UnderR2, the
     * older step).
     */
    private String[] newKeys(Accounts.Account account, byte[] r1, boolean t3UnderR2) {
        synchronized (server.accounts) {
            account.r2 = server.accounts.bytes(16);
            account.t3 = ticket(account);
            byte[] t3Key = t3UnderR2 ? account.r2 : r1;
            return new String[] {
                    Accounts.hex(TccTeaEncryptDecrypt.encrypt(account.r2, r1)),
                    Accounts.hex(TccTeaEncryptDecrypt.encrypt(account.t3.getBytes(StandardCharsets.UTF_8), t3Key))};
        }
    }

    /** The 7042 list in the older step's form (version = ret, an entry per front-end). */
    private Batch serverBatch() {
        AccServerListResponse list = serverList();
        Batch batch = new Batch();
        batch.version = list.ret;
        batch.events = new ArrayList<>();
        for (AccServerInfo info : list.servers) {
            ServerEntry entry = new ServerEntry();
            entry.address = info.key;
            entry.port = info.value;
            batch.events.add(entry);
        }
        return batch;
    }

    /**
     * The sync ticket (t3) for the account's new session key r2: the sync server opens it when a
     * sync starts, to learn the account and the key that seals the sync.
     */
    private String ticket(Accounts.Account account) {
        return SyncTicket.issue(account.name, account.r2);
    }

    private RefreshLoginKeyResponse refresh(RefreshLoginKeyRequest request) {
        RefreshLoginKeyResponse response = new RefreshLoginKeyResponse();
        AccountInfo2 info = request.accountProto;
        Accounts accounts = server.accounts;
        synchronized (accounts) {
            Accounts.Account account = info == null ? null : accounts.get(info.account);
            if (account == null || isEmpty(info.loginRefreshKey) || !info.loginRefreshKey.equals(account.refreshKey)) {
                response.result = 1;
                return response;
            }
            account.loginKey = accounts.token(16);
            response.data = new LoginKeyData();
            response.data.loginKey = account.loginKey;
            response.data.refreshKey = account.refreshKey;
        }
        return response;
    }

    private static String openIdOf(String wxCode) {
        int dot = wxCode.indexOf('.');
        return dot < 0 ? wxCode : wxCode.substring(0, dot);
    }

    private static String number(LoginIdentity identity) {
        return identity == null || identity.phoneNumber == null ? "" : identity.phoneNumber;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
