// Part of the local replacement of the app's server (see LocalServer): the sync password of an
// account. The app sends the password's MD5 digest (hex), never the password; the server keeps that
// digest per account in syncpwd/<account>.txt under its data folder:
// - 7032 asks whether the account has one: 102 set, 103 none;
// - 7031 sets it to the digest sent: 0 kept, 1 no digest sent;
// - 7071 cancels it when the digest sent is the one kept: 0 cancelled, 1 wrong password.
// Each answers 2 when the login key is not valid (the app signs in again).
package localserver;

import com.qq.taf.jce.PrileLia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import protocol.AccountInfo2;
import pwdprotocol.CancelSyncPwdReq;
import pwdprotocol.CancelSyncPwdResp;
import pwdprotocol.QuerySyncPwdReq;
import pwdprotocol.QuerySyncPwdResp;
import pwdprotocol.VerifyPwdReq;
import pwdprotocol.VerifyPwdResp;

final class SyncPasswordHandler {

    private final LocalServer server;

    SyncPasswordHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body) {
        synchronized (SyncPasswordHandler.class) {
            switch (cmd) {
                case 7032: {
                    QuerySyncPwdReq request = LocalServer.decode(body, new QuerySyncPwdReq());
                    QuerySyncPwdResp reply = new QuerySyncPwdResp();
                    File kept = file(request.account);
                    reply.result = kept == null ? 2 : kept.isFile() ? 102 : 103;
                    return reply;
                }
                case 7031: {
                    VerifyPwdReq request = LocalServer.decode(body, new VerifyPwdReq());
                    VerifyPwdResp reply = new VerifyPwdResp();
                    File kept = file(request.account);
                    if (kept == null || request.pwdMd5 == null || request.pwdMd5.isEmpty()) {
                        reply.result = kept == null ? 2 : 1;
                        return reply;
                    }
                    kept.getParentFile().mkdirs();
                    try {
                        Files.write(kept.toPath(), request.pwdMd5.toLowerCase().getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        reply.result = 1;
                    }
                    return reply;
                }
                case 7071: {
                    CancelSyncPwdReq request = LocalServer.decode(body, new CancelSyncPwdReq());
                    CancelSyncPwdResp reply = new CancelSyncPwdResp();
                    File kept = file(request.account);
                    reply.result = kept == null ? 2 : kept.isFile() && request.pwdMd5 != null
                            && digest(kept).equals(request.pwdMd5.toLowerCase()) && kept.delete() ? 0 : 1;
                    return reply;
                }
                default:
                    return null;
            }
        }
    }

    /** The file of the signed-in account the header names, null when its login key is not valid. */
    private File file(AccountInfo2 header) {
        if (header == null || server.accounts.byLoginKey(header.account, header.loginKey) == null) {
            return null;
        }
        return new File(new File(server.getDataDir(), "syncpwd"), header.account.replaceAll("[^0-9A-Za-z_+-]", "_") + ".txt");
    }

    private static String digest(File kept) {
        try {
            return new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
