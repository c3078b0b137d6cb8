// Part of the local replacement of the app's server (see LocalServer): the login of a web page by
// the phone's scan of its QR code. WUP servant "norvano", function pimrequest (TalvaZaReq "req",
// TalvaZaResp "result"); the code is the last part of the address scanned (the request's
// sessionKey). The web page's side issues a code by writing qrlogin/<code>.json under the server's
// data folder, {"state":"waiting"}, and reads there what the phone did with it: the state and the
// account that took it. For an account signed in at the server:
// - action 2 (scanned): a code issued and not yet confirmed or cancelled, not taken by another
//   account, becomes "scanned" with the account;
// - action 4 (the confirm page shows) makes the account's scanned code "confirming";
// - action 5 (确认登录, the account in its tags) makes it "confirmed": the page signs in as it;
// - action 3 (cancel) makes the account's code "cancelled".
// Result codes as the app reads them: 0 done, 3 the code is not (or no longer) one to act on, -1
// the account is not signed in or the request names no code.
package localserver;

import BELNONOR.TalvaZaReq;
import BELNONOR.TalvaZaResp;

import com.qq.jce.wup.UniPacket;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class QrLoginHandler {

    private final LocalServer server;

    QrLoginHandler(LocalServer server) {
        this.server = server;
    }

    void answerWup(UniPacket request, Map<String, Object> answer) {
        TalvaZaReq req = request.getByClass("req", new TalvaZaReq());
        TalvaZaResp resp = new TalvaZaResp();
        Accounts.Account account = req == null ? null : server.accounts.get(req.account);
        String key = req == null || req.sessionKey == null ? "" : req.sessionKey;
        String code = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^0-9A-Za-z_-]", "_");
        if (account == null || account.loginKey.isEmpty() || code.isEmpty()) {
            resp.resultCode = -1;
        } else {
            synchronized (QrLoginHandler.class) {
                resp.resultCode = act(req, account.name, new File(new File(server.getDataDir(), "qrlogin"), code + ".json"));
            }
        }
        answer.put("result", resp);
    }

    /** Moves the code's state on by the action; the result code. */
    private static int act(TalvaZaReq req, String account, File file) {
        try {
            JSONObject kept = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String state = kept.optString("state");
            String taker = kept.optString("account");
            boolean open = !"confirmed".equals(state) && !"cancelled".equals(state);
            boolean mine = account.equals(taker) && open;
            String next;
            switch (req.action) {
                case 2:
                    next = open && (taker.isEmpty() || account.equals(taker)) ? "scanned" : null;
                    break;
                case 4:
                    next = mine ? "confirming" : null;
                    break;
                case 5:
                    next = mine && req.tags != null && req.tags.contains(account) ? "confirmed" : null;
                    break;
                case 3:
                    next = mine ? "cancelled" : null;
                    break;
                default:
                    next = null;
                    break;
            }
            if (next == null) {
                return 3;
            }
            kept.put("state", next);
            kept.put("account", account);
            Files.write(file.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException | JSONException e) {
            // No such code was issued.
            return 3;
        }
    }
}
