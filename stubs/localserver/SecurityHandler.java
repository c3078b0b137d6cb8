// Part of the local replacement of the app's server (see LocalServer): account protection. It keeps
// per account the number bound to it and its protection level, and the codes it sent by text
// message:
// - 7028 answers the signed-in account's bound number (param; "" when none) and level (flag);
// - 7034 sends a code of four digits to the number asked for: the message goes to the server's
//   outbox, sms/<number>.txt under its data folder, one message a line, worded as the app reads
//   it from the phone's inbox; a code lasts CODE_MS;
// - 7029 does the operation asked for (CmdRequest: code the number, value the code it was sent):
//   1 binds the number, 4 binds another number in place of the bound one, 3 sets the level, each
//   with the code sent to that number; 2 unbinds the bound number (the app checks the user first,
//   by a sign-in or by the code sent to the bound number, which then comes with it) and 5 confirms
//   a number that is the bound one already.
// Each account's bound number is written to security/<account>.txt under its data folder.
// Reply codes are the app's: 0 done, 6 wrong code, 9 code expired, 10 a number is bound already,
// 11 no number bound (or another one); 2 the login key is not valid.
package localserver;

import com.qq.taf.jce.PrileLia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import protocol.AccountInfo2;
import protocol.CmdRequest;
import protocol.CmdResponse;
import protocol.UserInfoRequest;
import protocol.UserInfoResponse;
import protocol.VerifyCodeRequest;
import protocol.VerifyCodeResponse;

final class SecurityHandler {

    /** How long a code that was sent may be used, in ms. */
    static final long CODE_MS = 5 * 60 * 1000;

    /** What the server keeps of one account's protection. */
    private static final class Protection {
        String number = "";
        byte level;
        /** The codes sent for this account: number -> code and when it was sent. */
        final Map<String, String> codes = new HashMap<>();
        final Map<String, Long> sentAt = new HashMap<>();
    }

    private final LocalServer server;
    private final Map<String, Protection> protections = new HashMap<>();

    SecurityHandler(LocalServer server) {
        this.server = server;
    }

    synchronized PrileLia answer(int cmd, byte[] body) {
        switch (cmd) {
            case 7028: {
                UserInfoRequest request = LocalServer.decode(body, new UserInfoRequest());
                UserInfoResponse reply = new UserInfoResponse();
                Protection protection = protection(request.accountInfo);
                if (protection == null) {
                    reply.code = 2;
                    return reply;
                }
                reply.param = protection.number;
                reply.flag = protection.level;
                return reply;
            }
            case 7034: {
                VerifyCodeRequest request = LocalServer.decode(body, new VerifyCodeRequest());
                VerifyCodeResponse reply = new VerifyCodeResponse();
                Protection protection = protection(request.accountInfo);
                if (protection == null || request.account == null || request.account.isEmpty()) {
                    reply.result = protection == null ? 2 : 7;
                    reply.retCode = reply.result;
                    return reply;
                }
                String code = sendCode(server, request.account, "用于设置安全保护手机");
                if (code == null) {
                    reply.result = 7;
                    reply.retCode = 7;
                    return reply;
                }
                protection.codes.put(request.account, code);
                protection.sentAt.put(request.account, System.currentTimeMillis());
                return reply;
            }
            case 7029:
                return operate(LocalServer.decode(body, new CmdRequest()));
            default:
                return null;
        }
    }

    private CmdResponse operate(CmdRequest request) {
        CmdResponse reply = new CmdResponse();
        Protection protection = protection(request.accountInfo);
        String number = request.code == null ? "" : request.code;
        if (protection == null) {
            reply.result = 2;
            return reply;
        }
        switch (request.operation) {
            case 1:
                reply.result = !protection.number.isEmpty() ? 10 : check(protection, number, request.value);
                break;
            case 4:
                reply.result = protection.number.isEmpty() ? 11 : check(protection, number, request.value);
                break;
            case 3:
                reply.result = !protection.number.equals(number) ? 11 : check(protection, number, request.value);
                break;
            case 2:
                reply.result = protection.number.isEmpty() || !protection.number.equals(number) ? 11
                        : request.value == null || request.value.isEmpty() ? 0 : check(protection, number, request.value);
                break;
            case 5:
                reply.result = protection.number.isEmpty() || !protection.number.equals(number) ? 11 : 0;
                break;
            default:
                reply.result = -1;
                break;
        }
        if (reply.result == 0) {
            if (request.operation == 2) {
                protection.number = "";
                protection.level = 0;
            } else if (request.operation != 5) {
                protection.number = number;
                protection.level = request.flag;
            }
            keep(request.accountInfo.account, protection.number);
        }
        return reply;
    }

    /** Writes the account's bound number ("" when none) to its file in the server's store. */
    private void keep(String account, String number) {
        File folder = new File(server.getDataDir(), "security");
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, account.replaceAll("[^0-9A-Za-z_+-]", "_") + ".txt"))) {
            out.write(number.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("[localserver] security/" + account + ": " + e);
        }
    }

    /** 0 when code is the one last sent to number and still valid (it is used up), else 6 or 9. */
    private static int check(Protection protection, String number, String code) {
        String sent = protection.codes.get(number);
        if (sent == null || !sent.equals(code)) {
            return 6;
        }
        protection.codes.remove(number);
        if (System.currentTimeMillis() - protection.sentAt.remove(number) > CODE_MS) {
            return 9;
        }
        return 0;
    }

    /**
     * Sends a new code of four digits to the number by text message, worded for its use; the code,
     * or null when the message could not be sent.
     */
    static String sendCode(LocalServer server, String number, String use) {
        byte[] random = server.accounts.bytes(2);
        String code = String.format("%04d", ((random[0] & 0xff) << 8 | (random[1] & 0xff)) % 10000);
        return send(server, number, "示例网络验证码" + code + "，" + use + "，5分钟内有效。") ? code : null;
    }

    /** Appends the text to the number's messages in the outbox. */
    private static boolean send(LocalServer server, String number, String text) {
        File outbox = new File(server.getDataDir(), "sms");
        outbox.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(outbox, number.replaceAll("[^0-9+]", "") + ".txt"), true)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The protection of the signed-in account the header names, null when its login key is not valid. */
    private Protection protection(AccountInfo2 header) {
        if (header == null || server.accounts.byLoginKey(header.account, header.loginKey) == null) {
            return null;
        }
        Protection protection = protections.get(header.account);
        if (protection == null) {
            protection = new Protection();
            protections.put(header.account, protection);
        }
        return protection;
    }
}
