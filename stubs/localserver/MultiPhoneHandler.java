// Part of the local replacement of the app's server (see LocalServer): the multi-number check.
// 7005 sends the phone's contacts that have several numbers and asks which numbers may go. The
// server keeps no record of which numbers are in use, so it names none, and the phone lists those
// contacts from its own data. A login key the server did not give is answered as expired.
package localserver;

import BELNONOR.DeleteEntitiesRequest;
import BELNONOR.DeleteEntitiesResponse;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

final class MultiPhoneHandler {

    private final LocalServer server;

    MultiPhoneHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(byte[] body) {
        DeleteEntitiesRequest request = LocalServer.decode(body, new DeleteEntitiesRequest());
        DeleteEntitiesResponse response = new DeleteEntitiesResponse();
        if (request.header == null || server.accounts.byLoginKey(request.header.account, request.header.loginKey) == null) {
            response.retCode = -1001;
        } else {
            response.results = new ArrayList<>();
        }
        return response;
    }
}
